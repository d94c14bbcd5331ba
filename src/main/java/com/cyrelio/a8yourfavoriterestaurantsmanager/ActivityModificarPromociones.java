/*
 * Shows the promotions of the active establishment in two WebViews, one for a banner page and one
 * for the promotions list, both loaded from the backend with values read from the
 * "configuracioprincipal" shared preferences. onCreate first checks the INTERNET permission; if it
 * is missing it starts PermisosActivity and builds nothing else. Otherwise it asks for the camera
 * permission, fills the layout, loads both pages and adds press feedback to three image buttons.
 * Each WebView exposes its own WebAppInterface to page JavaScript as "Android", through which
 * pages report delete errors, open a promotion, follow a banner or ask for the list to reload.
 * Links that leave the backend host are handed to other apps, and back navigation starts
 * MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityModificarPromociones extends AppCompatActivity {

    /**
     * Request code that tags the camera permission request made in onCreate.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without INTERNET, the permission screen is started and setContentView is never called,
        // so none of the views below exist for this instance.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        } else {

            // The camera is asked for but not required: requestPermissions returns at once, the
            // user answers later, and the layout below loads either way.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //ask for permission
                shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA);
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }


            setContentView(R.layout.activity_modificarpromociones);
            /** GPS **/

            String LocalidadActivaLaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LocalidadActivaLoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            /** GPS **/


            /*Sin rol 2 se oculta el botón de añadir*/
            String RolAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("Rol", "");
            // Any role other than the string "2", including an unset role, hides the add button.
            // INVISIBLE keeps its space in the layout, unlike GONE.
            if (!RolAPP.equals("2")) {
                RelativeLayout otorRelativeLayout = findViewById(R.id.botoaddRelativeLayout);
                otorRelativeLayout.setVisibility(View.INVISIBLE);
            }

            /*Muestra el nombre*/
            TextView nombreEstablecimiento = findViewById(R.id.establecimiento);
            nombreEstablecimiento.setText(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", ""));


            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");

            // The raw pixel size is sent to the banner page as w and h. For example, a 1080 by
            // 2340 screen adds "&w=1080&h=2340" to the query.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");


            /*Publi*/
            WebView WebViewPublicidadObject = findViewById(R.id.WebViewPublicidad);
            // Passing true also removes cached files on disk, so each time the screen opens the
            // page is fetched again from the server.
            WebViewPublicidadObject.clearCache(true);
            WebSettings webSettings = WebViewPublicidadObject.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // JavaScript must be enabled for the page to reach the "Android" bridge. This WebView
            // and the promotions one each get a separate WebAppInterface bound to this activity.
            WebViewPublicidadObject.addJavascriptInterface(new WebAppInterface(this), "Android");

            String parametres = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + widthPixels + "&h=" + heightPixels + "&a=2&p=M7&LaT=" + LocalidadActivaLaT + "&LoN=" + LocalidadActivaLoN;
            // The language code becomes a path segment, e.g. IdiomaAPP "es" gives
            // ".../8VistasManager.php/main/es?Vista=8VistaPubli&...".
            String url = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + parametres;

            WebViewPublicidadObject.setWebViewClient(createWebViewClient());
            WebViewPublicidadObject.loadUrl(url);
            /*FIN Publi*/


            /*Promociones*/
            WebView WebViewPromocionesRestauranteObject = findViewById(R.id.WebViewPromocionesRestaurante);
            WebViewPromocionesRestauranteObject.clearCache(true);
            WebSettings webSettingsPRO = WebViewPromocionesRestauranteObject.getSettings();
            webSettingsPRO.setJavaScriptEnabled(true);
            WebViewPromocionesRestauranteObject.addJavascriptInterface(new WebAppInterface(this), "Android");


            // The promotions page is chosen by the active element token, the entity token and the
            // user token, all read above from preferences.
            String parametresPRO = "Vista=8VistaPromocionesRestaurante&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad + "&TokenUserAPP=" + TokenUserAPP;
            String urlPRO = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + parametresPRO;

            // This uses the same kind of client as the banner view, so backend links stay inside
            // the WebView and others open elsewhere.
            WebViewPromocionesRestauranteObject.setWebViewClient(createWebViewClient());
            WebViewPromocionesRestauranteObject.loadUrl(urlPRO);
            /*FIN Promociones*/



            /*Botones*/
            ImageView botoAddObject = findViewById(R.id.botoadd);
            ImageView homeObject = findViewById(R.id.home);
            ImageView atrasObject = findViewById(R.id.atras);


            // The listener only changes opacity. Returning false leaves the touch unconsumed, so
            // any click handling on the same view still runs.
            botoAddObject.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView view = (ImageView) v;
                            //semitransparent while pressed
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        // Handling CANCEL as well as UP restores the icon when a press slides off
                        // it or is taken by a parent, so it never stays dimmed.
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) v;
                            //restore full opacity
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Gives the home icon the same press feedback as the add button.
            homeObject.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView view = (ImageView) v;
                            //semitransparent while pressed
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) v;
                            //restore full opacity
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Gives the back icon the same press feedback as the add button.
            atrasObject.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ImageView view = (ImageView) v;
                            //semitransparent while pressed
                            view.getDrawable().setAlpha(128);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) v;
                            //restore full opacity
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returning false lets the WebView load the URL itself. Returning true stops it, and the URL
     * goes to another app as ACTION_VIEW.
     */
    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                // If no app can open the link, the exception is swallowed and true is still
                // returned, so the page simply does not move.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
                return true;
            }
        };
    }

    /**
     * Replaces the default back action. super is not called, so this activity is not finished and
     * MainActivity is started on top of it.
     */
    @Override
    public void onBackPressed() {
        Intent nextScreen = new Intent(this, MainActivity.class);
        startActivity(nextScreen);
    }


    /**
     * Takes a View so it matches the signature of a layout onClick handler, and reuses the
     * back-key behaviour.
     */
    public void back(View otorView) {
        onBackPressed();
    }

    public void NextEnviarPwd(View otorView) {
        Intent nextScreen = new Intent(this, EnviarPwdActivity.class);
        startActivity(nextScreen);
    }

    /**
     * Like the other navigation handlers, it starts the next screen without finishing this one, so
     * it stays on the back stack.
     */
    public void AddPromocion(View otorView) {
        Intent nextScreen = new Intent(this, SeleccionaTipoPromocion.class);
        startActivity(nextScreen);
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ErrorEliminar(String ErrorNum) {
            // Code "2" has its own message. Codes "-1" to "-4" share one message with the code and
            // a closing parenthesis appended, e.g. "-3" shows the error2 text followed by "-3)".
            // Any other code shows nothing.
            if (ErrorNum.equals("2")) {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }
            if (ErrorNum.equals("-1")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ErrorNum + ")", Toast.LENGTH_SHORT).show();
            }
            if (ErrorNum.equals("-2")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ErrorNum + ")", Toast.LENGTH_SHORT).show();
            }
            if (ErrorNum.equals("-3")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ErrorNum + ")", Toast.LENGTH_SHORT).show();
            }
            if (ErrorNum.equals("-4")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ErrorNum + ")", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void SeleccionaZona(String TokenPromo) {
            // Opens the promotion whose token the page passed, then finish() closes this list, so
            // it is rebuilt and its pages reloaded if the user returns through MainActivity.
            Intent intent = new Intent(ActivityModificarPromociones.this, ActivityModificarPromocion.class);
            intent.putExtra("TokenPromo", TokenPromo);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Language and user token are read again when the banner is clicked rather than taken
            // from onCreate, so later changes to preferences are used.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            // The click goes to a redirect endpoint carrying idStat, the promotion token and the
            // user token, and the resulting URL opens in an external app through ACTION_VIEW.
            String url = "https://www.backend.example/core/8Redirecciones.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            Intent Internet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Internet);
        }

        @JavascriptInterface
        public void Recarga() {
            // Passamos avuit al thread principal de UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up by id, so whichever page calls Recarga, only the
                    // promotions WebView reloads, and without clearing its cache first.
                    WebView WebViewPromocionesRestauranteObject = findViewById(R.id.WebViewPromocionesRestaurante);
                    WebViewPromocionesRestauranteObject.reload();
                }
            });
        }
    }




}
