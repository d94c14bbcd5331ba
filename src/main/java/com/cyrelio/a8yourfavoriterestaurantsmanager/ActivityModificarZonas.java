/*
 * Lets the user view and add zones for the active restaurant, using two server-rendered WebViews
 * and one API call. onCreate first checks the INTERNET permission. It then reads tokens, language
 * and location from the "configuracioprincipal" preferences and loads an advertising page and a
 * zones page into separate WebViews. Both WebViews expose a WebAppInterface as "Android", so page
 * scripts can reload the zones list, open a banner redirect, move to ActivityModificarMesas for a
 * chosen zone, or show delete-error toasts. AddZona posts a fixed zone name through Volley and
 * reloads the zones WebView when the reply's Resultado is "1". The back and home buttons both call
 * onBackPressed, which starts MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
 * Holds no fields; each method reads what it needs from the "configuracioprincipal" preferences
 * when it runs, so values saved by other screens are picked up on the next call.
 */
public class ActivityModificarZonas extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the permission it opens PermisosActivity and returns before setContentView, so
        // none of the views or listeners below are set up for this instance.
        if ((ContextCompat.checkSelfPermission(ActivityModificarZonas.this, Manifest.permission.INTERNET))!= PackageManager.PERMISSION_GRANTED){
            Intent próximo = new Intent(getApplicationContext(), PermisosActivity.class);
            startActivity(próximo);
            return;
        }

        setContentView(R.layout.activity_modificarzonas);


        // A missing key yields an empty string, which is then sent as an empty LaT or LoN query
        // value.
        final String Latitud = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
        final String Longitud = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");

        TextView Establecimiento = (TextView) this.findViewById(R.id.establecimiento);
        Establecimiento.setText(getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("NombreElementoActivo", ""));

        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        final String TokenEntidad = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
        final String TokenEntidadPrincipal = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");


        // Sizes are in physical pixels and go to the ad page as w and h; a 1080 by 2340 screen
        // gives w=1080&h=2340.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int ancho = displayMetrics.widthPixels;
        int alto = displayMetrics.heightPixels;

        String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");



        // WEB PUBLICIDAD
        WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);
        // The WebView cache is shared across the app, so passing true, which also drops disk
        // files, clears it for the zones view created below too.
        myWebView.clearCache(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the WebAppInterface methods through the name "Android", for example
        // Android.Recarga().
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        String Vista = "";
        String Parametros = "";
        String a ="2";
        String p ="M20";
        Vista="8VistaPubli";
        String url="";
        // Values are appended as stored, giving
        // Vista=8VistaPubli&TokenUserApp=<token>&w=1080&h=2340&a=2&p=M20&LaT=<lat>&LoN=<lon>.
        Parametros = "Vista="+Vista+"&TokenUserApp="+ TokenUserAPP + "&w="+ancho+"&h="+alto+"&a="+a+"&p="+p+"&LaT="+Latitud+"&LoN="+Longitud;
        // The language goes in as a path segment, so an empty IdiomaAPP produces
        // ".../main/?Vista=...".
        url = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + Parametros;
        // Each WebView gets its own client from crearClienteWeb, so links to the core host open
        // inside the view and other links go outside the app.
        myWebView.setWebViewClient(crearClienteWeb());
        myWebView.loadUrl(url);





        WebView myWebViewZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
        myWebViewZonasRestaurante.clearCache(true);
        myWebViewZonasRestaurante.getSettings().setJavaScriptEnabled(true);
        myWebViewZonasRestaurante.addJavascriptInterface(new WebAppInterface(this), "Android");
        Vista = "8VistaZonasRestaurante";
        // The zones page is chosen by the active element's token plus the main entity token, both
        // read once here; a later change to them shows up only on the next onCreate.
        Parametros = "Vista=" + Vista + "&TokenElementoActivo=" + TokenEntidad + "&TokenEntidad=" + TokenEntidadPrincipal;
        url = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + Parametros;
        myWebViewZonasRestaurante.setWebViewClient(crearClienteWeb());
        myWebViewZonasRestaurante.loadUrl(url);



        ImageView Iv2 = (ImageView) this.findViewById(R.id.botoadd);
        ImageView Iv3 = (ImageView) this.findViewById(R.id.home);
        ImageView Iv1 = (ImageView) this.findViewById(R.id.atras);

        // Drops the icon's drawable to half opacity (128 of 255) while pressed and restores it on
        // release or cancel; returning false lets the view's own click handling still run.
        Iv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same pressed-state dimming as the add button, for the home icon.
        Iv3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same pressed-state dimming, for the back icon.
        Iv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    private WebViewClient crearClienteWeb() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.appcore.example".equalsIgnoreCase(destino.getHost())) {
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
     * Opens EnviarPwdActivity on top of this screen, which is not finished.
     */
    public void NextEnviarPwd(View view) {
        Intent próximo = new Intent(getApplicationContext(), EnviarPwdActivity.class);
        startActivity(próximo);
    }

    /**
     * Asks the core API to create a zone named "NUEVA ZONA" for the active element. The reply can
     * be an empty body, a plain integer error code, or a JSON object with Resultado; only
     * Resultado "1" counts as success.
     */
    public void AddZona(View view2) {

        final ImageView Iv2 = (ImageView) this.findViewById(R.id.botoadd);
        // The add button stays disabled while the request is pending, so repeated taps do not
        // queue extra POSTs. It is re-enabled on an empty body, a numeric code, a JSON error, a
        // network error, and on any Resultado.
        Iv2.setEnabled(false);
        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PaisActual", "");
        final String NuevaZona = "NUEVA ZONA";

        if (NuevaZona.trim().equals("")) {
            Toast toast2 = Toast.makeText(com.cyrelio.a8yourfavoriterestaurantsmanager.ActivityModificarZonas.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT);
            toast2.show();
            Iv2.setEnabled(true);
        } else {
            // Each tap builds a new request queue, stopped once it has answered.
            final RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://www.appcore.example/core/coreAPI.php/main/" + IdiomaAPP;
            queue.getCache().clear();

            StringRequest postRequest = new StringRequest(StringRequest.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both listeners stop the queue first, so its dispatcher threads end
                            // after this single request, whatever the outcome.
                            queue.stop();
                            if (response.isEmpty()) {
                                Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG);
                                toast2.show();
                                Iv2.setEnabled(true);
                            } else {
                                try {
                                    // A plain number in the response is an error code
                                    Integer.parseInt(response);
                                    // A reply such as "-2" parses as an integer and shows the
                                    // error text followed by " (-2)"; text like "1.5" or "{...}"
                                    // fails the parse and falls through to the JSON branch.
                                    Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG);
                                    toast2.show();
                                    Iv2.setEnabled(true);
                                } catch (NumberFormatException e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Throws JSONException if the key is missing, and a
                                        // numeric value is converted to text, so {"Resultado":1}
                                        // yields "1".
                                        String Resultado = jsonObject.getString("Resultado");
                                        if (Resultado.equalsIgnoreCase("1")) {
                                            WebView myWebViewZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                            // Reloading with the same URL fetches the zones page
                                            // again, so the list reflects the server after the
                                            // insert.
                                            myWebViewZonasRestaurante.reload();
                                            Iv2.setEnabled(true);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                            Iv2.setEnabled(true);
                                        }

                                    } catch (JSONException error1) {
                                        Iv2.setEnabled(true);
                                        error1.printStackTrace();
                                        // The message and getCause() are joined as text; a null
                                        // cause appends the word "null".
                                        Toast toast2 = Toast.makeText(getApplicationContext(), error1.getMessage() + error1.getCause(), Toast.LENGTH_LONG);
                                        toast2.show();
                                    }
                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            // A generic failure toast always shows first. A second toast then
                            // comes from the first matching branch below, so the order of the
                            // checks decides which message wins.
                            Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG);
                            toast2.show();
                            Iv2.setEnabled(true);

                            // NoConnectionError is a subclass of Volley's NetworkError, so it has
                            // to be tested before the NetworkError branch or it would get that
                            // branch's message.
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as form-encoded POST fields. cyrelioMTD selects the
                    // server operation.
                    Map<String, String> params = new HashMap<>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                    // getParams runs when Volley builds the request body, so these tokens are read
                    // at send time rather than at tap time.
                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                    params.put("NuevaZona", NuevaZona);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");
                    return params;
                }
            }; queue.add(postRequest); }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void Recarga() {
            // Views may only be touched on the UI thread, so the reload is posted there from the
            // script's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView myWebViewZonasRestaurante = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                    myWebViewZonasRestaurante.reload();

                }
            });
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            final String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            String url = "";

            url = "https://www.appcore.example/core/8Redirecciones.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
        }

        @JavascriptInterface
        public void SeleccionaZona(String TokenZona, String NombreZona) {
            Intent myIntent = new Intent(getApplicationContext(), ActivityModificarMesas.class);
            myIntent.putExtra("TokenZona", TokenZona);
            myIntent.putExtra("NombreZona", NombreZona);
            startActivity(myIntent);
            finish();

        }



        @JavascriptInterface
        public void ErrorEliminar(String resultado) {
            if(resultado.equals("2")){
                Toast.makeText(mContext,getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }if(resultado.equals("-1")){
            Toast.makeText(mContext,getString(R.string.act_modcarta_error2)+resultado+")", Toast.LENGTH_SHORT).show();
            }if(resultado.equals("-2")){
            Toast.makeText(mContext,getString(R.string.act_modcarta_error2)+resultado+")", Toast.LENGTH_SHORT).show();
            }if(resultado.equals("-3")){
            Toast.makeText(mContext,getString(R.string.act_modcarta_error2)+resultado+")", Toast.LENGTH_SHORT).show();
            }if(resultado.equals("-4")){
            Toast.makeText(mContext,getString(R.string.act_modcarta_error2)+resultado+")", Toast.LENGTH_SHORT).show();
            }
        }

    }



     /**
      * Starts MainActivity without calling super, so the default step of finishing this activity
      * on back is skipped.
      */
     @Override
     public void onBackPressed(){

        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(myIntent);
      }



    /**
     * The back icon and the home icon both route here through onBackPressed, so they behave the
     * same.
     */
    public void back(View view) {
        onBackPressed();
    }

    public void goHome(View view) {
        onBackPressed();
    }
}
