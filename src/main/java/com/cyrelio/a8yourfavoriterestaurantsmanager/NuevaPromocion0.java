/*
 * Builds a screen for creating a restaurant promotion, with an advertising WebView, a start date
 * and an end date, an emissions count, page checkboxes, a legal checkbox and a server-computed
 * cost. RecalcularCostePromocion posts the dates, code and emissions count and writes the returned
 * cost into the Coste view. SendModificarPromo reads that cost back, so a cost must be calculated
 * before a promotion can be submitted. The static Plan field, set in onCreate, gates submission.
 * The image flow runs from a permission check through the system camera or picker into
 * onActivityResult, which shows the picture and stores it as Base64 on the activity's own intent.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each click handler in the layout, such as SendModificarPromo, back, goHome or
 * RecalcularCostePromocion, must keep its public (View) signature so it can be bound by name.
 */
public class NuevaPromocion0 extends AppCompatActivity {

    /**
     * Request code for the gallery chooser; onActivityResult compares against it to tell a picked
     * image from a camera capture, which uses cons (0).
     */
    private int PICK_IMAGE_REQUEST = 1;
    Intent imageCaptureIntent;
    /**
     * Holds the camera thumbnail after capture; it is reassigned to the re-created bitmap before
     * being encoded.
     */
    Bitmap bmp;

    /**
     * Permission request codes; they only need to differ from each other, since they travel
     * through onRequestPermissionsResult and not through onActivityResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;
    private boolean isContinue = false;

    /**
     * Static, so the value outlives this instance and is shared by every instance; onCreate
     * overwrites it on each launch, and SendModificarPromo only submits when it equals "3".
     */
    static String Plan;
    /**
     * Set to "1" or "0" from the matching checkbox just before the request is built, then read in
     * getParams; Pagina2 and Pagina3 follow the same rule.
     */
    static String Pagina1;
    static String Pagina2;
    static String Pagina3;
    /**
     * Camera request code; a result with this code and RESULT_CANCELED is ignored by
     * onActivityResult.
     */
    static final int cons = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All settings, tokens, coordinates and language come from this one private preferences
        // file, read again by name in several places below.
        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String idioma = prefs.getString("IdiomaAPP", "");
        Plan = prefs.getString("PlanElementoActivo","");
        // PERMISSION_GRANTED is 0, so any other value means INTERNET is not granted; the
        // permissions screen is opened and this layout is never inflated, leaving every view
        // lookup below unexecuted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != 0) {
            Intent intent = new Intent(NuevaPromocion0.this, PermisosActivity.class);
            startActivity(intent);
        }else{
            setContentView(R.layout.nuevapromocion0);

            // Stored coordinates are passed to the ad page as plain strings; when none are saved,
            // they are sent empty.
            String Lat = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            String Lon = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            String width =  String.valueOf(displayMetrics.widthPixels);
            String height = String.valueOf(displayMetrics.heightPixels);
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            WebView webView = (WebView) findViewById(R.id.WebViewPublicidad);
            // Clearing the cache makes the ad page load fresh on every visit rather than reusing a
            // stored copy.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page JavaScript reaches WebAppInterface as the global object "Android", for example
            // Android.showToast(text) or Android.ClickBanner(id, token).
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");

            // Screen width and height go to the server in pixels, so a 1080 by 2340 display sends
            // w=1080&h=2340; the values are concatenated without URL encoding.
            String opciones = "Vista=8VistaPubli&TokenUserApp="+ TokenUserAPP+"&w="+width+"&h="+height+"&a=2&p=M10"+"&LaT="+Lat+"&LoN="+Lon;
            String url = "https://www.core.example/core/8VistasManager.php/main/"+idioma+"?"+opciones;
            // Keeps navigation inside the WebView only for the core host and hands any other link
            // to an external app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Both the scheme and the host must match, ignoring case; an http link to the
                    // same host still leaves the WebView.
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.core.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    // No app may handle the link; the exception is swallowed so the tap does
                    // nothing instead of crashing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    // Returning true tells the WebView not to load the URL itself, even when no
                    // external app opened it.
                    return true;
                }
            });
            webView.loadUrl(url);


            Intent i = getIntent();
            String TokenElementoActivo =i.getStringExtra("TokenZona");
            String NombreElementoActivo =i.getStringExtra("NombreZona");

            String Moneda = prefs.getString("Moneda", "");
            // Maps the stored currency code to a symbol: "1" to $, "2" to €, "3" to £ and "4" to
            // empty; any other value, including the empty default, is left as it is.
            switch (Moneda) {
                case "1":
                    Moneda = "$";
                    break;
                case "2":
                    Moneda = "€";
                    break;
                case "3":
                    Moneda = "£";
                    break;
                case "4":
                    Moneda = "";
                    break;
            }

            SharedPreferences sharedPreferencesModoNoche = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);


            ImageView SeleccionaInicio = (ImageView) findViewById(R.id.PromoFin);
            SeleccionaInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment newFragment = new DatePickerFragmentInicio();
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            });

            ImageView SeleccionaFin = (ImageView) findViewById(R.id.PromoFin);
            SeleccionaFin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment newFragment = new DatePickerFragmentFin();
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            });

            EditText Emisiones = (EditText) findViewById(R.id.NumeroTotalEmisions);

            // Whenever the emissions count changes, the cost must be recalculated. Android calls
            // beforeTextChanged, then onTextChanged, then afterTextChanged, so the view always
            // ends at "0,00", the value SendModificarPromo rejects.
            Emisiones.addTextChangedListener(new TextWatcher() {
                // Runs last in each edit, so its "0,00" is what remains visible and what blocks
                // submission until a new cost is fetched.
                public void afterTextChanged(Editable s) {
                    //si el texto del EditText cambia, el coste se debe re-calcular.
                    TextView coste = (TextView) findViewById(R.id.Coste);
                    coste.setText("0,00");
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    TextView coste = (TextView) findViewById(R.id.Coste);
                    coste.setText("0,01");
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    TextView coste = (TextView) findViewById(R.id.Coste);
                    coste.setText("0,02");
                }
            });

            final ImageView botonadd = (ImageView) findViewById(R.id.botoadd);
            final ImageView botonhome = (ImageView) findViewById(R.id.home);
            final ImageView botonatras = (ImageView) findViewById(R.id.atras);
            final ImageView botoncalcula = (ImageView) findViewById(R.id.CalculaCosteBtn);
            // Dims the pressed button to half alpha (128 of 255) on touch down and restores it on
            // release or cancel; the same pattern follows for home, back and calculate.
            botonadd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still fires after the dimming.
                    return false;
                }
            });
            botonhome.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    return false;
                }
            });
            botonatras.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    return false;
                }
            });
            botoncalcula.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    return false;
                }
            });

        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text; Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Opens the system chooser for any image type; the result returns to onActivityResult with
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.act_select_imagen)), PICK_IMAGE_REQUEST);

    }

    /**
     * Launches the camera only once CAMERA is granted; otherwise it shows a toast and asks, and
     * onRequestPermissionsResult launches the camera on approval.
     */
    private void checkCameraPermission() {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nocam));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam), Toast.LENGTH_LONG).show();
            // The request is asynchronous; the outcome arrives in onRequestPermissionsResult with
            // MY_PERMISSIONS_REQUEST_CAMERA.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Permission already granted
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sicam));

            // ACTION_IMAGE_CAPTURE with no output URI returns a small thumbnail in the result
            // extras under "data", which onActivityResult reads.
            imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(imageCaptureIntent, cons);
        }
    }
    /**
     * Same pattern as the camera check, but for storage permission, leading to showFileChooser
     * once granted.
     */
    private void checkExternalPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal), Toast.LENGTH_LONG).show();

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_EXTERNAL);
        } else {
            // Permission already granted
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();
        }
    }
    /**
     * Resumes whichever image flow asked for permission; denial, or an empty result array from an
     * interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // The length check guards against an empty grantResults, which can arrive when the
                // request is cancelled.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(imageCaptureIntent, cons);

                }
                // Returns after each case; request codes other than the two above fall through the
                // switch and do nothing.
                return;
            }
            case MY_PERMISSIONS_REQUEST_EXTERNAL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showFileChooser();
                }
                return;
            }


        }
    }


    /**
     * Turns a picked or captured image into the thumbnail view and a Base64 PNG stored on this
     * activity's intent under "FotoPromocion".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera capture ends here with nothing changed.
        if (requestCode == cons && resultCode == Activity.RESULT_CANCELED) {

        }else{
            // Only a successful gallery pick with a content URI takes this branch; a camera
            // capture goes to the else branch.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

                Uri filePath = data.getData();
                if (filePath.getPath() != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The URI's stream is decoded in one pass into a full-size bitmap before
                    // scaling.
                    Bitmap b = BitmapFactory.decodeStream(inputStream);
                    // getting bitmap width
                    int width = b.getWidth();
                    // getting bitmap height
                    int height = b.getHeight();
                    // create a matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // we are calculating scale for height and width
                    // dividing the new height or width by current height or width
                    float scaleWidth = (float) 400 / width;
                    // Scales each axis on its own to a fixed 400 by 307 output. A 800 by 614 image
                    // gets 0.5 and 0.5; a 1000 by 1000 image gets 0.4 and 0.307, so it is
                    // stretched rather than cropped.
                    float scaleHeight = (float) 307 / height;

                    // resize the bitmap
                    matrix.postScale(scaleWidth, scaleHeight);

                    // recreate the new Bitmap again
                    Bitmap resized = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
                    // The resized bitmap is stored as PNG at quality 100 and Base64-encoded,
                    // unlike getStringImagen, which uses JPEG.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resized.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    ImageView capturada = (ImageView) findViewById(R.id.thumb1);
                    capturada.setImageBitmap(resized);
                    // Writing the extra onto getIntent() keeps the encoded photo with this
                    // activity's intent.
                    getIntent().putExtra("FotoPromocion", encodedImage);
                    TextView TombImageAdvisor = (TextView) findViewById(R.id.ImagenExplain);
                    TombImageAdvisor.setText(getResources().getString(R.string._act_modpla_imgact));
                }
            } else {

                // The camera thumbnail from the "data" extra; an identity matrix below re-creates
                // it at the same size, so no scaling takes place here.
                bmp = (Bitmap) data.getExtras().get("data");


                int width = bmp.getWidth();
                // getting bitmap height
                int height = bmp.getHeight();
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // recreate the new Bitmap again
                Bitmap resized = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
                // From here bmp holds the re-created copy, which is encoded and shown exactly as
                // in the gallery branch.
                bmp = resized;


                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                ImageView capturada = (ImageView) findViewById(R.id.thumb1);
                capturada.setImageBitmap(bmp);
                getIntent().putExtra("FotoPromocion", encodedImage);
                TextView TombImageAdvisor = (TextView) findViewById(R.id.ImagenExplain);
                TombImageAdvisor.setText(getResources().getString(R.string._act_modpla_imgact));
            }
        }
    }

    /**
     * Hides the keyboard only when an input method is accepting text, using the window token of
     * the currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // isAcceptingText guards the hide call; when no input is active, nothing happens.
        if(inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }
    /**
     * Validates the form and posts a new promotion. Checks run in order: plan is "3", both dates
     * chosen, cost calculated, at least one page checked, legal box checked. Each failure shows a
     * toast and re-enables the button.
     */
    public void SendModificarPromo(View view){
        hideSoftKeyboard(this);
        final ImageView botonadd = (ImageView) findViewById(R.id.botoadd);
        // The add button stays disabled while validating and while the request is in flight,
        // blocking double submission; only the success path leaves it disabled, because it moves
        // to another screen.
        botonadd.setEnabled(false);
        // Plan comes from onCreate; any value other than "3" shows the premium message instead of
        // submitting.
        if(Plan.equals("3")) {
            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            final String idioma = prefs.getString("IdiomaAPP", "");
            Intent i = getIntent();
            String TokenElementoActivo =i.getStringExtra("TokenZona");
            String NombreElementoActivo =i.getStringExtra("NombreZona");
            TextView iniciopromo = (TextView) findViewById(R.id.textInicio);
            TextView finpromo = (TextView) findViewById(R.id.textFin);
            TextView coste = (TextView) findViewById(R.id.Coste);
            TextView Impactos = (TextView) findViewById(R.id.NumeroTotalEmisions);
            String NrImpactos = Impactos.getText().toString();

            final String InicioPromo = iniciopromo.getText().toString();
            final String FinPromo = finpromo.getText().toString();
            String Coste = coste.getText().toString();

            // "yyyy-mm-dd" is the placeholder shown until a date picker writes a real date; text
            // is trimmed before this comparison.
            if (!(InicioPromo.trim().equals("yyyy-mm-dd")) && !(FinPromo.trim().equals("yyyy-mm-dd"))) {

                // "0,00" is the value the emissions TextWatcher resets the cost to, so an edit
                // after the last calculation forces a new one.
                if (Coste.equals("0,00")) {
                    Toast.makeText(this, getResources().getString(R.string._promo_recalcula_aviso2), Toast.LENGTH_SHORT).show();
                    botonadd.setEnabled(true);
                } else {
                    // Counts checked pages; for example, only checkBox2 checked gives Pagina1 "0",
                    // Pagina2 "1", Pagina3 "0" and contador 1.
                    int contador = 0;
                    CheckBox checkboxviene1 = (CheckBox) findViewById(R.id.checkBox1);
                    if (checkboxviene1.isChecked()) {
                        Pagina1 = "1";
                        contador = contador + 1;
                    } else {
                        Pagina1 = "0";
                    }
                    CheckBox checkboxviene2 = (CheckBox) findViewById(R.id.checkBox2);
                    if (checkboxviene2.isChecked()) {
                        Pagina2 = "1";
                        contador = contador + 1;
                    } else {
                        Pagina2 = "0";
                    }
                    CheckBox checkboxviene3 = (CheckBox) findViewById(R.id.checkBox3);
                    if (checkboxviene3.isChecked()) {
                        Pagina3 = "1";
                        contador = contador + 1;
                    } else {
                        Pagina3 = "0";
                    }
                    // With no page selected there is nothing to advertise on, so the request is
                    // not sent.
                    if (contador == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error1), Toast.LENGTH_LONG).show();
                        botonadd.setEnabled(true);
                    } else {

                        CheckBox checkboxlegal = (CheckBox) findViewById(R.id.checkBox);
                        // The legal checkbox must be ticked; otherwise preregistro_error3 is shown
                        // and nothing is sent.
                        if (checkboxlegal.isChecked()) {
                            EditText codigopromo = (EditText) findViewById(R.id.CodigoPromocional);
                            final EditText codigopromocion = codigopromo;

                            // A new queue per submission; each callback stops it, so its worker
                            // threads end after this single request.
                            final RequestQueue queue = Volley.newRequestQueue(this);
                            final String urlsmart = "https://www.core.example/core/api.php/main/" + idioma;

                            // The cache is cleared so a POST is never answered from a stored
                            // response.
                            queue.getCache().clear();
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlsmart,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Stopping here pairs with the per-call queue: the one
                                            // request is finished, so the queue is not needed any
                                            // more.
                                            queue.stop();

                                            // An empty body is treated as a failure and shown as
                                            // error1_errorPreRegistro1.
                                            if (response.isEmpty()) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                                botonadd.setEnabled(true);
                                            } else {
                                                try {


                                                    // A body that parses as a whole integer, such as
                                                    // "3", is a server error code; it is shown in the
                                                    // toast in parentheses. Anything that fails to parse
                                                    // goes on to JSON handling.
                                                    Integer i = Integer.parseInt(response);

                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                                    botonadd.setEnabled(true);

                                                } catch (NumberFormatException e) {


                                                    // Non-numeric bodies must be JSON objects; malformed
                                                    // JSON ends in the JSONException handler, which
                                                    // shows the exception message and re-enables the
                                                    // button.
                                                    try {

                                                        JSONObject obj = new JSONObject(response);
                                                        // Resultado "1" means the promotion was created; its
                                                        // TokenPromocion is handed to
                                                        // ActivityModificarPromocion. Any other value shows
                                                        // the server's ErrorTexto.
                                                        if (obj.getString("Resultado").equals("1")) {

                                                            Intent intent = new Intent(NuevaPromocion0.this, ActivityModificarPromocion.class);
                                                            intent.putExtra("TokenPromo", obj.getString("TokenPromocion"));
                                                            startActivity(intent);


                                                        } else {
                                                            Toast.makeText(getApplicationContext(), obj.getString("ErrorTexto"), Toast.LENGTH_LONG).show();
                                                            botonadd.setEnabled(true);
                                                        }

                                                    } catch (JSONException e2) {
                                                        botonadd.setEnabled(true);
                                                        e2.printStackTrace();
                                                        Toast.makeText(getApplicationContext(), e2.getMessage() + e2.getCause(), Toast.LENGTH_LONG).show();
                                                    }

                                                }
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    queue.stop();

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                                    botonadd.setEnabled(true);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {

                                    Map<String, String> params = new HashMap<>();
                                    // Form fields sent with the POST. Coste is the text of the
                                    // cost view as formatted by RecalcularCostePromocion, and
                                    // TipoPromocion "0" is fixed for this screen.
                                    params.put("TokenNS", "YOUR_TOKEN_NS");
                                    params.put("cyrelioMTD", "8NuevaPromocionRestaurante");
                                    params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                                    params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                                    params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", ""));
                                    params.put("CodigoPromocional", codigopromocion.getText().toString());
                                    params.put("FechaInicio", InicioPromo);
                                    params.put("FechaFin", FinPromo);
                                    // Coste, NrImpactos, InicioPromo and FinPromo were read before
                                    // the request was queued, so later edits to the form do not
                                    // change what is sent.
                                    params.put("Coste", Coste);
                                    params.put("Impactos", NrImpactos);
                                    params.put("TipoPromocion", "0");
                                    params.put("Pagina1", Pagina1);
                                    params.put("Pagina2", Pagina2);
                                    params.put("Pagina3", Pagina3);
                                    params.put("RegistrationGcmToken", "");
                                    params.put("CreadoDesdeAPP", "1");
                                    return params;
                                }
                            };


                            // A 7000 ms timeout with 0 retries sends the POST exactly once; a
                            // timeout reaches onErrorResponse and shows error1_errorPreRegistro3.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(stringRequest);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error3), Toast.LENGTH_LONG).show();
                            botonadd.setEnabled(true);
                        }

                    }


                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                botonadd.setEnabled(true);

            }
        }else{

            Toast.makeText(this, getResources().getString(R.string.resumen_fact_premium), Toast.LENGTH_SHORT).show();
            botonadd.setEnabled(true);
        }
    }

    /**
     * Layout click handler for the start date; it shares the behaviour of DatePickerFragmentInicio
     * and writes into textInicio.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Layout click handler for the end date; it uses a separate fragment tag from the start
     * picker.
     */
    public void showDatePickerDialog2(View v) {
        DialogFragment newFragment = new DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }

    /**
     * Date dialog that writes the chosen start date into textInicio as yyyy-MM-dd with zero-padded
     * month and day.
     */
    public static class DatePickerFragmentInicio extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date. Calendar.MONTH is zero-based, and DatePickerDialog
            // expects the same base.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker reports months from 0, so 1 is added before padding; month 2 with day 5
            // becomes "03" and "05".
            String mmes = intToString(month + 1, 2);
            String dday = intToString(day, 2);
            TextView textview = (TextView) getActivity().findViewById(R.id.textInicio);
            textview.setText(year + "-" + mmes + "-" + dday);

        }

    }

    /**
     * Downloads an image from the first URL off the main thread and shows the same bitmap in two
     * views.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ImageView bmImage2;
        public DownloadImageTask(ImageView bmImage, ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

        /**
         * Any failure is logged and leaves the result null, which onPostExecute then sets on both
         * views.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread, so setting the bitmaps here is allowed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }
    /**
     * Same as DatePickerFragmentInicio, but writes into textFin.
     */
    public static class DatePickerFragmentFin extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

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

        /**
         * Same month-plus-one and zero-padding as the start picker; month 11 with day 31 gives
         * "-12-31".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String mmes = intToString(month + 1, 2);
            String dday = intToString(day, 2);
            TextView textview = (TextView) getActivity().findViewById(R.id.textFin);
            textview.setText(year + "-" + mmes + "-" + dday);

        }

    }
    /**
     * Left-pads with zeros to the given width and never truncates: (7, 2) gives "07", (12, 2)
     * gives "12", (123, 2) gives "123", and (-5, 2) gives "-5", already two characters long.
     */
    public static String intToString(int num, int digits) {
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;
        return output;
    }

    /**
     * Back does not simply finish this screen; it starts the promotion-type selection screen on
     * top of the stack.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(this, SeleccionaTipoPromocion.class);
        startActivity(setIntent);
    }
    /**
     * Layout click handler that shares the Back behaviour.
     */
    public void back(View view) {
        onBackPressed();
    }
    /**
     * Layout click handler that opens MainActivity.
     */
    public void goHome(View view) {
        Intent setIntent = new Intent(this, MainActivity.class);
        startActivity(setIntent);
    }

    /**
     * Asks the server for the promotion cost and writes the formatted result into the Coste view,
     * which SendModificarPromo requires to be other than "0,00".
     */
    public void RecalcularCostePromocion(View view) {
        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String idioma = prefs.getString("IdiomaAPP", "");

        final ImageView botoncalcula = (ImageView) findViewById(R.id.CalculaCosteBtn);
        // Disabled during the request; every path below, including errors and failed validation,
        // re-enables it.
        botoncalcula.setEnabled(false);

        EditText codigopromocional = (EditText) findViewById(R.id.CodigoPromocional);
        TextView inicio = (TextView) findViewById(R.id.textInicio);
        TextView fin = (TextView) findViewById(R.id.textFin);
        EditText Emisiones = (EditText) findViewById(R.id.NumeroTotalEmisions);

        final String TokenRestaurante = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
        final String CodigoPromocional = codigopromocional.getText().toString();
        final String FechaInicio = inicio.getText().toString();
        final String FechaFin = fin.getText().toString();
        final String NrEmisions = Emisiones.getText().toString();


        // Unlike SendModificarPromo, these date checks do not trim, so the text must equal the
        // placeholder exactly.
        if (!FechaInicio.equals("yyyy-mm-dd") && !FechaFin.equals("yyyy-mm-dd")) {
            // Rejects an empty count and the literal "0"; any other text is sent unchanged for the
            // server to judge.
            if (!NrEmisions.equals("") && !NrEmisions.equals("0")) {
                // Per-call queue stopped in each callback, as in SendModificarPromo.
                final RequestQueue queue = Volley.newRequestQueue(this);

                final String url = "https://www.core.example/core/api.php/main/" + idioma;
                queue.getCache().clear();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                queue.stop();

                                if (response.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                    botoncalcula.setEnabled(true);
                                } else {
                                    try {


                                        Integer i = Integer.parseInt(response);

                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                        botoncalcula.setEnabled(true);

                                    } catch (NumberFormatException e) {


                                        try {


                                            JSONObject obj2 = new JSONObject(response);
                                            // ResultadoCalculo "1" signals success; any other
                                            // value shows a fixed Spanish message and leaves the
                                            // cost unchanged.
                                            if (obj2.getString("ResultadoCalculo").equals("1")) {
                                                TextView coste = (TextView) findViewById(R.id.Coste);
                                                botoncalcula.setEnabled(true);
                                                // CosteConMoneda is shown as received, with currency
                                                // formatting, and later posted back as Coste.
                                                coste.setText(obj2.getString("CosteConMoneda"));
                                            } else {
                                                botoncalcula.setEnabled(true);
                                                Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo", Toast.LENGTH_LONG).show();

                                            }

                                        } catch (JSONException e2) {
                                            botoncalcula.setEnabled(true);
                                            e2.printStackTrace();
                                            Toast.makeText(getApplicationContext(), e2.getMessage() + e2.getCause(), Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        botoncalcula.setEnabled(true);

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("TokenNS", "YOUR_TOKEN_NS");
                        params.put("cyrelioMTD", "8RecalcularCostePromocion");
                        params.put("TokenRestaurante", TokenRestaurante);
                        params.put("CodigoPromocional", CodigoPromocional);
                        params.put("FechaInicio", FechaInicio);
                        params.put("FechaFin", FechaFin);
                        params.put("TipoPromocion", "0");
                        params.put("Emisiones", NrEmisions);
                        params.put("CreadoDesdeAPP", "1");
                        return params;

                    }
                };
                // A single attempt with a 7000 ms timeout, matching the submission request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(stringRequest);
            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string._promo_recalcula_aviso3), Toast.LENGTH_LONG).show();
                botoncalcula.setEnabled(true);
            }

        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string._promo_recalcula_aviso1), Toast.LENGTH_LONG).show();
            botoncalcula.setEnabled(true);
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Holds the activity passed in by onCreate, used as the context for toasts.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Shows page-supplied text as a short toast.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds the redirect URL from the banner id, promotion token, language and stored user
         * token, then opens it with ACTION_VIEW outside the WebView.
         */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // Values are concatenated without URL encoding; an idStat of 5 with TokenPromo abc
            // yields ...?to=PromoBanner&idStat=5&TokenPromo=abc&TokenUserAPP=<stored token>.
            String urltwitter = "https://www.core.example/core/8Redirecciones.php/main/" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "")+"?to="+"PromoBanner"+"&idStat="+idStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse(urltwitter));
            startActivity(twitter);
        }
    }

}
