/*
 * Signs the user in against a remote service and keeps the returned session values in the private
 * preferences file "configuracioprincipal". onCreate sends the user to PermisosActivity when the
 * INTERNET permission is not granted, and otherwise shows the login layout. SendLogin reads the
 * language and country from preferences, posts the credentials through a Volley queue created on
 * first use, and on a JSON reply writes the session and opens ActivityNuevoRestaurante or
 * MainActivity. The queue is held in mRequestQueue and stopped in onDestroy, and the other
 * View-taking handlers only toggle the password field or open EnviarPwdActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends AppCompatActivity {

    /**
     * Created by the first SendLogin call that has non-blank input, then reused by later calls.
     * onDestroy stops it and sets the field back to null, so a later SendLogin builds a new queue.
     */
    private RequestQueue mRequestQueue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       //PERMISOS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, this activity finishes right after starting PermisosActivity
            // and never inflates the login layout, so none of the handlers below can find their
            // views in that case.
            Intent intent2 = new Intent(LoginActivity.this, PermisosActivity.class);
            startActivity(intent2);
            finish();

        }else {
            setContentView(R.layout.activity_login);
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further request is sent once the
        // activity is gone.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }




    /**
     * EnviarPwdActivity opens on top of this screen, which is not finished and stays on the back
     * stack.
     */
    public void NextEnviarPwd (View view){
        Intent intent = new Intent(LoginActivity.this, EnviarPwdActivity.class);
        startActivity(intent);
    }


    /**
     * The input type of editText5 is compared as a whole against
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. Any other value, including the masked TYPE_CLASS_TEXT
     * | TYPE_TEXT_VARIATION_PASSWORD combination, switches the field to visible, and the visible
     * value switches it back to masked.
     */
    public void MostrarOcultarPwd (View view){

        EditText vPwd = (EditText) findViewById (R.id.editText5);

        if (vPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
            vPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            vPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // After the input type changes, the cursor is placed after the last character, so the user
        // keeps typing at the end.
        vPwd.setSelection(vPwd.getText().length());

    }


    //ENVIAR LOGIN
    public void SendLogin (View view) {


        // Iv2 is disabled while the request is in flight so it cannot be sent twice. Every failure
        // path re-enables it. The success path re-enables it before it starts another activity,
        // because Back returns to this screen.
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView3);

        Iv2.setEnabled(false);
        // IdiomaAPP becomes the last path segment of the URL and is also sent as a form field,
        // together with PaisActual. Each one falls back to an empty string when it is not stored
        // yet, and then the URL ends in "/main/".
        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String IdiomaAPP = prefs.getString("IdiomaAPP", "");
        final String PaisActual = prefs.getString("PaisActual", "");

        final String login_mail = ((EditText) findViewById(R.id.editText2)).getText().toString();
        final String login_pwd = ((EditText) findViewById(R.id.editText5)).getText().toString();

        if (!login_mail.trim().equals("") && !login_pwd.trim().equals("")) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            RequestQueue requestQueue = mRequestQueue;
            String URL = "https://www.restaurants-api.example/core/serviceAPI.php/main/" + IdiomaAPP;

            // Clears the whole cache of the shared queue before each login, so a response stored
            // from an earlier request cannot be served from it.
            requestQueue.getCache().clear();


            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {



                    // The body is read in one of three ways. An empty body means there was no
                    // reply. Text that parses as an integer is an error code: 602 has its own
                    // message, and any other code is shown with the code appended, e.g. "...
                    // (500)". Anything else is parsed as a JSON session object in the
                    // NumberFormatException branch.
                    if (response.isEmpty()) {
                        // Error. Sin resposta del servidor.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                    } else {
                        try {
                            // parseInt throws NumberFormatException for any text that is not an
                            // integer, such as a JSON object, and that exception is what moves
                            // control to the JSON branch.
                            int Resposta = Integer.parseInt(response);
                            if (Resposta == 602){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_e602), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            }else {
                                // Error. Volta un codi d'error.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " " + "(" + response + ")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            }

                        } catch (NumberFormatException ex) {
                            try {

                                // getString and get throw JSONException when a key is missing. So
                                // a reply that lacks any key read below ends in the catch block,
                                // which re-enables the button and shows the exception text.
                                JSONObject jObject = new JSONObject(response);

                                //Comprovar que realment hi hagi un TokenUsuari.
                                if (jObject.getString("TokenUserAPP").equals("") || jObject.getString("TokenEntidad").equals("")) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro4), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                    return;
                                }

                                //Si l'usuari ja existeix a la DB Superior pero no esta Activat al Client.
                                if (!jObject.getString("Activo").equals("1")) {

                                    Toast.makeText(getApplicationContext(), getString(R.string.loginact_usernoact), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);

                                    return;
                                }


                                //Guardar datos en Sessio.
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE).edit();

                                // getString turns numbers, and a JSON null, into text. The values
                                // are only staged in the editor and are written by commit below,
                                // so a JSONException in the middle leaves the stored session
                                // unchanged.
                                editor.putString("TokenUserAPP", jObject.getString("TokenUserAPP"));
                                editor.putString("TokenEntidad", jObject.getString("TokenEntidad"));
                                editor.putString("NombreElementoActivo", jObject.getString("NombreElementoActivo"));
                                editor.putString("PlanElementoActivo", jObject.getString("PlanElementoActivo"));
                                editor.putString("TotalElementos", jObject.getString("TotalElementos"));
                                editor.putString("Moneda", jObject.getString("Moneda"));
                                editor.putString("ConsumosFidelidad", jObject.getString("ConsumosFidelidad"));
                                editor.putString("TipoTarjetaFidelidad", jObject.getString("TipoTarjetaFidelidad"));
                                editor.putString("Rol", jObject.getString("Rol"));
                                // If either key holds JSON null, both keys are stored as empty
                                // strings instead of the text "null" that getString would return
                                // for that key.
                                if ( jObject.get("TipoEstablecimiento") == JSONObject.NULL || jObject.get("TokenElementoActivo") == JSONObject.NULL) {
                                    editor.putString("TokenElementoActivo", "");
									editor.putString("TipoEstablecimiento", "");
                                }else {
                                    editor.putString("TokenElementoActivo", jObject.getString("TokenElementoActivo"));
									editor.putString("TipoEstablecimiento", jObject.getString("TipoEstablecimiento"));
                                }
                                editor.putString("EsPuntoRecogida", jObject.getString("EsPuntoRecogida"));
                                // commit writes synchronously, so the session is on disk before
                                // either of the next activities is started.
                                editor.commit();
                                Iv2.setEnabled(true);



                                //Comprovar si tiene almenos un Restaurante completo y creado.
                                if (jObject.get("TokenElementoActivo") == JSONObject.NULL || jObject.getString("TokenElementoActivo").equalsIgnoreCase("")) {
                                    //Enviarlo a crear primer Restaurante.
                                    Intent intent = new Intent(LoginActivity.this, ActivityNuevoRestaurante.class);
                                    startActivity(intent);
                                } else {
                                    // This branch runs only for a non-null, non-empty
                                    // TokenElementoActivo. In both branches this activity is not
                                    // finished, so Back returns to the login form.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }


                            } catch (JSONException e) {
                                Iv2.setEnabled(true);
                                e.printStackTrace();
                                // The toast joins the exception message with its cause, and the
                                // cause prints as "null" when there is none.
                                Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                            }

                        }


                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Error 3.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);


                    // A second, shorter toast names the kind of error. The checks run in order and
                    // the first match wins. For example, Volley's NoConnectionError is a subclass
                    // of NetworkError, so it gets volley_error1 and not volley_error2.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();

                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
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
                            || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        // ConnectException is itself a SocketException, but the earlier connection
                        // branch already catches it, so only other socket errors reach this
                        // timeout message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();


                    } else {
                        // Any error that matches no branch above ends here, for example a plain
                        // VolleyError with no cause.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();


                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    params.put("cyrelioMTD", "8LoginApp");

                    params.put("login_mail", login_mail);
                    params.put("login_pwd", login_pwd);
                    params.put("IdiomaAPP", IdiomaAPP);
                    params.put("PaisActual", PaisActual);
                    params.put("DevuelveTokenElemento", "1");
                    params.put("AppManager", "1");
                    params.put("RegistrationGcmToken", "");
                    params.put("CreadoDesdeAPP", "1");


                    return params;
                }
            };

            // The request runs asynchronously. Volley delivers both listeners on the main thread,
            // which is why they can change Iv2 and show toasts.
            requestQueue.add(stringRequest);


        } else {
            // Mostrar Error:
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            // Blank input never reaches the network, so the button disabled above is re-enabled
            // right away.
            Iv2.setEnabled(true);

        }


    }


}
