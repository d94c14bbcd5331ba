/*
 * Shows a list of restaurant zones fetched from the backend and also contains a login sender that
 * stores the returned tokens. onCreate first checks the INTERNET permission and, only if it is
 * granted, inflates the layout, creates the list storage and starts ObtenerZonasRestaurante. That
 * task shows a blocking dialog, posts fixed parameters through HttpHandler on a background thread
 * and parses the "contacts" array into contactList. It then binds the list to the ListView on the
 * UI thread. SendLogin posts the typed credentials with Volley, saves six response fields in the
 * "configuracioprincipal" preferences and opens the next activity based on TokenElementoActivo.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityModificarMesas_old extends AppCompatActivity {

    /**
     * Log tag used by the background task's messages.
     */
    private String TAG = "MainActivity";

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so only those two steps touch it.
     */
    private ProgressDialog pDialog;
    private ListView lv;

    /**
     * Created lazily on the first SendLogin and reused afterwards; it stays null when no login was
     * sent, which is why onDestroy checks it.
     */
    private RequestQueue queue;


    /**
     * Filled on the background thread in doInBackground and read in onPostExecute, so it must
     * exist before the task starts.
     */
    ArrayList<HashMap<String, String>> contactList;

    /**
     * Zone endpoint with a fixed final path segment, whereas SendLogin appends the stored
     * IdiomaAPP instead.
     */
    private static String StringObtenerZonas = "https://www.backend.example/core/serviceAPI.php/main/es";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return skips the layout, the list and the task, so lv and contactList stay null. No
        // finish is called, so this activity stays behind PermisosActivity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent permisos = new Intent(ActivityModificarMesas_old.this, PermisosActivity.class);
            startActivity(permisos);
            return;
        }

        setContentView(R.layout.activity_modificarmesas_old);

        contactList = new ArrayList<>();

        lv = (ListView) findViewById(R.id.list);

        // Started last because onPostExecute needs both lv and contactList to be set already.
        new ObtenerZonasRestaurante().execute();
    }


    public void NextEnviarPwd(View view){
        Intent intent = new Intent (this, EnviarPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Iv2 is disabled to block repeat submissions while the request runs. Every failure path turns
     * it back on, while both success paths leave it off as another activity starts.
     */
    public void  SendLogin (View view){

        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView3);

        Iv2.setEnabled(false);

        // Missing keys give empty strings, so an unset language makes the URL end in "/main/".
        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        final String PaisActual = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PaisActual", "");

        final String login_mail = ((EditText) findViewById(R.id.editText2)).getText().toString();
        final String login_pwd = ((EditText) findViewById(R.id.editText5)).getText().toString();

        // Whitespace-only input counts as empty, but the untrimmed values are what getParams
        // sends.
        if (login_mail.trim().equals("") || login_pwd.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);
            return;
        }

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        String url = "https://www.backend.example/core/serviceAPI.php/main/" + IdiomaAPP;

        // The Volley cache is emptied before each login post.
        queue.getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The response is classified in order: empty, then a plain integer treated as a
                // server error code, then JSON. For example, a response of "3" shows
                // error1_errorPreRegistro2 followed by " (3)".
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                    return;
                } else {

                    try {
                        // Negative codes such as "-4" also parse here; text like "12a" fails and
                        // falls through to the JSON branch.
                        Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                        return;
                    } catch (NumberFormatException nfe) {

                        try {
                            JSONObject obj = new JSONObject(response);

                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                            SharedPreferences.Editor kk = preferences.edit();

                            // getString throws on a missing key, which jumps to the catch before
                            // commit, so a partial response saves none of the six values.
                            kk.putString("TokenUserAPP", obj.getString("TokenUserAPP"));
                            kk.putString("TokenEntidad", obj.getString("TokenEntidad"));
                            kk.putString("TokenElementoActivo", obj.getString("TokenElementoActivo"));
                            kk.putString("NombreElementoActivo", obj.getString("NombreElementoActivo"));
                            kk.putString("PlanElementoActivo", obj.getString("PlanElementoActivo"));
                            kk.putString("TotalElementos", obj.getString("TotalElementos"));
                            // commit writes synchronously, so the reads just below already see the
                            // new values.
                            kk.commit();

                            // The tokens are already stored at this point even when they are
                            // empty; only the navigation is blocked.
                            if (preferences.getString("TokenUserAPP", "").isEmpty() || preferences.getString("TokenEntidad", "").isEmpty()){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro4), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                                return;
                            }

                            // An empty active-element token leads to ActivityNuevoRestaurante, and
                            // anything else leads to MainActivity. Neither path finishes this
                            // activity.
                            if (obj.getString("TokenElementoActivo").equalsIgnoreCase("")) {
                                Intent intent = new Intent(ActivityModificarMesas_old.this, ActivityNuevoRestaurante.class);
                                startActivity(intent);
                                return;
                            }

                            Intent intent = new Intent(ActivityModificarMesas_old.this, MainActivity.class);
                            startActivity(intent);

                            return;


                        } catch (JSONException e) {
                            Iv2.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A generic failure toast is always shown first, followed by one more specific
                // toast from the chain below.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);

                // The order of checks matters: Volley's NoConnectionError extends NetworkError, so
                // testing it first keeps it from getting the volley_error2 message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError || (error.getCause() instanceof ConnectException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof MalformedURLException) {
                    Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError || (error.getCause() instanceof IllegalStateException)
                        || (error.getCause() instanceof JSONException)
                        || (error.getCause() instanceof XmlPullParserException)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof OutOfMemoryError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError || (error.getCause() instanceof SocketTimeoutException)
                        || (error.getCause() instanceof ConnectTimeoutException)
                        || (error.getCause() instanceof SocketException)
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            //sending parameters to rest-api on server
            @Override
            protected Map<String, String> getParams() {

                // Builds the form body for the POST: the user's mail, password, language and
                // country plus fixed flag values.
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
        // Volley sends the request asynchronously and delivers both listeners on the main thread,
        // so the Toast and startActivity calls need no thread switch.
        queue.add(stringRequest);
    }




    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the activity goes away.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: without super or finish, this activity stays in the
        // back stack under MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class ObtenerZonasRestaurante extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground; setCancelable(false) keeps the user waiting
         * until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ActivityModificarMesas_old.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A null result from makeServiceCall is treated as a failed request in the else branch
            // below.
            HttpHandler sh = new HttpHandler();

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("TokenNS", "YOUR_TOKEN_NS");
            params.put("cyrelioMTD", "8ObtenerZonasRestaurante");
            params.put("DevuelveTokenElemento", "1");
            params.put("AppManager", "1");
            params.put("RegistrationGcmToken", "");
            params.put("CreadoDesdeAPP", "1");

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(StringObtenerZonas, params);

            // Logs the whole response at error level, whether or not it is null.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // The response must be an object with a "contacts" array whose items hold id,
                    // name, email, address, gender and a "phone" object with mobile, home and
                    // office. A missing key throws and stops the loop, but items already added
                    // stay in the list.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("contacts");

                    // looping through All Contacts
                    for (int i = 0; i < contacts.length(); i++) {
                        // getJSONObject throws if an array element is not an object, which also
                        // ends parsing through the catch.
                        JSONObject c = contacts.getJSONObject(i);

                        String id = c.getString("id");
                        String name = c.getString("name");
                        String email = c.getString("email");
                        String address = c.getString("address");
                        String gender = c.getString("gender");

                        // Phone node is JSON Object
                        JSONObject phone = c.getJSONObject("phone");
                        String mobile = phone.getString("mobile");
                        String home = phone.getString("home");
                        String office = phone.getString("office");

                        // tmp hash map for single contact
                        HashMap<String, String> contact = new HashMap<>();

                        // adding each child node to HashMap key => value
                        contact.put("id", id);
                        // Only id, name, email and mobile go into the map; the adapter later shows
                        // three of them.
                        contact.put("name", name);
                        contact.put("email", email);
                        contact.put("mobile", mobile);

                        // adding contact to contact list
                        contactList.add(contact);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toast needs the main thread and doInBackground runs off it, hence
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                // The same thread switch as above, used when no response body was obtained.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

            // Results are passed through contactList instead of the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread even after a failure, so the adapter may bind an empty or
            // partially filled list.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            SimpleAdapter adapter = new SimpleAdapter(
                    ActivityModificarMesas_old.this, contactList,
                    R.layout.listview_zonasrestaurante, new String[]{ "name", "email",
                    "mobile"}, new int[]{R.id.name,
                    R.id.email, R.id.mobile});

            // SimpleAdapter maps the keys name, email and mobile in order to the views R.id.name,
            // R.id.email and R.id.mobile of each row.
            lv.setAdapter(adapter);
        }

    }
}
