/*
 * Edits one menu section: its name, its order and whether it should be translated, then saves the
 * change to the server. The section's name, order, "Fijo" flag and menu and section tokens come
 * from the launching Intent. A fixed section ("Fijo" = "1") has its name locked and its translate
 * option hidden. The translate checkbox can only be used when PlanElementoActivo is "2" or "3".
 * The screen also loads an ad WebView and a WebView listing the section's dishes.
 * SendCambiarNombre posts the change with Volley while a loading popup is shown, reads the reply
 * as either a numeric error code or JSON with a "Resultado" field, and re-enables the save image
 * on every outcome.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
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

public class ActivityAsignarPlatosSeccionMenu extends AppCompatActivity {
    /**
     * The field is static, so it is shared by all instances. SendCambiarNombre sets it just before
     * queueing the request, and getParams reads it when Volley builds the body.
     */
    static String Traducir;
    /**
     * Holds the loading popup from the latest MostrarLoading call; every response and error path
     * dismisses it through OcultarLoading.
     */
    PopupWindow popupWindow;
    /**
     * Starts as "1" and becomes "0" only when the active plan is "2" or "3".
     */
    String CuentaGratuita = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the permission is missing, no layout is set and none of the setup below runs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermisosActivity.class));
        }
        else{

        setContentView(R.layout.activity_asignarplatosseccionmenu);

        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

        // Traducir solo disponible en los planes 2 y 3
        if (!getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2") & !getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3")) {
            // Both comparisons are plain booleans, so the non-short-circuit & gives the same
            // result as &&. For example, plan "1" or an empty plan makes both tests true, so the
            // checkbox is disabled and greyed, while plan "3" takes the else branch.
            CheckBox Checkbox_traducir = ((CheckBox) findViewById(R.id.checkbox_traducir));
            Checkbox_traducir.setEnabled(false);
            Checkbox_traducir.setTextColor(Color.GRAY);
        } else {
            // Paid plans also hide the premium label next to the checkbox.
            CuentaGratuita = "0";
            ((TextView) findViewById(R.id.checkbox_traducir_PREMIUM)).setVisibility(View.GONE);
        }


            ((TextView) findViewById(R.id.nombrezona)).setText(getIntent().getStringExtra("NombreZona"));

            // The editable name starts as the current section name, the same text shown in the
            // title above.
            EditText SeccionCarta = ((EditText) findViewById(R.id.SeccionCarta));
            SeccionCarta.setText(getIntent().getStringExtra("NombreZona"));

            ((EditText) findViewById(R.id.EditOrden)).setText(getIntent().getStringExtra("Orden"));

            // For a fixed section, the name field is locked and darkened, icon imageView17 is
            // hidden, and the translate checkbox and premium label are removed.
            if(getIntent().getStringExtra("Fijo").equals("1")){
                SeccionCarta.setEnabled(false);
                SeccionCarta.getBackground().setColorFilter(Color.parseColor("#E7E5E5"), PorterDuff.Mode.DARKEN);
                ((ImageView) findViewById(R.id.imageView17)).setVisibility(View.INVISIBLE);
                ((CheckBox) findViewById(R.id.checkbox_traducir)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.checkbox_traducir_PREMIUM)).setVisibility(View.GONE);
            }

            //DATOS TOKENS CUENTA

            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String IdiomaAPP = sharedPreferences.getString("IdiomaAPP", "");

            //Definir ancho web view
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // Sent as the w and h ad parameters, for example "w=1080&h=2340".
            int W = metrics.widthPixels;
            int H = metrics.heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            //Web View PUBLI

            WebView myWebViewPubli = (WebView) findViewById(R.id.WebViewPublicidad);
            myWebViewPubli.clearCache(true);
            myWebViewPubli.getSettings().setJavaScriptEnabled(true);
            myWebViewPubli.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Same ad request as the other screens but with p=M6. The values are concatenated
            // without encoding.
            String DatosWebPubli = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + W + "&h=" + H + "&a=2&p=M6&LaT=" + LaT + "&LoN=" + LoN;
            String URLPubli = "https://www.app-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + DatosWebPubli;
            myWebViewPubli.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links to the app host over https stay in the WebView. Every other URL goes
                    // to the system with ACTION_VIEW and returns true, even when no app handles it
                    // and the exception is only logged.
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.app-core.example".equalsIgnoreCase(uri.getHost())) {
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
            myWebViewPubli.loadUrl(URLPubli);

            //Web View Platos Menu

            WebView myWebViewPlatosMenuUnilink = (WebView) findViewById(R.id.WebViewPlatosMenu);
            myWebViewPlatosMenuUnilink.clearCache(true);
            myWebViewPlatosMenuUnilink.getSettings().setJavaScriptEnabled(true);
            myWebViewPlatosMenuUnilink.addJavascriptInterface(new WebAppInterface(this), "Android");

        // The entity tokens come from preferences, and the menu and section tokens come from
        // Intent extras; the TokenZona extra is sent as TokenSeccion.
        String MarkMenuPR = "Vista=8PlatosMenuManager&TokenElementoActivo=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "") + "&TokenEntidad=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "") + "&TokenMenu=" + getIntent().getStringExtra("TokenMenu") + "&TokenSeccion=" + getIntent().getStringExtra("TokenZona");
        String URLMarkMenuPR = "https://www.app-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + MarkMenuPR;

            // A default WebViewClient keeps navigation in the dishes page inside this WebView.
            myWebViewPlatosMenuUnilink.setWebViewClient(new WebViewClient());
            myWebViewPlatosMenuUnilink.loadUrl(URLMarkMenuPR);


        ImageView Iv1 = (ImageView)findViewById(R.id.atras);
        ImageView Iv2 = (ImageView)findViewById(R.id.imageView30);
        // Dims the back image to alpha 128 while pressed and restores 255 on release or cancel. It
        // returns false so the view's normal click handling still runs.
        Iv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128); // Makes the image 50% opaque
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(255); // Makes the image 100% opaque
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same press feedback for imageView30, the image that SendCambiarNombre disables while a
        // save is in progress.
        Iv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128); // Makes the image 50% opaque
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(255); // Makes the image 100% opaque
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

    }


    }

    /**
     * Acts only while the input method is accepting text, and hides it using the window token of
     * the view that currently has focus.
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

    /**
     * Called with the tapped view, which is used to anchor the loading popup. It validates the
     * input, sends one POST to managerAPI and reports the outcome in a toast.
     */
    public void SendCambiarNombre(final View v) {
        //ELIMINAR TECLADO
        hideSoftKeyboard(this);

        final ImageView Iv2 = (ImageView)findViewById(R.id.imageView30);
        // Disabled to stop a second submission; each exit below, including the empty-name return
        // and every callback branch, enables it again.
        Iv2.setEnabled(false);

        final String TokenZona = getIntent().getStringExtra("TokenZona");
        final String NombreElemento = ((EditText) findViewById(R.id.SeccionCarta)).getText().toString();
        final String Orden = ((EditText) findViewById(R.id.EditOrden)).getText().toString();
        final String EsSeccionMenu = "1";
        final String Fijo = getIntent().getStringExtra("Fijo");

        //Checkbox traducir
        boolean checked = ((CheckBox) findViewById(R.id.checkbox_traducir)).isChecked();

        //Anular traducir porque es un plato fijo que no se traduce
        if(Fijo.trim().equals("1")){
            // A fixed section always sends "0" and skips the name check, because its name field
            // cannot be edited.
            Traducir = "0";
        }
        else {
            // Blank names are rejected after trimming, so "   " becomes "" and shows
            // preregistro_error1 without sending.
            if (NombreElemento.trim().equals("")) {
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }

            // On plans other than "2" or "3" the checkbox is disabled, so the user cannot change
            // the value sent here.
            Traducir = (checked) ? "1" : "0";
        }

        final String CreadoDesdeAPP = "1";

            String IdiomaAPP_enviarWS = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            // Instantiate the RequestQueue.
            final RequestQueue queue = Volley.newRequestQueue(this);
            // A new queue is built for each save and stopped in whichever callback fires, so each
            // queue handles this single request.
            String url = "https://www.app-core.example/core/managerAPI.php/main/" + IdiomaAPP_enviarWS;

            // Request
            queue.getCache().clear();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Stops the per-call queue once a reply has arrived.
                            queue.stop();
                            // An empty body counts as a failure and shows
                            // error1_errorPreRegistro1.
                            if (response.isEmpty()) {
                                //ocultar loading
                                OcultarLoading(popupWindow);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1) , Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                                return;
                            }
                            // Una respuesta numérica es un código de error
                            try {
                                // Any body that parses as an integer is an error code. "400" means
                                // the order value is already used; any other number is shown with
                                // its code, for example "500" gives the error2 text followed by "
                                // (500)".
                                if (Integer.valueOf(Integer.parseInt(response)).equals(400)) {
                                    //ocultar loading
                                    OcultarLoading(popupWindow);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_ordenrepetido), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                } else {
                                    //ocultar loading
                                    OcultarLoading(popupWindow);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }
                            } catch (NumberFormatException numberFormatException) {
                                try {
                                    JSONObject JSON2A = new JSONObject(response);
                                    // Non-numeric bodies are parsed as JSON, and only a
                                    // "Resultado" of "1", compared ignoring case, counts as
                                    // success.
                                    String DatosJSONA = JSON2A.getString("Resultado");
                                    String Resultado = DatosJSONA;

                                    if (Resultado.equalsIgnoreCase("1")) {
                                        //ocultar loading
                                        OcultarLoading(popupWindow);

                                        // Updates this activity's own Intent, so later reads of
                                        // the NombreZona extra return the new name; the title
                                        // TextView is not changed here.
                                        getIntent().putExtra("NombreZona", NombreElemento);
                                        Iv2.setEnabled(true);

                                        String textoOk = getResources().getString(R.string._act_modmenu_cambiook);
                                        Toast.makeText(getApplicationContext(), textoOk, Toast.LENGTH_LONG).show();
                                    } else {
                                        //ocultar loading
                                        OcultarLoading(popupWindow);
                                        Iv2.setEnabled(true);
                                        // Any other Resultado value shows a fixed Spanish message.
                                        Toast.makeText(getApplicationContext(), "Error al guardar datos", Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    //ocultar loading
                                    OcultarLoading(popupWindow);
                                    // Reached when the body is not valid JSON or has no
                                    // "Resultado" key; the toast shows the exception message and
                                    // cause.
                                    Iv2.setEnabled(true);
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Called on a network failure or when the 7000 ms timeout passes without a
                    // reply.
                    queue.stop();
                    //ERROR message
                    //ocultar loading
                    OcultarLoading(popupWindow);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);

                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    // cyrelioMTD names the server action to run, here renaming an element.
                    params.put("cyrelioMTD", "8ModificarNombreElemento");
                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
                    params.put("TokenZona", TokenZona);
                    params.put("NombreElemento", NombreElemento);
                    params.put("Orden", Orden);
                    params.put("Traducir", Traducir);
                    // The registration token is sent empty; EsSeccionMenu and CreadoDesdeAPP are
                    // always "1".
                    params.put("RegistrationGcmToken", "");
                    params.put("EsSeccionMenu", EsSeccionMenu);
                    params.put("CreadoDesdeAPP", CreadoDesdeAPP);

                    return params;
                }
            };

        // A 7000 ms timeout with 0 retries means a single attempt. The loading popup is shown
        // after this step and before the request is queued, so its field is set before any
        // callback can dismiss it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //mostrar Loading
            popupWindow = MostrarLoading(v);

            // Add the request to the RequestQueue.
            queue.add(stringRequest);

    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Clickar Banner */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo){
            // The language and user token are read at click time and placed into the redirect URL
            // with the banner's idStat and TokenPromo.
            SharedPreferences sharedPreferences2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String IdiomaAPP_clickBanner = sharedPreferences2.getString("IdiomaAPP", "");

            String URLClickBanner = "https://www.app-core.example/core/8Redirecciones.php/main/" + IdiomaAPP_clickBanner  + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + sharedPreferences2.getString("TokenUserAPP", "");
            Intent Redireccion_Click_Banner = new Intent(Intent.ACTION_VIEW, Uri.parse(URLClickBanner));
            startActivity(Redireccion_Click_Banner);
        }


        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Uses the context passed at construction, this activity, and the short duration.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    //Volver atras
    public void back(final View v) {
        // Reopens the menu editor for the same TokenMenu and finishes this screen so it leaves the
        // back stack.
        Intent intent = new Intent(this, ActivityModificarMenu.class);
        intent.putExtra("TokenMenu", getIntent().getStringExtra("TokenMenu"));
        startActivity(intent);
        finish();
    }

    /**
     * Inflates the cargando layout into a focusable popup that fills the window and is centred
     * over the window that holds v. The caller keeps the returned popup so it can be dismissed
     * later.
     */
    public PopupWindow MostrarLoading(View v){
        LayoutInflater inflater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View inflatedView = inflater.inflate(R.layout.cargando, null);

        final PopupWindow popupWindow = new PopupWindow(
                inflatedView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true );



        popupWindow.showAtLocation( v, Gravity.CENTER, 0, 0);

        return popupWindow;
    }

    public void OcultarLoading(PopupWindow v){

        // Callers pass the popupWindow field set by MostrarLoading.
        v.dismiss();
    }
}
