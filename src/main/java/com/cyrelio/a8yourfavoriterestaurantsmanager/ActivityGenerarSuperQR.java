/*
 * Builds a QR code link for the active element's Wi-Fi network and opens the result in a browser,
 * with a server-driven banner in a WebView above the form. onCreate reads the language, location
 * and tokens from the "configuracioprincipal" preferences, loads the banner page, and locks or
 * unlocks the form according to the stored plan. It also fills the network name and password from
 * a Volley POST. The plan check stores its result in CuentaGratuita, which GenerarQR reads on each
 * tap to choose between opening the billing screen and building the QR link from the spinners,
 * checkboxes and text fields. Banner taps reach ClickBanner through the JavaScript bridge and open
 * a redirect URL outside the app.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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

public class ActivityGenerarSuperQR extends AppCompatActivity {

    /**
     * Starts as "1" and is set to "0" only in onCreate when the stored plan is "2" or "3".
     * GenerarQR reads it on every tap, so while it holds "1" each tap goes to the billing screen.
     */
    String CuentaGratuita = "1";

    /**
     * Assigned only in the branch of onCreate that builds the screen. It stays null when the user
     * is sent to the permissions screen, which is why onDestroy checks it.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Permisos necesarios!
        ActivityCompat.requestPermissions(ActivityGenerarSuperQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // When INTERNET is not granted, the layout is never set and no request is made; the user
        // is sent to PermisosActivity while this activity stays beneath it.
        if (ContextCompat.checkSelfPermission(ActivityGenerarSuperQR.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent goToPermisos = new Intent(ActivityGenerarSuperQR.this, PermisosActivity.class);
            startActivity(goToPermisos);

        } else {
            setContentView(R.layout.activity_generarsuperqr);


            // A missing preference comes back as an empty string. A missing language leaves the
            // paths ending in "/main/", and missing tokens are sent as empty values.
            String Latitud = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String Longitud = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            String IdiomaAPP = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenElementoActivo = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenUserAPP = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");


            // Screen size in physical pixels, passed to the banner page; a 1080 by 2340 screen
            // adds "&w=1080&h=2340" to the query.
            int ancho = getResources().getDisplayMetrics().widthPixels;
            int alto = getResources().getDisplayMetrics().heightPixels;

            final WebView myImageView = (WebView) findViewById(R.id.WebViewPublicidad);
            // Passing true also drops disk-cached files, so the banner is fetched from the network
            // each time the screen opens.
            myImageView.clearCache(true);
            myImageView.getSettings().setJavaScriptEnabled(true);

            // Page scripts reach ClickBanner as Android.ClickBanner. JavaScript must be enabled,
            // as on the line above, for the page to call it.
            myImageView.addJavascriptInterface(new WebAppInterface(this), "Android");


            String Params = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP;

            Params = Params + "&w=" + ancho;
            Params = Params + "&h=" + alto;

            Params = Params + "&a=2";
            Params = Params + "&p=M30";

            Params = Params + "&LaT=" + Latitud;
            Params = Params + "&LoN=" + Longitud;


            String UrlWEBView = "https://www.app-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + Params;

            myImageView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
                    // Only https links to the backend stay inside the banner. Any other URL is handed
                    // to an external app; if none can open it, the link does nothing.
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app-core.example".equalsIgnoreCase(destino.getHost())) {
                        // Returning false lets the WebView load the page itself.
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from loading the URL, including when no app
                    // could open it.
                    return true;
                }
            });

            myImageView.loadUrl(UrlWEBView);


            // Both flags read the same preference; an empty or any other value leaves both false,
            // which locks the form below.
            Boolean PlanGratuito = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2");
            Boolean PlanCalendar = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3");

            // Runs for every plan value except "2" and "3". The label reads PREMIUM and every
            // input GenerarQR reads except the color spinner is disabled, while CuentaGratuita
            // keeps "1".
            if (!PlanGratuito & !PlanCalendar) {


                TextView myImageViewText = (TextView) findViewById(R.id.myImageViewText);

                myImageViewText.setText("PREMIUM");

                Spinner qr_spinner_medidas = ((Spinner) findViewById(R.id.qr_spinner_medidas));
                qr_spinner_medidas.setEnabled(false);

                Spinner qr_spinner_tipogeneracion = ((Spinner) findViewById(R.id.qr_spinner_tipogeneracion));
                qr_spinner_tipogeneracion.setEnabled(false);

                EditText WifiRed = ((EditText) findViewById(R.id.WifiRed));
                WifiRed.setEnabled(false);

                EditText WifiPwd = ((EditText) findViewById(R.id.WifiPwd));
                WifiPwd.setEnabled(false);

                CheckBox mostrar_red = ((CheckBox) findViewById(R.id.mostrar_red));
                mostrar_red.setEnabled(false);

                CheckBox mostrar_pwd = ((CheckBox) findViewById(R.id.mostrar_pwd));
                mostrar_pwd.setEnabled(false);


            } else {

                // Only this branch lets GenerarQR build the QR link instead of opening billing.
                CuentaGratuita = "0";

            }

            // Adapters are attached in both branches, so the disabled spinners still show their
            // first entry as the selection.
            Spinner qr_spinner_medidas = (Spinner) findViewById(R.id.qr_spinner_medidas);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.qr_spinner_medidas, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            qr_spinner_medidas.setAdapter(adapter);

            Spinner qr_spinner_tipogeneracion = (Spinner) findViewById(R.id.qr_spinner_tipogeneracion);

            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                    R.array.qr_spinner_tipogeneracion, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            qr_spinner_tipogeneracion.setAdapter(adapter2);


            Spinner qr_spinner_color = (Spinner) findViewById(R.id.qr_spinner_color);

            ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
                    R.array.qr_spinner_color, android.R.layout.simple_spinner_item);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            qr_spinner_color.setAdapter(adapter3);
            // Request a string response from the provided URL.


            queue = Volley.newRequestQueue(this);
            // The listener below treats the reply to this POST as one of three shapes: empty, a
            // bare integer, or a JSON object.
            String url = "https://www.app-core.example/core/appAPI.php/main/" + IdiomaAPP;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String Response) {

                            // An empty body shows the first error text and leaves the Wi-Fi fields
                            // untouched.
                            if (Response.isEmpty()) {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            } else {

                                try {

                                    // A plain number is an error code from the server
                                    Integer.parseInt(Response);


                                    // Reached only when the whole body parses as an int; a reply
                                    // of "17" shows the second error text followed by " (17)".
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Response + ")", Toast.LENGTH_LONG).show();

                                } catch (NumberFormatException Exception32) {
                                    try {
                                        // Any body that is not an int lands here and must be a
                                        // JSON object with both "red" and "pwd". getString throws
                                        // when a key is missing, so a missing "red" also skips
                                        // "pwd" and ends in the toast below.
                                        JSONObject reader = new JSONObject(Response);

                                        // An empty value keeps whatever the field already holds.
                                        // The fields are filled even when the form is disabled,
                                        // since setText does not depend on the enabled state.
                                        if (!(reader.getString("red").equals(""))) {
                                            EditText WifiRed = ((EditText) findViewById(R.id.WifiRed));
                                            WifiRed.setText(reader.getString("red"));

                                        }

                                        if (!(reader.getString("pwd").equals(""))) {
                                            EditText WifiPwd = ((EditText) findViewById(R.id.WifiPwd));
                                            WifiPwd.setText(reader.getString("pwd"));

                                        }

                                    } catch (JSONException JSONException) {
                                        JSONException.printStackTrace();
                                        // Joins the parser message and its cause, which prints as
                                        // "null" when there is none.
                                        Toast.makeText(getApplicationContext(), JSONException.getMessage() + JSONException.getCause(), Toast.LENGTH_LONG).show();
                                    }


                                }


                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError ex) {

                    // This general failure text is always shown first, followed by one more
                    // specific message chosen by the chain below.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();


                    // The chain stops at the first match, so order matters. NoConnectionError is a
                    // subclass of NetworkError in Volley and must be tested first, and a
                    // ConnectException cause is taken by the network branch before the
                    // SocketException test in the timeout branch can see it.
                    if (ex instanceof NoConnectionError) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof NetworkError || (ex.getCause() instanceof ConnectException) || (ex.getCause() != null && ex.getCause().getMessage() != null && ex.getCause().getMessage().contains("connection"))) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();

                    } else if (ex.getCause() instanceof MalformedURLException) {

                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof ParseError || (ex.getCause() instanceof IllegalStateException) || (ex.getCause() instanceof JSONException) || (ex.getCause() instanceof XmlPullParserException)) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    } else if (ex.getCause() instanceof OutOfMemoryError) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof AuthFailureError) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof ServerError || (ex.getCause() instanceof ServerError)) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof TimeoutError || (ex.getCause() instanceof SocketTimeoutException)
                            || (ex.getCause() instanceof ConnectTimeoutException)
                            || (ex.getCause() instanceof SocketException)
                            || (ex.getCause() != null && ex.getCause().getMessage() != null && ex.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached by any other VolleyError whose type and cause matched none of
                        // the tests above.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }


                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the POST body and sends the map as
                    // form-encoded fields. The two tokens are the values captured in onCreate, not
                    // read again from preferences.
                    Map<String, String> params = new HashMap<>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8ObtenerRedPwdWifiManager");

                    params.put("TokenUserAPP", TokenUserAPP);
                    params.put("TokenElementoActivo", TokenElementoActivo);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");


                    return params;
                }
            };


            // The request runs on Volley's worker threads, and both listeners are delivered on the
            // main thread, which lets them change views directly.
            queue.add(stringRequest);

        }


    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Halts the queue's dispatcher threads once the screen is torn down.
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {


        // Opens MainActivity in place of the default back behavior; super is not called, so this
        // activity is not finished here.
        Intent GoToMainActivity = new Intent(ActivityGenerarSuperQR.this, MainActivity.class);
        startActivity(GoToMainActivity);
    }

    /**
     * Opens the billing options screen; GenerarQR calls it while CuentaGratuita is "1".
     */
    public void GoToFacturacion() {

        Intent GoToPagarConBizum = new Intent(this, ActivityOpcionesFacturacion.class);
        startActivity(GoToPagarConBizum);

    }

    /**
     * Builds a GET URL from the form and hands it to a browser. Each spinner sends its selected
     * position, not its label, so picking the third size sends posmedidas=2, and reordering the
     * array resources changes what is sent.
     */
    public void GenerarQR(View view) {
        if (CuentaGratuita.equals("1")) {
            GoToFacturacion();
        } else {


            String posmedidas = String.valueOf(((Spinner) findViewById(R.id.qr_spinner_medidas)).getSelectedItemPosition());
            String color = String.valueOf(((Spinner) findViewById(R.id.qr_spinner_color)).getSelectedItemPosition());
            String possalida = String.valueOf(((Spinner) findViewById(R.id.qr_spinner_tipogeneracion)).getSelectedItemPosition());
            // The checkbox states become "0" or "1" and also decide below whether the matching
            // text field is required.
            String mostrarRed = "0";
            if (((CheckBox) findViewById(R.id.mostrar_red)).isChecked()) {
                mostrarRed = "1";
            }
            String mostrarClave = "0";
            if (((CheckBox) findViewById(R.id.mostrar_pwd)).isChecked()) {
                mostrarClave = "1";
            }
            String idioma = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            // A missing TokenElementoActivo or TokenEntidad preference is sent as an empty value.
            String params = "?tokenElemento=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "")
                    + "&posmedidas=" + posmedidas
                    + "&mostrarRed=" + mostrarRed
                    + "&mostrarClave=" + mostrarClave
                    + "&possalida=" + possalida
                    + "&tokenEntidadSuperQR=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "")
                    + "&color=" + color;

            if (mostrarRed.equals("1")) {

                String wifired = ((EditText) findViewById(R.id.WifiRed)).getText().toString();

                // An empty name with its box checked shows a hint and returns before any URL is
                // opened. The password check below works the same way, so the browser starts only
                // after both pass.
                if(wifired.equals("")){
                    Toast.makeText(getApplicationContext(), (String) getString(R.string._act_generarqr_red), Toast.LENGTH_LONG).show();

                    return;
                }

                // Uri.encode escapes spaces and reserved characters, so a network named "Casa
                // Wifi" is sent as "Casa%20Wifi".
                params = params + "&RedW=" + Uri.encode(wifired);
            }
            if (mostrarClave.equals("1")) {

                String PwdWifi = ((EditText) findViewById(R.id.WifiPwd)).getText().toString();

                if(PwdWifi.equals("")){
                    Toast.makeText(getApplicationContext(), (String) getString(R.string._act_generarqr_pwd), Toast.LENGTH_LONG).show();

                    return;
                }

                params = params + "&RedP=" + Uri.encode(PwdWifi);
            }

            String HORIZOONWEBPathMostrarEntidad = "https://www.app-core.example/core/generarQR.php/main/" + idioma;

            String url = HORIZOONWEBPathMostrarEntidad + params;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);


        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {

            String IdiomaAPP = ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            String Params = "?to=PromoBanner";

            Params = Params + "&idStat=" + idStat;
            Params = Params + "&TokenPromo=" + TokenPromo;
            Params = Params + "&TokenUserAPP=" + ActivityGenerarSuperQR.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");


            String UrlRedireccionJS = "https://www.app-core.example/core/8Redirecciones.php/main/" + IdiomaAPP + Params;

            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(UrlRedireccionJS));
            ActivityGenerarSuperQR.this.startActivity(browserIntent);

        }

    }
}
