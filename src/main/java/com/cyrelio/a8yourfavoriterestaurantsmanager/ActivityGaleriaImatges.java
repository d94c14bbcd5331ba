/*
 * Shows an image gallery page from the backend in a WebView under a banner, and returns the user's
 * choice to the activity that started it through setResult. onCreate checks INTERNET and reads
 * location, language and user token from the configuracioprincipal preferences. It then loads the
 * banner and loads the gallery, adding an s=1 flag when the Simbolos intent extra asks for it.
 * Script in either page calls WebAppInterface as Android. Picking a photo finishes with result
 * code 1 and a TokenElemento extra, the back key finishes with code 0, and a contact request opens
 * ActivityNuevoTicket.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityGaleriaImatges extends AppCompatActivity {

    /**
     * Static, so all instances share one reference; onDestroy nulls it only while it still holds
     * this instance's gallery view.
     */
    static WebView myWebView, myWebViewBanner;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int anchura = getResources().getDisplayMetrics().widthPixels;
        int altura = getResources().getDisplayMetrics().heightPixels;

        // Without INTERNET this screen only starts PermisosActivity and sets no layout, so nothing
        // is loaded and onCreate sets no result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_galeriaimatges);


            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String LaT = prefs.getString("LaT", "");
            String LoN = prefs.getString("LoN", "");

            prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String template = prefs.getString("IdiomaAPP", "");
            String TokenUserAPP = prefs.getString("TokenUserAPP", "");


            // Precondition: the caller must supply the Simbolos extra, since its equals call below
            // needs a non-null value.
            String Simbolos = getIntent().getStringExtra("Simbolos");


            WebView wv = findViewById(R.id.WebViewPublicidad);
            wv.clearCache(true);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv.addJavascriptInterface(new WebAppInterface(this), "Android");

            String Parametros = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + anchura + "&h=" + altura + "&a=2&p=M42&LaT=" + LaT + "&LoN=" + LoN;
            String targetURL = "https://www.app.example/srv/8VistasManager.php/main/" + template + "?" + Parametros;


            // Backend https links load inside the banner by returning false; other URLs go to an
            // external ACTION_VIEW handler, and a missing handler is only logged.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.app.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            wv.loadUrl(targetURL);


            myWebView = findViewById(R.id.WebViewStockOnline);
            myWebView.clearCache(true);
            WebSettings myWebSettings = myWebView.getSettings();
            myWebSettings.setJavaScriptEnabled(true);
            // Lets gallery media play without a user gesture.
            myWebSettings.setMediaPlaybackRequiresUserGesture(false);
            myWebView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Runs on the UI thread. It grants all requested resources only to an https
                    // origin exactly matching the backend host, and denies a null or any other
                    // origin.
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            Uri origen = request.getOrigin();
                            if (origen != null && "https".equals(origen.getScheme()) && "www.app.example".equals(origen.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

            String MyParams = "";
            // Only the exact string "1" adds s=1; any other value loads the plain gallery view.
            if (Simbolos.equals("1")) {
                MyParams = "Vista=8GaleriaImatges&s=1";
            } else {
                MyParams = "Vista=8GaleriaImatges";
            }
            String targetMyUrl = "https://www.app.example/srv/8VistasManager.php/main/" + template + "?" + MyParams;

            // The default client keeps gallery navigation inside this WebView.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(targetMyUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Guards the shared static field so that destroying an older instance leaves a newer
        // instance's WebView in place.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewStockOnline)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back reports result code 0 with an empty data Intent, distinct from the code 1 used when
        // a photo is picked.
        Intent RespuestaAct = new Intent();
        setResult(0, RespuestaAct);
        finish();
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @SuppressLint("RestrictedApi")
        @JavascriptInterface
        public void showToast(String toast) {
            Toast toasty = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
            toasty.show();
        }

        @SuppressLint("RestrictedApi")
        @JavascriptInterface
        public void ObtenerFotoLibreria(String idFoto, String TokenElemento) {
            // The result is set before finish() so the caller receives code 1 together with the
            // TokenElemento extra taken from the page.
            Intent RespuestaAct = new Intent();
            RespuestaAct.putExtra("TokenElemento", TokenElemento);
            setResult(1, RespuestaAct);
            finish();
        }

        @JavascriptInterface
        public void ToContacto() {
            IrAContacto();
        }
    }

    public void IrAContacto() {
        Intent intent = new Intent(this, ActivityNuevoTicket.class);
        startActivity(intent);
    }
}
