/*
 * Submits one loyalty-card operation to a remote endpoint as soon as the screen opens, then shows
 * the outcome. onCreate builds a POST whose form fields come from the "configuracioprincipal"
 * preferences, the launching Intent's extras and fixed values. Volley then calls either the
 * response listener, which tells apart an empty body, a bare integer code and a JSON object, or
 * the error listener, which picks a toast from the type of the VolleyError. Both listeners hide
 * the loading container and set the result image; the JSON path can also fill the result text,
 * show the gratis container and play a sound. The queue is created in onCreate and stopped in
 * onDestroy, and back navigation opens the scan activity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class ActivityResultadoEscaneaFidelidad extends AppCompatActivity {

    /**
     * Created in onCreate and stopped in onDestroy, so it lives only as long as this activity.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // An empty default still gives a valid URL: with no stored language the request goes to
        // ".../api.php/main/", with "es" it goes to ".../api.php/main/es".
        String idioma = prefs.getString("IdiomaAPP", "");

        // The layout must be set before any listener below runs, because every result branch and
        // the back button look their views up with findViewById.
        setContentView(R.layout.activity_resultadoescaneofinalidad);

        // Instantiate the RequestQueue.
        queue = Volley.newRequestQueue(this);
        // The language is only part of the path; every other value travels as a form field built
        // in getParams.
        String url ="https://www.backend.example/core/api.php"+"/main/"+idioma;

            //Limpiamos cache antes de la request
            queue.getCache().clear();

            // Request a string response from the provided URL.


            StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                // Volley delivers this callback on the main thread, which is why it can change
                // views and show toasts directly.
                @Override
                public void onResponse(String response) {
                    // An empty body counts as a failure: the spinner is hidden, the error image is
                    // shown and the first generic error message is toasted.
                    if(response.isEmpty()){
                        (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ko_gran);
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.error1_errorPreRegistro1)
                                ,Toast.LENGTH_LONG).show();
                    }else{
                        try {
                            // The parsed value is thrown away; parsing only serves as a test. A
                            // body such as "5" parses, so it is treated as a server error code and
                            // toasted as "<message> (5)". A body such as "{...}" throws
                            // NumberFormatException and falls through to JSON handling.
                            Integer.parseInt(response);

                            (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ko_gran);
                            Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.error1_errorPreRegistro2)
                                    +" ("+response+")"
                                    ,Toast.LENGTH_LONG).show();
                        } catch(NumberFormatException e){
                            try {
                                // Any missing key or non-JSON body makes a getString or the
                                // constructor throw JSONException, and that is handled by the
                                // catch at the end of this block.
                                JSONObject respuesta = new JSONObject(response);
                                String Resultado = respuesta.getString("Resultado");

                                // The success image is set before AltaBaja, Cantidad or Gratis are
                                // read. If one of them is missing, the catch swaps the image back
                                // to the error image, so this order is safe to keep.
                                if (Resultado.equalsIgnoreCase("1")) {
                                    (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                                    ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ok_gran);
                                    // The has() check stops a response without
                                    // TipoTarjetaFidelidad from throwing; such a response goes to
                                    // the else branch below, just like any type other than "2".
                                    if(respuesta.has("TipoTarjetaFidelidad") && respuesta.getString("TipoTarjetaFidelidad").equalsIgnoreCase("2")){
                                        // Tarjeta de puntos
                                        if (respuesta.getString("AltaBaja").equalsIgnoreCase("-1")) {
                                            ((TextView) findViewById(R.id.textoresultado)).setText(ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.result_fidel_utilizado)+" "+respuesta.getString("Cantidad")+" "+ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string._puntos));
                                        }
                                        // If AltaBaja is neither "-1" nor "1", neither branch sets
                                        // the text, and the result view keeps whatever the layout
                                        // gave it.
                                        if (respuesta.getString("AltaBaja").equalsIgnoreCase("1")) {
                                            ((TextView) findViewById(R.id.textoresultado)).setText(ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.result_fidel_add)+" "+respuesta.getString("Cantidad")+" "+ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string._puntos));
                                        }
                                        playSound(R.raw.open_door);

                                    }else{
                                        // Same AltaBaja test as the points branch, but the text
                                        // has no points suffix: Cantidad is appended alone.
                                        if (respuesta.getString("AltaBaja").equalsIgnoreCase("-1")) {
                                            ((TextView) findViewById(R.id.textoresultado)).setText(ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.result_fidel_devuelto)+" "+respuesta.getString("Cantidad"));
                                        }
                                        if (respuesta.getString("AltaBaja").equalsIgnoreCase("1")) {
                                            ((TextView) findViewById(R.id.textoresultado)).setText(ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.result_fidel_contabilizado)+" "+respuesta.getString("Cantidad"));
                                        }
                                        // Gratis is read with getString, so a response on this
                                        // branch without that key throws and ends in the catch
                                        // with the error image. It is not read at all on the
                                        // points branch above.
                                        if (respuesta.getString("Gratis").equalsIgnoreCase("1")) {
                                            ((TextView) findViewById(R.id.numerogratis)).setText(respuesta.getString("Gratis"));
                                            (findViewById(R.id.gratiscontainer)).setVisibility(View.VISIBLE);

                                            // A different sound marks the gratis case. Every other
                                            // success on this branch plays the same sound as the
                                            // points branch.
                                            playSound(R.raw.chicken);

                                        }else{
                                            playSound(R.raw.open_door);
                                        }
                                    }

                                }else{
                                    //Contabilizado KO
                                    (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                                    ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ko_gran);
                                }

                            } catch (JSONException er) {
                                // A parse failure is shown to the user as the raw exception
                                // message followed by its cause, not as a string resource.
                                er.printStackTrace();
                                (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ko_gran);
                                Toast.makeText(getApplicationContext(),er.getMessage()+er.getCause()
                                        ,Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    (findViewById(R.id.cargandocontainer)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.imatgeresultat)).setImageResource(R.drawable.ko_gran);
                    // This general failure toast is shown for every error. The chain below then
                    // adds a second, shorter toast chosen by the error's type.
                    Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.error1_errorPreRegistro3)
                            ,Toast.LENGTH_LONG).show();
                    // Order matters here. In Volley, NoConnectionError is a subclass of
                    // NetworkError, so it must be tested before the NetworkError branch or it
                    // would never be reached.
                    if (error instanceof NoConnectionError) {
                        /*
                         * Indicates that there was a network error when performing a Volley request.
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error1),Toast.LENGTH_SHORT).show();

                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                        /*
                         * Indicates that there was a network error of some sort
                         * This might indicate that the server was unreachable
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error2),Toast.LENGTH_SHORT).show();

                    } else if (error.getCause() instanceof MalformedURLException) {
                        /*
                         * Bad Syntax in Request URL
                         */
                        Toast.makeText(getApplicationContext(),"Bad Request.",Toast.LENGTH_SHORT).show();

                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        /*
                         * Indicates that the server responded with malformed response
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error3),Toast.LENGTH_SHORT).show();

                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        /*
                         * Out of memory
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error4),Toast.LENGTH_SHORT).show();

                    } else if (error instanceof AuthFailureError) {
                        /**
                         * This indicates that there was an authentication failure when
                         * performing a Request.
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error5),Toast.LENGTH_SHORT).show();


                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        /**
                         * Indicates that the server responded with an error response
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error6),Toast.LENGTH_SHORT).show();

                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        /**
                         * Indicates that the connection or the socket timed out
                         */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error7),Toast.LENGTH_SHORT).show();
                    } else {
                    /*
                     * Unknown error
                     */
                        Toast.makeText(getApplicationContext(),ActivityResultadoEscaneaFidelidad.this.getResources().getString(R.string.volley_error8),Toast.LENGTH_SHORT).show();

                    }

                }
            }) {
                // Volley calls this when it builds the POST body, after the request has been
                // queued, so the preferences are read at send time rather than when onCreate runs.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8DescontarTarjetaFidelidad");
                    // Missing preferences are sent as empty strings instead of being left out, so
                    // the server always gets these keys.
                    params.put("TokenElementoActivo",getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    params.put("TokenEntidad",getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    // This value and Cantidad come from the Intent that started this activity,
                    // under the keys "TokenClinenteAPP" and "Cantidad"; the caller must use these
                    // exact names.
                    params.put("TokenClienteAPP",getIntent().getStringExtra("TokenClinenteAPP"));
                    params.put("TokenUserAPP",getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
                    params.put("Cantidad",getIntent().getStringExtra("Cantidad"));
                    params.put("RegistrationGcmToken","");
                    params.put("CreadoDesdeAPP","1");
                    return params;
                }
            };


 

            // Add the request to the RequestQueue.
            queue.add(sr);


        ((ImageView) findViewById(R.id.atras)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing dims the button to half opacity (alpha 128 of 255); lifting or
                // cancelling the touch brings it back to full. This gives visual feedback with no
                // separate pressed drawable.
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
                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still receives it.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads so they do not outlive the activity.
        queue.stop();
    }

    /**
     * Used only after a successful JSON result, to play one raw audio resource without blocking.
     */
    private void playSound(int resId) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), resId);
        // No reference to the player is kept, so it releases itself when playback finishes. This
        // lets overlapping calls each free their own player.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * super is not called, so this activity is not finished here. Instead a new scan activity is
     * started on top of it, with no Intent flags.
     */
    @Override
    public void onBackPressed() {
        // Go back to the scan screen
        Intent intent = new Intent(ActivityResultadoEscaneaFidelidad.this,ActivityEscaneaFidelidad.class);
        startActivity(intent);
    }


    /**
     * The public void method(View) signature is the one Android needs for a handler named in a
     * layout's onClick attribute. It just sends the action to onBackPressed.
     */
    public void back(View v){
        onBackPressed();
    }
}
