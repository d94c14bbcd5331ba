/*
 * Shows the active element's information booklet, a PDF, and lets the user replace it, open it, or
 * switch it on and off. onCreate reads names and tokens from the "configuracioprincipal"
 * preferences and loads a promo banner into a WebView. It then POSTs to the backend API to fetch
 * the current file name, its "pen" key and its active flag. Moving the switch sends a request
 * through ActivarDesactivarLibroInformativo, whose answer goes to
 * ResultadoActivarDesactivarLibroInformativo; the Cargado flag stops switch changes made by code
 * from sending requests. A picked PDF returns through onActivityResult to uploadPDF, which reads
 * it with getBytes and POSTs it as multipart data.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityLibroInformativo extends AppCompatActivity {

    private ArrayList<HashMap<String, String>> arraylist;

    /**
     * Base address for opening the stored booklet: the tv click handler appends the "pen" value
     * from the server, so pen "abc" gives an address ending in "es--obrir-abc".
     */
    String url = "https://www.app-backend.example/core/finestraadjunts.php/main/es--obrir-";
    /**
     * Created on demand by uploadPDF and stopped in onDestroy; the requests sent from onCreate and
     * ActivarDesactivarLibroInformativo use their own local queues, not this field.
     */
    private RequestQueue rQueue;
    private Button btn;
    private TextView tv;
    private TextView tv_pen;
    /**
     * Stays "1" unless onCreate finds plan "2" or "3" and sets "0". While it is "1", the button
     * and the file name open the billing screen instead of the picker or the file.
     */
    String CuentaGratuita = "1";
    /**
     * Guard for the switch listener. It is 0 until the first load has set the switch, and briefly
     * 0 again while a failed toggle is reverted, so setChecked calls made by code send no request.
     */
    private Integer Cargado = 0;

    /**
     * Methods on this class can be called by scripts in the banner page under the name "Android".
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idstat, String TokeNPromo) {
            // Builds the redirect address from the app language, the banner's stat id and promo
            // token and the stored user token, each appended into the query as given. It then
            // hands the address to whatever app handles ACTION_VIEW. Like any JavascriptInterface
            // method, it runs on the WebView's script thread.
            String urlut = "https://www.app-backend.example/core/8Redirecciones.php/main/"+getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","")+"?to=PromoBanner&idStat="+idstat+"&TokenPromo="+TokeNPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenUserAPP","");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlut));
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libroinformativo);
        String Latitud = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("LaT","");
        String Longitud = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("LoN","");

        // "&" evaluates both preference reads. Plan "2" or "3" sets CuentaGratuita to "0"; any
        // other value, including the empty default when nothing is stored, relabels the button
        // "PREMIUM".
        if (!getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("PlanElementoActivo","").equals("2") & !getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("PlanElementoActivo","").equals("3")) {
            ((Button) findViewById(R.id.btn)).setText("PREMIUM");
        } else {
            CuentaGratuita = "0";
        }
        String NombreElementoActivo = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("NombreElementoActivo","");
        TextView nombreRestaurante = (TextView) findViewById(R.id.NombreRestaurante);
        nombreRestaurante.setText(NombreElementoActivo);
        String idioma = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("IdiomaAPP","");
        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
        // Screen size in pixels, sent to the banner page as w and h.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);
        // The cache is cleared on each open so the banner is fetched again. JavaScript must be on
        // for the page to reach the "Android" bridge.
        myWebView.clearCache(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Banner query: the user token, the screen size, fixed a and p values, and the stored
        // coordinates, which are empty strings when unset.
        String data = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+w+"&h="+h+"&a=2&p=M27&LaT="+Latitud+"&LoN="+Longitud;
        String urlPubli = "https://www.app-backend.example/core/8VistasManager.php/main/"+idioma+"?"+data;
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                // Only https links to the backend stay inside the banner. Any other URL is handed
                // to an external app; if none can open it, the link does nothing.
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app-backend.example".equalsIgnoreCase(destino.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true tells the WebView the link was handled, so the banner stays on
                // its current page.
                return true;
            }
        });
        myWebView.loadUrl(urlPubli);

        btn = (Button) findViewById(R.id.btn);
        tv = (TextView) findViewById(R.id.tv);
        tv_pen = (TextView) findViewById(R.id.tv_pen);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CuentaGratuita "1" the billing screen opens. Otherwise the system picker is
                // asked for a PDF, and the choice comes back in onActivityResult under SELECT_PDF.
                if (CuentaGratuita.equals("1")) {
                    GoToFacturacion();
                }else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    startActivityForResult(intent, SELECT_PDF);
                }
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CuentaGratuita.equals("1")) {
                    GoToFacturacion();
                }else{
                    // An empty pen means the server reported no file yet, so the click does
                    // nothing. Otherwise the file is opened in an external app at url plus pen.
                    if (tv_pen.getText().equals("")) {

                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + tv_pen.getText()));
                        startActivity(i);
                    }
                }
            }
        });

        //RequestQueue initialized
        RequestQueue rQueue= Volley.newRequestQueue(this);

        // The local queue declared above shadows the rQueue field. The listeners below stop this
        // local queue once its one request has answered.
        String urlApi="https://www.app-backend.example/core/cyrelioAPI.php/main/"+idioma;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue is stopped first because it exists only for this one request.
                        rQueue.stop();
                        if (response.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // A body that parses as a bare integer is taken as an error code from
                            // the server and shown in the toast; for example, "3" gives the error2
                            // text followed by " (3)". Only text that is not a number is parsed as
                            // JSON.
                            Integer.parseInt(response);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                        }
                        catch(NumberFormatException nfe) {
                            try {
                                JSONObject JsonDatos = new JSONObject(response);
                                // Reads the keys archivo (shown in tv), pen (appended to url) and
                                // activo. A missing key throws JSONException before Cargado is
                                // set, so the switch then sends no requests.
                                tv.setText(JsonDatos.getString("archivo"));
                                tv_pen.setText(JsonDatos.getString("pen"));

                                Switch sw = (Switch) findViewById(R.id.switch1);
                                // setChecked here fires the switch listener, but Cargado is still
                                // 0, so no activation request goes out. Cargado becomes 1 only
                                // after the switch shows the server's state; when activo is not
                                // "1", the switch keeps its layout default.
                                if (JsonDatos.getString("activo").equals("1")) {
                                    sw.setChecked(true);
                                }

                                Cargado = 1;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A general error toast is shown every time, then a second one chosen by
                        // the first test below that matches. Order matters: in Volley
                        // NoConnectionError is a subclass of NetworkError, so it has to be tested
                        // first to get its own message.
                        rQueue.stop();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            //Error indicating that there was a network problem.
                        } else if (error.getCause() instanceof MalformedURLException) {
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            //Indicates that there was an error while parsing the response retrieved from the server.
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
                            //Indicates that the connection or the socket timed out.
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                            //Any other error.
                        }
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                // cyrelioMTD selects the server operation. It is sent in the POST body with the
                // tokens.
                String TokenNS = "YOUR_TOKEN_NS";
                String cyrelioMTD = "8ObtenerLibroInformativoManager";

                Map<String,String> params = new HashMap<String, String>();
                params.put("TokenNS",TokenNS);
                params.put("cyrelioMTD",cyrelioMTD);
                // The tokens were read once in onCreate and are captured here.
                params.put("TokenUserAPP",TokenUserAPP);
                params.put("TokenElementoActivo",TokenElementoActivo);
                // Sent empty, with CreadoDesdeAPP "1", just as in the toggle request.
                params.put("RegistrationGcmToken","");
                params.put("CreadoDesdeAPP","1");

                return params;
            }
        };

        // Adding request to request queue
        rQueue.add(stringRequest);

        // The listener is attached after the request is queued. Volley delivers the response later
        // on the main thread, so the listener is already in place when the load sets the switch.
        Switch sw = (Switch) findViewById(R.id.switch1);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignored while Cargado is 0. Checked maps to Accion 1 and unchecked to Accion 0.
                if (Cargado == 1) {
                    if (isChecked) {
                        // switch on
                        ActivarDesactivarLibroInformativo(1);
                    } else {
                        // switch off
                        ActivarDesactivarLibroInformativo(0);
                    }
                }
            }
        });

    }

    /**
     * Called with Resultado 1 on success and 0 on any failed answer. On failure the switch is put
     * back: Accion 1 (the user turned it on) sets it off, and Accion 0 sets it on. Cargado drops
     * to 0 around that change so the revert does not send a new request.
     */
    public void ResultadoActivarDesactivarLibroInformativo(int Resultado, int Accion) {
        if (Resultado == 1) {
        } else {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            Cargado = 0;
            Switch sw = (Switch) findViewById(R.id.switch1);
            if (Accion == 1) {
                sw.setChecked(false);
            } else {
                sw.setChecked(true);
            }
            Cargado = 1;
        }
    }

    /**
     * Sends the on/off state for the active element. Each call builds a new queue and reads the
     * language and tokens fresh from preferences. Every response path stops that queue before
     * reporting. Success needs a JSON body whose Resultado is "1"; an empty body, a bare integer,
     * invalid JSON or any other Resultado counts as failure.
     */
    public void ActivarDesactivarLibroInformativo(int Accion) {
        String idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
        //RequestQueue initialized
        RequestQueue rQueue = Volley.newRequestQueue(this);

        String url = "https://www.app-backend.example/core/cyrelioAPI.php/main/" + idioma;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.isEmpty()) {
                            rQueue.stop();
                            ResultadoActivarDesactivarLibroInformativo(0, Accion);
                            return;
                        }
                        try {
                            Integer.parseInt(response);
                            rQueue.stop();
                            ResultadoActivarDesactivarLibroInformativo(0, Accion);
                        } catch (NumberFormatException nfe) {
                            try {
                                JSONObject JsonDatos = new JSONObject(response);
                                rQueue.stop();
                                if (JsonDatos.getString("Resultado").equals("1")) {
                                    ResultadoActivarDesactivarLibroInformativo(1, Accion);
                                } else {
                                    ResultadoActivarDesactivarLibroInformativo(0, Accion);
                                }
                            } catch (JSONException e) {
                                rQueue.stop();
                                ResultadoActivarDesactivarLibroInformativo(0, Accion);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rQueue.stop();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                String TokenNS = "YOUR_TOKEN_NS";
                String cyrelioMTD = "8ActivarLibroInformativoManager";

                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenNS", TokenNS);
                params.put("cyrelioMTD", cyrelioMTD);
                params.put("TokenUserAPP", TokenUserAPP);
                params.put("TokenElementoActivo", TokenElementoActivo);
                // Sent as "1" or "0", taken from the switch position.
                params.put("Accion", String.valueOf(Accion));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");

                return params;
            }
        };

        // Adding request to request queue
        rQueue.add(stringRequest);
    }

    /**
     * Request code for picking a PDF document
     */
    private static final int SELECT_PDF = 1;

    /**
     * Any RESULT_OK is handled whatever the requestCode; SELECT_PDF is the only request this
     * screen starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // When a PDF is picked
        if(resultCode == RESULT_OK) {
            Uri uri = returnIntent.getData();

            String path = uri.toString();
            File file = new File(path);

            String filepath = file.getAbsolutePath();

            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    // The first row's display name becomes the upload's file name. If the query
                    // returns no row, no upload starts. The cursor is closed in finally even if
                    // reading it throws.
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        Log.d("nameeeee>>>>  ",displayName);
                        uploadPDF(displayName,uri);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (path.startsWith("file://")) {
                Log.d("nameeeee>>>>  ",file.getName());
            }

        }
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    public void GoToFacturacion() {
        startActivity(new Intent(this, ActivityOpcionesFacturacion.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only after uploadPDF has run at least once.
        if (rQueue != null) {
            rQueue.stop();
        }
    }

    /**
     * Reads the whole document into memory, then POSTs it as one part keyed "filename" that
     * carries pdfname and the bytes. The URL carries the language in the path and the element and
     * user tokens in the query; getParams adds no form fields. On a JSON reply, the server's
     * message is shown. When status is "true", tv and tv_pen take the new archivo and pen, so
     * later clicks open the new file. Read errors are printed and nothing is sent.
     */
    private void uploadPDF(final String pdfname, Uri pdffile){
        try {
            final byte[] inputData;
            // try-with-resources closes the stream after getBytes has drained it, and also when
            // reading throws.
            try (InputStream iStream = getContentResolver().openInputStream(pdffile)) {
                inputData = getBytes(iStream);
            }

            String url = "https://www.app-backend.example/core/8UpLibroInformativo.php/main/"+getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("IdiomaAPP","");
            url = url + "?TokenElementoActivo="+getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenElementoActivo","")+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP","");
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            Log.d("ressssssoo",new String(response.data));
                            // rQueue is this screen's upload queue, the one that ran this upload.
                            rQueue.getCache().clear();
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response.data));
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                jsonObject.toString().replace("\\\\","");

                                if (jsonObject.getString("status").equals("true")) {
                                    tv.setText(jsonObject.getString("archivo"));
                                    tv_pen.setText(jsonObject.getString("pen"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                /*
                 *pass files using below method
                 * */
                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    params.put("filename", new DataPart(pdfname, inputData));

                    return params;
                }
            };

            volleyMultipartRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            0,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            // The field queue is created on the first upload and reused for later ones. It stays
            // running between uploads until onDestroy stops it.
            if (rQueue == null) {
                rQueue = Volley.newRequestQueue(ActivityLibroInformativo.this);
            }
            rQueue.add(volleyMultipartRequest);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, writing only the len bytes each
     * read filled. An empty stream gives an empty array. The stream is not closed here; the caller
     * closes it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }



}
