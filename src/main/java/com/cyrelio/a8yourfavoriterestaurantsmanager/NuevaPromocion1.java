/*
 * Runs the screen that creates a type-1 promotion and sends it to the backend API. onCreate checks
 * the INTERNET permission; if it is missing, the user is sent to PermisosActivity and the layout
 * is never set. Otherwise it loads an advertising WebView and wires the buttons. The date pickers
 * write yyyy-mm-dd text into textInicio and textFin, and an image from the gallery or camera is
 * Base64-encoded and kept as the "FotoPromocion" extra on this activity's own intent.
 * RecalcularCostePromocion must fill Coste before SendModificarPromo will post, because a Coste of
 * "0,00" blocks submission. Language and tokens come from the "configuracioprincipal" preferences.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NuevaPromocion1 extends AppCompatActivity {


    /**
     * Replaced with a new ACTION_IMAGE_CAPTURE intent each time the camera is launched, either
     * directly or after the permission is granted.
     */
    Intent captureIntent;
    // Para la captura de la imagen
    static final int cons = 0; // para identificar el intent de retorno
    /**
     * Written only by the camera branch of onActivityResult, where it holds the thumbnail and then
     * its same-size copy.
     */
    Bitmap bmp; // Para el gestionar el BMP de la imagen tanto si viene por camara como por carga
    /**
     * Shares the value 1 with MY_PERMISSIONS_REQUEST_CAMERA without a clash: one arrives in
     * onActivityResult and the other in onRequestPermissionsResult.
     */
    private int PICK_IMAGE_REQUEST = 1;

    // Inicializar variables para la carga de datos del formulario
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Routed in onRequestPermissionsResult, where a grant opens the file chooser.
     */
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;
    /**
     * Set to "1" or "0" from the translate checkboxes just before each submit and read back in
     * getParams. Because they are static, the values are shared by every instance of the activity.
     */
    static String TraducirNombre;
    static String TraducirDescripcion;
    private boolean isContinue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE. Every read in this class uses this same preferences file.
        final SharedPreferences settings = getSharedPreferences("configuracioprincipal", 0);
        // The language code defaults to empty and is appended as the last path segment of each
        // backend URL built here.
        final String TraduccionPrincipal= settings.getString("IdiomaAPP", "");

        // Only INTERNET is checked. When it is not granted, none of the views or listeners below
        // are set up, and this activity stays under PermisosActivity.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermisosActivity.class));
        }else {
            setContentView(R.layout.nuevapromocion1);

            // Cargamos la publicidad

            String gpsLat = settings.getString("LaT", "");
            // The stored coordinates are strings with an empty default and are passed to the ad
            // page as they are.
            String gpsLon = settings.getString("LoN", "");
            // The pixel size of the screen goes into the w and h query values so that the ad page
            // can size its content, for example w=1080&h=1920.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics(); // Obtenemos los datos de la pantalla del dispositivo
            int width = (int) (displayMetrics.widthPixels);
            int height = (int) (displayMetrics.heightPixels);
            String TokenUserAPP = settings.getString("TokenUserAPP", "");
            // Inicializar variables Webview
            WebView wb = (WebView) findViewById(R.id.WebViewPublicidad);
            // Passing true also clears the disk cache, so the ad page is fetched again on each
            // creation.
            wb.clearCache(true);
            wb.getSettings().setJavaScriptEnabled(true); // enable javascript
            // Exposes WebAppInterface to the page's JavaScript as the object "Android", which lets
            // the page call showToast and ClickBanner.
            wb.addJavascriptInterface(new WebAppInterface(this), "Android");
            // The query values are joined in a fixed order: view name, user token, screen size,
            // the fixed a and p values, then the coordinates.
            String WebViewUrl ="Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + width + "&h=" + height + "&a=2&p=M10&LaT="+gpsLat+"&LoN="+gpsLon;
            String target = "https://www.backend.example/core/8VistasManager.php/main/" + TraduccionPrincipal + "?" + WebViewUrl;
            // Links on https to the backend host return false, so they load inside the WebView.
            // Every other URL, including plain http to the same host, is handed to an external app
            // with ACTION_VIEW and returns true, so the WebView does not navigate.
            wb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    // If no app can handle the link, the exception is swallowed and the tap does
                    // nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            });
            wb.loadUrl(target);

            final String TokenRestaurante =getIntent().getStringExtra("TokenZona");
            final String NombreRestaurante =getIntent().getStringExtra("NombreZona");
            final String Moneda = settings.getString("Moneda", "");

            final SharedPreferences prefs = getApplicationContext().getSharedPreferences("configuracioprincipal",0);

            ImageView NUevaPromoo = (ImageView) findViewById(R.id.PromoFin);
            NUevaPromoo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogFragment newFragment = new DatePickerFragmentInicio();
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            });
            NUevaPromoo = (ImageView) findViewById(R.id.PromoFin);
            NUevaPromoo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogFragment newFragment = new DatePickerFragmentFin();
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            });

            ImageView butonadd = (ImageView) findViewById(R.id.botoadd); // Botón para añadir
            ImageView butonhome = (ImageView) findViewById(R.id.home); // Botón para home
            ImageView butonback = (ImageView) findViewById(R.id.atras); // Botón para atrás
            ImageView butonCalc = (ImageView) findViewById(R.id.CalculaCosteBtn); // Botón para calcular el coste
            //Para que cuando se toque el botón se muestre apagado (efecto visual)
            butonadd.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).getDrawable().setAlpha(128);
                            ((ImageView) v).invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).getDrawable().setAlpha(255);
                            ((ImageView) v).invalidate();
                            break;
                    }
                    return false;
                }
            });
            //Para que cuando se toque el botón se muestre apagado (efecto visual)
            butonhome.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).getDrawable().setAlpha(128);
                            ((ImageView) v).invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).getDrawable().setAlpha(255);
                            ((ImageView) v).invalidate();
                            break;
                    }
                    return false;
                }
            });

            //Para que cuando se toque el botón se muestre apagado (efecto visual)
            butonback.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).getDrawable().setAlpha(128);
                            ((ImageView) v).invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).getDrawable().setAlpha(255);
                            ((ImageView) v).invalidate();
                            break;
                    }
                    return false;
                }
            });

            //Para que cuando se toque el botón se muestre apagado (efecto visual)
            butonCalc.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).getDrawable().setAlpha(128);
                            ((ImageView) v).invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).getDrawable().setAlpha(255);
                            ((ImageView) v).invalidate();
                            break;
                    }
                    return false;
                }
            });


            //----------------------------------------------------------------------------------------------------------------------
            // BOTONES DE CARGA DE IMAGEN
            ImageButton BotonBuscar = (ImageButton) findViewById(R.id.btnBuscar);
            // The gallery button goes through the storage permission check, which either opens the
            // chooser now or asks for permission first.
            BotonBuscar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkExternalPermission();
                }
            });
            ImageButton BotonCaptura = (ImageButton) findViewById(R.id.btnCaptura);
            // The camera button goes through the camera permission check, which either starts the
            // capture now or after a grant.
            BotonCaptura.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkCameraPermission();

                }
            });
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns Base64 with the DEFAULT flag, which
     * inserts line breaks. This differs from the PNG encoding that onActivityResult uses.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
    //CARGA EL SELECTOR DE ARCHIVOS
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.act_select_imagen)), PICK_IMAGE_REQUEST);
    }

    //---------------------------------------------------------------------------------------------------
    // GESTIÓN DE LA CÁMARA
    //---------------------------------------------------------------------------------------------------
    private void checkCameraPermission(){
        // When the camera permission is missing, it shows a toast and requests it, and the capture
        // is started later from onRequestPermissionsResult only if granted. ACTION_IMAGE_CAPTURE
        // without an output URI returns a small thumbnail in the "data" extra, which is what
        // onActivityResult reads.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
            Log.i("Mensaje",getResources().getString(R.string.act_modpla_nocam));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam), Toast. LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
        }else{
            Log.i("Mensaje",getResources().getString(R.string.act_modpla_sicam));
            captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(captureIntent, cons);
        }
    }

    //---------------------------------------------------------------------------------------------------
    // GESTIÓN DE LA CARGA DE ARCHIVOS DE SISTEMA
    //---------------------------------------------------------------------------------------------------
    private void checkExternalPermission(){
        // Same pattern as the camera check but for WRITE_EXTERNAL_STORAGE. The chooser opens
        // immediately if granted, otherwise after a grant.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            Log.i("Mensaje",getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal), Toast. LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_EXTERNAL);
        }else{
            Log.i("Mensaje",getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
            // Each request asks for one permission, so only grantResults[0] is examined. A denial
            // or an empty array does nothing beyond the toast shown earlier.
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_CAMERA:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(captureIntent, cons);
                    }
                    break;
                case MY_PERMISSIONS_REQUEST_EXTERNAL:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showFileChooser();
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // requestCode 0 with resultCode 0 is a cancelled camera capture and is ignored. A
        // cancelled gallery pick fails the RESULT_OK test below and, when it carries no data,
        // matches neither branch.
        if ((requestCode == 0 && resultCode == 0)) { // cancelar el intent de cámara... pasar de todo
        } else {
            // Decidimos si el intent es de carga de imagen o de llamada a la cámara
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri filePath = data.getData();

                if (filePath.getPath() != null) {
                    // Pasamos de la ruta del archivo a Stream
                    InputStream inputStream = null;

                    try {
                        // On FileNotFoundException the stream stays null, so the decode is skipped
                        // and the method returns at the null-bitmap check.
                        inputStream = getContentResolver().openInputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Cargamos imagen seleccionada
                    Bitmap myBitmap = inputStream != null ? BitmapFactory.decodeStream(inputStream) : null;
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // An unreadable or undecodable image returns quietly, leaving any earlier
                    // thumbnail and "FotoPromocion" extra in place.
                    if (myBitmap == null) {
                        return;
                    }


                    // Gestiona el redimensionamiento de la imagen
                    int width = myBitmap.getWidth();
                    int height = myBitmap.getHeight();
                    // The target is always 400x307, with independent x and y factors, so aspect
                    // ratio is not kept. For 1600x1200 the factors are 0.25 and 0.2558, giving
                    // 400x307. A 1200x1600 portrait gets 0.333 and 0.192 and ends up stretched
                    // wide.
                    int newWidth = 400;
                    int newHeight = 307;
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;

                    // create a matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // resize the bit map
                    matrix.postScale(scaleWidth, scaleHeight);

                    // recreate the new Bitmap
                    Bitmap resizedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix, false);

                    // Cargamos la imagen en el panel para que el usuario pueda comprbarlo
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect here. The Base64
                    // text is what gets uploaded.
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String MiImagenB64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    ((ImageView) findViewById(R.id.thumb1)).setImageBitmap(resizedBitmap);
                    // Stores the image on the activity's own launching intent. SendModificarPromo
                    // reads it back from there in getParams, and a later pick or capture
                    // overwrites it.
                    getIntent().putExtra("FotoPromocion", MiImagenB64);
                    ((TextView) findViewById(R.id.ImagenExplain)).setText(getResources().getString(R.string._act_modpla_imgact));
                }


            } else if (data != null && data.getExtras() != null) {
                // PROVENIENTE DE LA CARGA DE LA CAMÁRA
                bmp = (Bitmap) data.getExtras().get("data");

                int width = bmp.getWidth();
                int height = bmp.getHeight();

                // create a matrix for the manipulation
                Matrix matrix = new Matrix();

                // recreate the new Bitmap
                bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);

                // Cargamos la imagen en el panel para que el usuario pueda comprbarlo
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String MiImagenB64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                ((ImageView) findViewById(R.id.thumb1)).setImageBitmap(bmp);
                // Uses the same key as the gallery branch, so whichever image arrived last is the
                // one sent.
                getIntent().putExtra("FotoPromocion", MiImagenB64);
                ((TextView) findViewById(R.id.ImagenExplain)).setText(getResources().getString(R.string._act_modpla_imgact));


            }
        }
    }

    /**
     * Downloads a bitmap from urls[0] off the main thread and sets the same result on both image
     * views in onPostExecute. On any exception the result is null, so both views are cleared.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ImageView bmImage2;

        public DownloadImageTask(ImageView bmImage, ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }


    /**
     * Hides the keyboard only while the input method reports that it is accepting text, using the
     * window token of the currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()){inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);}
    }

    /**
     * Disables the add button to block double submits. Every failure path re-enables it, and only
     * success leaves it disabled because the user moves on to ActivityModificarPromocion.
     */
    public void SendModificarPromo(View view){
        hideSoftKeyboard(this);
        final ImageView ButonAdd = (ImageView) findViewById(R.id.botoadd);
        ButonAdd.setEnabled(false);
        final SharedPreferences settings = getSharedPreferences("configuracioprincipal", 0);
        final String TraduccionPrincipal= settings.getString("IdiomaAPP", "");

        String TokenRestaurante =getIntent().getStringExtra("TokenZona");
        String NombreRestaurante =getIntent().getStringExtra("NombreZona");
        final String NombrePromo = ((EditText) findViewById(R.id.NombrePromo)).getText().toString();
        final String TextoPromo = ((EditText) findViewById(R.id.eTTextoPromo)).getText().toString();
        final String FechaInicio = ((TextView) findViewById(R.id.textInicio)).getText().toString();
        final String FechaFin = ((TextView) findViewById(R.id.textFin)).getText().toString();
        final String Coste = ((TextView) findViewById(R.id.Coste)).getText().toString();
        final String Impactos = ((TextView) findViewById(R.id.Impresiones)).getText().toString();
        // verificamos que los campos obligatorios para el formulariosestén rellenos

        if(NombrePromo.trim().equals("") || TextoPromo.trim().equals("") || FechaInicio.trim().equals("yyyy-mm-dd") || FechaFin.trim().equals("yyyy-mm-dd")) {
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            ButonAdd.setEnabled(true);
        }else{
            // Exactly "0,00" counts as a cost that was never calculated. Any other text passes,
            // including the CosteConMoneda value written by RecalcularCostePromocion.
            if(Coste.equals("0,00")) {
                Toast.makeText(this, "Debes calcular el coste antes de enviar la promoción", Toast.LENGTH_SHORT).show();
                ButonAdd.setEnabled(true);
            }else {
                // verificamos y gestionamos el CheckBox, si no está marcado salta el mensaje de error
                if (((CheckBox) findViewById(R.id.checkBox)).isChecked()) {

                    if (((CheckBox) findViewById(R.id.checkbox_traducir)).isChecked()) {TraducirNombre = "1";}else{TraducirNombre = "0";}
                    if (((CheckBox) findViewById(R.id.checkbox_traducir2)).isChecked()) {TraducirDescripcion = "1";}else{TraducirDescripcion = "0";}
                    final EditText CodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);
                    final TextView FInicio = (TextView) findViewById(R.id.textInicio);
                    final TextView FFin = (TextView) findViewById(R.id.textFin);
                    //----------------------------------------------------------------------------------------------------------------------
                    // INICIAMOS LA CONEXIÓN
                    final RequestQueue vRQ = Volley.newRequestQueue(this);
                    String vUrl = "https://www.backend.example/core/mainAPI.php/main/"+TraduccionPrincipal;
                    vRQ.getCache().clear();
                    StringRequest vSR = new StringRequest(Request.Method.POST, vUrl, new Response.Listener<String>() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onResponse(String response) {
                            vRQ.stop();
                            // Verificamos si se ha podido conectar con el servidor
                            if (response.isEmpty()) {
                               Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                ButonAdd.setEnabled(true);
                            } else {
                                // Verificamos si el servidor devuelve un numérico que definen los posibles errores
                                try {
                                    // A body that parses as an int is a server error code and is
                                    // shown in the toast, for example "3" becomes the message
                                    // followed by " (3)". A body such as "12abc" fails the parse
                                    // and is treated as JSON.
                                    int intResponse = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    ButonAdd.setEnabled(true);
                                } catch (NumberFormatException e) {
                                    // Si el servidor no devuelve número cargamos el objeto JSON con la respuesta
                                    try {
                                        JSONObject datos = new JSONObject(response);
                                        // A Resultado of "1" opens the modify screen with the
                                        // returned TokenPromocion. Any other value shows
                                        // ErrorTexto. A missing key throws JSONException, which is
                                        // handled below.
                                        if ((datos.getString("Resultado")).equals("1")) {

                                            Intent miIntent = new Intent(NuevaPromocion1.this, ActivityModificarPromocion.class);
                                            miIntent.putExtra("TokenPromo", datos.getString("TokenPromocion"));
                                            startActivity(miIntent);
                                        }else{
                                            Toast.makeText(getApplicationContext(), datos.getString("ErrorTexto"), Toast.LENGTH_LONG).show();
                                            ButonAdd.setEnabled(true);
                                        }


                                    } catch (JSONException e1) {
                                        ButonAdd.setEnabled(true);
                                        e1.printStackTrace();
                                        // The parse error message and cause are joined directly
                                        // into the toast text.
                                        Toast.makeText(getApplicationContext(), "" + e1.getMessage()+e1.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            vRQ.stop();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            ButonAdd.setEnabled(true);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley form-encodes this map as the POST body. The fixed TokenNS and
                            // cyrelioMTD pair selects the server operation.
                            Map<String, String> parametros = new HashMap<String, String>();
                            // The fixed TokenNS and cyrelioMTD values select the server
                            // operation. Here it is creating a promotion of type 1 from the app.
                            parametros.put("TokenNS", "YOUR_TOKEN_NS");
                            parametros.put("cyrelioMTD", "8NuevaPromocionRestaurante");
                            // These three tokens are read from preferences when Volley builds the
                            // body, not when the button was pressed.
                            parametros.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", ""));
                            parametros.put("TokenEntidad", getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", ""));
                            parametros.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", ""));
                            parametros.put("NombrePromo", NombrePromo);
                            parametros.put("TextoPromo", TextoPromo);
                            parametros.put("TraducirNombre", TraducirNombre);
                            parametros.put("TraducirDescripcion", TraducirDescripcion);
                            // The image is optional. The key is sent only if a gallery pick or
                            // camera capture stored it on the intent.
                            if (getIntent().getStringExtra("FotoPromocion") != null) {
                                parametros.put("FotoPromocion", getIntent().getStringExtra("FotoPromocion"));
                            }
                            // The code and both dates are read from the views when the body is
                            // built. The name and text were captured at click time.
                            parametros.put("CodigoPromocional", CodigoPromocional.getText().toString());
                            parametros.put("FechaInicio", FInicio.getText().toString());
                            parametros.put("FechaFin", FFin.getText().toString());
                            parametros.put("Coste", Coste);
                            parametros.put("Impactos", Impactos);
                            parametros.put("TipoPromocion", "1");
                            parametros.put("RegistrationGcmToken", "");
                            parametros.put("CreadoDesdeAPP", "1");


                            return parametros;
                        }
                    };
                    // A 7000 ms timeout with 0 retries and backoff multiplier 1 means exactly one
                    // attempt. A timeout lands in onErrorResponse, which re-enables the button.
                    final int MY_SOCKET_TIMEOUT_MS = 7000;

                    vSR.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1));

                    vRQ.add(vSR);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error3),Toast.LENGTH_LONG).show();
                    ButonAdd.setEnabled(true);
                }
            }
        }
    }

    /**
     * Handler for the start date, shown under the tag "datePicker".
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * Handler for the end date, shown under the tag "datePicker2", so it does not share a tag with
     * the start picker.
     */
    public void showDatePickerDialog2(View v) {
        DialogFragment newFragment = new DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }
    /**
     * It is a static nested class so that the framework can recreate the fragment. It opens on
     * today's date and writes the chosen date into the host activity's textInicio.
     */
    public static class DatePickerFragmentInicio extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            //1 - se mustra la fecha seleccionada en el elemento graficoJ


            /* armar la fecha en un String con formato y luego colocarla en un label */
            month = month + 1;
            String mes = intToString(month,2);
            String dia = intToString(day,2);

            TextView FPEL = (TextView) getActivity().findViewById(R.id.textInicio);
            FPEL.setText(year+"-"+mes+"-"+dia);
        }
    }
    /**
     * Same as the start picker, but the chosen date goes into textFin, which both the cost
     * calculation and the submit read.
     */
    public static class DatePickerFragmentFin extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            //1 - se mustra la fecha seleccionada en el elemento graficoJ


            /* armar la fecha en un String con formato y luego colocarla en un label */
            month = month + 1;
            String mes = intToString(month,2);
            String dia = intToString(day,2);

            TextView FFEL = (TextView) getActivity().findViewById(R.id.textFin);
            FFEL.setText(year+"-"+mes+"-"+dia);
        }
    }

    /**
     * Left-pads with zeros until the length reaches digits, and never truncates. intToString(7,2)
     * gives "07" and intToString(123,2) gives "123". A negative value like -5 already has length
     * 2, so it stays "-5".
     */
    public static String intToString(int num, int digits) {
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;
        return output;
    }

    @Override

    public void onBackPressed() {
        startActivity(new Intent(this, SeleccionaTipoPromocion.class));
    }
    /**
     * Layout click handler that routes the back button through onBackPressed.
     */
    public void back(View v){
        onBackPressed();
    }
    /**
     * Layout click handler that opens MainActivity, leaving this activity on the stack.
     */
    public void goHome(View v){startActivity(new Intent(this, MainActivity.class));}

    /**
     * Asks the backend for the cost of the chosen dates and code, then writes CosteConMoneda into
     * Coste and Impactos into Impresiones. That Coste text is what SendModificarPromo checks
     * against "0,00" and sends back as the cost.
     */
    public void RecalcularCostePromocion(View view){
        final SharedPreferences settings = getSharedPreferences("configuracioprincipal", 0);
        final String TraduccionPrincipal= settings.getString("IdiomaAPP", "");

        final ImageView ButonCalc = (ImageView) findViewById(R.id.CalculaCosteBtn);
        ButonCalc.setEnabled(false);
        final EditText CodigoPromo = (EditText) findViewById(R.id.CodigoPromocional);
        final TextView FInicio =    (TextView) findViewById(R.id.textInicio);
        final TextView FFin =       (TextView) findViewById(R.id.textFin);
        // The restaurant token comes from the TokenElementoActivo preference, not from the
        // TokenZona intent extra.
        final String TokenRestaurante =getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", "");
        final String CodigoPromocional = CodigoPromo.getText().toString();
        final String FechaInicio = FInicio.getText().toString();
        // The code and dates are captured at click time, so edits made while the request is in
        // flight are not sent.
        final String FechaFin = FFin.getText().toString();

        // Both dates are required. Unlike the submit check, there is no trim here and no check of
        // the name or text.
        if(FechaInicio.equals("yyyy-mm-dd") || FechaFin.equals("yyyy-mm-dd")){
            Toast toast = Toast.makeText(getApplicationContext(),"Para calcular el coste debes indicar las fechas",Toast.LENGTH_LONG);
            toast.show();
            ButonCalc.setEnabled(true);
        }else {

            final RequestQueue vRQ = Volley.newRequestQueue(this);
            String vUrl = "https://www.backend.example/core/mainAPI.php/main/"+TraduccionPrincipal;
            vRQ.getCache().clear();
            StringRequest vSR = new StringRequest(Request.Method.POST, vUrl, new Response.Listener<String>() {
                @SuppressLint("WrongConstant")
                @Override
                public void onResponse(String response) {
                    vRQ.stop();
                    // Verificamos si se ha podido conectar con el servidor
                    if (response.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                        ButonCalc.setEnabled(true);
                    } else {
                        // Verificamos si el servidor devuelve un numérico que definen los posibles errores
                        try {
                            // A purely numeric body is a server error code and is shown in a
                            // toast, as in the submit flow.
                            int intResponse = Integer.parseInt(response);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                            ButonCalc.setEnabled(true);
                        } catch (NumberFormatException e) {
                            // Si el servidor no devuelve número cargamos el objeto JSON con el resultado del cálculo
                            try {
                                JSONObject datos = new JSONObject(response);
                                // Only a ResultadoCalculo of "1" updates the two fields. Any other
                                // value leaves the previous cost and impressions on screen.
                                if ((datos.getString("ResultadoCalculo")).equals("1")) {
                                    ButonCalc.setEnabled(true);
                                    ((TextView) findViewById(R.id.Coste)).setText(datos.getString("CosteConMoneda"));

                                    ((TextView) findViewById(R.id.Impresiones)).setText(datos.getString("Impactos"));

                                }else{
                                    ButonCalc.setEnabled(true);
                                    Toast.makeText(getApplicationContext(),"No se ha podido realizar el cálculo",Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e1) {
                                ButonCalc.setEnabled(true);
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), "" + e1.getMessage()+e1.getCause(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    vRQ.stop();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    ButonCalc.setEnabled(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Goes to the same endpoint as the submit, with TipoPromocion "1" so that the
                    // price matches the promotion type being created.
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("TokenNS", "YOUR_TOKEN_NS");
                    // Same endpoint as the submit, but cyrelioMTD selects the cost calculation.
                    // Emisiones is sent as "0".
                    parametros.put("cyrelioMTD", "8RecalcularCostePromocion");
                    parametros.put("TokenRestaurante", TokenRestaurante);
                    parametros.put("CodigoPromocional", CodigoPromocional);
                    parametros.put("FechaInicio", FechaInicio);
                    parametros.put("FechaFin", FechaFin);
                    parametros.put("TipoPromocion", "1");
                    parametros.put("Emisiones", "0");
                    parametros.put("CreadoDesdeAPP", "1");

                    return parametros;
                }
            };
            final int MY_SOCKET_TIMEOUT_MS = 7000;
            // One attempt with a 7000 ms timeout, the same as the submit.
            vSR.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS, 0, 1));
            vRQ.add(vSR);
        }
    }



    ////-------------------------------------------------------------------------------------------------
    // JavaScriptListener
    ////-------------------------------------------------------------------------------------------------
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }
        /**
         * Shows whatever text the page passes, for a short duration, using the context given at
         * construction.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void ClickBanner(String IDPromo, String Token) {
            final SharedPreferences settings = getSharedPreferences("configuracioprincipal", 0);
            final String TraduccionPrincipal= settings.getString("IdiomaAPP", "");
            String UrlWev = "https://www.backend.example/core/8Redirecciones.php/main/" + TraduccionPrincipal+"?to=PromoBanner&idStat="+IDPromo+"&TokenPromo="+Token+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", "");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlWev));
            startActivity(browserIntent);
        }
    }

}
