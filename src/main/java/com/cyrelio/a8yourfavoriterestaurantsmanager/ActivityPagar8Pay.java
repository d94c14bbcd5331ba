/*
 * Hosts a backend-rendered payment page in a WebView and links it to native screens. onCreate
 * checks the INTERNET permission, reads the session tokens and language from the
 * "configuracioprincipal" preferences, and adds the payment extras passed in the Intent to build
 * the page URL. The page calls back through WebAppInterface, registered as "Android", to show
 * toasts, open reservation, order or promo screens, or go back. AddZona posts a new-zone request
 * through a Volley queue created on first use. On success it reloads the same WebView, and it
 * re-enables its button in each response and error branch. onDestroy stops that queue.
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

public class ActivityPagar8Pay extends AppCompatActivity {

    /**
     * Created only on the first AddZona click and reused after that. It stays null if no zone was
     * ever added, which is why onDestroy checks it first.
     */
    private RequestQueue queue;

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so no further queued requests are
        // processed once the activity is gone.
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle onSavedInstanceStated)
    {
        super.onCreate(onSavedInstanceStated);


        // INTERNET is an install-time permission. If the check fails anyway, the screen hands off
        // to PermisosActivity and never sets a layout or loads the page.
        int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.INTERNET);


        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { startActivity(new Intent(ActivityPagar8Pay.this, PermisosActivity.class)); }
        else
        {
            this.setContentView(R.layout.activity_pagar8pay);

            //region VARIABLES GLOBALES
            String Lat = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String Lon = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

           // Aviso desde otros activitys
            String Aviso = getIntent().getStringExtra("Aviso");
            // Both null and empty notices are skipped; only a non-empty Aviso extra produces a
            // toast.
            if(Aviso!=null) {
                if (!TextUtils.isEmpty(Aviso)) {
                    Toast.makeText(getApplicationContext(),Aviso,Toast.LENGTH_LONG).show();
                }
            }

            //region Propiedades dispositivo
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            int WDispositivo = getResources().getDisplayMetrics().widthPixels;
            int HDispositivo = getResources().getDisplayMetrics().heightPixels;
            //endregion

            //region Propietario/USer
            String TokenUserAPP=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            //endregion

            //endregion

            //region Zonas establecimiento

            WebView webView = (WebView) findViewById(R.id.WebViewZonasRestaurante);
            // Clearing the cache, disk files included, makes each visit fetch the page fresh from
            // the backend.
            webView.clearCache(true);
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            // Exposes WebAppInterface to page scripts as window.Android. Only its
            // @JavascriptInterface methods can be called from the page.
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");

            // Values are joined as plain text. A missing pass_TipoPago or pass_OpcionTipoPago
            // extra becomes the literal text "null" through string concatenation, while a missing
            // TokenPedido becomes empty. Example: TipoPago "2" with no TokenPedido ends the string
            // in "&TipoPago=2&OpcionTipoPago=...&TokenPedido=".
            String parametres="Vista=Pagar8Pay&TokenElemento="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","")+"&TokenUserAPP="+TokenUserAPP+"&TipoPago="+getIntent().getStringExtra("pass_TipoPago")+"&OpcionTipoPago="+getIntent().getStringExtra("pass_OpcionTipoPago")+"&TokenPedido="+ (getIntent().hasExtra("TokenPedido") ? getIntent().getExtras().getString("TokenPedido") : "");

            // IdiomaAPP is the language path segment. With no stored language the URL reads
            // ".../main/?Vista=Pagar8Pay&...".
            String newUA= "https://www.appbackend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+parametres;
            // Links the page follows stay inside this WebView only on the backend host; other
            // sites are handed to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Only https links on exactly the backend host return false, so the WebView
                    // loads them itself. Scheme and host are compared case-sensitively here.
                    if ("https".equals(uri.getScheme()) && "www.appbackend.example".equals(uri.getHost())) return false;
                    // Any other URL, including http on the backend host, goes to an external
                    // ACTION_VIEW handler. If no app can handle it, the error is only logged. True
                    // is returned either way, so the WebView itself never navigates there.
                    try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
                    return true;
                }
            });
            webView.loadUrl(newUA);

            //endregion
        }



    }

    public void NextEnviarPwd(View v)
    {
        startActivity(new Intent(ActivityPagar8Pay.this, EnviarPwdActivity.class));
    }

    //CUANDO PULSO AÑADIR ZONA
    public void AddZona (View v)
    {
        //region  Variables Globales

        final ImageView btn= findViewById(R.id.imageView30);
        // Disabled before sending so a second tap cannot queue another request while this one is
        // pending. Each response and error branch below turns it back on.
        btn.setEnabled(false);

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

        String PaisActual= getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");


        //endregion

        if (queue == null) queue = Volley.newRequestQueue(this);  // this = context
        String URLnext = "https://www.appbackend.example/core/mainAPI.php/main/"+IdiomaAPP;

        // Empties the Volley cache shared by this queue before every submission.
        queue.getCache().clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, URLnext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The response body is handled in one of three ways: an empty body, a bare
                        // integer treated as a server error code, or a JSON object carrying a
                        // Resultado field.
                        if(response.isEmpty()) //NO SE HA RECIBIDO RESPUESTA
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();

                            //HABILITAMOS EL BTN
                            btn.setEnabled(true);
                        }
                        else
                        {
                            // If parseInt succeeds, the body is a plain number and is shown as an
                            // error code; for example, body "7" shows the message followed by "
                            // (7)". Any non-numeric body falls into the NumberFormatException
                            // branch and is parsed as JSON.
                            try
                            {
                                //SI LLEGA NUMERO
                                Integer.parseInt(response);

                                //ERROR

                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro2)+ " (" +response+")", Toast.LENGTH_LONG).show();

                                //HABILITAMOS EL BTN
                                btn.setEnabled(true);

                            }
                            catch(NumberFormatException ex)
                            {
                                //CONVERTIMOS LO RECIBIDO EN UN ARRAY
                                 try
                                 {
                                     // A body that is neither a number nor valid JSON, or JSON
                                     // without a Resultado key, throws JSONException and lands in
                                     // the catch below.
                                     JSONObject jObj = new JSONObject(response);

                                     //BTE
                                     String Resultado= jObj.getString("Resultado");

                                     // Only Resultado "1" counts as success. In that case the
                                     // payment WebView is reloaded from the backend instead of
                                     // showing a toast.
                                     if(Resultado.equalsIgnoreCase("1"))// A SIDO CORRECTO
                                     {
                                         WebView webView = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                         webView.reload();

                                         //HABILITAMOS EL BTN
                                         btn.setEnabled(true);
                                     }
                                     else
                                     {
                                         Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro2)+ " (" +Resultado+")", Toast.LENGTH_LONG).show();

                                         //HABILITAMOS EL BTN
                                         btn.setEnabled(true);
                                     }

                                 }
                                 catch (JSONException e) {
                                     //HABILITAMOS EL BTN
                                     btn.setEnabled(true);

                                     e.printStackTrace();
                                     Toast.makeText(getApplicationContext(),e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                 }

                            }

                        }



                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A generic failure toast is always shown first. The chain below then adds
                        // a short second toast naming the category. The checks run in order and
                        // the first match wins, so NoConnectionError, a NetworkError subclass in
                        // Volley, has to be tested before NetworkError.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

                        //HABILITAMOS EL BTN
                        btn.setEnabled(true);

                        //region ERRORES
                        if (error instanceof NoConnectionError)
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                            // A cause message containing lowercase "connection" is also classed as
                            // a connection failure, and this check comes before the timeout
                            // branch. A message "Connection timed out" does not match here because
                            // of its capital C, so it reaches the timeout branch instead.
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof MalformedURLException)
                        {
                            Toast.makeText(getApplicationContext(),"Bad Request.", Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException)
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        }
                        else if (error.getCause() instanceof OutOfMemoryError)
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof AuthFailureError)
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof ServerError || error.getCause() instanceof ServerError)
                        {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        }
                        else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                || error.getCause() instanceof ConnectTimeoutException
                                || error.getCause() instanceof SocketException
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                            // Socket exceptions and messages containing "Connection timed out" are
                            // grouped with timeouts.
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached by any error not matched above, for example a plain
                            // VolleyError with no cause.
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }

                        //endregion


                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form body on its dispatch thread, so
                // the preference tokens are read at send time, not when AddZona runs.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo",""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad",""));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");


                return params;
            }

        };
        // Asynchronous: the callbacks run later on the main thread, so AddZona returns at once
        // with the button still disabled.
        queue.add(postRequest);

    }

    @Override
    public void onBackPressed() {

        String Origen=getIntent().getStringExtra("pass_Origen");

        // Only origins "1" and "5" navigate; any other value does nothing. super.onBackPressed is
        // never called, so the back key never simply finishes this screen.
        if(Origen.equals("1")) //ORIGEN ES DESDE  DELIVERY
        {
            Intent intent = new Intent(ActivityPagar8Pay.this, Activity8Delivery.class);
            startActivity(intent);
        }
        else if(Origen.equals("5")) //ES DESDE MARKET
        {
            Intent intent = new Intent(ActivityPagar8Pay.this, ActivityVerCartaMenuMarket.class);

            // The market screen is reopened for the cart's restaurant with menu option "1".
            intent.putExtra("tokenElemento",getIntent().getStringExtra("TokenRestauranteCarrito"));
            intent.putExtra("OpcionCartaMenu","1");
            startActivity(intent);
        }


    }

    public void back(View v)
    {
        // Sends the on-screen back button through the same origin-based navigation as the hardware
        // key.
        onBackPressed();
    }

    public void AddReserva(View v)
    {
        startActivity(new Intent(ActivityPagar8Pay.this, ActivityNuevaReserva.class));

    }


    /**
     * An inner class, so its methods can start activities and read preferences through the
     * enclosing activity. mContext is that same activity, as passed in onCreate. WebView calls
     * these methods on its JavaBridge thread, not on the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface // must be added for API 17 or higher
        public void MostrarReserva(String tk, String lz) {

            Intent intent = new Intent(ActivityPagar8Pay.this, ActivityVerReserva.class);
            //CLASE,TOKEN elemento y TOKEN Reserva
            intent.putExtra("TokenElementoActivo",tk);
            // The element token and reservation locator come straight from the page script's
            // arguments.
            intent.putExtra("Localizador",lz);
            startActivity(intent);
        }

        @JavascriptInterface // must be added for API 17 or higher
        public void Volver() {

            // Runs the origin-based back navigation from the bridge thread, just as the back key
            // would.
            onBackPressed();
        }

        @JavascriptInterface // must be added for API 17 or higher
        public void BloquearAtras(Integer c) {
        }

        @JavascriptInterface // must be added for API 17 or higher
        public void VerPedidos() {

            Intent intent = new Intent(ActivityPagar8Pay.this, ActivityPedidosMarket.class);
            startActivity(intent);
        }
        @JavascriptInterface // must be added for API 17 or higher
        public void ERRORAppTPV() {
        }

        @JavascriptInterface // must be added for API 17 or higher
        public void ClickBanner(String idst, String TokenPromo) {

            // Builds a backend redirect URL carrying the language, stat id, promo token and user
            // token. It is opened by an external ACTION_VIEW handler, not inside this WebView.
            String link = "https://www.appbackend.example/core/8Redirecciones.php/main/"+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","")+"?to=PromoBanner&idStat="+idst+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);

        }
    }


}
