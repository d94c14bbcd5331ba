/*
 * Builds the form for a new type-2 promotion and posts it to the restaurant API. The form takes a
 * name, text, dates, prize counts, up to three images, a pickup address and a participant area
 * drawn as a circle on a map. When the server accepts it, the screen opens the modify screen with
 * the returned promotion token. onCreate wires the views, loads an ad page into a WebView, asks
 * for the map asynchronously and requests the restaurant's stored address, whose coordinates seed
 * the circle. The circle state is held in three places: the coordenadas TextView as "lat,lng", the
 * seekbar progress and the Distancia unit flag; ActualizarMapaRadio redraws from these once mMap
 * exists. Chosen images are scaled, base64-encoded and parked as extras on this activity's own
 * Intent until the submit request reads them, and the cost must be fetched through
 * RecalcularCostePromocion before SendModificarPromo will post.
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
import android.widget.RadioButton;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
 * Acts as its own map-ready and marker-click listener; onCreate passes this to getMapAsync, so the
 * map object arrives in onMapReady and is kept in mMap for every later drawing call.
 */
public class NuevaPromocion2 extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Null until onMapReady runs. ActualizarMapaRadio and the restaurant-location reply both check
     * it before drawing. So whichever comes first, the map or the server reply, a circle ends up
     * drawn once both are there.
     */
    private GoogleMap mMap;

    /**
     * Request code for the gallery chooser. The camera is launched with the literal code 0, and
     * onActivityResult uses the code to choose between the resize-and-encode gallery path and the
     * thumbnail camera path.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Holds the most recent camera bitmap after it has been copied; it is the same bitmap shown in
     * the slot's ImageView and encoded into the slot's extra.
     */
    Bitmap bmp;

    /**
     * Image slot chosen by the last tapped button. 1 is thumb1 with extra FotoPromocion, 2 is
     * imgRascaSup with FotoPromocionAntes, and 3 is thumbPremi with FotoPromocionPremio. The
     * buttons set it before any permission prompt or picker, because the result arrives later and
     * onActivityResult and QuitarImagen read it then.
     */
    private int OpcionImagen;

    static final int cons = 0;
    private double LatUbicacion;
    private double LonUbicacion;
    private Object SupportMapFragment;

    //Permission related
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Request codes for the camera prompt (1, above) and the storage prompt (2);
     * onRequestPermissionsResult switches on them to resume the action the user started once
     * permission is granted.
     */
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;

    /**
     * Capture intent, rebuilt each time the camera is launched, both on the direct path in
     * checkCameraPermission and after a grant in onRequestPermissionsResult.
     */
    Intent imageCaptureIntent;

    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 0x21;
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 0x23;
    private static final int REQUEST_PERMISSIONS_LAST_LOCATION_REQUEST_CODE = 0x22;
    private TextView txtContinueLocation, txtLocation;
    private Button btnContinueLocation, btnLocation;
    private StringBuilder stringBuilder;
    private boolean isContinue = false;
    private boolean isGPS = false;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    LocationRequest locationRequest;
    private double wayLatitude = 0.0, wayLongitude = 0.0;

    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    /**
     * Sets up the whole screen in one pass. It binds the listeners, loads the ad WebView, requests
     * the map and sends the restaurant-location request. The map and the location reply can arrive
     * in either order, and the drawing code tolerates both.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Recuperem l'idioma
        final SharedPreferences prefs = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        // The language code becomes a path segment of every API and ad URL built in this class, so
        // the server answers in the app's language; it is an empty string when never stored.
        String idioma = prefs.getString("IdiomaAPP", "");

        // Without the INTERNET permission the screen only opens PermisosActivity and never
        // inflates its layout, so none of the listeners, requests or map callbacks below are
        // registered in that case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.nuevapromocion2);

            //Recuperamos la Latitud y Longitud
            final SharedPreferences prefs2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            // Stored coordinates forwarded to the ad page as LaT and LoN; both are empty strings
            // when the preferences hold nothing.
            final String Lat = prefs2.getString("LaT", "");
            final String Lon = prefs2.getString("LoN", "");

            RadioButton radioButtonKm=findViewById(R.id.radio_km);
            RadioButton radioButtonMillas=findViewById(R.id.radio_millas);

            // The multiple-prizes checkbox only mirrors its state in a yes or no label here;
            // SendModificarPromo reads the checkbox itself when it builds the PremiosMultiples
            // value.
            final CheckBox CheckPremiosMultiples = findViewById(R.id.checkBox4);
            final TextView TextoCheck = findViewById(R.id.MultiplesOpcionText);
            CheckPremiosMultiples.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    if (CheckPremiosMultiples.isChecked()) {
                        TextoCheck.setText(getResources().getString(R.string._gene_yes));
                    } else {
                        TextoCheck.setText(getResources().getString(R.string._gene_no));
                    }
                }
            });

            //Radio
            SharedPreferences MyPrefsDistancia = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            // Unit flag: "1" is km and "2" is miles. A stored value other than "1" or empty
            // selects miles, so a saved "2" opens in miles and a first run with "" opens in km.
            // MostrarKm and MostrarMillas only relabel here: their redraw returns at once because
            // mMap is still null, since getMapAsync is only called further down.
            Distancia  = MyPrefsDistancia.getString("Distancia", "");
            if ((Distancia!=null) && !Distancia.equals("1") && !Distancia.equals("")) {
                Distancia="2";
                radioButtonMillas.setChecked(true);
                MostrarMillas();
            } else {
                Distancia="1";
                radioButtonKm.setChecked(true);
                MostrarKm();

            }

            // The radio listeners switch the unit live, relabel the seekbar value and redraw the
            // circle with the new metre factor. For example, a progress of 10 becomes a 10000 m
            // circle in km or a 16093.4 m circle in miles.
            radioButtonKm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Distancia = "1"; //Km=1
                    MostrarKm();
                }
            });

            radioButtonMillas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Distancia = "2"; //Millas=2
                    MostrarMillas();
                }
            });

            //Dimensions de pantalla
            int height = getResources().getDisplayMetrics().heightPixels;
            // Screen size in pixels, passed to the ad page as w and h so it can lay itself out for
            // this device.
            int width = getResources().getDisplayMetrics().widthPixels;

            //Recuperamos el TokenUserAPP
            final SharedPreferences prefsT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            final String TokenUserAPP = prefsT.getString("TokenUserAPP", "");

            // The ad view clears its cache so each visit fetches the page again. JavaScript must
            // be on for the page to call the WebAppInterface bridge, which is exposed to scripts
            // under the name "Android".
            WebView webView = (WebView) findViewById(R.id.WebViewPublicidad);
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript

            webView.addJavascriptInterface(new WebAppInterface(this), "Android");

            //Variables que pasamos al servidor para cargar la vista de publicidad
            String vars = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + width + "&h=" + height + "&a=2&p=M10&LaT=" + Lat + "&LoN=" + Lon;
            // The query carries the user token, screen size and stored coordinates; the language
            // goes into the path before the query.
            String url = "https://www.restaurant-api.example/core/8VistasManager.php/main/" + idioma + "?" + vars;

            // Decides where a tapped link opens. https links on the API host return false, so they
            // load inside the WebView; every other link is handed to an external ACTION_VIEW
            // handler and returns true so the WebView does not load it.
            WebViewClient yourWebClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.restaurant-api.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // If no installed app can handle the link, the exception is caught and the
                        // tap simply has no effect; true is still returned below.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            };
            webView.setWebViewClient(yourWebClient);
            webView.loadUrl(url);


            //Obtener TokensActivos
            Intent intent = getIntent();
            String TKZona = intent.getStringExtra("TokenZona");
            String TNZona = intent.getStringExtra("NombreZona");

            SharedPreferences prefsM = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
            String moneda = prefsM.getString("Moneda", "");
            if (moneda.hashCode() == 0){
                moneda = "";
            }

            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE);

            //Selector FECHA
            ImageView fechastring1 = findViewById(R.id.PromoFin);
            fechastring1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentInicio();
                    newFragment.show(NuevaPromocion2.this.getSupportFragmentManager(), "datePicker");
                }
            });
            //Selector FECHA
            ImageView fechastring2 = findViewById(R.id.PromoFin);
            fechastring2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentFin();
                    newFragment.show(NuevaPromocion2.this.getSupportFragmentManager(), "datePicker");
                }
            });

            //Botones semitransparentes mientras se pulsan
            final ImageView botoadd = findViewById(R.id.botoadd);
            final ImageView home = findViewById(R.id.home);
            final ImageView atras = findViewById(R.id.atras);
            final ImageView CalculaCosteBtn = findViewById(R.id.CalculaCosteBtn);
            // Pressed-state feedback, repeated for the add, home, back and cost buttons. The
            // drawable drops to half alpha (128) on ACTION_DOWN and returns to 255 on up or
            // cancel, and invalidate forces the repaint.
            botoadd.setOnTouchListener(new View.OnTouchListener() {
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

                    // Returning false leaves the touch unconsumed, so the ImageView's normal click
                    // handling still runs after the alpha change.
                    return false;
                }
            });
            home.setOnTouchListener(new View.OnTouchListener() {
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
            atras.setOnTouchListener(new View.OnTouchListener() {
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


            CalculaCosteBtn.setOnTouchListener(new View.OnTouchListener() {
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

            //Al boton buscar logo thumb1
            final ImageButton btnBuscar=findViewById(R.id.btnBuscar);
            // Each pick or capture button first records its slot in OpcionImagen and then goes
            // through the storage or camera permission check. With permission the gallery chooser
            // or camera opens at once; otherwise the prompt's result resumes it.
            btnBuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 1;
                    checkExternalPermission();
                }
            });

            //Al boton copturar mediante camara logo thumb1
            final ImageButton btnCaptura=findViewById(R.id.btnCaptura);
            btnCaptura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 1;
                    checkCameraPermission();
                }
            });

            //Al boton buscar logo imgRascaSup
            final ImageButton btnBuscarSup=findViewById(R.id.btnBuscarSup);
            btnBuscarSup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 2;
                    checkExternalPermission();
                }
            });

            //Al boton copturar mediante camara logo imgRascaSup
            final ImageButton btnCapturaSup=findViewById(R.id.btnCapturaSup);
            btnCapturaSup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 2;
                    checkCameraPermission();
                }
            });

            //Al boton buscar logo imgRascaSupPremi
            final ImageButton btnBuscarPremi=findViewById(R.id.btnBuscarPremi);
            btnBuscarPremi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 3;
                    checkExternalPermission();
                }
            });

            //Al boton copturar mediante camara logo imgRascaSupPremi
            final ImageButton btnCapturaPremi=findViewById(R.id.btnCapturaPremi);
            btnCapturaPremi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 3;
                    checkCameraPermission();
                }
            });

            //Al boton delete Foto 1
            final ImageButton deletethumb1=findViewById(R.id.Promo2deletethumb);
            // The delete buttons select their slot and reset it to its placeholder drawable and an
            // empty extra through QuitarImagen.
            deletethumb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 1;
                    QuitarImagen();
                }
            });

            //Al boton delete Foto 2
            final ImageButton deletethumb2=findViewById(R.id.Promo2deletethumbSup);
            deletethumb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 2;
                    QuitarImagen();
                }
            });

            //Al boton delete Foto 3
            final ImageButton deletethumb3=findViewById(R.id.Promo2deletethumbPremi);
            deletethumb3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpcionImagen = 3;
                    QuitarImagen();
                }
            });

            // The map is delivered later through onMapReady; mMap stays null until then, which is
            // why the drawing code checks for it.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.MapViewFragment);
            mapFragment.getMapAsync(this);

            final ScrollView mainScrollView = (ScrollView) findViewById(R.id.ScrollView);
            ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

            // The transparent overlay sits over the map inside the ScrollView and decides who gets
            // the gesture. It asks the ScrollView not to steal DOWN and MOVE events, and returns
            // false so they pass through to the views beneath.
            transparentImageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            // Disable touch on transparent view
                            return false;

                        // On lift the ScrollView may intercept again, so normal page scrolling
                        // resumes after the finger leaves the map area; the event is consumed.
                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;

                        // Any other action, such as cancel, is consumed without changing the
                        // ScrollView's interception state.
                        default:
                            return true;
                    }
                }
            });

            SeekBar seekBar = findViewById(R.id.RadiParticipants);
            // The listener tracks progress continuously but only relabels and redraws once the
            // user lifts the thumb, so the circle is rebuilt once per drag rather than on every
            // step.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Per-listener copy of the latest progress, updated by every onProgressChanged,
                // including programmatic setProgress calls such as the one in PosicionarDireccion.
                int progressChangedValue = 0;

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressChangedValue = progress;
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onStopTrackingTouch(SeekBar seekBar) {

                    TextView DistanciaTit = (TextView) findViewById(R.id.DistanciaTit);
                    // A radius of 0 is pushed back to 1, both on the bar and in the stored value,
                    // so the smallest area is 1 km or 1 mile.
                    if (progressChangedValue == 0) {
                        seekBar.setProgress(1);
                        progressChangedValue = 1;
                    }

                    if (Distancia == "2") {
                        //2. Está en Millas
                        DistanciaTit.setText(progressChangedValue + " "+getResources().getString(R.string.distancia_millas));
                    } else {
                        //1. Está en KM
                        DistanciaTit.setText(progressChangedValue + " "+getResources().getString(R.string.distancia_km));
                    }
                    //Actualizamos el mapa
                    ActualizarMapaRadio();

                }
            });

            // Fetches the restaurant's stored address and coordinates to prefill both address
            // fields and place the first circle. Each request gets its own queue with its cache
            // cleared, and whichever callback runs stops that queue.
            final RequestQueue queue = Volley.newRequestQueue(this);
            String url2 = "https://www.restaurant-api.example/core/cyrelioAPI.php/main/" + idioma;
            queue.getCache().clear();
            StringRequest stringRequest=new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();

                    // An empty reply and an integer reply are both ignored here; only a JSON
                    // object with Resultado "1" changes the screen, and a JSONException is
                    // swallowed, leaving the fields as they were.
                    if (response.isEmpty()) {

                    } else {
                        //Comprovar si es un Integer -> Error
                        try {
                            // Parsing as an int is used as a test. Success means the server
                            // answered with a bare error code, and the NumberFormatException
                            // branch handles the normal JSON reply.
                            int i = Integer.parseInt(response);
                        } catch (NumberFormatException nfe) {
                            //Es un JSONObject

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                if (jsonObj.getString("Resultado").equals("1")) {

                                    EditText GeolocalitzaciParticipants = (EditText) findViewById(R.id.GeolocalitzaciParticipants);
                                    // The same "Direccion, CodigoPostal, Ciudad" string fills both
                                    // the participant-area address and the prize pickup address;
                                    // the user can edit either afterwards.
                                    GeolocalitzaciParticipants.setText(jsonObj.getString("Direccion") + ", " + jsonObj.getString("CodigoPostal") + ", " + jsonObj.getString("Ciudad"));

                                    EditText DireccioRecollida = (EditText) findViewById(R.id.DireccioRecollidaPremi);
                                    DireccioRecollida.setText(jsonObj.getString("Direccion") + ", " + jsonObj.getString("CodigoPostal") + ", " + jsonObj.getString("Ciudad"));

                                    //Posicion por defecto si el restaurante no tiene coordenadas
                                    double lat=41.40419319265595;
                                    // Fallback coordinates used unless the reply carries both Lat
                                    // and Lon; if either is an empty string, both fallback values
                                    // are kept.
                                    double lng=2.1748385956327363;

                                    // Both values must be non-empty to be used. A value that is
                                    // present but not numeric throws NumberFormatException, which
                                    // is not a JSONException and is not caught by the handler
                                    // below.
                                    if (!jsonObj.getString("Lat").equals("") && !jsonObj.getString("Lon").equals("")) {
                                        lat = Double.parseDouble(jsonObj.getString("Lat"));
                                        lng = Double.parseDouble(jsonObj.getString("Lon"));
                                    }

                                    LatLng pili=new LatLng(lat,lng);

                                    // mMap is set in onMapReady. If the map has not arrived yet,
                                    // drawing is skipped here and onMapReady draws it from the
                                    // coordinates. clear removes every previous circle before the
                                    // new one is drawn.
                                    if (mMap != null) {
                                        mMap.clear();
                                        // A first 10000 m circle at zoom 9; ActualizarMapaRadio below
                                        // redraws it from the seekbar in the selected unit.
                                        mMap.addCircle(new CircleOptions()
                                                .center(pili)
                                                .radius(10000) //10km=10000
                                                .fillColor(Color.TRANSPARENT)
                                                .strokeWidth(6));

                                        // Centres on the restaurant at zoom 9 before
                                        // ActualizarMapaRadio applies the zoom from the seekbar
                                        // radius.
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pili, 9));
                                    }

                                    //Actualizar Coordenadas
                                    TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
                                    // Writing "lat,lng" into coordenadas is what lets
                                    // ActualizarMapaRadio and SendModificarPromo find the position
                                    // later. ActualizarMapaRadio returns early while this text is
                                    // empty, and submission is refused while it lacks a comma.
                                    coordenadas.setText(String.valueOf(lat)+","+String.valueOf(lng));
                                    ActualizarMapaRadio();


                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error or timeout no message is shown; the address fields stay
                    // as they were and the map has no circle until the user positions an address.
                    queue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams(){

                    // Form body: the fixed TokenNS, the method name 8ObtenerUbicacionRestaurante
                    // and the active element and entity tokens. Volley calls getParams while
                    // building the body, so the preferences are read at send time.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                    params.put("cyrelioMTD", "8ObtenerUbicacionRestaurante");

                    final SharedPreferences sharedPref= getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
                    String Token = "";Token = sharedPref.getString("TokenElementoActivo", "");
                    params.put("TokenElementoActivo", Token);
                    String TokenEntidad = sharedPref.getString("TokenEntidad", "");
                    params.put("TokenEntidad", TokenEntidad);

                    params.put("RegistrationGcmToken", ""); //peticion desde app
                    params.put("CreadoDesdeAPP", "1");

                    return params;
                }
            };
            // A single attempt with a 7000 ms timeout: 0 retries and a backoff multiplier of 1.0,
            // so a slow server ends in onErrorResponse instead of a repeated post.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, 1.0f));
            queue.add(stringRequest);

        }


    }

    /**
     * Relabels the current seekbar value with the km suffix and redraws the circle. It is called
     * from onCreate, the km radio button and PosicionarDireccion.
     */
    private void MostrarKm(){

        //Recuperamos a la distacia
        SeekBar seekBar = findViewById(R.id.RadiParticipants);
        int progress = seekBar.getProgress();
        TextView DistanciaTit = (TextView) findViewById(R.id.DistanciaTit);
        DistanciaTit.setText(progress + " "+getResources().getString(R.string.distancia_km));

        //Actualizamos el radio
        ActualizarMapaRadio();
    }

    /**
     * Miles counterpart of MostrarKm: same seekbar value, miles suffix, and a redraw that
     * ActualizarMapaRadio sizes with 1609.34 m per unit.
     */
    private void MostrarMillas(){

        //Recuperamos a la distacia
        SeekBar seekBar = findViewById(R.id.RadiParticipants);
        int progress = seekBar.getProgress();
        TextView DistanciaTit = (TextView) findViewById(R.id.DistanciaTit);
        DistanciaTit.setText(progress + " "+getResources().getString(R.string.distancia_millas));

        //Actualizamos el radio
        ActualizarMapaRadio();

    }

    /**
     * Redraws the participant circle from the seekbar value and the stored coordinates. The radius
     * is progress × 1000 m for km or × 1609.34 m for miles, so 15 in miles gives 24140.1 m. It
     * returns early while coordenadas is empty or the map has not arrived, which makes it harmless
     * before a location has been set.
     */
    private void ActualizarMapaRadio(){
        // Progress is the radius in the selected unit; the metre factor is applied further down.
        SeekBar seekBar = findViewById(R.id.RadiParticipants);
        double distance = Double.valueOf(seekBar.getProgress());

        TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
        String LatAntiga = coordenadas.getText().toString();
        // Early return when coordinates or the map are missing, so calls during setup or before
        // any location do nothing.
        if (LatAntiga.equals("") || mMap == null)
            return;
        String LonAntiga;

        // coordenadas holds "lat,lng" as written by the location reply or PosicionarDireccion;
        // splitting on the comma gives the two parts, which are parsed as doubles.
        String[] separated = LatAntiga.split(",");
        LatAntiga = separated[0];
        LonAntiga = separated[1];
        double lat=Double.parseDouble(LatAntiga);
        double lng=Double.parseDouble(LonAntiga);

        LatLng pili = new LatLng(lat, lng);

        // clear removes every overlay, so only the newly drawn circle remains and repeated redraws
        // never pile up circles.
        mMap.clear();

        // Metres per unit: 1000 for km, 1609.34 for miles. A progress of 25 gives 25000 m in km or
        // 40233.5 m in miles.
        double radio = 1000; //por defecto km (1000)
        if (Distancia.equals("2") ) { radio = 1609.34; }// millas (1609.34)

        // Transparent fill with a 6 px stroke, so only the outline of the area is drawn over the
        // map.
        Circle area = mMap.addCircle(new CircleOptions()
                .center(pili)
                .radius((double)distance*radio) //10km=10000
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(6));

        //Zoom en funcion del radio del circulo
        float zl = getZoomLevel(area);
        // The zoom comes from getZoomLevel, which converts the radius back into the selected unit
        // before picking from its table.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pili, zl));
    }

    //Funcion Zoom
    public float getZoomLevel(Circle circle) {
        // Maps a circle's radius to a camera zoom by table, so bigger areas get lower zooms and
        // the circle stays on screen. A null circle yields 0.
        float zl=0;
        if (circle != null){

            //Medim en m
            double radius = circle.getRadius();


            // The conversion uses the current Distancia, so it matches the factor used when the
            // circle was drawn only when the unit has not changed in between.
            if (Distancia.equals("2") ) { //Millas
                //Convertir el radio en Milles
                radius = (radius)/1609.34;

                // Miles table. For example, 15 on the seekbar is 24140.1 m, which is 15.0 miles;
                // that is not below 15 but is below 20, so the zoom is 8.1. Values of 90 miles and
                // above fall to 5.8.
                if (radius < 2) {
                    zl = (float) 11.9;
                } else if (radius < 3) {
                    zl = (float) 11.7;
                } else if (radius < 5) {
                    zl = (float) 10.7;
                } else if (radius < 7) {
                    zl = (float) 9.4;
                } else if (radius < 10) {
                    zl = (float) 9;
                } else if (radius < 15) {
                    zl = (float) 8.6;
                } else if (radius < 20) {
                    zl = (float) 8.1;
                } else if (radius < 25) {
                    zl = (float) 8;
                } else if (radius < 30) {
                    zl = (float) 7.8;
                } else if (radius < 35) {
                    zl = (float) 7.6;
                } else if (radius < 40) {
                    zl = (float) 7.5;
                } else if (radius < 45) {
                    zl = (float) 7.2;
                } else if (radius < 50) {
                    zl = (float) 6.9;
                } else if (radius < 60) {
                    zl = (float) 6.7;
                } else if (radius < 70) {
                    zl = (float) 6.5;
                } else if (radius < 80) {
                    zl = (float) 6.3;
                } else if (radius < 90) {
                    zl = (float) 6;
                } else {
                    zl = (float) 5.8;
                }

            } else { //KM
                //Convertir el radio en Km
                radius = radius/1000;

                // Km table. For example, 15 on the seekbar is 15000 m, which is 15 km; that falls
                // in the below-20 band, so the zoom is 9.3. Values of 90 km and above fall to 6.3.
                if (radius < 2) {
                    zl = (float) 13;
                } else if (radius < 3) {
                    zl = (float) 12;
                } else if (radius < 5) {
                    zl = (float) 11;
                } else if (radius < 7) {
                    zl = (float) 10.5;
                } else if (radius < 10) {
                    zl = (float) 10;
                } else if (radius < 20) {
                    zl = (float) 9.3;
                } else if (radius < 25) {
                    zl = (float) 8.7;
                } else if (radius < 30) {
                    zl = (float) 8.5;
                } else if (radius < 35) {
                    zl = (float) 8.3;
                } else if (radius < 40) {
                    zl = (float) 8;
                } else if (radius < 45) {
                    zl = (float) 7.7;
                } else if (radius < 50) {
                    zl = (float) 7.5;
                } else if (radius < 60) {
                    zl = (float) 7.5;
                } else if (radius < 70) {
                    zl = (float) 7;
                } else if (radius < 80) {
                    zl = (float) 6.7;
                } else if (radius < 90) {
                    zl = (float) 6.5;
                } else {
                    zl = (float) 6.3;
                }

            }
        }

        return zl;
    }

    /**
     * Geocodes free text synchronously on the calling thread, asking for up to 5 candidates and
     * keeping the first. It returns null when the result list is null or empty, or when the
     * geocoder throws IOException.
     */
    public LatLng getLocationFromAddress(Context context,String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }

            if (address.size() == 0){
                return null;
            }

            // Only the first candidate is used, so an ambiguous address lands wherever the
            // geocoder ranks first.
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (IOException ex) {

            // After an IOException the stack trace is logged and p1 is still null, so the caller
            // shows its no-address toast.
            ex.printStackTrace();
        }

        return p1;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Keeps the map for every later drawing call; before this line all drawing paths skip or
        // return.
        mMap = googleMap;
        // Scroll and zoom gestures are off, so the map works as a preview whose position and zoom
        // come only from the seekbar and the camera animations.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // Draws the circle at once if the location reply already stored coordinates; otherwise
        // ActualizarMapaRadio returns and the reply draws it later.
        ActualizarMapaRadio();

        // Map taps are caught and do nothing, so tapping cannot move the area.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

            }
        });
    }

    /**
     * Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Encodes a bitmap as JPEG at quality 100 and returns it as base64 with DEFAULT flags, which
     * insert line breaks into the output.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.act_select_imagen)), PICK_IMAGE_REQUEST);
    }

    /**
     * Resets the slot in OpcionImagen. The extra is set to "" rather than removed, so the submit
     * request still sends that key with an empty value, while slots never touched are left out of
     * the request.
     */
    private void QuitarImagen() {

        if (OpcionImagen == 1) {
            final ImageView imageView = findViewById(R.id.thumb1);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_foto_carga));
            getIntent().putExtra("FotoPromocion", "");

            // ImagenExplain is one hint shared by all three slots, so clearing any slot blanks it
            // even if another slot still holds an image.
            final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
            ImagenExplain.setText("");

        }

        if (OpcionImagen == 2) {
            final ImageView imageView = findViewById(R.id.imgRascaSup);
            // Slots 2 and 3 use the scratch-card placeholder; slot 1 uses the plain no-photo
            // drawable.
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_foto_carga_rasca));
            getIntent().putExtra("FotoPromocionAntes", "");

            final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
            ImagenExplain.setText("");
        }

        if (OpcionImagen == 3) {
            final ImageView imageView = findViewById(R.id.thumbPremi);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_foto_carga_rasca));
            getIntent().putExtra("FotoPromocionPremio", "");

            final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
            ImagenExplain.setText("");

        }

    }

    /**
     * Without the camera permission the method only logs, shows a toast and asks. With it, the
     * capture is launched at once with request code 0, and the thumbnail comes back in the
     * result's "data" extra.
     */
    private void checkCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        // Permission is not granted
        Log.i("Mensaje", getResources().getString(R.string.act_modpla_nocam));
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam), Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                MY_PERMISSIONS_REQUEST_CAMERA);
        }else{
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sicam));
            imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(imageCaptureIntent, 0);
        }
    }

    /**
     * Gates the gallery chooser on WRITE_EXTERNAL_STORAGE. Without it the method asks and stops;
     * with it the chooser opens at once.
     */
    private void checkExternalPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_EXTERNAL);
        }else{
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A grant resumes the camera or the gallery for the slot still held in OpcionImagen. A
        // denial or a cancelled prompt does nothing, so the user has to tap again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
                }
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

    //Recibe la imagen de la galeria o de la camara
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result lands here. The gallery path scales to a fixed size; the camera path keeps
        // the thumbnail's size. Both store base64 PNG in the slot's extra.
        super.onActivityResult(requestCode, resultCode, data);

        // A camera result with code 0 (RESULT_CANCELED) means no photo was taken; returning here
        // keeps it out of the camera branch below.
        if (requestCode == 0 && resultCode == 0) {
            //Salida sin hacer foto
            return;
        }

        // Gallery success path. Any other result, including a cancelled gallery pick, falls to the
        // camera branch, which returns when there is no data or no extras.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri path = data.getData();
            String Spath = path.getPath();
            Bitmap bitmap = null;
            if (Spath != null) {
                //Convertir path en BitMap
                InputStream stream = null;
                // If the URI cannot be opened, the stream stays null, the bitmap below is null,
                // and the method returns silently without changing the slot.
                try {
                    stream = getContentResolver().openInputStream(data.getData());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


                // The stream is closed right after decoding whether or not a bitmap came out; a
                // non-image file decodes to null and is dropped.
                bitmap = stream != null ? BitmapFactory.decodeStream(stream) : null;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    return;
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // The target is a fixed 400 x 307 without keeping the aspect ratio, because each
                // axis is scaled on its own. A 1600 x 1200 image gets factors 0.25 and about
                // 0.2558, giving 400 x 307; a portrait image is squeezed.
                int newWidth = 400;
                int newHeight = 307;

                // calculate the scale
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;

                // createa matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // Applies the scale matrix to the whole source bitmap; filtering is off, so the
                // resize uses nearest-neighbour sampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored. The bytes are
                // base64-encoded with DEFAULT flags, giving the string that getParams later sends.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] imageInByte = byteArrayOutputStream.toByteArray();
                String base64String = Base64.encodeToString(imageInByte, Base64.DEFAULT);

                // The slot's ImageView shows the scaled bitmap and the string goes into this
                // activity's own Intent extra, where SendModificarPromo's request reads it;
                // ImagenExplain then shows the same confirmation for any slot.
                if (OpcionImagen == 1) {
                    final ImageView imageView = findViewById(R.id.thumb1);
                    imageView.setImageBitmap(bitmap);
                    getIntent().putExtra("FotoPromocion", base64String);
                    final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                    ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
                }
                if (OpcionImagen == 2) {
                    final ImageView imageView = findViewById(R.id.imgRascaSup);
                    imageView.setImageBitmap(bitmap);
                    getIntent().putExtra("FotoPromocionAntes", base64String);
                    final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                    ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
                }
                if (OpcionImagen == 3) {
                    final ImageView imageView = findViewById(R.id.thumbPremi);
                    imageView.setImageBitmap(bitmap);
                    getIntent().putExtra("FotoPromocionPremio", base64String);
                    final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                    ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
                }

            }

        } else {
        //Camara
            if (data == null || data.getExtras() == null) {
                //Sin imagen devuelta
                return;
            }
            // The capture intent was launched without an output URI, so the result carries only a
            // small thumbnail bitmap under "data".
            bmp = (Bitmap) data.getExtras().get("data");

            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // An identity matrix, so the copy below keeps the thumbnail's width and height; unlike
            // the gallery path, camera images are not resized to 400 x 307.
            Matrix matrix = new Matrix();

            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Same PNG and base64 encoding as the gallery path, so the server gets one format
            // whichever source was used.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] imageInByte = byteArrayOutputStream.toByteArray();
            String base64String = Base64.encodeToString(imageInByte, Base64.DEFAULT);

            // Slot routing mirrors the gallery branch: the view shows the bitmap, the extra holds
            // the string, and the shared hint shows the confirmation.
            if (OpcionImagen == 1) {
                final ImageView imageView = findViewById(R.id.thumb1);
                imageView.setImageBitmap(bmp);
                getIntent().putExtra("FotoPromocion", base64String);
                final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
            }

            if (OpcionImagen == 2) {
                final ImageView imageView = findViewById(R.id.imgRascaSup);
                imageView.setImageBitmap(bmp);
                getIntent().putExtra("FotoPromocionAntes", base64String);
                final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
            }

            if (OpcionImagen == 3) {
                final ImageView imageView = findViewById(R.id.thumbPremi);
                imageView.setImageBitmap(bmp);
                getIntent().putExtra("FotoPromocionPremio", base64String);
                final TextView ImagenExplain = findViewById(R.id.ImagenExplain);
                ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
            }
        }

    }


    //Descarga una imagen y la muestra en dos ImageView
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Two ImageViews that receive the same downloaded bitmap once the background fetch
         * finishes.
         */
        ImageView bmImage;
        ImageView bmImage2;

        public DownloadImageTask(ImageView bmImage, ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

        /**
         * Opens the URL in urls[0] on the background thread and decodes it; any exception is
         * logged and null is returned.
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
         * Runs on the UI thread. A null result from a failed download sets a null bitmap on both
         * views, which clears whatever they showed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }

    //Cerrar teclado
    public static void hideSoftKeyboard(Activity activity) {
        // Asks the input method service to hide the keyboard, but only while it is accepting text;
        // the focused view's window token identifies the window.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }

    /**
     * Static fields, so they are shared by every instance of this screen. SendModificarPromo sets
     * them just before queueing the request, and getParams reads them when Volley builds the body.
     */
    static String TraducirNombre;
    static String TraducirDescripcion;
    static String PremiosMultiples;
    /**
     * Unit flag, "1" for km and "2" for miles. It is set by onCreate, the radio buttons and
     * SendModificarPromo, read by ActualizarMapaRadio and getZoomLevel, and saved to preferences
     * only after a successful submission.
     */
    private String Distancia;
    /**
     * Prize expiry date sent as FechaCaducitatPremis; it is an empty string while the field still
     * shows the yyyy-mm-dd placeholder.
     */
    private String CaducitatPremi;


    //Enviar Modificar promocion
    public void SendModificarPromo(View view) {

        //Escondemos el telclado
        hideSoftKeyboard(this);

        // Submits the promotion. The button is disabled first so repeated taps cannot queue a
        // second post. Every failure path re-enables it, while success leaves it disabled and
        // opens the modify screen.
        final ImageView botonEnviar = findViewById(R.id.botoadd);
        botonEnviar.setEnabled(false);

        //Recuperamos el radio
        SeekBar seekBar = findViewById(R.id.RadiParticipants);
        int progress = seekBar.getProgress();
        // The radius goes out as a decimal string, so a progress of 15 is sent as "15.0".
        String Radio = Double.toString((double)progress);

        /*recuperamos idioma*/
        final SharedPreferences prefs = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        // Language code for the API path, read again here rather than kept from onCreate.
        String idioma = prefs.getString("IdiomaAPP", "");

        //Recuperamos el TokenZona y NombreZona
        Intent intent = getIntent();
        String TKZona = intent.getStringExtra("TokenZona");
        String TNZona = intent.getStringExtra("NombreZona");

        //Obtenemos todos los campos
        EditText NombrePromo = findViewById(R.id.NombrePromo);
        String NombrePromoString = NombrePromo.getText().toString();

        EditText TextoPromo  = findViewById(R.id.eTTextoPromo);
        String TextoPromoString = TextoPromo.getText().toString();

        TextView InicioPromo = (TextView) findViewById(R.id.textInicio);
        String InicioPromoString = InicioPromo.getText().toString();

        TextView FinPromo = (TextView) findViewById(R.id.textFin);
        String FinPromoString = FinPromo.getText().toString();

        EditText NumeroTotalEmisions = findViewById(R.id.NumeroTotalEmisions);
        String NumeroTotalEmisionsString = NumeroTotalEmisions.getText().toString();

        EditText NumeroPremisGuanyadors = findViewById(R.id.NumeroPremisGuanyadors);
        String NumeroPremisGuanyadorsString = NumeroPremisGuanyadors.getText().toString();

        TextView textInicio = (TextView) findViewById(R.id.CaducitatPremisData);
        // The placeholder text means no expiry was chosen; DeleteDataCaducitat writes it back to
        // cancel a chosen date.
        if (textInicio.getText().toString().equals("yyyy-mm-dd")) {
            CaducitatPremi = "";
        } else {
            CaducitatPremi = textInicio.getText().toString();
        }

        TextView Coste = (TextView) findViewById(R.id.Coste);
        String CosteString = Coste.getText().toString();

        EditText DireccioRecollida = findViewById(R.id.DireccioRecollidaPremi);
        String DireccioRecollidaString = DireccioRecollida.getText().toString();

        EditText DireccioGeolocalitzacio = findViewById(R.id.GeolocalitzaciParticipants);
        String DireccioGeolocalitzacioString = DireccioGeolocalitzacio.getText().toString();

        //Recuperamos la unidad de distancia
        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_grup_distancia);
        // Re-derives the unit from the radio group. If neither button is checked, the value set by
        // onCreate or the last radio tap is kept.
        int IDdistancalist = rg.getCheckedRadioButtonId();

        if (IDdistancalist == R.id.radio_km) {
            //Está en Kilomtets
            Distancia = "1";
        } else if (IDdistancalist == R.id.radio_millas){
            //Está en Millas
            Distancia = "2";
        }

        //Todo correcto? Comenzara el proceso para mandar los datos
        if (!NombrePromoString.trim().equals("") && !TextoPromoString.trim().equals("") && !InicioPromoString.trim().equals("yyyy-mm-dd") && !FinPromoString.trim().equals("yyyy-mm-dd") && !NumeroTotalEmisionsString.trim().equals("") && !NumeroPremisGuanyadorsString.trim().equals("") && !DireccioRecollidaString.trim().equals("") && !DireccioGeolocalitzacioString.trim().equals("")) {

            // A cost text of "0,00" is treated as not yet calculated. RecalcularCostePromocion
            // replaces it with the server's CosteConMoneda, which lets the next tap through.
            if (CosteString.equals("0,00")) {
                Toast.makeText(NuevaPromocion2.this, "Debes calcular el coste antes de enviar la promoción", Toast.LENGTH_SHORT).show();
                botonEnviar.setEnabled(true);
                return;
            }

            // checkBox3 must be ticked before anything is sent; otherwise the preregistro_error3
            // toast shows and the button is re-enabled.
            CheckBox checkBox = findViewById(R.id.checkBox3);
            if (checkBox.isChecked()) {

                // Translation flags go out as "1" or "0"; being static, they are rewritten on each
                // submission.
                if (((CheckBox) findViewById(R.id.checkbox_traducir)).isChecked()) {
                    TraducirNombre = "1";
                } else {
                    TraducirNombre = "0";
                }

                if (((CheckBox) findViewById(R.id.checkbox_traducir2)).isChecked()) {
                    TraducirDescripcion = "1";
                } else {
                    TraducirDescripcion = "0";
                }

                //Recuperamos el codigo (numero) de la promo
                EditText CodigoPromocional = findViewById(R.id.CodigoPromocional);

                //Recuperamos Lat y Lon
                TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
                String LatLonString = coordenadas.getText().toString();

                // Coordinates are required. An empty coordenadas text splits into a single
                // element, which blocks submission until the location reply or PosicionarDireccion
                // has written "lat,lng".
                String[] separated = LatLonString.split(",");
                if (separated.length < 2) {
                    Toast.makeText(getApplicationContext(), "Debes posicionar la dirección antes de enviar la promoción", Toast.LENGTH_LONG).show();
                    botonEnviar.setEnabled(true);
                    return;
                }
                String LatOutString = separated[0];
                String LonOutString = separated[1];

                //PremiosMultiples
                CheckBox CheckPremiosMultiples = findViewById(R.id.checkBox4);
                // Multiple prizes go out as "1" when ticked and as an empty string otherwise.
                if (CheckPremiosMultiples.isChecked()) {
                    PremiosMultiples = "1";
                } else {
                    PremiosMultiples = "";
                }

                // Same per-request queue pattern as the location request: the cache is cleared,
                // and the queue is stopped in whichever callback runs.
                final RequestQueue queue = Volley.newRequestQueue(this);
                String url2 = "https://www.restaurant-api.example/core/cyrelioAPI.php/main/" + idioma;
                queue.getCache().clear();
                // Final copies let the anonymous request read the form values. They freeze what
                // was on screen at tap time, while CodigoPromocional and the image extras are read
                // only when Volley builds the body.
                final String finalFinPromoString = FinPromoString;
                final String finalInicioPromoString = InicioPromoString;
                final String finalDireccioGeolocalitzacioString = DireccioGeolocalitzacioString;
                final String finalDireccioRecollidaString = DireccioRecollidaString;
                final String finalNumeroTotalEmisionsString = NumeroTotalEmisionsString;
                final String finalNumeroPremisGuanyadorsString = NumeroPremisGuanyadorsString;
                final String finalNombrePromoString = NombrePromoString;
                final String finalTextoPromoString = TextoPromoString;
                final String finalCosteString = CosteString;
                final String finalLatOutString = LatOutString;
                final String finalLonOutString = LonOutString;
                final String finalRadio = Radio;
                StringRequest stringRequest=new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();

                        // Replies are handled by form. An empty reply shows error1, a bare integer
                        // shows error2 with the code in parentheses, JSON with Resultado "1" is
                        // success, other JSON shows the server's ErrorTexto, and malformed JSON
                        // shows the parser message.
                        if (response.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            botonEnviar.setEnabled(true);
                        } else {
                            //Comprovar si es un Integer -> Error
                            try {
                                int i = Integer.parseInt(response);
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro2) +" ("+ response+ ")", Toast.LENGTH_LONG).show();
                                botonEnviar.setEnabled(true);
                            } catch (NumberFormatException nfe) {
                                //Es un JSONObject
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    if (jsonObj.getString("Resultado").equals("1")) {

                                        // The unit is saved only after success, so the next visit
                                        // to this screen opens in the unit the promotion was
                                        // created with; commit writes synchronously before
                                        // navigation.
                                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("configuracioprincipal", MODE_PRIVATE).edit();
                                        editor.putString("Distancia", Distancia);
                                        // The next screen receives the server's TokenPromocion.
                                        // This activity is not finished, so it stays on the back
                                        // stack with the button still disabled.
                                        editor.commit(); //No olvides esto!

                                        //Ir a Actividad de Modificar, pasando el Token
                                        Intent intent=new Intent(NuevaPromocion2.this,ActivityModificarPromocion.class);
                                        intent.putExtra("TokenPromo", jsonObj.getString("TokenPromocion"));
                                        startActivity(intent);

                                    } else {
                                        Toast.makeText(getApplicationContext(), jsonObj.getString("ErrorTexto"), Toast.LENGTH_LONG).show();
                                        botonEnviar.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    botonEnviar.setEnabled(true);
                                    e.printStackTrace();

                                    Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error or the 7000 ms timeout shows error3 and re-enables the
                        // button so the user can retry.
                        queue.stop();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        botonEnviar.setEnabled(true);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams(){

                        // The form body combines fixed API fields, the entity, element and user
                        // tokens from preferences, the optional images and every validated form
                        // value.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                        params.put("cyrelioMTD", "8NuevaPromocionRestaurante");

                        SharedPreferences sharedPref = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
                        String Token = sharedPref.getString("TokenElementoActivo", "");
                        params.put("TokenElementoActivo", Token);

                        String TokenEntidad = sharedPref.getString("TokenEntidad", "");
                        params.put("TokenEntidad", TokenEntidad);

                        String TokenUserAPP = sharedPref.getString("TokenUserAPP", "");
                        params.put("TokenUserAPP", TokenUserAPP);

                        // Each image key is sent only when its extra exists. Slots never picked
                        // are omitted, and slots cleared by QuitarImagen are sent as an empty
                        // string.
                        if (getIntent().getStringExtra("FotoPromocion") != null) {
                            String FotoPromocion = getIntent().getStringExtra("FotoPromocion");
                            params.put("FotoPromocion", FotoPromocion);
                        }

                        if (getIntent().getStringExtra("FotoPromocionAntes") != null) {
                            String FotoPromocionAntes = getIntent().getStringExtra("FotoPromocionAntes");
                            params.put("FotoPromocionAntes", FotoPromocionAntes);
                        }

                        if (getIntent().getStringExtra("FotoPromocionPremio") != null) {
                            String FotoPromocionPremio = getIntent().getStringExtra("FotoPromocionPremio");
                            params.put("FotoPromocionPremio", FotoPromocionPremio);
                        }

                        params.put("NombrePromo", finalNombrePromoString);
                        params.put("TextoPromo", finalTextoPromoString);
                        params.put("TraducirNombre", TraducirNombre);
                        params.put("TraducirDescripcion", TraducirDescripcion);
                        params.put("PremiosMultiples", PremiosMultiples);
                        // The promotional code is read from the EditText when Volley builds the
                        // body, not when the button was tapped.
                        params.put("CodigoPromocional", CodigoPromocional.getText().toString());
                        params.put("FechaInicio", finalInicioPromoString);
                        params.put("FechaFin", finalFinPromoString);
                        params.put("NumeroTotalEmisions", finalNumeroTotalEmisionsString);
                        params.put("NumeroPremisGuanyadors", finalNumeroPremisGuanyadorsString);
                        // Empty when the placeholder was still showing at submission, meaning the
                        // prizes have no expiry.
                        params.put("FechaCaducitatPremis", CaducitatPremi);
                        params.put("DireccioRecollida", finalDireccioRecollidaString);
                        params.put("DireccioGeolocalitzacio", finalDireccioGeolocalitzacioString);

                        // Radius, latitude and longitude are all strings taken from the seekbar
                        // and the coordenadas text; the server gets the unit flag next to them to
                        // interpret the radius.
                        params.put("Radio", finalRadio);
                        params.put("Lat", finalLatOutString);
                        params.put("Long", finalLonOutString);
                        params.put("Distancia", Distancia); //Km 1, Millas 2


                        params.put("Coste", finalCosteString);

                        // Promotion type "2", the same value RecalcularCostePromocion sends, so
                        // the cost was calculated for the type being created.
                        params.put("TipoPromocion", "2");

                        params.put("RegistrationGcmToken", "");  //peticion desde app
                        params.put("CreadoDesdeAPP", "1");

                        return params;
                    }
                };
                // One attempt with a 7000 ms timeout, matching the other requests in this class.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, 1.0f));
                queue.add(stringRequest);

            } else {

                // Reached when checkBox3 is not ticked.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.preregistro_error3), Toast.LENGTH_LONG).show();
                botonEnviar.setEnabled(true);

            }
        } else {


            // Reached when any of the eight required fields is blank or a start or end date still
            // shows its placeholder.
            Toast.makeText(NuevaPromocion2.this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            botonEnviar.setEnabled(true);
        }
    }

    public void showDatePickerDialog(View v) {
        // Opens the start-date picker, which writes into textInicio; it shares the tag
        // "datePicker" with the expiry picker.
        DialogFragment newFragment = new NuevaPromocion2.DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void showDatePickerDialog2(View v) {
        // Opens the end-date picker, which writes into textFin under its own tag.
        DialogFragment newFragment = new NuevaPromocion2.DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }

    public void showDatePickerDialogCaducitat(View v) {
        // Opens the prize-expiry picker, which writes into CaducitatPremisData.
        DialogFragment newFragment = new NuevaPromocion2.DatePickerFragmentCaducitat();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void DeleteDataCaducitat(View v) {
        // Restoring the placeholder cancels a chosen expiry; SendModificarPromo turns it into an
        // empty FechaCaducitatPremis.
        TextView textInicio = (TextView) findViewById(R.id.CaducitatPremisData);
        textInicio.setText("yyyy-mm-dd");
    }

    /**
     * Static nested dialog fragment, so the fragment manager can recreate it without an outer
     * instance. It opens on today's date and writes the choice into the host activity's
     * textInicio.
     */
    public static class DatePickerFragmentInicio extends DialogFragment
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
         * DatePicker months are 0-based, so 1 is added before padding; March 5 of year Y arrives
         * as month 2, day 5 and is written "Y-03-05".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            String Smes = NuevaPromocion2.intToString(month + 1, 2);
            String Sdia = NuevaPromocion2.intToString(day, 2);

            // Looks the view up through getActivity, so the date lands in whichever activity hosts
            // the fragment and has a view with that id.
            TextView textInicio = (TextView) getActivity().findViewById(R.id.textInicio);
            textInicio.setText(year + "-" + Smes + "-" + Sdia);
        }
    }

    /**
     * Same pattern as the start picker: opens on today and writes yyyy-MM-dd into textFin.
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
         * Month plus 1 and two-digit padding give the same text format the submit validation
         * compares against its placeholder.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            String Smes = NuevaPromocion2.intToString(month + 1, 2);
            String Sdia = NuevaPromocion2.intToString(day, 2);

            TextView textFin = (TextView) getActivity().findViewById(R.id.textFin);
            textFin.setText(year + "-" + Smes + "-" + Sdia);
        }
    }

    /**
     * Same pattern for the prize expiry, writing into CaducitatPremisData; DeleteDataCaducitat can
     * undo the choice.
     */
    public static class DatePickerFragmentCaducitat extends DialogFragment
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
         * Same month offset and padding as the other pickers, so all three date fields share one
         * format.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            String Smes = NuevaPromocion2.intToString(month + 1, 2);
            String Sdia = NuevaPromocion2.intToString(day, 2);

            TextView textInicio = (TextView) getActivity().findViewById(R.id.CaducitatPremisData);
            textInicio.setText(year + "-" + Smes + "-" + Sdia);
        }
    }

    //Funcio per afegir 0 a l'inici.
    public static String intToString(int num, int digits) {
        // Left-pads with zeros up to the given width: 7 with width 2 gives "07", 12 stays "12",
        // and 123 is returned unchanged because it is already longer.
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;
        return output;
    }

    /**
     * Routes to the overridden onBackPressed, so the on-screen back image and the system back
     * button go to the same place.
     */
    public void back(View v){
        onBackPressed();
    }

    public void goHome(View v){
        // Starts MainActivity on top of the stack; this screen is not finished.
        Intent intent =new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Geocodes the typed address and draws a circle at zoom 9 around the first match. It then
     * stores the coordinates and sets the seekbar to 10 (km or miles, as selected). A blank
     * address or no match only shows a toast.
     */
    public void PosicionarDireccion(View v) {

        // Reads the typed participant-area address; a blank value only triggers the toast below.
        EditText GeolocalitzaciParticipants = findViewById(R.id.GeolocalitzaciParticipants);
        String GeolocalitzaciParticipantsString = GeolocalitzaciParticipants.getText().toString();

        if (GeolocalitzaciParticipantsString.trim().equals("")) {

            Toast.makeText(getApplicationContext(), "Debes escribir una dirección antes de posicionarla", Toast.LENGTH_LONG).show();

        } else {

            // getLocationFromAddress runs synchronously on this UI thread, so the screen waits for
            // the geocoder before the map moves.
            LatLng GeolocalitzaciParticipants2 = getLocationFromAddress(getApplicationContext(), GeolocalitzaciParticipantsString);

            // A null result covers no match, an empty list and a geocoder I/O failure; all three
            // show the same no-address toast.
            if (GeolocalitzaciParticipants2 == null) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_nueres_nodir), Toast.LENGTH_LONG).show();

            } else {

                // Draws an immediate 10000 m circle at zoom 9 on the match, which MostrarKm or
                // MostrarMillas below then redraws to match the seekbar.
                mMap.clear();
                mMap.addCircle(new CircleOptions()
                        .center(GeolocalitzaciParticipants2)
                        .radius(10000) //10km=10000
                        .fillColor(Color.TRANSPARENT)
                        .strokeWidth(6));

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(GeolocalitzaciParticipants2, 9));

                //Actualizar Coordenadas
                TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
                // Storing "lat,lng" here replaces the restaurant position, so later redraws and
                // the submitted Lat and Long follow the typed address.
                coordenadas.setText(String.valueOf(GeolocalitzaciParticipants2.latitude)+","+String.valueOf(GeolocalitzaciParticipants2.longitude));

                //Actualizar Progress Bar
                SeekBar seekBar = (SeekBar) findViewById(R.id.RadiParticipants);
                // setProgress calls onProgressChanged but not onStopTrackingTouch; the circle is
                // redrawn below. The seekbar listener's stored value becomes 10.
                seekBar.setProgress(10);

                // Labels the 10 in the selected unit and redraws the circle to match it.
                if (Distancia.equals("2")) MostrarMillas(); else MostrarKm();
            }
        }
    }

    /**
     * Asks the server for the promotion cost. The emission count and promotional code are captured
     * at tap time. A successful reply writes CosteConMoneda into Coste, which is the value
     * SendModificarPromo checks before it will submit.
     */
    public void RecalcularCostePromocion(View v) {

        /*recuperamos idioma*/
        final SharedPreferences prefs = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        String idioma = prefs.getString("IdiomaAPP", "");

        // The cost button is disabled while the request runs and re-enabled on every outcome,
        // including success.
        final ImageView botonEnviar = findViewById(R.id.CalculaCosteBtn);
        botonEnviar.setEnabled(false);

        EditText CodigoPromocional = findViewById(R.id.CodigoPromocional);

        EditText NumeroTotalEmisions = findViewById(R.id.NumeroTotalEmisions);

        final SharedPreferences sharedPref = getSharedPreferences("configuracioprincipal", MODE_PRIVATE);
        final String tokenRestaurante = sharedPref.getString("TokenElementoActivo", "");

        // Final copies give the anonymous request the values typed at tap time.
        final String CodigoPromocionalString = CodigoPromocional.getText().toString();
        final String NumeroTotalEmisionsString = NumeroTotalEmisions.getText().toString();

        // An empty count or exactly "0" is rejected locally without a request.
        if (NumeroTotalEmisionsString.equals("") || NumeroTotalEmisionsString.equals("0")) {

            Toast.makeText(getApplicationContext(), "Para calcular el coste debes indicar el número total de emisiones", Toast.LENGTH_LONG).show();
            botonEnviar.setEnabled(true);
            return;
        }

        // Same per-request queue pattern: the cache is cleared first, and the queue is stopped in
        // whichever callback runs.
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url2 = "https://www.restaurant-api.example/core/cyrelioAPI.php/main/" + idioma;
        queue.getCache().clear();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();

                // Error handling matches SendModificarPromo. An empty reply shows error1 and a
                // bare integer shows error2 with the code; only JSON with ResultadoCalculo "1"
                // updates the cost.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    botonEnviar.setEnabled(true);
                } else {
                    //Comprovar si es un Integer -> Error
                    try {
                        // Parsing as an int is the error-code test, and the JSON path lives in the
                        // NumberFormatException branch.
                        int i = Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro2) +" ("+ response+ ")", Toast.LENGTH_LONG).show();
                        botonEnviar.setEnabled(true);
                    } catch (NumberFormatException nfe) {
                        //Es un JSONObject
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // This request answers with ResultadoCalculo, not the Resultado key
                            // the other requests use.
                            if (jsonObj.getString("ResultadoCalculo").equals("1")) {

                                botonEnviar.setEnabled(true);
                                TextView Coste = (TextView) findViewById(R.id.Coste);
                                // The text is shown as the server formats it, currency included,
                                // and is sent back unchanged as Coste on submission.
                                Coste.setText(jsonObj.getString("CosteConMoneda"));


                            } else {
                                botonEnviar.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            botonEnviar.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout shows error3 and leaves the previous cost text in
                // place.
                queue.stop();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                botonEnviar.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams(){

                // Form body: the fixed TokenNS, the method 8RecalcularCostePromocion, the
                // restaurant token, the code, the emission count and promotion type "2".
                Map<String, String>  params = new HashMap<String, String>();

                params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                params.put("cyrelioMTD", "8RecalcularCostePromocion");
                params.put("TokenRestaurante", tokenRestaurante);
                params.put("CodigoPromocional", CodigoPromocionalString);
                params.put("TipoPromocion", "2");
                params.put("Emisiones", NumeroTotalEmisionsString);

                params.put("CreadoDesdeAPP", "1");

                return params;
            }
        };
        // One attempt with a 7000 ms timeout, as for the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 0, 1.0f));
        queue.add(stringRequest);

    }

    /**
     * Replaces the default back behaviour. It opens SeleccionaTipoPromocion instead of finishing,
     * so this screen stays on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, SeleccionaTipoPromocion.class);
        startActivity(intent);
    }

    public class WebAppInterface {
        /**
         * Context used for toasts; onCreate passes this activity.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // Keeps the context given by onCreate for showToast.
            mContext = c;
        }

        /**
         * Lets the page show a short toast with any text it passes in.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Called by the ad page when a banner is tapped; it reports the banner id and promotion
         * token through a redirect URL.
         */
        @SuppressLint("ResourceAsColor")
        @JavascriptInterface
        public void ClickBanner(String ID, String token) {
            //Abrir la pagina del banner en el navegador
            String idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            // The redirect URL carries the language in its path and the banner id, the promotion
            // token and the stored user token in its query.
            String url2="https://www.restaurant-api.example/core/8Redirecciones.php/main/"+idioma+"?to=PromoBanner&idStat="+ID+"&TokenPromo="+token+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP", "");

            // Opens the redirect in an external viewer rather than the WebView; unlike
            // shouldOverrideUrlLoading, ActivityNotFoundException is not caught here.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
            startActivity(myIntent);

        }
    }

}
