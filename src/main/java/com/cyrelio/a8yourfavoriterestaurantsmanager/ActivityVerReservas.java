/*
 * Shows a screen with two server pages in WebViews and a button that asks the server to add a new
 * item to the second page's list. onCreate first checks the INTERNET permission. If it is granted,
 * it reads settings from the "configuracioprincipal" preferences and builds both page URLs from
 * them. Pages call back into the activity through the JavaScript object "Android": they can show a
 * toast, open a redirect URL outside the app, or open one reservation in ActivityVerReserva.
 * AddZona posts a form to the API with Volley and reloads the second WebView when the reply
 * reports success. The Volley queue is shared: AddZona creates it on first use, and onDestroy
 * stops it.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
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
import android.webkit.WebSettings;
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

public class ActivityVerReservas extends AppCompatActivity {

    /**
     * Stays null until the first AddZona call. That call creates the queue, and later calls reuse
     * it.
     */
    private RequestQueue mQueue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue may not exist, because AddZona may never have run, or onCreate may have
        // returned early for the permission check.
        if (mQueue != null) mQueue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // If the permission is missing, PermisosActivity is started and onCreate returns before
        // setContentView, so no view or listener below is set up for this instance.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED){
            Intent siguiente= new Intent(this,PermisosActivity.class);
            startActivity(siguiente);
            return;
        }

        setContentView(R.layout.activity_verreservas);


        // Missing coordinates default to "". They are added to the query string as they are,
        // without URL encoding.
        String PrefLatitud = getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("LaT", "");
        String PrefLongitud=getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("LoN", "");


        // An optional "Aviso" extra from the caller is shown once as a long toast.
        // TextUtils.isEmpty also treats null as empty.
        final String RaiseError = getIntent().getStringExtra("Aviso");
        if(RaiseError!=null && !TextUtils.isEmpty(RaiseError)){
            Toast.makeText(getApplicationContext(),RaiseError, Toast.LENGTH_LONG).show();
        }

        TextView NombrePlanElementoActivo=findViewById(R.id.establecimiento);
        NombrePlanElementoActivo.setText(getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("NombreElementoActivo", ""));


        String PrefIdioma=getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        // The screen size in pixels is sent to the first page as w and h.
        int ScreenW = (int) getResources().getDisplayMetrics().widthPixels;
        int ScreenH = (int) getResources().getDisplayMetrics().heightPixels;
        String TokenUserAPP=getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenUserAPP", "");

        // With token T on a 1080x1920 screen, this gives
        // "Vista=8VistaPubli&TokenUserApp=T&w=1080&h=1920&a=2&p=M12&LaT=&LoN=" when no location is
        // stored.
        String DataSendPublicidad="Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+ScreenW+"&h="+ScreenH+"&a=2&p=M12&LaT="+PrefLatitud+"&LoN="+PrefLongitud;
        String UrlDesPublicidad="https://www.appcore.example/core/8VistasManager.php/main/"+PrefIdioma+"?"+DataSendPublicidad;


        WebView myWebViewPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
        // Clearing the cache with disk files included makes the page load from the server each
        // time the activity is created.
        myWebViewPublicidad.clearCache(true);
        WebSettings webSettingsPublicidad = myWebViewPublicidad.getSettings();
        webSettingsPublicidad.setJavaScriptEnabled(true);
        // Page scripts call the @JavascriptInterface methods of WebAppInterface as window.Android.
        // The WebView invokes them on a background thread, not the UI thread.
        myWebViewPublicidad.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Only https links to the app's own host stay inside the WebView. createWebViewClient
        // sends every other link out.
        myWebViewPublicidad.setWebViewClient(createWebViewClient());
        myWebViewPublicidad.loadUrl(UrlDesPublicidad);


        // The list page is chosen by the stored active-element token and entity token. If a token
        // is missing, an empty value is sent.
        String DataSendAcceso="Vista=8VistaVerReservasManager&TokenElementoActivo="+getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenElementoActivo", "")+"&TokenEntidad="+getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenEntidad", "");
        String UrlDestinoZonasRestaurante="https://www.appcore.example/core/8VistasManager.php/main/"+PrefIdioma+"?"+DataSendAcceso;


        WebView myWebViewZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
        myWebViewZonasRestaurante.clearCache(true);
        WebSettings webSettingsZonasRestaurante = myWebViewZonasRestaurante.getSettings();
        webSettingsZonasRestaurante.setJavaScriptEnabled(true);
        // Each WebView gets its own WebAppInterface, and both instances call methods of this
        // activity.
        myWebViewZonasRestaurante.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebViewZonasRestaurante.setWebViewClient(createWebViewClient());
        myWebViewZonasRestaurante.loadUrl(UrlDestinoZonasRestaurante);


        ImageView botoadd = findViewById(R.id.botoadd);

        // Dim the button while it is pressed
        botoadd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Both branches return false, so the touch is not consumed and the view's normal
                // click handling still runs. The alpha only gives visual feedback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                    }return false;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:{
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                    }
                }

                return false;
            }
        });

    }


    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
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
        };
    }


    /**
     * A non-static inner class, so its methods can call this activity's getSharedPreferences,
     * startActivity and finish. mContext is used only for toasts.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ERRORAppTPV() {

        }


        /**
         * Builds a redirect URL from the page's idStat and TokenPromo, which are URL-encoded, and
         * the stored user token, which is not. It then opens the URL outside the app with
         * ACTION_VIEW.
         */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            String PrefIdiomaLoc=getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            String UrlActual = "https://www.appcore.example/core/8Redirecciones.php/main/"+PrefIdiomaLoc+"?to=PromoBanner&idStat="+Uri.encode(idStat)+"&TokenPromo="+Uri.encode(TokenPromo)+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(UrlActual));
            startActivity(intent);


        }


        @JavascriptInterface
        public void showToast(String toast) {

            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();

        }

        /**
         * Passes the page's token and reservation locator to the detail screen as the extras
         * "TokenElementoActivo" and "Localizador". It then finishes this activity so it does not
         * stay behind the detail screen.
         */
        @JavascriptInterface
        public void MostrarReserva(String TokenElementoActivoLoc,String LocalizadorReserva) {
            Intent intent = new Intent(ActivityVerReservas.this,ActivityVerReserva.class);
            intent.putExtra("TokenElementoActivo", TokenElementoActivoLoc);
            intent.putExtra("Localizador", LocalizadorReserva);
            startActivity(intent);
            finish();

        }


    }




    /**
     * Click handler that opens EnviarPwdActivity and leaves this screen open.
     */
    public void  NextEnviarPwd(View v){

        Intent siguiente=new Intent(this,EnviarPwdActivity.class);
        startActivity(siguiente);

    }

    /**
     * Disables imageView30 so it cannot send a second request while one is pending. Every response
     * and error branch below enables it again.
     */
    public void AddZona(View v){

        final ImageView ivZona=(ImageView)findViewById(R.id.imageView30);
        ivZona.setEnabled(false);

        String PrefIdioma=getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("PaisActual", "");
        // The queue is created once per screen, and its cache is cleared before the request is
        // added.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        RequestQueue queue = mQueue;
        String url = "https://www.appcore.example/core/coreAPI.php/main/"+PrefIdioma;
        // The cache is cleared each time, so no earlier response can be reused for this request.
        queue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty body is reported with the first pre-registration error message.
                        if(response.isEmpty()){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            ivZona.setEnabled(true);
                        }else {

                            // A body such as "403" parses and is shown as "... (403)". A number
                            // too large for an int, such as "99999999999", throws
                            // NumberFormatException, goes to JSON parsing and ends in the
                            // JSONException branch.
                            try {
                                // A purely numeric response is an error code
                                Integer.parseInt(response);

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                ivZona.setEnabled(true);
                            } catch (NumberFormatException e) {
                                try {

                                    JSONObject jObject  = new JSONObject(response);
                                    String TokenLoc=jObject.getString("Resultado");
                                    // Only Resultado "1" reloads the list. Any other value is
                                    // shown as an error and re-enables the button. A missing key
                                    // throws JSONException and is handled below.
                                    if(TokenLoc.equalsIgnoreCase("1")){
                                        // The list page reloads from its current URL, so it shows
                                        // the newly added item.
                                        WebView myWebViewZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                        myWebViewZonasRestaurante.reload();
                                        ivZona.setEnabled(true);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+TokenLoc+")", Toast.LENGTH_LONG).show();
                                        ivZona.setEnabled(true);
                                    }


                                }catch (JSONException e1) {


                                    ivZona.setEnabled(true);
                                    e1.printStackTrace();

                                    // The toast text joins the exception message and its cause. A
                                    // null cause appears as the text "null".
                                    Toast toast1 = Toast.makeText(getApplicationContext(), e1.getMessage()+e1.getCause(), Toast.LENGTH_LONG);
                                    toast1.show();
                                }

                            }

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                ivZona.setEnabled(true);
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error1),Toast.LENGTH_SHORT).show();
                }else
                if ((error instanceof NetworkError) || (error.getCause() instanceof ConnectException)
                        || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))){

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error2),Toast.LENGTH_SHORT).show();
                }else
                if (error.getCause() instanceof MalformedURLException){

                    Toast.makeText(getApplicationContext(), "Bad Request.",Toast.LENGTH_SHORT).show();
                }else
                if ((error instanceof ParseError) || (error.getCause() instanceof IllegalStateException)
                        || (error.getCause() instanceof JSONException)
                        || (error.getCause() instanceof XmlPullParserException))
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error3),Toast.LENGTH_SHORT).show();
                }else
                if (error.getCause() instanceof OutOfMemoryError)
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error4),Toast.LENGTH_SHORT).show();
                }else
                if (error instanceof AuthFailureError)
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error5),Toast.LENGTH_SHORT).show();
                }else
                if ((error instanceof ServerError) || (error.getCause() instanceof ServerError))
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error6),Toast.LENGTH_SHORT).show();
                }else
                if ((error instanceof TimeoutError) || (error.getCause() instanceof SocketTimeoutException)
                        || (error.getCause() instanceof ConnectTimeoutException)
                        || (error.getCause() instanceof SocketException)
                        || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out")))
                {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error7),Toast.LENGTH_SHORT).show();
                }else {

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error8),Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");


                return params;
            }
        };

        // Volley delivers the listeners on the main thread, where the toasts, the reload and the
        // button changes run.
        queue.add(stringRequest);

    }

    @Override
    public void onBackPressed() {
        final Intent intentLogin = new Intent(this, MainActivity.class);
        startActivity(intentLogin);
    }


    /**
     * Click handler that behaves the same as the system Back button.
     */
    public void back(View v) {
        onBackPressed();
    }

    /**
     * Opens the new-reservation screen and finishes this one.
     */
    public void  AddReserva(View v){

        Intent intent = new Intent(ActivityVerReservas.this,ActivityNuevaReserva.class);
        startActivity(intent);
        finish();

    }



}
