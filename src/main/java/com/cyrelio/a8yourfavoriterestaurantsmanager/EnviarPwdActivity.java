/*
 * Password-reminder screen: it collects an email address, posts it to the remote API and reacts to
 * the plain-text code the server returns. onCreate decides whether the form is shown at all: it
 * redirects to MainActivity when a user token is already stored, or to PermisosActivity when the
 * INTERNET permission is missing. SendEnviarPwd reads the language and country from the
 * "configuracioprincipal" preferences, builds a POST with them and the typed address, and queues
 * it on the activity's single RequestQueue. The tapped ImageView is disabled while a request is
 * pending and re-enabled on every response and error path, and onDestroy stops the queue.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import org.xmlpull.v1.XmlPullParserException;

public class EnviarPwdActivity extends AppCompatActivity {

    /**
     * Created lazily by SendEnviarPwd and reused by every later tap. It stays null until the first
     * request that passes the blank check, which is why onDestroy tests it.
     */
    private RequestQueue requestQueue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-empty stored TokenUserAPP sends the user straight to MainActivity. Otherwise the
        // form is shown only if the INTERNET permission is granted, and PermisosActivity is opened
        // if it is not. Neither redirect branch sets a layout on this activity, so both finish it.
        super.onCreate(savedInstanceState);
        SharedPreferences shared=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

        String TokenUserAPP = shared.getString("TokenUserAPP", "");
        // A missing key yields the default passed above, so only a stored, non-empty token takes
        // this branch.
        if (!"".equals(TokenUserAPP)) {

            Intent intent_preregistro = new Intent(EnviarPwdActivity.this, MainActivity.class);
            startActivity(intent_preregistro);
            finish();


        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                Intent intent_permisos = new Intent(EnviarPwdActivity.this, PermisosActivity.class);

                startActivity(intent_permisos);
                finish();

            } else {
                setContentView(R.layout.activity_enviarpwd);
            }
        }

    }
    /**
     * Opens LoginActivity without calling finish(), so this screen stays on the back stack below
     * it.
     */
    public void NextLogin(View view){
        Intent intent = new Intent(EnviarPwdActivity.this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Validates the address, then sends one POST whose body comes from getParams below. imageView3
     * is disabled first so repeated taps are blocked until a callback runs, and each branch that
     * ends the attempt re-enables it.
     */
    public void SendEnviarPwd(View view) {
        final ImageView Iv2 = findViewById(R.id.imageView3);
        Iv2.setEnabled(false);
        SharedPreferences shared1=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

        String IdiomaAPP,PaisActual;


        // Both values are read once per tap, and the language also becomes the last path segment
        // of the URL.
        IdiomaAPP=shared1.getString("IdiomaAPP", "");

        PaisActual=shared1.getString("PaisActual", "");



        EditText et_recorda_mail = findViewById(R.id.editText2);

        final String recorda_mail = et_recorda_mail.getText().toString();

        // trim() makes an address of only spaces count as empty, but the untrimmed text is what
        // gets sent. Here the button is re-enabled at once because no request will run.
        if (recorda_mail.trim().equals("")) {
            Toast.makeText(EnviarPwdActivity.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);
        } else {

            // The request queue is created on the first tap that passes the blank check and reused.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(EnviarPwdActivity.this);
            }
            RequestQueue queue = requestQueue;
            String url = "https://www.restaurants-api.example/core/cyrelioAPI.php/main/" + IdiomaAPP;
            // Final copies let the anonymous request subclass read these values later in
            // getParams.
            final String finalIdiomaAPP = IdiomaAPP;
            final String finalPaisActual = PaisActual;
            StringRequest StringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server answers with a bare status string, compared ignoring
                            // case, and an empty body is reported as its own error.
                            if (response.isEmpty()) {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            } else {

                                // Code "1" means the reminder was accepted. LoginActivity opens on
                                // top of this screen, which is not finished.
                                if(response.equalsIgnoreCase("1")) {
                                    Intent intent_reenviarpwd= new Intent(EnviarPwdActivity.this,LoginActivity.class);
                                    Iv2.setEnabled(true);
                                    startActivity(intent_reenviarpwd);



                                }else if(response.equalsIgnoreCase("402")) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enviarpwd_erro1), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }else if(response.equalsIgnoreCase("403")) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enviarpwd_erro2), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }else {

                                    // Any other code is shown after the generic message, so a body
                                    // of "500" appears as "... (500)" and unexpected replies stay
                                    // visible.
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                }


                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Every failure first shows the generic long toast, then exactly one short
                    // toast from the chain below. The first matching test wins, so the order of
                    // the branches matters.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                    // Volley's NoConnectionError is a subclass of NetworkError, so this test must
                    // come before the NetworkError branch or it would never be reached.
                    if (error instanceof NoConnectionError) {

                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {

                        // The message test is case-sensitive on "connection", so a cause message
                        // such as "Connection timed out" does not match here and falls through to
                        // the timeout branch.
                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {

                        // Unlike the other branches, this text is a literal and not a string
                        // resource, so it is not translated.
                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {

                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {

                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {

                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause() != null && error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {

                        // Only errors not caught above get here. ConnectException, itself a
                        // SocketException, was already taken by the network branch, so only other
                        // socket failures land here.
                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    } else {



                        // Fallback for any VolleyError that matched none of the tests, including
                        // one with a null cause.
                        Toast.makeText(EnviarPwdActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }

                }
            }) {
                // Volley calls this when it encodes the POST body as form fields, using the values
                // captured at tap time. RegistrationGcmToken is always sent empty, and TipoUsuario
                // and CreadoDesdeAPP are fixed at "1".
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                    // cyrelioMTD names the operation. IdiomasActivity posts to the same URL with a
                    // different value.
                    params.put("cyrelioMTD", "8EnviarPwd");
                    params.put("recorda_mail", recorda_mail);

                    params.put("IdiomaAPP", finalIdiomaAPP);

                    params.put("PaisActual", finalPaisActual);
                    params.put("RegistrationGcmToken", "");
                    params.put("TipoUsuario", "1");
                    params.put("CreadoDesdeAPP", "1");

                    return params;

                }

            };
            // The request runs on Volley's threads, but both callbacks are delivered on the main
            // thread, so they can touch views and show toasts directly.
            queue.add(StringRequest);


        }


    }
    /**
     * Stops the queue's dispatchers when the screen is destroyed. The null check covers screens
     * where no request was ever sent, including both redirect branches of onCreate.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Back does not call super, so the default back handling does not run. It opens LoginActivity
     * instead, and this activity stays below it.
     */
    @Override
    public void onBackPressed() {
        Intent intent_login = new Intent(EnviarPwdActivity.this, LoginActivity.class);
        startActivity(intent_login);
    }
}
