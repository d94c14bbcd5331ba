/*
 * Shows the billing screen as two WebViews loaded from the same remote view endpoint, a banner on
 * top and a main page below, and picks one of two layouts, plan options or billing period, from
 * stored preferences and the "ver_facturacion" extra. Both pages call back into the activity
 * through a JavaScript bridge registered as "Android". The bridge methods open external links or
 * start the purchase summary and cancellation activities. On the plan-options path a Volley POST
 * then fetches the premium price into a text view. The INTERNET permission check runs first: when
 * it fails, only the permissions activity is started and no layout is set.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOpcionesFacturacion extends AppCompatActivity {

    /**
     * Static, so it outlives this instance. It is assigned only on the plan-options path and is
     * cleared in onDestroy when it still belongs to this activity.
     */
    static WebView myWebView;
    /**
     * Starts at "1" and becomes "0" only when the billing-period layout is chosen.
     */
    String CuentaGratuita = "1";

    private String TipoEstablecimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences UserPreferences = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // Read with an empty default, so the equals("100") test below is simply false when the key
        // was never stored.
        TipoEstablecimiento = UserPreferences.getString("TipoEstablecimiento","");


        // Without a granted INTERNET permission this activity starts PermisosActivity and never
        // calls setContentView.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (!(permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Intent i = new Intent(this, PermisosActivity.class);
            startActivity(i);
        } else {

            // A missing extra becomes "0", so the equals("1") test below needs no null check. Only
            // an explicit "1", as sent by the "see invoices" link below, forces the billing-period
            // layout.
            String ver_facturacion = getIntent().getStringExtra("ver_facturacion");
            if (ver_facturacion == null){
                ver_facturacion = "0";
            }

            String IdiomaUser = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            final String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP","");
            String TokenElemento = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo","");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad","");


            // The screen size in pixels is passed to the banner page as w and h.
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;

            String CurrentLat = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            String CurrentLon = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");

            // The single | operators evaluate every comparison, which here gives the same result
            // as a logical OR. Because of the negation, the plan-options layout is used only when
            // none of the four tests holds. For example, PlanElementoActivo "3", or
            // ver_facturacion "1", or TipoEstablecimiento "100" each lead to the billing-period
            // branch, while PlanElementoActivo "1" with no extra and any other establishment type
            // shows plan options.
            if (
                    !(getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo","").equals("2")
                            | getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo","").equals("3")

                            | ver_facturacion.equals("1")

                            |  TipoEstablecimiento.equals("100")

                    ) ) {

                setContentView(R.layout.activity_opcionesfacturacion);

                WebView myWebViewPubli = (WebView) findViewById(R.id.WebViewPublicidad);
                // clearCache(true) also drops disk-cached files, so each visit fetches the banner
                // page again from the server.
                myWebViewPubli.clearCache(true);
                WebSettings webSettingsPubli = myWebViewPubli.getSettings();
                webSettingsPubli.setJavaScriptEnabled(true);
                // The bridge only works because JavaScript is enabled on the line above. Pages
                // reach it as window.Android and can call only the @JavascriptInterface methods.
                myWebViewPubli.addJavascriptInterface(new ActivityOpcionesFacturacion.WebAppInterface(this), "Android");

                // The parameters travel in the query string of a GET load. "a" is fixed at 2 and
                // "p" is M38 here versus M36 on the billing-period path. LaT and LoN are the last
                // stored coordinates.
                String PostDataPubli = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + w + "&h=" + h + "&a=" +
                        2 + "&p=M38"+
                        "&LaT=" + CurrentLat +
                        "&LoN=" + CurrentLon
                ;

                String DataPubli = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaUser + "?" + PostDataPubli;

                myWebViewPubli.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        if ("https".equalsIgnoreCase(uri.getScheme())
                                && "www.appcore.example".equalsIgnoreCase(uri.getHost())) {
                            return false;
                        }
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No application available to open this link
                        }
                        return true;
                    }
                });
                myWebViewPubli.loadUrl(DataPubli);


                myWebView = (WebView) findViewById(R.id.WebViewOpcionesFacturacion);
                myWebView.clearCache(true);
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Lets the options page start audio or video without a tap.
                webSettings.setMediaPlaybackRequiresUserGesture(false);

                myWebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onPermissionRequest(final PermissionRequest invoker) {
                        ActivityOpcionesFacturacion.this.runOnUiThread(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void run() {
                                Uri origin = invoker.getOrigin();
                                if (origin != null && "https".equals(origin.getScheme())
                                        && "www.appcore.example".equals(origin.getHost())) {
                                    invoker.grant(invoker.getResources());
                                } else {
                                    invoker.deny();
                                }
                            }
                        });
                    }

                });


                myWebView.addJavascriptInterface(new ActivityOpcionesFacturacion.WebAppInterface(this), "Android");

                // Moneda is sent only on this path, so the options page receives the stored
                // currency.
                String PostData = "Vista=8VistaOpcionesContratacion&TokenElementoActivo=" + TokenElemento + "&TokenEntidad=" + TokenEntidad + "&TokenUserAPP=" + TokenUserAPP+ "&Moneda="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("Moneda","");
                String Data = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaUser + "?" + PostData;
                // A plain WebViewClient keeps every navigation from this page inside the WebView,
                // unlike the banner's client, which sends foreign links out.
                myWebView.setWebViewClient(new WebViewClient());
                myWebView.loadUrl(Data);

                TextView tv = (TextView) findViewById(R.id.textViewVerFacturas);
                tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) findViewById(R.id.textViewVerFacturas)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Relaunches this same activity with ver_facturacion "1", which by the
                        // condition above always yields the billing-period layout. The current
                        // instance is not finished and stays underneath.
                        Intent intent = new Intent(ActivityOpcionesFacturacion.this, ActivityOpcionesFacturacion.class);
                        intent.putExtra("ver_facturacion", "1");
                        startActivity(intent);
                    }
                });
                // Runs only on the plan-options path, whose response handler writes into
                // textViewPrecioPremium.
                ObtenerPreciosOpcionesContratacion();
            }

            else{
                CuentaGratuita = "0";

                setContentView(R.layout.activity_periodofacturacion);

                WebView myWebViewPubli = (WebView) findViewById(R.id.WebViewPublicidad);
                myWebViewPubli.clearCache(true);
                WebSettings webSettingsPubli = myWebViewPubli.getSettings();
                webSettingsPubli.setJavaScriptEnabled(true);
                myWebViewPubli.addJavascriptInterface(new ActivityOpcionesFacturacion.WebAppInterface(this), "Android");

                String PostDataPubli = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + w + "&h=" + h + "&a=" +
                        2 + "&p=M36"+
                        "&LaT=" + CurrentLat +
                        "&LoN=" + CurrentLon
                ;
                String DataPubli = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaUser + "?" + PostDataPubli;
                myWebViewPubli.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        if ("https".equalsIgnoreCase(uri.getScheme())
                                && "www.appcore.example".equalsIgnoreCase(uri.getHost())) {
                            return false;
                        }
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No application available to open this link
                        }
                        return true;
                    }
                });
                myWebViewPubli.loadUrl(DataPubli);


                // This local variable shadows the static field. On this path the static myWebView
                // keeps whatever an earlier instance stored, and onDestroy's context check
                // therefore leaves it alone.
                WebView myWebView = (WebView) findViewById(R.id.WebViewPeriodoFacturacion);
                myWebView.clearCache(true);
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);


                myWebView.addJavascriptInterface(new ActivityOpcionesFacturacion.WebAppInterface(this), "Android");

                // Unlike the options request, no Moneda is sent and no price lookup follows.
                String PostData = "Vista=8VistaPeriodoFacturacionManager&TokenElementoActivo=" + TokenElemento + "&TokenEntidad=" + TokenEntidad + "&TokenUserAPP=" + TokenUserAPP;
                String Data = "https://www.appcore.example/core/8VistasManager.php/main/" + IdiomaUser + "?" + PostData;
                myWebView.setWebViewClient(new WebViewClient());
                myWebView.loadUrl(Data);
            }

        }
    }


    /**
     * Fetches the premium price with one form-encoded POST to coreAPI. Each call builds its own
     * queue, and both callbacks stop it once the single answer arrives. The server signals failure
     * either with a bare integer body or with a JSON object whose Resultado is not "1", and every
     * failure ends in the same toast.
     */
    public void ObtenerPreciosOpcionesContratacion() {
        String IdiomaUser = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        final RequestQueue queue = Volley.newRequestQueue(this);
        String urlInscribir = "https://www.appcore.example/core/coreAPI.php/main/" + IdiomaUser;

        StringRequest sr = new StringRequest(Request.Method.POST, urlInscribir, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();

                if (!response.isEmpty()) {

                    try {
                        Integer.parseInt(response);

                        //si llega un entero es error, si no va al catch
                        Toast toast3 = Toast.makeText(getApplicationContext(), "Error al obtener los precios", Toast.LENGTH_LONG);
                        toast3.show();

                    } catch (NumberFormatException nfe) {

                        try {
                            // A non-numeric body must be a JSON object with a Resultado field.
                            // Malformed text or a missing field throws JSONException and shows the
                            // error toast.
                            JSONObject jsonRespuesta = new JSONObject(response);

                            SharedPreferences.Editor editoruserpass = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE).edit();

                            // Resultado "1" means success, and PrecioPremiumConSimboloMoneda is
                            // written into the text view as received.
                            if (jsonRespuesta.getString("Resultado").equals("1")) {
                                ((TextView) findViewById(R.id.textViewPrecioPremium)).setText(jsonRespuesta.getString("PrecioPremiumConSimboloMoneda"));

                            } else {
                                Toast toast6 = Toast.makeText(getApplicationContext(), "Error al obtener los precios", Toast.LENGTH_LONG);
                                toast6.show();
                            }

                        } catch (JSONException er1) {
                            er1.printStackTrace();
                            Toast toast6 = Toast.makeText(getApplicationContext(), "Error al obtener los precios", Toast.LENGTH_LONG);
                            toast6.show();
                        }
                    }

                } else {
                    Toast toast4 = Toast.makeText(getApplicationContext(), "Error al obtener los precios", Toast.LENGTH_LONG);
                    toast4.show();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast toast5 = Toast.makeText(getApplicationContext(), "Error al obtener los precios", Toast.LENGTH_LONG);
                toast5.show();
            }


        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> opciones = new HashMap<String, String>();
                opciones.put("TokenNS", "YOUR_TOKEN_NS");
                opciones.put("cyrelioMTD", "8ObtenerPreciosOpcionesContratacion");
                opciones.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", ""));
                opciones.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                opciones.put("CreadoDesdeAPP", "1");
                return opciones;
            }
        };
        // A 10000 ms timeout with 0 retries means a single attempt. If no reply arrives within 10
        // seconds, the error listener runs.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }



    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {

            String IdiomaUser = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

            final String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP","");

            String url = "https://www.appcore.example/core/8Redirecciones.php/main/" + IdiomaUser + "?to=PromoBanner"+ "&idStat="+idStat+ "&TokenPromo="+TokenPromo+ "&TokenUserAPP=" + TokenUserAPP   ;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }



        @JavascriptInterface
        public void AbrirFactura(String pen) {

            String pdfUrl = "https://www.appcore.example/core/payments_pdf.php/main/es?pen=" + pen ;

            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
            startActivity(intent1);
        }

        @JavascriptInterface
        public void CancelarSubscripcion() {
            Intent intent = new Intent(ActivityOpcionesFacturacion.this, ActivityCancelarSubscripcion.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void Contratar(String opcion_compra) {

            Intent intent = new Intent(ActivityOpcionesFacturacion.this, ActivityResumenFacturacion.class);
            intent.putExtra("opcion_compra", opcion_compra);
            startActivity(intent);
        }



    }



    /**
     * BuyBasic sends opcion_compra "1" and BuyPremium sends "2" to the same summary activity.
     */
    public void BuyBasic(View v) {

        Intent intent = new Intent(ActivityOpcionesFacturacion.this, ActivityResumenFacturacion.class);
        intent.putExtra("opcion_compra", "1");
        startActivity(intent);

    }

    public void BuyPremium(View v) {
        Intent intent = new Intent(ActivityOpcionesFacturacion.this, ActivityResumenFacturacion.class);
        intent.putExtra("opcion_compra", "2");
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        // Clears the static reference only when it points at this instance's WebView. If a newer
        // instance has already replaced it, that instance's view stays in place.
        if (myWebView != null && myWebView.getContext() == this) {
            myWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityOpcionesFacturacion.this, MainActivity.class);
        startActivity(intent);
    }


}
