/*
 * Shows the "DL" variant of a restaurant's schedule-editing web page in a WebView. It first checks
 * the INTERNET permission, then reads the language and tokens from the "configuracioprincipal"
 * shared preferences to build the page URL. Page scripts use the "Android" bridge to show toasts
 * or open ActivityOpcionesFacturacion. Back always starts MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityModificarHorarioDL extends AppCompatActivity {
    TextView tvw;
    EditText eText;
    Button btnGet;
    TimePickerDialog picker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a failed check, PermisosActivity is started and this activity keeps no content view.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED){
            startActivity(new Intent(this, PermisosActivity.class));         
        }else{
            setContentView(R.layout.activity_modificarhorariodl);
            ((TextView)findViewById(R.id.NombreRestaurante)).setText(getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("NombreElementoActivo",""));
            String tokenUser = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenUserAPP","");
            String idioma= getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","");
            // A missing preference becomes an empty string, so the URL is built even without
            // stored tokens.
            String TokenEle= getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenElementoActivo","");            
            WebView webView = (WebView) findViewById(R.id.WebViewHorarios);
            // True also removes disk-cached files, forcing a fresh download of the page.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Registered as window.Android, so only @JavascriptInterface methods are reachable
            // from scripts.
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");
            String urllocura="Vista=8VistaModificarHorariosDL&TokenUserAPP=";
            String urt="https://app.example/server/8VistasManager.php/main/";
            // For example, idioma "es", tokenUser "U1" and TokenEle "E1" yield
            // ".../main/es?Vista=8VistaModificarHorariosDL&TokenUserAPP=U1&TokenElemento=E1".
            String url=urt+idioma+"?"+urllocura+tokenUser+"&TokenElemento="+TokenEle;
            // Keeps navigation from the loaded page inside this WebView.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);                
        }        
    }
    @Override
    public void onBackPressed(){
        // Back does not call super, so this activity remains and MainActivity is pushed above it.
        startActivity(new Intent(this, MainActivity.class));               
    }
    /**
     * Inner bridge class whose annotated methods run at the page's request.
     */
    public class   WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /** Show a toast from the web page */
        @JavascriptInterface
        public void MostrarToast(String toast) {
            // The page supplies the message text, shown with the application context.
            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        }
        @JavascriptInterface
        public void GoToFacturacion() {
            // Navigates to billing options, keeping this activity beneath it on the stack.
            Intent intent = new Intent(ActivityModificarHorarioDL.this, ActivityOpcionesFacturacion.class);
            startActivity(intent); 
        }        
    }    
}
