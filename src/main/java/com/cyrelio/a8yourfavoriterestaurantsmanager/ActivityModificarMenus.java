/*
 * Shows the menus of the restaurant saved as active and lets the user add one. onCreate first
 * checks the INTERNET permission. It then fills two WebViews, an advertising view and the menu
 * list, with server pages whose URLs are built from values in the "configuracioprincipal" shared
 * preferences. AddMenu sends a Volley POST that creates a menu and, on success, reloads the menu
 * list. Both pages can call back into the activity through the "Android" JavaScript bridge to open
 * a menu, reload the list, report delete errors or open banner links. The shared request queue is
 * made on the first add and stopped in onDestroy.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class ActivityModificarMenus extends AppCompatActivity {

    /**
     * Stays null until the first AddMenu call creates it; later adds reuse the same queue, and
     * onDestroy stops it only when it exists.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Comprobaciones. PERMISOS!
        int result = ContextCompat.checkSelfPermission(ActivityModificarMenus.this, Manifest.permission.INTERNET);
        // Without the permission, PermisosActivity is started and no layout is set here, so none
        // of the views or listeners below exist for this instance.
        if (result != PackageManager.PERMISSION_GRANTED) {
            // Si no está se abre la actividad vacia para forzar setup
            startActivity(new Intent(ActivityModificarMenus.this, PermisosActivity.class));

        }else{
            // Must run before every findViewById below; otherwise those lookups find no views.
            setContentView(R.layout.activity_modificarmenus);

            //Obtenemos la ubi
            final String Latitude = getSharedPreferences("configuracioprincipal", 0).getString("LaT", "");
            // Location comes from the LaT and LoN preference keys; when nothing was saved, the
            // empty default sends "LaT=&LoN=" to the server.
            final String Longitude = getSharedPreferences("configuracioprincipal", 0).getString("LoN", "");
            ((TextView) findViewById(R.id.establecimiento)).setText(getSharedPreferences("configuracioprincipal", 0).getString("NombreElementoActivo", ""));
            // The screen size in pixels is sent as the w and h parameters, e.g. a 1080x1920 screen
            // adds "&w=1080&h=1920".
            final int mWidthPixels = ActivityModificarMenus.this.getResources().getDisplayMetrics().widthPixels;
            final int mHeightPixels = ActivityModificarMenus.this.getResources().getDisplayMetrics().heightPixels;
            String TokenUser = getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");
            String Idioma = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");

            WebView webPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
            // Passing true also drops cached files on disk, so each opening of this screen fetches
            // the pages again.
            webPublicidad.clearCache(true);
            webPublicidad.getSettings().setJavaScriptEnabled(true);
            // Each WebView gets its own WebAppInterface, but both are bound to this activity, so
            // page JavaScript calling window.Android acts on this screen.
            webPublicidad.addJavascriptInterface(new WebAppInterface(ActivityModificarMenus.this), "Android");
            // The values are joined as stored; e.g. an empty user token gives
            // "Vista=8VistaPubli&TokenUserApp=&w=...".
            String Parametros1 = "Vista=8VistaPubli&TokenUserApp=" + TokenUser + "&w=" + mWidthPixels + "&h=" + mHeightPixels + "&a=2&p=M4&LaT=" + Latitude + "&LoN=" + Longitude;
            // The language code is the last path segment before the query; an empty IdiomaAPP
            // leaves ".../main/?...".
            String URL1 = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + Idioma + "?" + Parametros1;
            //Para evitar que salga el ActivityCHOOSER
            webPublicidad.setWebViewClient(nuevoClienteWeb());
            webPublicidad.loadUrl(URL1);

            WebView WebViewAnuncio10 = (WebView) findViewById(R.id.WebViewMenusRestaurante);
            WebViewAnuncio10.clearCache(true);
            WebViewAnuncio10.getSettings().setJavaScriptEnabled(true);
            WebViewAnuncio10.addJavascriptInterface(new WebAppInterface(ActivityModificarMenus.this), "Android");
            // The list of menus is chosen by the active element token and the entity token read
            // from preferences at this moment.
            String Parametros10 = "Vista=8VistaMenusRestaurante&TokenElementoActivo=" + getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", "") + "&TokenEntidad=" + getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", "");
            String URL10 = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + Idioma + "?" + Parametros10;
            //Para evitar que salga el ActivityCHOOSER
            WebViewAnuncio10.setWebViewClient(nuevoClienteWeb());
            WebViewAnuncio10.loadUrl(URL10);

            // Recuperamos las imagenes de la barra.
            final ImageView ImgA = (ImageView) findViewById(R.id.botoadd);
            final ImageView ImgB = (ImageView) findViewById(R.id.home);
            final ImageView ImgC = (ImageView) findViewById(R.id.atras);

            // Pressing dims the icon to alpha 128 of 255, and lifting or cancelling restores 255.
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            ImgA.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            // Ponemos la opacidad al 50%
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            // Same press feedback for the home icon.
            ImgB.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            // Ponemos la opacidad al 50%
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            // Same press feedback for the back icon.
            ImgC.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            // Ponemos la opacidad al 50%
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private WebViewClient nuevoClienteWeb() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.restaurants-core.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // With no app for the link, the exception is only logged and the user sees
                    // nothing.
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * Opens EnviarPwdActivity on top of this screen without finishing it.
     */
    public void NextEnviarPwd(View view) {
        startActivity(new Intent(ActivityModificarMenus.this, EnviarPwdActivity.class));
    }

    /**
     * The add button is disabled at once so repeated taps can't queue several creations. Every
     * exit path below re-enables it: the blank check, each response branch, the JSON failure and
     * the error listener.
     */
    public void AddMenu(View view) {
        final ImageView botonAdd = (ImageView) findViewById(R.id.botoadd);
        botonAdd.setEnabled(false);
        String Idioma = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");

        getSharedPreferences("configuracioprincipal", 0).getString("PaisActual", "");

        //Preparamos el envio.
        final String NuevoMenu = "NUEVO MENU";
        // A blank name shows preregistro_error1 and stops before any request is built.
        if(NuevoMenu.trim().equals(""))
        {
            Toast.makeText(ActivityModificarMenus.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            botonAdd.setEnabled(true);
            return;
        }

        // The queue is made lazily here, so onDestroy has to allow for it never having been
        // created.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        // Idioma is reused to hold the endpoint URL, with the language code as the last path
        // segment, e.g. "es" gives ".../cyrelioAPI.php/main/es".
        Idioma = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + Idioma;
        queue.getCache().clear();
        // The listeners run on the main thread, so they can show toasts and touch views directly.
        StringRequest final_Preregistro1 = new StringRequest(Request.Method.POST, Idioma, new com.android.volley.Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                if(response.isEmpty()) {
                    // An empty body counts as a failure.
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    botonAdd.setEnabled(true);
                    return;
                }else {
                    try {
                        //Probamos si es un INT. Se ha producido un código de error.
                        Integer.parseInt(response);
                        // is an integer!
                        String Resultado = getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")";
                        // A plain integer body is a server error code and is shown inside
                        // parentheses, e.g. "-3" gives the error2 text followed by " (-3)".
                        Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), Resultado, Toast.LENGTH_LONG).show();
                        botonAdd.setEnabled(true);
                        return;
                    } catch (NumberFormatException e) {
                        // not a number.
                        //SI no es un numero sera un JSON
                        try {
                            //Se crea el objeto JSON y se obtiene la info.
                            JSONObject jsonObjec = new JSONObject(response);
                            // A missing "Resultado" key throws JSONException and ends in the catch
                            // below.
                            final String Resultado = jsonObjec.getString("Resultado");

                            // Only "1", compared case-insensitively, means success; any other
                            // value is shown in parentheses like the numeric codes.
                            if (Resultado.equalsIgnoreCase("1")) {

                                //Recarga del WebView
                                WebView WebViewMenusRestaurante = (WebView) findViewById(R.id.WebViewMenusRestaurante);
                                // Reloading the menu WebView brings in the newly created menu from
                                // the server.
                                WebViewMenusRestaurante.reload();
                                botonAdd.setEnabled(true);
                            } else {
                                botonAdd.setEnabled(true);
                                Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e1) {
                            botonAdd.setEnabled(true);
                            e1.printStackTrace();
                            // The toast joins the message and the cause; with no cause it ends in
                            // "null".
                            Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), e1.getMessage() + e1.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        },
        new com.android.volley.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A generic failure toast is always shown, and then at most one specific toast
                // from the first branch that matches. Order matters: Volley's NoConnectionError is
                // a subclass of NetworkError, so it must be checked first. A SocketException cause
                // whose message contains "connection" matches the earlier network branch and never
                // reaches the timeout branch.
                Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                botonAdd.setEnabled(true);
                // Handle error
                if(error instanceof NoConnectionError) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                }else if (error instanceof NetworkError) {
                    //This indicates that there was a network error when performing a Volley request.
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                }else if (error.getCause() instanceof ConnectException) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                }else if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection")) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                }else if (error.getCause() instanceof MalformedURLException) {
                    // This text is fixed and not taken from string resources.
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                }else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException ||
                        error.getCause() instanceof JSONException ||
                        error.getCause() instanceof XmlPullParserException) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                }else if (error.getCause() instanceof OutOfMemoryError) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                }else if (error instanceof AuthFailureError) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                }else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                    //This indicates that the server responded with a error response.
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                }else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                        || error.getCause() instanceof ConnectTimeoutException
                        || error.getCause() instanceof SocketException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ActivityModificarMenus.this.getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }
            }
        })
        {
            // Volley calls this when it builds the form-encoded POST body, so the preference
            // tokens are read at send time rather than when the button was tapped.
            @Override
            protected Map<String, String> getParams()
            {
                final String TokenNS = "YOUR_TOKEN_NS";
                String cyrelioMTD = "8NuevoMenuRestaurante";
                String TokenElementoActivo = getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", "");
                String TokenEntidad = getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", "");
                String CreadoDesdeAPP = "1";

                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", TokenNS);
                params.put("cyrelioMTD", cyrelioMTD);
                params.put("TokenElementoActivo", TokenElementoActivo);
                params.put("TokenEntidad", TokenEntidad);
                // Always the fixed "NUEVO MENU" name; the server method is chosen by cyrelioMTD,
                // and RegistrationGcmToken is sent empty.
                params.put("NuevoMenu", NuevoMenu);
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", CreadoDesdeAPP);

                return params;
            }
        };
        // The request runs on Volley's worker threads; AddMenu returns right away with the button
        // still disabled.
        queue.add(final_Preregistro1);
    }

    @Override
    public void onBackPressed() {

        // Starts MainActivity instead of calling super, so the default finish doesn't happen and
        // this activity stays in the back stack.
        startActivity(new Intent(ActivityModificarMenus.this, MainActivity.class));
    }

    /**
     * Lets a view's click use the same navigation as the system back button.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The queue is null when AddMenu never ran. Stopping it halts its dispatch threads before
        // the activity goes away.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }



    /* INTERFACES */
    public class WebAppInterface {
        /**
         * Only ErrorEliminar uses this context, for its toasts; the other methods use the
         * enclosing activity.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /**
         * WebView calls bridge methods on its own background thread, not the UI thread.
         */
        @JavascriptInterface
        public void SeleccionaZona(String TokenMenu) {
            Intent intent = new Intent(ActivityModificarMenus.this, ActivityModificarMenu.class);
            intent.putExtra("TokenMenu", TokenMenu);
            startActivity(intent);
            // Finishing removes this list from the back stack, so backing out of
            // ActivityModificarMenu doesn't return here.
            finish();
        }

        @JavascriptInterface
        public void Recarga() {
            // The WebView may only be touched on the UI thread, while bridge calls arrive on
            // another thread, so the reload is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Recarga del WebView
                    WebView WebViewMenusRestaurante = (WebView) findViewById(R.id.WebViewMenusRestaurante);
                    WebViewMenusRestaurante.reload();
                }
            });
        }

        @JavascriptInterface
        public void ErrorEliminar(String ERROR) {
            // "2" has its own message. "-1" to "-4" show the error2 text followed by the code and
            // a closing parenthesis, e.g. "-2" gives text + "-2)". Any other value shows nothing.
            if(ERROR.equals("2")) {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }
            if(ERROR.equals("-1")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ERROR + ")", Toast.LENGTH_SHORT).show();
            }
            if(ERROR.equals("-2")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ERROR + ")", Toast.LENGTH_SHORT).show();
            }
            if(ERROR.equals("-3")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ERROR + ")", Toast.LENGTH_SHORT).show();
            }
            if(ERROR.equals("-4")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ERROR + ")", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Page calls to Confirma are accepted and do nothing.
         */
        @JavascriptInterface
        public void Confirma() {
        }

        /**
         * idStat and TokenPromo are URL-encoded with Uri.encode; the language and the user token
         * are inserted as stored in preferences. The link opens through ACTION_VIEW in another
         * app, and this activity stays open.
         */
        @JavascriptInterface
        public void ClickBanner(final String idStat, final String TokenPromo) {
            //Al prensar sobre un bannerWeb y global desde HTML se redirije sobre esta rutina que nos redirigira en un navegador
            String URL = "https://www.restaurants-core.example/core/8Redirecciones.php/main/" + getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "") + "?to=PromoBanner&idStat=" + Uri.encode(idStat) + "&TokenPromo=" + Uri.encode(TokenPromo) +"&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            startActivity(intent);
        }
    }
}
