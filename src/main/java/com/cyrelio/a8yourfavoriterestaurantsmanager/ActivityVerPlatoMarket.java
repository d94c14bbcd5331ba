/*
 * Shows a market dish page made of two WebViews, both loaded from the backend with query strings
 * built from the "configuracioprincipal" preferences and from intent extras. Each WebView gets a
 * WebAppInterface bridge named "Android", which page script calls to open the cart, a reservation
 * or a banner redirect. AddZona posts a form to the backend API through a one-shot Volley queue
 * and reloads the second WebView when the reply reports success. Back navigation is chosen by the
 * "Origen" extra. The layout exists only when onCreate finds INTERNET granted, so the view-based
 * handlers depend on that branch having run.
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
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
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

public class ActivityVerPlatoMarket extends AppCompatActivity
{

    /**
     * Builds the screen only when INTERNET is granted; otherwise it starts PermisosActivity and
     * never calls setContentView, so findViewById in the handlers below would return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //<======= [ CHECK PERMISOS ] =======>
        int ErrorPermiso=0;
        // Any result other than PERMISSION_GRANTED sets the flag; the flag has no other use.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ) {ErrorPermiso=1;}
        if (ErrorPermiso==1)
        {
            //Ir a Intent Solicitud Permisos
            Intent intent0 = new Intent(this, PermisosActivity.class);
            // This activity is not finished here, so it stays on the back stack under the
            // permission screen without a layout.
            startActivity(intent0);
        }
        else
        {
            setContentView(R.layout.activity_verplatomarket);

            //***[ RECUPERAR DATOS ANTERIOR ACTIVITY ]********************************
            String LaT = "";
            String LoN = "";

            String sAux2 = "";
            // Missing coordinates default to an empty string, so the query then carries
            // "LaT=&LoN=".
            SharedPreferences sharedPrefNavL = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            LaT = sharedPrefNavL.getString("LaT", "");
            LoN = sharedPrefNavL.getString("LoN", "");

            Intent intent4 = getIntent();
            // getStringExtra returns null when "Aviso" is absent; both null and empty text skip
            // the toast.
            sAux2 = intent4.getStringExtra("Aviso");
            if (sAux2 != null)
            {
                if (!TextUtils.isEmpty(sAux2))
                {
                    //Cartel Informativo ....
                    Toast toast1 = Toast.makeText(getApplicationContext(), sAux2, Toast.LENGTH_LONG);
                    toast1.show();
                }
            }


            //Idioma
            String IdiomaAPP = "";
            SharedPreferences sharedPref4R = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            // The language becomes a path segment; an empty value yields ".../main/?..." with no
            // segment.
            IdiomaAPP = sharedPref4R.getString("IdiomaAPP", "");


            String Parametros2Web = "";

            int pixels1 = 0;
            int pixels2 = 0;
            String URLSolicitada = "";

            String TokenUserApp = "";
            SharedPreferences sharedPref3 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            // The key read here is "TokenUserAPP"; with no stored token the parameter is sent
            // empty.
            TokenUserApp = sharedPref3.getString("TokenUserAPP", "");

            //Parametros WEB ENVIAR
            pixels1 = getResources().getDisplayMetrics().widthPixels;
            pixels2 = getResources().getDisplayMetrics().heightPixels;


            //WebV Publicidad
            String VistaSolicitud1="8VistaPubli";
            // With IdiomaAPP "es", the URL becomes
            // ".../8VistasManager.php/main/es?Vista=8VistaPubli&TokenUserApp=...&w=1080&h=2340&a=2&p=M12&LaT=...&LoN=...".
            Parametros2Web="Vista=" + VistaSolicitud1 + "&TokenUserApp=" + TokenUserApp + "&w=" +pixels1+ "&h=" +pixels2+"&a=2"+"&p=M12&LaT=" + LaT + "&LoN=" + LoN;
            URLSolicitada =  "https://www.backend.example/core/8VistasManager.php/main/" +IdiomaAPP+"?"+Parametros2Web;
            WebView WebView1 = (WebView) findViewById(R.id.WebViewPublicidad);
            // Passing true also drops cached disk files, so each creation fetches the page again.
            WebView1.clearCache(true);
            WebSettings webSettings1 = WebView1.getSettings();
            webSettings1.setJavaScriptEnabled(true);
            // Page script reaches the @JavascriptInterface methods of WebAppInterface through the
            // global name "Android".
            WebView1.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Only links on the backend host load inside this WebView; any other page is handed to
            // a browser.
            WebView1.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // ACTION_VIEW lets the system pick an app for the link. If none exists,
                        // the exception is only logged, and the true below still cancels the load,
                        // so nothing opens.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            WebView1.loadUrl(URLSolicitada);

            //WebV 2
            String VistaSolicitud2="8VistaVerPlatoMarket";
            // An absent extra is null, and string concatenation then writes the literal text
            // "null" into the query.
            String TokenElementoX = getIntent().getStringExtra("tokenElemento");
            String OpcionM = getIntent().getStringExtra("back_subseccion");
            // This view sends the token under the name "TokenUserAPP", and it carries no screen
            // size or coordinates.
            Parametros2Web="Vista=" + VistaSolicitud2 + "&TokenElemento=" + TokenElementoX + "&OpcionCartaMenu=" + OpcionM + "&TokenUserAPP=" + TokenUserApp;
            URLSolicitada =  "https://www.backend.example/core/8VistasManager.php/main/" +IdiomaAPP+"?"+Parametros2Web;
            WebView WebView2 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
            WebView2.clearCache(true);
            WebSettings webSettings2 = WebView2.getSettings();
            webSettings2.setJavaScriptEnabled(true);
            WebView2.addJavascriptInterface(new WebAppInterface(this), "Android");
            // A plain WebViewClient keeps every navigation inside this WebView, unlike the host
            // filter on the first one.
            WebView2.setWebViewClient(new WebViewClient());
            WebView2.loadUrl(URLSolicitada);




        }

    }


    /**
     * The View parameter is the signature that android:onClick handlers need; the view itself is
     * not used.
     */
    public void NextEnviarPwd(View view)
    {
        Intent intent0 = new Intent( this, EnviarPwdActivity.class);
        startActivity(intent0);
    }

    /**
     * Disables the image first so repeated taps cannot queue duplicate requests. Every listener
     * branch below turns it back on, whether the reply succeeds or fails.
     */
    public void AddZona(View view)
    {
        final ImageView AddZonaP= (ImageView) findViewById(R.id.imageView30);
        AddZonaP.setEnabled(false);

        String IdiomaAPP = "";
        SharedPreferences sharedPref4R = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        IdiomaAPP = sharedPref4R.getString("IdiomaAPP", "");

        String PaisActual = "";
        SharedPreferences sharedPrefA = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        PaisActual = sharedPrefA.getString("PaisActual", "");


        String cyrelioMTD = "8NuevaZonaRestaurante";
        String TokenNS = "YOUR_TOKEN_NS";
        String URL = "https://www.backend.example/core/cyrelioAPI.php/main/"+IdiomaAPP;
        // A new queue is made per tap and stopped inside both listeners, so it serves exactly this
        // one request. Clearing its cache keeps an earlier reply from being returned.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.getCache().clear();
        StringRequest eRegistro = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        mRequestQueue.stop();

                        if (response.isEmpty())
                        {
                            //ErrorDevuelto
                            Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG); toast1.show ();
                            AddZonaP.setEnabled(true);
                        }
                        else
                        {
                            try
                            {
                                // A purely numeric response is an error code
                                Integer.parseInt(response);
                                Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG); toast1.show ();
                                AddZonaP.setEnabled(true);

                            }
                            catch(NumberFormatException nfe)
                            {

                                try
                                {
                                    JSONObject responseJSON = new JSONObject(response);
                                    // getString throws JSONException when "Resultado" is missing,
                                    // which takes the catch branch below.
                                    String Resultado = responseJSON.getString("Resultado");
                                    // Only "1", compared case-insensitively, counts as success;
                                    // any other value is shown in parentheses after the error
                                    // text.
                                    if (Resultado.equalsIgnoreCase("1"))
                                    {
                                        WebView WebView3 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                        // reload requests the URL that onCreate built for this
                                        // WebView again, so the page shows the state after the
                                        // insert.
                                        WebView3.reload();
                                        AddZonaP.setEnabled(true);

                                    }
                                    else
                                    {
                                        Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG); toast1.show ();
                                        AddZonaP.setEnabled(true);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    AddZonaP.setEnabled(true);
                                    e.printStackTrace();
                                    // The toast shows the message with the cause appended, which
                                    // prints as "null" when there is no cause.
                                    Toast toastCassman = Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG);
                                    toastCassman.show();
                                }



                            }

                        }

                    }// Response 1 FIN

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        mRequestQueue.stop();
                        // This general toast always appears, and the chain below adds one more
                        // specific toast. The first matching branch wins.
                        Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG); toast1.show ();
                        AddZonaP.setEnabled(true);

                        // In Volley, NoConnectionError extends NetworkError, so it must be tested
                        // before the NetworkError branch to get its own message.
                        if (error instanceof NoConnectionError)
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection")))
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof MalformedURLException)
                        {
                            Toast.makeText(getApplicationContext(),"Bad Request.", Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException ||  error.getCause() instanceof XmlPullParserException )
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof OutOfMemoryError)
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof AuthFailureError)
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ServerError || error.getCause() instanceof ServerError)
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out")))
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        }
                        else{Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();}
                    }
                })
        {
            // Volley calls this when the request is sent and form-encodes the map as the POST
            // body. The preference values are therefore read at send time, not at tap time.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                //Parametros a pasar

                params.put("TokenNS", TokenNS);
                params.put("cyrelioMTD", cyrelioMTD);
                String CodigoElemento1 = "";

                // The same local is reused for both preference reads; a missing key sends an empty
                // string.
                CodigoElemento1 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
                params.put("TokenElementoActivo", CodigoElemento1);

                CodigoElemento1 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad","");
                params.put("TokenEntidad", CodigoElemento1);

                params.put("RegistrationGcmToken", "");//RegistrationGcmToken
                params.put("CreadoDesdeAPP", "1");//CreadoDesdeAPP
                return params;
            }
        };



        // Adding the request starts dispatch asynchronously; Volley delivers both listeners on the
        // main thread, where the view updates above run.
        mRequestQueue.add(eRegistro);



    }


    public class WebAppInterface
    {
        /**
         * Holds the context passed at creation, here always the activity itself, and is used only
         * for toasts.
         */
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c)
        {
            mContext = c;

        }

        @JavascriptInterface
        public void ERRORAppTPV()
        {

        }

        @JavascriptInterface
        public void showToast(String toast)
        {
            // The text comes straight from page script.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Differs from GoToCarrito only in sending EsDelivery "1" instead of "0". The restaurant,
         * service and user tokens come from the page, while TokenElementoActivo is read from
         * preferences.
         */
        @JavascriptInterface
        public void GoToCarritoDelivery(String tokenelemento,String tokenServicio, String tokenuserapp)
        {
            Intent intent = new Intent( ActivityVerPlatoMarket.this, ActivityCarrito.class);
            //Add information to transfer between activities
            intent.putExtra("TokenRestauranteCarrito", tokenelemento);
            String CodigoElemento1 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            intent.putExtra("TokenElementoActivo", CodigoElemento1);

            intent.putExtra("TokenElementoCarrito", tokenServicio);
            intent.putExtra("TokenUserAPP", tokenuserapp);
            intent.putExtra("EsDelivery", "1");

            startActivity(intent);

        }

        @JavascriptInterface
        public void GoToCarrito(String tokenelemento,String tokenServicio, String tokenuserapp)
        {
            Intent intent = new Intent( ActivityVerPlatoMarket.this, ActivityCarrito.class);
            //Add information to transfer between activities
            String CodigoElemento1 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            intent.putExtra("TokenElementoActivo", CodigoElemento1);
            intent.putExtra("TokenRestauranteCarrito", tokenelemento);
            intent.putExtra("TokenElementoCarrito", tokenServicio);
            intent.putExtra("TokenUserAPP", tokenuserapp);
            intent.putExtra("EsDelivery", "0");
            startActivity(intent);
        }

        @JavascriptInterface
        public void MostrarReserva(String Elemento, String Localizador)
        {
            // Both values come from page script and are passed on unchanged as extras.
            Intent intent = new Intent(ActivityVerPlatoMarket.this, ActivityVerReserva.class);
            intent.putExtra("TokenElementoActivo", Elemento);
            intent.putExtra("Localizador", Localizador);
            startActivity(intent);
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo)
        {
            String IdiomaAPP = "";
            SharedPreferences sharedPref0R = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            IdiomaAPP = sharedPref0R.getString("IdiomaAPP", "");

            String TokenUserApp = "";
            SharedPreferences sharedPref2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            TokenUserApp = sharedPref2.getString("TokenUserAPP", "");

            // Builds a redirect URL from the stored language and user token plus the page-supplied
            // banner ids, and hands it to whatever app handles ACTION_VIEW.
            String Redirect2Reserva = "https://www.backend.example/core/8Redirecciones.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat="+idStat+ "&TokenPromo="+TokenPromo+"&TokenUserAPP=" + TokenUserApp;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Redirect2Reserva));
            startActivity(intent);
        }

    }

    /**
     * super is not called, so back does nothing when "Origen" is absent or is anything other than
     * "1" or "2". For those two values, a new activity is started on top of this one without
     * finishing it.
     */
    @Override
    public void onBackPressed()
    {
        //back_origen
        final String back_origen = getIntent().getStringExtra("Origen");

        if ("1".equals(back_origen))
        {
            final String tokenElementOld = getIntent().getStringExtra("back_token");
            // The menu option is read from the extra "OpcionCartaMenu" here, while onCreate sends
            // the value it read from "back_subseccion".
            String TokenElementoMS = getIntent().getStringExtra("OpcionCartaMenu");
            String CodigoEANOld = getIntent().getStringExtra("CodigoEANDevuelto");
            Intent intentVRN = new Intent(ActivityVerPlatoMarket.this, ActivityVerCartaMenuMarket.class);
            intentVRN.putExtra("tokenElemento", tokenElementOld);
            intentVRN.putExtra("OpcionCartaMenu", TokenElementoMS);
            intentVRN.putExtra("CodigoEANDevuelto", CodigoEANOld);

            startActivity(intentVRN);

        }

        if ("2".equals(back_origen))
        {
            final String tokenElementOld2 = getIntent().getStringExtra("back_token");

            Intent intentVRN2 = new Intent(ActivityVerPlatoMarket.this, ActivityVerCartaMenuMarketFav.class);
            intentVRN2.putExtra("tokenElemento", tokenElementOld2);
            // The favourites menu is always reopened on option "1", whatever option was shown
            // before.
            intentVRN2.putExtra("OpcionCartaMenu", "1");

            startActivity(intentVRN2);
        }

    }

    public void back(View view)
    {
        // The on-screen back control follows the same "Origen" routing as the system back key.
        onBackPressed();
    }

    public void AddReserva(View view)
    {
        // Opens the new-reservation screen without extras, so that screen must find its context
        // elsewhere, such as in the shared preferences.
        Intent intent4 = new Intent( this, ActivityNuevaReserva.class);
        startActivity(intent4);
    }

}
