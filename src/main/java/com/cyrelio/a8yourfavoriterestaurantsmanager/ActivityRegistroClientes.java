/*
 * Builds a customer-registry screen from two WebViews: one loads an advertising page and the other
 * loads the registry list for the active establishment. The query values for both come from the
 * "configuracioprincipal" shared preferences. onCreate asks for the camera permission, then either
 * hands off to PermisosActivity or builds the layout, depending on the internet permission. Pages
 * call back into the activity through the WebAppInterface bridge, registered as "Android", to open
 * banners, reservations and registry details. AddZona posts a creation request with Volley and, on
 * a "1" result, reloads the registry WebView.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ActivityRegistroClientes extends AppCompatActivity {

    /**
     * Request code that tags the camera permission request made in onCreate; the system returns
     * this value (1) with the user's answer.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1; //importante declarar el permiso de la Cámara en el Manifest para que esto funcione correctamente.

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @SuppressWarnings("RedundantCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera check runs before any layout is set, so the system dialog can appear over
        // either branch below; requestPermissions is asynchronous and onCreate carries on without
        // waiting for the answer.
        int permissionCheck = ContextCompat.checkSelfPermission(ActivityRegistroClientes.this, Manifest.permission.CAMERA); //controlo el permiso
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
        // Only when INTERNET is not granted is PermisosActivity started; in that branch no content
        // view is set and none of the WebViews or listeners below are created.
        if(ContextCompat.checkSelfPermission(ActivityRegistroClientes.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent acudirAPorPermisos = new Intent(this, PermisosActivity.class);
            startActivity(acudirAPorPermisos);
        }else{
            setContentView(R.layout.activity_registroclientes);
            String PassedVarNombreElementoActivoSharedPreferences = "";
            String PassedVarIdiomaConfigurado = "";
            String LaT = "";
            String LoN = "";
            //coger de Shared Preferences
            LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            //Robustez
            String Aviso = getIntent().getStringExtra("Aviso");
            // Aviso is an optional message from whoever started this activity; it is shown as a
            // long toast only when the extra is present and not empty.
            if (Aviso != null) {
                if (!TextUtils.isEmpty(Aviso)) {
                    Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
                }
            }
            TextView TVEstablecimiento = (TextView) findViewById(R.id.establecimiento);
            // The header shows the saved establishment name, or stays blank if that preference was
            // never written.
            PassedVarNombreElementoActivoSharedPreferences=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");
            TVEstablecimiento.setText(PassedVarNombreElementoActivoSharedPreferences);
            PassedVarIdiomaConfigurado=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            //Cargo el Html de Publicidad
            int wd = (int) (getResources().getDisplayMetrics().widthPixels);
            int hg = (int) (getResources().getDisplayMetrics().heightPixels);
            String TokenUserAPP=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            final WebView WebViewPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
            // Passing true also clears the disk cache, so each visit fetches both pages again.
            WebViewPublicidad.clearCache(true);
            WebViewPublicidad.getSettings().setJavaScriptEnabled(true);
            // JavaScript must be enabled (line above) before the bridge is usable; page scripts
            // then call methods such as Android.ClickBanner(...). Each WebView gets its own
            // WebAppInterface instance.
            WebViewPublicidad.addJavascriptInterface(new ActivityRegistroClientes.WebAppInterface(this), "Android");
            String UrlComArgumentos = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w=" + wd + "&h=" + hg + "&a=2&p=M23&LaT="+LaT+"&LoN="+LoN;
            // The language preference becomes a path segment, so an empty preference yields
            // ".../main/?" followed by the query.
            String Url = "https://www.core-server.example/core/8VistasManager.php/main/"+PassedVarIdiomaConfigurado+"?" + UrlComArgumentos;
            WebViewPublicidad.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links to the same HTTPS host stay inside the WebView (return false). Any
                    // other link, including plain http to that host, goes to an external app
                    // through ACTION_VIEW and returns true so the WebView does not load it.
                    Uri destino = Uri.parse(url);
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.core-server.example".equalsIgnoreCase(destino.getHost())) {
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
            WebViewPublicidad.loadUrl( Url );
            //Cargo el Html del registro de clientes
            final WebView webViewDetalle = (WebView) findViewById(R.id.WebViewRegistroClientes);
            webViewDetalle.clearCache(true);
            webViewDetalle.getSettings().setJavaScriptEnabled(true);
            webViewDetalle.addJavascriptInterface(new ActivityRegistroClientes.WebAppInterface(this), "Android");
            // The registry page is selected by the active element and entity tokens from
            // preferences; either may be empty if never saved.
            String UrlComArgumentos2 = "Vista=8VistaVerRegistroClientesManager&TokenElementoActivo=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "") + "&TokenEntidad=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            String Url2 = "https://www.core-server.example/core/8VistasManager.php/main/"+PassedVarIdiomaConfigurado+"?" + UrlComArgumentos2;
            // A plain WebViewClient keeps every navigation inside this WebView rather than handing
            // it to a browser.
            webViewDetalle.setWebViewClient(new WebViewClient());
            webViewDetalle.loadUrl( Url2 );
            ImageView iaddM = (ImageView) findViewById(R.id.botoadd);
            // Dims the add icon while it is pressed: alpha 128 of 255 (about half) on down, back
            // to 255 on up or cancel.
            iaddM.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(128); // 0.5 alpha
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255); // 1.0 alpha
                            view.invalidate();
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's normal click
                    // handling still runs after the alpha change.
                    return false;
                }
            });

        }

    }

    /**
     * Uses the View-parameter signature that android:onClick handlers require; it opens
     * EnviarPwdActivity.
     */
    public void NextEnviarPwd(View vista){
        Intent x = new Intent(this,EnviarPwdActivity.class);
        startActivity(x);
    }

    public void AddZona(View vistax) {
        //leer idioma
        final ImageView imagenaccesoservicios;
        imagenaccesoservicios = (ImageView) findViewById( R.id.imageView30 );
        // The button is disabled while the request is in flight, so it cannot fire twice. Every
        // response and error path below re-enables it.
        imagenaccesoservicios.setEnabled(false);
        final String UXIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");
        String url = "https://www.core-server.example/core/mainAPI.php/main/"+UXIdioma;
        // A new queue is made for each call with its cache cleared, and both callbacks call
        // queue.stop() once this single request finishes.
        RequestQueue queue = Volley.newRequestQueue( ActivityRegistroClientes.this );
        queue.getCache().clear();
        StringRequest postRequest = new StringRequest( Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The body is classified in order: empty, then a plain integer treated as
                        // a server error code, then JSON carrying Resultado.
                        queue.stop();
                        // response
                        if(response.isEmpty()){
                            //usuario
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            imagenaccesoservicios.setEnabled(true);
                            return;
                        }
                        try {
                            // una respuesta numérica es un código de error
                            Integer.parseInt(response);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                            imagenaccesoservicios.setEnabled(true);
                            return;
                        } catch(NumberFormatException e) {
                            // no es numérica: se trata como JSON
                        }
                        try{
                            JSONObject jObj = new JSONObject(response);
                            // getString throws JSONException when the key is absent, which the
                            // catch below reports. Success needs Resultado equal to "1".
                            String Resultado = jObj.getString("Resultado");
                            //chequeo la respuesta de nuevo
                            if (Resultado.equalsIgnoreCase("1")){
                                //recargar web Vista
                                final WebView MyView1 = (WebView) findViewById(R.id.WebViewRegistroClientes);
                                // Reloading re-fetches the registry page, so the new entry appears
                                // without leaving the screen.
                                MyView1.reload();
                                imagenaccesoservicios.setEnabled(true);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                imagenaccesoservicios.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            imagenaccesoservicios.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    e.getMessage() + e.getCause(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A general error toast always appears first, then one more specific toast
                        // from the first branch that matches.
                        queue.stop();
                        // error
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        imagenaccesoservicios.setEnabled(true);
                        // NoConnectionError is a subclass of NetworkError in Volley, so it has to
                        // be tested before the NetworkError branch or that branch would absorb it.
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError || (error.getCause() instanceof ConnectException)
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof MalformedURLException) {
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError || (error.getCause() instanceof IllegalStateException)
                                || (error.getCause() instanceof JSONException)
                                || (error.getCause() instanceof XmlPullParserException)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError || (error.getCause() instanceof ServerError)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError || (error.getCause() instanceof SocketTimeoutException)
                                || (error.getCause() instanceof ConnectTimeoutException)
                                || (error.getCause() instanceof SocketException)
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("Connection timed out"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the form-encoded POST body, so the tokens
                // are read from preferences at send time, not when AddZona was tapped.
                Map<String, String>  params = new HashMap<String, String>();
                // the POST parameters:
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };
        // Adding the request starts it; Volley delivers both callbacks on the main thread, which
        // is why they can show toasts and touch views directly.
        queue.add( postRequest );
    }


    /**
     * Starts MainActivity without calling super or finish, so this activity stays in the task
     * below it rather than closing.
     */
    @Override
    public void onBackPressed() {
        Intent x = new Intent(this, MainActivity.class);
        startActivity(x);
    }

    /**
     * Click handler for the on-screen back control; it takes the same route as the system back
     * key.
     */
    public void back(View vista){
        onBackPressed();
    }

    /**
     * Inner (non-static) class, so its methods can call the activity's getSharedPreferences and
     * startActivity directly; mContext is used only for the toast. WebView invokes these methods
     * on its own background thread, not the main thread.
     */
    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void ClickBanner(String idstat,String TokenPromo) {
            // Builds a redirect URL from the language, the banner's stat id, the promo token and
            // the user token read at click time, then opens it outside the app with ACTION_VIEW.
            String IdiomaConfigurado=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String UrlComJS = "https://www.core-server.example/core/8Redirecciones.php/main/"+IdiomaConfigurado+"?to=PromoBanner&idStat="+idstat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent intentJS = new Intent("android.intent.action.VIEW", Uri.parse(UrlComJS));
            startActivity(intentJS);
        }
        @JavascriptInterface
        public void showToast(String toast) {
            // Lets page scripts show a short toast with any text they pass in.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ERRORAppTPV() {}

        @JavascriptInterface
        public void MostrarReserva(String TEActivo, String Localizador) {
            Intent x = new Intent(ActivityRegistroClientes.this,ActivityVerReserva.class);
            x.putExtra("TokenElementoActivo",TEActivo);
            x.putExtra("Localizador",Localizador);
            startActivity(x);
        }

        @JavascriptInterface
        public void GotoVerRegistroClientes(String idRegistroClientes, String TokenElementoActivo) {
            Intent x = new Intent(ActivityRegistroClientes.this, ActivityVerRegistroClientes.class);
            x.putExtra("idRegistroClientes",TokenElementoActivo);
            x.putExtra("TokenElementoActivo",TokenElementoActivo);
            startActivity(x);
        }
    }

    /**
     * Click handler that opens ActivityNuevoRegistroClientes to add an entry; nothing here reloads
     * the registry WebView afterwards.
     */
    public void AddRegistroMesa(View vist){
        Intent x = new Intent(this,ActivityNuevoRegistroClientes.class);
        startActivity(x);
    }
}
