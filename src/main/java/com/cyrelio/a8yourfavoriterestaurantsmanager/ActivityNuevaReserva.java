/*
 * Builds a screen of two web pages (an ad page and a new-reservation page) served by a remote
 * host, filling their query strings from the "configuracioprincipal" shared preferences and the
 * screen size. Both WebViews share a JavaScript bridge named "Android", which lets the pages open
 * banners, show toasts and move to the reservation screens. AddZona sends a form POST through
 * Volley and reloads a zones WebView when the JSON reply holds Resultado "1". Back and the back
 * button open ActivityVerReservas rather than closing this screen.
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
import android.widget.ImageView;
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

public class ActivityNuevaReserva extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the INTERNET permission the user is sent to PermisosActivity and the method
        // returns before setContentView, so no layout or WebView is set up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityNuevaReserva.this, PermisosActivity.class);
            startActivity(intent);
            return;
        }

        setContentView(R.layout.activity_nuevareserva);

        //Latitud
        String Latitud = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT","");
        //Longitud
        String Longitud = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN","");

        //Dimensiones Dispositivo
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        // Raw pixel sizes of the display, sent to both pages as w and h.
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        //CARGAMOS LOS DATOS DE CONFIGURACION
        String Idioma = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        // Missing preference keys come back as "", and the URLs are still built with those empty
        // values: an empty Idioma gives a path ending in "/main/?".
        String TokenUserAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

        //Web Publicidad
        WebView Avisos = (WebView) findViewById(R.id.WebViewPublicidad);
        // clearCache(true) also drops cached files on disk, so each onCreate fetches the page
        // again from the network.
        Avisos.clearCache(true);
        Avisos.getSettings().setJavaScriptEnabled(true);
        // Each WebView gets its own WebAppInterface under the name "Android", so page scripts
        // reach the methods marked @JavascriptInterface as Android.ClickBanner(...) and so on.
        Avisos.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Values are appended exactly as stored, with no URL encoding, so a token that contains
        // '&' or '=' would change the query.
        String Parametros = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+widthPixels+"&h="+heightPixels+"&a=2&p=M14&LaT="+Latitud+"&LoN="+Longitud;
        String WEB = "https://www.restaurantes-core.example/core/8VistasManager.php/main/"+Idioma+"?"+Parametros;
        // Links to the ad host stay inside this WebView; any other link is handed to a browser.
        Avisos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.restaurantes-core.example".equalsIgnoreCase(destino.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        Avisos.loadUrl(WEB);

        //Web Nueva Reserva
        WebView NuevaReserva = (WebView) findViewById(R.id.WebViewNuevaReserva);
        NuevaReserva.clearCache(true);
        NuevaReserva.getSettings().setJavaScriptEnabled(true);
        NuevaReserva.addJavascriptInterface(new WebAppInterface(this), "Android");
        String Parametros2 = "Vista=8VistaReservar"+ "&TokenUserAPP="+TokenUserAPP + "&ReservarElemento="+ this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","") + "&w="+widthPixels+"&h="+heightPixels+ "&manager=1";
        String WEB2 = "https://www.restaurantes-core.example/core/8VistasManager.php/main/"+Idioma+"?"+Parametros2;
        // A plain WebViewClient keeps every link from the reservation page inside this WebView.
        NuevaReserva.setWebViewClient(new WebViewClient());
        NuevaReserva.loadUrl(WEB2);
    }

    /**
     * The View parameter lets a layout onClick attribute call this method.
     */
    public void NextEnviarPwd(View view) {
        Intent intent = new Intent(ActivityNuevaReserva.this, EnviarPwdActivity.class);
        startActivity(intent);
    }

    public void AddZona(View view) {
        //Capturamos la imagen
        ImageView LupaAñadir = (ImageView) findViewById(R.id.imageView30);

        // The image stays disabled while the request is pending, which blocks repeat taps; every
        // response and error path below enables it again.
        LupaAñadir.setEnabled(false);

        //Cargamos el idioma
        String Idioma = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        //Pais actual
        String PaisActual = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual","");

        // A new queue is made on each call and stopped in both listeners once the single response
        // arrives.
        RequestQueue queue = Volley.newRequestQueue(this);

        final String url = "https://www.restaurantes-core.example/core/api.php/main/"+Idioma;
        queue.getCache().clear();
        //Procedemos a crear el Volley
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // An empty body is reported with its own message, separate from the
                        // error-code cases below.
                        if (response.isEmpty()){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            LupaAñadir.setEnabled(true);
                        }else{
                            // A reply that parses as a whole number is treated as an error code:
                            // "42" shows the error text followed by " (42)". A bare "1" is also
                            // reported as an error here, so success requires JSON such as
                            // {"Resultado":"1"}.
                            try {
                                //Comprobamos si es un entero o json
                                //Convertimos a entero el valor y si es un entero pasa el error
                                int Entero = Integer.parseInt(response);
                                //Si entramos aquí es porque es un entero, por lo tanto mostramos el error con el código
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                LupaAñadir.setEnabled(true);

                            } catch(NumberFormatException nfe) {
                                //Mediante JSON comprobamos la respuesta
                                JSONObject jObject;
                                try {
                                    jObject = new JSONObject(response);
                                    // getString turns a JSON number into text, so {"Resultado":1}
                                    // also gives "1".
                                    String CONTEXTO = jObject.getString("Resultado");

                                    // Only Resultado "1" reloads the zones WebView. Any other value
                                    // is shown as an error. Both re-enable the image. A missing
                                    // "Resultado" key throws the JSONException handled below.
                                    if (CONTEXTO.equalsIgnoreCase("1")){

                                        //Recargamos la web de las zonas
                                        WebView ZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                        // The zones WebView is looked up by id in the current
                                        // layout at the moment the reply arrives.
                                        ZonasRestaurante.reload();

                                        LupaAñadir.setEnabled(true);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+CONTEXTO+")", Toast.LENGTH_LONG).show();
                                        LupaAñadir.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    LupaAñadir.setEnabled(true);

                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3),Toast.LENGTH_LONG).show();
                        // A general failure toast always shows first; the chain below then adds a
                        // second, shorter toast from the first branch that matches.
                        LupaAñadir.setEnabled(true);
                        //*** VOLLEY ERRORES
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        } else if ((error instanceof NetworkError) || (error.getCause() instanceof ConnectException)
                                || (error.getCause() != null && error.getCause().getMessage() != null)
                                && error.getCause().getMessage().contains("connection")) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof MalformedURLException) {
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if ((error instanceof ParseError) || (error.getCause() instanceof IllegalStateException)
                                || (error.getCause() instanceof org.json.JSONException)
                                ||(error.getCause() instanceof XmlPullParserException)) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        } else if ((error instanceof ServerError) || (error.getCause() instanceof ServerError)) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        } else if ((error instanceof TimeoutError) || (error.getCause() instanceof SocketTimeoutException)
                                || (error.getCause() instanceof ConnectTimeoutException)
                                || (error.getCause() instanceof SocketException)
                                || ((error.getCause() != null && error.getCause().getMessage() != null)
                                && error.getCause().getMessage().contains("Connection timed out"))) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the form body, so the preference values
                // are read at send time, not when AddZona is tapped.
                Map<String, String>  params = new HashMap();

                params.put("TokenNS", "YOUR_TOKEN_NS");
                // These fixed fields are sent on every call; only the two preference tokens below
                // change between calls.
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");

                //Obtenemos los datos de configuración
                params.put("TokenElementoActivo", ActivityNuevaReserva.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo",""));
                params.put("TokenEntidad", ActivityNuevaReserva.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad",""));

                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };
        queue.add(postRequest);

    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String Data, String Data2){
            //Enviamos estadisticas click
            String IdiomaAPPWeb = ActivityNuevaReserva.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");

            //Buildeamos la URL completa
            String LINK = "https://www.restaurantes-core.example/core/8Redirecciones.php/main/"+IdiomaAPPWeb+"?to=PromoBanner&idStat="+Data+"&TokenPromo="+Data2+"&TokenUserAPP="+ActivityNuevaReserva.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

            //Realizamos el registro al visitar los enlace de la web
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
            startActivity(i);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void MostrarReserva(String TokenElementoReservas, String LocalizadorReserva) {
            Intent intent = new Intent(ActivityNuevaReserva.this, ActivityVerReserva.class);
            intent.putExtra("TokenElementoActivo", TokenElementoReservas);
            intent.putExtra("Localizador", LocalizadorReserva);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void GotoReservas() {
            Intent intent = new Intent(ActivityNuevaReserva.this, ActivityVerReservas.class);
            intent.putExtra("Aviso", getString(R.string.act_nueres_redconf)); // Datos que enviamos en el intent.
            startActivity(intent);
        }

        @JavascriptInterface
        public void ERRORAppTPV() {
        }

    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(ActivityNuevaReserva.this, ActivityVerReservas.class);
        startActivity(intent);
    }

    /**
     * Called from a layout click, it behaves the same as the system back button.
     */
    public void back(View view) {
        onBackPressed();
    }

    public void AddReserva(View view) {
        // Starts a fresh copy of this activity on top of the current one, which loads both pages
        // again with the current preference values.
        Intent intent = new Intent(ActivityNuevaReserva.this, ActivityNuevaReserva.class);
        startActivity(intent);

    }
}
