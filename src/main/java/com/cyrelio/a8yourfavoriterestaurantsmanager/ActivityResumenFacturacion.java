/*
 * Shows a billing summary before payment: it loads a promotional banner into a WebView, posts a
 * request for the summary of the chosen purchase option and fills the plan, price, discount and
 * billing-entity fields from the JSON answer. The answer's plan, price, tax flag and country are
 * kept in the "configuracioprincipal" preferences, which SendTPV2 reads back when it posts the
 * edited billing data to create the order. The country spinner's listener compares the picked
 * country with the stored one and sets the CambioPais flag. SendTPV2 then either reopens this
 * screen to recalculate or stores the returned order token and moves to ActivityTPV. The
 * "opcion_compra" extra decides which parameters are sent, where the back button leads and whether
 * a promotion token is passed on.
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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.cyrelio.a8yourfavoriterestaurantsmanager.CountryCodeSpinner.CountryModel;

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

/**
 * The class has no fields of its own. Everything that onCreate, the spinner listener and SendTPV2
 * share goes through the "configuracioprincipal" preferences file, so a key renamed in one place
 * must be renamed in all of them.
 */
public class ActivityResumenFacturacion extends AppCompatActivity {

    /**
     * Builds the screen in a fixed order: reset the stored plan data, load the banner, queue the
     * summary request, and only then attach the spinner listener. The listener therefore reacts
     * both to the selection the response makes and to any later user choice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // When INTERNET is not granted, the user is sent to PermisosActivity and none of the code
        // below runs, not even setContentView, so this activity shows no layout of its own.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {

            Intent i = new Intent(this, PermisosActivity.class);
            startActivity(i);

        } else {


            //Inicializamos el plan, el precio y el cambio de pais



            SharedPreferences.Editor EditorPrefs = getApplicationContext().getSharedPreferences("configuracioprincipal", 0).edit();
            // Plan and Precio are cleared before the summary request is sent. If SendTPV2 runs
            // before the answer arrives, it sends empty values rather than ones left over from an
            // earlier purchase.
            EditorPrefs.putString("Plan","");
            EditorPrefs.putString("Precio","");
            // CambioPais starts at "0" (no country change). Only the spinner listener sets it to
            // "1", and SendTPV2 reads it to choose between recalculating and going to payment.
            EditorPrefs.putString("CambioPais","0");
            EditorPrefs.commit();



            /********** GET VALUES **************/
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");
            // These tokens are read once here and captured by getParams below, so preference
            // changes made after onCreate do not reach the summary request.
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", "");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", "");
            // Final so that getParams can use it. The values 3, 4, 12 and 13 mark a promotion
            // purchase throughout this class, and 17 is sent back to Activity8Delivery by
            // onBackPressed.
            final String opcion_compra = getIntent().getStringExtra("opcion_compra");
    /*********** END GET ****************/

            setContentView(R.layout.activity_resumenfacturacion);




            /* Begin WebView */

            int screenWidth;
            int screenHeight;


            // LaT and LoN are passed unchanged into the banner query. When they were never stored
            // they are empty strings, and the parameters are sent with no value.
            final String LaT = getSharedPreferences("configuracioprincipal", 0).getString("LaT", "");
            final String LoN = getSharedPreferences("configuracioprincipal", 0).getString("LoN", "");


            // The display size in pixels goes to the banner page as w and h. For example, a
            // 1080×2340 screen adds "&w=1080&h=2340".
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;

            WebView BannerWeb;


            BannerWeb = (WebView) findViewById(R.id.WebViewPublicidad);

            // Passing true clears the disk cache as well as the memory cache, so the banner is
            // fetched again on every visit.
            BannerWeb.clearCache(true);
            BannerWeb.getSettings().setJavaScriptEnabled(true);
            // Scripts in the banner page reach WebAppInterface as the global object "Android", for
            // example Android.ClickBanner(idStat, TokenPromo). Only methods marked
            // @JavascriptInterface are visible to the page.
            BannerWeb.addJavascriptInterface(new WebAppInterface(this), "Android" );




            String VistaHTMLBanner = "8VistaPubli";

            // Query string for the banner page: view name, user token, screen size, two fixed
            // parameters and the stored coordinates. The values are joined as they are, with no
            // URL encoding.
            String LineaParametrosBanner = "Vista=" + VistaHTMLBanner + "&TokenUserApp=" + TokenUserAPP + "&w=" + screenWidth + "&h=" + screenHeight + "&a=2&p=M40" +  "&LaT=" + LaT + "&LoN="+ LoN;

            // construimos la linea URL
            String data = "https://www.service.example/app/8VistasManager.php/main/" + IdiomaAPP + "?" + LineaParametrosBanner;


            // Links on the service host load in this WebView; any other page is handed to
            // another app, as ClickBanner's redirect is.
            BannerWeb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The WebView uses only the scheme and host of the link. Path and query do not
                    // affect where the link opens.
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.service.example".equalsIgnoreCase(uri.getHost())) {
                        // Returning false lets this WebView load the page itself, so navigation
                        // inside the service's own pages stays in the banner area.
                        return false;
                    }
                    // Any other link goes to whichever app handles ACTION_VIEW. If none exists,
                    // the exception is swallowed and the WebView stays on its current page,
                    // because true is still returned.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            });
            // The page loads after the client and the JavaScript bridge are in place, so the first
            // page can already call ClickBanner and its links are already filtered.
            BannerWeb.loadUrl(data);




            /* End WebView */



            // Country Code
            final CountryCodeSpinner ccs = (CountryCodeSpinner) findViewById(R.id.ccs);

            // Each request gets its own queue, which is stopped as soon as that request answers or
            // fails.
            final RequestQueue queue = Volley.newRequestQueue(this);
            String url ="https://www.service.example/app/api.php/main/" + IdiomaAPP;

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The queue is stopped first so its worker threads end whatever the
                            // outcome of the parsing below.
                            queue.stop();
                            //Show response errors.
                            if (response.isEmpty()){
                                //ERROR
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();

                            } else {


                                try {
                                    // A plain integer answer is treated as a server error code and
                                    // shown in the toast, for example "(3)". Only an answer that
                                    // does not parse as an integer reaches the JSON branch.
                                    Integer.parseInt(response);
                                    //ERROR
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();

                                } catch (NumberFormatException nfe) {
                                    //NOT A NUMBER!
                                    //JSON sent correctly

                                    try {
                                        //Convert response to JSON Object
                                        JSONObject jsonObject = null;
                                        // Each getString below throws JSONException when its key
                                        // is missing. Parsing then stops at that key, the fields
                                        // after it stay as they were, nothing is stored in
                                        // preferences, and the catch shows a toast.
                                        jsonObject = new JSONObject(response);


                                        //Obtenemos el nombre del pack (la caja)
                                        String mystring = jsonObject.getString("NombreConcepto");
                                        TextView mtextView = (TextView) findViewById(R.id.textView2);
                                        mtextView.setText(mystring);

                                        //Obtenemos el precio del pack ya formateado (la caja)
                                        String CosteTexto = jsonObject.getString("PrecioConSimboloMoneda");
                                        TextView mtextView2 = (TextView) findViewById(R.id.textView2b);
                                        mtextView2.setText(CosteTexto);
                                        // With IncluyeImpuesto "1", the price is shown with the
                                        // tax name and the localized "included" word. For example,
                                        // price "10,00 €" and TipoImpuesto "IVA" show as "10,00 €
                                        // (IVA …)". Any other value shows the price alone.
                                        if(jsonObject.getString("IncluyeImpuesto").equals("1")){
                                            mtextView2.setText(jsonObject.getString("PrecioConSimboloMoneda") + " (" + jsonObject.getString("TipoImpuesto") + " " + getResources().getString(R.string._incluido) + ")");
                                        } else {
                                            mtextView2.setText(jsonObject.getString("PrecioConSimboloMoneda"));
                                        }




                                        //Obtenemos el plan del pack
                                        String planPack = jsonObject.getString("NombreElemento");
                                        TextView mtextView4 = (TextView) findViewById(R.id.textView4);
                                        mtextView4.setText(planPack);


                                        //Obtenemos los textos descuento
                                        String descuentoMON =  jsonObject.getString("DescuentoMON");

                                        // getString returns a JSON null as the text "null", so
                                        // both that text and an empty value mean there is no
                                        // discount. In that case the discount view keeps the
                                        // visibility the layout gives it.
                                        if (!descuentoMON.equals("null") && !descuentoMON.isEmpty()){

                                            String inicial_text = getResources().getString(R.string._texto_descuento_8yfr);

                                            // The localized template holds the placeholders ZZZZ,
                                            // YYYY and HHHH. Each is replaced with the matching
                                            // discount value from the answer. A placeholder
                                            // missing from the template is simply left out.
                                            inicial_text = inicial_text.replace("ZZZZ",jsonObject.getString("DescuentoSIN"));
                                            inicial_text = inicial_text.replace("YYYY",jsonObject.getString("DescuentoPOR"));
                                            inicial_text = inicial_text.replace("HHHH",jsonObject.getString("DescuentoMON"));

                                            TextView texto_descuento = (TextView)  findViewById(R.id.textoDescuento);
                                            texto_descuento.setText(inicial_text);
                                            texto_descuento.setVisibility(View.VISIBLE);

                                        }





                                        //Obtenemos el nombre (ENTIDAD)
                                        EditText mtextField1 = (EditText) findViewById(R.id.editText1);
                                        mtextField1.setText(jsonObject.getString("Nombre"));

                                        //Obtenemos el CIF (ENTIDAD)
                                        EditText mtextField2 = (EditText) findViewById(R.id.editText2);

                                        // The literal text "null" is turned into an empty field,
                                        // so a missing value fails the blank check in SendTPV2
                                        // instead of being sent back as the word "null". The same
                                        // applies to the address, town and postal code below.
                                        if (jsonObject.getString("CodigoFiscal").equals("null")) {
                                            //null (el service devuelve un string null)
                                            mtextField2.setText("");

                                        } else {
                                            //Meter el CIF
                                            mtextField2.setText(jsonObject.getString("CodigoFiscal"));
                                        }


                                        //Obtenemos la DIRECCION (ENTIDAD)
                                        EditText mtextField3 = (EditText) findViewById(R.id.editTextDirec);


                                        if (jsonObject.getString("Direccion").equals("null")) {
                                            //null (el service devuelve un string null)
                                            mtextField3.setText("");

                                        } else {
                                            //Meter la Direccion
                                            mtextField3.setText(jsonObject.getString("Direccion"));
                                        }



                                        //Obtenemos la POBLACION (ENTIDAD)
                                        EditText mtextField4 = (EditText) findViewById(R.id.editTextPob);






                                        if (jsonObject.getString("Poblacion").equals("null")) {
                                            //null (el service devuelve un string null)
                                            mtextField4.setText("");

                                        } else {
                                            //Meter la Poblacion
                                            mtextField4.setText(jsonObject.getString("Poblacion"));
                                        }



                                        //Obtenemos el CP (ENTIDAD)
                                        EditText mtextField5 = (EditText) findViewById(R.id.editTextCP);




                                        if (jsonObject.getString("CodigoPostal").equals("null")) {
                                            //null (el service devuelve un string null)
                                            mtextField5.setText("");

                                        } else {
                                            //Meter el CP
                                            mtextField5.setText(jsonObject.getString("CodigoPostal"));
                                        }


                                        //Guardamos todos por si luego se cambia de pais y hay que actualizar
                                        SharedPreferences.Editor EditorPrefs = getApplicationContext().getSharedPreferences("configuracioprincipal", 0).edit();
                                        // These values are what SendTPV2 sends with the order.
                                        // PaisActual is also the reference country the spinner
                                        // listener compares against.
                                        EditorPrefs.putString("Plan",jsonObject.getString("Plan"));
                                        EditorPrefs.putString("Precio",jsonObject.getString("Precio"));
                                        EditorPrefs.putString("IncluyeImpuesto",jsonObject.getString("IncluyeImpuesto"));
                                        EditorPrefs.putString("PaisActual",jsonObject.getString("Pais"));
                                        // The commit must happen before the loop below, because
                                        // the loop reads PaisActual back from preferences rather
                                        // than from the JSON object.
                                        EditorPrefs.commit();



                                        //Obtenemos PAIS (ENTIDAD) - CCS
                                        for (int i = 0 ; i < ccs.arrayList.size() ; i++) {
                                            CountryModel country = ccs.arrayList.get(i);
                                            CountryModel country1 = ((CountryModel)ccs.getAdapter().getItem(i));
                                            if (country1.getIso().equalsIgnoreCase(getSharedPreferences("configuracioprincipal", 0).getString("PaisActual", ""))) {
                                                // setSelection triggers onItemSelected later.
                                                // Because PaisActual already holds this country,
                                                // that call finds no change and sets CambioPais to
                                                // "0".
                                                ccs.setSelection(i);
                                            }

                                        }




                                    }
                                    catch (JSONException e) {
                                        // The toast joins the exception message and its cause. The
                                        // cause is often null, which shows up as the text "null"
                                        // at the end.
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();


                                    }



                                }




                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Stopping the queue here frees it just as in the success path. The generic
                    // failure toast is always shown, followed by one more specific toast.
                    queue.stop();
                    //Handle errors
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    // The checks run in order and only the first match shows a toast.
                    // NoConnectionError is a subclass of Volley's NetworkError, so it has to be
                    // tested before the NetworkError branch, or it would show volley_error2.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        // A ConnectException cause lands here, not in the timeout branch below,
                        // even though ConnectException is a SocketException, because this branch
                        // is tested first.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                    }else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    }else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    }else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        // Timeouts are recognized by error type, by cause type, or by the text
                        // "Connection timed out" in the cause message. Any other SocketException
                        // cause also ends here.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    }else{
                        // Any error not matched above, including an unclassified VolleyError, gets
                        // the generic volley_error8 message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }
                }

            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS","YOUR_TOKEN_NS");
                    params.put("cyrelioMTD","8GenerarResumenFacturacion");
                    params.put("TokenUserAPP", TokenUserAPP);
                    params.put("TokenEntidad", TokenEntidad);
                    params.put("TokenElementoActivo", TokenElementoActivo);

                    // Only the promotion options 3, 4, 12 and 13 also send TokenPromocion, taken
                    // from the launching intent. Every option sends opcion_compra itself.
                    if (opcion_compra.equals("3") || opcion_compra.equals("4") || opcion_compra.equals("12") || opcion_compra.equals("13")){
                        params.put("opcion_compra", opcion_compra);
                        params.put("TokenPromocion", getIntent().getStringExtra("TokenPromocion"));
                    } else {
                        params.put("opcion_compra", opcion_compra);
                    }

                    params.put("IdiomaAPP", IdiomaAPP);
                    params.put("RegistrationGcmToken", "");  //No tenemos este dato
                    params.put("CreadoDesdeAPP", "1");

                    return params;
                }
            };
            // The request is only queued here and its answer arrives later on the main thread. The
            // spinner listener set next is therefore already attached when the response calls
            // setSelection.
            queue.add(stringRequest);

            // Spinner element
            ccs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Runs for the spinner's first layout selection, for the response's setSelection
                // and for user choices. Each time it compares the chosen ISO code with the stored
                // PaisActual, respecting case.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    CountryModel country = ((CountryModel)ccs.getAdapter().getItem(position));
                    // The ISO code is read from the adapter item at the given position, the same
                    // source the response loop uses to find a match.
                    String iso2=country.getIso();
                    SharedPreferences.Editor EditorPrefs = getApplicationContext().getSharedPreferences("configuracioprincipal", 0).edit();

                    //Ahora miramos si el código del país seleccionado ha cambiado
                    if (iso2.equals(getSharedPreferences("configuracioprincipal", 0).getString("PaisActual",""))) {
                        //NO HA CAMBIADO pedimos siguiente
                        TextView mtextView6 = (TextView) findViewById(R.id.CambioPais);
                        // Same country: the notice is cleared, the button text goes back to
                        // "next", and CambioPais is set to "0". A user who switches away and back
                        // ends with no pending change.
                        mtextView6.setText("");
                        TextView mtextView6b = (TextView) findViewById(R.id.myImageViewText);
                        mtextView6b.setText(getResources().getString(R.string.resumen_fact_siguiente));
                        EditorPrefs.putString("CambioPais","0");
                        EditorPrefs.commit();

                        //El pais es el mismo, lo dejamos.

                    } else {
                        //SI HA CAMBIADO
                        TextView mtextView6 = (TextView) findViewById(R.id.CambioPais);
                        // Different country: the notice is shown, the button text changes to
                        // "recalculate", and CambioPais set to "1" makes SendTPV2 reopen this
                        // screen instead of going to payment.
                        mtextView6.setText(getResources().getString(R.string._resumen_fact_cambiopais));
                        TextView mtextView6b = (TextView) findViewById(R.id.myImageViewText);
                        mtextView6b.setText(getResources().getString(R.string._resumen_fact_recalcular));
                        EditorPrefs.putString("CambioPais","1");
                        EditorPrefs.commit();
                    }


                }
                // Nothing happens here, so CambioPais keeps whatever value the last selection gave
                // it.
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        }

    }


    /**
     * Validates the billing fields, posts them with the stored plan data to create an order, then
     * either reopens this screen to recalculate or moves to ActivityTPV with the returned order
     * token.
     */
    public void SendTPV2(View view) {
        final ImageView btnTPV = (ImageView) findViewById(R.id.imageView3);
        // The button is disabled to block repeat submissions while the request is in progress.
        // Every failure path below enables it again.
        btnTPV.setEnabled(false);

        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");
        final String TokenUserAPP = getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");
        final String TokenEntidad = getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", "");
        final String TokenElementoActivo = getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", "");



        // These three values come from the preferences written by the summary response. Before
        // that response arrives they are the empty strings set in onCreate.
        final String Plan = getSharedPreferences("configuracioprincipal", 0).getString("Plan", "");
        final String Precio = getSharedPreferences("configuracioprincipal", 0).getString("Precio", "");
        final String IncluyeImpuesto = getSharedPreferences("configuracioprincipal", 0).getString("IncluyeImpuesto", "");


        EditText editText;


        //nombre entidad
        editText = (EditText) findViewById(R.id.editText1) ;
        // The text is read from the fields at the moment of the click, so any edits the user made
        // to the prefilled values are what the order sends.
        final String update_NombreEntidad = editText.getText().toString();



        //Codigo Fiscal (CIF)
        editText = (EditText) findViewById(R.id.editText2);
        final String update_CodigoFiscal = editText.getText().toString();



        //Direccion
        editText = (EditText) findViewById(R.id.editTextDirec);
        final String update_Direccion = editText.getText().toString();



        //Poblacion
        editText = (EditText) findViewById(R.id.editTextPob);
        final String update_Poblacion = editText.getText().toString();




        //CP
        editText = (EditText) findViewById(R.id.editTextCP);
        final String update_CodigoPostal = editText.getText().toString();


        //PAIS (codigo ISO)
        CountryCodeSpinner ccs  = (CountryCodeSpinner) findViewById(R.id.ccs);
        // The country ISO code is taken from the spinner's current item, not from PaisActual, so a
        // newly chosen country goes with the order.
        final String udpate_Pais = ((CountryModel)ccs.getSelectedItem()).getIso();



        // Each of the six values must contain at least one non-space character. A postal code of "
        // ", for example, fails the check, and no request is sent.
        if (update_NombreEntidad.trim().equals("") || update_CodigoFiscal.trim().equals("") || udpate_Pais.trim().equals("") ||
                update_Direccion.trim().equals("") || update_Poblacion.trim().equals("") || update_CodigoPostal.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            btnTPV.setEnabled(true);

        } else {
            //Enviamos los datos de facturacion y generamos el pedido

            final RequestQueue queue = Volley.newRequestQueue(this);
            // Same endpoint as the summary request. Only cyrelioMTD and the fields in getParams
            // below differ.
            String url ="https://www.service.example/app/api.php/main/" + IdiomaAPP;

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // As with the summary, the per-request queue is stopped as soon as the
                            // single answer arrives.
                            queue.stop();
                            //Show response errors.
                            if (response.isEmpty()) {
                                //ERROR
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                btnTPV.setEnabled(true);

                            } else {

                                // A successful answer is the order token, exactly 16 characters
                                // long. Any other length, such as a short numeric error code, is
                                // treated as an error and shown in the toast.
                                if (response.length() != 16) {
                                    //TOKEN PEDIDO IS NOT CORRECT
                                    //ERROR
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    btnTPV.setEnabled(true);

                                } else {

                                    //PEDIDO INSERTADO EN SERVER
                                    //Almacenamos el TokenPedido.


                                    SharedPreferences.Editor EditorPrefs = getApplicationContext().getSharedPreferences("configuracioprincipal", 0).edit();


                                    //Cambio de Pais? Esto es para actualizar los precios, etc..

                                    String cpais = getSharedPreferences("configuracioprincipal", 0).getString("CambioPais", "");

                                    // The order request has already been sent with the edited
                                    // data. The flag only decides what happens next. With "1" the
                                    // button stays disabled, because the screen is opened again.
                                    if (cpais.equalsIgnoreCase("1")) {

                                        //SÍ HUBO CAMBIO DE PAÍS, RECALCULAMOS LOS PRECIOS (NO VAMOS AL TPV)
                                        Intent intent = getIntent();
                                        // Restarting with the same intent keeps opcion_compra and
                                        // TokenPromocion. The new instance resets the stored plan
                                        // data in onCreate and fetches a fresh summary.
                                        startActivity(intent);


                                    } else {

                                        //NO HUBO CAMBIO DE PAÍS, vamos al TPV
                                        btnTPV.setEnabled(true);

                                        //we attach the TokenPedido Value
                                        EditorPrefs.putString("TokenPedidoURL", response);
                                        // The order token is saved, and CambioPais is removed
                                        // instead of being reset. The next onCreate writes it
                                        // again as "0".
                                        EditorPrefs.remove("CambioPais");
                                        EditorPrefs.commit();

                                        //we know if the opcion_compra is a promo or not, so we do
                                        final String opcion_compra = getIntent().getStringExtra("opcion_compra");


                                        //Queremos ir al TPV
                                        Intent nextActivity = new Intent(ActivityResumenFacturacion.this, ActivityTPV.class);

                                        nextActivity.putExtra("opcion_compra", opcion_compra);

                                        // The order token is passed both in preferences and as an
                                        // extra, so ActivityTPV can read it from either place.
                                        nextActivity.putExtra("TokenPedidoURL", response);

                                        // The same promotion set as in getParams: only options 3,
                                        // 4, 12 and 13 pass TokenPromocion on to the payment
                                        // screen.
                                        if (opcion_compra.equals("3") || opcion_compra.equals("4") || opcion_compra.equals("12") || opcion_compra.equals("13")){
                                            //transmit the TokenPromo
                                            nextActivity.putExtra("TokenPromocion", getIntent().getStringExtra("TokenPromocion"));
                                        }

                                        startActivity(nextActivity);


                                    }


                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    //Handle errors
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    // Failure enables the button again so the user can retry. The error type is
                    // then reported through the same ordered checks as in onCreate.
                    btnTPV.setEnabled(true);

                    // First match wins. NoConnectionError must stay ahead of the broader
                    // NetworkError test.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                    }else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    }else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    }else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }
                }

            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    // cyrelioMTD here asks the server to create the order. DevuelveTokenPedido "1"
                    // asks for the 16-character token that onResponse checks.
                    params.put("TokenNS","YOUR_TOKEN_NS");
                    params.put("cyrelioMTD","8GenerarPedido");
                    params.put("TokenUserAPP", TokenUserAPP);
                    params.put("TokenEntidad", TokenEntidad);
                    params.put("TokenElementoActivo", TokenElementoActivo);
                    params.put("update_NombreEntidad", update_NombreEntidad);
                    params.put("update_CodigoFiscal", update_CodigoFiscal);
                    params.put("update_Direccion", update_Direccion);
                    params.put("update_Poblacion", update_Poblacion);
                    params.put("update_CodigoPostal", update_CodigoPostal);
                    // The edited billing fields go under the key names the server expects, spelled
                    // exactly as written here.
                    params.put("udpate_Pais", udpate_Pais);


                    // Plan, price and tax flag are sent as the summary returned them, not as shown
                    // on screen.
                    params.put("Plan", Plan);
                    params.put("Precio", Precio);
                    params.put("IncluyeImpuesto", IncluyeImpuesto);



                    params.put("DevuelveTokenPedido", "1");
                    params.put("opcion_compra", getIntent().getStringExtra("opcion_compra"));

                    // The promotion set is checked by reading the intent extra again. A change to
                    // the promotion options must be made here, in onCreate's getParams, in
                    // onResponse and in onBackPressed alike.
                    if (getIntent().getStringExtra("opcion_compra").equals("3") || getIntent().getStringExtra("opcion_compra").equals("4") || getIntent().getStringExtra("opcion_compra").equals("12") || getIntent().getStringExtra("opcion_compra").equals("13")){
                        params.put("TokenPromocion", getIntent().getStringExtra("TokenPromocion"));
                    }

                    params.put("RegistrationGcmToken", ""); //No tenemos este dato
                    params.put("CreadoDesdeAPP", "1");

                    return params;
                }
            };
            // Queued asynchronously. The method returns at once and the button stays disabled
            // until one of the listeners runs.
            queue.add(stringRequest);
        }
    }



    /**
     * super is not called, so the default back handling does not run. The screen instead starts
     * the activity that matches the purchase origin given by opcion_compra.
     */
    @Override
    public void onBackPressed() {


        // Promotion purchases (3, 4, 12, 13) return to the promotion editor. The token goes under
        // the extra name "TokenPromo" there, not "TokenPromocion".
        if (getIntent().getStringExtra("opcion_compra").equals("3") || getIntent().getStringExtra("opcion_compra").equals("4") || getIntent().getStringExtra("opcion_compra").equals("12") || getIntent().getStringExtra("opcion_compra").equals("13")) {
            //Tenemos una promo, por lo tanto volvemos a la actividad de la promocion
            Intent intent = new Intent(this, ActivityModificarPromocion.class);
            //Tenemos que transmitir el Token de la promocion
            intent.putExtra("TokenPromo", getIntent().getStringExtra("TokenPromocion"));

            startActivity(intent);
        } else {

            //NORMAL, no tenemos promo
            if (getIntent().getStringExtra("opcion_compra").equals("17")) {
                //la compra viene desde el delivery


                Intent intent = new Intent(this, Activity8Delivery.class);
                // Option 17 returns to Activity8Delivery with no extras.
                startActivity(intent);


            } else {

                //Volvemos a la pantalla de opciones de facturacion
                Intent intent = new Intent(this, ActivityOpcionesFacturacion.class);
                // Every other option returns to the billing options screen.
                startActivity(intent);

            }

        }
    }



    //*********************** INTERFAZ JAVASCRIPT DEL WEBVIEW *************************


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // The context is stored at construction. The activity passes itself when it registers
            // the bridge.
            mContext = c;
        }



        /** Abre en el navegador el enlace del banner pulsado en la pagina */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {


            // Language and user token are read from preferences each time the banner is clicked,
            // so they reflect the current stored values.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");


            //Construimos la url y le atachamos los parametros
            String url = "https://www.service.example/app/8Redirecciones.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            // The redirect opens in whichever app handles ACTION_VIEW. No
            // ActivityNotFoundException is caught here, unlike in the WebView link handler.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);


        }


    }
}
