/*
 * Shows a QR code page produced by the server inside a WebView. onCreate builds the page address
 * from the stored IdiomaAPP and the intent extras tokenElemento, posmedidas, mostrarRed,
 * mostrarClave and possalida, and adds tokenEntidadSuperQR unless it is "0". It loads the page
 * with JavaScript on and a WebAppInterface exposed as "Android". Back navigation reopens the
 * screen named by act_origen and closes this one.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityQRgenerado extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrgenerado);


        WebView myWebView = (WebView) findViewById(R.id.WebViewTPV);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this object as window.Android, and only its methods marked
        // @JavascriptInterface can be called from there.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        SharedPreferences prefAPP = ActivityQRgenerado.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String IdiomaAPP = prefAPP.getString("IdiomaAPP", "");

        SharedPreferences prefAPP2 = ActivityQRgenerado.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String Token_Pedido_a_modificar = prefAPP2.getString("TokenPedidoURL", "");
        SharedPreferences prefAPP3 = ActivityQRgenerado.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String tokenElemento = prefAPP3.getString("TokenElementoActivo", "");

        // Parámetros del QR recibidos en el intent
        String url = "https://www.backend.example/core/generarQR.php" + "/" + "main" + "/" + IdiomaAPP + "?tokenElemento=" + getIntent().getStringExtra("tokenElemento") + "&posmedidas=" + getIntent().getStringExtra("posmedidas") +
                "&mostrarRed=" + getIntent().getStringExtra("mostrarRed") + "&mostrarClave=" + getIntent().getStringExtra("mostrarClave") + "&possalida=" + getIntent().getStringExtra("possalida");

        // The extra is compared before use, so callers must always pass tokenEntidadSuperQR; the
        // value "0" means it is left out of the address.
        if(!getIntent().getStringExtra("tokenEntidadSuperQR").equalsIgnoreCase("0")) {
            url = url + "&tokenEntidadSuperQR=" + getIntent().getStringExtra("tokenEntidadSuperQR");
        }



        // Keeps navigation from the page inside this WebView.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(url);

    }




    public class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called from the web page; does nothing */
        @JavascriptInterface
        public void showToast(String toast) {
        }
    }


    /**
     * finish runs on every path and super.onBackPressed is not called. An act_origen other than
     * "1" or "2" opens nothing, so the user returns to whatever is below in the back stack. The
     * extra must be present, because it is compared directly.
     */
    @Override
    public void onBackPressed() {

        // Volver a la pantalla de generar QR según el origen (act_origen 1 o 2)
        if(getIntent().getStringExtra("act_origen").equalsIgnoreCase("1")){
            Intent myIntent4 = new Intent(ActivityQRgenerado.this, ActivityGenerarQR.class);
            ActivityQRgenerado.this.startActivity(myIntent4);
        } else if(getIntent().getStringExtra("act_origen").equalsIgnoreCase("2")){
            Intent myIntent4 = new Intent(ActivityQRgenerado.this, ActivityGenerarSuperQR.class);
            ActivityQRgenerado.this.startActivity(myIntent4);
        }
        finish();
    }

}
