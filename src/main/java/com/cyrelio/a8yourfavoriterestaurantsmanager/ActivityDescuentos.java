/*
 * Shows the discounts screen for the active establishment. If INTERNET is not reported as granted,
 * it opens PermisosActivity and builds no layout. Otherwise it shows the stored establishment name
 * and an optional "Aviso" toast, then loads an ad banner and the discounts view. The discounts
 * view is kept in the static myWebView and gets a chrome client that grants page permission
 * requests only to the backend origin. Back, whether by button or system key, starts MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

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

public class ActivityDescuentos extends AppCompatActivity {
    /**
     * Because it is static, it refers to the WebView of the most recently created instance, until
     * that instance is destroyed.
     */
    static WebView myWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this branch runs, no content view is set, so this activity shows nothing behind
        // PermisosActivity.
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intentNotificacion = new Intent(ActivityDescuentos.this, PermisosActivity.class);
            startActivity(intentNotificacion);
        }
        else
        {
            setContentView(R.layout.activity_descuentos);
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            String Aviso = getIntent().getStringExtra("Aviso");
            // An optional message from the launching intent, shown once as a long toast using the
            // application context.
            if (Aviso != null && !TextUtils.isEmpty(Aviso)) {
                CharSequence text = Aviso;
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                toast.show();
            }
            TextView NombreElementoActivo = (TextView) findViewById(R.id.establecimiento);
            NombreElementoActivo.setText(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", ""));
            int w = this.getResources().getDisplayMetrics().widthPixels;
            int h =  this.getResources().getDisplayMetrics().heightPixels;
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            WebView web_view = (WebView) findViewById(R.id.WebViewPublicidad);
            web_view.clearCache(true);
            web_view.getSettings().setJavaScriptEnabled(true);
            // Each WebView gets its own WebAppInterface instance. This class has no gating, so
            // both pages can call every method.
            web_view.addJavascriptInterface(new WebAppInterface(this), "Android");
            String CompleteURL8 = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+w+"&h="+h+"&a=2&p=M17&LaT="+LaT+"&LoN="+LoN;
            String Final8 = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL8;
            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // Returning true below means the banner never loads off-host links itself,
                        // even when no app can open them.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            });

            web_view.loadUrl(Final8);
            myWebView = (WebView) findViewById(R.id.WebViewPedidos);
            myWebView.clearCache(true);

            WebSettings webSettings = (WebSettings) myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Permite reproducir contenido multimedia sin gesto del usuario
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            final String hostVistas = Uri.parse("https://www.backend.example/core/8VistasManager.php/main/").getHost();
            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri origen = request.getOrigin();
                            if (origen != null
                                    && "https".equalsIgnoreCase(origen.getScheme())
                                    && hostVistas != null
                                    && hostVistas.equalsIgnoreCase(origen.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });


            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            // This query carries only the active element and entity tokens, with no user token or
            // coordinates.
            String CompleteURL = "Vista=8VistaDescuentosManager&TokenElementoActivo="+TokenElementoActivo+"&TokenEntidad="+TokenEntidad;
            String Final = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL;
            // A plain client keeps navigation of the discounts page inside this view.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(Final);

        }

    }
    @Override
    protected void onDestroy() {
        // Clears the static only if it still holds this instance's view. If instance A is
        // destroyed after instance B was created, B's view is kept. After the permission branch,
        // findViewById finds nothing, so the field is left alone.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewPedidos)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Super is not called, so back does not finish this activity; it starts MainActivity
        // instead.
        Intent intent = new Intent(ActivityDescuentos.this, MainActivity.class);
        startActivity(intent);

    }
    /**
     * Same action as the back key, for a layout button.
     */
    public void back(View view) {
        Intent intent = new Intent(ActivityDescuentos.this, MainActivity.class);
        startActivity(intent);

    }
    /*
     * JavaScript Interface. Web code can access methods in here
     * (as long as they have the @JavascriptInterface annotation)
     */
    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String id, String Tok) {
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String Final =  "https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+id+"&TokenPromo="+Tok+"&TokenUserAPP="+TokenUserAPP;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Final));
            startActivity(browserIntent);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void MostrarReserva(String TokenElementoActivo, String Localizador) {

            // Both extras come straight from the page's arguments.
            Intent Handoff = new Intent(ActivityDescuentos.this, ActivityVerReserva.class);
            Handoff.putExtra("TokenElementoActivo", TokenElementoActivo);
            Handoff.putExtra("Localizador", Localizador);

            startActivity(Handoff);
        }
        @JavascriptInterface
        public void ERRORAppTPV() {
        }
        @JavascriptInterface
        public void ToDefinirHorariosCC() {
            // Starts the schedule screen with no extras.
            Intent Handoff = new Intent(ActivityDescuentos.this, ActivityModificarHorarioCC.class);


            startActivity(Handoff);

        }



    }
}
