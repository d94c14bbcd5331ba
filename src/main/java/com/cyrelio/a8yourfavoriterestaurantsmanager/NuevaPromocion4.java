/*
 * Runs a form that creates a promotion for the restaurant stored as the active element. The user
 * enters a name, dates, an emission count, a banner link, a promo code and an address, picks a
 * photo from the gallery or the camera, and sends everything in one POST. The typed address is
 * geocoded and drawn as a radius circle on a map that only code can move; the slider and the
 * km/miles radio group set the circle's size and the camera zoom. A separate POST asks the backend
 * for the cost, and sending is refused while the Coste view still reads "0,00". State is shared
 * through views and the activity's own intent: "lat,lon" text in coordenadas, the Base64 photo in
 * the "FotoPromocion" extra, and the Distancia field. Both requests go through one lazily created
 * Volley queue, and an ad WebView exposes a JavaScript bridge.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the map's ready and marker-click callback. PICK_IMAGE_REQUEST tags the
 * gallery chooser result, so onActivityResult can tell it apart from the camera launch, which uses
 * request code 0.
 */
public class NuevaPromocion4  extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener {    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Null until onMapReady runs. Every method that clears or draws on the map assumes it has been
     * set.
     */
    private GoogleMap mMap;
    /**
     * Permission request codes matched in onRequestPermissionsResult. The camera code has the same
     * value as PICK_IMAGE_REQUEST, but permission results and activity results arrive through
     * different callbacks.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;
    /**
     * Last camera thumbnail. onActivityResult replaces it with a copy before showing and encoding
     * it.
     */
    Bitmap bmp;
    /**
     * Capture intent, assigned again on each camera launch.
     */
    Intent i;

    private Object SupportMapFragment;
    private FusedLocationProviderClient mFusedLocationClient;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private boolean isContinue = false;

    private TextView txtContinueLocation, txtLocation;
    private Button btnContinueLocation, btnLocation;
    private StringBuilder stringBuilder;

    private boolean isGPS = false;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private static final int REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 33;
    private static final int REQUEST_PERMISSIONS_LAST_LOCATION_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;

    protected static final int REQUEST_CHECK_SETTINGS = 1;

    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    static String TraducirNombre,TraducirDescripcion;
    /**
     * Radius unit: "1" means kilometers and "2" means miles. It is set by PosicionarDireccion and
     * SendModificarPromo and read by ActualizarMapaRadio and getZoomLevel. After a successful send
     * it is saved under the preference key "Distancia".
     */
    private String Distancia;
    private double LatUbicacion;
    private double LonUbicacion;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy. Both backend requests
     * share it.
     */
    private RequestQueue mRequestQueue;
    
    final static int cons = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "configuracioprincipal" preferences hold the language, currency, tokens and stored
        // location that this screen reads. The language becomes a path segment of every backend
        // URL built here.
        super.onCreate(savedInstanceState);SharedPreferences config = getSharedPreferences("configuracioprincipal", this.MODE_PRIVATE);
        String IdiomaAPP = config.getString("IdiomaAPP", "");

        // Without the INTERNET permission the form is never inflated: the permissions screen is
        // started instead and nothing below runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED) {
            startActivity( new Intent(getApplicationContext(), PermisosActivity.class));}else{
        // The layout is inflated before the map fragment is looked up in it. The map answers
        // asynchronously through onMapReady, so mMap can still be null when onCreate returns.
        setContentView(R.layout.nuevapromocion4);
            ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewFragment)).getMapAsync(this);


            SharedPreferences config4 = getSharedPreferences("configuracioprincipal", this.MODE_PRIVATE);
            // Stored coordinates go into the ad page's query raw. They are empty strings if none
            // were saved.
            String LaT = config4.getString("LaT", "");
            String LoN = config4.getString("LoN", "");

        // The screen size in pixels goes into the ad page's query string as w and h.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

            String TokenUserAPP = config4.getString("TokenUserAPP", "");

            final WebView mWebView = (WebView) findViewById(R.id.WebViewPublicidad);
            // The cache is cleared on each creation, so the page is fetched again. The bridge
            // object is reachable from the page's script under the name Android.
            mWebView.clearCache(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

            String VistaHTML = "8VistaPubli";
            String Amarcar = "";
            // The query carries the view name, the user token, the screen size, two fixed values a
            // and p, and the stored coordinates. Amarcar is empty, so it adds nothing.
            String Params = "Vista=" + VistaHTML + "&TokenUserApp=" + TokenUserAPP + "&w=" + width + "&h=" + height + "&a=2&p=M10&LaT="+ LaT +"&LoN="+ LoN + Amarcar;

            String urlloadMapa = "https://www.backend.example/app/views.php/main/" + IdiomaAPP + "?" + Params;

            // Links on the backend host stay inside this WebView; any other page opens in a
            // browser.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // Returning true after the launch attempt means the WebView itself never
                        // loads a foreign page, even when no app can open it.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            });
            mWebView.loadUrl(urlloadMapa);

        

    Intent intent = getIntent();
    // Zone token and name come from the starting intent. SendModificarPromo reads them again.
    final String TokenZona = intent.getStringExtra("TokenZona");
    String NombreZona = intent.getStringExtra("NombreZona");

    String Moneda = config.getString("Moneda", "");
            String MonedaSigno;
            // The stored currency code maps "0" to USD, "1" to EUR and "2" to GBP. Any other
            // value, including the empty default, falls back to EUR.
            switch(Moneda){
                case "0":
                    MonedaSigno = "USD";
                    break;

                case "1":
                    MonedaSigno = "EUR";
                    break;

                case "2":
                    MonedaSigno = "GBP";
                    break;

                default:
                    MonedaSigno = "EUR";
            }

    SharedPreferences settings = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
   
            final ImageView botoadd = (ImageView) findViewById(R.id.botoadd);
            final ImageView home = (ImageView) findViewById(R.id.home);
            final ImageView atras = (ImageView) findViewById(R.id.atras);
            ImageView CalculaCosteBtn = (ImageView) findViewById(R.id.CalculaCosteBtn);

            // Press feedback: the drawable is dimmed to alpha 128 of 255 on ACTION_DOWN and
            // restored to 255 on ACTION_UP or ACTION_CANCEL. Returning false leaves the event
            // unconsumed, so the view's click handling still runs.
            botoadd.setOnTouchListener(new View.OnTouchListener()
            {@Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {case MotionEvent.ACTION_DOWN: {
                            ImageView view2 = (ImageView) view;
                            // The drawable's alpha is changed in place, and invalidate requests
                            // the redraw that shows it.
                            view2.getDrawable().setAlpha(128);
                            view2.invalidate();
                            break; }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break; }}return false; }});

            // Same dim-and-restore feedback for the home button. It returns false, so its click
            // handler still fires.
            home.setOnTouchListener(new View.OnTouchListener()
            {@Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {case MotionEvent.ACTION_DOWN: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(128);
                            view2.invalidate();
                            break; }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break; }}return false; }});

            // Same feedback for the back button.
            atras.setOnTouchListener(new View.OnTouchListener()
            {@Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {case MotionEvent.ACTION_DOWN: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(128);
                            view2.invalidate();
                            break; }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break; }}return false; }});

            // Same feedback for the cost button, whose click runs RecalcularCostePromocion.
            CalculaCosteBtn.setOnTouchListener(new View.OnTouchListener()
            {@Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction())
                    {case MotionEvent.ACTION_DOWN: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(128);
                            view2.invalidate();
                            break; }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view2 = (ImageView) view;
                            view2.getDrawable().setAlpha(255);
                            view2.invalidate();
                            break; }}return false; }});
 
        final ImageButton botonbuscar = (ImageButton) findViewById(R.id.btnBuscar);
                

               // The search button opens the gallery picker, but only after the storage permission
               // check passes.
               botonbuscar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {checkExternalPermission();}});
            final ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);          
        }}

    /**
     * Labels the slider value with the kilometer unit string, then redraws the circle. The label
     * unit is only text; the circle's unit comes from Distancia. For example, progress 10 is shown
     * as 10 followed by the km string.
     */
    private void MostrarKm(){TextView Infodistancia = (TextView) findViewById(R.id.DistanciaTit);SeekBar seekBar1 = (SeekBar)findViewById(R.id.RadiParticipants);int progressValue = seekBar1.getProgress();
    Infodistancia.setText(progressValue +" "+ getResources().getString(R.string.distancia_km));ActualizarMapaRadio();}
    /**
     * Labels the slider value with the mile unit string and redraws the circle. The circle shows
     * miles only when Distancia is "2".
     */
    private void MostrarMillas(){TextView Infodistancia = (TextView) findViewById(R.id.DistanciaTit);SeekBar seekBar1 = (SeekBar)findViewById(R.id.RadiParticipants);int progressValue = seekBar1.getProgress();
        Infodistancia.setText(progressValue +" "+ getResources().getString(R.string.distancia_millas)); ActualizarMapaRadio();}

    /**
     * Redraws the radius circle around the positioned address from the slider's current progress
     * and moves the camera to a zoom chosen for that radius. It needs onMapReady to have set mMap
     * and Distancia to be set.
     */
    private void ActualizarMapaRadio(){
        SeekBar seekBar1 = (SeekBar)findViewById(R.id.RadiParticipants);
        double progressValue = seekBar1.getProgress();
        TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
        // Empty coordinates mean no address has been positioned yet, so nothing is drawn.
        if(coordenadas.getText().toString().equals("")){
        }else{
            String coordenadasString = coordenadas.getText().toString();
            // The text is "lat,lon" as written by PosicionarDireccion. For example, "1.5,2.5"
            // splits into latitude 1.5 and longitude 2.5.
            String[] parts = coordenadasString.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(parts[0]),  Double.parseDouble(parts[1]));
            // Clearing removes the previous circle, so at most one circle is on the map after each
            // redraw.
            mMap.clear();            
            //Muestra el círculo      
            double km = 1000;     
            // The slider value is converted to meters for the circle. Distancia "2" selects miles,
            // at 1609.34 meters per mile, so progress 10 gives 16093.4 m; any other value keeps
            // kilometers, so progress 10 gives 10000 m. Distancia is assigned from the radio
            // group in PosicionarDireccion and SendModificarPromo.
            if (Distancia.equals("2")){km = 1609.34;}double radius = progressValue * km;
            Circle circle = mMap.addCircle(new CircleOptions().center(latLng).radius(radius).fillColor(Color.TRANSPARENT).strokeWidth(6));
            // The zoom is looked up from the new radius, so a wider circle gets a lower zoom
            // level.
            float zoomLevel = getZoomLevel(circle) ;mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            
        }
    }

    /**
     * Maps a circle's radius to a camera zoom through a stepped table. The radius in meters is
     * first divided by the unit size, and the first threshold the result falls below picks the
     * zoom. A null circle returns 0.
     */
    public float getZoomLevel(Circle circle) {float zoomLevel = 0.0f;
    // The unit comes from Distancia: "2" reads the radius in miles, and any other value reads it
    // in kilometers.
    if (circle != null){double radius = circle.getRadius();String uMedida = ""; if (Distancia.equals("2")){uMedida = "Mi";}
                // Miles table. For example, a radius of 16093.4 m gives scale 10, which is not
                // below 10 but is below 15, so the zoom is 8.6.
                if (uMedida.equals("Mi")) {double scale = radius / 1609.34;
                    if (scale < 2) {zoomLevel = (float) 11.9;}
                    else if(scale < 3) {zoomLevel = (float) 11.7;}
                    else if(scale < 5) {zoomLevel = (float) 10.7;}
                    else if(scale < 7) {zoomLevel = (float) 9.4;}
                    else if(scale < 10) {zoomLevel = (float) 9;}
                    else if(scale < 15) {zoomLevel = (float) 8.6;}
                    else if(scale < 20) {zoomLevel = (float) 8.1;}
                    else if(scale < 25) {zoomLevel = (float) 8;}
                    else if(scale < 30) {zoomLevel = (float) 7.8;}
                    else if(scale < 35) {zoomLevel = (float) 7.6;}
                    else if(scale < 40) {zoomLevel = (float) 7.5;}
                    else if(scale < 45) {zoomLevel = (float) 7.2;}
                    else if(scale < 50) {zoomLevel = (float) 6.9;}
                    else if(scale < 60) {zoomLevel = (float) 6.7;}
                    else if(scale < 70) {zoomLevel = (float) 6.5;}
                    else if(scale < 80) {zoomLevel = (float) 6.3;}
                    else if(scale < 90) {zoomLevel = (float) 6;}
                    else{zoomLevel = (float) 5.8;}
                    }

                else{double scale = radius / 1000;
                    // Kilometer table. For example, a radius of 10000 m gives scale 10, so the "<
                    // 20" step gives zoom 9.3; 1500 m gives scale 1.5 and zoom 13.0.
                    if (scale < 2) {zoomLevel = (float) 13.0;}
                    else if(scale < 3) {zoomLevel = (float) 12.0;}
                    else if(scale < 5) {zoomLevel = (float) 11.0;}
                    else if(scale < 7) {zoomLevel = (float) 10.5;}
                    else if(scale < 10) {zoomLevel = (float) 10.0;}
                    else if(scale < 20) {zoomLevel = (float) 9.3;}
                    else if(scale < 25) {zoomLevel = (float) 8.7;}
                    else if(scale < 30) {zoomLevel = (float) 8.5;}
                    else if(scale < 35) {zoomLevel = (float) 8.3;}
                    else if(scale < 40) {zoomLevel = (float) 8.0;}
                    else if(scale < 45) {zoomLevel = (float) 7.7;}
                    else if(scale < 50) {zoomLevel = (float) 7.5;}
                    else if(scale < 60) {zoomLevel = (float) 7.5;}
                    else if(scale < 70) {zoomLevel = (float) 7.0;}
                    else if(scale < 80) {zoomLevel = (float) 6.7;}
                    else if(scale < 90) {zoomLevel = (float) 6.5;}
                    else{zoomLevel = (float) 6.3;}}}
        return zoomLevel;}

 /**
  * Geocodes a free-text address to a LatLng. It returns null when the geocoder gives no result or
  * fails with an IOException.
  */
 public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }

            // No match returns null, which PosicionarDireccion turns into a toast.
            if(address.size()==0){
                
                return null;}
                
            // Only the first of up to five results is used.
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (IOException ex) {

            // On IOException p1 stays null, so callers see the same null as for no match.
            ex.printStackTrace();
        }

        return p1;
    }

///MAPA
@Override public void onMapReady(GoogleMap googleMap) {mMap = googleMap;
    // Scroll and zoom gestures are disabled, so the camera moves only through the animateCamera
    // calls in this activity.
    mMap.getUiSettings().setScrollGesturesEnabled(false);mMap.getUiSettings().setZoomGesturesEnabled(false);}


/////OBTENER IMAGEN PORTADA
    public String getStringImagen(Bitmap bmp){ ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Encodes as JPEG at quality 100, then as Base64 with DEFAULT flags, which wrap the output in
    // lines.
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);byte[] imageBytes = baos.toByteArray();
    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT); return encodedImage;}

    /**
     * Opens the system chooser for any image type. The pick returns through onActivityResult
     * tagged with PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.act_select_imagen)), PICK_IMAGE_REQUEST);
    }

    /////CAMARAYGALERIA
    private void checkCameraPermission() {
        // Without the camera permission, a toast explains and the permission is requested; the
        // capture then starts from onRequestPermissionsResult. With the permission, capture starts
        // now with request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nocam));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sicam));
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(i, 0);}}

    private void checkExternalPermission() {
        // The gallery is gated on WRITE_EXTERNAL_STORAGE. When the permission is missing, the
        // chooser opens only after it is granted in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL);
        } else {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();}}

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, the blocked action resumes: code 1 starts the camera and code 2 opens the
        // gallery chooser. A denial or an empty result array does nothing, and the user must press
        // again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, 0);}
                break;}case MY_PERMISSIONS_REQUEST_EXTERNAL: {if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();}
                    break;}}}

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the camera launch and result code 0 is RESULT_CANCELED, so a cancelled
        // capture is ignored.
        if(requestCode == 0 && resultCode == 0){
        } else {
        // Gallery branch. It needs a successful result with a content Uri.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri picturePath = data.getData();
            if (picturePath.getPath() != null) {InputStream imageStream = null;
            try {imageStream = getContentResolver().openInputStream(picturePath);
                } catch (FileNotFoundException e) {
                    // A missing stream or an undecodable file gives a null bitmap. The method then
                    // returns and leaves the form unchanged.
                    e.printStackTrace();}Bitmap bMap = imageStream != null ? BitmapFactory.decodeStream(imageStream) : null;
                if (imageStream != null) {try {imageStream.close();} catch (IOException e) {e.printStackTrace();}}
                if (bMap == null) {return;}

                int width = bMap.getWidth();
                int height = bMap.getHeight();
                // Each axis is scaled on its own to exactly 300x50 px, without keeping the aspect
                // ratio. For example, 1200x400 gives factors 0.25 and 0.125.
                float scaleWidth = ((float) 300) / width;
                float scaleHeight = ((float) 50) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap bMap2 = Bitmap.createBitmap(bMap, 0, 0, width, height, matrix,false);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bMap2.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                // Flag 0 is Base64.DEFAULT.
                String ba1 = Base64.encodeToString(ba, 0);

            ImageView imageView1 = (ImageView)findViewById(R.id.thumb1);imageView1.setImageBitmap(bMap2);
                Intent CambioFoto = getIntent();
                // The photo is stored as an extra on this activity's own intent. The getParams in
                // SendModificarPromo reads it back through getIntent, and a later pick overwrites
                // it.
                CambioFoto.putExtra("FotoPromocion", ba1);
                TextView ImagenExplain = (TextView) findViewById(R.id.ImagenExplain);
                String TraduccionImagenExplain = getResources().getString(R.string._act_modpla_imgact);
                ImagenExplain.setText(TraduccionImagenExplain);
            }
        }else if (data != null && data.getExtras() != null){
            // Any other result whose data has extras is read as a camera thumbnail under the
            // "data" key.
            bmp = (Bitmap) data.getExtras().get("data");

                int width = bmp.getWidth();
                int height = bmp.getHeight();
                
                Matrix matrix = new Matrix();
            
                // An identity matrix makes a same-size copy; unlike a gallery pick, this image is
                // not resized to 300x50.
                bmp = Bitmap.createBitmap(bmp, 0, 0, width,height,matrix,false);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                String ba2 = Base64.encodeToString(imageBytes,0);

            ImageView imageView1 = (ImageView)findViewById(R.id.thumb1);imageView1.setImageBitmap(bmp);
                Intent CambioFoto = getIntent();
                CambioFoto.putExtra("FotoPromocion", ba2);
                TextView ImagenExplain = (TextView) findViewById(R.id.ImagenExplain);
                String TraduccionImagenExplain = getResources().getString(R.string._act_modpla_imgact);
                ImagenExplain.setText(TraduccionImagenExplain);
            
            }}}


            /**
             * Hides the soft keyboard from the currently focused view, but only while the input
             * method is accepting text.
             */
            public static void hideSoftKeyboard(Activity activity) {InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
               if(inputMethodManager.isAcceptingText()){inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);}}

    /**
     * Validates the form, then POSTs the new promotion with method "8NuevaPromocionRestaurante".
     * The add button is disabled for the whole attempt, and every failure path enables it again;
     * on success it stays disabled and the edit screen opens.
     */
    public void SendModificarPromo(View view){

            hideSoftKeyboard(NuevaPromocion4.this);

        final ImageView botoadd = (ImageView) findViewById(R.id.botoadd);
            // Disabling the button first keeps a second tap from starting a second request while
            // one is pending.
            botoadd.setEnabled(false);

            SeekBar radio = (SeekBar) findViewById(R.id.RadiParticipants);
        // Progress is sent as a decimal string; for example, 10 becomes "10.0".
        String Radio = Double.toString(radio.getProgress());
        
        
        SharedPreferences config = getSharedPreferences("configuracioprincipal", this.MODE_PRIVATE);
        String IdiomaAPP = config.getString("IdiomaAPP", "");
        
        Intent intent = getIntent();
        final String TokenZona = intent.getStringExtra("TokenZona");
        String NombreZona = intent.getStringExtra("NombreZona");
        
        final EditText NombrePromo = (EditText) findViewById(R.id.NombrePromo);
        TextView textInicio = (TextView) findViewById(R.id.textInicio);
        TextView textFin = (TextView) findViewById(R.id.textFin);
        final EditText NumeroTotalEmisions = (EditText) findViewById(R.id.NumeroTotalEmisions);
        TextView Coste = (TextView) findViewById(R.id.Coste);
        EditText LinkBanner = (EditText) findViewById(R.id.LinkBanner);
    
        EditText Geolocalizaci = (EditText) findViewById(R.id.GeolocalitzaciParticipants);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_grup_distancia);
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // Distancia becomes "1" for km and "2" for miles. If neither button is checked, it
            // keeps its previous value.
            if (selectedId == R.id.radio_km) {Distancia = "1";
            }else if (selectedId == R.id.radio_millas){Distancia = "2";}
            
        final String NombrePromoTxt = NombrePromo.getText().toString();
        String InicioPromoTxt = textInicio.getText().toString();
        String FinPromoTxt = textFin.getText().toString();
        final String NumeroTotalEmisionsTxt = NumeroTotalEmisions.getText().toString();
        final String CosteTxt = Coste.getText().toString();
        final String LinkBannerTxt = LinkBanner.getText().toString();

        String GeolocalizaciTxt = Geolocalizaci.getText().toString();
        
        // Name, emissions and address must be non-blank. Each date must no longer equal the
        // "yyyy-mm-dd" text that the date pickers replace.
        if (NombrePromoTxt.trim().equals("") || InicioPromoTxt.trim().equals("yyyy-mm-dd") || FinPromoTxt.trim().equals("yyyy-mm-dd") || NumeroTotalEmisionsTxt.trim().equals("") || GeolocalizaciTxt.trim().equals("")) {

                Toast.makeText(NuevaPromocion4.this, getResources().getString(R.string.preregistro_error1),  Toast.LENGTH_SHORT).show();                
                botoadd.setEnabled(true);
            }else{

            // The cost must first be filled in by RecalcularCostePromocion. The exact text "0,00"
            // counts as not calculated.
            if(CosteTxt.equals("0,00")){
                
                Toast.makeText(NuevaPromocion4.this, "Debes calcular el coste antes de enviar la promoción",  Toast.LENGTH_SHORT).show();                
                botoadd.setEnabled(true);
            }else{
        
        CheckBox aceptodatcontacte = (CheckBox) findViewById(R.id.checkBox3);
        boolean EstaAceptado=aceptodatcontacte.isChecked();

        // The contact-data checkbox must be ticked before anything is sent.
        if (EstaAceptado==false){

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error3),Toast.LENGTH_LONG).show();
            
                botoadd.setEnabled(true);
            }else{
        
        
        final EditText CodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);
            
            
            final TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
            String coordenadasString = coordenadas.getText().toString();
            String[] parts = coordenadasString.split(",");
            // Fewer than two parts means PosicionarDireccion has not stored coordinates. The
            // button is enabled again before the early return.
            if (parts.length < 2) {
                Toast.makeText(getApplicationContext(), "Debes posicionar la dirección antes de enviar la promoción", Toast.LENGTH_LONG).show();
                botoadd.setEnabled(true);
                return;
            }
            final String Coste2 = CosteTxt;
        
       final RequestQueue requestQueue = getRequestQueue();       
       String URLConexionPreRegis = "https://www.backend.example/app/api.php/main/" + IdiomaAPP;
       // Volley's response cache is emptied before the request is queued.
       requestQueue.getCache().clear();
       final StringRequest peticion = new StringRequest(Request.Method.POST, URLConexionPreRegis, new Response.Listener<String>() {
           @Override
           public void onResponse(String response) {
               
               // A non-empty body that parses as an integer is treated as an error code and shown
               // in the toast. Any other body is parsed as JSON.
               if (!response.isEmpty()) {

                   try {
                       
                       // If parseInt succeeds, the body is a bare number. The
                       // NumberFormatException path is the normal JSON case.
                       Integer.parseInt(response);
                       
                       Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " ("+ response +")", Toast.LENGTH_LONG).show();
                       
                       botoadd.setEnabled(true);
                       
                   } catch (final NumberFormatException e) {try {                    
                    JSONObject obj = new JSONObject(response);                    
                    
                    String respuestaPreRegis =  obj.getString("Resultado");                    
                    // Resultado "1" means success: the unit is saved under "Distancia", and the
                    // edit screen opens with the returned TokenPromocion. The button stays
                    // disabled here.
                    if(respuestaPreRegis.equals("1")){
                        
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("Distancia", Distancia);
                        editor.commit();
                                                
                        Intent intentOK = new Intent(NuevaPromocion4.this,ActivityModificarPromocion.class);
                        intentOK.putExtra("TokenPromo",obj.getString("TokenPromocion"));
                        startActivity(intentOK);
                        
                    }else{
                        
                        // On failure the server's ErrorTexto is shown as is.
                        String errorText = obj.getString("ErrorTexto");
                        
                        Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                        
                        botoadd.setEnabled(true);
                    }
                    

                    }catch (final JSONException e2) {botoadd.setEnabled(true);
                    // Malformed JSON or a missing key also enables the button again and shows the
                    // exception text.
                    e2.printStackTrace();
                    Toast.makeText(getApplicationContext(), e2.getMessage() + e2.getCause(), Toast.LENGTH_LONG).show();
                   }
                   
                   }
               } else {

                   // An empty body is a separate error message.
                   Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();

                   botoadd.setEnabled(true);
               }
               }}, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {

               // Network errors and the 7000 ms timeout end up here.
               Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3) , Toast.LENGTH_LONG).show();
               
               botoadd.setEnabled(true);
           }
       }
           ) {@Override protected Map<String, String> getParams() {Map<String, String> params = new HashMap<String, String>();
            // Volley calls getParams when it builds the POST body. Preference tokens are read at
            // that moment, and the form values come from the finals captured above.
            params.put("TokenNS", "YOUR_TOKEN_NS");
            params.put("cyrelioMTD", "8NuevaPromocionRestaurante");
            
            SharedPreferences config = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            String TokenElementoActivo = config.getString("TokenElementoActivo", "");
            params.put("TokenElementoActivo", TokenElementoActivo);
            SharedPreferences config2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            String TokenEntidad = config2.getString("TokenEntidad", "");
            params.put("TokenEntidad", TokenEntidad);
            SharedPreferences config3 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            String TokenUserAPP = config3.getString("TokenUserAPP", "");
            params.put("TokenUserAPP", TokenUserAPP);
            
            // The photo is optional; without a pick the key is left out.
            if(getIntent().getStringExtra("FotoPromocion") != null) {
            String FotoPromocion = getIntent().getStringExtra("FotoPromocion");
            params.put("FotoPromocion", FotoPromocion);
            }
            
            params.put("NombrePromo", NombrePromoTxt);
            params.put("LinkBanner", LinkBannerTxt);
            params.put("CodigoPromocional", CodigoPromocional.getText().toString());
            params.put("FechaInicio", InicioPromoTxt);
            params.put("FechaFin", FinPromoTxt);
            params.put("NumeroTotalEmisions", NumeroTotalEmisionsTxt);
            params.put("DireccioGeolocalitzacio", GeolocalizaciTxt);
            params.put("Radio", Radio);
            // Coordinates are sent as the strings stored in coordenadas, without parsing.
            params.put("Lat", parts[0]);
            params.put("Long", parts[1]);
            params.put("Distancia", Distancia);
            params.put("Coste", Coste2);
            params.put("TipoPromocion", "3");
                // The registration token is sent as an empty string.
                String RegistrationGcmToken = "";
            params.put("RegistrationGcmToken", RegistrationGcmToken);
            params.put("CreadoDesdeAPP", "1");

            return params;}};
        // 7000 ms timeout and zero retries, so Volley does not resend a timed-out creation POST.
        int socketTimeout = 7000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        peticion.setRetryPolicy(policy);
        requestQueue.add(peticion);}}}}

    //// Calendari data inici

    public void showDatePickerDialog(View v) {
        // Shows the start-date picker defined in NuevaPromocion1 under the tag "datePicker".
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * Date dialog that writes the chosen day into textInicio as yyyy-MM-dd. It looks the view up
     * through its host activity, so the host layout must contain textInicio.
     */
    public static class DatePickerFragmentInicio extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based, hence the +1. For example, month 2 and day 5 give
            // "-03-05" after padding.
            String monthStr = intToString(month+1 , 2);
            String dayStr = intToString(day , 2);
            TextView textInicio = (TextView) getActivity().findViewById(R.id.textInicio);
            textInicio.setText(year + "-" + monthStr + "-" + dayStr);
        }
    }

    ///// Calendari data fi
    public void showDatePickerDialog2(View v) {
        // Shows the end-date picker defined in NuevaPromocion1 under the tag "datePicker2".
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }
    /**
     * Same dialog as the start-date one, but it writes into textFin.
     */
    public static class DatePickerFragmentFin extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Zero-based month plus 1, padded to two digits like the day.
            String monthStr = intToString(month+1 , 2);
            String dayStr = intToString(day , 2);
            TextView textFin = (TextView) getActivity().findViewById(R.id.textFin);
            textFin.setText(year + "-" + monthStr + "-" + dayStr);
        }
    }

    /**
     * Left-pads with zeros up to the given width and never truncates. For example, (3, 2) gives
     * "03", (12, 2) gives "12" and (123, 2) gives "123".
     */
    public static String intToString(int num, int digits) {
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;
        return output;
    }
    
    /**
     * Back always opens the promotion type screen. super is not called, so this activity is not
     * finished by the back press.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), SeleccionaTipoPromocion.class);
        startActivity(intent);
    }

            /**
             * Layout click handler that behaves like the system back press.
             */
            public void back(View v){
               onBackPressed();
            }
            
    /**
     * Opens MainActivity on top of the current stack.
     */
    public void goHome(View v){       
        Intent intent = new Intent(NuevaPromocion4.this, MainActivity.class);
        startActivity(intent);
            }
    
    /**
     * Geocodes the typed address and centers a fixed 10000 m circle at zoom 9. It stores "lat,lon"
     * for later sends and resets the slider to 10, then labels and redraws it in the selected
     * unit.
     */
    public void PosicionarDireccion(View v){
        EditText GeolocalitzaciParticipants = (EditText) findViewById(R.id.GeolocalitzaciParticipants);
        String direccion = GeolocalitzaciParticipants.getText().toString();
        // A blank address only shows a toast, and the map and stored coordinates stay as they
        // were.
        if (direccion.trim().equals("")) {
            Toast.makeText(getApplicationContext(), "Debes escribir una dirección antes de posicionarla", Toast.LENGTH_LONG).show();
        }else{
            
            // The geocoder runs on the calling thread.
            LatLng latLng = getLocationFromAddress(getApplicationContext(), direccion);
            
            if (latLng == null){Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_nueres_nodir), Toast.LENGTH_LONG).show();
            }else{
                // The 10000 m circle matches slider progress 10 in kilometers. The MostrarKm or
                // MostrarMillas call below redraws it in the chosen unit.
                mMap.clear();
                Circle circle = mMap.addCircle(new CircleOptions().center(latLng).radius(10000).fillColor(Color.TRANSPARENT).strokeWidth(6));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
                TextView coordenadas = (TextView) findViewById(R.id.coordenadas);coordenadas.setText(latLng.latitude +","+ latLng.longitude);
               
                SeekBar radio = (SeekBar)findViewById(R.id.RadiParticipants);radio.setProgress(10);
                // With no button checked, getCheckedRadioButtonId returns -1, so Distancia becomes
                // "1" (kilometers).
                Distancia = ((RadioGroup) findViewById(R.id.radio_grup_distancia)).getCheckedRadioButtonId() == R.id.radio_millas ? "2" : "1";
                if (Distancia.equals("2")) MostrarMillas(); else MostrarKm(); // label and circle in the selected unit
                }
                
        }
    }

    ///calcula precio promo
    public void RecalcularCostePromocion(View v){
        
        // Asks the backend for the cost of the entered emission count and promo code through
        // method "8RecalcularCostePromocion". The cost button stays disabled until a response,
        // error or timeout arrives.
        SharedPreferences config = getSharedPreferences("configuracioprincipal", this.MODE_PRIVATE);
        String IdiomaAPP = config.getString("IdiomaAPP", "");
        
        final ImageView CalculaCosteBtn = (ImageView) findViewById(R.id.CalculaCosteBtn);
            CalculaCosteBtn.setEnabled(false);
        
        final EditText CodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);
        final EditText NumeroTotalEmisions = (EditText) findViewById(R.id.NumeroTotalEmisions);
        SharedPreferences config2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        String TokenRestaurante = config2.getString("TokenElementoActivo", "");
        final String TokenRestauranteTxt = TokenRestaurante;
        final String CodigoPromocionalTxt = CodigoPromocional.getText().toString();
        final String TipoPromocionTxt = "3";
        final String Emisiones = NumeroTotalEmisions.getText().toString();
        
        // An emission count that is empty or exactly "0" is rejected locally, with no request.
        // Other text such as "00" is still sent.
        if (Emisiones.equals("") || Emisiones.equals("0")){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string._promo_recalcula_aviso3), Toast.LENGTH_LONG).show();
            CalculaCosteBtn.setEnabled(true);
        }else{
        
        final RequestQueue requestQueue = getRequestQueue();
       String URLConexionPreRegis = "https://www.backend.example/app/api.php/main/" + IdiomaAPP;
       requestQueue.getCache().clear();
       StringRequest peticion = new StringRequest(Request.Method.POST, URLConexionPreRegis, new Response.Listener<String>() {@Override public void onResponse(String response) {
               // Same response scheme as the creation request: a bare integer is an error code,
               // and anything else is JSON.
               if (!response.isEmpty()) {try {
                       Integer.parseInt(response);
                       Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " ("+ response +")", Toast.LENGTH_LONG).show();
                       CalculaCosteBtn.setEnabled(true);
                   } catch (final NumberFormatException e) {try {JSONObject obj = new JSONObject(response);
                    // ResultadoCalculo "1" means the cost was computed.
                    String respuestaPreRegis =  obj.getString("ResultadoCalculo");
                    if(respuestaPreRegis.equals("1")){
                        CalculaCosteBtn.setEnabled(true);
                        // This formatted text is what SendModificarPromo checks against "0,00" and
                        // then sends as Coste.
                        TextView CosteConMoneda = (TextView)findViewById(R.id.Coste);CosteConMoneda.setText(obj.getString("CosteConMoneda"));
                    }else{
                        CalculaCosteBtn.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo" , Toast.LENGTH_LONG).show();}} catch (final JSONException e2) {CalculaCosteBtn.setEnabled(true);
                    e2.printStackTrace();Toast.makeText(getApplicationContext(), e2.getMessage() + e2.getCause(), Toast.LENGTH_LONG).show();}}} else {
                   Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                   CalculaCosteBtn.setEnabled(true);}
               
               }}, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3) , Toast.LENGTH_LONG).show();
                   CalculaCosteBtn.setEnabled(true);}}
           ) {@Override protected Map<String, String> getParams() {Map<String, String> params = new HashMap<String, String>();
            // Same endpoint as creation. The operation is chosen by cyrelioMTD.
            params.put("TokenNS", "YOUR_TOKEN_NS");
            params.put("cyrelioMTD", "8RecalcularCostePromocion");
            // The restaurant token is the same TokenElementoActivo preference that the creation
            // request sends.
            params.put("TokenRestaurante", TokenRestauranteTxt);
            params.put("CodigoPromocional", CodigoPromocionalTxt);
            params.put("TipoPromocion", TipoPromocionTxt);
            params.put("Emisiones", Emisiones);
            params.put("CreadoDesdeAPP", "1");

            // 7000 ms timeout with no retries, matching the creation request.
            return params;}};int socketTimeout = 7000;RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        peticion.setRetryPolicy(policy);requestQueue.add(peticion);}}
    
    /**
     * Creates the queue on first use, so both requests share one queue tied to this activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {mRequestQueue = Volley.newRequestQueue(this);}
        return mRequestQueue;
    }

    @Override protected void onDestroy() {
        // Stops the shared queue's dispatchers when the activity is destroyed. It only stops a
        // queue that was actually created.
        if (mRequestQueue != null) {mRequestQueue.stop();}
        super.onDestroy();
    }

    /**
     * Bridge exposed to the ad page as "Android". Its methods run when the page's script calls
     * them.
     */
    public class WebAppInterface {
        Context mContext;/** Inncadena el contexto para el asobjeto WebAppInterface */
        WebAppInterface(Context c) {mContext = c;}/** Muestra un toast desde la página HTML */
        @JavascriptInterface public void showToast(String toast) {Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();}
        /**
         * Builds a redirect URL from the page-supplied idStat and TokenPromo plus the stored user
         * token, then opens it with ACTION_VIEW outside the WebView.
         */
        @JavascriptInterface public void ClickBanner(String idStat, String TokenPromo) {SharedPreferences config = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        String IdiomaAPP = config.getString("IdiomaAPP", "");String Vista = "PromoBanner";SharedPreferences config3 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        String TokenUserAPP = config3.getString("TokenUserAPP", "");String add = "?to=" + Vista + "&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserAPP;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.backend.example/app/redirect.php/main/" + IdiomaAPP + add));
            startActivity(i);}}

    /**
     * Downloads an image from a URL off the main thread and shows the same bitmap in two image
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
         * Only the first URL is used. Any failure is logged and gives a null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread. A null result clears both views.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }
    
    @Override public boolean onMarkerClick(Marker marker) {
        // Retornar false indica que queremos que el comportamiento 
        // por defecto también ocurra.
        // Si retornamos true, el comportamiento por defecto no ocurre.
        return false;
    }

}
