/*
 * Shows a promotion in two WebViews: a banner view built from stored location, screen size and
 * user token, and a main view for the promotion named by the "TokenPromo" extra. Both pages get
 * WebAppInterface under the name "Android", so their scripts can call back into the activity to
 * open links, send mail, play sounds, show toasts and start other activities. The banner keeps
 * https links to the backend host inside the WebView and hands other links to external apps. The
 * main view grants page permission requests only to that same origin. The static myWebView points
 * at the main WebView and is cleared in onDestroy when it still belongs to this instance.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityModificarPromocion extends AppCompatActivity {
    /**
     * Static, so it outlives the activity instance; onDestroy clears it only while it still refers
     * to this instance's view.
     */
    static WebView myWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_modificarpromocion);

        // Location strings stored under "LaT" and "LoN"; empty when never saved.
        final String LATITUD = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
        final String LONGITUD = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

        // Screen size in pixels, sent as the w and h query values.
        final int WIDTH_DISPLAY = getResources().getDisplayMetrics().widthPixels;
        final int HEIGHT_DISPLAY = getResources().getDisplayMetrics().heightPixels;

        String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

        WebView myWebView2 = (WebView) findViewById(R.id.WebViewPublicidad);

        // The WebView cache is shared by the whole application, so this also clears it for the
        // other WebView.
        myWebView2.clearCache(true);

        myWebView2.getSettings().setJavaScriptEnabled(true);
        // Exposes the @JavascriptInterface methods of WebAppInterface to page scripts as the
        // global "Android".
        myWebView2.addJavascriptInterface(new WebAppInterface(this), "Android");

        String Vinicio = "Vista=8VistaPubli&TokenUserApp=" + TokenUserApp + "&w=" + WIDTH_DISPLAY + "&h=" + HEIGHT_DISPLAY + "&a=2&p=M8&LaT=" + LATITUD + "&LoN=" + LONGITUD ;

        String DatosLlamada = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + Vinicio;

        myWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load only https URLs on the backend host.
                // Anything else, such as an http URL on the same host, is opened with ACTION_VIEW
                // and returns true so the WebView stays put.
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme())
                        && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    // When no app can handle the link, the exception is swallowed and the tap does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No application available to open this link
                }
                return true;
            }
        });
        myWebView2.loadUrl(DatosLlamada);

        myWebView = (WebView) findViewById(R.id.WebViewPromocionesRestaurante);
        myWebView.clearCache(true);


        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the page start media without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Decides on the UI thread: only an https origin on the backend host gets every
                // requested resource, and a null or other origin is denied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri origin = request.getOrigin();
                        if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                                && "www.backend.example".equalsIgnoreCase(origin.getHost())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }
        });

        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // A missing "TokenPromo" extra is concatenated as the text "null", so the page receives
        // TokenPromocion=null.
        String Vinicio2 = "Vista=8VistaVerPromocionManager&TokenElementoActivo=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "") + "&TokenEntidad=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "") + "&TokenPromocion=" + this.getIntent().getStringExtra("TokenPromo") + "&TokenUserAPP=" + TokenUserApp;

        String DatosLlamada2 = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + Vinicio2;

        // A plain WebViewClient keeps every navigation inside this WebView, unlike the banner's
        // filter.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(DatosLlamada2);


        final ImageView Iv = (ImageView) findViewById(R.id.atras);

        Iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon to alpha 128 while pressed and restores 255 on release or cancel.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so click handling still runs.
                return false;
            }
        });


    }

    /**
     * Bridge object whose annotated methods page scripts call; being an inner class, it uses the
     * activity's preferences, resources and startActivity.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Language and user token are read fresh on each call, not captured at creation.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            // The redirect URL carries the stats id, the promotion token and the user token, and
            // opens in an external app.
            String url = "https://www.backend.example/core/8Redirecciones.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserApp;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        }

        @JavascriptInterface
        public void Back() {
            // Delegates to onBackPressed, which opens ActivityModificarPromociones and finishes
            // this activity.
            onBackPressed();
        }

        @android.webkit.JavascriptInterface
        public void SendGif(String Asunto) {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            // The mailto selector limits the choice to email apps while the SEND intent carries
            // the recipient, subject and body.
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"gif@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, Asunto);
            emailIntent.putExtra(Intent.EXTRA_UID, Asunto);
            emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.body_mailgif_app));
            emailIntent.setSelector(selectorIntent);

            // When no email app resolves, nothing happens and no message is shown.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        }



        @JavascriptInterface
        public void ErrorEliminar(String TipoError) {
            // Code "2" shows the message without a code, "-1" to "-4" append the code, and any
            // other value shows nothing.
            if (TipoError.equals("2")) {
                Toast.makeText(mContext, "Error al eliminar la promoción: ", Toast.LENGTH_SHORT).show();
            }

            if (TipoError.equals("-1")) {
                Toast.makeText(mContext, "Error al eliminar la promoción: " + TipoError, Toast.LENGTH_SHORT).show();
            }

            if (TipoError.equals("-2")) {
                Toast.makeText(mContext, "Error al eliminar la promoción: " + TipoError, Toast.LENGTH_SHORT).show();
            }

            if (TipoError.equals("-3")) {
                Toast.makeText(mContext, "Error al eliminar la promoción: " + TipoError, Toast.LENGTH_SHORT).show();
            }

            if (TipoError.equals("-4")) {
                Toast.makeText(mContext, "Error al eliminar la promoción: " + TipoError, Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void ExitoEntregaPremio() {
            MediaPlayer mp33 = MediaPlayer.create(getApplicationContext(), R.raw.chicken);
            // The player releases itself when the sound ends.
            mp33.setOnCompletionListener(MediaPlayer::release);
            mp33.start();

            // Restarts this activity with the same TokenPromo and then finishes the current one,
            // which reloads the promotion.
            Intent intent = new Intent(ActivityModificarPromocion.this, ActivityModificarPromocion.class);
            intent.putExtra("TokenPromo", getIntent().getStringExtra("TokenPromo"));
            startActivity(intent);

            finish();

        }

        @JavascriptInterface
        public void showToast(String toast) {

            MediaPlayer mp3 = MediaPlayer.create(getApplicationContext(), R.raw.open_door);
            mp3.start();

            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();

            // The release listener is attached after start and still fires when playback
            // completes.
            mp3.setOnCompletionListener(MediaPlayer::release);
        }

        @JavascriptInterface
        public void AbrirFactura(String id) {
            // The id is appended as the "pen" query value of a path with a fixed language segment.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.backend.example/core/payments_pdf.php/main/es?pen=" + id));
            startActivity(intent);
        }

        @JavascriptInterface
        public void AbrirReglamento(String id) {
            // The id is appended directly after the fixed path text, not as a query parameter.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.backend.example/core/finestraadjunts.php/main/es--obrir-" + id));
            startActivity(intent);
        }

        @JavascriptInterface
        public void ToReglamento() {
            Intent intent = new Intent(ActivityModificarPromocion.this, ActivityReglamentoRasca.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void ToOrganizador(String id, String TokenPromo) {
            Intent intent = new Intent(ActivityModificarPromocion.this, ActivityOrganizadorJuego.class);
            // The first argument is passed on under the key "TokenElementoActivo", together with
            // the promotion token.
            intent.putExtra("TokenElementoActivo", id);
            intent.putExtra("TokenPromo", TokenPromo);
            startActivity(intent);
        }

        @JavascriptInterface
        public void NoPuedePagar() {
            Toast.makeText(mContext, R.string._no_puede_pagar, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void PagarPromocion(String id, String opcion_compra) {

            // The purchase option and the promotion id go to ActivityResumenFacturacion under
            // "opcion_compra" and "TokenPromocion".
            Intent intent = new Intent(ActivityModificarPromocion.this, ActivityResumenFacturacion.class);
            intent.putExtra("opcion_compra", opcion_compra);
            intent.putExtra("TokenPromocion", id);
            startActivity(intent);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method reports that it accepts text, using the
        // window token of the focused view.
        if(inputMethodManager.isAcceptingText()){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: it opens the promotions list and finishes this screen.
        Intent intent = new Intent (this, ActivityModificarPromociones.class);
        startActivity(intent);
        finish();
    }

    public void back (View view) {
        onBackPressed();
    }

    public void goHome (View view) {
        // Opens MainActivity without finishing this activity.
        Intent intent = new Intent (this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // When a newer instance (for example the one started by ExitoEntregaPremio) has already
        // stored its own WebView, the check leaves that reference in place.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewPromocionesRestaurante)) {
            myWebView = null;
        }
        super.onDestroy();
    }
}
