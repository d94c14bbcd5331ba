/*
 * Builds a QR code request for the active element. The user picks size, output type and color from
 * three spinners and can include the Wi-Fi network name and password; GenerarQR then opens the
 * generator URL in an external viewer. onCreate asks for storage write permission and checks
 * INTERNET. It then fills the banner WebView and the spinners, and POSTs to the API through a
 * Volley queue to prefill the Wi-Fi fields from the server's red and pwd values. The queue is held
 * in a field so onDestroy can stop it. A WebAppInterface registered as Android on the banner lets
 * its script open promotion redirects.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityGenerarQR extends AppCompatActivity {

    /**
     * Created in onCreate only when INTERNET is granted; otherwise it stays null, which onDestroy
     * checks.
     */
    private RequestQueue queue;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestPermissions returns immediately and onCreate does not wait for the answer, so the
        // rest of setup runs whether or not storage write is granted.
        ActivityCompat.requestPermissions(ActivityGenerarQR.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);



        // Without INTERNET, PermisosActivity is started and no layout, banner, spinner or request
        // is set up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_generarqr);


            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String LaT =  prefs.getString("LaT", "");
            String LoN =  prefs.getString("LoN", "");


            prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            ((TextView)findViewById(R.id.textView2)).setText(prefs.getString("NombreElementoActivo", ""));

            String template = prefs.getString("IdiomaAPP", "");
            // Final because the anonymous request's getParams reads them later, when the queue
            // builds the request body after onCreate has returned.
            final String TokenElementoActivo = prefs.getString("TokenElementoActivo", "");
            final String TokenUserAPP = prefs.getString("TokenUserAPP", "");

            // Pixel dimensions sent to the banner as w and h, for example "&w=720&h=1280" on a 720
            // x 1280 screen.
            final int anchura = getResources().getDisplayMetrics().widthPixels;
            final int altura = getResources().getDisplayMetrics().heightPixels;


            WebView wv = findViewById(R.id.WebViewPublicidad);
            wv.clearCache(true);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv.addJavascriptInterface(new ActivityGenerarQR.WebAppInterface(this), "Android");

            String Parametros = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + anchura + "&h=" + altura + "&a=2&p=M29&LaT=" + LaT + "&LoN=" + LoN;
            String targetURL = "https://www.app.example/srv/8VistasManager.php/main/" + template + "?" + Parametros;


            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
                    // Only https links to the backend stay inside the banner. Any other URL is handed
                    // to an external app; if none can open it, the link does nothing.
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app.example".equalsIgnoreCase(destino.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            wv.loadUrl(targetURL);


            // GenerarQR sends spinner positions, not labels, so the item order in each array
            // resource decides the values the generator receives; reordering an array changes what
            // each position means to the server.
            Spinner spinnerDropdown1 = (Spinner) findViewById(R.id.qr_spinner_medidas);
            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(ActivityGenerarQR.this,
                    R.array.qr_spinner_medidas, android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDropdown1.setAdapter(adapter1);

            Spinner spinnerDropdown2 = (Spinner) findViewById(R.id.qr_spinner_tipogeneracion);
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(ActivityGenerarQR.this,
                    R.array.qr_spinner_tipogeneracion, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDropdown2.setAdapter(adapter2);

            Spinner spinnerDropdown3 = (Spinner) findViewById(R.id.qr_spinner_color);
            ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(ActivityGenerarQR.this,
                    R.array.qr_spinner_color, android.R.layout.simple_spinner_item);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDropdown3.setAdapter(adapter3);


            // Kept in a field so onDestroy can stop the queue while this request may still be
            // pending.
            queue = Volley.newRequestQueue(this);
            // The API method is chosen by a form field set in getParams, not by the URL path; the
            // path only carries the language segment.
            String url = "https://www.app.example/srv/api.php/main/" + template;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The body is tested as three shapes in order: empty, a bare integer,
                            // then a JSON object.
                            if(response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            }
                            else {
                                try {
                                    // A body that parses as an int, such as "3", is treated as an
                                    // error code and shown as the message followed by " (3)"; the
                                    // parsed value itself is discarded.
                                    Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                } catch(NumberFormatException nfe) {

                                    try {
                                        // Both keys must be present, because getString throws
                                        // JSONException on a missing key. That skips the remaining
                                        // field and shows the exception text. An empty value
                                        // leaves the matching EditText unchanged.
                                        JSONObject ParametrosResponse = new JSONObject(response);

                                        if (!ParametrosResponse.getString("red").equals("")) {
                                            ((EditText)findViewById(R.id.WifiRed)).setText(ParametrosResponse.getString("red"));
                                        }
                                        if (!ParametrosResponse.getString("pwd").equals("")) {
                                            ((EditText)findViewById(R.id.WifiPwd)).setText(ParametrosResponse.getString("pwd"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage() +  e.getCause(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A generic failure toast is always shown first, then at most one
                            // specific toast from the first matching branch below.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            // NoConnectionError is a subclass of NetworkError in Volley, so it
                            // must be tested before the network branch or it would never get its
                            // own message.
                            if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                            }
                            else if ((error instanceof NetworkError) || (error.getCause() instanceof ConnectException) || ((error.getCause() != null) && (error.getCause().getMessage() != null) && (error.getCause().getMessage().contains("connection")))) {
                                // Reached for any NetworkError, a ConnectException cause, or a
                                // cause whose message contains lower-case "connection". The match
                                // is case-sensitive, so "Connection timed out" skips this branch
                                // and reaches the timeout test further down.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            }
                            else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                            }
                            else if ((error instanceof ParseError) || (error.getCause() instanceof IllegalStateException) || (error.getCause() instanceof JSONException) || (error.getCause() instanceof XmlPullParserException)) {
                                // Parse failures from JSON, XML or an illegal state all share this
                                // one message.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            }
                            else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            }
                            else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            }
                            else if ((error instanceof ServerError) || (error.getCause() instanceof ServerError)) {
                                // Matches a ServerError either as the error itself or as its
                                // cause.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            }
                            else if ((error instanceof TimeoutError) || (error.getCause() instanceof SocketTimeoutException) || (error.getCause() instanceof ConnectTimeoutException) || (error.getCause() instanceof SocketException) ||
                                    ((error.getCause() != null) && (error.getCause().getMessage() != null) && (error.getCause().getMessage().contains("Connection timed out")))) {
                                // Also catches any SocketException cause not already handled; a
                                // ConnectException, though a SocketException, was taken by the
                                // network branch above.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Any error that matched none of the tests above.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Called when Volley builds the body, which StringRequest sends form-encoded;
                    // the two tokens come from the final locals captured in onCreate.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8ObtenerRedPwdWifiManager");
                    params.put("TokenUserAPP", TokenUserAPP);
                    params.put("TokenElementoActivo", TokenElementoActivo);
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");
                    return params;
                }
            };
            // Adding to the queue starts the request asynchronously; Volley delivers the listener
            // callbacks later on the main thread.
            queue.add(stringRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // stop() halts the queue's dispatcher threads; queue is null when onCreate took the
        // permission branch.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super or finish this screen; MainActivity is started on top of it
        // instead.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Takes a View so it can be bound as a click handler; the UnsupportedEncodingException cannot
     * occur in practice, since UTF-8 is always available on the Java platform.
     */
    public void GenerarQR(View v) throws UnsupportedEncodingException {
        // Zero-based positions become strings, so choosing the third size entry sends
        // posmedidas=2.
        String posMedidas = String.valueOf(((Spinner)findViewById(R.id.qr_spinner_medidas)).getSelectedItemPosition());
        String posColor = String.valueOf(((Spinner)findViewById(R.id.qr_spinner_color)).getSelectedItemPosition());
        String posSalida = String.valueOf(((Spinner)findViewById(R.id.qr_spinner_tipogeneracion)).getSelectedItemPosition());

        // Each checkbox maps to "1" when checked and "0" otherwise, sent as mostrarRed and
        // mostrarClave.
        boolean red = ((CheckBox)findViewById(R.id.mostrar_red)).isChecked();
        String vred = "0";
        if (red) {
            vred = "1";
        }
        boolean pwd = ((CheckBox)findViewById(R.id.mostrar_pwd)).isChecked();
        String vpwd = "0";
        if (pwd) {
            vpwd = "1";
        }

        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String template = prefs.getString("IdiomaAPP", "");

        // The element token is read again from preferences here, so it reflects the value stored
        // at tap time, appended as stored.
        String targetURL = "https://www.app.example/srv/generarQR.php/main/" + template + "?tokenElemento=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "") + "&posmedidas=" + posMedidas + "&mostrarRed=" + vred + "&mostrarClave=" + vpwd + "&possalida=" + posSalida + "&color=" + posColor;

        // A checked box with an empty field stops the method with a toast before anything opens.
        // When both boxes are checked and both fields are empty, only the network-name message
        // appears, because the method returns at the first check.
        if (vred.equals("1")) {
            String textoSSID = ((EditText) findViewById(R.id.WifiRed)).getText().toString();
            if (textoSSID.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string._act_generarqr_red), Toast.LENGTH_LONG).show();
                return;
            }
            // Only the Wi-Fi values are URL-encoded, so spaces and non-ASCII characters survive
            // the query; "Bar Café" becomes "Bar+Caf%C3%A9".
            targetURL = targetURL + "&RedW=" + URLEncoder.encode(textoSSID, "utf-8");
        }
        if (vpwd.equals("1")) {
            String textoPWD = ((EditText) findViewById(R.id.WifiPwd)).getText().toString();
            if (textoPWD.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string._act_generarqr_pwd), Toast.LENGTH_LONG).show();
                return;
            }
            targetURL = targetURL + "&RedP=" + URLEncoder.encode(textoPWD, "utf-8");
        }

        // The finished URL opens in whatever app handles ACTION_VIEW for it, and this screen stays
        // open underneath.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetURL));
        startActivity(intent);
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String TokenUserAPP = prefs.getString("TokenUserAPP", "");
            String template =  prefs.getString("IdiomaAPP", "");


            String targetURL = "https://www.app.example/srv/8Redirecciones.php/main/" + template + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetURL));
            startActivity(intent);
        }
    }
}
