/*
 * Collects a location-targeted promotion from a form and sends it to a backend API with Volley,
 * always tagged with TipoPromocion "3". onCreate loads an ad page into a WebView and asks the API
 * for the stored address and coordinates. The server callback, onMapReady and PosicionarDireccion
 * all meet in the coordinates text view, which ActualizarMapaRadio reads to draw the radius
 * circle. The Distancia field ("1" km, "2" miles) scales both the circle and the zoom. A picked or
 * captured image is Base64-encoded into this activity's intent as "FotoPromocion", and
 * RecalcularCostePromocion must fill the cost before SendModificarPromo will submit.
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

public class NuevaPromocion3 extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private Object SupportMapFragment;
    /**
     * Holds the camera bitmap written in the else branch of onActivityResult. The picker branch
     * declares a local of the same name, which hides this field there.
     */
    Bitmap bmp;
    // Para TOMAR FOTOS
    Intent captureIntent;
    static String TraducirNombre;
    static String TraducirDescripcion;
    /**
     * Request code handed to the image chooser and matched in onActivityResult to pick the gallery
     * branch. Camera captures use cons (0) instead.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private GoogleMap mMap;
    /**
     * Set by SendModificarPromo from the two placement checkboxes and read later by that request's
     * getParams, when Volley builds the body.
     */
    private String TipoAparicion;
    /**
     * Unit selector shared by the radio buttons, the seekbar listener, ActualizarMapaRadio,
     * getZoomLevel and the submit request. The value "2" selects miles, and any other value is
     * handled as kilometres wherever the code compares with equals("2").
     */
    private String Distancia;
    private double LatUbicacion;
    private double LonUbicacion;

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult switches on them to
     * resume the camera capture (1) or the image chooser (2).
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;

    /**
     * Camera request code. onActivityResult returns at once when this code comes back with result
     * code 0, the value of RESULT_CANCELED.
     */
    static final int cons = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setting in this class is read from the single "configuracioprincipal" preferences
        // file, opened afresh wherever it is needed.
        SharedPreferences prefsit = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String idiomaAPP = prefsit.getString("IdiomaAPP", "");
        //-------------------------------

        // Sin permiso de Internet se va a la pantalla de permisos -----------------
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Returning before setContentView means no layout, map or listeners are set up on this
            // path. The permission screen is started in its place.
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent); return;
        }
        //--------------------------------------------------------------------------

        setContentView(R.layout.nuevapromocion3);

        SharedPreferences prefsi = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // Last known coordinates, stored as strings. They are appended to the ad page query as
        // they are, without parsing.
        String Lat = prefsi.getString("LaT", "");
        String Lon = prefsi.getString("LoN", "");

        RadioButton KM =  (RadioButton) findViewById(R.id.radio_km);
        RadioButton MILLAS =  (RadioButton) findViewById(R.id.radio_millas);

        SharedPreferences prefdistancia = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        Distancia = prefdistancia.getString("Distancia", "");

        // Any stored value other than empty or "1" counts as miles, so from here on Distancia is
        // exactly "1" or "2". At this point the coordinates view is still empty, so MostrarKm or
        // MostrarMillas only sets the label, and ActualizarMapaRadio returns early.
        if(Distancia != null && !Distancia.equals("1")  && !Distancia.equals(""))
        {
            Distancia = "2";
            MILLAS.setChecked(true);
            MostrarMillas();
        }
        else
        {
            Distancia = "1";
            KM.setChecked(true);
            MostrarKm();
        }

        // Switching unit keeps the seekbar number and reinterprets it. For example, progress 10
        // becomes a 10000 m circle in km or a 16093.4 m circle in miles.
        KM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Distancia = "1";
                MostrarKm();

            }
        });

        MILLAS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Distancia = "2";
                MostrarMillas();
            }
        });

        // Adaptar la web al tamaño de la pantalla
        // Dimensiones de la pantalla
        int valueInPixelsW = getResources().getDisplayMetrics().widthPixels;
        // Screen size in pixels is passed to the ad page as w and h so the page can size itself.
        int valueInPixelsH = getResources().getDisplayMetrics().heightPixels;

        SharedPreferences prefuser = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String TokenUserAPP = prefuser.getString("TokenUserAPP", "");

        WebView mywebview = (WebView) findViewById(R.id.WebViewPublicidad);

        // DATOS QUE VAMOS A PASAR EN LA CONSULTA ---------
        String Vista = "8VistaPubli";
        // These values are concatenated into the query, so platform "M" and screen "10" reach the
        // page as p=M10.
        String Plataforma = "M";
        String Pantalla = "10";
        String Ancho = String.valueOf(valueInPixelsW);
        String Alto = String.valueOf(valueInPixelsH);



            // Borramos la cache de la web
            mywebview.clearCache(true);
            // JavaScript must be enabled because the page calls back into WebAppInterface, which
            // is registered under the name "Android".
            mywebview.getSettings().setJavaScriptEnabled(true);
            mywebview.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Vamos a cargar la url
        String StringUrl = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + idiomaAPP + "?Vista=" + Vista + "&TokenUserApp=" + TokenUserAPP + "&w=" + Ancho + "&h=" + Alto + "&a=2&p=" + Plataforma + Pantalla +"&LaT=" + Lat + "&LoN=" + Lon;

        // Links that use https and point to the ad page's own host keep loading in the WebView
        // (return false). Every other link goes to an external app through ACTION_VIEW and is not
        // loaded here (return true). If no app can take it, the link is dropped silently.
        mywebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme())
                        && "www.restaurants-core.example".equalsIgnoreCase(uri.getHost())) {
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
        mywebview.loadUrl(StringUrl);
        //--------------------------------------------------------


        Intent intent = getIntent();
        // The same TokenZona and NombreZona extras are read again from this intent inside
        // SendModificarPromo.
        String TokenElementoActivo = intent.getStringExtra("TokenZona");
        String NombreZona = intent.getStringExtra("NombreZona");

        SharedPreferences prefsMoneda = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String MonedaPais = prefsMoneda.getString("Moneda", "");
        String MonedaHTML = "";
        // Maps the stored currency code to an HTML entity. Any other code, including an empty
        // preference, falls to the euro entity through the default case.
        switch(MonedaPais)
        {
            case "EUR":
                MonedaHTML = "&euro;";
                break;
            case "USD":
                MonedaHTML = "&dollar;";
                break;

            case "GBP":
                MonedaHTML = "&pound;";
                break;
            default:
                MonedaHTML = "&euro;";
                break;
        }

        final Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

        ImageView ButonTipoFecha = (ImageView)findViewById(R.id.PromoFin);
        ButonTipoFecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the picker class nested in NuevaPromocion1, not the
                // DatePickerFragmentInicio declared at the end of this file.
                DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentInicio();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        ImageView ButonTipoFecha2 = (ImageView)findViewById(R.id.PromoFin);
        ButonTipoFecha2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the end-date picker class nested in NuevaPromocion1 under the tag
                // "datePicker".
                DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentFin();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // Four image buttons. Each gets an identical press-feedback touch listener below.
        final ImageView botoadd = (ImageView) findViewById(R.id.botoadd);
        final ImageView home = (ImageView) findViewById(R.id.home);
        final ImageView atras = (ImageView) findViewById(R.id.atras);
        final ImageView CalculaCosteBtn = (ImageView) findViewById(R.id.CalculaCosteBtn);

        //  HACEMOS QUE EL OPACITY SE REDUZCA CUANDO SE TOCA EL BOTON
        botoadd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press drops the drawable's alpha to 128 of 255, and release or cancel restores
                // 255. Returning false leaves the event unconsumed, so the view's click handling
                // still runs.
                int action = event.getAction();
                switch (action) {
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

        //  HACEMOS QUE EL OPACITY SE REDUZCA CUANDO SE TOCA EL BOTON
        home.setOnTouchListener(new View.OnTouchListener() {
            // Same press feedback as botoadd.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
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

        //  HACEMOS QUE EL OPACITY SE REDUZCA CUANDO SE TOCA EL BOTON
        atras.setOnTouchListener(new View.OnTouchListener() {
            // Same press feedback as botoadd.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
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

        //  HACEMOS QUE EL OPACITY SE REDUZCA CUANDO SE TOCA EL BOTON
        CalculaCosteBtn.setOnTouchListener(new View.OnTouchListener() {
            // Same press feedback as botoadd.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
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

        // Evento boton seleccionar imagen
        ImageButton BtnZoomPlatos = (ImageButton) findViewById(R.id.btnBuscar);
        // Image selection goes through the storage permission check first. The chooser opens at
        // once if permission is already granted; otherwise it opens from
        // onRequestPermissionsResult after the user grants it.
        BtnZoomPlatos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkExternalPermission();
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapViewFragment);
        // onMapReady arrives asynchronously, so mMap stays null until then. Code that draws before
        // that point either checks for null or relies on onMapReady to redraw from the coordinates
        // text.
        mapFragment.getMapAsync(this);


        final ScrollView mainScrollView = (ScrollView) findViewById((R.id.ScrollView));
        ImageView transparentImageView = (ImageView) findViewById((R.id.transparent_image));

        // The transparent image sits over the map inside the scroll view. On down and move it
        // stops the scroll view from intercepting and returns false, so the touch reaches the
        // views beneath. On up it hands interception back and consumes the event, and any other
        // action is consumed too.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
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


         SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
         ControlRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
             // Last progress reported by onProgressChanged, read when the finger lifts.
             int progressChangedValue = 0;
             @Override
             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 progressChangedValue =  progress;
             }

             @Override
             public void onStartTrackingTouch(SeekBar seekBar) {
             }

             @Override
             public void onStopTrackingTouch(SeekBar seekBar) {

                 // SELECCIONAMOS EL TEXTO DE LA DISTANCIA ESCOGIDA ----------------------

                 // Para el progresBar

                 TextView distanciaTit = (TextView) findViewById(R.id.DistanciaTit);
                 // A drag that ends at 0 is raised to 1, both on the bar and in the cached value,
                 // so the label and circle show 1 rather than a zero radius.
                 if(progressChangedValue == 0)  { seekBar.setProgress(1); progressChangedValue = 1; }

                 if(Distancia == "2"){
                     distanciaTit.setText(progressChangedValue + " " + getResources().getString(R.string.distancia_millas));
                 }else{
                     distanciaTit.setText(progressChangedValue + " " + getResources().getString(R.string.distancia_km));
                 }
                 // -----------------------------------------------------------------------

                ActualizarMapaRadio();
             }
         });

        // Comprobamos si la geolocalizacion tiene ya una direccion insertada
        final RequestQueue queue = Volley.newRequestQueue(this);
        // Fetches the saved location of the active element so the form opens with its address,
        // coordinates and circle already filled in.
        String URL = "https://www.restaurants-core.example/core/coreAPI.php/main/" + idiomaAPP;
        // The queue is created for this single request. It is stopped in both callbacks once the
        // reply or error arrives.
        queue.getCache().clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();

                        // Extraemos valores
                        if(response.isEmpty()) { return; }

                        try {
                            // A bare integer reply means there is no location, and the form stays
                            // empty. Any other text falls through to JSON parsing, where a
                            // JSONException is swallowed and also leaves the form unchanged.
                            Integer resint = Integer.parseInt(response);
                            // SI SALE NUMERICO NO HAY RESPUESTA
                            return;
                        }
                        catch( NumberFormatException e )
                        {
                            // NO ES NUMERICO  -->  DEBE SER UN STRING JSON
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only Resultado "1" fills the form. The address field is composed as
                            // "Direccion, CodigoPostal, Ciudad".
                            if(jsonObject.getString("Resultado").equals("1"))
                            {
                                EditText Direccion = (EditText) findViewById(R.id.GeolocalitzaciParticipants);
                                Direccion.setText(jsonObject.getString("Direccion") + ", " + jsonObject.getString("CodigoPostal") + ", " + jsonObject.getString("Ciudad"));

                                // Actualizamos el mapa con la nueva direccion
                                Double LatDireccion, LonDireccion;
                                // If either coordinate is empty, fixed fallback coordinates are
                                // used so the map still gets a centre.
                                if(jsonObject.getString("Lat").equals("") || jsonObject.getString("Lon").equals("")) {
                                    LatDireccion = 41.40419319265595;
                                    LonDireccion = 2.1748385956327363;
                                }
                                else
                                {
                                    LatDireccion = Double.parseDouble(jsonObject.getString("Lat"));
                                    LonDireccion = Double.parseDouble(jsonObject.getString("Lon"));
                                }
                                LatLng sydney = new LatLng(LatDireccion, LonDireccion);

                                // mMap is set in onMapReady. If the map has not arrived yet,
                                // drawing is skipped here and onMapReady draws it from the
                                // coordinates.
                                if (mMap != null) {
                                    // Limpia cualquier circulo que se haya dibujado
                                    mMap.clear();

                                    // 10000 m is the 10 km default radius; ActualizarMapaRadio
                                    // below redraws it from the seekbar in the selected unit.
                                    mMap.addCircle(new CircleOptions()
                                            .center(sydney)
                                            .radius(10000)
                                            .fillColor(Color.TRANSPARENT)
                                            .strokeWidth(6));

                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, (float) 9));
                                }

                                // Writing "lat,lon" here lets ActualizarMapaRadio, onMapReady and
                                // SendModificarPromo find the point. For example, lat 1.5 and lon
                                // 2.25 are stored as "1.5,2.25" and split back at the comma.
                                String Coords = LatDireccion + "," + LonDireccion;
                                TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
                                coordenadas.setText(Coords);
                                // Redraws using the seekbar value in the selected unit, replacing
                                // the 10000 m circle drawn above once the map exists.
                                ActualizarMapaRadio();
                            }
                            else
                            {
                                // No ha encontrado nada
                            }

                        } catch (JSONException e) {

                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // error
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // the POST parameters:
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // cyrelioMTD names the server operation. This one reads the location for the
                // TokenElementoActivo and TokenEntidad saved in preferences.
                params.put("cyrelioMTD", "8ObtenerUbicacionRestaurante");
                SharedPreferences prefsit = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                params.put("TokenElementoActivo", prefsit.getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", prefsit.getString("TokenEntidad", ""));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");

                return params;
            }
        };
        int socketTimeout = 7000;
        // A 7000 ms socket timeout with zero retries and backoff multiplier 1. A slow server
        // therefore produces one error callback after about seven seconds, not a repeated POST.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }


    // MOSTRAR DISTANCIA TEXTOS -----------------------------------------
    private void MostrarKm(){
        // Relabels the current seekbar number with the km string and redraws the circle. It does
        // not set Distancia itself, so callers set it first.
        SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
        TextView distanciaTit = (TextView) findViewById(R.id.DistanciaTit);
        distanciaTit.setText(ControlRadio.getProgress() + " " + getResources().getString(R.string.distancia_km));
        ActualizarMapaRadio();
    }

    /**
     * Miles counterpart of MostrarKm. Callers set Distancia to "2" before calling.
     */
    private void MostrarMillas(){
        SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
        TextView distanciaTit = (TextView) findViewById(R.id.DistanciaTit);
        distanciaTit.setText(ControlRadio.getProgress() + " " + getResources().getString(R.string.distancia_millas));
        ActualizarMapaRadio();
    }

    /**
     * Treats the seekbar value as a radius in the current unit, converts it to metres and replaces
     * any drawn circle with a new one. The camera then zooms to the level getZoomLevel picks for
     * that circle.
     */
    private  void ActualizarMapaRadio(){

        // Que cambie el diametro del circulo
        SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
        int radio = ControlRadio.getProgress();

        // Obtenemos coordenadas
        TextView coordenadas = (TextView) findViewById(R.id.coordenadas);

        // Empty coordinates mean no location has been set yet, and a null mMap that the map has
        // not arrived. The method returns before parsing or touching the map.
        if(coordenadas.getText().toString().equals("") || mMap == null) return;
        // The text has the "lat,lon" form written by the server callback or by
        // PosicionarDireccion. Index 0 is latitude and index 1 is longitude.
        String[] latlong =  coordenadas.getText().toString().split(",");
        double latitude = Double.parseDouble(latlong[0]);
        double longitude = Double.parseDouble(latlong[1]);
        LatLng sydney = new LatLng(latitude, longitude);

        // Limpia cualquier circulo que se haya dibujado
        mMap.clear();

        // Metres per unit: 1000 for km and 1609.34 for a mile. Progress 5 thus gives a 5000 m
        // circle in km or an 8046.7 m circle in miles.
        double Convertir = 1000;
        if(Distancia.equals("2"))
        {
            Convertir = 1609.34;
        }
        Circle circulo = mMap.addCircle(new CircleOptions()
                .center(sydney)
                .radius(radio*Convertir)
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(6));

       // The zoom depends on the Circle's stored radius in metres, not on the raw seekbar value.
       float zoomLevel = getZoomLevel(circulo);

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, zoomLevel));
    }

    /**
     * Converts the radius from metres back into the current unit and picks a zoom from a step
     * table, with larger radii giving smaller zoom. For example, 10 km is 10000 m, which is 10,
     * not below 10 but below 20, giving 9.3. Ten miles is 16093.4 m, back to 10, below 15, giving
     * 8.6. A null circle returns 0.
     */
    public float getZoomLevel(Circle circle) {
        float zoomLevel = 0;
        if (circle != null){
            double radius = circle.getRadius();

            boolean isMiles = Distancia.equals("2");
            if(isMiles)
            {
                // Dividing by the same 1609.34 used in ActualizarMapaRadio returns the seekbar
                // number unchanged before the table lookup.
                radius = radius / 1609.34;
                if (radius < 2) zoomLevel = (float) 11.9;
                else if (radius < 3) zoomLevel = (float) 11.7;
                else if (radius < 5) zoomLevel = (float) 10.7;
                else if (radius < 7) zoomLevel = (float) 9.4;
                else if (radius < 10) zoomLevel = (float) 9;
                else if (radius < 15) zoomLevel = (float) 8.6;
                else if (radius < 20) zoomLevel = (float) 8.1;
                else if (radius < 25) zoomLevel = (float) 8;
                else if (radius < 30) zoomLevel = (float) 7.8;
                else if (radius < 35) zoomLevel = (float) 7.6;
                else if (radius < 40) zoomLevel = (float) 7.5;
                else if (radius < 45) zoomLevel = (float) 7.2;
                else if (radius < 50) zoomLevel = (float) 6.9;
                else if (radius < 60) zoomLevel = (float) 6.7;
                else if (radius < 70) zoomLevel = (float) 6.5;
                else if (radius < 80) zoomLevel = (float) 6.3;
                else if (radius < 90) zoomLevel = (float) 6;
                else zoomLevel = (float) 5.8;
            }
            else {
                // Kilometre table: below 2 gives 13, and from 90 upward the fallback is 6.3.
                radius = radius / 1000;
                if (radius < 2) zoomLevel = 13;
                else if (radius < 3) zoomLevel = 12;
                else if (radius < 5) zoomLevel = 11;
                else if (radius < 7) zoomLevel = (float) 10.5;
                else if (radius < 10) zoomLevel = 10;
                else if (radius < 20) zoomLevel = (float) 9.3;
                else if (radius < 25) zoomLevel = (float) 8.7;
                else if (radius < 30) zoomLevel = (float) 8.5;
                else if (radius < 35) zoomLevel = (float) 8.3;
                else if (radius < 40) zoomLevel = 8;
                else if (radius < 45) zoomLevel = (float) 7.7;
                else if (radius < 50) zoomLevel = (float) 7.5;
                else if (radius < 60) zoomLevel = (float) 7.5;
                else if (radius < 70) zoomLevel = (float) 7;
                else if (radius < 80) zoomLevel = (float) 6.7;
                else if (radius < 90) zoomLevel = (float) 6.5;
                else zoomLevel = (float) 6.3;
            }
        }
        return zoomLevel;
    }

    /**
     * Geocodes with the platform Geocoder, asking for at most 5 matches and using the first. A
     * null or empty list returns null. An IOException is printed and also yields null, because p1
     * is still unset.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;
        try
        {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            if(address.size()==0) return null;
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude() );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return p1;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With scroll and zoom gestures off, the camera moves only through the animateCamera calls
        // in this class.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        // Draws the circle if the coordinates text was filled before the map arrived. If the text
        // is still empty, the call returns early.
        ActualizarMapaRadio();
    }

    // Marcadores
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }


    // Interfaz JavaScript para la web de publicidad
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // The context is used only to show toasts. ClickBanner reaches the enclosing activity
            // directly for preferences and startActivity.
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Lets page script show a short toast with any text it passes.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        /**
         * Called from page script with a statistics id and a promotion token. It builds a redirect
         * URL from the language, those two values and the saved user token, then opens it outside
         * the app through ACTION_VIEW.
         */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {

            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String idiomaAPP = prefs.getString("IdiomaAPP", "");

            String PasarUrl = "https://www.restaurants-core.example/core/8Redirecciones.php/main/" + idiomaAPP + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo  + "&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PasarUrl));
            startActivity(browserIntent);
        }
    }

    // Descarga una imagen y la muestra en dos ImageView
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ImageView bmImage2;

        public DownloadImageTask(ImageView bmImage, ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL argument is used. The stream is decoded directly into a Bitmap on
            // the background thread.
            String urlImagen = urls[0];
            Bitmap imagen;
            try {
                InputStream in = new URL(urlImagen).openStream();
                imagen = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // On any failure the task returns null, and onPostExecute then sets null on both
                // views.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                imagen = null;
            }
            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The same Bitmap instance is shown in both views.
            bmImage.setImageBitmap(result);
            bmImage2.setImageBitmap(result);
        }
    }


    /**
     * Encodes as JPEG at quality 100 and then Base64 with DEFAULT flags, which inserts line
     * breaks. This is the same encoding onActivityResult produces for FotoPromocion.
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
     * When CAMERA is missing, a toast is shown and the permission requested, and capture then
     * starts from onRequestPermissionsResult if granted. When it is already granted, capture
     * starts at once.
     */
    private void checkCameraPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nocam));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nocam),   Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
        }else{
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sicam));
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(captureIntent, cons);
        }
    }


    /**
     * Same flow as checkCameraPermission, but for WRITE_EXTERNAL_STORAGE, ending in
     * showFileChooser.
     */
    private void checkExternalPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_nogal));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.act_modpla_nogal),   Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_EXTERNAL);
        }else{
            Log.i("Mensaje", getResources().getString(R.string.act_modpla_sigal));
            showFileChooser();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case acts only when the first grant result is PERMISSION_GRANTED. A denial just
        // returns, leaving the earlier toast as the only feedback.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(captureIntent, cons);
                }
                return;
            }


            case MY_PERMISSIONS_REQUEST_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                }
                return;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera request (code cons, result 0) ends here before either branch runs.
        if(requestCode == cons && resultCode == 0){
            return;
        }
        // The picker branch needs a successful result carrying a Uri. Every other result,
        // including a cancelled pick, falls to the else branch, which returns if there are no
        // extras.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            // The path is only tested for null here. The variable is then reused to hold the
            // Base64 text.
            String encodedFile = filePath.getPath();

            if(encodedFile !=null)
            {
                // Recogemos con inputStream
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The stream is closed right after decoding, whether or not a bitmap came out. An
                // undecodable file returns without changing the form.
                Bitmap bmp = imageStream != null ? BitmapFactory.decodeStream(imageStream) : null;
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bmp == null) {
                    return;
                }

                int btwidth    = bmp.getWidth();
                int btheight   = bmp.getHeight();
                // Width is scaled to 300 px and height kept. For example, a 1200 x 800 image gives
                // anchoratio 0.25 and altoratio 1, producing a 300 x 800 bitmap.
                int deseawidth = 300;
                float anchoratio = deseawidth/(float)btwidth;
                // La altura se mantiene
                float altoratio = btheight/(float)btheight;
                Matrix matrix = new Matrix();

                //Calculo proporcion
                matrix.postScale(anchoratio, altoratio);
                bmp = Bitmap.createBitmap(bmp, 0, 0, btwidth, btheight, matrix, false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                // Base64 of the JPEG at quality 100, the same encoding as getStringImagen.
                encodedFile = Base64.encodeToString(b, Base64.DEFAULT);

                ImageView ImagenReal = (ImageView) findViewById(R.id.thumb1);
                ImagenReal.setImageBitmap(bmp);

                Intent intent = getIntent();
                // Stored on this activity's own intent, which SendModificarPromo checks and its
                // getParams sends. The value lasts as long as that intent object does.
                intent.putExtra("FotoPromocion", encodedFile);

                TextView ImagenSeleccionada = (TextView) findViewById(R.id.ImagenExplain);
                ImagenSeleccionada.setText(getResources().getString(R.string._act_modpla_imgact));

            }
        }
        else
        {
            // Sin datos de imagen (p. ej. selección cancelada) no hay nada que procesar
            if (data == null || data.getExtras() == null) return;
            // A capture result carries its thumbnail under the "data" extra. createBitmap with an
            // identity matrix yields a same-size copy, so camera images are not scaled to 300 px.
            bmp        = (Bitmap) data.getExtras().get("data");
            if (bmp == null) return;
            int btwidth    = bmp.getWidth();
            int btheight   = bmp.getHeight();
            Matrix matrix = new Matrix();
            bmp = Bitmap.createBitmap(bmp, 0, 0, btwidth, btheight, matrix, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            String encodedFile = Base64.encodeToString(b, Base64.DEFAULT);

            ImageView ImagenReal = (ImageView) findViewById(R.id.thumb1);
            ImagenReal.setImageBitmap(bmp);

            Intent intent = getIntent();
            // Same storage as the picker branch, so either source satisfies the photo check in
            // SendModificarPromo.
            intent.putExtra("FotoPromocion", encodedFile);

            TextView ImagenSeleccionada = (TextView) findViewById(R.id.ImagenExplain);
            ImagenSeleccionada.setText(getResources().getString(R.string._act_modpla_imgact));
        }
    }

    /**
     * Hides the keyboard only while the input method reports it is accepting text. It uses the
     * window token of the currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0
            );
        }
    }


    /**
     * Validates the form and then posts 8NuevaPromocionRestaurante. The add button is disabled
     * first and re-enabled on every validation failure and every error reply, so it stays disabled
     * only after a success, which opens ActivityModificarPromocion with the returned token.
     */
    public void SendModificarPromo(View view) {

        // Cerramos teclado
        hideSoftKeyboard(this);

        // Desativar el boton para que no puedan enviarlo dos veces
        final ImageView botoadd = (ImageView) findViewById(R.id.botoadd);
        botoadd.setEnabled(false);

        //Donde aparece ------------------------------------------------------
        CheckBox checkBoxTip1 = (CheckBox) findViewById(R.id.checkBoxTip1);
        final boolean Pulsado1 = checkBoxTip1.isChecked();

        CheckBox checkBoxTip2 = (CheckBox) findViewById(R.id.checkBoxTip2);
        // At least one placement box must be ticked. Both ticked give TipoAparicion "3", only the
        // first gives "1" and only the second gives "2".
        final boolean Pulsado2 = checkBoxTip2.isChecked();

        // Comprobamos que al menos haya seleccionado una opcion
        if(!Pulsado1 && !Pulsado2) { Toast.makeText(getApplicationContext(), getResources().getString(R.string.banner_dondeaparece), Toast.LENGTH_LONG).show();  botoadd.setEnabled(true); return; }
        // -----------------------------------------------------------------------
        if(Pulsado1 && Pulsado2) TipoAparicion = "3";
        else if(Pulsado1) TipoAparicion = "1";
        else  TipoAparicion = "2";


        //Distancia del servicio midiendo desde el punto
        SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
        // Sent as a decimal string, so progress 10 reaches the server as "10.0".
        String Radio = Double.toString(ControlRadio.getProgress());

        SharedPreferences PrefIdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String idiomaAPP = PrefIdiomaAPP.getString("IdiomaAPP", "");

        Intent intent = getIntent();
        final String TokenZona = intent.getStringExtra("TokenZona");
        final String NombreZona = intent.getStringExtra("NombreZona");


        // Obtener todos los valores del formulario
        final EditText NombrePromoHolder = (EditText) findViewById(R.id.NombrePromo);
        final String NombrePromo = NombrePromoHolder.getText().toString();

        final TextView textInicio = (TextView) findViewById(R.id.textInicio);
        final String InicioPromo = textInicio.getText().toString();

        final TextView textFin = (TextView) findViewById(R.id.textFin);
        final String FinPromo = textFin.getText().toString();

        final EditText NumeroTotalEmisionsHolder = (EditText) findViewById(R.id.NumeroTotalEmisions);
        final String NumeroTotalEmisions = NumeroTotalEmisionsHolder.getText().toString();

        final TextView CosteHolder = (TextView) findViewById(R.id.Coste);
        final String Coste = CosteHolder.getText().toString();

        final EditText LinkBannerHolder = (EditText) findViewById(R.id.LinkBanner);
        final String LinkBanner = LinkBannerHolder.getText().toString();

        final EditText DireccioGeolocalitzacioHolder = (EditText) findViewById(R.id.GeolocalitzaciParticipants);
        final String DireccioGeolocalitzacio = DireccioGeolocalitzacioHolder.getText().toString();

        RadioGroup radio_grup_distancia   = (RadioGroup) findViewById(R.id.radio_grup_distancia);
        int idSeleccionat = radio_grup_distancia.getCheckedRadioButtonId();

        // Re-reads the unit from the radio group so Distancia matches the checked button at submit
        // time. With no button checked, the previous value is kept.
        if(idSeleccionat == R.id.radio_km) {
            Distancia = "1";
        }
        else if(idSeleccionat == R.id.radio_millas) {
            Distancia = "2";
        }

        // "yyyy-mm-dd" is the text the date views show until a date is picked, so an untouched
        // date counts as missing. The photo check reads the FotoPromocion extra written by
        // onActivityResult.
        if (NombrePromo.trim().equals("") ||  InicioPromo.trim().equals("yyyy-mm-dd") ||  FinPromo.trim().equals("yyyy-mm-dd") || NumeroTotalEmisions.trim().equals("") || DireccioGeolocalitzacio.trim().equals("")|| intent.getStringExtra("FotoPromocion") == null) {
            // Faltan valores obligatorios
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
             botoadd.setEnabled(true);
            return;
        }

        // El coste debe haberse calculado antes de enviar
        if(Coste.equals("0,00"))
        {
            // "0,00" is the cost text before RecalcularCostePromocion has written a server value
            // into the Coste view.
            Toast.makeText(this, "Debes calcular el coste antes de enviar la promoción", Toast.LENGTH_SHORT).show();
            botoadd.setEnabled(true);
            return;
        }

        // Comprobamos que el casillero esté marcado

        CheckBox Permisos = (CheckBox) findViewById(R.id.checkBox3);
        // The checkBox3 box must be ticked before anything is sent.
        if(!Permisos.isChecked()) { Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error3),   Toast.LENGTH_LONG).show(); botoadd.setEnabled(true); return; }


        // Obtenemos el código promocional
        EditText CodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);

        // Obtenemos la latitud y longitud
        TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
        // Splitting an empty coordinates text gives one element. That case is rejected here,
        // before getParams reads latlong[1].
        final String[] latlong =  coordenadas.getText().toString().split(",");
        if(latlong.length < 2) { Toast.makeText(getApplicationContext(), "Debes posicionar la dirección antes de enviar la promoción",   Toast.LENGTH_LONG).show(); botoadd.setEnabled(true); return; }

        // Llamada para insertar la promocion en la DB
        final RequestQueue queue = Volley.newRequestQueue(this);

        String URL = "https://www.restaurants-core.example/core/coreAPI.php/main/" + idiomaAPP;
        queue.getCache().clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();


                        // Replies are classified as in onCreate: empty is an error, a bare integer
                        // is an error code shown in parentheses, and anything else must be JSON.
                        if(response.isEmpty())
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1),   Toast.LENGTH_LONG).show();
                            botoadd.setEnabled(true);
                            return;
                        }

                        try {
                            Integer resint = Integer.parseInt(response);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")",   Toast.LENGTH_LONG).show();
                            botoadd.setEnabled(true);
                            return;
                        }
                        catch( NumberFormatException e )
                        {

                        }


                        // Comprobación de que se han modificado los datos
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // On Resultado other than "1", the server's ErrorTexto is shown and
                            // the button is re-enabled.
                            if(jsonObject.getString("Resultado").equals("1"))
                            {
                                final Context context = getApplicationContext();
                                SharedPreferences prefs = context.getSharedPreferences(
                                        "configuracioprincipal", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = prefs.edit();
                                // The chosen unit is saved as the Distancia preference only on
                                // success. onCreate reads it to preselect km or miles next time.
                                editor.putString("Distancia", Distancia);
                                editor.commit();

                                Intent inti = new Intent(NuevaPromocion3.this, ActivityModificarPromocion.class);
                                // The token returned by the server identifies the new promotion on
                                // the next screen.
                                inti.putExtra("TokenPromo", jsonObject.getString("TokenPromocion"));
                                startActivity(inti);
                            }
                            else
                            {
                                // Aqui va un mensaje que diga que no ha sido posible realizarlo y que vuelva a intentarlo
                                Toast.makeText(getApplicationContext(), jsonObject.getString("ErrorTexto"),   Toast.LENGTH_LONG).show();
                                botoadd.setEnabled(true);
                                return;
                            }

                        } catch (JSONException e) {
                            // Aqui va un mensaje que diga que no ha sido posible realizarlo y que vuelva a intentarlo
                            botoadd.setEnabled(true);
                            e.printStackTrace();
                            // A JSON parse failure shows the exception message and cause and
                            // re-enables the button for another attempt.
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(),   Toast.LENGTH_LONG).show();
                            return;
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // error
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3),   Toast.LENGTH_LONG).show();
                        botoadd.setEnabled(true);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // the POST parameters:
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // Operation name for creating the promotion. The remaining fields mirror the
                // validated form values captured as finals above.
                params.put("cyrelioMTD", "8NuevaPromocionRestaurante");
                SharedPreferences prefsit = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                params.put("TokenElementoActivo", prefsit.getString("TokenElementoActivo", ""));
                params.put("TokenEntidad", prefsit.getString("TokenEntidad", ""));
                params.put("TokenUserAPP", prefsit.getString("TokenUserAPP", ""));

                // getParams runs when Volley builds the body, so the photo is read from the intent
                // again at that moment.
                if(getIntent().getStringExtra("FotoPromocion") != null) params.put("FotoPromocion", getIntent().getStringExtra("FotoPromocion"));

                params.put("NombrePromo", NombrePromo);
                params.put("LinkBanner", LinkBanner);
                // The promo code is read from its EditText when the body is built, not when the
                // form is validated like the other fields.
                params.put("CodigoPromocional", CodigoPromocional.getText().toString());

                params.put("FechaInicio", InicioPromo);
                params.put("FechaFin", FinPromo);
                params.put("NumeroTotalEmisions", NumeroTotalEmisions);

                params.put("DireccioGeolocalitzacio", DireccioGeolocalitzacio);
                params.put("Radio", Radio);
                params.put("Lat", latlong[0]);
                params.put("Long", latlong[1]);
                // The unit travels with the radius, so "10.0" with Distancia "2" means ten miles.
                params.put("Distancia", Distancia);

                params.put("Coste", Coste);
                params.put("TipoAparicion", TipoAparicion);

                // RecalcularCostePromocion also sends TipoPromocion "3", so the priced type and
                // the submitted type match.
                params.put("TipoPromocion", "3");

                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");

                return params;
            }
        };
        int socketTimeout = 7000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    /**
     * Layout click handler showing the start picker nested in NuevaPromocion1 under the tag
     * "datePicker".
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * Layout click handler showing the end picker nested in NuevaPromocion1 under the tag
     * "datePicker2".
     */
    public void showDatePickerDialog2(View v) {
        DialogFragment newFragment = new NuevaPromocion1.DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }

    /**
     * Opens on today's date and writes the picked date into textInicio of the hosting activity as
     * year-MM-dd. The year-MM-dd form replaces the placeholder that SendModificarPromo rejects.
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

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user

            String MesMysqlInicio = intToString(month+1,2);
            String DiaMySQL = intToString(day,2);

            TextView FechaIni = (TextView) getActivity().findViewById(R.id.textInicio);
            FechaIni.setText(year + "-" + MesMysqlInicio + "-" + DiaMySQL);
        }
    }

    /**
     * Same behaviour as DatePickerFragmentInicio, but the result goes into textFin.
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

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user


            String MesMysqlInicio = intToString(month+1,2);
            String DiaMySQL = intToString(day,2);

            TextView FechaIni = (TextView) getActivity().findViewById(R.id.textFin);
            FechaIni.setText(year + "-" + MesMysqlInicio + "-" + DiaMySQL);
        }
    }

    // Convertir numero a cadena con ceros a la izquierda
    public static String intToString(int num, int digits) {
        // Adds leading zeros until the length reaches digits. For example, (7, 2) gives "07" and
        // (12, 2) stays "12". A longer number is returned unchanged, and a minus sign counts
        // toward the length, so (-5, 2) stays "-5".
        String cadena = Integer.toString(num);
        while (cadena.length() < digits) {
            cadena = "0" + cadena;
        }
        return cadena;
    }

    @Override
    public void onBackPressed() {

        // Starts the promotion type screen instead of calling super, so the default finish of this
        // activity does not happen here.
        Intent inti = new Intent(this, SeleccionaTipoPromocion.class);
        startActivity(inti);
    }

    public void back(View view) {
        // Layout handler that shares the back behaviour with the system back key.
        onBackPressed();
    }

    public void goHome(View view) {

        // Starts MainActivity without finishing this activity.
        Intent inti = new Intent(this, MainActivity.class);
        startActivity(inti);
    }


    /**
     * Geocodes the typed address and centres a 10000 m circle on it at zoom 9. It then stores the
     * point as "lat,lon" and resets the radius to 10 in the selected unit.
     */
    public void PosicionarDireccion(View view) {

        EditText DirecionText = (EditText) findViewById(R.id.GeolocalitzaciParticipants);
        String DirGeo = DirecionText.getText().toString();

        if(DirGeo.trim().equals(""))
        {
            Toast.makeText(getApplicationContext(), "Debes escribir una dirección antes de posicionarla", Toast.LENGTH_LONG).show();
            return;
        }

        // The Geocoder call runs on the calling thread. A null result covers both no match and an
        // I/O failure.
        LatLng SitioBuscado = getLocationFromAddress(getApplicationContext(), DirGeo);
        if(SitioBuscado == null)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string._act_nueres_nodir),   Toast.LENGTH_LONG).show();
            return;
        }

        // Limpia cualquier circulo que se haya dibujado
        mMap.clear();

        // This 10000 m circle matches 10 km. In miles, MostrarMillas below replaces it with a
        // 16093.4 m circle.
        mMap.addCircle(new CircleOptions()
                .center(SitioBuscado)
                .radius(10000)
                .fillColor(Color.TRANSPARENT)
                .strokeWidth(6));

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(SitioBuscado, (float) 9));

        // El kilometraje vuelve a 10KM
        TextView coordenadas = (TextView) findViewById(R.id.coordenadas);
        String Coords = SitioBuscado.latitude  + "," + SitioBuscado.longitude;
        coordenadas.setText(Coords);
        SeekBar ControlRadio = (SeekBar) findViewById(R.id.RadiParticipants);
        // The radius resets to 10. Calling setProgress from code does not trigger
        // onStopTrackingTouch, so the circle is redrawn below.
        ControlRadio.setProgress(10);
        // Labels the 10 in the selected unit and redraws the circle to match it.
        if (Distancia.equals("2")) MostrarMillas(); else MostrarKm();
    }



    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    private boolean isContinue = false;


    private LocationCallback locationCallback;

    private static final int REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 33;

    private static final int REQUEST_PERMISSIONS_LAST_LOCATION_REQUEST_CODE = 34;

    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;

    private FusedLocationProviderClient mFusedLocationClient;

    private Button btnLocation;
    private Button btnContinueLocation;
    private TextView txtLocation;
    private TextView txtContinueLocation;
    private StringBuilder stringBuilder;

    private boolean isGPS = false;

    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    private double wayLatitude = 0.0, wayLongitude = 0.0;
    LocationRequest locationRequest;


    /**
     * Asks the server for the price of the entered emissions, with the optional promo code, and
     * writes the returned currency-formatted cost into Coste. A written cost is what lets
     * SendModificarPromo get past its "0,00" check. The calculate button is disabled during the
     * request and re-enabled on every outcome.
     */
    public void RecalcularCostePromocion(View view) {


        SharedPreferences PrefIdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String idiomaAPP = PrefIdiomaAPP.getString("IdiomaAPP", "");

        final ImageView btnCalcular = (ImageView) findViewById(R.id.CalculaCosteBtn);
        btnCalcular.setEnabled(false);

        EditText CodigoPromocionalHolder = (EditText) findViewById(R.id.CodigoPromocional);
        EditText EmisionsHolder  = (EditText) findViewById(R.id.NumeroTotalEmisions);

        String TokenRestaurante = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        final String CodigoPromocional     = CodigoPromocionalHolder.getText().toString();
        final String Emisiones     = EmisionsHolder.getText().toString();

        // Empty or exactly "0" emissions stop here with a warning. Other text, such as "00", is
        // sent to the server as typed.
        if(Emisiones.equals("") || Emisiones.equals("0"))
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string._promo_recalcula_aviso3),   Toast.LENGTH_LONG).show();
            btnCalcular.setEnabled(true);
            return;
        }

        final RequestQueue queue = Volley.newRequestQueue(this);
        String URL = "https://www.restaurants-core.example/core/coreAPI.php/main/" + idiomaAPP;
        queue.getCache().clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();

                        if(response.isEmpty())
                        {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1),   Toast.LENGTH_LONG).show();
                            btnCalcular.setEnabled(true);
                            return;
                        }

                        try {
                            Integer resint = Integer.parseInt(response);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")",   Toast.LENGTH_LONG).show();
                            btnCalcular.setEnabled(true);
                            return;
                        }
                        catch( NumberFormatException e )
                        {

                        }

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Success is flagged by ResultadoCalculo here, not by the Resultado
                            // key the other two requests check.
                            if(jsonObject.getString("ResultadoCalculo").equals("1"))
                            {
                                btnCalcular.setEnabled(true);
                                TextView CosteHolder = (TextView) findViewById(R.id.Coste);
                                CosteHolder.setText(jsonObject.getString("CosteConMoneda"));
                                return;
                            }
                            else
                            {
                                btnCalcular.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo",   Toast.LENGTH_LONG).show(); return;
                            }

                        } catch (JSONException e) {
                            // Aqui va un mensaje que diga que no ha sido posible realizarlo y que vuelva a intentarlo
                            btnCalcular.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(),   Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        // error
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3),   Toast.LENGTH_LONG).show();
                        btnCalcular.setEnabled(true);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // the POST parameters:
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8RecalcularCostePromocion");
                // TokenRestaurante is the TokenElementoActivo preference, read when the button was
                // pressed.
                params.put("TokenRestaurante", TokenRestaurante);
                params.put("CodigoPromocional", CodigoPromocional);
                params.put("TipoPromocion", "3");
                params.put("Emisiones", Emisiones);
                params.put("CreadoDesdeAPP", "1");

                return params;
            }
        };
        // Same single-attempt policy as the other requests: a 7000 ms timeout with no retry.
        int socketTimeout = 7000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);



    }

}
