/*
 * Runs a market's main screen. On create it checks the INTERNET permission, loads the layout,
 * makes sure an active market is stored in the "configuracioprincipal" preferences, and adds
 * press-dimming feedback to three images. Most public methods only start another screen.
 * SendTarjetaFidelidad checks the loyalty-card form, posts it with Volley, and reads the reply as
 * empty, a numeric code, or JSON; on success it writes the card settings back to the same
 * preferences. The nested WebAppInterface lets page script open a banner redirect in a browser.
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

public class ActivitySaleMarketMain extends AppCompatActivity {

    private String Imagen;
    private Integer TipoFotografia;
    private Integer Cargado = 0;
    static final int cons = 0;
    Intent i;
    /**
     * Sent as the CreadoDesdeAPP parameter of every loyalty-card request built in getParams.
     */
    String CuentaGratuita = "1";
    Bitmap bmp;

    private ImageView carView;
    private int PICK_IMAGE_REQUEST = 1;


    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for storage access with request code 1 and goes on at once; the result comes back
        // asynchronously and the rest of onCreate does not wait for it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // Without INTERNET the permissions screen is started and onCreate returns before
        // setContentView, so none of the views below exist on this path.
        if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){

            Intent i = new Intent(this, PermisosActivity.class);
            startActivity(i);
            return;
        }



        // Puts an empty FotoRestaurante extra on this activity's own intent, so getParams reads ""
        // rather than a missing extra unless the extra is replaced later.
        getIntent().putExtra("FotoRestaurante","");

        setContentView(R.layout.activity_salemarketmain);


        String LatitudGuardada = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        String LongitudGuardada = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        String TokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo", "");
        String NombreMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreMarketActivo", "");
        // An empty stored token means no market has been chosen yet. A fixed default token and
        // name are then stored, and commit writes them synchronously so later reads in this screen
        // already see them. The title shows the default name. Otherwise the else branch shows the
        // stored name.
        if (TokenMarketActivo.equals("")) {
                           SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE).edit();
                            editor.putString("TokenMarketActivo", "SKMIFZADOCDUHBHK");
                            editor.putString("NombreMarketActivo", "MARKET Andorra");
                            editor.commit();

                            TextView TextoTitulo = (TextView) findViewById(R.id.textView2);
                            TextoTitulo.setText("MARKET Andorra");

        } else {
                        TextView TextoTitulo = (TextView) findViewById(R.id.textView2);
                        TextoTitulo.setText(NombreMarketActivo);

        }





        final ImageView atrasView = (ImageView) findViewById(R.id.atras);







        final ImageView imageView4View = (ImageView) findViewById(R.id.imageView4);
        final ImageView imageView5View = (ImageView) findViewById(R.id.imageView5);
        // On press the drawable's alpha drops to 128 of 255, about half opacity, and it returns to
        // 255 on release or cancel. Returning false leaves the event unconsumed, so the view's
        // normal click handling still runs.
        imageView4View.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent) {

                final int cont = motionEvent.getAction();
                switch (cont) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(128);
                        imageView.invalidate();
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(255);
                        imageView.invalidate();
                        break;
                    }
                }

                return false;
            }

        });



        // Same press feedback as imageView4, applied to imageView5.
        imageView5View.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent) {

                final int cont = motionEvent.getAction();
                switch (cont) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(128);
                        imageView.invalidate();
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(255);
                        imageView.invalidate();
                        break;
                    }
                }

                return false;
            }

        });
        // Same press feedback for the back arrow, so it dims while held and then still gets its
        // click.
        atrasView.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent) {

                final int cont = motionEvent.getAction();
                switch (cont) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(128);
                        imageView.invalidate();
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        imageView.getDrawable().setAlpha(255);
                        imageView.invalidate();
                        break;
                    }
                }

                return false;
            }

        });


        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");


    }


    /**
     * super is not called, so this method does not finish the activity. The back key opens
     * MainActivity on top of it instead.
     */
    @Override
    public void onBackPressed() {


        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);


    }

    /**
     * Has the View parameter of a click handler and goes through onBackPressed, so the on-screen
     * arrow and the system back key lead to the same place.
     */
    public void back(View view) {

        onBackPressed();

    }

    /**
     * INVISIBLE keeps the label and the porcada row in the layout, so the views around them do not
     * move when they are hidden.
     */
    public void EscondeNumeroComsumos() {

        TextView CampoHoraria = (TextView) findViewById(R.id.textView3);
        CampoHoraria.setVisibility(View.INVISIBLE);
        LinearLayout CampoHoraria2 = (LinearLayout) findViewById(R.id.porcada);
        CampoHoraria2.setVisibility(View.INVISIBLE);

    }

    /**
     * Undoes EscondeNumeroComsumos, making both views visible again at the same positions.
     */
    public void MuestraNumeroComsumos() {

        TextView CampoHoraria = (TextView) findViewById(R.id.textView3);
        CampoHoraria.setVisibility(View.VISIBLE);
        LinearLayout CampoHoraria2 = (LinearLayout) findViewById(R.id.porcada);
        CampoHoraria2.setVisibility(View.VISIBLE);

    }

    /**
     * Starts MainActivity without finishing this screen, the same target the back key uses.
     */
    public void goHome(View view) {


        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

    }


    /**
     * Each navigation handler below starts its target screen and leaves this activity in the back
     * stack.
     */
    public void EntrarMarketshop(View view) {


        Intent i = new Intent(this, ActivityMarketsShop.class);
        startActivity(i);

    }

    public void IraStockOnline(View view) {


        Intent i = new Intent(this, ActivityStockOnlineMarket.class);
        startActivity(i);

    }

    public void IraBuyMarket(View view) {


        Intent i = new Intent(this, ActivityBuyMarket.class);
        startActivity(i);

    }

    public void Ira8Delivery(View view) {


        Intent i = new Intent(this, Activity8Delivery.class);
        startActivity(i);

    }

    public void IraMisPedidos(View view) {

        startActivity(new Intent(this, ActivityPedidosMarket.class));
    }

    /**
     * Opens the screen that picks another market. onCreate reads the stored market token and name,
     * so the title shows that choice the next time this activity is created.
     */
    public void CambiarElementoActivo(View view) {

        Intent i = new Intent(this, ActivityCambioMarketActivo.class);
        startActivity(i);

    }

    public void Ira8Pay(View view) {

        Intent i = new Intent(this, Activity8Pay.class);
        startActivity(i);

    }





    /**
     * Reads the form, checks it, and posts it. The server's answer is handled asynchronously in
     * the two Volley listeners, which run on the main thread and so can update views and show
     * toasts directly.
     */
    public void SendTarjetaFidelidad(View view) {

        final ImageView botonAdd = (ImageView) findViewById(R.id.botoadd);
        // Disabled to block repeated submits. Every validation failure, empty body, numeric body,
        // JSON failure, network error, other result and the success path enable it again.
        botonAdd.setEnabled(false);
        String TokenZona = getIntent().getStringExtra("TokenZona");
        String NombreZona = getIntent().getStringExtra("NombreZona");
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String ConsumosFidelidad = ((EditText) (findViewById(R.id.editText2))).getText().toString() ;
        String TextoExplicativo = ((EditText) (findViewById(R.id.editTextTextMultiLine))).getText().toString() ;


String tipotarjeta = "";
        // Only the radio_consumos choice needs a count. Any other selection, including no
        // selection (-1), gives type "2" and skips the count checks.
        int selectoradio = ((RadioGroup) findViewById(R.id.radio_grup_tipofidelidad)).getCheckedRadioButtonId();
if (selectoradio == R.id.radio_consumos){

    tipotarjeta = "1";

    // The checks use trimmed text, so "   " counts as empty and " 0 " is rejected as zero. Each
    // rejection enables the button again before returning.
    if (ConsumosFidelidad.trim().equals("")){

        Toast.makeText(this,getResources().getString(R.string.preregistro_error1),Toast.LENGTH_SHORT).show();
        botonAdd.setEnabled(true);
        return;
    } else   if (ConsumosFidelidad.trim().equals("0")){

        Toast.makeText(this,"Los consumos tienen que ser mayores de 0",Toast.LENGTH_SHORT).show();
        botonAdd.setEnabled(true);
        return;
    }


}  else {

  tipotarjeta = "2";

}



        // A new queue is made for each submit and stopped in whichever listener receives the
        // result, so it serves only this request.
        RequestQueue queue = Volley.newRequestQueue(ActivitySaleMarketMain.this);
        // The stored app language is added as the last path segment, so the server answers in that
        // language.
        String url ="https://www.api-host.example/core/api.php/main/" + IdiomaAPP;
        queue.getCache().clear();

        // Final copies let the anonymous listener and getParams use the values chosen above.
        final String finalTipotarjeta = tipotarjeta;
        final String finalConsumosFidelidad = ConsumosFidelidad;
        final String finalTextoExplicativo = TextoExplicativo;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // An empty body counts as failure with its own message, and nothing is
                        // stored.
                        if (response.isEmpty()){
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro1),1).show();
                            botonAdd.setEnabled(true);

                        } else {

                            try{

                                // A plain numeric response is an error code from the server
                                int Codigo = Integer.parseInt(response);
                                // For a body of "3" the toast shows the error text followed by "
                                // (3)". The return skips the JSON handling.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", 1).show();
                                botonAdd.setEnabled(true);
                                return;

                            } catch (NumberFormatException nfe)
                            {
                                // Any body that is not a plain integer must be a JSON object with
                                // a string ResultadoEdicion. Without it getString throws and the
                                // JSONException branch below handles the failure.
                                JSONObject jsonRootObject = null;
                                try {
                                    jsonRootObject = new JSONObject(response);

                                    String booleanoborrar = jsonRootObject.getString("ResultadoEdicion");



                                    // Only "1" counts as success. Any other value leaves the
                                    // screen unchanged, shows the value and enables the add
                                    // button again.
                                    if (booleanoborrar.equals("1")) {

                                        // A stored DeleteImagen of "1" means the photo was marked
                                        // for removal, so after success the thumbnail shows the
                                        // placeholder drawable.
                                        String BooleanCambiarImagen = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", "");

                                        if (BooleanCambiarImagen.equals("1")) {

                                            Drawable drawable = getResources().getDrawable(R.drawable.no_foto1,getApplicationContext().getTheme());

                                            final ImageView avatartramitar = (ImageView) findViewById(R.id.thumb1);
                                            avatartramitar.setImageDrawable(drawable);


                                        }



                                        // Stores the values that were sent and resets DeleteImagen
                                        // to "0" and FotoRestaurante to "" in preferences. A later
                                        // submit then sends no removal request unless the flag is
                                        // set again. The intent extra read in getParams is
                                        // separate and is not changed here.
                                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE).edit();
                                        editor.putString("ConsumosFidelidad", finalConsumosFidelidad);
                                        editor.putString("TipoTarjetaFidelidad", finalTipotarjeta);
                                        editor.putString("DeleteImagen", "0");
                                        editor.putString("FotoRestaurante","");
                                        editor.commit();



                                        // After a successful save the notice is hidden and the add
                                        // button works again.
                                        TextView avisoverticalcom1 = (TextView) findViewById(R.id.avisoverticalcom1);
                                        avisoverticalcom1.setVisibility(View.INVISIBLE);
                                        botonAdd.setEnabled(true);
                                        String mensajetoast = getResources().getString(R.string._act_modmenu_cambiook);
                                        Toast.makeText(getApplicationContext(), mensajetoast, 1).show();

                                    } else {
                                        botonAdd.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + booleanoborrar + ")", 1).show();
                                    }



                                } catch (JSONException e) {
                                    botonAdd.setEnabled(true);
                                    e.printStackTrace();
                                    // Shows the parser's message joined to its cause, which is
                                    // usually "null" for a JSON parse failure.
                                    Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), 1).show();
                                    return;
                                }


                            }

                        }

                    }
                },


                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A generic failure toast always comes first, then one more specific
                        // toast. The order of tests matters: in Volley NoConnectionError is a
                        // subclass of NetworkError, so it must come before the NetworkError test
                        // to get its own message.
                        queue.stop();


                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3),1).show();
                        botonAdd.setEnabled(true);
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("connection"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof MalformedURLException) {
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof OutOfMemoryError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                || error.getCause() instanceof ConnectTimeoutException
                                || error.getCause() instanceof SocketException
                                || (error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("Connection timed out"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The fixed TokenNS and cyrelioMTD values are sent with every request, and the
                // cyrelioMTD value names the server operation for this edit.
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8EditarConsumosFidelidadManager");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
                params.put("ConsumosFidelidad",finalConsumosFidelidad);
                params.put("TipoTarjetaFidelidad", finalTipotarjeta);
                params.put("TextoExplicativo", finalTextoExplicativo);
                // This local shadows the Imagen field. The value comes from the activity's current
                // intent, which is "" after onCreate unless replaced.
                String Imagen = getIntent().getStringExtra("FotoRestaurante");
                params.put("FotoRestaurante",Imagen);
                String CambiarImagen = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", "");
                params.put("DeleteImagen",CambiarImagen);
                // Always sent empty for this request.
                String Tokendeviceregistrado = "";
                params.put("RegistrationGcmToken",Tokendeviceregistrado);
                params.put("CreadoDesdeAPP",CuentaGratuita);
                return params;
            }


        };
        // Adding the request starts it on the queue's worker threads. The method returns at once
        // with the button still disabled until a listener runs.
        queue.add(postRequest);



    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Open the banner's redirect page in a browser */
        @JavascriptInterface
        public void ClickBanner(String idStat,String TokenPromo) {

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");


            // The language goes into the path, and idStat, TokenPromo and the stored user token
            // are appended to the query string as given. Opening the result with ACTION_VIEW hands
            // it to an app that can show the link, normally a browser.
            String url1 = "https://www.api-host.example/core/redirects.php/main/" + IdiomaAPP + "?to=PromoBanner&idStat=" +idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent i3 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
            startActivity(i3);
        }
    }

}
