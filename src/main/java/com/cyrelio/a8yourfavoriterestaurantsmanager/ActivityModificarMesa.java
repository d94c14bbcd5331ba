/*
 * Shows a screen for editing one table of a zone. On creation it loads an ad page into a WebView,
 * fills two spinners with fixed choices, and POSTs to the core API to fetch the table's current
 * number and its maximum and minimum seats, which it maps onto spinner positions. The zone, stock
 * and maintenance-element ids come from intent extras and, with tokens from the
 * "configuracioprincipal" preferences, go into both requests. EditarMesa checks the minimum
 * against the maximum, disables the save image while a second POST submits the edit, and
 * re-enables it on every outcome; back opens the zone's table list, and a JavaScript bridge lets
 * the ad page open banner redirects.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityModificarMesa extends AppCompatActivity {

    /**
     * Starts as "1"; onCreate sets it to "0" when the stored plan PlanElementoActivo is "2" or
     * "3", and otherwise it keeps "1".
     */
    String CuentaGratuita="1";

    /**
     * Order matters here: the permission check runs before any view exists, the WebView and
     * spinners are set up before the load request is queued, and the request's listener later
     * overwrites the spinners' default selections once the server replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String IdiomaAPP = sharedPref.getString("IdiomaAPP", "");
        // Without INTERNET neither the ad page nor the API calls can work, so the permission
        // screen is opened instead; returning before setContentView leaves this activity with no
        // layout, and it is not finished.
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.INTERNET ) != PackageManager.PERMISSION_GRANTED ){
            Intent svc=new Intent(this,PermisosActivity.class);
            startActivity(svc);
            return;
        }
        setContentView(R.layout.activity_modificarmesa);

        SharedPreferences sharedPref00 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // Stored coordinates are forwarded to the ad page as the LaT and LoN query values; if they
        // were never saved, both are sent as empty strings.
        String LaT=sharedPref00.getString("LaT","");
        String LoN=sharedPref00.getString("LoN","");

        // Configuracions WEB
        SharedPreferences sharedPref02 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String IDPlan=sharedPref02.getString("PlanElementoActivo","");
        // The non-short-circuit | evaluates both equals calls, which has no effect beyond the
        // extra comparison since neither has side effects.
        if( IDPlan.equals("2") | IDPlan.equals("3")){
            CuentaGratuita = "0";
        }

        // These extras are captured as final locals so the anonymous request class below can read
        // them when Volley builds the POST body.
        final String TokenZona = getIntent().getStringExtra("TokenZona");
        final String idStock = getIntent().getStringExtra("idStock");
        final String idElementoMantenimiento = getIntent().getStringExtra("idElementoMantenimiento");


        // The screen size in raw pixels is passed to the ad page as w and h, for example
        // w=1080&h=2340 on a 1080 by 2340 display.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int wx =  displayMetrics.widthPixels;
        int hx =  displayMetrics.heightPixels;

        SharedPreferences sharedPref3 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String TokenUserApp=sharedPref3.getString("TokenUserAPP","");

        WebView webView = findViewById(R.id.WebViewPublicidad);
        // Passing true also drops the WebView's disk cache, so every opening of this screen
        // fetches the ad page again instead of showing a stored copy.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The bridge is injected on the next page load, so it has to be registered before loadUrl;
        // page scripts then call it as Android.ClickBanner(idStat, TokenPromo).
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        String parametres="Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+wx+"&h="+hx+"&a=2&p=M22&LaT="+LaT+"&LoN="+LoN;
        String Url8EFManager="https://www.appcore.example/core/8VistasManager.php/main/";
        // The language code is a path segment after /main/, and the query follows it; with
        // IdiomaAPP unset the URL ends in "/main/?Vista=8VistaPubli&...".
        String webUrl = Url8EFManager+IdiomaAPP+"?"+parametres;
        
        // Only https pages on the ad host load inside this WebView; any other link is handed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.appcore.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(webUrl);


        //Configurar spinners de mesas

        Spinner spinner20 = (Spinner) findViewById(R.id.qr_spinner_personasmesa);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter20 = ArrayAdapter.createFromResource(this,
                R.array.qr_spinner_personasmesa, android.R.layout.simple_spinner_item);
                // Specify the layout to use when the list of choices appears
                adapter20.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                    spinner20.setAdapter(adapter20);
                    // Index 1 is only a default until the load response arrives; going by the
                    // mapping in the response handler, it means 2 people in the maximum list and
                    // also 2 in the minimum list.
                    spinner20.setSelection(1);

        Spinner spinner21 = (Spinner) findViewById(R.id.qr_spinner_personasmesa2);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter21 = ArrayAdapter.createFromResource(this,
                R.array.qr_spinner_personasmesa2, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter21.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner21.setAdapter(adapter21);
        spinner21.setSelection(1);


        // A fresh queue is created for this one request, and both callbacks stop it once the reply
        // or error has been handled, so its threads do not outlive the call.
        RequestQueue queue;
        // Instantiate the RequestQueue.
        queue = Volley.newRequestQueue(this);
        String Url8Cyrelio="https://www.appcore.example/core/coreAPI.php/main/";
        String url = Url8Cyrelio+IdiomaAPP;

        // Request a string response from the provided URL.
        queue.getCache().clear();
        // This first request uses method "8ModificarMesa" to read the table's current values; it
        // only fills the form and never changes anything on the server.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue is stopped first because it serves only this request and
                        // nothing more will be added to it.
                        queue.stop();
                        // Result  handling
                        if (response.isEmpty()){
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                        }else {
                            try {
                                // A reply that parses as an integer is treated as a server error
                                // code and shown, for example "403" produces the second error text
                                // followed by " (403)". Only non-numeric replies reach the JSON
                                // parsing in the NumberFormatException handler.
                                Integer.parseInt(response);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                            } catch (NumberFormatException e) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(response);
                                    // Only Resultado "1" fills the form; any other value leaves
                                    // the default selections in place and shows nothing. A missing
                                    // key makes getString throw JSONException, which is reported
                                    // below.
                                    if( json.getString("Resultado").equalsIgnoreCase("1")) {
                                        EditText EdText00 = (EditText) findViewById(R.id.NumeroMesa);
                                        EdText00.setText(json.getString("NumeroMesa"));
                                        Spinner spinner1 = (Spinner) findViewById(R.id.qr_spinner_personasmesa);
                                        // The maximum list skips some counts, so the value maps to
                                        // a position rather than to value minus one: "1"→0, "2"→1,
                                        // "4"→2, "5"→3, "6"→4, "8"→5, "10"→6. For example, "5"
                                        // selects position 3. Any other value, such as "3", leaves
                                        // the default position 1.
                                        if(json.getString("Maximo").equalsIgnoreCase("1")){
                                            spinner1.setSelection(0);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("2")){
                                            spinner1.setSelection(1);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("4")){
                                            spinner1.setSelection(2);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("5")){
                                            spinner1.setSelection(3);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("6")){
                                            spinner1.setSelection(4);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("8")){
                                            spinner1.setSelection(5);
                                        }
                                        if(json.getString("Maximo").equalsIgnoreCase("10")){
                                            spinner1.setSelection(6);
                                        }
                                        // The minimum list is continuous, so "n" from "1" to "10"
                                        // selects position n−1; for example, "7" selects position
                                        // 6, and a value outside that range keeps the default.
                                        Spinner spinner2 = (Spinner) findViewById(R.id.qr_spinner_personasmesa2);
                                        if(json.getString("Minimo").equalsIgnoreCase("1")){
                                            spinner2.setSelection(0);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("2")){
                                            spinner2.setSelection(1);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("3")){
                                            spinner2.setSelection(2);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("4")){
                                            spinner2.setSelection(3);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("5")){
                                            spinner2.setSelection(4);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("6")){
                                            spinner2.setSelection(5);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("7")){
                                            spinner2.setSelection(6);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("8")){
                                            spinner2.setSelection(7);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("9")){
                                            spinner2.setSelection(8);
                                        }
                                        if(json.getString("Minimo").equalsIgnoreCase("10")){
                                            spinner2.setSelection(9);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    // The text is the exception message joined to its cause;
                                    // string concatenation writes a null cause as the word "null".
                                    Toast toast1 =
                                            Toast.makeText(getApplicationContext(),
                                                    ex.getMessage()+ex.getCause(), Toast.LENGTH_LONG);

                                    toast1.show();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A general failure toast always shows first, then exactly one category toast; the
            // branches are tested in order and the first match wins. NoConnectionError is tested
            // before NetworkError because Volley's NoConnectionError is a subclass of
            // NetworkError. The "connection" text test is case-sensitive, so a cause message such
            // as "Connection timed out" does not match it and falls through to the timeout branch.
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

                if ( error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                }
                else if ( error instanceof NetworkError || error.getCause() instanceof ConnectException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("connection"))){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                }
                else if (error.getCause() instanceof MalformedURLException){
                    // This branch shows a literal English text instead of a string resource, so it
                    // is not translated with IdiomaAPP.
                    Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                }
                else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                        || error.getCause() instanceof JSONException
                        || error.getCause() instanceof XmlPullParserException){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                }
                else if (error.getCause() instanceof OutOfMemoryError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                }
                else if (error instanceof AuthFailureError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                }
                else if (error instanceof ServerError || error.getCause() instanceof ServerError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                }
                else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                        || error.getCause() instanceof ConnectTimeoutException
                        || error.getCause() instanceof SocketException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("Connection timed out"))){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();}
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }
            }
        }

        ) {
            // Volley calls this when it builds the form-encoded body, on its own thread, so the
            // preference values are read at send time rather than when onCreate ran. The request
            // sends method "8ModificarMesa", the user and element tokens, the three intent ids, an
            // always-empty RegistrationGcmToken and CreadoDesdeAPP "1".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8ModificarMesa");

                SharedPreferences sharedPref = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                String TokenElementoActivo = sharedPref.getString("TokenElementoActivo","");
                String TokenUserAPP = sharedPref.getString("TokenUserAPP","");

                params.put("TokenElementoActivo", TokenElementoActivo);
                params.put("TokenUserAPP", TokenUserAPP);
                params.put("idStock", idStock);
                params.put("idElementoMantenimiento", idElementoMantenimiento);
                params.put("TokenZona",TokenZona);
                String RegistrationGcmToken="";
                params.put("RegistrationGcmToken", RegistrationGcmToken);
                params.put("CreadoDesdeAPP","1");
                return params;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Opens the billing options screen with no extras and without finishing this one.
     */
    public void GoToFacturacion(){
        Intent myIntent00 = new Intent(this, ActivityOpcionesFacturacion.class);
        startActivity(myIntent00);
    }

    /**
     * Reads the form, checks that the minimum seat count does not exceed the maximum and that a
     * table number was typed, then POSTs method "8ModificarMesaRestaurante". The save image stays
     * disabled from the start until the outcome is known. Every exit path re-enables it: a failed
     * check, a blank number, and each response and error branch.
     */
    public void EditarMesa(View v){

        CuentaGratuita.equals("1");
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView30);
        // Disabling the image blocks repeated taps, so a second submit cannot be queued while one
        // is in flight.
        Iv2.setEnabled(false);
        final String TokenZona = getIntent().getStringExtra("TokenZona");
        SharedPreferences sharedPref0 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String IdiomaAPP = sharedPref0.getString("IdiomaAPP", "");
        SharedPreferences sharedPref00 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String PaisActual=sharedPref00.getString("PaisActual","");
        //Get NumeroMesa
        EditText EdText00 = (EditText)findViewById(R.id.NumeroMesa);
        final String NumeroMesa = EdText00.getText().toString();
        Spinner spinner1 = (Spinner) findViewById(R.id.qr_spinner_personasmesa);
        // The spinner position is sent, not the label: choosing 4 people as the maximum is
        // position 2 in the load mapping, so PersonasMesa is "2". A minimum of 3 people is
        // position 2, so PersonasMesaMin is also "2".
        final String personasmesa = String.valueOf(spinner1.getSelectedItemPosition());
        Spinner spinner2 = (Spinner) findViewById(R.id.qr_spinner_personasmesa2);
        final String personasmesamin = String.valueOf(spinner2.getSelectedItemPosition());

        // Positions are compared rather than counts, so the allowed offset grows where the maximum
        // list skips values. For maximum positions 0–1 (1 or 2 people) the minimum position may
        // not exceed the maximum's position; for example, max 2 (position 1) with min 3 (position
        // 2) is rejected.
        if (spinner1.getSelectedItemPosition()<2) {
            if (spinner2.getSelectedItemPosition() > spinner1.getSelectedItemPosition()) {
                Toast toast1 =
                        Toast.makeText(this,
                                getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT);
                toast1.show();
                Iv2.setEnabled(true);
                return;
            }
        }
        else if (spinner1.getSelectedItemPosition()<5) {
            // Maximum positions 2–4 (4, 5 or 6 people) allow the minimum's position to be at most
            // one higher. For example, max 5 is position 3 and allows up to min position 4, which
            // is 5 people, while min 6 (position 5) is rejected.
            if (spinner2.getSelectedItemPosition() > spinner1.getSelectedItemPosition()+1) {
                Toast toast1 =
                        Toast.makeText(this,
                                getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT);
                toast1.show();
                Iv2.setEnabled(true);
                return;
            }
        }
        else if (spinner1.getSelectedItemPosition()<6) {
            // Maximum position 5 (8 people) allows the minimum's position to be at most two
            // higher, so up to min position 7, which is 8 people, while min 9 (position 8) is
            // rejected.
            if (spinner2.getSelectedItemPosition() > spinner1.getSelectedItemPosition()+2) {
                Toast toast1 =
                        Toast.makeText(this,
                                getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT);
                toast1.show();
                Iv2.setEnabled(true);
                return;
            }
        }
        else if (spinner1.getSelectedItemPosition()<6) {
            if (spinner2.getSelectedItemPosition() > spinner1.getSelectedItemPosition()+3) {
                Toast toast1 =
                        Toast.makeText(this,
                                getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT);
                toast1.show();
                Iv2.setEnabled(true);
                return;
            }
        }

        final String idStock = getIntent().getStringExtra("idStock");
        final String idElementoMantenimiento = getIntent().getStringExtra("idElementoMantenimiento");



        // Trimming means a number made only of spaces counts as blank; the save image is
        // re-enabled so the user can correct the field and try again.
        if( NumeroMesa.trim().equals("") || personasmesa.trim().equals("") ){
            Toast toast1 =
                    Toast.makeText(this,
                            getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT);
            toast1.show();
            Iv2.setEnabled(true);
        }
        else{
            RequestQueue queue;
            // Instantiate the RequestQueue.
            queue = Volley.newRequestQueue(this);
            String Url8Cyrelio="https://www.appcore.example/core/coreAPI.php/main/";
            String url = Url8Cyrelio+IdiomaAPP;

            // Request a string response from the provided URL.
            queue.getCache().clear();
                // Handling mirrors the load request, except that each branch also re-enables the
                // save image, and a JSON reply whose Resultado is not "1" is shown as an error
                // code instead of being ignored.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                queue.stop();
                                // Result  handling
                                if (response.isEmpty()){
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }else {
                                    try {
                                        Integer.parseInt(response);
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                        Iv2.setEnabled(true);
                                    } catch (NumberFormatException e) {
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(response);
                                            // Success is only Resultado "1"; any other value is
                                            // shown after the second error text, for example "
                                            // (0)".
                                            if( json.getString("Resultado").equalsIgnoreCase("1")) {
                                                Toast toast1 =
                                                        Toast.makeText(getApplicationContext(),
                                                                getString(R.string._act_modmesa_modmesaok), Toast.LENGTH_LONG);
                                                toast1.show();
                                                Iv2.setEnabled(true);
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + json.getString("Resultado") + ")", Toast.LENGTH_LONG).show();
                                                Iv2.setEnabled(true);
                                            }
                                        } catch (JSONException ex) {
                                            Iv2.setEnabled(true);
                                            ex.printStackTrace();
                                            Toast toast1 =
                                                    Toast.makeText(getApplicationContext(),
                                                            ex.getMessage()+ex.getCause(), Toast.LENGTH_LONG);

                                            toast1.show();
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Uses the same ordered classification as the load request; the save image is
                    // re-enabled before the category toasts so the user can retry whatever the
                    // error was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                        if ( error instanceof NoConnectionError){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        }
                        else if ( error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("connection"))){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof MalformedURLException){
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof OutOfMemoryError){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof AuthFailureError){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ServerError || error.getCause() instanceof ServerError){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                || error.getCause() instanceof ConnectTimeoutException
                                || error.getCause() instanceof SocketException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("Connection timed out"))){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();}
                        else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                ) {
                    // Built when Volley sends the body, so the tokens come from preferences at
                    // that moment, while the table number and both spinner positions were fixed
                    // when the tap was handled. TokenEntidad is sent here too, which the load
                    // request does not include.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("TokenNS", "YOUR_TOKEN_NS");
                        params.put("cyrelioMTD", "8ModificarMesaRestaurante");

                        SharedPreferences sharedPref = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                        String TokenElementoActivo = sharedPref.getString("TokenElementoActivo", "");
                        String TokenEntidad = sharedPref.getString("TokenEntidad", "");
                        String TokenUserAPP = sharedPref.getString("TokenUserAPP", "");

                        params.put("TokenElementoActivo", TokenElementoActivo);
                        params.put("TokenEntidad", TokenEntidad);
                        params.put("TokenUserAPP", TokenUserAPP);
                        params.put("TokenZona", TokenZona);
                        params.put("NumeroMesa", NumeroMesa);
                        params.put("PersonasMesa", personasmesa);
                        params.put("PersonasMesaMin", personasmesamin);
                        params.put("idStock", idStock);
                        params.put("idElementoMantenimiento", idElementoMantenimiento);
                        String RegistrationGcmToken = "";
                        params.put("RegistrationGcmToken", RegistrationGcmToken);
                        params.put("CreadoDesdeAPP", "1");
                        return params;
                    }
                };

            // Add the request to the RequestQueue.
                queue.add(stringRequest);
        }

    }

    /**
     * Replaces the default back behaviour: super is not called, so this screen is not finished by
     * the press. Instead the zone's table list opens with the same TokenZona and NombreZona this
     * screen received.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent00 = new Intent(this, ActivityModificarMesas.class);
        myIntent00.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
        myIntent00.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
        startActivity(myIntent00);


    }



    /**
     * Being an inner, non-static class, its methods call the enclosing activity's
     * getSharedPreferences and startActivity directly.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat,String TokenPromo) {
            SharedPreferences sharedPref00 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String IdiomaAPP=sharedPref00.getString("IdiomaAPP","");
            String Url8EFContentManager="https://www.appcore.example/core/8Redirecciones.php/main/";
            String url = Url8EFContentManager+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }



    }
}
