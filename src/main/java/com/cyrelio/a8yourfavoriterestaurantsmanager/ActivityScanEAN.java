/*
 * Reads a barcode from the back camera and hands its value to one of three activities, chosen by
 * the "Retorno" extra of the launching intent. onCreate checks permissions. iniciarCamara then
 * waits for the CameraX provider, and configurarCamara binds a preview and an analyzer. Each frame
 * goes through procesarImagen to the ML Kit scanner, and procesarCodigos takes the first readable
 * code, beeps and calls DevuelveCodigo. The codigoProcesado flag, cleared in onResume, lets one
 * code through per visit, while a banner WebView can call back into WebAppInterface and AddZona
 * posts a new-zone request through a lazily built Volley queue.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityScanEAN extends AppCompatActivity {

    private PreviewView previewView;
    private TextView barcodeText;
    private ToneGenerator toneGen1;

    private BarcodeScanner barcodeScanner;
    private ExecutorService cameraExecutor;
    private String barcodeData;
    /**
     * Static, so the last scanned value outlives this instance; procesarCodigos writes it and
     * DevuelveCodigo reads it to fill the CodigoEANDevuelto extra of the started activity.
     */
    static String CodigoEANDevuelto;

    /**
     * Set by the first accepted code and cleared in onResume, so frames analysed after a hit are
     * ignored until the screen is shown again.
     */
    private boolean codigoProcesado = false;

    /**
     * Request code compared in onRequestPermissionsResult to recognise the answer to the camera
     * permission request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    /**
     * Created on the first AddZona call and reused afterwards; stopped in onDestroy.
     */
    private RequestQueue colaPeticiones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Comprobar permisos
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, com.cyrelio.a8yourfavoriterestaurantsmanager.PermisosActivity.class);
            startActivity(intent);
        } else {

            setContentView(R.layout.activity_scanean);

            // Tone player on the music stream at volume 100, the top of ToneGenerator's 0 to 100
            // range; used for the pip in procesarCodigos and released in onDestroy.
            toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            previewView = findViewById(R.id.surface_view);
            barcodeText = findViewById(R.id.barcode_text);

            // A single background thread runs every procesarImagen call, so frames are analysed
            // one after another, never in parallel; it is shut down in onDestroy.
            cameraExecutor = Executors.newSingleThreadExecutor();
            barcodeScanner = BarcodeScanning.getClient();

            // With camera permission already held the camera starts now; otherwise the system
            // dialog is shown and onRequestPermissionsResult starts the camera only if it is
            // granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                iniciarCamara();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION
                );
            }

            // Obtener latitud y longitud
            String UltimaLaTUsuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            // Both coordinates default to an empty string when never stored and are sent as they
            // are in the banner query.
            String UltimaLoNUsuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            // Mostrar mensaje de motivo de retorno
            String missatge_error = this.getIntent().getStringExtra("Aviso");
            if(missatge_error != null && !TextUtils.isEmpty(missatge_error)) {
                Toast.makeText(getApplicationContext(), missatge_error, Toast.LENGTH_LONG).show();
            }

            // ------------------------------------------------------------------

            // Obtener idioma de la App
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            // Obtener resolucion del movil
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;

            // The user token, together with the fixed appVer and plataforma values, is sent to the
            // banner page as TokenUserApp, a and p.
            String TokenUserApp = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String appVer = "2";
            String plataforma = "M12";

            // Inicializar WebView
            WebView WebViewAnuncis;
            WebViewAnuncis = findViewById(R.id.WebViewPublicidad);
            WebViewAnuncis.clearCache(true); // Borrar Cache del WebView
            // JavaScript must be on for the banner page to call the Android bridge registered just
            // below.
            WebViewAnuncis.getSettings().setJavaScriptEnabled(true);
            // Inicializar clase para crear una interfase y poder ejecutar comandos en Javascript
            WebViewAnuncis.addJavascriptInterface(new WebAppInterface(this), "Android");

            // Cargar WebView con nuestra página web
            String postBody = "Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+widthPixels+"&h="+heightPixels+"&a="+appVer+"&p="+plataforma+"&LaT="+UltimaLaTUsuario+"&LoN="+UltimaLoNUsuario;
            // Although named postBody, nothing is posted: it becomes the query string of a GET
            // load, with the app language as the last path segment, e.g. w=1080&h=2340 for a 1080
            // by 2340 screen.
            String url = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+postBody;
            WebViewAnuncis.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
                    // Only https links to the backend stay inside the banner. Any other URL is handed
                    // to an external app; if none can open it, the link does nothing.
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.backend.example".equalsIgnoreCase(destino.getHost())) {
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
            // The client is set before loading so links tapped in the page pass through the filter
            // above; the initial loadUrl itself does not go through shouldOverrideUrlLoading.
            WebViewAnuncis.loadUrl(url);
        }
    }


    /**
     * Asks CameraX for the process-wide provider; the listener runs on the main thread once the
     * future completes and hands the provider to configurarCamara. Called from onCreate or from
     * onRequestPermissionsResult; if get fails, the error is only printed and no camera is bound.
     */
    private void iniciarCamara() {

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                configurarCamara(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void configurarCamara(ProcessCameraProvider cameraProvider) {

        // Removing earlier bindings first means a repeated call, for example after the permission
        // result, does not stack extra use cases on the camera.
        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so the
        // analyzer always gets the newest frame; each frame stays held until procesarImagen closes
        // it.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        imageAnalysis.setAnalyzer(cameraExecutor, this::procesarImagen);

        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Binding to this activity's lifecycle makes the camera run while the activity is
            // started and stop when it stops; a binding failure, such as no camera matching the
            // back selector, is only logged.
            cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageAnalysis
            );
        } catch (Exception e) {
            Log.e("ActivityScanEAN", "Error iniciando CameraX", e);
        }
    }

    /**
     * Success callback of the ML Kit scan. Only the first detected code is used, its display value
     * preferred and its raw value as fallback; a frame with no code or only blank values returns
     * without setting codigoProcesado, so later frames keep trying.
     */
    private void procesarCodigos(List<Barcode> barcodes) {

        if (barcodes == null || barcodes.isEmpty()) return;

        // Frames already in flight keep delivering results after the first hit; this check turns
        // them into no-ops until onResume clears the flag.
        if (codigoProcesado) return;

        Barcode barcode = barcodes.get(0);

        // Preferir el valor mostrado
        String valor = barcode.getDisplayValue();

        // Si no hay valor mostrado, usar el valor en bruto
        if (valor == null || valor.trim().isEmpty()) {
            valor = barcode.getRawValue();
        }

        if (valor == null || valor.trim().isEmpty()) {
            return;
        }

        // The flag is set before posting to the UI thread, so any other frame result handled in
        // the meantime already sees it and stops.
        codigoProcesado = true;
        barcodeData = valor;
        CodigoEANDevuelto = valor;

        // On the UI thread, a 150 ms pip plays and then DevuelveCodigo starts the target activity
        // with the stored code.
        runOnUiThread(() -> {
            if (toneGen1 != null) {
                toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
            }
            DevuelveCodigo();
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        // Only the camera request is handled. An empty grantResults array, which the system can
        // deliver when the request is interrupted, is treated like a denial and only shows the
        // toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {

            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                iniciarCamara();

            } else {
                Toast.makeText(
                        this,
                        "Permiso de cámara requerido",
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Analyzer for each camera frame, run on cameraExecutor; getImage needs the experimental
     * opt-in. The rotation degrees let ML Kit read the code in the sensor's orientation. The proxy
     * must be closed for CameraX to send the next frame: a null image is closed at once, otherwise
     * closing waits until the scan task completes, whether it succeeded or failed.
     */
    @OptIn(markerClass = ExperimentalGetImage.class)
    private void procesarImagen(@NonNull ImageProxy imageProxy) {

        if (imageProxy.getImage() == null) {
            imageProxy.close();
            return;
        }

        InputImage image = InputImage.fromMediaImage(
                imageProxy.getImage(),
                imageProxy.getImageInfo().getRotationDegrees()
        );

        barcodeScanner.process(image)
                .addOnSuccessListener(this::procesarCodigos)
                .addOnFailureListener(e ->
                        Log.e("ActivityScanEAN", "Error leyendo código", e)
                )
                .addOnCompleteListener(task -> imageProxy.close());
    }

//------------------------------------------------------------------------------------------------------------------------
    public void  NextEnviarPwd(View view) {
        Intent intent = new Intent(this, EnviarPwdActivity.class);
        startActivity(intent);
    }
//------------------------------------------------------------------------------------------------------------------------

    public void  AddZona(View view) {
        final ImageView imageView30 = findViewById(R.id.imageView30);
        imageView30.setEnabled(false);

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        // Same backend host as the banner, with the app language as the last path segment.
        String comandoCyrelioAPI = "https://www.backend.example/core/api.php/main/"+IdiomaAPP;

        // Obtener Pais actual
        String PaisActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual","");

        // One queue per activity, with its cache cleared on each call, so the POST is not answered
        // from cache.
        if (colaPeticiones == null) {
            colaPeticiones = Volley.newRequestQueue(this);
        }
        RequestQueue queue = colaPeticiones;// Request a string response from the provided URL.
        // Clean Cache de Volley
        queue.getCache().clear(); // Limpiar Caché Volley

        // Volley calls both listeners on the main thread, so they can show toasts and touch views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, comandoCyrelioAPI, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                //Comprobar si la respuesta es un JSON
                JSONObject jObjectGlobal;

                // Three reply shapes are told apart: empty text, a bare integer, or JSON with a
                // Resultado field.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    imageView30.setEnabled(true);

                } else {

                    // function isNumeric
                    try {

                        // Used only as a numeric test: if parseInt succeeds the reply is treated
                        // as an error code and shown, e.g. "3" gives the error text followed by "
                        // (3)"; any non-integer text, such as JSON, throws and falls through to
                        // the JSON branch.
                        Integer ResultadoServidor = Integer.parseInt(response);

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " ("+response+")", Toast.LENGTH_LONG).show();
                        imageView30.setEnabled(true);

                    } catch (NumberFormatException e) {

                        // La respuesta no es numérica: se interpreta como JSON
                        try {

                            jObjectGlobal = new JSONObject(response);
                            // getString throws JSONException when Resultado is missing, which ends
                            // in the catch below with the control re-enabled.
                            String RespuestaServer = jObjectGlobal.getString("Resultado");

                            // Only "1" reloads the WebViewZonasRestaurante page; any other value
                            // just re-enables the control without a message.
                            if (RespuestaServer.equalsIgnoreCase("1")) {

                                WebView WebViewZonasRestaurante = findViewById(R.id.WebViewZonasRestaurante);
                                WebViewZonasRestaurante.reload();
                                imageView30.setEnabled(true);

                            } else {
                                imageView30.setEnabled(true);
                            }

                        } catch (JSONException jse) {
                            imageView30.setEnabled(true);
                            jse.printStackTrace();
                            Toast.makeText(getApplicationContext(), jse.getMessage() + jse.getCause(), Toast.LENGTH_LONG).show();
                        }


                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The generic failure toast is always shown, then the chain below adds one short
                // toast, the first match winning. In Volley NoConnectionError is a subclass of
                // NetworkError, so it has to be tested first to get volley_error1.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                imageView30.setEnabled(true);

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

                } else if (error instanceof com.android.volley.TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                    // ConnectException is a SocketException but is already caught by the network
                    // branch above, so only other socket failures and timeouts reach this toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();

                } else {
                    // Anything unmatched, such as a plain VolleyError with no cause, gets the
                    // catch-all message.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }


            }
        }) {

            // Form fields sent URL-encoded as the POST body. TokenNS carries the fixed value in
            // CodigoEANLeido, not barcodeData or CodigoEANDevuelto; the two tokens come from
            // preferences and are empty strings when unset.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametersPost = new HashMap<String, String>();
                String CodigoEANLeido = "7241504200595";

                parametersPost.put("TokenNS", CodigoEANLeido);
                parametersPost.put("cyrelioMTD", "8NuevaZonaRestaurante");
                parametersPost.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo",""));
                parametersPost.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad",""));
                parametersPost.put("RegistrationGcmToken", "");
                parametersPost.put("CreadoDesdeAPP", "1");

                return parametersPost;
            }

        };

        // Queued asynchronously: AddZona returns at once and the listeners above finish the work.
        queue.add(stringRequest);

    }

    //Función que retorna el código a diferentes Activitys-------------------------------------------------------------------------------------
    public void  DevuelveCodigo() {

        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");
        String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad","");
        String TokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo","");

        // Retorno picks the target: "1" opens ActivityMarketsShop with the code, the three tokens
        // and the TokenSeccion extra renamed to TokenZona; "2" opens ActivityStockOnlineMarket
        // with only the code; "3" opens ActivityVerCartaMenuMarket with the market token as
        // tokenElemento and OpcionCartaMenu "1". The extra must be present, as equals is called on
        // it; any other value starts nothing, and this activity is not finished in any case.
        String OpcionRetorno = this.getIntent().getStringExtra("Retorno");

        if(OpcionRetorno.equals("1")) {
            Intent ActivityMarketsShop_Intent = new Intent(this, ActivityMarketsShop.class);
            ActivityMarketsShop_Intent.putExtra("CodigoEANDevuelto", CodigoEANDevuelto);
            ActivityMarketsShop_Intent.putExtra("TokenMarketActivo", TokenMarketActivo);
            ActivityMarketsShop_Intent.putExtra("TokenElementoActivo", TokenElementoActivo);
            ActivityMarketsShop_Intent.putExtra("TokenEntidad", TokenEntidad);
            ActivityMarketsShop_Intent.putExtra("TokenZona", this.getIntent().getStringExtra("TokenSeccion"));
            startActivity(ActivityMarketsShop_Intent);
        }

        if(OpcionRetorno.equals("2")) {
            Intent ActivityStockOnlineMarket_Intent = new Intent(this, ActivityStockOnlineMarket.class);
            ActivityStockOnlineMarket_Intent.putExtra("CodigoEANDevuelto", CodigoEANDevuelto);
            startActivity(ActivityStockOnlineMarket_Intent);
            return;

        }

        if(OpcionRetorno.equals("3")) {
            Intent ActivityVerCartaMenuMarket_Intent = new Intent(this, ActivityVerCartaMenuMarket.class);
            ActivityVerCartaMenuMarket_Intent.putExtra("tokenElemento",TokenMarketActivo);
            ActivityVerCartaMenuMarket_Intent.putExtra("CodigoEANDevuelto", CodigoEANDevuelto);
            ActivityVerCartaMenuMarket_Intent.putExtra("OpcionCartaMenu","1");
            startActivity(ActivityVerCartaMenuMarket_Intent);
        }
    }
    //------------------------------------------------------------------------------------------------------------------------

    // Control del onResume
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag when the screen comes back, e.g. after returning from the target
        // activity, lets the next scanned code through; the camera itself restarts through its
        // lifecycle binding.
        codigoProcesado = false;
    }


    @Override
    public void onBackPressed() {

        // super is not called, so back never finishes this activity; it starts the screen matching
        // Retorno with fewer extras than DevuelveCodigo sends, none at all for "1" and "2". For
        // any other Retorno value back does nothing.
        String OpcionRetorno = this.getIntent().getStringExtra("Retorno");

        if(OpcionRetorno.equals("1")) {
            Intent ActivityMarketsShop_Intent = new Intent(this, ActivityMarketsShop.class);
            startActivity(ActivityMarketsShop_Intent);
        }

        if(OpcionRetorno.equals("2")) {
            Intent ActivityStockOnlineMarket_Intent = new Intent(this, ActivityStockOnlineMarket.class);
            startActivity(ActivityStockOnlineMarket_Intent);
        }

        if(OpcionRetorno.equals("3")) {
            String TokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo","");
            Intent ActivityVerCartaMenuMarket_Intent = new Intent(this, ActivityVerCartaMenuMarket.class);
            ActivityVerCartaMenuMarket_Intent.putExtra("tokenElemento",TokenMarketActivo);
            ActivityVerCartaMenuMarket_Intent.putExtra("OpcionCartaMenu","1");
            startActivity(ActivityVerCartaMenuMarket_Intent);
        }
    }

    //Función back a partir de la flecha "<" -----------------------------------------------------------
    public void  back(View view) {
        // Sends the on-screen arrow through the same Retorno logic as the system back key.
        onBackPressed();
    }
    //------------------------------------------------------------------------------------------------------------------------
    //Función para ir a la Activity nueva Reserva
    public void  AddReserva(View view) {
        // Opens ActivityNuevaReserva with no extras.
        Intent ActivityNuevaReserva_Intent = new Intent(this, ActivityNuevaReserva.class);
        startActivity(ActivityNuevaReserva_Intent);
    }


    @Override
    protected void onDestroy() {
        // Each resource is null-checked because onCreate skips creating them when INTERNET is not
        // granted, and colaPeticiones exists only after AddZona has run. shutdown lets a frame
        // already being analysed finish but accepts no new ones.
        super.onDestroy();

        if (barcodeScanner != null) {
            barcodeScanner.close();
        }

        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }

        if (toneGen1 != null) {
            toneGen1.release();
        }

        if (colaPeticiones != null) {
            colaPeticiones.stop();
        }
    }


    //##########################################AQUÍ TERMINA EL JAVA DE LA ACTIVITY##############################################
    //##########################################INICIO INTERFASE JAVASCRIPT######################################################

    public class WebAppInterface {
        /**
         * The activity passed in from onCreate; only showToast uses it.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }


        //Ejemplo de comando javascript : Android.ClickBanner(idStat,TokenPromo)
        @android.webkit.JavascriptInterface
        public void ClickBanner(String idStat,String TokenPromo) {

            // Called from the page as Android.ClickBanner(idStat, TokenPromo); builds a backend
            // redirect URL from those values, the language and the user token, and opens it
            // through ACTION_VIEW, leaving the banner WebView unchanged.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
            String url = "https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+TokenUserAPP;
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent1);

        }

        @android.webkit.JavascriptInterface
        public void showToast(String toast) {
            // Shows whatever text the page passes, e.g. Android.showToast("Hola").
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public void ERRORAppTPV() {

        }

        //Ejemplo de comando javascript : Android.MostrarReserva(TokenElementoActivo,Localizador)
        @android.webkit.JavascriptInterface
        public void MostrarReserva(String tokenElementoActivo, String TK_NumeroLocalizador) {

            // ActivityScanEAN.this is needed because plain this here is the interface object, not
            // a Context; the page's token and locator are passed on unchanged.
            Intent ActivityVerReserva_Intent = new Intent(ActivityScanEAN.this, ActivityVerReserva.class);
            ActivityVerReserva_Intent.putExtra("TokenElementoActivo",tokenElementoActivo);
            ActivityVerReserva_Intent.putExtra("Localizador",TK_NumeroLocalizador); //Número de referencia de la reserva
            startActivity(ActivityVerReserva_Intent);
        }
    }



    //Fin Interfase Javascript-------------------------------------------------------------------------------------


}
