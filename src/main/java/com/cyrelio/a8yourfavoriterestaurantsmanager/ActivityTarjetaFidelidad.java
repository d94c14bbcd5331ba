/*
 * Lets a manager view and edit a loyalty card: onCreate fetches the card's current count, type,
 * explanation, active flag and photo from the server and fills the form; the switch posts activate
 * or deactivate requests; the gallery or camera flow puts a resized Base64 image into the
 * activity's own Intent extra "FotoRestaurante"; and SendTarjetaFidelidad posts the edited fields.
 * State is shared through the "configuracioprincipal" SharedPreferences (tokens, language, plan,
 * and the DeleteImagen flag), that Intent extra, and the Cargado field that gates the switch
 * listener. onCreate resets the extra to "" and DeleteImagen to "0" before any send, so a send
 * without new input carries no image and no deletion. All requests go through one lazily created
 * Volley queue that onDestroy stops.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityTarjetaFidelidad extends AppCompatActivity {

    static final int cons = 0;
    private ImageView carView;
    private String Imagen;
    private Integer TipoFotografia;
    /**
     * Stays 0 until the load response has filled the form; the switch listener only posts when it
     * is 1, so the setChecked calls made while loading or while rolling back a failed toggle send
     * no request.
     */
    private Integer Cargado = 0;

    /**
     * Absolute path of the file made by createImageFile; onActivityResult decodes the camera
     * result from it when the returned Intent has no data Uri.
     */
    String currentPhotoPath;
    /**
     * Starts as "1" and is set to "0" in onCreate when the active plan is "2" or "3".
     */
    String CuentaGratuita = "1";

    Bitmap bmp;
    Intent intent;
    /**
     * Created on first use by obtenerCola and stopped and cleared in onDestroy; every request in
     * this class goes through it.
     */
    private RequestQueue colaPeticiones;
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Has the same value, 1, as PICK_IMAGE_REQUEST and as the code of the storage prompt in
     * onCreate, so the result of that onCreate prompt arrives in the camera case of
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Open the promo banner redirection in the browser */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {

            // Language and user token are read at each click, so a change in preferences applies
            // to the next banner click.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            // The language goes into the path and the banner stat id, promo token and user token
            // go into the query string, joined as given.
            String url = "https://www.service.example/app/redirect.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+TokenUserAPP;
            // ACTION_VIEW with an http(s) Uri lets the device's browser open the redirect.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage permission is asked at startup with request code 1; its result goes to the
        // code-1 case of onRequestPermissionsResult, which returns without opening anything.
        ActivityCompat.requestPermissions(this, new
                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // Without INTERNET permission the activity starts PermisosActivity and returns before
        // setContentView, so none of the views below are looked up.
        if (ContextCompat.checkSelfPermission(ActivityTarjetaFidelidad.this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ) {
            Intent exit = new Intent(this, PermisosActivity.class);
            startActivity(exit);
            return;
        }

        //Inicializo la variable de foto nueva
        getIntent().putExtra("FotoRestaurante", "");

        // The layout is set only after the FotoRestaurante extra was reset to "", so a send that
        // follows no new image posts an empty image field.
        setContentView(R.layout.activity_tarjetafidelidad);

        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        // Plans "2" and "3" count as paid: the premium hint is hidden; any other value, including
        // an unset one read as "", disables and greys the translate checkbox.
        if(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("2") || getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PlanElementoActivo", "").equals("3") ){
            CuentaGratuita = "0";
            TextView premiumtext = (TextView) findViewById(R.id.checkbox_traducir_PREMIUM);
            premiumtext.setVisibility(View.GONE);
        }else{
            CheckBox traducir = (CheckBox) findViewById(R.id.checkbox_traducir);
            traducir.setEnabled(false);
            traducir.setTextColor(Color.GRAY);
        }

        ImageView b = (ImageView) findViewById(R.id.botoadd);
        ImageView home = (ImageView) findViewById(R.id.home);
        ImageView atras = (ImageView) findViewById(R.id.atras);


        // Press feedback: the drawable goes to half opacity (128 of 255) on ACTION_DOWN and back
        // to 255 on ACTION_UP, which falls through to ACTION_CANCEL; returning false leaves the
        // event to the normal click handling.
        b.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view2 = (ImageView) v;
                        //clear the overlay
                        view2.getDrawable().setAlpha(255);

                        view2.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same half-opacity press feedback as the add button, for the home icon.
        home.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view2 = (ImageView) v;
                        //clear the overlay
                        view2.getDrawable().setAlpha(255);

                        view2.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same half-opacity press feedback, for the back icon.
        atras.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed
                        ImageView view = (ImageView) v;
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view2 = (ImageView) v;
                        //clear the overlay
                        view2.getDrawable().setAlpha(255);

                        view2.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_grup_tipofidelidad);

        RadioButton puntos = (RadioButton) findViewById(R.id.radio_consumos);
        // The counts option is selected before the change listener below is attached, so this
        // initial selection does not call MuestraNumeroComsumos.
        puntos.performClick();
        radioGroup.check(R.id.radio_consumos);

        // The counts option shows the per-purchase count row; any other option, the points one,
        // hides it; the load response also drives this when it selects a type.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_consumos) {
                    MuestraNumeroComsumos();
                } else {
                    EscondeNumeroComsumos();
                }
            }
        });

        // DeleteImagen is reset to "0" on each open so that a deletion marked in an earlier visit
        // is not posted with this screen's first send.
        SharedPreferences prefs0 = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor0 = prefs0.edit();
        editor0.putString("DeleteImagen", "0");
        editor0.commit();

        RequestQueue queue = obtenerCola();
        String url = "https://www.service.example/app/api.php/main/"+IdiomaAPP;

        // Copies captured by the anonymous request's getParams.
        String finalTokenElementoActivo = TokenElementoActivo;
        String finalTokenEntidad = TokenEntidad;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                // An empty body is reported as an error and leaves Cargado at 0, so the switch
                // stays disconnected from the server.
                if(response.isEmpty()){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                }else{

                    try
                    {
                        // A body that parses as an integer is taken as a server error code; for a
                        // body "3" the toast shows the error text followed by " (3)".
                        Integer errordevuelto = Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();

                    }
                    catch(NumberFormatException nfe)
                    {
                        try {
                            // Anything else is parsed as JSON; a missing key throws JSONException
                            // and skips the remaining steps, including setting Cargado.
                            final EditText NumeroConsumos = findViewById(R.id.editText2);
                            final EditText Explicacion = findViewById(R.id.editTextTextMultiLine);
                            final Switch SwitchFidelidad = findViewById(R.id.switch1);
                            JSONObject jsonObj = new JSONObject(response);

                            NumeroConsumos.setText(jsonObj.getString("ConsumosFidelidad"));

                            // Type "2" selects points and hides the count row; any other value
                            // selects counts.
                            if(jsonObj.getString("TipoTarjetaFidelidad").equals("2")){
                                radioGroup.check(R.id.radio_puntos);
                                EscondeNumeroComsumos();
                            }else{
                                radioGroup.check(R.id.radio_consumos);
                            }
                            Explicacion.setText(jsonObj.getString("ExplicacionTarjeta"));
                            // The switch is only turned on here, never off; Cargado is still 0, so
                            // the listener sends nothing for this change.
                            if(jsonObj.getString("Activo").equals("1")){
                                SwitchFidelidad.setChecked(true);
                            }

                            // From here on, user changes of the switch are posted to the server.
                            Cargado = 1;

                            // A photo is fetched only when the name is non-empty and not the text
                            // "null"; its URL joins the language and file name, and
                            // DownloadImageTask loads it off the main thread into thumb1.
                            final String FotoRestaurante = jsonObj.getString("FotoRestaurante");

                            //Recuperamos fotografia que guardamos
                            if (FotoRestaurante != null && !FotoRestaurante.isEmpty() && !FotoRestaurante.equals("null") ) {

                                if (FotoRestaurante.isEmpty() == false) {
                                    String photoMain = "https://www.service.example/app/adjuntos.php/main/" + IdiomaAPP + "--obrir-" + FotoRestaurante;

                                    new DownloadImageTask((ImageView) findViewById(R.id.thumb1)).execute(photoMain);
                                }
                            }

                        } catch (JSONException e) {
                            // Failure here shows the exception message and cause in a toast; the
                            // form keeps whatever was filled before the failing key.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }

                }

            }

        }, new Response.ErrorListener() {
            // A transport or HTTP error only shows a toast; Cargado stays 0.
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

                }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> map = new HashMap<String, String>();
                //Enviamos los datos POST
                map.put("TokenNS", "YOUR_TOKEN_NS");
                // Only cyrelioMTD and the data fields differ between the three requests posted to
                // this same URL.
                map.put("cyrelioMTD", "8ObtenerConsumosFidelidadManager");
                map.put("TokenUserAPP", TokenUserAPP);
                map.put("TokenEntidad", finalTokenEntidad);
                map.put("TokenElementoActivo", finalTokenElementoActivo);
                map.put("RegistrationGcmToken", "");
                map.put("CreadoDesdeAPP", "1");
                return map;
            }
        };
        queue.add(stringRequest);

        //Comprobamos el estado del Switch de la tarjeta de fidelidad
        Switch sw = (Switch) findViewById(R.id.switch1);

        // Checked maps to Accion 1 and unchecked to Accion 0; changes made while Cargado is 0 are
        // ignored.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(Cargado == 1) {
                    if (isChecked) {
                        ActivarDesactivarTarjetaFidelidad(1);
                    } else {
                        ActivarDesactivarTarjetaFidelidad(0);
                    }
                }
            }
        });

        ImageButton btnSelect = (ImageButton) findViewById(R.id.btnBuscar);

            btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Picking an image starts with the storage permission check, which opens the
                    // chooser when permission is already held.
                    checkExternalPermission();
                }
            });//closing btnSelect onClickListener

    }//CIERRE DEL ONCREATE

    /**
     * Encodes the bitmap as JPEG at quality 100 and then Base64 with DEFAULT flags, which inserts
     * line breaks in the output.
     */
    public String getStringImagen(Bitmap bmp){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return encodedImage;

    }

    //Imagen
    private void showFileChooser() {

        // Asks for content of any image type through a chooser; the result comes back to
        // onActivityResult with PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Imagen"), PICK_IMAGE_REQUEST);

    }

    private void checkCameraPermission() {

        // TipoFotografia is set to 0 before each permission check.
        TipoFotografia = 0;

        checkCameraPermissionAction();
    }

    private void checkCameraPermissionAction(){
        // Without camera permission it shows a toast and requests it; the code-1 result handler
        // returns without starting the camera, so the user has to tap again after granting.
        if (ContextCompat.checkSelfPermission(ActivityTarjetaFidelidad.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {

            //Sin Permiso
            Toast.makeText(getApplicationContext(), getString(R.string.act_modpla_nocam), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {

            //Con Permiso
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // An IOException leaves photoFile null, and the camera is then not launched.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // FileProvider turns the file into a content Uri under this authority; with
                    // EXTRA_OUTPUT the camera writes the full image to that file instead of
                    // returning it in the Intent.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.cyrelio.a8yourfavoriterestaurantsmanager.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera result returns with request code 1, the same code as a gallery
                    // pick.
                    startActivityForResult(takePictureIntent, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }

        }
    }
    /**
     * Creates an empty .jpg in the app-specific pictures directory, named "JPEG_" plus a
     * yyyyMMdd_HHmmss timestamp and "_", with createTempFile adding a unique number, and records
     * its path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * TipoFotografia is set to 0 before the storage check.
     */
    private void checkExternalPermission() {

        TipoFotografia = 0;

        checkExternalPermissionAction();

    }

    private void checkExternalPermissionAction(){
        // With write-storage permission the chooser opens at once; otherwise a toast is shown and
        // the permission is requested with code 2, whose grant opens the chooser from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(ActivityTarjetaFidelidad.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Con Permiso
            Log.i("Mensaje", getString(R.string.act_modpla_sigal));

            showFileChooser();

        } else {
            //Sin Permiso
            Log.i("Mensaje", getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getString(R.string.act_modpla_nogal), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL);
        }

    }

    /**
     * Code 1 covers both the camera request and the startup storage prompt and does nothing; code
     * 2 opens the chooser only when the first result is a grant, and an empty array means the
     * prompt was cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                return;
            }
            case MY_PERMISSIONS_REQUEST_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                }
                return;
            }
        }
    }


    /**
     * Marks the image for deletion by setting DeleteImagen to "1" and showing the warning; the
     * thumbnail and the FotoRestaurante extra are left as they are until a successful send, which
     * then shows the default image.
     */
    public void EliminarFotoRestaurantecom1(View view){
        TextView messagewarning = (TextView) findViewById(R.id.avisoverticalcom1);
        messagewarning.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DeleteImagen", "1");
        editor.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            return;
        }

        // Any non-OK result, such as a cancelled chooser or camera, returns and keeps the current
        // thumbnail and Intent extra.
        if(resultCode != RESULT_OK){
            return;
        }
        // A result without a data Uri lands in the else branch, which runs only once
        // createImageFile has set currentPhotoPath.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Gallery path: the content Uri is opened through the ContentResolver; if it can't be
            // opened the stream stays null, the bitmap is null and the method returns.
            Uri filePath = data.getData();
            if(filePath.getPath() != null){

                InputStream imageStream = null;
                try {
                    imageStream = this.getContentResolver().openInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                Bitmap bimp = imageStream != null ? BitmapFactory.decodeStream(imageStream) : null;

                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An image that can't be decoded is dropped without a message.
                if (bimp == null) {
                    return;
                }

                // The matrix scales each axis on its own to 320x170, ignoring aspect ratio; a
                // 1280x960 source gets factors 0.25 and about 0.177, giving 320x170.
                int width = bimp.getWidth();
                int height = bimp.getHeight();
                // createa  matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale((float) 320 / width, (float) 170 / height);
                // recreate the new Bitmap
                Bitmap resizedBitmap = Bitmap.createBitmap(
                        bimp, 0, 0, width, height, matrix, false);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 has no effect; the Base64 text is kept
                // in this activity's Intent, where getParams reads it at send time.
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] imageBytes = baos.toByteArray();
                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                carView = (ImageView) findViewById(R.id.thumb1);
                carView.setImageBitmap(resizedBitmap);
                getIntent().putExtra("FotoRestaurante",encodedImage);

                // The image-updated notice goes in avisoverticalcom1, the same view that a
                // successful send hides.
                TextView messagewarning = (TextView) findViewById(R.id.avisoverticalcom1);
                messagewarning.setText(getString(R.string._act_modpla_imgact));
                messagewarning.setVisibility(View.VISIBLE);

            }
        }else if (currentPhotoPath != null) {

            // Camera path: the photo written to currentPhotoPath is read back through a file Uri.
            File imgFile = new  File(currentPhotoPath);

            Uri filePath = Uri.fromFile(imgFile);
            if(filePath.getPath() != null){

                //Image Capture
                InputStream imageStream = null;
                try {
                    imageStream = this.getContentResolver().openInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                Bitmap bimp = BitmapFactory.decodeStream(imageStream);

                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bimp == null) {
                    return;
                }

                // Camera images are stretched to 400x307 instead; a 4000x3000 photo gets factors
                // 0.1 and about 0.1023, giving 400x307.
                int width = bimp.getWidth();
                int height = bimp.getHeight();
                // createa  matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale((float) 400 / width, (float) 307 / height);
                // recreate the new Bitmap
                Bitmap resizedBitmap = Bitmap.createBitmap(
                        bimp, 0, 0, width, height, matrix, false);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] imageBytes = baos.toByteArray();
                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                carView = (ImageView) findViewById(R.id.thumb1);
                carView.setImageBitmap(resizedBitmap);
                getIntent().putExtra("FotoRestaurante",encodedImage);

                // Unlike the gallery path, the notice goes in ImagenExplain and the avisovertical
                // text and the rotate and crop icons are made visible.
                TextView messagewarning = (TextView) findViewById(R.id.ImagenExplain);
                messagewarning.setText(getString(R.string._act_modpla_imgact));
                messagewarning.setVisibility(View.VISIBLE);

                TextView messagewarning0 = (TextView) findViewById(R.id.avisovertical);
                messagewarning0.setVisibility(View.VISIBLE);

                ImageView rotate = (ImageView) findViewById(R.id.rotate);
                rotate.setVisibility(View.VISIBLE);

                ImageView crop = (ImageView) findViewById(R.id.crop);
                crop.setVisibility(View.VISIBLE);

            }

        }

    }


    /**
     * Downloads one image on a worker thread and sets it on the given ImageView on the UI thread;
     * any exception is logged and yields null, which clears the view's image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // String.valueOf keeps a null exception message from reaching Log.e as null.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Same download-and-display flow as DownloadImageTask, for the ImageView passed in.
     */
    private class DownloadImageTaskCom extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTaskCom(ImageView bmImage) {
            this.bmImage = bmImage;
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
        }
    }


    /**
     * On success nothing changes; on failure the switch goes back to where it was before the
     * user's action, Accion 1 becoming unchecked and 0 checked.
     */
    public void ResultadoActivarTarjetaFideliad(int Resultado, int Accion){

        if(Resultado == 1){
            //Correcto

        }else{

            Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_SHORT).show();
            // Cargado is 0 during setChecked so the listener does not post a new request for the
            // rollback, then set back to 1.
            Cargado = 0;
            Switch f = (Switch) findViewById(R.id.switch1);
            if(Accion == 1){
                f.setChecked(false);
            }else{
                f.setChecked(true);
            }
            Cargado = 1;
        }

    }

    /**
     * Posts Accion 1 or 0 for the active element; an empty body, a numeric body, a Resultado other
     * than "1" or unparseable JSON all roll the switch back through
     * ResultadoActivarTarjetaFideliad.
     */
    public void ActivarDesactivarTarjetaFidelidad(int Accion){

        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        final String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        final String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

        RequestQueue queue = obtenerCola();
        String url = "https://www.service.example/app/api.php/main/"+IdiomaAPP;


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                if(response.isEmpty()){
                    ResultadoActivarTarjetaFideliad(0, Accion);
                }else{

                    try
                    {
                        // A body that parses as an integer counts as failure, like an empty one.
                        Integer errordevuelto = Integer.parseInt(response);
                        ResultadoActivarTarjetaFideliad(0, Accion);

                    }
                    catch(NumberFormatException nfe)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if(jsonObj.getString("Resultado").equals("1")){
                                ResultadoActivarTarjetaFideliad(1, Accion);
                            }else{
                                ResultadoActivarTarjetaFideliad(0, Accion);
                            }

                        } catch (JSONException e) {
                            ResultadoActivarTarjetaFideliad(0, Accion);
                        }
                    }

                }

            }

        }, new Response.ErrorListener() {
            // A transport error only shows a toast; the switch keeps its new position.
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> map = new HashMap<String, String>();
                //Enviamos los datos POST
                map.put("TokenNS", "YOUR_TOKEN_NS");
                map.put("cyrelioMTD", "8ActivarTarjetaFidelidadManager");
                map.put("TokenUserAPP", TokenUserAPP);
                map.put("TokenElementoActivo", TokenElementoActivo);
                map.put("Accion", String.valueOf(Accion));
                map.put("RegistrationGcmToken", "");
                map.put("CreadoDesdeAPP", "1");
                return map;
            }
        };
        queue.add(stringRequest);
    }


    /**
     * Lazily creates the single Volley queue with the application context, so every request from
     * this activity shares one queue.
     */
    private RequestQueue obtenerCola() {
        if (colaPeticiones == null) {
            colaPeticiones = Volley.newRequestQueue(getApplicationContext());
        }
        return colaPeticiones;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and clearing the queue halts its dispatchers; a later obtenerCola call would
        // build a new one.
        if (colaPeticiones != null) {
            colaPeticiones.stop();
            colaPeticiones = null;
        }
    }

    /**
     * super is not called, so this activity is not finished; the scan screen is started on top of
     * it.
     */
    @Override
    public void onBackPressed(){
            Intent exit = new Intent(this, ActivityEscaneaFidelidad.class);
            startActivity(exit);
    }

    /**
     * Layout-bound back button that reuses the onBackPressed behaviour.
     */
    public void back(View view)
    {
        onBackPressed();
    }

    /**
     * INVISIBLE hides the count label and row while keeping their space in the layout.
     */
    public void EscondeNumeroComsumos(){

        TextView consumosparareg = (TextView) findViewById(R.id.textView3);
        consumosparareg.setVisibility(View.INVISIBLE);

        LinearLayout consumoslayout = (LinearLayout) findViewById(R.id.porcada);
        consumoslayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the count label and row again for the counts option.
     */
    public void MuestraNumeroComsumos(){
        TextView consumosparareg = (TextView) findViewById(R.id.textView3);
        consumosparareg.setVisibility(View.VISIBLE);

        LinearLayout consumoslayout = (LinearLayout) findViewById(R.id.porcada);
        consumoslayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts MainActivity with no flags, so it is pushed on top of this screen.
     */
    public void goHome(View view)
    {
        Intent exit = new Intent(this, MainActivity.class);
        startActivity(exit);
    }


    //Click en el botón +
    public void SendTarjetaFidelidad(View view){

        final ImageView addButton = (ImageView) findViewById(R.id.botoadd);
        // The add button is disabled to stop repeat sends; every outcome below, including failed
        // validation, enables it again.
        addButton.setEnabled(false);

        final String TMainORZT = getIntent().getStringExtra("TokenZona");
        final String NombreZonaORTR = getIntent().getStringExtra("NombreZona");
        final String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");


        // Field values are read at click time and sent as typed.
        final String ConsumosFidelidad = ((EditText) findViewById(R.id.editText2)).getText().toString();
        final String TextoExplicativo = ((EditText) findViewById(R.id.editTextTextMultiLine)).getText().toString();


        RadioGroup radioGroupPlans = (RadioGroup) findViewById(R.id.radio_grup_tipofidelidad);
        final String tipotarjeta;


        // The counts type needs a non-blank count other than "0" after trimming: " 0 " is rejected
        // while "00" passes; the points type skips this check and still sends the count text.
        if (radioGroupPlans.getCheckedRadioButtonId() == R.id.radio_consumos) {
            tipotarjeta = "1";
            if(ConsumosFidelidad.trim().equals("")){
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                addButton.setEnabled(true);
                return;
            }

            if(ConsumosFidelidad.trim().equals("0")){
                Toast.makeText(this, "Los consumos tienen que ser mayores de 0", Toast.LENGTH_SHORT).show();
                addButton.setEnabled(true);
                return;
            }


        } else {
            tipotarjeta = "2";
        }

        RequestQueue queue = obtenerCola();
        String url = "https://www.service.example/app/api.php/main/"+IdiomaAPP;

        //Evitamos cacheo de direcciones
        queue.getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                // Response handling follows the load request: empty body or numeric body is an
                // error, and anything else is parsed as JSON.
                if(response.isEmpty()){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    addButton.setEnabled(true);

                }else{

                    try
                    {
                        Integer errordevuelto = Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();
                        addButton.setEnabled(true);

                    }
                    catch(NumberFormatException nfe)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // ResultadoEdicion "1" means success; any other value is shown in the
                            // error toast.
                            String resultado = jsonObj.getString("ResultadoEdicion");

                            if(resultado.equals("1")){

                                //Si hemos eliminado la imagen la volvemos a poner el icono predeterminado.
                                if(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", "").equals("1")){
                                    // After a confirmed deletion the thumbnail falls back to the
                                    // default image.
                                    ImageView thumbf = (ImageView) findViewById(R.id.thumb1);
                                    thumbf.setImageDrawable(getResources().getDrawable(R.drawable.no_foto1, getApplicationContext().getTheme()));
                                }

                                // Saves count and type locally and resets DeleteImagen and the
                                // stored FotoRestaurante preference; the Intent extra keeps its
                                // image, so a later send on this screen posts it again.
                                SharedPreferences prefsrest = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorRest = prefsrest.edit();
                                editorRest.putString("ConsumosFidelidad", ConsumosFidelidad);
                                editorRest.putString("TipoTarjetaFidelidad", tipotarjeta);

                                editorRest.putString("DeleteImagen", "0");
                                editorRest.putString("FotoRestaurante","");
                                editorRest.commit();
                                // The pending-change notice is hidden once the server accepts the
                                // edit.
                                TextView messagewarning = (TextView) findViewById(R.id.avisoverticalcom1);
                                messagewarning.setVisibility(View.INVISIBLE);

                                addButton.setEnabled(true);
                                String error = getResources().getString(R.string._act_modmenu_cambiook);
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

                            }else{
                                addButton.setEnabled(true);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+resultado+")", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A missing ResultadoEdicion or invalid JSON shows the exception text
                            // in a toast.
                            addButton.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }

                }


            }

        }, new Response.ErrorListener() {
            // Shows a generic toast and then one specific toast picked by the first matching
            // branch, so branch order decides the message.
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                addButton.setEnabled(true);

                // NoConnectionError extends NetworkError in Volley, so it has to be tested before
                // the network branch to get its own message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("connection"))){
                    // The text test is case-sensitive: a cause message "Connection timed out" does
                    // not contain "connection" and falls through to the timeout branch; a
                    // ConnectException cause also ends here, ahead of the SocketException test
                    // below.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof MalformedURLException){
                    Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                        || error.getCause() instanceof JSONException
                        || error.getCause() instanceof XmlPullParserException){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof OutOfMemoryError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                    // Besides TimeoutError, socket and connect timeouts and any other
                    // SocketException cause are reported as a timeout.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                        || error.getCause() instanceof ConnectTimeoutException
                        || error.getCause() instanceof SocketException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                } else {
                    // Errors matching none of the branches above get the fallback message.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }


            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> map = new HashMap<String, String>();
                //Enviamos los datos POST

                map.put("TokenNS", "YOUR_TOKEN_NS");
                map.put("cyrelioMTD", "8EditarConsumosFidelidadManager");
                map.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                map.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));

                map.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));

                map.put("ConsumosFidelidad", ConsumosFidelidad);
                map.put("TipoTarjetaFidelidad", tipotarjeta);
                map.put("TextoExplicativo", TextoExplicativo);


                // The Base64 image from the Intent extra, or "" when no image was chosen in this
                // visit.
                map.put("FotoRestaurante", getIntent().getStringExtra("FotoRestaurante"));
                // "1" only when EliminarFotoRestaurantecom1 ran since the screen opened or since
                // the last successful send.
                map.put("DeleteImagen", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("DeleteImagen", ""));



                map.put("RegistrationGcmToken", "");
                map.put("CreadoDesdeAPP", "1");
                return map;
            }
        };
        queue.add(stringRequest);

    }

}
