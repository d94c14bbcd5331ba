package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * A screen that shows one backend page (8VistasManager.php, Vista=vista()) for the session's user,
 * entity and active restaurant, plus the screen's own parameters, and gives the page the "Android"
 * interface. Without INTERNET it opens PermisosActivity instead, as its siblings do.
 */
public abstract class PaginaManagerActivity extends AppCompatActivity {

    protected abstract int layout();

    protected abstract int webView();

    protected abstract String vista();

    /** Further query parameters, each as "&Name=value". */
    protected String parametros(SharedPreferences prefs) {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermisosActivity.class));
        } else {
            setContentView(layout());
            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            WebView webView = (WebView) findViewById(webView());
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebAppInterface(), "Android");
            String url = "https://www.backend.example/core/8VistasManager.php/main/" + prefs.getString("IdiomaAPP", "")
                    + "?Vista=" + vista() + "&TokenUserAPP=" + prefs.getString("TokenUserAPP", "")
                    + "&TokenEntidad=" + prefs.getString("TokenEntidad", "")
                    + "&TokenElementoActivo=" + prefs.getString("TokenElementoActivo", "") + parametros(prefs);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void MostrarToast(String toast) {
            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        }

        /** The page's own back button: the same as Back. */
        @JavascriptInterface
        public void Volver() {
            runOnUiThread(PaginaManagerActivity.this::onBackPressed);
        }
    }
}
