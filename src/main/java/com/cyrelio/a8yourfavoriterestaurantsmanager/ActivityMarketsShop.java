/*
 * Shows one section of a market's catalogue in two web views fed by the backend's
 * 8VistasManager.php: one for the 8VistaPubli view and one listing the section's items. onCreate
 * reads tokens and settings from the "configuracioprincipal" preferences and from the launching
 * intent, builds both query URLs and wires press feedback on four image buttons. JavaScript in the
 * pages calls back through WebAppInterface to open item editing, open redirect URLs, show error
 * toasts or reload the list. SendCambiarNombre posts a rename of the section to api.php with
 * Volley and covers the screen with a loading popup until the reply arrives.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMarketsShop extends AppCompatActivity{


    /**
     * Loading overlay shown by SendCambiarNombre. The Volley callbacks dismiss whatever this field
     * holds when they run, so it must be assigned before the request is queued.
     */
    PopupWindow popupWindow;
    private String TipoEstablecimiento;
    /**
     * Static, so it is shared by every instance of this activity. SendCambiarNombre sets it to "1"
     * or "0", and getParams reads it when the request body is built.
     */
    static String Traducir;
    /**
     * Static copy of the intent's CodigoEANDevuelto extra, appended to the section list URL.
     * onCreate resets it to empty when the extra is missing, so a value from an earlier launch is
     * not sent again.
     */
    static String CodigoEANDevuelto="";
    /**
     * Starts as "1" and is set to "0" in onCreate when PlanElementoActivo is "2" or "3".
     */
    String CuentaGratuita="1";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefCOnfigurazioEixda = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        TipoEstablecimiento = sharedPrefCOnfigurazioEixda.getString("TipoEstablecimiento","");

        int permissionCheck = ContextCompat.checkSelfPermission(ActivityMarketsShop.this, Manifest.permission.INTERNET);
        // Without the INTERNET permission the layout is never set and PermisosActivity is started
        // instead. This activity then has no content, and none of the setup below runs.
        if (permissionCheck!=PackageManager.PERMISSION_GRANTED) {
            Intent intent= new Intent(ActivityMarketsShop.this, PermisosActivity.class);
            startActivity(intent);
        }else {

            setContentView(R.layout.activity_marketsshop);

            String Lat= getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("LaT", "");
            String Lon= getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("LoN", "");

            TextView textodeanadirplato = (TextView) findViewById(R.id.addplato);
            textodeanadirplato .setText(getString(R.string._addproducto));

            // Uses the non-short-circuit | operator, so both preference reads always run. The
            // result is true only for the plan values "2" and "3".
            boolean activo=(getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2")) | (getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3"));
            if (activo){
                CuentaGratuita="0";
            }

            // Screen size in pixels is passed as w and h in the 8VistaPubli query; for example, a
            // 1080x2340 screen gives w=1080&h=2340.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width2 = displayMetrics.widthPixels;
            int height2 = displayMetrics.heightPixels;

            // These values are read once and captured in the URL strings below, so later changes
            // to the preferences only take effect on the next onCreate.
            final String TokenUserAPP= getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("TokenUserAPP", "");
            final String IdiomaAPP= getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("IdiomaAPP", "");
            final String Moneda= getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("Moneda", "");
            final String TokenElementoActivo=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
            final String TokenEntidad=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");
            final String TokenMarketActivo=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenMarketActivo", "");


            WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);
            myWebView.clearCache(true);
            myWebView.getSettings().setJavaScriptEnabled(true);
            // Exposes WebAppInterface to page scripts as the global object Android, so a page
            // calls, for example, Android.ClickBanner(...).
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Values are joined exactly as stored. A preference that was never saved contributes
            // an empty value, such as LaT=.
            String vistapublijason="Vista=8VistaPubli&TokenUserApp="+ TokenUserAPP+ "&w="+width2+"&h="+ height2 +"&a=2" + "&p=M2"+"&LaT="+Lat+"&LoN="+Lon;
            // The language code becomes a path segment; for example, IdiomaAPP "es" gives
            // .../8VistasManager.php/main/es?Vista=8VistaPubli&...
            String urlpublijason="https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+vistapublijason;
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    // If no app can open the link, the exception is only logged. True is still
                    // returned, so the web view does not load the link either.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // Loading starts only after the client is set, so the first navigation from the page
            // already follows the rule above.
            myWebView.loadUrl(urlpublijason);
            WebView mySecondWebView = (WebView) findViewById(R.id.WebViewSeccionCartaRestaurante);
            // clearCache(true) empties the WebView cache, disk files included, before this page is
            // requested.
            mySecondWebView.clearCache(true);
            mySecondWebView.getSettings().setJavaScriptEnabled(true);
            mySecondWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            if (getIntent().hasExtra("CodigoEANDevuelto")) {
                CodigoEANDevuelto = getIntent().getExtras().getString("CodigoEANDevuelto");
            }else{
                CodigoEANDevuelto="";
            }
            // TokenSeccion is the launching intent's TokenZona extra. If that extra is absent, the
            // text "null" is appended, because string concatenation turns a null reference into
            // that word.
            String vistaplatosseccionpuntuar="Moneda="+Moneda+"&Vista=8VistaPlatosSeccionCartaMarket"+"&TokenMarketActivo="+TokenMarketActivo+"&TokenElementoActivo=" + TokenElementoActivo +"&TokenEntidad="+TokenEntidad+"&TokenSeccion="+getIntent().getStringExtra("TokenZona")+"&CodigoEANDevuelto="+CodigoEANDevuelto;
            String urlplatosseccionpuntuar="https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+vistaplatosseccionpuntuar;
            // A default WebViewClient keeps every link clicked in the list inside this web view
            // instead of opening another app.
            mySecondWebView.setWebViewClient(new WebViewClient());
            mySecondWebView.loadUrl(urlplatosseccionpuntuar);

            final ImageView botoadd = (ImageView) findViewById(R.id.botoadd);
            final ImageView home = (ImageView) findViewById(R.id.home);
            final ImageView atras = (ImageView) findViewById(R.id.atras);
            final ImageView excell = (ImageView) findViewById(R.id.excell);

            // ACTION_DOWN dims the icon to half opacity (alpha 128 of 255), and ACTION_UP or
            // ACTION_CANCEL restores it to 255. The same handler is repeated for excell, home and
            // atras below.
            botoadd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128);  // change to semi-transparent here
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);  // revert here
                            view1.invalidate();
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still receives it after the visual change.
                    return false;
                }
            });
            excell.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128);  // change to semi-transparent here
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);  // revert here
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            home.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128);  // change to semi-transparent here
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);  // revert here
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            atras.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128);  // change to semi-transparent here
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);  // revert here
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    // Methods called from JavaScript in the web views
    public class WebAppInterface {
        /**
         * Context used for the toasts in ErrorEliminar; onCreate passes the activity itself for
         * both web views.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Builds a redirect URL on 8Redirecciones.php with to=PromoBanner, the banner's idStat
            // and TokenPromo, and the user token. It then opens that URL in whichever app handles
            // ACTION_VIEW, so this path does not go through the host check in
            // shouldOverrideUrlLoading.
            String UrlPromo="https://www.backend.example/core/8Redirecciones.php/main/"+getSharedPreferences("configuracioprincipal",MODE_PRIVATE ).getString("IdiomaAPP", "")+ "?to=PromoBanner"+ "&idStat="+idStat+ "&TokenPromo="+TokenPromo+"&TokenUserAPP="+ getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlPromo));
            startActivity(i);
        }

        @JavascriptInterface
        public void AddScannedEAN(String CodigoEAN) {
            // Opens ActivityModificarPlatoMarket in creation mode (creando "1") for the current
            // section, with the scanned code passed as EanCodigo. The other extras are the same as
            // in AddPlatoCarta.
            Intent IntentModPlatoMenu= new Intent(ActivityMarketsShop.this, ActivityModificarPlatoMarket.class);
            IntentModPlatoMenu.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
            IntentModPlatoMenu.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
            IntentModPlatoMenu.putExtra("creando", "1");
            IntentModPlatoMenu.putExtra("EanCodigo", CodigoEAN);
            IntentModPlatoMenu.putExtra("Fijo", getIntent().getStringExtra("Fijo"));

            startActivity(IntentModPlatoMenu);
        }

        @JavascriptInterface
        public void ErrorEliminar(String s){

            // Code "2" shows its own message. Codes "-1" to "-4" share one message with the code
            // and a closing parenthesis appended; for example, "-3" ends the text with -3). Any
            // other value shows no toast.
            if (s.equals("2"))  {Toast.makeText(mContext, getString(R.string._act_modcarta_error1) , Toast.LENGTH_SHORT).show();}
            if (s.equals("-1")) {Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+s+")" , Toast.LENGTH_SHORT).show();}
            if (s.equals("-2")) {Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+s+")" , Toast.LENGTH_SHORT).show();}
            if (s.equals("-3")) {Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+s+")" , Toast.LENGTH_SHORT).show();}
            if (s.equals("-4")) {Toast.makeText(mContext, getString(R.string.act_modcarta_error2)+s+")" , Toast.LENGTH_SHORT).show();}
        }

        @JavascriptInterface
        public void SeleccionaZona(String TokenZona, String NombreZonaWeb) {

            // Opens an existing item for editing (creando "0"). The value the page passes as
            // TokenZona is sent as TokenPlato, while the TokenZona and NombreZona extras come from
            // this activity's own intent.
            Intent i=new Intent(ActivityMarketsShop.this, ActivityModificarPlatoMarket.class );
            i.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
            i.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
            i.putExtra("TokenPlato", TokenZona);
            i.putExtra("creando", "0");
            i.putExtra("Fijo", getIntent().getStringExtra("Fijo"));
            startActivity(i);
        }

        @JavascriptInterface
        public void Recarga() {
            // JavaScript interface methods are called on a WebView background thread, and WebView
            // methods must run on the UI thread, so the reload is posted there.
            ActivityMarketsShop.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads only the section list; the other web view is left as it is.
                    WebView myWebView = (WebView) findViewById(R.id.WebViewSeccionCartaRestaurante);
                    myWebView.reload();
                }
            });
        }
    }

    /**
     * Opens ActivityModificarPlatoMarket to create a new item in this section, forwarding the
     * section's token, name and Fijo flag from the launching intent.
     */
    public void AddPlatoCarta (View view){

        Intent IntentModPlatoMenu= new Intent(ActivityMarketsShop.this, ActivityModificarPlatoMarket.class);
        IntentModPlatoMenu.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
        IntentModPlatoMenu.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
        IntentModPlatoMenu.putExtra("creando", "1");
        IntentModPlatoMenu.putExtra("Fijo", getIntent().getStringExtra("Fijo"));

        startActivity(IntentModPlatoMenu);

    }





    /**
     * Sends the section's new name and order to api.php. The confirm icon is disabled at the
     * start, and every outcome path re-enables it and dismisses the loading popup. The button
     * therefore cannot be pressed again until a reply or an error arrives.
     */
    public void SendCambiarNombre (View view) {
        hideSoftKeyboard(this);
        final ImageView confirmar = (ImageView) findViewById(R.id.imageView30);
        confirmar.setEnabled(false);

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

        final String TokenZona = getIntent().getStringExtra("TokenZona");
        final String NombreElemento = ((EditText)findViewById(R.id.SeccionCarta)).getText().toString();
        final String Orden = ((EditText)findViewById(R.id.EditOrden)).getText().toString();
        final String NSValueName = "8ModificarNombreElemento";
        final String NSValueForm = "YOUR_TOKEN_NS";
        String fijo=getIntent().getStringExtra("Fijo");
        final boolean traducirvalor = ((CheckBox) findViewById(R.id.checkbox_traducir)).isChecked();

        // When the Fijo extra trims to "1" (for example " 1 "), the name is not checked and
        // Traducir is forced to "0". Otherwise a blank name stops here with a toast, and the
        // checkbox decides Traducir.
        if (fijo != null && fijo.trim().equals("1")) {
            Traducir = "0";
        }else {

            if (NombreElemento.trim().equals("")){
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                confirmar.setEnabled(true);
                return;
            }

            if (traducirvalor){
                Traducir = "1";
            }else {
                Traducir = "0";
            }
        }

        // A fresh queue is created on each call. Both callbacks stop it once the single request
        // finishes, so its dispatcher threads do not keep running.
        RequestQueue MyRequestQueue = Volley.newRequestQueue(this);
        String MyUrl = "https://www.backend.example/core/api.php/main/" + IdiomaAPP;
        MyRequestQueue.getCache().clear();

        StringRequest myRequest = new StringRequest(Request.Method.POST,
                MyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyRequestQueue.stop();

                        // An empty body counts as a failure and shows the first error message.
                        if (response.isEmpty()) {
                            OcultarLoading(popupWindow);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.error1_errorPreRegistro1),
                                    Toast.LENGTH_LONG).show();
                            confirmar.setEnabled(true);
                            return;
                        }


                        try {
                            // A plain number in the response is an error code
                            Integer.parseInt(response);
                            // For example, a body of "-5" parses as a number, so the error toast
                            // ends with (-5). A JSON body throws NumberFormatException and is
                            // handled in the catch below.
                            OcultarLoading(popupWindow);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                            confirmar.setEnabled(true);

                        } catch (NumberFormatException e) {
                            try {
                                // Success requires a JSON object whose Resultado field equals "1",
                                // compared without regard to case. Body text that is not valid
                                // JSON, or a missing field, throws JSONException and lands in the
                                // catch below.
                                JSONObject jObject = new JSONObject(response);
                                String Resultado = jObject.getString("Resultado");

                                if (Resultado.equalsIgnoreCase("1")) {
                                    OcultarLoading(popupWindow);
                                    // Writing the new name into this activity's intent makes later
                                    // calls to AddPlatoCarta, AddScannedEAN and SeleccionaZona
                                    // forward the renamed NombreZona.
                                    getIntent().putExtra("NombreZona", NombreElemento);
                                    final TextView NomSeccion= (TextView) findViewById(R.id.nombrezona);
                                    NomSeccion.setText(NombreElemento);
                                    confirmar.setEnabled(true);
                                    String Mensaje = getResources().getString(R.string._act_modmenu_cambiook);
                                    Toast.makeText(getApplicationContext(), Mensaje, Toast.LENGTH_LONG).show();
                                } else {
                                    OcultarLoading(popupWindow);
                                    confirmar.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.act_modseccar_nomod), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException ex) {
                                OcultarLoading(popupWindow);
                                confirmar.setEnabled(true);
                                ex.printStackTrace();
                                Toast.makeText(getApplicationContext(), ex.getMessage()+ex.getCause(), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors arrive here. With the retry policy below, a request
                // that gets no answer within 7 seconds ends here after a single attempt.
                MyRequestQueue.stop();
                OcultarLoading(popupWindow);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                confirmar.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenNS", NSValueForm);
                params.put("cyrelioMTD", NSValueName);
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", ""));
                params.put("TokenZona", TokenZona );
                params.put("NombreElemento", NombreElemento );
                params.put("Orden", Orden );
                params.put("Traducir", Traducir );
                params.put("RegistrationGcmToken", "" );
                params.put("CreadoDesdeAPP", "1" );

                return params;
            }
        };

        // A 7000 ms timeout with 0 retries means the POST is attempted once, so the rename is not
        // resent after a timeout.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                7000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The popup is created and stored before the request is queued, because both callbacks
        // dismiss the popupWindow field.
        popupWindow = MostrarLoading(view);
        MyRequestQueue.add(myRequest);
    }


    /**
     * Hides the on-screen keyboard, but only when the input method reports that it is accepting
     * text. It uses the window token of the currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so this method does not finish this activity; it starts
        // ActivitySaleMarketMain instead.
        Intent a = new Intent(this, ActivitySaleMarketMain.class);
        startActivity(a);
    }

    public void back (View view){
        // Routes through onBackPressed, so the back icon and the system back key behave the same.
        // goHome starts the same screen directly.
        this.onBackPressed();
    }
    public void goHome (View view){
        Intent a = new Intent(this, ActivitySaleMarketMain.class);
        startActivity(a);
    }

    public void AbrirCargarExcell (View view){
        // Opens ActivityCargarExcellMarket with no extras, so it gets no section or token from
        // this screen.
        Intent a = new Intent(this, ActivityCargarExcellMarket.class);
        startActivity(a);
    }
    /**
     * Opens ActivityScanEAN with Retorno "1" and the market, element and entity tokens from
     * preferences. The section token comes from this intent's TokenZona extra.
     */
    public void ObreScan(View view){

        String TokenElementoActivo=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenEntidad=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");
        String TokenMarketActivo=getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenMarketActivo", "");

        Intent anim= new Intent(this, ActivityScanEAN.class);
        anim.putExtra("Retorno", "1");
        anim.putExtra("TokenMarketActivo",TokenMarketActivo);
        anim.putExtra("TokenElementoActivo",TokenElementoActivo);
        anim.putExtra("TokenEntidad",TokenEntidad);
        anim.putExtra("TokenSeccion",getIntent().getStringExtra("TokenZona"));
        startActivity(anim);
    }


    /**
     * Inflates the cargando layout into a full-size focusable popup, centred in the window that
     * holds view. Being focusable, it takes input while shown. It is returned so the caller can
     * keep it and dismiss it later.
     */
    public PopupWindow MostrarLoading(View view){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View Mview = inflater.inflate(R.layout.cargando, null);

        final PopupWindow popupWindow;
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;

        popupWindow = new PopupWindow(Mview, width, height, focusable);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
    /**
     * Dismisses the popup passed in; SendCambiarNombre's callbacks pass the popupWindow field set
     * just before the request was queued.
     */
    public void OcultarLoading(PopupWindow popupWindow){
        popupWindow.dismiss();

    }
}
