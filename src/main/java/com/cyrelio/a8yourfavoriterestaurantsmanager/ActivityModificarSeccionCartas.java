/*
 * Lets the user rename and reorder one menu section and browse its dishes. The screen is driven by
 * intent extras (NombreZona, Orden, Fijo, TokenZona, Aviso) and by values in the
 * "configuracioprincipal" shared preferences. onCreate fills the form and loads two WebViews, an
 * advert banner and the section's dish list, and both expose WebAppInterface to page scripts as
 * "Android". SendCambiarNombre posts the name, order and translation flag through a lazily created
 * Volley queue and shows a loading popup that the response or error callback hides. On success it
 * writes the new values back into the intent so later launches of ActivityModificarPlato carry
 * them.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ActivityModificarSeccionCartas extends AppCompatActivity {

    /**
     * Holds the loading popup that SendCambiarNombre opens just before queueing its request; the
     * response and error callbacks dismiss whatever popup this field holds when they run.
     */
    PopupWindow popupWindow;
    private String TipoEstablecimiento;
    /**
     * Starts as "1" and is set to "0" in onCreate when the active plan is "2" or "3".
     */
    String CuentaGratuita = "1";
    /**
     * "1" or "0", set by SendCambiarNombre before the request is queued and read by getParams when
     * Volley builds the form body; being static, it is shared by every instance of this activity.
     */
    static String Traducir;
    /**
     * Created on the first rename, reused by later ones, and stopped in onDestroy.
     */
    private RequestQueue colaPeticiones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields the empty string, so any stored value other than "1", including
        // none, relabels the add button with the _addproducto text.
        TipoEstablecimiento = (getSharedPreferences("configuracioprincipal",
                Context.MODE_PRIVATE).getString("TipoEstablecimiento", ""));
        // Without the INTERNET permission, PermisosActivity is started and no layout is set, so
        // none of the views, WebViews or listeners below are created.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            this.startActivity(new Intent(this, PermisosActivity.class));
        } else {
            this.setContentView(R.layout.activity_modificarseccioncartas);

            // Stored coordinates, passed as LaT and LoN in the advert query; both are empty
            // strings when nothing is stored.
            final String La = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            final String Lo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            if (!TipoEstablecimiento.equals("1")) {
                TextView Addplato = findViewById(R.id.addplato);
                Addplato.setText(getString(R.string._addproducto));
            }

            // La traduccion solo esta disponible en los planes 2 y 3
            if (getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2") |
                    getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3")) {
                // With plan 2 or 3 the premium-only label is hidden and the translation checkbox
                // stays usable; otherwise the checkbox is disabled and greyed so the user cannot
                // change it.
                CuentaGratuita = "0";
                TextView CheckBoxPremium = findViewById(R.id.checkbox_traducir_PREMIUM);
                CheckBoxPremium.setVisibility(View.GONE);
            } else {
                CheckBox checkbox = findViewById(R.id.checkbox_traducir);
                checkbox.setEnabled(false);
                checkbox.setTextColor(Color.GRAY);
            }

            // Nombre
            TextView TVnombre = findViewById(R.id.nombrezona);
            // The same extra fills the fixed header and the editable field; the header is changed
            // again only after the server confirms a rename.
            TVnombre.setText(getIntent().getStringExtra("NombreZona"));
            EditText ETCarta = findViewById(R.id.SeccionCarta);
            ETCarta.setText(getIntent().getStringExtra("NombreZona"));

            EditText ETOrden = findViewById(R.id.EditOrden);
            ETOrden.setText(getIntent().getStringExtra("Orden"));

            // A Fijo value of "1" marks a fixed section: the name field is disabled and tinted,
            // the pencil image and both translation controls are hidden, while the order field
            // stays editable. SendCambiarNombre also skips the empty-name check for such sections
            // and forces Traducir to "0".
            if (getIntent().getStringExtra("Fijo").equals("1")) {
                // si es una seccion fija no podemos editarla:

                // desactivamos imagen lapiz
                ETCarta.setEnabled(false);
                ETCarta.getBackground().setColorFilter(Color.parseColor("#E7E5E5"), PorterDuff.Mode.DARKEN);
                ImageView imageView17 = findViewById(R.id.imageView17);
                imageView17.setVisibility(View.INVISIBLE);
                CheckBox checkBox = findViewById(R.id.checkbox_traducir);
                checkBox.setVisibility(View.GONE);
                TextView checkbox_traducir_PREMIUM = findViewById(R.id.checkbox_traducir_PREMIUM);
                checkbox_traducir_PREMIUM.setVisibility(View.GONE);
            }


            // Aviso recibido:
            String Mensaje = "";
            // Optional message from the launching screen, shown once as a long toast when present
            // and not empty.
            Mensaje = getIntent().getStringExtra("Aviso");
            if ((Mensaje != null) && (!TextUtils.isEmpty(Mensaje))) {
                Toast.makeText(getApplicationContext(), Mensaje, Toast.LENGTH_LONG).show();
            }

            // Screen width and height in pixels, sent as w and h in the advert request.
            int w = this.getResources().getDisplayMetrics().widthPixels;
            int h = this.getResources().getDisplayMetrics().heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String Moneda = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("Moneda", "");

            // Publicidad
            WebView vistaPlatos = findViewById(R.id.WebViewPublicidad);
            vistaPlatos.clearCache(true);
            WebSettings settings = vistaPlatos.getSettings();
            settings.setJavaScriptEnabled(true);
            // Registering WebAppInterface under "Android" lets the page's JavaScript call its
            // annotated methods, such as Android.ClickBanner(...).
            vistaPlatos.addJavascriptInterface(new WebAppInterface(this), "Android");
            final String a = "2";
            final String p = "M2";
            String argumentos;
            String URL;
            String Vista;
            Vista = "8VistaPubli";
            argumentos = "Vista=" + Vista + "&TokenUserApp=" + TokenUserAPP + "&w=" + w + "&h=" + h + "&a=" + a + "&p=" + p + "&LaT=" + La + "&LoN=" + Lo;
            URL = "https://www.api-host.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + argumentos;
            // Links on the advert's own host stay inside the WebView; any other page is handed to
            // a browser.
            final String hostPublicidad = Uri.parse(URL).getHost();
            vistaPlatos.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // If the advert URL has no host, hostPublicidad is null and every link from
                    // the banner is handed to another app.
                    if (hostPublicidad != null && hostPublicidad.equals(Uri.parse(url).getHost())) {
                        return false;
                    }
                    // ACTION_VIEW lets the system choose an app for the link; returning true stops
                    // the WebView from loading it as well.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });
            vistaPlatos.loadUrl(URL);

            // Platos de la seccion
            WebView vistaPlatosSeccionCartaRestaurante = findViewById(R.id.WebViewSeccionCartaRestaurante);
            vistaPlatosSeccionCartaRestaurante.clearCache(true);
            WebSettings settings2 = vistaPlatosSeccionCartaRestaurante.getSettings();
            settings2.setJavaScriptEnabled(true);
            vistaPlatosSeccionCartaRestaurante.addJavascriptInterface(new WebAppInterface(this), "Android");
            String arg;
            // The dish-list query carries the currency, the active element and entity tokens from
            // preferences, and the section token from the TokenZona extra.
            arg = "Moneda=" + Moneda + "&Vista=8VistaPlatosSeccionCartaRestaurante&TokenElementoActivo=";
            arg += getSharedPreferences("configuracioprincipal",
                    Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            arg += "&TokenEntidad=";
            arg += getSharedPreferences("configuracioprincipal",
                    Context.MODE_PRIVATE).getString("TokenEntidad", "");
            arg += "&TokenSeccion=" + getIntent().getStringExtra("TokenZona");
            String url;
            url = "https://www.api-host.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + arg;
            // A plain WebViewClient keeps every navigation of the dish list inside this WebView,
            // unlike the advert view, which sends foreign links out.
            vistaPlatosSeccionCartaRestaurante.setWebViewClient(new WebViewClient());
            vistaPlatosSeccionCartaRestaurante.loadUrl(url);


            // Botones
            final ImageView BotonAdd = findViewById(R.id.botoadd);
            final ImageView BotonHome = findViewById(R.id.home);
            final ImageView BotonAtras = findViewById(R.id.atras);
            ImageView BotonEditarZona= findViewById(R.id.imageView30);
            // Dims the button's drawable to alpha 128 of 255 on press and restores 255 on release
            // or cancel; returning false leaves the event unconsumed, so normal click handling
            // still runs.
            BotonAdd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(128);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            v.invalidate();

                            break;
                        }
                    }

                    return false;
                }
            });
            // Same press feedback as the add button.
            BotonHome.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(128);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            v.invalidate();
                            break;
                        }
                    }

                    return false;
                }
            });

            // Same press feedback as the add button.
            BotonAtras.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(128);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            v.invalidate();
                            break;
                        }
                    }

                    return false;
                }
            });

            // Same press feedback as the add button, here on the image that triggers the rename.
            BotonEditarZona.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(128);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            final ImageView view = (ImageView) v;
                            view.getDrawable().setAlpha(255);
                            v.invalidate();
                            break;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Opens ActivityModificarPlato in create mode ("creando" is "1", no TokenPlato), passing on
     * this section's token, name, Fijo flag and order as the intent currently holds them.
     */
    public void AddPlatoCarta(View v) {

        Intent intent;
        intent = new Intent(ActivityModificarSeccionCartas.this, ActivityModificarPlato.class);
        intent.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
        intent.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
        intent.putExtra("creando", "1");
        intent.putExtra("Fijo", getIntent().getStringExtra("Fijo"));
        intent.putExtra("Orden", getIntent().getStringExtra("Orden"));
        startActivity(intent);
    }

    /**
     * Validates the form, sends the rename to the API and updates the screen from the reply; takes
     * the clicked view so the loading popup can be anchored to its window.
     */
    public void SendCambiarNombre(View v) {

        hideSoftKeyboard(ActivityModificarSeccionCartas.this);
        final ImageView Iv2 = findViewById(R.id.imageView30);
        // The rename image is disabled to block repeat submissions; each exit path below, namely
        // the empty-name check, every response branch and the error callback, enables it again.
        Iv2.setEnabled(false);
        final String IdiomaAPP = getSharedPreferences("configuracioprincipal",
                Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        final String TokenZona = getIntent().getStringExtra("TokenZona");
        final String NombreElemento = ((EditText) findViewById(R.id.SeccionCarta)).getText().toString();
        final String Orden = ((EditText) findViewById(R.id.EditOrden)).getText().toString();
        final String Principal = getIntent().getStringExtra("Fijo");
        // Read even for fixed sections, where the checkbox is hidden; the value is ignored there.
        final boolean checkBoxValue = ((CheckBox) findViewById(R.id.checkbox_traducir)).isChecked();


        // Fixed sections skip name validation and always send Traducir "0".
        if (Principal.trim().equals("1")) {

            Traducir = "0";

        } else {

            // A name made only of spaces counts as empty; returning here happens before the popup
            // is shown, so there is nothing to dismiss.
            if ((NombreElemento.trim().equals(""))) {
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }

            if (checkBoxValue) {
                Traducir = "1";
            } else {
                Traducir = "0";
            }

        }

        // Instantiate the RequestQueue.
        if (colaPeticiones == null) {
            // Created once per activity instance on the first rename and reused after that.
            colaPeticiones = Volley.newRequestQueue(ActivityModificarSeccionCartas.this);
        }
        RequestQueue queue = colaPeticiones;
        String url;
        url = "https://www.api-host.example/core/api.php/main/" + IdiomaAPP;
        // The queue is shared by every rename, and its cache is cleared so no earlier response can
        // be reused.
        queue.getCache().clear();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    // The reply is read in order: an empty body shows a generic error; a body that
                    // parses as an integer is an error code; anything else must be JSON whose
                    // Resultado decides success.
                    @Override
                    public void onResponse(String response) {
                        // Cuando tenemos respuesta :
                        if (response.isEmpty()) {

                            OcultarLoading(popupWindow);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);

                        } else {

                            try {
                                // Una respuesta numerica es un codigo de error
                                Integer.parseInt(response);
                                // Parsing succeeded, so the whole body was an integer such as
                                // "-2", and the toast shows the message followed by " (-2)"; a
                                // body like "1.5" or a JSON object throws and falls through to the
                                // JSON branch.
                                OcultarLoading(popupWindow);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);

                            } catch (NumberFormatException e) {
                                try {
                                    JSONObject Jresponse = new JSONObject(response);
                                    // getString throws JSONException when Resultado is missing,
                                    // which lands in the catch below like any malformed body.
                                    String Resultado = Jresponse.getString("Resultado");

                                    // Only a Resultado of "1" counts as success; any other value
                                    // shows the not-modified message.
                                    if (Resultado.equalsIgnoreCase("1")) {
                                        OcultarLoading(popupWindow);

                                        // The intent extras are updated so that later launches of
                                        // ActivityModificarPlato, from AddPlatoCarta or
                                        // SeleccionaZona, carry the new name and order and not the
                                        // ones this screen was opened with.
                                        getIntent().putExtra("NombreZona", NombreElemento).putExtra("Orden", Orden);
                                        // Only the header needs refreshing here, because the edit
                                        // field already shows the name that was sent.
                                        TextView TVnombre = findViewById(R.id.nombrezona);
                                        TVnombre.setText(NombreElemento);
                                        Iv2.setEnabled(true);


                                        String cambiook = getResources().getString(R.string._act_modmenu_cambiook);
                                        Toast.makeText(getApplicationContext(), cambiook, Toast.LENGTH_LONG).show();

                                    } else {
                                        OcultarLoading(popupWindow);
                                        Iv2.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.act_modseccar_nomod), Toast.LENGTH_LONG).show();


                                    }
                                } catch (JSONException je) {
                                    OcultarLoading(popupWindow);
                                    Iv2.setEnabled(true);
                                    je.printStackTrace();
                                    // Shows the exception message followed by its cause; when
                                    // there is no cause, Java string concatenation appends the
                                    // text "null".
                                    Toast.makeText(getApplicationContext(), je.getMessage() + je.getCause(), Toast.LENGTH_LONG).show();

                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures, HTTP errors and timeouts; with the retry policy
                // below there is a single attempt.
                OcultarLoading(popupWindow);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);


            }
        }) {
            // Volley calls this when it encodes the POST body on its own thread after the request
            // is queued, so the preference values and Traducir are read at send time rather than
            // at click time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8ModificarNombreElemento");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal",
                        Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
                params.put("TokenZona", TokenZona);
                params.put("NombreElemento", NombreElemento);
                params.put("Orden", Orden);
                params.put("Traducir", Traducir);
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;

            }
        };


        // 7000 ms timeout with zero retries; the 1.0 backoff multiplier has no effect when nothing
        // is retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, 1.0f));
        // The popup is stored before the request is queued, so the callbacks, which Volley
        // delivers later on the main thread, find it in the field.
        popupWindow = MostrarLoading(v);

        // Add the request to the RequestQueue.
        queue.add(stringRequest);


    }


    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent after
        // the activity is gone.
        if (colaPeticiones != null) {
            colaPeticiones.stop();
        }
        super.onDestroy();
    }

    /**
     * The key "input_method" is the value of Context.INPUT_METHOD_SERVICE; the keyboard is hidden
     * only while the input method is accepting text, using the focused view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Starts ActivityModificarCartas instead of calling super, so this activity is not finished
     * and stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ActivityModificarSeccionCartas.this, ActivityModificarCartas.class));
    }

    /**
     * Delegates so the on-screen back image and the system back key lead to the same screen.
     */
    public void back(View v) {

        onBackPressed();
    }

    /**
     * Opens MainActivity on top of the current stack; this activity is not finished.
     */
    public void goHome(View v) {

        startActivity(new Intent(ActivityModificarSeccionCartas.this, MainActivity.class));
    }


    /**
     * Inflates the cargando layout into a full-screen, focusable popup centred over the window of
     * v; being focusable, it takes touches and blocks the screen beneath until OcultarLoading
     * dismisses it.
     */
    public PopupWindow MostrarLoading(View v) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.cargando, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


        return popupWindow;
    }

    public void OcultarLoading(PopupWindow popupWindow) {

        // Dismisses the popup the caller passes in, which is the one stored by SendCambiarNombre.
        popupWindow.dismiss();
    }


    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            // The context is kept only for the toasts shown by ErrorEliminar.
            mContext = c;
        }


        // MOSTRAR POR PANTALLA ERRORES DE ELIMINACION
        @JavascriptInterface
        public void ErrorEliminar(String Error) {
            // Code "2" has its own message; "-1" to "-4" share one message with the code and a
            // closing parenthesis appended, so "-3" shows that text followed by "-3)"; any other
            // value shows nothing.
            if (Error.equals("2")) {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();

            }
            if (Error.equals("-1")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + Error + ")", Toast.LENGTH_SHORT).show();

            }
            if (Error.equals("-2")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + Error + ")", Toast.LENGTH_SHORT).show();

            }
            if (Error.equals("-3")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + Error + ")", Toast.LENGTH_SHORT).show();

            }
            if (Error.equals("-4")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + Error + ")", Toast.LENGTH_SHORT).show();

            }

        }

        // SELECCIONAR PLATO PARA MODIFICAR
        @JavascriptInterface
        public void SeleccionaZona(String pToken, String Sec) {

            // Opens ActivityModificarPlato in edit mode ("creando" is "0") for the dish whose
            // token the page passes as pToken, along with the section extras, which include any
            // name and order updated by a successful rename.
            Intent intent;
            intent = new Intent(ActivityModificarSeccionCartas.this, ActivityModificarPlato.class);
            intent.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
            intent.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
            intent.putExtra("TokenPlato", pToken);
            intent.putExtra("creando", "0");
            intent.putExtra("Fijo", getIntent().getStringExtra("Fijo"));
            intent.putExtra("Orden", getIntent().getStringExtra("Orden"));
            startActivity(intent);

        }

        // RECARGAR WEBVIEW
        @JavascriptInterface
        public void Recarga() {
            // WebView methods must run on the main thread, while bridge calls arrive on another
            // thread, so the reload is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          WebView vistaPlatosSeccionCartaRestaurante = findViewById(R.id.WebViewSeccionCartaRestaurante);

                          vistaPlatosSeccionCartaRestaurante.reload();
                      }
                  }
            );
        }

        // WEBVIEW PUBLICIDAD
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {

            // Builds a redirect request carrying to=PromoBanner, the statistics id, the promotion
            // token and the user token, then opens it in an external app through ACTION_VIEW
            // instead of inside the banner WebView.
            String url = "https://www.api-host.example/core/8Redirecciones.php/main/" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "") + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        }
    }
}
