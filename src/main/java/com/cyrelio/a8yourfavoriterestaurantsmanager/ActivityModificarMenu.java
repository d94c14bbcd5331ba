/*
 * Edits one restaurant menu: it loads the menu's name, price, description and order from the
 * service API into form fields, and lets the user post changes back. The same screen shows two
 * WebViews, an ad banner and the menu's detail page. onCreate sets up the form by plan and
 * currency, sends a one-shot load request, opens both pages and adds press feedback to three image
 * buttons. SendModificarMenu checks the form, shows a loading popup, posts the edit and, on any
 * reply, hides the popup and re-enables the save button. Both pages call back into the activity
 * through WebAppInterface, and every setting comes from the "configuracioprincipal" preferences,
 * with the menu chosen by the "TokenMenu" intent extra.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

public class ActivityModificarMenu extends AppCompatActivity {

    /**
     * Written from the two translation checkboxes on each save and read by the edit request's
     * getParams, as "1" when checked and "0" when not; being static, they are shared by every
     * instance of this activity.
     */
    static String TraducirNombre;
    static String TraducirDescripcion;
    /**
     * Holds the loading popup made by MostrarLoading in SendModificarMenu; each response callback
     * of the edit request dismisses the popup through this field.
     */
    PopupWindow popupWindow;
    /**
     * Starts as "1" and is set to "0" in onCreate when the active plan is "2" or "3".
     */
    String CuentaGratuita = "1";
    /**
     * The queue for edit requests, created on the first save, reused for later saves and stopped
     * in onDestroy.
     */
    private RequestQueue queueModificar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences getSharedConfigPrincipal = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        // The language code defaults to empty and is appended to every service and view URL path,
        // so an empty value leaves the path ending in "/main/".
        String idiomaAPP = getSharedConfigPrincipal.getString("IdiomaAPP", "");
        String creando = getIntent().getStringExtra("creando");

        // Without the INTERNET permission the permission screen is started and the layout is never
        // inflated, so none of the setup below runs for this instance.
        int permissionCheck = ContextCompat.checkSelfPermission(ActivityModificarMenu.this, Manifest.permission.INTERNET);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityModificarMenu.this, PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_modificarmenu);

            // Stored latitude and longitude default to empty and are only passed on to the ad
            // page.
            String LatActual = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT","");
            String LonActual = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN","");

            // The single | evaluates both lookups. Plans "2" and "3" hide the premium labels and
            // leave translation enabled. Any other value, including an empty one, disables and
            // greys checkbox_traducir, and disables checkbox_traducir2.
            if (getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo","").equals("2") | getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo","").equals("3") ) {
                CuentaGratuita = "0";
                TextView TCP1 = (TextView) findViewById(R.id.checkbox_traducir_PREMIUM);
                TCP1.setVisibility(View.GONE);

                TextView TCP2 = (TextView) findViewById(R.id.checkbox_traducir2_PREMIUM);
                TCP2.setVisibility(View.GONE);
            }  else {
                CheckBox Traducir = (CheckBox)findViewById(R.id.checkbox_traducir);
                Traducir.setEnabled(false);
                Traducir.setTextColor(Color.GRAY);
                findViewById(R.id.checkbox_traducir2).setEnabled(false);
            }

            // Moneda
            String Moneda = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("Moneda","");
            String ObtenerMoneda = "";
            // "1" maps to €, "2" to $, and any other value, including an empty one, falls back to
            // €.
            switch (Moneda)
            {
                case "1":
                    ObtenerMoneda = "€";
                    break;
                case "2":
                    ObtenerMoneda = "$";
                    break;
                default:
                    ObtenerMoneda = "€";
                    break;
            }
            TextView Vista = (TextView)findViewById(R.id.SimboloMoneda);
            Vista.setText(ObtenerMoneda);


            final TextView title = (TextView) findViewById(R.id.titulo);

            final TextView imageText = (TextView) findViewById(R.id.myImageViewText2);

            getApplicationContext().getSharedPreferences("configuracioprincipal", 0);
            // A separate queue serves only the initial load; both callbacks stop it after the
            // single reply, so it does not outlive the request.
            RequestQueue queuePreRegistro = Volley.newRequestQueue(this);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/core/serviceAPI.php/main/"+idiomaAPP,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queuePreRegistro.stop();
                            // response
                            if (response.isEmpty()){
                                Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            } else {

                                // A body that parses as an integer is a server error code and is
                                // shown in brackets, so a reply of "-2" shows the error text
                                // followed by " (-2)". Only text that is not an integer goes on to
                                // the JSON parse.
                                try
                                {
                                    // Privamos de TODO por el error de Codigo mal escrito
                                    int Privar = Integer.parseInt(response);
                                    Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                } catch(NumberFormatException nfe) {
                                    try {
                                        // The reply must be a JSON object with NombreMenu, Campo67
                                        // (price), Campo62 (description) and Orden. getString
                                        // throws on the first missing key, so fields filled before
                                        // it keep their values and the later ones stay unset.
                                        JSONObject json = new JSONObject(response);
                                        String NombreMenu = json.getString("NombreMenu");
                                        final EditText NombreMenu_ = (EditText) findViewById(R.id.etNombreMenu);
                                        NombreMenu_.setText(NombreMenu);

                                        // Precio del Menu
                                        String Campo67 = json.getString("Campo67");
                                        final EditText Campo67_ = (EditText) findViewById(R.id.eTPreciodelMenu);
                                        Campo67_.setText(Campo67);

                                        // Descripcion del Menu
                                        String Campo62 = json.getString("Campo62");
                                        final EditText Campo62_ = (EditText) findViewById(R.id.eTDescripciondelMenu);
                                        Campo62_.setText(Campo62);

                                        // Orden
                                        String Orden = json.getString("Orden");
                                        final EditText Orden_ = (EditText) findViewById(R.id.EditOrden);
                                        Orden_.setText(Orden);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path also stops the load queue, so every outcome of the
                            // load ends the queue.
                            queuePreRegistro.stop();
                            // Voley Error
                            Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these pairs form-encoded as the POST body; cyrelioMTD picks the
                    // server action and TokenMenu from the launching intent picks the menu to
                    // load.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8ObtenerMenuManager");
                    params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP",""));
                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenEntidad",""));
                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenElementoActivo",""));
                    params.put("TokenMenu",getIntent().getStringExtra("TokenMenu"));
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");
                    return params;
                }
            };
            // Timeout of 7000 ms with zero retries, so one slow reply goes straight to the error
            // listener; the save request below allows 10000 ms.
            DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(7000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(defaultRetryPolicy);
            queuePreRegistro.add(postRequest);

            // Ancho de Pantalla
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);

            // Clearing the cache makes each opening fetch the page again. JavaScript is turned on
            // and WebAppInterface is bound under the name "Android" so the page's scripts can call
            // its annotated methods.
            myWebView.clearCache(true);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

            String DatosUsuario = "";
            // The values are joined into the URL query of a GET load, so the page receives them as
            // request parameters; a=2 and p=M5 are fixed and passed as they stand.
            DatosUsuario = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+width+"&h="+height+"&a=2&p=M5&LaT="+LatActual+"&LoN="+LonActual;
            final String postData = DatosUsuario;
            final String finalUrl = "https://api.example/core/views.php/main/"+idiomaAPP+"?"+postData;
            // Only https pages on the ad host load inside this WebView; any other link is handed
            // to another app.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "api.example".equalsIgnoreCase(uri.getHost())) {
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
            myWebView.loadUrl(finalUrl);

            // The detail page gets the same bridge, so its scripts can reload it, report delete
            // results and open a zone. A plain WebViewClient keeps every link inside this view.
            WebView myWebView2 = (WebView) findViewById(R.id.WebViewDetalleMenuManager);
            myWebView2.clearCache(true);
            myWebView2.getSettings().setJavaScriptEnabled(true);
            myWebView2.addJavascriptInterface(new WebAppInterface(this), "Android");

            String DatosUsuario2 = "";
            // The detail page is chosen by the active element, the entity and this screen's
            // TokenMenu extra.
            DatosUsuario2 = "Vista=8EdicionMenuManager&TokenElementoActivo="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "")+"&TokenEntidad="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "")+"&TokenMenu="+getIntent().getStringExtra("TokenMenu");
            final String postData2 = DatosUsuario2;
            final String finalUrl2 = "https://api.example/core/views.php/main/"+idiomaAPP+"?"+postData2;
            myWebView2.setWebViewClient(new WebViewClient());
            myWebView2.loadUrl(finalUrl2);

            final ImageView MiCarta = (ImageView)findViewById(R.id.botoadd);
            final ImageView home = (ImageView)findViewById(R.id.home);
            final ImageView MiExperiencia = (ImageView)findViewById(R.id.atras);
            // Press feedback: the drawable drops to alpha 128 on down and returns to 255 on up or
            // cancel, so a drag off the button still restores it. Returning false leaves the event
            // unconsumed, so normal click handling on the view still runs.
            MiCarta.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch (View v, MotionEvent me){
                    switch (me.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dim the image on touch down
                            ImageView v2 = (ImageView) v;
                            v2.getDrawable().setAlpha(128);
                            v2.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Restore the image on touch up
                            ImageView v3 = (ImageView) v;
                            v3.getDrawable().setAlpha(255);
                            v3.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Restore the image on cancel
                            ImageView v4 = (ImageView) v;
                            v4.getDrawable().setAlpha(255);
                            v4.invalidate();
                            break;
                    }
                    return false;
                }
            });

            // Same dim-and-restore feedback for the home button, again returning false so its
            // click still fires.
            home.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch (View v, MotionEvent me){
                    switch (me.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dim the image on touch down
                            ImageView v2 = (ImageView) v;
                            v2.getDrawable().setAlpha(128);
                            v2.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Restore the image on touch up
                            ImageView v3 = (ImageView) v;
                            v3.getDrawable().setAlpha(255);
                            v3.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Restore the image on cancel
                            ImageView v4 = (ImageView) v;
                            v4.getDrawable().setAlpha(255);
                            v4.invalidate();
                            break;
                    }
                    return false;
                }
            });

            // Same feedback for the back button.
            MiExperiencia.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch (View v, MotionEvent me){
                    switch (me.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dim the image on touch down
                            ImageView v2 = (ImageView) v;
                            v2.getDrawable().setAlpha(128);
                            v2.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Restore the image on touch up
                            ImageView v3 = (ImageView) v;
                            v3.getDrawable().setAlpha(255);
                            v3.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Restore the image on cancel
                            ImageView v4 = (ImageView) v;
                            v4.getDrawable().setAlpha(255);
                            v4.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Saves the form. VistaOrigen is only used as the anchor for the loading popup. The edit reply
     * arrives through the Volley listeners, which dismiss the popup through the popupWindow field.
     */
    public void SendModificarMenu(final View VistaOrigen) {

        // The keyboard is closed first so it does not stay over the loading popup.
        hideSoftKeyboard(this);

        final ImageView MiCarta2 = (ImageView)findViewById(R.id.botoadd);
        // The button is disabled here to block a second submit while the save is in flight. The
        // validation failure, empty reply, integer code, success, failure, JSON error and Volley error
        // branches below each enable it again.
        MiCarta2.setEnabled(false);

        SharedPreferences getSharedConfigPrincipal = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        final String idiomaAPP = getSharedConfigPrincipal.getString("IdiomaAPP", "");

        // Nombre del Menu
        EditText NombreMenu = (EditText) findViewById(R.id.etNombreMenu);
        final String NombreMenu3 = NombreMenu.getText().toString();

        // Precio del Menu
        EditText Campo67 = (EditText) findViewById(R.id.eTPreciodelMenu);
        final String Campo673 = Campo67.getText().toString();

        // Descripcion del Menu
        EditText Campo62 = (EditText) findViewById(R.id.eTDescripciondelMenu);
        final String Campo623 = Campo62.getText().toString();

        // Orden
        EditText Orden = (EditText) findViewById(R.id.EditOrden);
        final String Orden2 = Orden.getText().toString();

        // Estamos editando Menu
            if (NombreMenu3.trim().equals("") || Campo673.trim().equals("") || Orden2.trim().equals(""))
            {
                // Mostrar Error
                Toast.makeText(ActivityModificarMenu.this, getResources().getString(R.string.preregistro_error1),Toast.LENGTH_SHORT).show();
                // Name, price and order must be non-blank after trimming, but the description may
                // be empty. A price of "  " gives this toast, sends no request and shows no popup,
                // so only the button has to be released.
                MiCarta2.setEnabled(true);
            } else {

                // On free plans these checkboxes were disabled in onCreate, so the user cannot
                // change them and they keep whatever state the layout gives them.
                CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox_traducir);
                if (checkBox.isChecked())
                {
                    TraducirNombre = "1";
                }
                else
                {
                    TraducirNombre = "0";
                }

                CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkbox_traducir2);
                if (checkBox2.isChecked())
                {
                    TraducirDescripcion = "1";
                } else {
                    TraducirDescripcion = "0";
                }

                if (queueModificar == null) {
                    queueModificar = Volley.newRequestQueue(this);
                }
                RequestQueue queuePreRegistro = queueModificar;
                // The queue is created once per screen, and its response cache is cleared before
                // each save is queued.
                queuePreRegistro.getCache().clear();
                // Posts the edit to the same endpoint as the load. Each branch of the listeners
                // hides the popup and re-enables the button, so no outcome leaves the screen
                // blocked.
                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/core/serviceAPI.php/main/"+idiomaAPP,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // response
                                if (response.isEmpty()){
                                    OcultarLoading(popupWindow);
                                    Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                    MiCarta2.setEnabled(true);
                                } else {
                                    // Privamos de TODO por el error de Codigo mal escrito
                                    try
                                    {
                                        // As in the load, a body that is an integer is shown as an
                                        // error code, for example " (-1)" after the message, and
                                        // the JSON parse is skipped.
                                        int Privar = Integer.parseInt(response);
                                        OcultarLoading(popupWindow);
                                        Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                        MiCarta2.setEnabled(true);
                                    } catch(NumberFormatException nfe) {
                                        // El codigo de respuesta no es un entero, seguimos con el JSON
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // Only ResultadoEdicion "1" counts as saved. Any other
                                            // value shows the edit-failed toast, and a missing key
                                            // ends in the JSONException branch.
                                            String ResultadoEdicion = json.getString("ResultadoEdicion");
                                            if (ResultadoEdicion.equals("1"))
                                            {
                                                OcultarLoading(popupWindow);
                                                // Forzamos Recarga del WebView
                                                 WebView myWebView2 = (WebView) findViewById(R.id.WebViewDetalleMenuManager);
                                                 // The detail page is reloaded so it shows the values
                                                 // just saved.
                                                 myWebView2.reload();

                                                String texto = getResources().getString(R.string._act_modmenu_cambiook);
                                                Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), texto, Toast.LENGTH_LONG).show();
                                                MiCarta2.setEnabled(true);

                                            } else {
                                                OcultarLoading(popupWindow);
                                                Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string._act_modcarta_error), Toast.LENGTH_LONG).show();
                                                MiCarta2.setEnabled(true);
                                            }
                                        } catch (JSONException e) {
                                            OcultarLoading(popupWindow);
                                            MiCarta2.setEnabled(true);
                                            e.printStackTrace();
                                            Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Voley Error
                                OcultarLoading(popupWindow);
                                Toast.makeText(ActivityModificarMenu.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                                MiCarta2.setEnabled(true);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The field values go out as typed, untrimmed, so a name of " Lunch " is
                        // sent with its spaces. The two translation flags come from the static
                        // fields set just above.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("TokenNS", "YOUR_TOKEN_NS");
                        params.put("cyrelioMTD", "8EditarMenu");
                        params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenElementoActivo", ""));
                        params.put("TokenEntidad", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenEntidad",""));
                        params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP",""));
                        params.put("TokenMenu",getIntent().getStringExtra("TokenMenu"));
                        params.put("NombreMenu", NombreMenu3);
                        params.put("Precio", Campo673);
                        params.put("Descripcion", Campo623);
                        params.put("Orden", Orden2);
                        params.put("TraducirNombre", TraducirNombre);
                        params.put("TraducirDescripcion", TraducirDescripcion);
                        params.put("RegistrationGcmToken", "");
                        params.put("CreadoDesdeAPP", "1");
                        return params;
                    }
                };
                // Timeout of 10000 ms with no retries, so a failed save reaches the error listener
                // once and is not repeated automatically.
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                postRequest.setRetryPolicy(defaultRetryPolicy);
                // The popup is made and stored before the request is queued, so the field holds
                // this popup by the time a callback dismisses it.
                popupWindow = MostrarLoading(VistaOrigen);
                queuePreRegistro.add(postRequest);
            }

    }

    /**
     * Closes the soft keyboard only when the input method is accepting text, using the window
     * token of the view that has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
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
            // Shows any text the page passes as a short toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void Recarga() {
            //call the UI thread and execute
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     WebView myWebView2 = (WebView) findViewById(R.id.WebViewDetalleMenuManager);
                     myWebView2.reload();
                }
            });
        }

        @JavascriptInterface
        public void ErrorEliminar(String ResultadoEliminar) {
            // A result of "2" shows its own message. "-1" to "-4" each show the generic message
            // followed by the code and ")", so "-3" shows that text plus "-3)". Any other value,
            // "1" included, shows nothing.
            if (ResultadoEliminar.equals("2"))
            {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }
            if (ResultadoEliminar.equals("-1"))
            {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ResultadoEliminar + ")", Toast.LENGTH_SHORT).show();
            }
            if (ResultadoEliminar.equals("-2"))
            {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ResultadoEliminar + ")", Toast.LENGTH_SHORT).show();
            }
            if (ResultadoEliminar.equals("-3"))
            {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ResultadoEliminar + ")", Toast.LENGTH_SHORT).show();
            }
            if (ResultadoEliminar.equals("-4"))
            {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + ResultadoEliminar + ")", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void SeleccionaZona(String TokenZona, String NombreZona, String Orden, String FijoAux) {
            Intent i = new Intent(ActivityModificarMenu.this, ActivityAsignarPlatosSeccionMenu.class);
            i.putExtra("TokenZona",TokenZona);
            i.putExtra("NombreZona",NombreZona);
            i.putExtra("Orden",Orden);
            i.putExtra("Fijo",FijoAux);
            i.putExtra("TokenMenu",getIntent().getStringExtra("TokenMenu"));
            startActivity(i);
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Builds a redirect URL carrying the stat id, the promo token and the user token, then
            // hands it to ACTION_VIEW so another app opens it.
            String idiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String url = "https://api.example/core/redirects.php/main/"+idiomaAPP+"?to=PromoBanner&idStat=" +idStat+ "&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the edit queue needs stopping here, because the load queue stops itself in its own
        // callbacks.
        if (queueModificar != null) {
            queueModificar.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityModificarMenu.this, ActivityModificarMenus.class);
        startActivity(intent);
    }

    public void back(View vista){
        // View handler that sends the back button through the same navigation as the system back
        // key.
        onBackPressed();
    }

    public void goHome(View view) {
        // Starts the main screen without extra intent flags, so the screens already open stay in
        // the back stack.
        Intent i = new Intent(ActivityModificarMenu.this, MainActivity.class);
        startActivity(i);
    }

    public void SelAlerg1(View view)
    {

    }

    public PopupWindow MostrarLoading(View VistaOrigne)
    {

        // Inflates the cargando layout into a popup the size of the window. With focusable true,
        // the popup takes input and focus while it is shown.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cargando, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // The popup is centred over the window of the given view, and it is returned so the caller
        // can dismiss it later.
        popupWindow.showAtLocation(VistaOrigne, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    public void OcultarLoading(PopupWindow publicPopupWindow)
    {
        // Dismisses the popup it is given; every caller here passes the popupWindow field.
        publicPopupWindow.dismiss();
    }

}
