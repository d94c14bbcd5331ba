/*
 * Lets the user manage the tables of one restaurant zone: rename the zone, add tables with a seat
 * range, and browse, edit or delete the existing tables in a backend-rendered page. onCreate reads
 * the zone token and name from the launching intent and per-user tokens from the
 * "configuracioprincipal" preferences, then loads two WebViews, an ad banner and the table list,
 * both bridged to Java through WebAppInterface under the name "Android". That bridge lets the
 * pages open promo links, report delete errors, reload the list or open the single-table editor.
 * SendCambiarNombre and AddMesa each POST a form to the backend API on a fresh Volley queue and
 * decode the reply as empty, a numeric code, or JSON whose "Resultado" is "1" on success. The
 * launching intent doubles as shared state, since renaming writes the new name back into it for
 * later readers.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityModificarMesas extends AppCompatActivity {

    /**
     * Plan flag kept as a string: "1" by default, switched to "0" in onCreate when the stored plan
     * is "2" or "3"; AddMesa reads it.
     */
    String CuentaGratuita = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call must come first so the activity is set up before any view or permission
        // work.
        super.onCreate(savedInstanceState);

        // If the permission is missing, the permissions screen is started and the rest of
        // onCreate, including setContentView, is skipped, so none of the views used later exist in
        // that case.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // This activity is not finished here, so it stays underneath the permissions screen
            // with no content view.
            startActivity(new Intent(ActivityModificarMesas.this, PermisosActivity.class));
        } else {

            setContentView(R.layout.activity_modificarmesas);

            // Coordinates come from preferences as strings and go into the banner query unchanged;
            // a missing key yields an empty value.
            String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");

            // The single | evaluates both lookups even when the first matches; either plan value
            // "2" or "3" flips the flag to "0", and any other value, including a missing key read
            // as "", keeps "1".
            if (getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2") | getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3")) {
                CuentaGratuita = "0";
            }

            // Both extras can be null if the caller did not set them; the name is then shown as
            // empty text, and the token is concatenated into the URL below as the literal "null".
            String zonaToken = getIntent().getStringExtra("TokenZona");
            String zonaNombre = getIntent().getStringExtra("NombreZona");

            ((TextView) findViewById(R.id.textView2)).setText(zonaNombre);
            ((EditText) findViewById(R.id.titulozona)).setText(zonaNombre);

            // Screen size in pixels is sent to the banner page, presumably so it can size its
            // content.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            // The cache is cleared before each load so the banner is fetched fresh every time the
            // screen is created.
            WebView vistaPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
            vistaPublicidad.clearCache(true);
            vistaPublicidad.getSettings().setJavaScriptEnabled(true);
            // The same bridge class is attached to both WebViews, so either page can call any of
            // its annotated methods.
            vistaPublicidad.addJavascriptInterface(new WebAppInterface(ActivityModificarMesas.this), "Android");
            // Query values are concatenated without URL encoding, so tokens or coordinates must
            // already be URL-safe to arrive intact.
            String PublicidadEnvioParams = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + width + "&h=" + height + "&a=2&p=M21&LaT="+LaT+"&LoN="+LoN;
            String UrlVistaPublicidad = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + PublicidadEnvioParams;
            // Each WebView gets its own client from clienteVistas, which keeps backend navigation
            // inside the view and hands other links to the system.
            vistaPublicidad.setWebViewClient(clienteVistas());
            vistaPublicidad.loadUrl(UrlVistaPublicidad);

            // Despite the variable name, this view shows the table list of the zone identified by
            // TokenZonaActiva, scoped by the active element and entity tokens.
            WebView vistaZonas = (WebView) findViewById(R.id.WebViewMesasRestaurante);
            vistaZonas.clearCache(true);
            vistaZonas.getSettings().setJavaScriptEnabled(true);
            vistaZonas.addJavascriptInterface(new WebAppInterface(ActivityModificarMesas.this), "Android");
            String ZonasEnvioParams = "Vista=8VistaMesasRestaurante&TokenElementoActivo=" + this.getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "") + "&TokenEntidad=" + this.getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "") + "&TokenZonaActiva=" + zonaToken;
            String UrlVistaZonas = "https://www.backend.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + ZonasEnvioParams;
            vistaZonas.setWebViewClient(clienteVistas());
            vistaZonas.loadUrl(UrlVistaZonas);

            // Both spinners are preselected to position 1; AddMesa sends the selected positions,
            // not the item labels, and resets both spinners to 1 after a successful add.
            Spinner spinner = (Spinner) findViewById(R.id.qr_spinner_personasmesa);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ActivityModificarMesas.this, R.array.qr_spinner_personasmesa, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(1);

            Spinner spinner2 = (Spinner) findViewById(R.id.qr_spinner_personasmesa2);
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(ActivityModificarMesas.this, R.array.qr_spinner_personasmesa2, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter2);
            spinner2.setSelection(1);

        }

    }

    /**
     * Builds the shared navigation policy for both WebViews.
     */
    private WebViewClient clienteVistas() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links to the backend host over https return false, so the WebView loads them
                // itself; any other scheme or host falls through to an external app.
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                // If no app can handle the link, the exception is only logged; true is still
                // returned, so the WebView does not load it either.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    public class WebAppInterface {
        /**
         * Context given at construction, the enclosing activity, used for toasts; getString and
         * startActivity calls resolve on the outer activity.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Preferences are read on each click, so a language or user token changed since
            // onCreate is used here; idStat and TokenPromo are appended unencoded.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.backend.example/core/8Redirecciones.php/main/" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "") + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "")));
            // Opens the redirect URL in whatever app handles ACTION_VIEW; unlike clienteVistas, an
            // ActivityNotFoundException here is not caught.
            startActivity(i);
        }

        @JavascriptInterface
        public void ErrorEliminar(String CodigoError) {
            // Code "2" has its own message; codes "-1" to "-4" share one message with the code and
            // a closing parenthesis appended, e.g. "-3" shows that text followed by "-3)". Any
            // other code shows nothing, and a null code throws NullPointerException at this first
            // equals.
            if (CodigoError.equals("2")) {
                Toast.makeText(mContext, getString(R.string._act_modcarta_error1), Toast.LENGTH_SHORT).show();
            }
            if (CodigoError.equals("-1")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + CodigoError + ")", Toast.LENGTH_SHORT).show();
            }
            if (CodigoError.equals("-2")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + CodigoError + ")", Toast.LENGTH_SHORT).show();
            }
            if (CodigoError.equals("-3")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + CodigoError + ")", Toast.LENGTH_SHORT).show();
            }
            if (CodigoError.equals("-4")) {
                Toast.makeText(mContext, getString(R.string.act_modcarta_error2) + CodigoError + ")", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void Recarga() {
            //Al ser invocado desde un subthread, surgira un error. Esto corrige el error forzando que se recargue el contenido de la WebView desde el hilo principal.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up by id at run time, so the bridge holds no reference of
                    // its own to the list WebView.
                    WebView vistaElementos = (WebView) findViewById(R.id.WebViewMesasRestaurante);
                    vistaElementos.reload();
                }
            });

        }


        @JavascriptInterface
        public void EditarMesa(String TokenStock, String TokenServicio) {

            //Lanzamos la actividad modificar Mesa.
            Intent intent = new Intent(ActivityModificarMesas.this, ActivityModificarMesa.class);
            // The stock and service tokens come straight from the page; the zone extras are
            // forwarded so the table editor knows which zone it belongs to.
            intent.putExtra("idStock", TokenStock);
            intent.putExtra("idElementoMantenimiento", TokenServicio);
            // Forwarding reads the current intent, so a name changed by SendCambiarNombre is the
            // one passed on.
            intent.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
            intent.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
            startActivity(intent);

        }


    }

    /**
     * Click handler that renames the zone; the View parameter suggests it is wired from layout
     * XML.
     */
    public void SendCambiarNombre(View V) {

        // The rename button is disabled until the request resolves, which blocks duplicate
        // submissions; every exit path below re-enables it.
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView3);
        Iv2.setEnabled(false);

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

        final String TokenZona = getIntent().getStringExtra("TokenZona");

        final String NombreElemento = ((EditText) findViewById(R.id.titulozona)).getText().toString();
        // A name made only of whitespace counts as empty and is rejected before any network call.
        if (NombreElemento.trim().equals("")) {
            Toast.makeText(ActivityModificarMesas.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);
        } else {
            // A new queue is made per click and stopped in both listeners, so its dispatcher
            // threads do not outlive the one request.
            final RequestQueue requestQueue = Volley.newRequestQueue(ActivityModificarMesas.this);
            String loginUrls = "https://www.backend.example/core/api.php/main/" + IdiomaAPP;
            // Clearing the cache before adding keeps a stored response from being served instead
            // of a fresh server reply.
            requestQueue.getCache().clear();
            requestQueue.add(new StringRequest(Request.Method.POST, loginUrls,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            requestQueue.stop();
                            // An empty body is treated as a failure of its own, distinct from
                            // coded errors.
                            if (response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            } else {
                                try {
                                    // A body that parses as an integer is an error code from the
                                    // server; e.g. "-5" shows the error text followed by " (-5)".
                                    // Only a non-numeric body reaches the JSON branch.
                                    Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                } catch (NumberFormatException nfe) {
                                    try {
                                        JSONObject jsonObj_ = new JSONObject(response);
                                        String Resultado = jsonObj_.getString("Resultado");
                                        // Success is "Resultado" equal to "1", compared
                                        // case-insensitively; any other value is shown in
                                        // parentheses as an error.
                                        if (Resultado.equalsIgnoreCase("1")) {
                                            // Writing the name back into this activity's intent
                                            // makes later getIntent reads, such as EditarMesa's
                                            // forwarding, see the new name.
                                            getIntent().putExtra("NombreZona", NombreElemento);
                                            ((TextView) findViewById(R.id.textView2)).setText(NombreElemento);
                                            Toast.makeText(getApplicationContext(), getString(R.string._act_modmesas_cambiook), Toast.LENGTH_LONG).show();
                                            Iv2.setEnabled(true);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                            Iv2.setEnabled(true);
                                        }
                                    } catch (JSONException error) {
                                        // A body that is neither numeric nor JSON with a
                                        // "Resultado" key lands here; the toast shows the parser
                                        // message and its cause.
                                        Iv2.setEnabled(true);
                                        error.printStackTrace();
                                        Toast.makeText(getApplicationContext(), error.getMessage() + error.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A generic failure toast is always shown first, then one more
                            // specific toast picked by the chain below.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);
                            requestQueue.stop();
                            // NoConnectionError is a subclass of Volley's NetworkError, so it must
                            // be tested before the broader network branch or it would never be
                            // reported separately.
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            ) {
                // Volley calls this when it builds the request body, so the preference tokens are
                // read at send time rather than at click time; values go out form-encoded.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8ModificarNombreElemento");
                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                    params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", ""));
                    // TokenZona and NombreElemento are the final locals captured at click time, so
                    // later edits to the field do not change a request already queued.
                    params.put("TokenZona", TokenZona);
                    params.put("NombreElemento", NombreElemento);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");
                    return params;
                }
            });
        }

    }


    /**
     * Opens the billing options screen; it takes no View argument, so it can only be called from
     * code, not bound as a layout click handler.
     */
    public void GoToFacturacion() {
        Intent intent = new Intent(ActivityModificarMesas.this, ActivityOpcionesFacturacion.class);
        startActivity(intent);
    }


    /**
     * Click handler that creates a table in the current zone from the table number field and the
     * two seat spinners.
     */
    public void AddMesa(View V) {

        boolean CF = CuentaGratuita.equals("1");

        // Same guard as in SendCambiarNombre, on the add button: disabled for the request and
        // re-enabled on every exit path.
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView30);
        Iv2.setEnabled(false);

        final String TokenZona = getIntent().getStringExtra("TokenZona");

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

        String paisActual = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PaisActual", "");

        final EditText Numeromesa = ((EditText) findViewById(R.id.NumeroMesa));
        final String NumeroMesa = Numeromesa.getText().toString();

        Spinner spinner = findViewById(R.id.qr_spinner_personasmesa);
        // The sent values are spinner positions as strings, e.g. position 3 sends "3"; the backend
        // must map positions to seat counts the same way the array resources do.
        final String personasmesa = String.valueOf(spinner.getSelectedItemPosition());

        Spinner spinner2 = findViewById(R.id.qr_spinner_personasmesa2);
        final String personasmesamin = String.valueOf(spinner2.getSelectedItemPosition());


        // The minimum position may not exceed the maximum position by more than a slack that grows
        // with the maximum: positions 0 and 1 allow no slack, 2 to 4 allow one, 5 allows two. For
        // example, maximum 1 with minimum 2 is rejected, maximum 3 with minimum 4 passes, and
        // maximum 5 with minimum 8 is rejected.
        if (spinner.getSelectedItemPosition() < 2) {
            if (spinner2.getSelectedItemPosition() > spinner.getSelectedItemPosition()) {
                Toast.makeText(ActivityModificarMesas.this, getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }
        } else if (spinner.getSelectedItemPosition() < 5) {
            if (spinner2.getSelectedItemPosition() > spinner.getSelectedItemPosition() + 1) {
                Toast.makeText(ActivityModificarMesas.this, getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }
        } else if (spinner.getSelectedItemPosition() < 6) {
            if (spinner2.getSelectedItemPosition() > spinner.getSelectedItemPosition() + 2) {
                Toast.makeText(ActivityModificarMesas.this, getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }
        } else if (spinner.getSelectedItemPosition() < 6) {
            if (spinner2.getSelectedItemPosition() > spinner.getSelectedItemPosition() + 3) {
                Toast.makeText(ActivityModificarMesas.this, getString(R.string._act_modmesa_minpers), Toast.LENGTH_SHORT).show();
                Iv2.setEnabled(true);
                return;
            }
        }


        // String.valueOf of a position is never blank, so in practice only an empty or
        // whitespace-only table number triggers this message.
        if (NumeroMesa.trim().equals("") || personasmesa.trim().equals("")) {
            Toast.makeText(ActivityModificarMesas.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);
        } else {
            // Same one-shot queue and cache clearing as in SendCambiarNombre.
            final RequestQueue requestQueue = Volley.newRequestQueue(ActivityModificarMesas.this);
            String loginUrls = "https://www.backend.example/core/api.php/main/" + IdiomaAPP;
            requestQueue.getCache().clear();
            requestQueue.add(new StringRequest(Request.Method.POST, loginUrls,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            requestQueue.stop();
                            if (response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            } else {
                                try {
                                    // Same reply decoding as the rename: a numeric body is an
                                    // error code, anything else must be JSON carrying "Resultado".
                                    Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                } catch (NumberFormatException nfe) {
                                    try {
                                        JSONObject jsonObj_ = new JSONObject(response);
                                        String Resultado = jsonObj_.getString("Resultado");
                                        if (Resultado.equalsIgnoreCase("1")) {
                                            //Restablecemos campos.
                                            Numeromesa.setText("");
                                            // After a successful add, the form returns to its
                                            // onCreate defaults (empty number, both spinners at
                                            // 1), ready for the next table.
                                            Spinner spinner = (Spinner) findViewById(R.id.qr_spinner_personasmesa);
                                            spinner.setSelection(1);
                                            Spinner spinner2 = (Spinner) findViewById(R.id.qr_spinner_personasmesa2);
                                            spinner2.setSelection(1);
                                            Toast.makeText(getApplicationContext(), getString(R.string._act_modmesas_nuevaok), Toast.LENGTH_LONG).show();
                                            // Reloading the list WebView makes the new table
                                            // appear without rebuilding the screen.
                                            WebView vistaZonas = (WebView) findViewById(R.id.WebViewMesasRestaurante);
                                            vistaZonas.reload();
                                            Iv2.setEnabled(true);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                            Iv2.setEnabled(true);
                                        }
                                    } catch (JSONException error) {
                                        Iv2.setEnabled(true);
                                        error.printStackTrace();
                                        Toast.makeText(getApplicationContext(), error.getMessage() + error.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same error classification order as the rename handler: a generic
                            // toast first, then one specific toast.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);
                            requestQueue.stop();
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Same fixed fields as the rename request; only the method name and the table
                    // fields differ.
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8NuevaMesaRestaurante");
                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                    params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", ""));
                    params.put("TokenZona", TokenZona);
                    params.put("NumeroMesa", NumeroMesa);
                    // Maximum and minimum seat positions are sent as two separate fields, already
                    // checked against the slack rules above.
                    params.put("PersonasMesa", personasmesa);
                    params.put("PersonasMesaMin", personasmesamin);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");
                    return params;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ActivityModificarMesas.this, ActivityModificarZonas.class));
    }

}
