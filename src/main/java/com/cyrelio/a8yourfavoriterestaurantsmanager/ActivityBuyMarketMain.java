/*
 * Shows the market entry screen and exchanges data with one HTTP API endpoint through Volley POST
 * requests, where the cyrelioMTD parameter picks the server action. onCreate checks the INTERNET
 * permission, inflates the layout and gives three image buttons a dimming effect while pressed,
 * then calls ObtenerMarketEstablecimiento, which stores the active market's token and name in the
 * "configuracioprincipal" preferences. SendTarjetaFidelidad validates the loyalty-card form, posts
 * it through the reused colaEnvio queue and, when ResultadoEdicion is "1", writes the accepted
 * values back to those preferences. Both requests read their tokens from that preferences file
 * when the request body is built, and they sort replies in the same order: empty text, then a bare
 * integer taken as an error code, then JSON. The navigation methods take a View, the shape of a
 * click callback, and each one starts another activity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

public class ActivityBuyMarketMain extends AppCompatActivity {

    /**
     * Fields from here to MY_PERMISSIONS_REQUEST_EXTERNAL are declared with starting values, but
     * no method in this class reads or changes them.
     */
    static final int cons=0 ;
    private Integer Cargado = 0;
    private String Imagen;
    private Integer TipoFotografia;
    private ImageView carView;
    Intent i;
    Bitmap bmp;
    String CuentaGratuita = "1";

    private int PICK_IMAGE_REQUEST = 1;

    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;

    /**
     * Queue for SendTarjetaFidelidad. It is created on the first submit, reused by later submits,
     * and stopped and set to null in onDestroy so a later submit would create a new one.
     */
    private RequestQueue colaEnvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission request is asynchronous, so onCreate does not wait for the user's answer
        // and carries on at once.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);

        // INTERNET is an install-time permission, so this check depends on the manifest, not on
        // the dialog above. On failure it returns before setContentView, so no listener is
        // attached and no request is sent.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermisosActivity.class));
            return;
        }

        // Writes an empty extra into the launching intent, so the FotoRestaurante value later read
        // in SendTarjetaFidelidad's getParams is "" instead of null unless something else sets it.
        getIntent().putExtra("FotoRestaurante", "");

        setContentView(R.layout.activity_buymarketmain);

        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT","");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN","");
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

        int anchoPantalla = getResources().getDisplayMetrics().widthPixels;
        int altoPantalla = getResources().getDisplayMetrics().heightPixels;

        ImageView atras = (ImageView) findViewById(R.id.atras);

        ImageView BuyNow = (ImageView) findViewById(R.id.imageViewBuyNow);
        ImageView MisPedidos = (ImageView) findViewById(R.id.imageViewMisPedidos);


        // Each of the three touch listeners below sets the drawable's alpha to 128 out of 255 on
        // press and restores it to 255 on release or cancel. Every branch returns false, so the
        // view still receives the touch and its click handling still runs.
        BuyNow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(128);
                        view1.invalidate();
                        return false;
                    }
                    // CANCEL is grouped with UP so a gesture that leaves the view or is taken by a
                    // parent still restores full opacity. Without it the button would stay dimmed.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(255);
                        view1.invalidate();
                        return false;
                    }
                }

                return false;
            }
        });

        MisPedidos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(128);
                        view1.invalidate();
                        return false;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(255);
                        view1.invalidate();
                        return false;
                    }
                }
                return false;
            }
        });

        atras.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(128);
                        view1.invalidate();
                        return false;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        ImageView view1 = (ImageView) view;
                        view1.getDrawable().setAlpha(255);
                        view1.invalidate();
                        return false;
                    }
                }
                return false;
            }
        });

        String TipoFotoMainEstablecimiento = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");

        String TipoTarjetaFidelidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");

        // This is the last step of onCreate, so it runs only after the permission check has passed
        // and the layout has been set.
        ObtenerMarketEstablecimiento();

    }

    /**
     * Creates a new queue for each call and sends one POST that asks the server for the active
     * market of the current establishment. A JSON reply is saved as TokenMarketActivo and
     * NombreMarketActivo, and other replies show a toast.
     */
    public void ObtenerMarketEstablecimiento() {
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.core.example/core/api.php/main/" + IdiomaAPP;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each callback stops the queue created for this single request, so its worker
                // threads end once the reply has arrived or failed.
                queue.stop();

                // comprobar error vuelta formative español
                if (response.isEmpty()){
                    Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG);
                    toast1.show();
                }
                else {
                    try {
                        // A reply that parses as a whole number, such as "3" or "-5", is treated
                        // as a server error code and shown as a toast ending in "(3)". Text with
                        // spaces, such as " 3", fails this parse and goes on to the JSON parser.
                        Integer RetornoInt = Integer.parseInt(response);
                        Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG);
                        toast1.show();
                    }catch (NumberFormatException nfe){
                        try {
                            // A reply that is not JSON, or JSON missing either key, throws
                            // JSONException. In that case the catch shows the message and neither
                            // key is stored, because commit is never reached.
                            JSONObject json = new JSONObject(response);
                            Context oc = getApplicationContext();
                            SharedPreferences op = oc.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = op.edit();
                            editor.putString("TokenMarketActivo", json.getString("TokenMarketActivo"));
                            editor.putString("NombreMarketActivo", json.getString("NombreMarketActivo"));
                            // commit writes synchronously on the main thread and its boolean
                            // result is not checked.
                            editor.commit();

                        } catch(JSONException e){
                            e.printStackTrace();
                            Toast toast1 = Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG);
                            toast1.show();
                        }

                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();

                // Every failure reason shows the same fixed text here, unlike the detailed
                // classification in SendTarjetaFidelidad.
                Toast toast1 = Toast.makeText(getApplicationContext(), "Fallo Volley 2" , Toast.LENGTH_LONG);
                toast1.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the preference values
                // are read at send time and not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                // The method name in cyrelioMTD selects the server action. The same endpoint URL
                // is shared with SendTarjetaFidelidad, which sends a different method value.
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8ObtenerMarketEstablecimiento");

                String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
                params.put("TokenUserAPP", TokenUserAPP);

                String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");
                params.put("TokenElementoActivo", TokenElementoActivo);

                // The registration token is always sent empty, and CreadoDesdeAPP is always "1".
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };
        // add request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * super is not called, so the back key does not finish this activity. It starts MainActivity
     * on top of it instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Stops only the submit queue. The queue made in ObtenerMarketEstablecimiento is stopped by
     * its own callbacks.
     */
    @Override
    protected void onDestroy() {
        if (colaEnvio != null) {
            colaEnvio.stop();
            colaEnvio = null;
        }
        super.onDestroy();
    }

    /**
     * Click callback that sends the back button path through onBackPressed, so both open
     * MainActivity the same way.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * INVISIBLE hides the label and the row but keeps their space in the layout, so nearby views
     * do not move. MuestraNumeroComsumos reverses this.
     */
    public void EscondeNumeroComsumos() {
        TextView avisoverticalcom = (TextView) findViewById(R.id.textView3);
        avisoverticalcom.setVisibility(View.INVISIBLE);

        LinearLayout fidelidadporcada = (LinearLayout) findViewById(R.id.porcada);
        fidelidadporcada.setVisibility(View.INVISIBLE);
    }

    public void MuestraNumeroComsumos() {
        TextView avisoverticalcom = (TextView) findViewById(R.id.textView3);
        avisoverticalcom.setVisibility(View.VISIBLE);

        LinearLayout fidelidadporcada = (LinearLayout) findViewById(R.id.porcada);
        fidelidadporcada.setVisibility(View.VISIBLE);
    }

    public void goHome(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void IraBuyMarket(View view) {
        startActivity(new Intent(this, ActivityBuyMarket.class));
    }

    public void IraMisPedidos(View view) {
        startActivity(new Intent(this, ActivityPedidosMarket.class));
    }

    public void Ira8Delivery(View view) {
        startActivity(new Intent(this, Activity8Delivery.class));
    }

    public void Ira8Pay(View view) {
        startActivity(new Intent(this, Activity8Pay.class));
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String id, String TokenAnuncio) {
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

            // The values are joined into the query string exactly as they arrive, without URL
            // encoding. Note that the TokenUserAPP preference is sent under the local name
            // TokenEntidad.
            String enlace = "https://www.core.example/core/8Redirecciones.php/main/" + IdiomaAPP + "?to=" + "PromoBanner" + "&idStat=" + id  + "&TokenPromo=" + TokenAnuncio + "&TokenUserAPP=" + TokenEntidad;
            // ACTION_VIEW passes the link to whatever app handles web URLs, usually a browser, so
            // the banner click leaves this app.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(enlace));
            startActivity(i);
        }
    }



    /**
     * Click handler for the form's add button. It validates the input, picks the card type, and
     * posts the edit through colaEnvio. The button stays disabled until one of the exits below
     * turns it back on.
     */
    public void SendTarjetaFidelidad(View vista)
    {
        final ImageView Iv2 = findViewById(R.id.botoadd);
        // Disabled to block a second submit while the request is in flight. Each early return and
        // each callback path below re-enables it.
        Iv2.setEnabled(false);

        Intent intent = getIntent();
        // TokenZona and NombreZona are read from the launching intent but are not part of the
        // request.
        String TokenZona = intent.getStringExtra("TokenZona");
        String NombreZona = intent.getStringExtra("NombreZona");

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        // Both text values are captured as final locals so the listener and getParams, which run
        // later, send and store what was typed at the moment of the click.
        final String ConsumosFidelidad = ((EditText) findViewById(R.id.editText2)).getText().toString();
        final String TextoExplicativo = ((EditText) findViewById(R.id.editTextTextMultiLine)).getText().toString();
        String TipoTar = "";

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_grup_tipofidelidad);
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns -1 when nothing is selected, which lands in the else.
        // Type "2" is sent without checking the consumption field.
        // R.java's ids are not constants, so this is an if/else rather than a switch.
        if (checkedRadioButtonId == R.id.radio_consumos) {
                // Only empty text or the exact text "0" after trimming is rejected. For example "
                // 0 " stops here, but "00" or "5" goes on with type "1".
                if (ConsumosFidelidad.trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                    Iv2.setEnabled(true);
                    return;
                }
                if(ConsumosFidelidad.trim().equals("0")){
                    Toast.makeText(this, "Los consumos tienen que ser mayores de 0", Toast.LENGTH_SHORT).show();
                    Iv2.setEnabled(true);
                    return;
                }

                TipoTar = "1";
        } else {
                TipoTar = "2";
        }

        // Copied into a final local so the anonymous request class can capture it, because TipoTar
        // is reassigned above.
        final String TipoTarjetaFidelidad = TipoTar;

        // Instantiate the RequestQueue.
        if (colaEnvio == null) {
            colaEnvio = Volley.newRequestQueue(this);
        }
        RequestQueue queue = colaEnvio;
        String url = "https://www.core.example/core/api.php/main/" + IdiomaAPP;

        // Removes every cached entry in the shared queue before the new request is added.
        queue.getCache().clear();

        // The listener runs on the main thread, so it can change views and the button directly.
        // Every branch turns the button back on.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // comprobar error vuelta formative español
                if (response.isEmpty()){
                    Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG);
                    toast1.show();
                    Iv2.setEnabled(true);
                }
                else {
                    try {
                        Integer RetornoInt = Integer.parseInt(response);
                        Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG);
                        toast1.show();
                        Iv2.setEnabled(true);

                    }catch (NumberFormatException nfe){
                        try {
                            JSONObject json = new JSONObject(response);
                            // A JSON reply without ResultadoEdicion throws here and lands in the
                            // JSONException catch, which turns the button back on and shows the
                            // message.
                            String ResultadoEdicion = json.getString("ResultadoEdicion");
                            // Only a ResultadoEdicion of "1" changes the thumbnail, the stored
                            // values and the notice. Any other value leaves all of them untouched
                            // and shows the returned value.
                            if(ResultadoEdicion.equals("1")){
                                // A DeleteImagen preference of "1" means the photo was asked to be
                                // removed, so the thumbnail is reset to the no_foto1 drawable to
                                // match.
                                String DeleteImagen = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", "");
                                if(DeleteImagen.equals("1")){
                                    ImageView thumb1=(ImageView) findViewById(R.id.thumb1);
                                    Drawable drawable = getResources().getDrawable(R.drawable.no_foto1, getApplicationContext().getTheme());
                                    thumb1.setImageDrawable(drawable);
                                }


                                // Obtenemos una instancia del editor de SharedPreferences.
                                Context context = getApplicationContext();
                                SharedPreferences opciones = context.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = opciones.edit();

                                // The saved values come from the form at submit time. DeleteImagen
                                // is reset to "0" so a later submit does not ask for deletion
                                // again.
                                editor.putString("ConsumosFidelidad", ConsumosFidelidad);
                                editor.putString("TipoTarjetaFidelidad",TipoTarjetaFidelidad);
                                editor.putString("DeleteImagen","0");
                                // This clears the stored preference. getParams reads the intent
                                // extra of the same name instead.
                                editor.putString("FotoRestaurante","");

                                // Aplicamos los cambios.
                                editor.commit();

                                // Hides the avisoverticalcom1 notice only after a successful save.
                                TextView avisoverticalcom = (TextView) findViewById(R.id.avisoverticalcom1);
                                avisoverticalcom.setVisibility(View.INVISIBLE);
                                Iv2.setEnabled(true);

                                String TextoOK = getResources().getString(R.string._act_modmenu_cambiook);
                                Toast toast1 = Toast.makeText(getApplicationContext(), TextoOK, Toast.LENGTH_LONG);
                                toast1.show();
                            } else {
                                Iv2.setEnabled(true);
                                // Shows the returned ResultadoEdicion value in the toast, for
                                // example "(0)" when the server answers {"ResultadoEdicion":"0"}.
                                Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro2) + " (" + ResultadoEdicion + ")", Toast.LENGTH_LONG);
                                toast1.show();
                            }

                        } catch(JSONException e){
                            Iv2.setEnabled(true);
                            e.printStackTrace();
                            Toast toast1 = Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG);
                            toast1.show();
                        }

                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

//This code is executed if there is an error.
                Toast toast1 = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG);
                // A general failure toast is always shown first, and one more specific toast from
                // the chain below follows it.
                toast1.show();

                Iv2.setEnabled(true);

                // The checks run in order and the first match wins. NoConnectionError is a
                // subclass of NetworkError, so it must be tested before the NetworkError branch or
                // it would never be reached. A null cause fails every instanceof test without
                // throwing.
                if (error instanceof com.android.volley.NoConnectionError) {
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error instanceof NetworkError || error.getCause()instanceof ConnectException ||(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                    // The "connection" text match is case-sensitive, so a cause message such as
                    // "Connection timed out" does not match here and falls through to the timeout
                    // branch. A ConnectException cause also matches here before the
                    // SocketException test further down.
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error.getCause()instanceof MalformedURLException) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error instanceof ParseError || error.getCause()instanceof IllegalStateException || error.getCause()instanceof JSONException ||  error.getCause()instanceof XmlPullParserException) {
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error.getCause() instanceof OutOfMemoryError ) {
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error instanceof AuthFailureError) {
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error instanceof ServerError || error.getCause()instanceof ServerError) {
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (error instanceof TimeoutError || error.getCause()instanceof SocketTimeoutException
                        || error.getCause()instanceof ConnectTimeoutException
                        || error.getCause()instanceof SocketException ||(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                    // SocketException causes other than ConnectException, which is caught earlier,
                    // are reported as a timeout here.
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    // Any error that matches none of the checks above gets the generic
                    // volley_error8 text.
                    Toast toast = Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // Same endpoint as ObtenerMarketEstablecimiento, but this action value makes the
                // server apply the loyalty-card edit.
                params.put("cyrelioMTD", "8EditarConsumosFidelidadManager");

                String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");
                params.put("TokenElementoActivo", TokenElementoActivo);

                String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad","");
                params.put("TokenEntidad", TokenEntidad);

                String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
                params.put("TokenUserAPP", TokenUserAPP);

                params.put("ConsumosFidelidad", ConsumosFidelidad);
                params.put("TipoTarjetaFidelidad",TipoTarjetaFidelidad);
                params.put("TextoExplicativo",TextoExplicativo);

                // Reads the extra that onCreate set to "". It stays "" unless the intent's
                // FotoRestaurante extra is changed later.
                String TipoFoto = getIntent().getStringExtra("FotoRestaurante");
                params.put("FotoRestaurante", TipoFoto);
                // Sends the current DeleteImagen flag. After a success the listener resets it to
                // "0", so only the next request that follows a new flag of "1" asks for deletion.
                String DeleteImagen = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", "");
                params.put("DeleteImagen", DeleteImagen);

                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");


                return params;
            }
        };
// add request to the RequestQueue.
        queue.add(stringRequest);
    }

}
