/*
 * Shows the active establishment's orders in one WebView and an ad page in another, provided the
 * INTERNET permission is granted. onCreate writes the establishment name from preferences and
 * loads the ad page, sending links off its host to the system. It then loads the orders page and
 * grants that page's permission requests only for the service's https host. WebAppInterface,
 * exposed to both pages as "Android", opens reservation, schedule, PDF, banner and WhatsApp
 * targets. The system back press does nothing, so the back(View) handler is the way out of this
 * screen.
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
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityVerPedidos extends AppCompatActivity {

    /**
     * Static, so every instance shares it. onDestroy clears it only if it still points at this
     * instance's view, so a newer screen's reference survives when an older screen is destroyed.
     */
    static WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if(result != PackageManager.PERMISSION_GRANTED) {
            Intent PermisosActivity = new Intent(this, PermisosActivity.class);
            startActivity(PermisosActivity);
        }
        else{

            setContentView(R.layout.activity_verpedidos);

            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            String AvisoDevuelto = getIntent().getStringExtra("Aviso");
            if(AvisoDevuelto!=null && !TextUtils.isEmpty(AvisoDevuelto)){
                Toast.makeText(getApplicationContext(), AvisoDevuelto   ,Toast.LENGTH_LONG).show();
            }

            String NombreElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");
            TextView tV1 = (TextView) findViewById(R.id.establecimiento);
            tV1.setText(NombreElementoActivo);

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;


            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            WebView myWebView2 = (WebView) findViewById(R.id.WebViewPublicidad);
            myWebView2.clearCache(true);
            WebSettings webSettings2 = myWebView2.getSettings();
            webSettings2.setJavaScriptEnabled(true);
            myWebView2.addJavascriptInterface(new ActivityVerPedidos.WebAppInterface(this), "Android");

            String url2 = "https://www.menuservice.example/core/8VistasManager.php/main/"+IdiomaAPP+"?Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+width+"&h="+height+"&a=2&p=M17&LaT="+LaT+"&LoN="+LoN;

            myWebView2.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.menuservice.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
            });

            myWebView2.loadUrl(url2);


            myWebView = (WebView) findViewById(R.id.WebViewPedidos);
            myWebView.clearCache(true);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Lets media on the orders page play without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The grant or deny runs on the UI thread. A request is granted only from an
                    // https origin on this exact host, and then it gets every resource it asked
                    // for. A null origin, an http origin or any other host is denied.
                    ActivityVerPedidos.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri origin = request.getOrigin();
                            if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                                    && "www.menuservice.example".equalsIgnoreCase(origin.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });

            myWebView.addJavascriptInterface(new ActivityVerPedidos.WebAppInterface(this), "Android");


            // Both tokens are read from preferences here and appended unencoded, defaulting to "".
            String url = "https://www.menuservice.example/core/8VistasManager.php/main/"+IdiomaAPP+"?Vista=8VistaVerPedidosManager&TokenElementoActivo="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "")+"&TokenEntidad="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");


            // A plain client, so every navigation stays inside the orders view.
            myWebView.setWebViewClient(new WebViewClient());

            myWebView.loadUrl(url);


        }
    }

    @Override
    protected void onDestroy() {
        // When the permission branch skipped setContentView, findViewById returns null. The field
        // is then cleared only if it is already null.
        if (myWebView == findViewById(R.id.WebViewPedidos)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ERRORAppTPV() {

        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TKP) {
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String url = "https://www.menuservice.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TKP+"&TokenUserAPP="+TokenUserApp;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }

        /**
         * Uses the token the page passes in, not the one in preferences.
         */
        @JavascriptInterface
        public void MostrarReserva(String tokenElementoActivo, String Localizador) {

            Intent intent = new Intent(ActivityVerPedidos.this, ActivityVerReserva.class);
            intent.putExtra("TokenElementoActivo", tokenElementoActivo);
            intent.putExtra("Localizador", Localizador);
            startActivity(intent);

        }

        @JavascriptInterface
        public void AbreWhatsAPP(String Localizador, String NombreUsuario) {

            String AyudaPedido = getResources().getString(R.string.whatsappayudaped);

            // The message is the resource text followed directly by Localizador, with no
            // separator, and encoded as a whole by Uri.encode.
            final String url = "https://api.whatsapp.com/send?phone=+15550100000&text=" + Uri.encode(AyudaPedido + Localizador);
            try {
                PackageManager pm = mContext.getPackageManager();
                // getPackageInfo only checks whether the package is installed. Either branch
                // starts an ACTION_VIEW intent for the same link through mContext, which is this
                // activity.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }


        @JavascriptInterface
        public void ToDefinirHorariosCC() {

            Intent ActivityModificarHorarioCC = new Intent(ActivityVerPedidos.this, ActivityModificarHorarioCC.class);
            startActivity(ActivityModificarHorarioCC);

        }


        @JavascriptInterface
        public void AbrePdfPedido(String Urlpdf) {

            // Opens whatever URL the page passes, in whichever app handles ACTION_VIEW.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Urlpdf));
            startActivity(i);

        }

    }

    /**
     * Starts MainActivity on top without finishing this screen.
     */
    public void back(View v) {
        Intent intent = new Intent(ActivityVerPedidos.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * super is not called, so the system back press is ignored here.
     */
    @Override
    public void onBackPressed() {

    }

}
