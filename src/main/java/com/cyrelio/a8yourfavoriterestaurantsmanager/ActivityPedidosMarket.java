/*
 * Shows the active market's orders using two backend-rendered WebViews: an advertising strip sized
 * to the screen and sent the stored coordinates, and the orders page itself. Both read their
 * parameters from the "configuracioprincipal" preferences. Both share the WebAppInterface bridge
 * named "Android", through which page scripts open reservations, a chat help link, schedule
 * settings or promo links. The orders WebView is held in a static field that onDestroy clears, and
 * only the backend origin is granted its permission requests. Back navigation always leads to
 * ActivityBuyMarketMain.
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

public class ActivityPedidosMarket extends AppCompatActivity {


    /**
     * Static, so it outlives any single instance. onDestroy clears it only while it still points
     * at this instance's view, which leaves a newer instance's WebView in place.
     */
    static WebView myWebView;
    @Override
    protected void onCreate(Bundle onSavedInstanceStated)
    {
        super.onCreate(onSavedInstanceStated);


        int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.INTERNET);


        // If the permission check fails, PermisosActivity is started and neither WebView is set
        // up.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { startActivity(new Intent(ActivityPedidosMarket.this, PermisosActivity.class)); }
        else
        {
            this.setContentView(R.layout.activity_pedidosmarket);

            //region VARIABLES GLOBALES
            String Lat = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String Lon = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

           // Aviso desde otros activitys
            String Aviso = getIntent().getStringExtra("Aviso");
            if(Aviso!=null) {
                if (!TextUtils.isEmpty(Aviso)) {
                    Toast.makeText(getApplicationContext(),Aviso,Toast.LENGTH_LONG).show();
                }
            }

            //Nombre MARKET
            TextView nomtrans = findViewById(R.id.establecimiento);
            String Nombre = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreMarketActivo","");
            // Shows an empty label when no market name has been stored.
            nomtrans.setText(Nombre);

            //region Propiedades dispositivo
            int WDispositivo = getResources().getDisplayMetrics().widthPixels;
            int HDispositivo = getResources().getDisplayMetrics().heightPixels;
            //endregion

            //region Propietario/USer
            String TokenUserAPP=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            //endregion

            String IdiomaAPP= getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            //endregion


            //region  PUBLICIDAD IAB MARKET
            WebView webView = (WebView) findViewById(R.id.WebViewPublicidad);
            webView.clearCache(true);
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");

            // w and h are the display size in pixels; a 1080x2340 screen, for example, sends
            // w=1080&h=2340. LaT and LoN are passed exactly as stored, and are empty if never
            // saved.
            String parametres="Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+WDispositivo+"&h="+HDispositivo+"&a=2&p=M17&LaT="+Lat+"&LoN="+Lon;

            String newUA= "https://www.appbackend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+parametres;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Scheme and host are compared case-insensitively here, so an upper-case https
                    // scheme or host also stays inside this WebView. Anything else is handed to
                    // another app.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.appbackend.example".equalsIgnoreCase(uri.getHost())) {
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
            webView.loadUrl(newUA);

            //endregion


            //region PEDIDOS MARKET
            myWebView = (WebView) findViewById(R.id.WebViewPedidos);
            myWebView.clearCache(true);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Lets the orders page start audio or video playback without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The permission callback may arrive off the UI thread, so the grant or deny
                    // is posted to it. Only https pages on the backend host receive every resource
                    // they asked for. Any other origin, including a null one, is denied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri origin = request.getOrigin();
                            if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                                    && "www.appbackend.example".equalsIgnoreCase(origin.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }

            });
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");


            // The orders view needs the element, entity and market tokens; any token that was
            // never saved is sent empty.
            String parametres8mProducto="Vista=8VistaVerPedidosMarket&TokenElementoActivo="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","")+"&TokenEntidad="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad","")+"&TokenMarketActivo="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo","");

            String newUA8mProducto= "https://www.appbackend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+parametres8mProducto;

            // A plain WebViewClient keeps every link, on any host, inside the orders WebView,
            // unlike the filter on the ad view.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(newUA8mProducto);

            //endregion



        }




    }

    @Override
    public void onBackPressed() {


            // Always opens the market main screen without calling super or finishing, so this
            // activity stays on the back stack.
            Intent intent = new Intent(ActivityPedidosMarket.this, ActivityBuyMarketMain.class);
            startActivity(intent);



    }

    @Override
    protected void onDestroy() {
        // Compares by identity with this instance's view so that a WebView stored by another
        // instance is not cleared.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewPedidos)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    public void back(View v)
    {

        Intent intent = new Intent(ActivityPedidosMarket.this, ActivityBuyMarketMain.class);
        startActivity(intent);
    }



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
        public void ClickBanner(String idst, String TokenPromo) {

            // Opens a backend redirect URL built from the language, stat id, promo token and user
            // token in an external ACTION_VIEW handler.
            String link = "https://www.appbackend.example/core/8Redirecciones.php/main/"+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","")+"?to=PromoBanner&idStat="+idst+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);

        }

        @JavascriptInterface // must be added for API 17 or higher
        public void ERRORAppTPV() {
        }


        @JavascriptInterface // must be added for API 17 or higher
        public void MostrarReserva(String tk, String lz) {

            Intent intent = new Intent(ActivityPedidosMarket.this, ActivityVerReserva.class);
            //CLASE,TOKEN elemento y TOKEN Reserva
            intent.putExtra("TokenElementoActivo",tk);
            intent.putExtra("Localizador",lz);
            startActivity(intent);
        }

        @JavascriptInterface
        public void AbreWhatsAPP(String tk, String lz) {

            // The help text followed by tk is encoded with Uri.encode so it can be passed safely
            // as the text query value.
            String url = "https://api.whatsapp.com/send?phone=+15550100000&text="+Uri.encode(getResources().getString(R.string.whatsappayudaped)+tk);
            try {
                //Check if package exists or not. If not then code
                //in catch block will be called
                mContext.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);

            } catch (PackageManager.NameNotFoundException e) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        @JavascriptInterface
        public void ToDefinirHorariosCC()
        {
            Intent intent = new Intent(ActivityPedidosMarket.this, ActivityModificarHorarioCC.class);

            startActivity(intent);
        }


    }

}
