/*
 * Shows the active establishment's menus for editing and keeps one editable notice text for them.
 * onCreate reads settings from the "configuracioprincipal" preferences, loads an advert page and a
 * menu-list page into two WebViews, and POSTs to the API to prefill the multi-line text box.
 * GuardarInfoCarta and AddCarta send their own POSTs through one static Volley queue, disable
 * their button until the reply, and read each reply in a fixed order: empty, then a bare integer
 * code, then JSON with a "Resultado" field. Pages in both WebViews call back through
 * WebAppInterface, registered as "Android", to open banners, report delete errors, open the
 * section editor or reload the list. The popupWindow field links GuardarInfoCarta's MostrarLoading
 * call to the OcultarLoading calls in that request's reply callbacks.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

/**
 * Preference values such as tokens and language are read again at each use, including inside
 * getParams when Volley builds a body, so a change to the active establishment reaches the next
 * request without restarting the screen.
 */
public class ActivityModificarCartas extends AppCompatActivity {
    /**
     * Set once in onCreate; "1" keeps the layout's own title, and any other value, including the
     * empty default when nothing is stored, switches the title to the products text.
     */
    private String TipoEstablecimiento;
    /**
     * Holds the loading overlay of the latest save; GuardarInfoCarta assigns it and every reply
     * path of that request passes it to OcultarLoading.
     */
    PopupWindow popupWindow;
    /**
     * Starts as "1" and becomes "0" in onCreate only when the active plan is "2" or "3".
     */
    String CuentaGratuita="1";

    /**
     * Filled with "1" or "0" from the translate checkbox right before a save; being static, it is
     * shared by every instance of this activity, and getParams sends whatever it holds when the
     * body is built.
     */
    static String Traducir;

    /**
     * One Volley queue for the whole process; it is static, so it outlives a single activity
     * instance and is reused by each screen instance that calls obtenerCola.
     */
    private static RequestQueue colaPeticiones;

    /**
     * Creates the queue lazily on first use with the application context, so the queue keeps no
     * reference to this activity; later calls return the same queue.
     */
    private RequestQueue obtenerCola() {
        if (colaPeticiones == null) {
            colaPeticiones = Volley.newRequestQueue(getApplicationContext());
        }
        return colaPeticiones;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language code placed in the path of every server URL below; if it was never stored the
        // default is empty and the URL ends in "/main/".
        String IdiomaAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        // Read here so the title choice below and the field keep the same value for the life of
        // this instance.
        TipoEstablecimiento = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TipoEstablecimiento", "");

        //**********COMPROBAMOS PERMISOS*******************************
        int resultInternet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        //**********ADMIN PERMISOS*******************************
        if (resultInternet != PackageManager.PERMISSION_GRANTED) {
            //vamos a la clase permisos
            Intent otraActividad = new Intent(this, PermisosActivity.class);
            // When the permission is missing, the permission screen is started and the rest of
            // onCreate, including setContentView, does not run for this instance.
            startActivity(otraActividad);
        } else {

            // Must come before any findViewById below, which would otherwise return null.
            setContentView(R.layout.activity_modificarcartas);

            //Obtenemos las coordenadas de la geolocalización
            String Lat = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            // Coordinates are stored as strings under "LaT" and "LoN" and go into the advert URL
            // as stored; the defaults are empty strings.
            String Lon = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            //******** TEXTO INICIAL EN FUNCIÓN DEVLEMENTO ACTIVO
            if(TipoEstablecimiento.equals("1")){
                //Es un restaurante
            }
            else{
                //Otro tipo de establecimiento
                TextView titulo = (TextView) findViewById(R.id.textView1);
                // Only the non-restaurant case changes the title; for "1" the layout text stays.
                titulo.setText(getString(R.string._modproductes));
            }


            //******** PLAN 2 O 3: TRADUCCIÓN DISPONIBLE ******
            if(this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2") || this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3")){
                CuentaGratuita = "0";

                //Ocultamos la etiqueta premium y dejamos el checkbox correspondiente al traductor
                TextView textviewPREMIUM = (TextView) findViewById(R.id.checkbox_traducir_PREMIUM);
                textviewPREMIUM.setVisibility(View.GONE);
            }
            else{
                //Desactivamos el texto, y checkbox (solo pueden ser usadas por premiums)
                CheckBox checkbox = findViewById(R.id.checkbox_traducir);
                checkbox.setEnabled(false);
                checkbox.setTextColor(Color.GRAY);
            }

            //NOMBRE EXTABLECIMIENTO
            TextView nombres = (TextView) findViewById(R.id.establecimiento);
            // Shows the stored name of the active establishment, or nothing if none is stored.
            nombres.setText(this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", ""));


            /******************PUBICIDAD
             *
             * Widht y height el movil
             */

            int Width = getResources().getDisplayMetrics().widthPixels;
            int Height = getResources().getDisplayMetrics().heightPixels;
            String TokenUserAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            // Screen size is sent in pixels, so a 1080 by 2340 display adds "&w=1080&h=2340";
            // token and coordinates are concatenated as stored.
            String map = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + Width + "&h=" + Height + "&a=2&p=M1&LaT=" + Lat + "&LoN=" + Lon;
            String url = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + map;
            WebView wvA = (WebView) findViewById(R.id.WebViewPublicidad);
            // WebView.clearCache applies to the application's whole WebView cache, so this call
            // also empties the cache used by the menu-list view.
            wvA.clearCache(true);
            // JavaScript must be on for the page to call the "Android" bridge registered on the
            // next line.
            wvA.getSettings().setJavaScriptEnabled(true);
            wvA.addJavascriptInterface(new ActivityModificarCartas.WebAppInterface(this), "Android");
            // Keeps links to the core host inside this view and sends every other link to an
            // external app.
            wvA.setWebViewClient(crearClienteWeb());
            wvA.loadUrl(url);

//**/**************************** CARTASMENUS

            /***
             *Pedimos los datos del establecimiento registrado
             *             */
            map = "Vista=8VistaCartasRestaurante" + "&TokenElementoActivo=" + this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "") + "&TokenEntidad=" + this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            url = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + map;
            wvA = (WebView) findViewById(R.id.WebViewCartasRestaurante);
            wvA.clearCache(true);
            wvA.getSettings().setJavaScriptEnabled(true);
            wvA.addJavascriptInterface(new ActivityModificarCartas.WebAppInterface(this), "Android");
            wvA.setVerticalScrollBarEnabled(true);
            wvA.setWebViewClient(crearClienteWeb());
            // AddCarta on success and the bridge's Recarga both reload this view, so it must keep
            // this view id.
            wvA.loadUrl(url);

            //Boton
            final ImageView BotonAddCarta = (ImageView) findViewById(R.id.botoadd);
            final ImageView BotonHOME = (ImageView) findViewById(R.id.home);
            final ImageView BotonAtras = (ImageView) findViewById(R.id.atras);
            final ImageView BotonInfoCarta = (ImageView) findViewById(R.id.infocarta);

            // Dims the icon to half opacity while pressed and restores full opacity on release or
            // cancel; returning false lets the view's normal click handling still receive the
            // event.
            BotonAddCarta.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // half transparent while pressed
                            ImageView view = (ImageView)v;
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView)v;
                            // clear the overlay
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Same press feedback as the add button, for the home icon.
            BotonHOME.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // half transparent while pressed
                            ImageView view = (ImageView)v;
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView)v;
                            // clear the overlay
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Same press feedback, for the back icon.
            BotonAtras.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // half transparent while pressed
                            ImageView view = (ImageView)v;
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView)v;
                            // clear the overlay
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            // Same press feedback, for the save-notice icon, whose click runs GuardarInfoCarta.
            BotonInfoCarta.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // half transparent while pressed
                            ImageView view = (ImageView)v;
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView)v;
                            // clear the overlay
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            //******* CONTENIDO DE LA CARTA
            {
                // One shared queue is used for every request, and its cache is emptied before use.
                RequestQueue queue = obtenerCola();
                String url0 = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + IdiomaAPP;
                // Clearing the cache drops every cached response in the shared queue, not only
                // entries for this URL.
                queue.getCache().clear(); // <-- clears the cache

                StringRequest postRequest = new StringRequest(Request.Method.POST, url0,
                        new Response.Listener<java.lang.String>() {
                            @Override
                            public void onResponse(java.lang.String response) {

                                // Replies are read in order: an empty body is a failure, a body
                                // that parses as an int is an error code, and anything else must
                                // be JSON.
                                if (response.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        // The parsed value itself is unused; only the fact that
                                        // parsing succeeded matters, and the raw text is shown, so
                                        // a reply of "-3" gives the error text followed by "
                                        // (-3)".
                                        int number = Integer.parseInt(response);
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                    } catch (NumberFormatException e) {

                                        //Tratamos el JSON de la respuesta......
                                        try {
                                            // A numeric reply too large for an int, such as
                                            // "99999999999", fails parseInt, reaches this line and
                                            // then fails as JSON, ending in the JSONException
                                            // toast.
                                            JSONObject jsonResponse = new JSONObject(response);
                                            if (jsonResponse.getString("Resultado").equalsIgnoreCase("1")) {

                                                //CampoA34, --- Texto Editable

                                                if (!jsonResponse.getString("Campo34").equals("null")) {

                                                    //Asignamos el valor al textarea
                                                    EditText tervitor = findViewById(R.id.editTextTextMultiLine);
                                                    tervitor.setText(jsonResponse.getString("Campo34"));
                                                }
                                            }

                                        } catch (JSONException err) {
                                            err.printStackTrace();
                                            // A missing "Resultado" or "Campo34" key also throws
                                            // JSONException and lands here.
                                            Toast.makeText(getApplicationContext(), err.getMessage()+err.getCause(), Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Every Volley failure for the prefill gets the same single
                                // message; the box simply stays as the layout left it.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            }
                        }
                ) {
                    @Override
                    protected Map<java.lang.String, java.lang.String> getParams() {
                        Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();


                        params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                        // The method name tells the API which operation to run; the other fields
                        // identify the establishment and mark the request as coming from the app.
                        params.put("cyrelioMTD", "8ObtenerTextoImportanteCartaManager");
                        // Read when Volley builds the body, not when the request object is
                        // created.
                        params.put("TokenElementoActivo", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                        params.put("TokenEntidad", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                        params.put("RegistrationGcmToken", "");
                        params.put("CreadoDesdeAPP", "1"); //PARAMETRO QUE INDICA QUE LA SOLICITUD NO SE HA HECHO DESDE EL WWW


                        return params;
                    }
                };


//Evitar error TimeOut
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        7000,
                        0,
                        1f));
//******* FIN EVITAR ERROR TIMEOUT


                // Add the request to the RequestQueue.
                queue.add(postRequest);


            }
        }
    }

    /**
     * Only links whose scheme is https and whose host is the core host load inside the WebView; an
     * http link to the same host, another host or a custom scheme is handed to ACTION_VIEW. When
     * no app can open it, the exception is logged and true is still returned, so the WebView does
     * not load it either.
     */
    private WebViewClient crearClienteWeb() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.restaurants-core.example".equalsIgnoreCase(destino.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * The single View parameter is the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void NextEnviarPwd(View view) {
        Intent otraActividad = new Intent(this, EnviarPwdActivity.class);
        startActivity(otraActividad);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input is accepting text, using the window token of the
        // view that currently has focus.
        if(inputMethodManager.isAcceptingText()){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }

    //****************************************************************
    //ACCION BOTÓN Guardar texto importante de la carta
    //****************************************************************
    public void GuardarInfoCarta(View vista) {
        //Escodemos el teclado si estube activado
        hideSoftKeyboard(this);

        //Bloqueamos botón para evitar más de un clic
        final ImageView BotonInfo = (ImageView) findViewById(R.id.infocarta);
        // Disabling blocks repeated taps while the save is in flight; each reply path, success or
        // failure, turns the button back on.
        BotonInfo.setEnabled(false);

        String IdiomaAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

        final String TextoImportante;

        EditText Texto = findViewById(R.id.editTextTextMultiLine);
        // Read once at tap time and captured as final, so edits made while the request is pending
        // are not sent.
        TextoImportante = Texto.getText().toString();

        //Vemos si se debe traducir
        final CheckBox checkbox = findViewById(R.id.checkbox_traducir);

        // The checkbox state is copied into the static field that getParams sends as "Traducir".
        if(checkbox.isChecked()){
            Traducir = "1";
        }
        else{
            Traducir = "0";
        }

        {
            RequestQueue queue = obtenerCola();
            String url0 = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + IdiomaAPP;
            queue.getCache().clear(); // <-- clears the cache

            StringRequest postRequest = new StringRequest(Request.Method.POST, url0,
                    new Response.Listener<java.lang.String>() {
                        @Override
                        public void onResponse(java.lang.String response) {

                            // Same reply order as the prefill: empty, then integer code, then
                            // JSON; every branch dismisses the overlay and re-enables the button.
                            if (response.isEmpty()) {
                                //Ocultamos Loading
                                OcultarLoading(popupWindow);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                BotonInfo.setEnabled(true);
                            } else {
                                try {
                                    int number = Integer.parseInt(response);
                                    //Ocultamos Loading
                                    OcultarLoading(popupWindow);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                    BotonInfo.setEnabled(true);

                                } catch (NumberFormatException e) {

                                    //Tratamos el JSON de la respuesta......
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        // Only a "Resultado" of "1", in any letter case, counts as
                                        // saved; any other value shows the menu error text.
                                        if (jsonResponse.getString("Resultado").equalsIgnoreCase("1")) {
                                            //Ocultamos Loading
                                            OcultarLoading(popupWindow);
                                            String mensaje = getResources().getString(R.string._act_modmenu_cambiook);

                                            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                                            BotonInfo.setEnabled(true);
                                        } else {
                                            //Ocultamos Loading
                                            OcultarLoading(popupWindow);
                                            Toast.makeText(getApplicationContext(), getString(R.string._act_modcarta_error), Toast.LENGTH_SHORT).show();
                                            BotonInfo.setEnabled(true);
                                        }

                                    } catch (JSONException err) {
                                        //Ocultamos Loading
                                        OcultarLoading(popupWindow);
                                        BotonInfo.setEnabled(true);
                                        err.printStackTrace();
                                        Toast.makeText(getApplicationContext(), err.getMessage()+err.getCause(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Ocultamos Loading
                            OcultarLoading(popupWindow);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            BotonInfo.setEnabled(true);
                        }
                    }
            ) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();


                    params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                    params.put("cyrelioMTD", "8GuardarTextoImportanteCartaManager");
                    params.put("TokenElementoActivo", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    // Sends the text exactly as typed, including an empty string when the box is
                    // empty.
                    params.put("TextoImportante", TextoImportante);
                    params.put("Traducir", Traducir);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1"); //PARAMETRO QUE INDICA QUE LA SOLICITUD NO SE HA HECHO DESDE EL WWW


                    return params;
                }
            };


//Evitar error TimeOut
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    7000,
                    0,
                    1f));
//******* FIN EVITAR ERROR TIMEOUT


            // Add the request to the RequestQueue.
            popupWindow = MostrarLoading(vista);
            queue.add(postRequest);

        }

    }

    //****************************************************************
    //ACCION BOTÓN ADD CARTA
    //****************************************************************
    public void AddCarta(View vista) {

        //Bloqueamos botón para evitar más de un clic
        final ImageView BotonAddMenu = (ImageView) findViewById(R.id.botoadd);
        // Re-enabled on an empty reply, a numeric reply, a JSON error, a network error or any
        // Resultado.
        BotonAddMenu.setEnabled(false);


        //Obtenemos el idioma de la configuración
        String IdiomaAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String PaisActual = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");


        // A fixed value is sent as the new menu's name; getParams captures it for the request
        // body.
        String NuevaCarta ="?????";

        //Comprobar nombre vacío
        if(NuevaCarta.trim().equals("")){
            //Nombre vacío
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            BotonAddMenu.setEnabled(true);
        }
        else{
            //Guardar nueva carta
            RequestQueue queue = obtenerCola();
            // Same API endpoint as the other calls; only the method name and extra fields differ.
            String url = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + IdiomaAPP;
            queue.getCache().clear(); // <-- clears the cache

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<java.lang.String>() {
                        @Override
                        public void onResponse(java.lang.String response) {

                            if (response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                BotonAddMenu.setEnabled(true);
                            } else {
                                try {
                                    int number = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                    BotonAddMenu.setEnabled(true);

                                } catch (NumberFormatException e) {

                                    //Tratamos el JSON de la respuesta......
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        // On success the list page is reloaded so the server's
                                        // menu list, now including the new entry, is fetched
                                        // again.
                                        if (jsonResponse.getString("Resultado").equalsIgnoreCase("1")) {
                                            //Recarga el WEBVIEW...
                                            WebView wvA = (WebView) findViewById(R.id.WebViewCartasRestaurante);
                                            wvA.reload();
                                            BotonAddMenu.setEnabled(true);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string._act_modcarta_error), Toast.LENGTH_SHORT).show();
                                            BotonAddMenu.setEnabled(true);
                                        }

                                    } catch (JSONException err) {
                                        BotonAddMenu.setEnabled(true);
                                        err.printStackTrace();
                                        Toast.makeText(getApplicationContext(), err.getMessage()+err.getCause(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A generic message is always shown first, then the branch below adds
                            // a second, more specific message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            BotonAddMenu.setEnabled(true);

                            // The first matching branch wins, so order matters: NoConnectionError
                            // is a subclass of Volley's NetworkError and must be tested before it
                            // to get its own message, and a ConnectException, itself a
                            // SocketException, is caught by the second branch before the timeout
                            // test.
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                             }
                            else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                             }
                            else if (error.getCause() instanceof MalformedURLException) {
                                // This text is a literal rather than a string resource, so it is
                                // not translated like the others.
                                Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                             }
                            else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            }
                            else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            }
                            else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            }
                            else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            }
                            else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                             }
                            else {
                                // Any failure not matched above gets this fallback message.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                             }
                        }
                    }
            ) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();


                    params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                    params.put("cyrelioMTD", "8NuevaCartaRestaurante");
                    params.put("TokenElementoActivo", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    params.put("NuevaCarta",NuevaCarta);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1"); //PARAMETRO QUE INDICA QUE LA SOLICITUD NO SE HA HECHO DESDE EL WWW


                    return params;
                }
            };

            // Seven seconds and no retries, the same policy as the other two requests.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    7000,
                    0,
                    1f));

            // Add the request to the RequestQueue.
            queue.add(postRequest);
        }
    }


    //**************************************************************
    //****************TECLA HOME************************************
    //**************************************************************
    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so this activity is not finished; a
        // MainActivity is started on top instead.
        Intent otraActividad = new Intent(this, MainActivity.class);
        startActivity(otraActividad);
    }
    /**
     * Handler for the back icon; it runs the same path as the system back key.
     */
    public void back(View botonatras) {
        onBackPressed();
    }

    /**
     * Inflates the loading layout into a focusable popup that fills the screen, so it takes
     * touches and keys while shown; the view passed in only supplies the window token. The popup
     * is returned so the caller can dismiss it later.
     */
    public PopupWindow MostrarLoading(View vista) {

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cargando, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window tolken
        popupWindow.showAtLocation(vista, Gravity.CENTER, 0, 0);

        return popupWindow;
    }

    /**
     * Expects the popup returned by MostrarLoading; in this file it is called only after
     * MostrarLoading has run for the same save.
     */
    public void OcultarLoading(PopupWindow hide){
        hide.dismiss();
    }

    public class WebAppInterface {
        /**
         * The activity passed in at registration; used as the context for the toasts below.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String statstoken, String Token) {

            //Obtenemos el idioma de la configuración
            String IdiomaAPP = ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String URL = "https://www.restaurants-core.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+statstoken+"&TokenPromo="+Token+"&TokenUserAPP="+ActivityModificarCartas.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            ActivityModificarCartas.this.startActivity(intent);
        }

        @JavascriptInterface
        public void ErrorEliminar(String respuesta) {
            if (respuesta.equals("2")) {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }
            if (respuesta.equals("-1")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+respuesta+")", Toast.LENGTH_SHORT).show();
            }
            if (respuesta.equals("-2")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+respuesta+")", Toast.LENGTH_SHORT).show();
            }
            if (respuesta.equals("-3")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+respuesta+")", Toast.LENGTH_SHORT).show();
            }
            if (respuesta.equals("-4")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+respuesta+")", Toast.LENGTH_SHORT).show();
            }
        }
        @JavascriptInterface
        public void SeleccionaZona(String token, String nombre, String orden, String fijo) {
            // Obtenemos los parametros necesarios
            Intent otraActividad = new Intent(ActivityModificarCartas.this, ActivityModificarSeccionCartas.class);
            otraActividad.putExtra("TokenZona", token);
            otraActividad.putExtra("NombreZona", nombre);
            otraActividad.putExtra("Orden", orden);
            otraActividad.putExtra("Fijo", fijo);
            startActivity(otraActividad);
        }

        @JavascriptInterface
        public void Recarga() {

            // Bridge calls arrive on a background thread and WebView methods must run on the UI
            // thread, so the reload is posted there.
            ActivityModificarCartas.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView wvA = (WebView) findViewById(R.id.WebViewCartasRestaurante);
                    // Reloads the menu-list page by its view id, the same view AddCarta reloads
                    // after adding a menu.
                    wvA.reload();
                }
            });

        }
    }
}
