/*
 * Shows statistics for the active element in a full-page WebView, with a banner WebView above it.
 * Both pages are loaded from the backend using values read from the configuracioprincipal
 * preferences. onCreate first checks the INTERNET permission. Without it, onCreate starts
 * PermisosActivity and never sets a layout. Otherwise it loads the banner with its link filter,
 * then sets up the statistics view with its media-permission handler and loads the statistics
 * page. Script in either page calls back through a WebAppInterface registered as Android, which
 * can show a toast, open one statistic in ActivityEstadistica, or open a banner redirect in an
 * external viewer.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityEstadisticas extends AppCompatActivity {
    /**
     * Static, so every instance of the class shares this reference and it outlives the activity;
     * onDestroy clears it only while it still points at this instance's view.
     */
    static WebView myWebView, myWebViewBanner;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raw pixel size of the display, sent to the banner as w and h; on a 1080 x 2340 screen
        // the query gets "&w=1080&h=2340".
        int anchura = getResources().getDisplayMetrics().widthPixels;
        int altura = getResources().getDisplayMetrics().heightPixels;


        // When INTERNET is not granted, control goes to PermisosActivity and none of the views
        // below are looked up or loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityEstadisticas.this, PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_estadisticas);


            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String LaT = prefs.getString("LaT", "");
            String LoN = prefs.getString("LoN", "");


            prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            ((TextView) findViewById(R.id.NombreEstablecimiento)).setText(prefs.getString("NombreElementoActivo", ""));

            // IdiomaAPP becomes the path segment after /main/ in every backend URL built here, and
            // the tokens are appended to the queries exactly as stored.
            String template = prefs.getString("IdiomaAPP", "");
            String TokenUserAPP = prefs.getString("TokenUserAPP", "");
            String TokenEntidad = prefs.getString("TokenEntidad", "");
            String TokenElementoActivo = prefs.getString("TokenElementoActivo", "");


            WebView wv = findViewById(R.id.WebViewPublicidad);
            // Passing true also drops the disk cache, so the banner is fetched from the network
            // each time the screen is created.
            wv.clearCache(true);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv.addJavascriptInterface(new WebAppInterface(this), "Android");

            String Parametros = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + anchura + "&h=" + altura + "&a=2&p=M34&LaT=" + LaT + "&LoN=" + LoN;
            String targetURL = "https://www.app.example/srv/8VistasManager.php/main/" + template + "?" + Parametros;


            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.app.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    // Any non-https or other-host URL goes to whatever app handles ACTION_VIEW;
                    // with no such app the exception is only logged and the tap has no visible
                    // effect.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            wv.loadUrl(targetURL);


            myWebView = findViewById(R.id.WebViewEstadisticas);
            myWebView.clearCache(true);
            WebSettings myWebSettings = myWebView.getSettings();
            myWebSettings.setJavaScriptEnabled(true);
            // Lets media on the statistics page start playing without a tap.
            myWebSettings.setMediaPlaybackRequiresUserGesture(false);
            myWebView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The request is answered on the UI thread. Only an https origin whose host
                    // exactly matches the backend host, compared case-sensitively here, gets every
                    // requested resource granted at once. A null or any other origin is denied.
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
            // A second interface instance under the same name, so script in the banner and in the
            // statistics page reaches the same methods.
            myWebView.addJavascriptInterface(new ActivityEstadisticas.WebAppInterface(this), "Android");


            String MyParams = "Vista=8VistaVerEstadisticasManager&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad + "&TokenUserAPP=" + TokenUserAPP;
            String targetMyUrl = "https://www.app.example/srv/8VistasManager.php/main/" + template + "?" + MyParams;

            // A plain WebViewClient keeps every link of the statistics page inside this WebView
            // rather than opening an external app.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(targetMyUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish() without super, which closes this screen and returns to whatever lies
        // below it on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Comparing with this instance's own view keeps a newer instance's WebView in the static
        // field; without the check, destroying an older instance would null a reference another
        // live instance still uses.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewEstadisticas)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so its methods call the activity's startActivity and
     * getSharedPreferences directly; mContext is used only for the toast.
     */
    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        @SuppressLint("RestrictedApi")
        @JavascriptInterface
        public void showToast(String toast) {
            Toast toasty = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
            toasty.show();
        }

        @JavascriptInterface
        public void VerEstadistica(String idEstadistica) {
            Intent intent = new Intent(ActivityEstadisticas.this, ActivityEstadistica.class);
            intent.putExtra("idEstadistica", idEstadistica);
            startActivity(intent);
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            String TokenUserAPP = prefs.getString("TokenUserAPP", "");
            String template = prefs.getString("IdiomaAPP", "");


            String targetURL = "https://www.app.example/srv/8Redirecciones.php/main/" + template + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
            startActivity(intent);
        }
    }
}
