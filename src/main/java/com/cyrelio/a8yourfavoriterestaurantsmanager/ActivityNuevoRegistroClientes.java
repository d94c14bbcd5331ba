/*
 * Shows a client-registration screen built from two WebViews: a banner view and the registration
 * form view. Both load pages from the service host, with query strings built from values saved in
 * the "configuracioprincipal" preferences and from the screen size. Page script calls back into
 * native code through a bridge named "Android", which shows toasts and opens other screens. A tap
 * handler posts a form request through a Volley queue that is created lazily; onDestroy stops that
 * same queue. If the INTERNET permission is not granted, onCreate opens PermisosActivity and
 * returns before any layout is set.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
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

public class ActivityNuevoRegistroClientes extends AppCompatActivity {
    /**
     * Stays null until the first AddZona tap creates it, so onDestroy must guard against null
     * before stopping it.
     */
    private RequestQueue mQueue;

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatch threads, so requests still waiting in the queue are
        // not sent after the activity is gone.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips setContentView, so none of the WebView setup below runs while the
        // permission is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED){
            Intent intenr = new Intent(ActivityNuevoRegistroClientes.this, PermisosActivity.class);
            startActivity(intenr);
            return;
        }
        setContentView(R.layout.activity_nuevoregistroclientes);
        // A missing key falls back to an empty string, which still lands in the query as an empty
        // value, for example "&LaT=&LoN=".
        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("LoN", "");

        // Physical pixel sizes go into both page URLs as w and h; a 1080 by 2340 screen gives
        // "&w=1080&h=2340".
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        
        //Obtenemos Datos de Configuración General Local
        String TokenUserApp = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("TokenUserAPP", "");
        String ParamIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("IdiomaAPP", "");

        WebView simpleWebView = (WebView)findViewById(R.id.WebViewPublicidad);
        // The WebView cache is per application, so clearing it here also clears what the second
        // view has cached; pages are then fetched fresh.
        simpleWebView.clearCache(true);
        //si quieres Javascript
        simpleWebView.getSettings().setJavaScriptEnabled(true);
        //Intercepturamos Javascript
        simpleWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        //URL a Consultar con Configuración y Seguridad
        String url1 = "Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+width+"&h="+height+"&a=2&p=M24&LaT="+LaT+"&LoN="+LoN;
        // The language code is a path segment after /main/; an empty IdiomaAPP gives
        // ".../main/?Vista=...".
        String url = "https://www.core-service.example/core/8VistasManager.php/main/"+ParamIdioma+"?"+url1;
        // Links to the service host stay inside the WebView; any other link is handed to a
        // browser.
        simpleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Returning false lets this WebView load the link itself. The scheme and host are
                // compared case-insensitively, so an upper-case form of the service URL also stays
                // here, while plain http on the same host goes to ACTION_VIEW.
                Uri u = Uri.parse(target);
                if ("https".equalsIgnoreCase(u.getScheme())
                        && "www.core-service.example".equalsIgnoreCase(u.getHost())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, u));
                return true;
            }
        });
        simpleWebView.loadUrl(url);

        WebView simpleWebView2 = (WebView)findViewById(R.id.WebViewNuevoRegistroClientes);
        simpleWebView2.clearCache(true);
        WebSettings webSettings= simpleWebView2.getSettings();
        webSettings.setJavaScriptEnabled(true);//Habilitar JavaScript
        webSettings.setUseWideViewPort(true);//Habilitar el ver que se adapte a la web
        // Lets media on the form page start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        simpleWebView2.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The decision is posted to the main thread. All requested resources, such as
                // camera and microphone, are granted only to an https origin on the service host;
                // a null or any other origin is denied.
                ActivityNuevoRegistroClientes.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri origin = request.getOrigin();
                        if (origin != null
                                && "https".equalsIgnoreCase(origin.getScheme())
                                && "www.core-service.example".equalsIgnoreCase(origin.getHost())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }
        });


        // Each view gets its own bridge instance, and both hold this activity as their context.
        simpleWebView2.addJavascriptInterface(new WebAppInterface(this), "Android");

        //Otener Token activo
        String ParamToken = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("TokenElementoActivo", "");

        //URL a Consultar con Configuración y Seguridad
        String url2x = "Vista=8VistaNuevoRegistroClientes&TokenUserAPP="+TokenUserApp+"&ReservarElemento="+ParamToken+"&w="+width+"&h="+height+"&manager=1";
        String url2 = "https://www.core-service.example/core/8VistasManager.php/main/"+ParamIdioma+"?"+url2x;
        // Links stay in this WebView.
        simpleWebView2.setWebViewClient(new WebViewClient());
        simpleWebView2.loadUrl(url2);
    }

    /**
     * Takes a View so it has the signature a layout onClick attribute requires; it only opens
     * EnviarPwdActivity.
     */
    public void NextEnviarPwd(View view) {
        Intent intenr = new Intent(this, EnviarPwdActivity.class);
        startActivity(intenr);
    }

    public void AddZona (View view) {
        ImageView Iv2 = findViewById(R.id.imageView30);
        // Disabling the image blocks a second tap from posting a duplicate request. Every response
        // and error path below sets it enabled again.
        Iv2.setEnabled(false);
        String ParamIdioma = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String ParamPrefijoPais = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");
        // The queue is created on the first tap and reused, and its cache is cleared before the POST.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = mQueue;
        String url = "https://www.core-service.example/core/serviceAPI.php/main/" +ParamIdioma;
        queue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The response is checked in order: empty, then a bare integer, then JSON.
                        // A body of "404" parses as an integer and shows the second error text
                        // with "(404)", while "12.5" fails parseInt and falls through to the JSON
                        // parse.
                        if (response.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);
                        } else {
                            try {
                                Integer.parseInt(response);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                                return;
                            } catch (NumberFormatException nfe) {
                            }
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // getString throws JSONException when "Resultado" is absent, so
                                // that case ends in the catch below. A result of "1" reloads the
                                // view with id WebViewZonasRestaurante; any other value, for
                                // example "0", is shown in the toast.
                                if (jObj.getString("Resultado").equalsIgnoreCase("1")) {
                                    WebView simpleWebView2 = (WebView)findViewById(R.id.WebViewZonasRestaurante);
                                    simpleWebView2.reload();
                                    Iv2.setEnabled(true);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + jObj.getString("Resultado") + ")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Iv2.setEnabled(true);
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The generic long toast always appears first, then one short toast from
                        // the first matching branch. Order matters: NoConnectionError is a
                        // subclass of NetworkError, so it must be tested first, and
                        // ConnectException, a SocketException, is caught by the network branch
                        // before the timeout branch. The "connection" match is case-sensitive, so
                        // a cause message of "Connection timed out" skips the network branch and
                        // reaches the timeout branch.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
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
                            return;
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");

                //Otener Token activo
                String ParamToken = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                        .getString("TokenElementoActivo", "");
                params.put("TokenElementoActivo", ParamToken);

                //Obtener Token de Entidad
                ParamToken = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                        .getString("TokenEntidad", "");
                params.put("TokenEntidad", ParamToken);

                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        Intent intenr = new Intent(this, ActivityRegistroClientes.class);
        startActivity(intenr);
    }
    /**
     * Routes the on-screen back control through onBackPressed, so both paths lead to the same
     * screen.
     */
    public void back(View view) {onBackPressed();}

    // reserva
    public void AddReserva(View view) {
        // Starts another instance of this same activity on top of the current one, which loads
        // both pages again.
        Intent intenr = new Intent(this, ActivityNuevoRegistroClientes.class);
        startActivity(intenr);
    }

    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // mContext is read only by showToast; the other methods use the enclosing activity.
            mContext = c;
        }
        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        // Verificar Reservas
        @JavascriptInterface
        public void MostrarReserva(String TypeOfOption, String TokenReservaDtl) {
            // The first argument becomes the TokenElementoActivo extra and the second becomes
            // Localizador. The activity then finishes, so back from the reservation screen does
            // not return here.
            Intent intenr = new Intent(ActivityNuevoRegistroClientes.this, ActivityVerReserva.class);
            intenr.putExtra("TokenElementoActivo", TypeOfOption);
            intenr.putExtra("Localizador", TokenReservaDtl);
            startActivity(intenr);
            //Finalizar VISTA
            ActivityNuevoRegistroClientes.this.finish();
        }
        @JavascriptInterface
        public void ClickBanner(String TypeOfOption, String TokenPromo) {
            // Both values are read at call time. Arguments ("7", "ab") produce the query
            // "to=PromoBanner&idStat=7&TokenPromo=ab&TokenUserAPP=" followed by the saved user
            // token.
            String ParamIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("IdiomaAPP", "");
            String ParamToken = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP", "");
            String url = "https://www.core-service.example/core/8Redirecciones.php/main/"+ParamIdioma+"?to=PromoBanner&idStat="+TypeOfOption+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+ParamToken;
            // ACTION_VIEW hands the redirect to an outside handler such as a browser, not to
            // either WebView.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        @JavascriptInterface
        public void GotoVerRegistroClientes(String Param1, String Param2) {
            // The second argument is put into both extras, idRegistroClientes and
            // TokenElementoActivo.
            Intent intenr = new Intent(ActivityNuevoRegistroClientes.this, ActivityVerRegistroClientes.class);
            intenr.putExtra("idRegistroClientes", Param2);
            intenr.putExtra("TokenElementoActivo", Param2);
            startActivity(intenr);
        }
        @JavascriptInterface
        public void GoToFacturacion() {
            // Opens the billing options screen without finishing this activity, so back returns
            // here.
            Intent intenr = new Intent(ActivityNuevoRegistroClientes.this, ActivityOpcionesFacturacion.class);
            startActivity(intenr);
        }
        @JavascriptInterface
        public void ERRORAppTPV() {

        }
    }
}
