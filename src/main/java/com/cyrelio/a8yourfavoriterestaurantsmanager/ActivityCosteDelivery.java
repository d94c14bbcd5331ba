/*
 * Edits distance-based cost and discount settings stored on a backend: a maximum radius drawn as a
 * circle on a map, a distance and price limit, an additional-distance price and discount fields,
 * in kilometres or miles. onCreate picks the unit from shared preferences, loads an ad page into a
 * WebView, starts the map and posts a load request whose response fills the fields, the slider and
 * a "lat,lon" coordinates text. That Distancia value ("1" kilometres, "2" miles), the slider
 * progress and the coordinates text are the shared state from which ActualizarMapaRadio redraws
 * the circle and picks a zoom through getZoomLevel, whether called from the slider, the unit
 * buttons, the load response or onMapReady. Button handlers save the settings and price a
 * promotion through the same lazily created Volley queue, and geocode a typed address onto the
 * map. Image picking, camera capture and date picker helpers sit alongside.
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnMapReadyCallback lets the map fragment hand the GoogleMap to onMapReady; onMarkerClick returns
 * false, so any marker tap keeps the map's default behaviour.
 */
public class ActivityCosteDelivery extends AppCompatActivity implements OnMapReadyCallback  , GoogleMap.OnMarkerClickListener {
    /**
     * Request code sent with the image chooser; onActivityResult compares against it to tell a
     * gallery pick apart from the camera, which uses request code 0.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Holds the bitmap from the latest camera capture, assigned in the camera branch of
     * onActivityResult.
     */
    Bitmap bmp;
    /**
     * Camera capture intent; both launch paths, in checkCameraPermission and
     * onRequestPermissionsResult, assign it just before starting it.
     */
    Intent i;
    /**
     * Permission request codes that onRequestPermissionsResult switches on to resume the camera or
     * the file chooser after a grant. They reuse small numbers also used as activity request
     * codes, but permission results and activity results arrive through separate callbacks, so the
     * values don't collide.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;
    /**
     * Unit selector: "1" means kilometres and "2" miles. onCreate normalises the stored preference
     * to one of these, the radio buttons, the load response and the save handler overwrite it, and
     * the slider label, ActualizarMapaRadio, getZoomLevel and PosicionarDireccion read it to
     * choose metres per unit and label text.
     */
    private String Distancia;
    /**
     * Maximum radius as text in the selected unit; the load response divides the server's value by
     * 1.60934 when Distancia is "2" and rounds it to two decimals.
     */
    private String RadioMaximo;
    /**
     * Distance limit shown in the EditHasta field, converted the same way as RadioMaximo.
     */
    private String DistanciaEstablecimiento;

    static String TraducirNombre;
    static String TraducirDescripcion;
    static final int cons=0;
    /**
     * Null until onMapReady runs; ActualizarMapaRadio and the load response check it before
     * drawing.
     */
    private GoogleMap mMap;
    /**
     * Created on first use by getQueue and shared by the load, save and cost requests.
     */
    private RequestQueue mQueue;

    /**
     * Creates the queue on the first call and returns the same one afterwards, so all requests
     * from this activity share one cache and one set of dispatcher threads.
     */
    private RequestQueue getQueue() {
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        return mQueue;
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity that never created a queue, such as one that took the
        // permission branch in onCreate; otherwise the queue's dispatchers are stopped as the
        // activity goes away.
        if (mQueue != null) mQueue.stop();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // Language code from preferences, used as the last path segment of the backend URLs built
        // on this screen.
        final String idioma = prefs.getString("IdiomaAPP", "");

        //Primera vista mirar si tenim internet
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the INTERNET permission only the permission screen is started; no layout is
            // set, no listener is attached and no request is sent from this activity.
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);

        }else{
            Context context;

            // The layout must be set before any findViewById below and before MostrarKm or
            // MostrarMillas, which read the slider and labels from it.
            setContentView(R.layout.costedelivery);

            // Last stored device position, passed to the ad page as LaT and LoN; both default to
            // empty text.
            String Lat = this.getSharedPreferences(
                    "configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String Lon = this.getSharedPreferences(
                    "configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            RadioButton rb_km = (RadioButton) findViewById(R.id.radio_km);
            RadioButton rb_millas = (RadioButton) findViewById(R.id.radio_millas);
            Distancia = this.getSharedPreferences(
                    "configuracioprincipal", Context.MODE_PRIVATE).getString("Distancia", "");
            // A missing, empty or "1" preference means kilometres; any other stored value is
            // treated as miles and normalised to "2", so later equality checks only ever meet
            // these two values.
            if(Distancia == null || Distancia.equals("1") || Distancia.equals("")){
                Distancia = "1";
                // Checking a button in code doesn't fire its OnClickListener, so the matching
                // Mostrar method is called here to set the labels.
                rb_km.setChecked(true);
                MostrarKm();
            }else{
                Distancia = "2";
                rb_millas.setChecked(true);
                MostrarMillas();
            }

            // A tap only switches the displayed unit and redraws; the slider keeps its number, so
            // 5 km becomes 5 miles rather than being converted. The choice reaches preferences
            // only when a load or save succeeds.
            rb_km.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Distancia = "1";
                    MostrarKm();
                }
            });

            rb_millas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Distancia = "2";
                    MostrarMillas();
                }
            });

            // Screen size in pixels, sent to the ad page as w and h.
            int widthcontainer = getResources().getDisplayMetrics().widthPixels;
            int heightcontainer = getResources().getDisplayMetrics().heightPixels;
            final String tokenuser = this.getSharedPreferences(
                    "configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            WebView mWebView = (WebView) findViewById(R.id.WebViewPublicidad);
            // Clearing the cache makes each visit load the ad page from the server again;
            // JavaScript is enabled so the page can run and call the interface added below.
            mWebView.clearCache(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Exposes the WebAppInterface methods to page scripts under the global name Android.
            mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            String Parametres = "Vista=8VistaPubli";
            // Query string: the page view name, user token, screen size, fixed a and p values and
            // the stored position, appended to the language-specific path.
            Parametres = Parametres + "&TokenUserApp=" + tokenuser + "&w=" + widthcontainer + "&h=" + heightcontainer + "&a=2&p=M10&LaT=" + Lat + "&LoN=" + Lon;
            String url = "https://www.backend.example/core/8VistasManager.php/main/" + idioma + "?" + Parametres;
            // Pages over https on the backend host stay inside this WebView; any other link is
            // handed to an external app, and returning true stops the WebView loading it even when
            // no app can open it.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No application available to open this link
                    }
                    return true;
                }
            });
            mWebView.loadUrl(url);

            String TokenZona = getIntent().getStringExtra("TokenZona");
            String NombreZona = getIntent().getStringExtra("NombreZona");

            // Maps the stored currency name to 0, 1 or 2; any other value, including the empty
            // default, leaves 0.
            int Idioma = 0;
            String valor = this.getSharedPreferences(
                    "configuracioprincipal", Context.MODE_PRIVATE).getString("Moneda", "");
            switch (valor) {
                case "euros":  Idioma = 0;
                    break;
                case "dollars":  Idioma = 1;
                    break;
                case "libres":  Idioma = 2;
                    break;
            }

            context = 	getApplicationContext() ;
            SharedPreferences prefs2 = context.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

            //Imagen para añadir
            ImageView boto_add = (ImageView) findViewById(R.id.botoadd);
            ImageView home = (ImageView) findViewById(R.id.home);
            ImageView atras = (ImageView) findViewById(R.id.atras);
            // Dims the add button to half alpha while pressed and restores full alpha on release
            // or cancel. Returning false leaves the event unconsumed, so the view's own click
            // handling still runs.
            boto_add.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128); // 128 = 0.5
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Same press feedback for the home button.
            home.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128); // 128 = 0.5
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Same press feedback for the back button.
            atras.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(128); // 128 = 0.5
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) view;
                            view1.getDrawable().setAlpha(255);
                            view1.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.MapViewFragment);
            // The map arrives asynchronously in onMapReady; until then mMap stays null and redraws
            // are skipped.
            mapFragment.getMapAsync(this);

            final ScrollView mainScrollView = (ScrollView) findViewById(R.id.ScrollView);

            // The touch handler on this image keeps the enclosing ScrollView from taking over
            // drags that belong to the map.
            ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

            // Down and move return false so this image doesn't consume the event; up re-enables
            // interception and consumes it. Any other action, such as cancel, is consumed without
            // changing the interception flag.
            transparentImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Keep the ScrollView from intercepting touch events over the map.
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;

                        default:
                            return true;
                    }
                }
            });

            // The slider position is tracked as it moves, but the label and circle are redrawn
            // only when the finger is lifted.
            final SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // A double, so the label built from it reads like "7.0" followed by the unit,
                // while MostrarKm and MostrarMillas print the whole-number progress.
                double progressChangedValue = 0;

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    progressChangedValue = progress;
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // A drag that ends at 0 snaps the slider to 1, leaving a radius of one unit. The
                // label picks the unit string from Distancia, then ActualizarMapaRadio redraws the
                // circle from the new progress.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    TextView DistanciaTit = (TextView)findViewById(R.id.DistanciaTit);
                    if(progressChangedValue == 0){
                        seekBar.setProgress(1);
                        progressChangedValue = 1;
                    }
                    if("2".equals(Distancia))
                        DistanciaTit.setText(progressChangedValue + " " + getResources().getString(R.string.distancia_millas));
                    else
                        DistanciaTit.setText(progressChangedValue + " " + getResources().getString(R.string.distancia_km));
                    ActualizarMapaRadio();


                }
            });

            RequestQueue queue = getQueue();
            // All API calls post to the same endpoint; the cyrelioMTD parameter in getParams
            // selects the operation.
            final String url2 = "https://www.backend.example/core/api.php/main/" + idioma;

            // The queue is shared by the screen, and its cache is emptied before the request is
            // added.
            queue.getCache().clear();

            // Load request. An empty response, or one that parses as an integer, is ignored
            // without a message; any other text is parsed as JSON, and only Resultado "1" fills
            // the screen.
            StringRequest MyStringRequest2 = new StringRequest(Request.Method.POST, url2,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(response.isEmpty()){
                                } else{
                                try{
                                    int Numero = Integer.parseInt(response);
                                    } catch (NumberFormatException nfe){
                                    //No es un numero, todo normal
                                    try {
                                        // Parse your request response in spcific keys
                                        JSONObject obj_ = new JSONObject(response);
                                        String Resultado = obj_.getString("Resultado");
                                        if(Resultado.equals("1")){
                                            // The server's unit overrides the preference read in
                                            // onCreate; the matching button is checked and the
                                            // labels switched before the values below are
                                            // converted.
                                            Distancia = obj_.getString("Distancia");
                                            (Distancia.equals("2") ? rb_millas : rb_km).setChecked(true);
                                            if (Distancia.equals("2")) MostrarMillas(); else MostrarKm();
                                            EditText Hasta = (EditText)findViewById(R.id.EditHasta);
                                            if(Distancia.equals("2")){
                                                // Server distances are divided by 1.60934 for miles;
                                                // for example 12 becomes 7.4565 and is formatted as
                                                // "7.46". String.format follows the default locale,
                                                // so the text can carry a comma as decimal
                                                // separator.
                                                DistanciaEstablecimiento = String.format("%.2f", Double.parseDouble(obj_.getString("Hasta")) / 1.60934);
                                                RadioMaximo = String.format("%.2f", Double.parseDouble(obj_.getString("RadioMaximo")) / 1.60934);
                                            }else{
                                                // In kilometres the server's text is shown
                                                // unchanged.
                                                DistanciaEstablecimiento = obj_.getString("Hasta");
                                                RadioMaximo = obj_.getString("RadioMaximo");
                                            }
                                            Hasta.setText(DistanciaEstablecimiento);
                                            EditText HastaPrecio = (EditText)findViewById(R.id.EditHastaPrecio);
                                            // The remaining price and discount fields are copied
                                            // straight from their keys; getString throws
                                            // JSONException for a missing key, and fields already
                                            // set above keep their new text.
                                            HastaPrecio.setText(obj_.getString("Campo167"));
                                            EditText kmAdicional = (EditText)findViewById(R.id.EditkmAdicional);
                                            kmAdicional.setText(obj_.getString("Campo168"));
                                            EditText DescuentoHasta = (EditText)findViewById(R.id.EditHastaDescuento);
                                            DescuentoHasta.setText(obj_.getString("Campo169"));
                                            EditText DescuentoHastaPorcen = (EditText)findViewById(R.id.HastaDescuentoPrecioDescuento);
                                            DescuentoHastaPorcen.setText(obj_.getString("Campo170"));
                                            EditText DescuentoCada = (EditText)findViewById(R.id.EditHastaCadaDescuento);
                                            DescuentoCada.setText(obj_.getString("Campo171"));
                                            EditText DescuentoCadaPorcen = (EditText)findViewById(R.id.EditCadaDescuentoPrecio);
                                            DescuentoCadaPorcen.setText(obj_.getString("Campo172"));

                                            Context context2;
                                            context2 = 	getApplicationContext() ;
                                            SharedPreferences prefs3 = context2.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor3 = prefs3.edit();
                                            // commit writes synchronously, so the server's unit is
                                            // stored before the rest of the response is applied
                                            // and the next onCreate starts in it.
                                            editor3.putString("Distancia", Distancia);
                                            editor3.commit();

                                            SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
                                            // Commas are replaced so text formatted in a comma
                                            // locale still parses; the slider then takes the whole
                                            // part, so "7.46" sets progress 7 while the label
                                            // below shows 7.46.
                                            double dNum = Double.parseDouble(RadioMaximo.replace(",","."));
                                            Double d = dNum; // auto boxing
                                            seek.setProgress(d.intValue());
                                            TextView DistanciaTit = (TextView)findViewById(R.id.DistanciaTit);
                                            if(Distancia.equals("2"))
                                                DistanciaTit.setText(RadioMaximo + " " + getResources().getString(R.string.distancia_millas));
                                            else
                                                DistanciaTit.setText(RadioMaximo + " " + getResources().getString(R.string.distancia_km));
                                            double LatUbicacion,LonUbicacion;
                                            // An empty Lat or Lon falls back to a fixed position
                                            // so the map always has a centre.
                                            if(obj_.getString("Lat").equals("") || obj_.getString("Lon").equals("")){
                                                LatUbicacion = 41.40419319265595;
                                                LonUbicacion = 2.1748385956327363;
                                            }else{
                                                LatUbicacion = Double.parseDouble(obj_.getString("Lat"));
                                                LonUbicacion = Double.parseDouble(obj_.getString("Lon"));
                                            }

                                            LatLng location = new LatLng(LatUbicacion, LonUbicacion);
                                            // mMap is assigned only in onMapReady. If the map has
                                            // not been delivered yet, drawing is skipped here and
                                            // onMapReady draws it from the coordinates text.
                                            if (mMap != null) {
                                                // Provisional 10000 m circle at zoom 9;
                                                // ActualizarMapaRadio below replaces it with the
                                                // slider's radius and zoom once the coordinates text
                                                // is written.
                                                mMap.clear();
                                                mMap.addCircle(new CircleOptions()
                                                        .center(location)
                                                        .radius(10000)
                                                        .fillColor(Color.TRANSPARENT)
                                                        .strokeWidth(6));
                                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 9));
                                            }
                                            TextView coordenades = (TextView)findViewById(R.id.coordenadas);
                                            // Written before ActualizarMapaRadio, which reads the
                                            // position back from this text as "lat,lon"; swapping
                                            // the two lines would redraw at the previous position
                                            // or not at all.
                                            coordenades.setText(LatUbicacion + "," + LonUbicacion);
                                            ActualizarMapaRadio();
                                            }
                                        }

                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            // Shows the parser's message and cause, for instance
                                            // for a missing key or a body that isn't JSON.
                                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure or error status shows a generic message; the form
                            // keeps whatever onCreate set.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3) ,Toast.LENGTH_LONG).show();
                        }
                    }
            )  {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    // Only the operation name, a fixed TokenNS value and two tokens from
                    // preferences are sent; getParams runs when Volley builds the body, so the
                    // preferences are read at that moment.
                    MyData.put("TokenNS", "YOUR_TOKEN_NS");
                    MyData.put("cyrelioMTD", "8ObtenerCosteDelivery");
                    MyData.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    MyData.put("TokenEntidad", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    MyData.put("RegistrationGcmToken", "");
                    MyData.put("CreadoDesdeAPP", "1");
                    return MyData;
                }
            };


            // Unlike the save and cost requests, this one keeps Volley's default retry policy.
            queue.add(MyStringRequest2);
        }
    }

    /**
     * Redraws the circle from the slider progress, the "lat,lon" coordinates text and Distancia.
     * The radius in metres is progress times 1609.34 for miles or times 1000 for kilometres, so
     * progress 4 gives 6437.36 m or 4000 m. mMap.clear removes earlier shapes first, so only one
     * circle remains.
     */
    private void ActualizarMapaRadio(){
        SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
        double ValorSelecionado = seek.getProgress();
        TextView coordenadas = (TextView)findViewById(R.id.coordenadas);

        // The map is touched only once it is ready and "lat,lon" text exists. MostrarKm and
        // MostrarMillas call this from onCreate, possibly before onMapReady has set mMap, and this
        // check is what skips the map then.
        if(mMap != null && !coordenadas.getText().toString().equals("")){
            String LatLon = coordenadas.getText().toString();


            // The text is written by the load response and PosicionarDireccion by concatenating
            // two doubles, whose string form has no comma, so the split yields latitude then
            // longitude.
            String[] separated = LatLon.split(",");
            double LatUbicacion,LonUbicacion;
            LatUbicacion = Double.parseDouble(separated[0]);
            LonUbicacion = Double.parseDouble(separated[1]);
            LatLng location = new LatLng(LatUbicacion, LonUbicacion);
            mMap.clear();
            double radius = (Distancia.equals("2")?(1609.34 * ValorSelecionado):(1000 * ValorSelecionado));
            Circle circle = mMap.addCircle(new CircleOptions()
                    .center(location)
                    .radius(radius)
                    .fillColor(Color.TRANSPARENT)
                    .strokeWidth(6));
            // Zoom is chosen from the circle's radius; larger radii give an equal or lower zoom.
            float zoom = getZoomLevel(circle);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
        }



    }

    /**
     * Converts the radius back to the selected unit and takes the zoom of the first band whose
     * upper bound exceeds it. In miles 6437.36 m gives scale 4 and zoom 10.7; in kilometres 4000 m
     * gives scale 4 and zoom 11. A null circle returns 0.
     */
    public float getZoomLevel(Circle circle) {
        float zoomLevel=0;
        if (circle != null){
            double radius = circle.getRadius();
            // Distancia is read again here; ActualizarMapaRadio built the radius from the same
            // value, so the unit of the scale matches the unit of the radius.
            if(Distancia.equals("2")){
                double scale = radius/1609.34;
                if(scale < 2){
                    zoomLevel = 11.9f;
                }
                else if(scale < 3){
                    zoomLevel = 11.7f;
                }
                else if(scale < 5){
                    zoomLevel = 10.7f;
                }
                else if(scale < 7){
                    zoomLevel = 9.4f;
                }
                else if(scale < 10){
                    zoomLevel = 9f;
                }
                else if(scale < 15){
                    zoomLevel = 8.6f;
                }
                else if(scale < 20){
                    zoomLevel = 8.1f;
                }
                else if(scale < 25){
                    zoomLevel = 8f;
                }
                else if(scale < 30){
                    zoomLevel = 7.8f;
                }
                else if(scale < 35){
                    zoomLevel = 7.6f;
                }
                else if(scale < 40){
                    zoomLevel = 7.5f;
                }
                else if(scale < 45){
                    zoomLevel = 7.2f;
                }
                else if(scale < 50){
                    zoomLevel = 6.9f;
                }
                else if(scale < 60){
                    zoomLevel = 6.7f;
                }
                else if(scale < 70){
                    zoomLevel = 6.5f;
                }
                else if(scale < 80){
                    zoomLevel = 6.3f;
                }
                else if(scale < 90){
                    zoomLevel = 6.0f;
                }
                else
                {
                    // Radii of 90 miles or more all share zoom 5.8.
                    zoomLevel = 5.8f;
                }

            }
            else{
                // Kilometre bands; 15 km, for example, falls in the under-20 band and gives 9.3.
                double scale = radius/1000;
                if(scale < 2){
                    zoomLevel = 13f;
                }
                else if(scale < 3){
                    zoomLevel = 12f;
                }
                else if(scale < 5){
                    zoomLevel = 11f;
                }
                else if(scale < 7){
                    zoomLevel = 10.5f;
                }
                else if(scale < 10){
                    zoomLevel = 10f;
                }
                else if(scale < 20){
                    zoomLevel = 9.3f;
                }
                else if(scale < 25){
                    zoomLevel = 8.7f;
                }
                else if(scale < 30){
                    zoomLevel = 8.5f;
                }
                else if(scale < 35){
                    zoomLevel = 8.3f;
                }
                else if(scale < 40){
                    zoomLevel = 8f;
                }
                else if(scale < 45){
                    zoomLevel = 7.7f;
                }
                else if(scale < 50){
                    zoomLevel = 7.5f;
                }
                else if(scale < 60){
                    zoomLevel = 7.5f;
                }
                else if(scale < 70){
                    zoomLevel = 7f;
                }
                else if(scale < 80){
                    zoomLevel = 6.7f;
                }
                else if(scale < 90){
                    zoomLevel = 6.5f;
                }
                else
                {
                    // Radii of 90 km or more all share zoom 6.3.
                    zoomLevel = 6.3f;
                }
            }
        }
        return zoomLevel;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    /**
     * Geocodes free text with the platform Geocoder, asking for up to five matches and using only
     * the first. A null or empty list returns null, and an IOException is only logged, leaving p1
     * null. getFromLocationName is synchronous, so the calling thread waits for the lookup.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address==null) {
                return null;
            }
            if(address.size()==0) {
                return null;
            }
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Scroll and zoom gestures are disabled here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before ActualizarMapaRadio, which skips drawing while mMap is null.
        mMap = googleMap;
        // The camera is moved only by code, from the slider, the unit buttons, the address lookup,
        // the load response and here when the map arrives.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // Draws at once if the load response has already written the coordinates text.
        ActualizarMapaRadio();
    }

    /**
     * Sets the unit labels and the radius label for kilometres from the slider's whole-number
     * progress, then redraws. Distancia isn't changed here; callers set it first because
     * ActualizarMapaRadio reads it.
     */
    private void MostrarKm(){
        TextView hastakm = (TextView)findViewById(R.id.HastaKm);
        hastakm.setText(getResources().getString(R.string.distancia_km));

        TextView kmadicional = (TextView)findViewById(R.id.kmAdicional);
        kmadicional.setText(getResources().getString(R.string.delivery_kmadicional));

        TextView DistanciaTit = (TextView)findViewById(R.id.DistanciaTit);
        SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
        int ValorSelecionado = seek.getProgress();
        DistanciaTit.setText(ValorSelecionado + " " + getResources().getString(R.string.distancia_km));

        ActualizarMapaRadio();
    }

    /**
     * Miles counterpart of MostrarKm; the additional-distance label gets the same string in both.
     */
    private void MostrarMillas(){
        TextView hastakm = (TextView)findViewById(R.id.HastaKm);
        hastakm.setText(getResources().getString(R.string.distancia_millas));

        TextView kmadicional = (TextView)findViewById(R.id.kmAdicional);
        kmadicional.setText(getResources().getString(R.string.delivery_kmadicional));

        TextView DistanciaTit = (TextView)findViewById(R.id.DistanciaTit);
        SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
        int ValorSelecionado = seek.getProgress();
        DistanciaTit.setText(ValorSelecionado + " " + getResources().getString(R.string.distancia_millas));
        ActualizarMapaRadio();
    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes with DEFAULT flags, which wrap long
     * output across lines.
     */
    public String getStringImagen(Bitmap bmp){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageBytes = stream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Offers a chooser over any image type; the pick returns to onActivityResult with
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.act_select_imagen)), PICK_IMAGE_REQUEST);
    }

    /**
     * With the permission held the camera starts at once; otherwise a notice is shown and the
     * permission requested, and onRequestPermissionsResult starts the camera after a grant. Both
     * paths use activity request code 0, which onActivityResult's camera branch handles.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nocam));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        } else {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sicam));
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(i, 0);
        }
    }

    /**
     * Same pattern for storage permission in front of the gallery chooser; request code 2 routes
     * the grant back here.
     */
    private void checkExternalPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal), Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_EXTERNAL);

        } else {
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();
        }

    }

    /**
     * Only the first grant result is checked, as each request asks for a single permission; a
     * denial or an empty result array does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(i, 0);
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_EXTERNAL:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera capture returns early; otherwise it would fall through to the camera
        // branch below.
        if (requestCode == 0 && resultCode == RESULT_CANCELED)
        {
            return;
        }

        // Gallery branch: needs request code 1, RESULT_OK and a content Uri, from which the image
        // is decoded through the content resolver.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null){
            Uri filePath = data.getData();

            if(filePath.getPath() != null){
                //Getting the Bitmap from Gallery
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                //Dimensionate the thumbnail's image.

                int newWidth = 300;
                // The thumbnail is stretched to exactly 300 by 50 pixels; each axis scales on its
                // own, so a 600 by 400 image uses factors 0.5 and 0.125 and loses its aspect
                // ratio.
                int newHeight = 50;
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);
                // recreate the new Bitmap
                bmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
                        matrix, false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image=stream.toByteArray();

                String ImagenString = Base64.encodeToString(image, Base64.DEFAULT);
                ImageView thumb1 = (ImageView)findViewById(R.id.thumb1);
                thumb1.setImageBitmap(bmp);
                // The PNG Base64 text is stored as the FotoPromocion extra on this activity's own
                // intent rather than in a field.
                ActivityCosteDelivery.this.getIntent().putExtra("FotoPromocion",ImagenString);
                TextView ImagenExplain = (TextView)findViewById(R.id.ImagenExplain);
                ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));

            }
        } else{
            // Every other result, apart from the cancelled request 0 handled above, is read as a
            // camera capture whose small bitmap sits in the "data" extra.
            Bundle extras = data.getExtras();
            bmp = (Bitmap) extras.get("data");
            // An empty Matrix is the identity, so the copy below keeps the capture's own width and
            // height.
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // create a matrix object
            Matrix matrix = new Matrix();
            // recreate the new Bitmap
            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
                    matrix, false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] image=stream.toByteArray();

            String ImagenString = Base64.encodeToString(image, Base64.DEFAULT);
            ImageView thumb1 = (ImageView)findViewById(R.id.thumb1);
            thumb1.setImageBitmap(bmp);
            // Same extra key as the gallery branch, so the intent holds whichever image arrived
            // last.
            ActivityCosteDelivery.this.getIntent().putExtra("FotoPromocion", ImagenString);
            TextView ImagenExplain = (TextView)findViewById(R.id.ImagenExplain);
            ImagenExplain.setText(getResources().getString(R.string._act_modpla_imgact));
        }
    }

    /**
     * Inner class, so it uses the enclosing activity's preferences and startActivity; only methods
     * annotated with JavascriptInterface are callable from page scripts.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows whatever text the page passes, for the short toast duration.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public void ClickBanner(String IdStat,String TokenPromo) {

            String url = "";
            SharedPreferences preferencies = getSharedPreferences("configuracioprincipal" ,MODE_PRIVATE);
            String tokenuser = preferencies.getString("TokenUserAPP", "");
            String idioma = getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            url = "https://www.backend.example/core/8Redirecciones.php/main/" + idioma + "?to=PromoBanner";
            url = url + "&idStat=" + IdStat+ "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + tokenuser;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

    }

    /**
     * Fetches a bitmap from the first URL on a background thread and shows it in both image views.
     * Any exception is logged and yields null, which clears both views.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ImageView bmImage2;

        public DownloadImageTask(ImageView bmImage,ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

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
         * Runs on the main thread, where the views may be updated.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }

    /**
     * Hides the keyboard only while an input method is accepting text, using the window token of
     * the focused view.
     */
    public static void hideSoftKeyboard(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if ( inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
        }
    }

    /**
     * Saves the form. The add button is disabled while the request runs, and every outcome path,
     * including failed validation, re-enables it.
     */
    public void SendGuardarCoste (View v){
        hideSoftKeyboard(this);
        ImageView boto_add = (ImageView) findViewById(R.id.botoadd);
        boto_add.setEnabled(false);
        final String idioma = this.getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        // Slider progress as a double string, so progress 7 is sent as "7.0".
        final String RadioMaximoGuardar = Double.toString(((SeekBar)findViewById(R.id.RadiParticipants)).getProgress());
        final String Hasta = ((EditText) findViewById(R.id.EditHasta)).getText().toString();
        final String CosteHasta = ((EditText) findViewById(R.id.EditHastaPrecio)).getText().toString();
        final String KmAdicional = ((EditText) findViewById(R.id.EditkmAdicional)).getText().toString();
        final String DescuentoHasta = ((EditText) findViewById(R.id.EditHastaDescuento)).getText().toString();
        final String DescuentoHastaPorcen = ((EditText) findViewById(R.id.HastaDescuentoPrecioDescuento)).getText().toString();
        final String DescuentoCada = ((EditText) findViewById(R.id.EditHastaCadaDescuento)).getText().toString();
        final String DescuentoCadaPorcen = ((EditText) findViewById(R.id.EditCadaDescuentoPrecio)).getText().toString();

        // The checked radio button decides the unit sent; with none checked the id is -1 and
        // Distancia keeps its current value.
        int selectedId = ((RadioGroup) findViewById(R.id.radio_grup_distancia)).getCheckedRadioButtonId();
        if(selectedId == R.id.radio_km)
            Distancia = "1";
        else if(selectedId == R.id.radio_millas)
            Distancia = "2";

        final String Coordenadas = ((EditText)findViewById(R.id.GeolocalitzaciParticipants)).getText().toString();
        //Validar que los datos sean correctos
        if(Hasta.trim().equals("") || CosteHasta.trim().equals("") || KmAdicional.trim().equals("") || DescuentoHasta.trim().equals("") || DescuentoHastaPorcen.trim().equals("") || DescuentoCada.trim().equals("") || DescuentoCadaPorcen.trim().equals("")){
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            boto_add.setEnabled(true);
        }
        else{
            final String DistanciaTit =((TextView)findViewById(R.id.DistanciaTit)).getText().toString();
            final String LatLon = ((TextView)findViewById(R.id.coordenadas)).getText().toString();

            // getParams reads separated[0] and, when present, separated[1] when Volley sends the
            // request. An empty text splits into a single element, and the longitude is then sent
            // empty.
            String[] separated = LatLon.split(",");

            RequestQueue queue = getQueue();
            final String url2 = "https://www.backend.example/core/api.php/main/" + idioma;
            queue.getCache().clear();
            StringRequest MyStringRequest2 = new StringRequest(Request.Method.POST, url2,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body, a bare integer (shown in parentheses after the
                            // message) and a Resultado other than "1" each end in a message; only
                            // "1" stores the unit.
                            if(response.isEmpty()){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                boto_add.setEnabled(true);
                            } else{
                                try{
                                    int Numero = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    boto_add.setEnabled(true);
                                }
                                catch (NumberFormatException nfe){
                                    //No es un numero, todo normal
                                    try {
                                        // Parse your request response in spcific keys
                                        JSONObject obj_ = new JSONObject(response);

                                        String Resultado = obj_.getString("Resultado");

                                        if(Resultado.equals("1")){
                                            Context context2;
                                            context2 = 	getApplicationContext() ;
                                            SharedPreferences prefs3 = context2.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor3 = prefs3.edit();
                                            // The unit is stored only once the server accepted the
                                            // save, so the next onCreate starts in it.
                                            editor3.putString("Distancia", Distancia);
                                            editor3.commit();
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_modmenu_cambiook), Toast.LENGTH_LONG).show();
                                            boto_add.setEnabled(true);
                                        }else{
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_modcarta_error), Toast.LENGTH_LONG).show();
                                            boto_add.setEnabled(true);
                                        }
                                    }

                                    catch (JSONException e) {
                                        boto_add.setEnabled(true);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3) ,Toast.LENGTH_LONG).show();
                            boto_add.setEnabled(true);
                        }
                    }
            )  {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("TokenNS", "YOUR_TOKEN_NS");
                    MyData.put("cyrelioMTD", "8GuardarCosteDelivery");
                    MyData.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                    MyData.put("TokenEntidad", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                    MyData.put("TokenUserAPP", getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
                    MyData.put("RadioMaximo", RadioMaximoGuardar);
                    MyData.put("Hasta", Hasta);
                    MyData.put("CosteHasta", CosteHasta);
                    MyData.put("KmAdicional", KmAdicional);
                    MyData.put("DescuentoHasta", DescuentoHasta);
                    MyData.put("DescuentoHastaPorcen", DescuentoHastaPorcen);
                    MyData.put("DescuentoCada", DescuentoCada);
                    MyData.put("DescuentoCadaPorcen", DescuentoCadaPorcen);
                    MyData.put("Lat", separated[0]);
                    MyData.put("Long", separated.length > 1 ? separated[1] : "");
                    MyData.put("Distancia", Distancia);
                    MyData.put("RegistrationGcmToken", "");
                    MyData.put("CreadoDesdeAPP", "1");
                    return MyData;
                }
            };


            // 7-second timeout with no retries: a slow reply ends in the error message instead of
            // a second POST.
            MyStringRequest2.setRetryPolicy(new DefaultRetryPolicy(7000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(MyStringRequest2);

        }
    }



    /**
     * Shows the start-date picker fragment nested in NuevaPromocion1 under the tag "datePicker".
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Shows NuevaPromocion1's end-date picker fragment under the tag "datePicker2".
     */
    public void showDatePickerDialog2(View v) {
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }

    /**
     * Implementamos la clase que creará el objeto DatePicker
     */
    public static class DatePickerFragmentInicio extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date, read from a fresh Calendar in the device's default time zone.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Usamos la fecha actual como predeterminada en el picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Creamos una nueva instancia de DatePickerDialog y la retornamos
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months are zero-based, hence month + 1. Each part is padded to two digits and
         * written as year-month-day into the hosting activity's textInicio view; padding turns day
         * 7 into "07" and leaves a four-digit year unchanged.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Mostrar la fecha seleccionada en el TextView
            String DiaString = intToString( day ,2);
            String MesString = intToString( month + 1 ,2);
            String AnoString = intToString( year ,2);
            TextView tv = (TextView) getActivity().findViewById(R.id.textInicio);
            tv.setText(AnoString + "-" + MesString + "-" + DiaString);
        }

    }

    /**
     * Implementamos la clase que creará el objeto DatePicker
     */
    public static class DatePickerFragmentFin extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date, like the start-date picker.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Usamos la fecha actual como predeterminada en el picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Creamos una nueva instancia de DatePickerDialog y la retornamos
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Same formatting as the start-date picker, written into the textFin view instead.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Mostrar la fecha seleccionada en el TextView
            String DiaString = intToString( day ,2);
            String MesString = intToString( month + 1 ,2);
            String AnoString = intToString( year ,2);
            TextView tv = (TextView) getActivity().findViewById(R.id.textFin);
            tv.setText(AnoString+ "-" +  MesString + "-" + DiaString );
        }

    }

    /*
       Int to String of 2 0 -> 00
       */
    public static String intToString(int num, int digits) {
        // Prepends zeros until the text reaches the requested length; longer text is left as is.
        // intToString(7, 2) gives "07", intToString(123, 2) gives "123", and intToString(-5, 2)
        // gives "-5" because the minus sign counts toward the length.
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;

        return output;
    }

    /**
     * Back opens MainActivity; super.onBackPressed isn't called, so this method doesn't finish the
     * activity itself.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The View parameter matches the signature Android uses for layout onClick handlers; this one
     * reuses the back-key behaviour.
     */
    public void back(View v){
        onBackPressed();
    }

    /**
     * Opens MainActivity, the same target as back.
     */
    public void goHome(View v){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Geocodes the typed address on the calling thread and, on a match, centres a 10-unit circle
     * there: 16093.4 m in miles or 10000 m in kilometres, at zoom 9. The position goes into the
     * coordinates text that later redraws and the save handler read.
     */
    public void PosicionarDireccion(View v){
        //Buscar por la dirección introducida.
        String Direccio = ((EditText)findViewById(R.id.GeolocalitzaciParticipants)).getText().toString();
        //Validar que tenga algo escrito
        if(Direccio.trim().equals("")){
            // Blank or whitespace-only input is rejected before any geocoding.
            Toast.makeText(getApplicationContext(), "Debes escribir una dirección antes de posicionarla" ,Toast.LENGTH_LONG).show();
        }
        else{

            LatLng latLng = getLocationFromAddress(getApplicationContext(), Direccio);
            if(latLng == null){
                // Reached both when nothing matches and when the lookup failed, since
                // getLocationFromAddress returns null in each case.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_nueres_nodir) ,Toast.LENGTH_LONG).show();
            }else{
                mMap.clear();
                mMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(10 * ("2".equals(Distancia) ? 1609.34 : 1000))
                        .fillColor(Color.TRANSPARENT)
                        .strokeWidth(6));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
                TextView coordenades = (TextView)findViewById(R.id.coordenadas);
                coordenades.setText(latLng.latitude + "," + latLng.longitude);
                SeekBar seek = (SeekBar)findViewById(R.id.RadiParticipants);
                // The slider and label are set to 10 to match the new position.
                // ActualizarMapaRadio is not called here, so the 10-unit circle drawn above stays
                // until the slider or the unit changes.
                seek.setProgress(10);
                TextView DistanciaTit = (TextView)findViewById(R.id.DistanciaTit);
                if("2".equals(Distancia))
                    DistanciaTit.setText("10 " + getResources().getString(R.string.distancia_millas));
                else
                    DistanciaTit.setText("10 " + getResources().getString(R.string.distancia_km));
            }
        }
    }

    /**
     * Asks the server to price a promotion from a promotional code and a number of emissions, and
     * shows the returned cost text in the Coste view. The calculate button is disabled until a
     * validation failure, a response or an error re-enables it.
     */
    public void RecalcularCostePromocion(View v){
        final String idioma = this.getSharedPreferences("configuracioprincipal" , Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        final ImageView boto_add = (ImageView) findViewById(R.id.CalculaCosteBtn);
        boto_add.setEnabled(false);
        final EditText CodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);
        final EditText NumeroTotalEmisions = (EditText) findViewById(R.id.NumeroTotalEmisions);
        // Same TokenElementoActivo preference that the load and save requests send.
        final String TokenRestaurante = ActivityCosteDelivery.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        final String ValorCodigoPromocional = CodigoPromocional.getText().toString();
        final String ValorNumeroTotalEmisions = NumeroTotalEmisions.getText().toString();

        // Only an empty field or the exact text "0" is rejected; "00" or any other text goes to
        // the server.
        if(ValorNumeroTotalEmisions.equals("") || ValorNumeroTotalEmisions.equals("0")){
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string._promo_recalcula_aviso3), Toast.LENGTH_LONG).show();
            boto_add.setEnabled(true);
        }else{

            // Each calculation uses the screen's shared queue and clears its cache before sending.
            RequestQueue queue = getQueue();
            final String url2 = "https://www.backend.example/core/api.php/main/" + idioma;
            queue.getCache().clear();
            StringRequest MyStringRequest2 = new StringRequest(Request.Method.POST, url2,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(response.isEmpty()){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                boto_add.setEnabled(true);
                            } else{
                                try{
                                    int Numero = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    boto_add.setEnabled(true);
                                }
                                catch (NumberFormatException nfe){
                                    //No es un numero, todo normal
                                    try {
                                        // Parse your request response in spcific keys
                                        JSONObject obj_ = new JSONObject(response);

                                        // Success here is signalled by ResultadoCalculo rather
                                        // than Resultado, and CosteConMoneda is displayed as the
                                        // server sent it.
                                        String ResultadoCalculo = obj_.getString("ResultadoCalculo");

                                        if(ResultadoCalculo.equals("1")){
                                            boto_add.setEnabled(true);
                                            TextView Coste = (TextView)findViewById(R.id.Coste);
                                            Coste.setText(obj_.getString("CosteConMoneda"));
                                        }else{
                                            boto_add.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo", Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    catch (JSONException e) {
                                        boto_add.setEnabled(true);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3) ,Toast.LENGTH_LONG).show();
                            boto_add.setEnabled(true);
                        }
                    }
            )  {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("TokenNS", "YOUR_TOKEN_NS");
                    MyData.put("cyrelioMTD", "8RecalcularCostePromocion");
                    MyData.put("TokenRestaurante", TokenRestaurante);
                    MyData.put("CodigoPromocional", ValorCodigoPromocional);
                    // The promotion type is a fixed value for every calculation sent from this
                    // screen.
                    MyData.put("TipoPromocion", "3");
                    MyData.put("Emisiones", ValorNumeroTotalEmisions);
                    MyData.put("CreadoDesdeAPP", "1");
                    return MyData;
                }
            };


            // Same 7-second timeout without retries as the save request, so one tap sends one
            // POST.
            MyStringRequest2.setRetryPolicy(new DefaultRetryPolicy(7000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(MyStringRequest2);
        }

    }
}
