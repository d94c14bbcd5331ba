/*
 * Runs a loyalty scanning screen. It shows the back camera in a preview and feeds each frame to an
 * ML Kit barcode scanner. When a code is a valid URL whose TokenUserApp query parameter has 16
 * characters, it opens ActivityResultadoEscaneaFidelidad with that token and the typed unit count.
 * Frames are analyzed on a single background executor, and results return on the main thread,
 * where token and tokenanterior suppress repeats for five seconds. Alongside, it loads an
 * advertising banner WebView, sizes the preview, wires plus/minus buttons for the units field, and
 * posts to the backend to adapt the screen to the card type. The scanner and executor are released
 * in onDestroy.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEscaneaFidelidad extends AppCompatActivity {

    private PreviewView previewView;
    /**
     * A single thread keeps frame analysis off the main thread and handles one frame at a time; it
     * is shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    /**
     * Holds the current scanner so it can be closed when the camera is rebound or the activity is
     * destroyed.
     */
    private BarcodeScanner barcodeScanner;
    /**
     * token holds the last raw value read. tokenanterior is the last value acted on, and it is
     * cleared five seconds later, so a code left in front of the camera is not handled again and
     * again.
     */
    private String token = "", tokenanterior="";

    // Launcher para permisos de cámara
    private final ActivityResultLauncher<String> permisoCamaraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // The launcher is registered as a field initializer, so it exists before
                        // the activity starts, which the result API requires. On grant the camera
                        // starts just as if permission had already been held. On denial only a
                        // toast appears and the preview stays empty.
                        if (isGranted) {
                            iniciarCamara();
                        } else {
                            Toast.makeText(this, "Permiso de cámara requerido", Toast.LENGTH_LONG).show();
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaneafidelidad);

        previewView = findViewById(R.id.previewView);
        cameraExecutor = Executors.newSingleThreadExecutor();

        // previewView must already be found here, because iniciarCamara may run at once when
        // permission is held, and its binding step attaches the preview to that view.
        solicitarPermisoCamara();
        configurarPublicidad();
        configurarSuperficie();
        configurarBotonMasMenos();
        // The request is asynchronous, so its answer may later replace the explanation text and
        // reset Unidades to 0.
        cargarDatosFidelidad();

    }

    /**
     * Starts the camera directly when CAMERA is already granted; otherwise it asks the user and
     * leaves starting to the launcher callback.
     */
    private void solicitarPermisoCamara() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            iniciarCamara();
        } else {
            permisoCamaraLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Loads the advertising banner. Its URL carries the language, user token, full screen size in
     * pixels and stored coordinates, all read from configuracioprincipal, each an empty string
     * when its key is missing.
     */
    private void configurarPublicidad() {
        // Recuperar datos necesarios de las preferencias
        String Usuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("TokenUserAPP", "");
        String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("IdiomaAPP", "");

        int anchoWebView = getResources().getDisplayMetrics().widthPixels;
        int altoWebView = getResources().getDisplayMetrics().heightPixels;

        // Coordenadas GPS
        String Lat = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("LaT", "");
        String Lon = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("LoN", "");

        // Identificador del WebView
        WebView myWebViewBanner = findViewById(R.id.WebViewPublicidad);
        myWebViewBanner.clearCache(true);
        myWebViewBanner.getSettings().setJavaScriptEnabled(true);
        // Exposes WebAppInterface to the banner page's JavaScript under the name Android.
        myWebViewBanner.addJavascriptInterface(new ActivityEscaneaFidelidad.WebAppInterface(this), "Android");

        // Construir URL
        String URL = "https://core.backend.example/core/8VistasManager.php/main/"
                + Idioma + "?Vista=8VistaPubli&TokenUserApp=" + Usuario
                + "&w=" + anchoWebView + "&h=" + altoWebView + "&a=2&p=M15&LaT=" + Lat + "&LoN=" + Lon;

        // Cargar URL
        myWebViewBanner.setWebViewClient(new WebViewClient());
        // The plain WebViewClient set just above keeps link navigation inside the banner view
        // instead of handing it to a browser.
        myWebViewBanner.loadUrl(URL);
    }

    /**
     * Static bridge object, so it reaches the screen only through the context passed to its
     * constructor.
     */
    public static class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String string1, String string2){

        }
    }

    /**
     * Sizes the preview from the screen width: 60 px narrower than the screen and 0.8 times that
     * width tall. For example, a 1080 px screen gives 1020 × 816.
     */
    private void configurarSuperficie() {
        // Obtener dimensiones de la pantalla
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Ajustar el ancho restando 60
        int previewWidth = screenWidth - 60;

        // Alto proporcional al ancho
        int previewHeight = (int) (previewWidth * 0.8);

        // Aplicar medidas al PreviewView ya existente en el layout
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        params.width = previewWidth;
        params.height = previewHeight;
        previewView.setLayoutParams(params);
    }

    /**
     * Wires the buttons that step the Unidades field. Each click looks the field up again and
     * hides the keyboard afterwards.
     */
    private void configurarBotonMasMenos() {
        ImageButton imageButtonMas = findViewById(R.id.imageButtonMas);
        ImageButton imageButtonMenos = findViewById(R.id.imageButtonMenos);

        imageButtonMas.setOnClickListener(v -> {
            EditText editText = findViewById(R.id.Unidades);
            String valorTexto = editText.getText().toString();

            // An empty field counts as 0 and becomes 1; otherwise the number is parsed and
            // incremented, so 4 becomes 5.
            if (valorTexto.isEmpty()) {
                editText.setText("1");
            } else {
                int valor = Integer.parseInt(valorTexto);
                editText.setText(String.valueOf(valor + 1));
            }

            cerrarTeclado();
        });

        imageButtonMenos.setOnClickListener(v -> {
            EditText editText = findViewById(R.id.Unidades);
            String valorTexto = editText.getText().toString();
            // Empty reads as 0, and the value only drops while above 0, so the field never goes
            // negative; at 0 it stays unchanged.
            int valor = valorTexto.isEmpty() ? 0 : Integer.parseInt(valorTexto);

            if (valor > 0) {
                editText.setText(String.valueOf(valor - 1));
            }

            cerrarTeclado();
        });
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with nothing focused there
     * is no token, and the call is skipped.
     */
    private void cerrarTeclado() {
        View vista = this.getCurrentFocus();
        if (vista != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
        }
    }

    /**
     * Posts the stored tokens as form fields and adapts the screen to the card type in the reply.
     * A fresh Volley queue is made for this single request and stopped in both callbacks, so its
     * dispatcher threads do not linger.
     */
    private void cargarDatosFidelidad() {
        // Obtener token necesario desde SharedPreferences
        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String TokenUserAPP = prefs.getString("TokenUserAPP", "");
        String TokenEntidad = prefs.getString("TokenEntidad", "");
        String TokenElementoActivo = prefs.getString("TokenElementoActivo", "");
        String Idioma = prefs.getString("IdiomaAPP", "");

        // URL del servidor
        String url = "https://core.backend.example/core/cyrelioAPI.php/main/" + Idioma;

        // Crear la cola de peticiones
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Crear la petición asincrónica tipo POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            requestQueue.stop();
            // Manejo de respuesta exitosa
            if (response.isEmpty()) {
                Toast.makeText(ActivityEscaneaFidelidad.this,
                        getString(R.string.error1_errorPreRegistro1),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    Integer.parseInt(response); // Si responde un número → error
                    Toast.makeText(ActivityEscaneaFidelidad.this,
                            getString(R.string.error1_errorPreRegistro2) + " (" + response + ")",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Reached whenever parseInt fails, that is, when the reply is not a plain
                    // integer. Invalid JSON or a missing TipoTarjetaFidelidad key throws
                    // JSONException, which is only logged and leaves the screen as it was.
                    try {
                        JSONObject jsonRespuesta = new JSONObject(response);
                        String TipoTarjetaFidelidad = jsonRespuesta.getString("TipoTarjetaFidelidad");

                        // Only card type "2" changes the screen: it shows the fidel_paso1
                        // instructions and starts the count at 0. Any other type keeps the layout
                        // defaults.
                        if (TipoTarjetaFidelidad.equals("2")) {
                            TextView textExplain1 = findViewById(R.id.TextExplain1);
                            String texto = getString(R.string.fidel_paso1);
                            textExplain1.setText(texto);

                            EditText unidadesEditText = findViewById(R.id.Unidades);
                            unidadesEditText.setText("0");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, error -> {
            requestQueue.stop();
            // Manejo de error en la conexión
            Toast.makeText(ActivityEscaneaFidelidad.this,
                    getString(R.string.error1_errorPreRegistro3),
                    Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // cyrelioMTD names the backend operation; the three tokens are sent as read from
                // preferences, empty when missing.
                params.put("cyrelioMTD", "8ObtenerConsumosFidelidadManager");
                params.put("TokenUserAPP", TokenUserAPP);
                params.put("TokenEntidad", TokenEntidad);
                params.put("TokenElementoActivo", TokenElementoActivo);
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };

        // Agregar la petición a la cola
        requestQueue.add(stringRequest);
    }

    /**
     * Gets the camera provider asynchronously. The listener runs on the main executor, so binding
     * happens on the UI thread. If getting the provider fails, the error is only logged and no
     * camera is bound.
     */
    private void iniciarCamara() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindCameraUseCases(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindCameraUseCases(ProcessCameraProvider cameraProvider) {
        // Unbinding first lets this run again without stacking a second set of use cases on the
        // same lifecycle.
        cameraProvider.unbindAll();

        // Configurar la vista previa
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Configurar el escáner con los formatos soportados
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                Barcode.FORMAT_QR_CODE,
                                Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39,
                                Barcode.FORMAT_CODE_93, Barcode.FORMAT_EAN_13,
                                Barcode.FORMAT_EAN_8, Barcode.FORMAT_UPC_A,
                                Barcode.FORMAT_UPC_E
                        )
                        .build();

        // The new scanner is limited to the listed formats and replaces the previous one, which is
        // closed to free its resources.
        BarcodeScanner scanner = BarcodeScanning.getClient(options);
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        barcodeScanner = scanner;

        // Configurar el análisis de imágenes
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        // With KEEP_ONLY_LATEST, frames that arrive while one is still open are replaced by the
        // newest. The analyzer runs on cameraExecutor and uses the local scanner captured here.
        // The bind call below ties preview and analysis to this activity's lifecycle.
        imageAnalysis.setAnalyzer(cameraExecutor, imageProxy -> {
            procesarImagen(scanner, imageProxy);
        });

        // Asociar casos de uso al ciclo de vida
        cameraProvider.bindToLifecycle(
                this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis
        );
    }

    /**
     * Passes one frame to the scanner with its rotation, so codes are read upright. The ImageProxy
     * must be closed exactly once, or CameraX delivers no further frames. It is closed at once
     * when there is no underlying image; otherwise the completion listener closes it after success
     * or failure.
     */
    private void procesarImagen(BarcodeScanner scanner, ImageProxy imageProxy) {
        // Convertir a Image
        Image mediaImage = imageProxy.getImage();
        if (mediaImage == null) {
            imageProxy.close();
            return;
        }

        // Procesar imagen
        InputImage image = InputImage.fromMediaImage(
                mediaImage,
                imageProxy.getImageInfo().getRotationDegrees()
        );

        scanner.process(image)
                .addOnSuccessListener(this::procesarCodigos)
                .addOnFailureListener(Throwable::printStackTrace)
                .addOnCompleteListener(task -> imageProxy.close());
    }

    private void procesarCodigos(List<Barcode> barcodes) {
        // Only the first detected code is used. Frames with no code, or a code without a raw
        // value, change nothing.
        if (barcodes.isEmpty()) return;

        Barcode codigoDetectado = barcodes.get(0);
        String codigo = codigoDetectado.getRawValue();

        if (codigo == null) return;

        token = codigo;

        // Procesar solo si es diferente al último leído
        if (!token.equals(tokenanterior)) {
            // For example, code A read at 0 s is handled, A again at 2 s is ignored, and at 5 s
            // tokenanterior is cleared, so the next read of A is handled again. A different code B
            // is handled immediately.
            tokenanterior = token;
            manejarTokenDetectado(tokenanterior);

            // Resetear token después de 5 segundos
            previewView.postDelayed(() -> tokenanterior = "", 5000);
        }
    }

    /**
     * Acts only on valid URLs whose TokenUserApp query parameter (matched with that exact case) is
     * exactly 16 characters long; anything else is ignored without feedback.
     */
    private void manejarTokenDetectado(String codigo) {
        // Validar que sea una URL válida
        if (!URLUtil.isValidUrl(codigo)) return;

        Uri uri = Uri.parse(codigo);
        String tokenUserApp = uri.getQueryParameter("TokenUserApp");

        // Validar longitud del token
        if (tokenUserApp != null && tokenUserApp.length() == 16) {
            EditText editTextUnidades = findViewById(R.id.Unidades);
            String cantidadUnidades = editTextUnidades.getText().toString();

            Intent intent = new Intent(ActivityEscaneaFidelidad.this, ActivityResultadoEscaneaFidelidad.class);
            // The receiving screen gets the token under TokenClinenteAPP and the units text,
            // possibly empty, under Cantidad.
            intent.putExtra("TokenClinenteAPP", tokenUserApp);
            intent.putExtra("Cantidad", cantidadUnidades);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the analysis thread and frees the scanner; the camera itself is released through
        // the lifecycle it was bound to.
        cameraExecutor.shutdown();
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity instead of popping this screen, and this activity is not
        // finished here.
        Intent intent = new Intent(ActivityEscaneaFidelidad.this, MainActivity.class);
        startActivity(intent);
    }
}
