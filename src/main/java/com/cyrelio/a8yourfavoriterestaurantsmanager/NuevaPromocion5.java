/*
 * Creates a promotion of type 5. The user picks one of twelve preset offers, writes a text and
 * chooses start and end dates, can ask the server for a cost estimate, and submits the promotion
 * by POST. Selection state lives in extras written onto the activity's own launch Intent: onCreate
 * seeds p1 to p12 and promo_seleccionada with "0", SelPromo overwrites promo_seleccionada, and
 * SendModificarPromo reads it back and maps it to a promo name. The two date-picker fragments
 * write formatted dates into textInicio and textFin, and both network methods read those views.
 * Both requests share one lazily built Volley queue that onDestroy stops, and a WebView loads a
 * backend page that calls back through WebAppInterface.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings come from the private SharedPreferences file configuracioprincipal and are read again
 * at each use rather than kept in fields. The language value IdiomaAPP becomes the last path
 * segment of every backend URL built here.
 */
public class NuevaPromocion5 extends AppCompatActivity {

    /**
     * Static, so every instance shares it. SendModificarPromo sets it from the selected index just
     * before it queues the request, and getParams reads it when Volley builds the body.
     */
    static String NombrePromo;
    /**
     * Set to "1" or "0" from checkbox_traducir2 on each accepted submit and sent as
     * TraducirDescripcion.
     */
    static String TraducirDescripcion;
    /**
     * Set to "0" on every accepted submit, so the promo name is never flagged for translation from
     * this screen.
     */
    static String TraducirNombre;
    private int PICK_IMAGE_REQUEST =1;
    static final int cons = 0;
    Bitmap bmp;
    Intent i;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL = 2;
    private boolean isContinue = false;
    /**
     * Null until obtenerCola first runs. The submit and cost requests then share it, and onDestroy
     * relies on the null to know whether anything was created.
     */
    private RequestQueue colaPeticiones;

    /**
     * Builds the queue from the application context, so the queue does not keep a reference to the
     * activity. Every later call returns the same instance.
     */
    private RequestQueue obtenerCola() {
        if (colaPeticiones == null) {
            colaPeticiones = Volley.newRequestQueue(getApplicationContext());
        }
        return colaPeticiones;
    }

    /**
     * Stopping the queue halts its dispatchers, so requests still waiting are not run after the
     * screen is destroyed. The null check covers a screen that never sent a request.
     */
    @Override
    protected void onDestroy() {
        if (colaPeticiones != null) {
            colaPeticiones.stop();
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // IdiomaAPP defaults to an empty string, which leaves the language path segment blank in
        // the WebView URL.
        SharedPreferences sharedPrefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String ValorIdioma = sharedPrefs.getString("IdiomaAPP", "");


        // Without the INTERNET permission the screen starts PermisosActivity and returns before
        // setContentView. In that case no view, listener or selection extra is set up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(NuevaPromocion5.this, PermisosActivity.class);
            startActivity(intent);
            return;
        }


        setContentView(R.layout.nuevapromocion5);


        // LaT and LoN are read as stored strings and placed in the query unchanged. The empty
        // default sends empty values.
        final String LatUsuario  = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        final String LonUsuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

        // The display size in physical pixels, not dp, is sent as w and h so the page can size its
        // content.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;



        final String UserTokenAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");


        WebView mWebView;


        mWebView = (WebView) findViewById(R.id.WebViewPublicidad);
        // clearCache(true) also drops files cached on disk, so the page is fetched fresh each time
        // the screen is created.
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first, then the interface is registered. Pages loaded here reach
        // showToast and ClickBanner through the name Android.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Built by concatenation. Vista, a and p are fixed values that the page receives on every
        // load, next to the token, screen size and coordinates.
        String PostParaWebView = "Vista=8VistaPubli&TokenUserApp="+UserTokenAPP+"&w="+width+"&h="+height+"&a=2&p=M10&LaT="+LatUsuario+"&LoN="+LonUsuario;

        String finalUrl = "https://www.promo-backend.example/app/8VistasManager.php/main/"+ValorIdioma+"?"+PostParaWebView;



        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme())
                        && "www.promo-backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                // If no app can handle the link, the exception is swallowed and true is still
                // returned, so the tap has no visible effect.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No application available to open this link
                }
                return true;
            }
        });
        mWebView.loadUrl(finalUrl);


        Intent intent = getIntent();

// usamos la función getStringExtra(name pasado por quien invoca) para obtener la cadena. Le indicamos el nombre cadena que figuraba como parametro cuando se invoco el otro activity
        String TokenZona = intent.getStringExtra("TokenZona");
        String NombreZona = intent.getStringExtra("NombreZona");



        // Moneda holds a stored code. The switch maps codes 5 to 10 to a symbol, and any other
        // code, including the empty default, keeps the euro sign set just below.
        final String ValorMoneda = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("Moneda", "");
        String ValorMonedaTexto = "€";

        switch (ValorMoneda) {
            case "5":
                ValorMonedaTexto="€";
                break;
            case "6":
                ValorMonedaTexto="$";
                break;
            case "7":
                ValorMonedaTexto="£";
                break;
            case "8":
                ValorMonedaTexto="͏₢";
                break;
            case "9":
                ValorMonedaTexto="₡";
                break;
            case "10":
                ValorMonedaTexto="$";
                break;
        }

        getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);


        ImageView PromoFin = (ImageView) findViewById(R.id.PromoFin);

        PromoFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragmentInicio();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // A view keeps only the last click listener set on it, so this listener replaces the one
        // above and a tap on PromoFin opens the end-date picker.
        PromoFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragmentFin();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        ImageView Iv2 = (ImageView) findViewById(R.id.botoadd);
        ImageView Iv3 = (ImageView) findViewById(R.id.home);
        ImageView Iv4 = (ImageView) findViewById(R.id.atras);

        // Press feedback: the drawable drops to half alpha (128 of 255) on ACTION_DOWN and returns
        // to 255 on release or cancel. Returning false leaves the event unconsumed, so the view's
        // normal click handling still runs.
        Iv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same press feedback for the home button.
        Iv3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same press feedback for the back button.
        Iv4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getDrawable().setAlpha(128);
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.getDrawable().setAlpha(255);
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });



        // Seeds the twelve selection flags that SelPromo reads. Each flag is keyed by a preset
        // view's resource entry name, p1 to p12. getIntent() returns the same Intent object for
        // the life of this activity instance, so these extras persist between calls.
        getIntent().putExtra("p1", "0");
        getIntent().putExtra("p2", "0");
        getIntent().putExtra("p3", "0");
        getIntent().putExtra("p4", "0");
        getIntent().putExtra("p5", "0");
        getIntent().putExtra("p6", "0");
        getIntent().putExtra("p7", "0");
        getIntent().putExtra("p8", "0");
        getIntent().putExtra("p9", "0");
        getIntent().putExtra("p10", "0");
        getIntent().putExtra("p11", "0");
        getIntent().putExtra("p12", "0");

        // "0" means no preset has been chosen. SendModificarPromo refuses to submit while the
        // value stays "0", and seeding it here keeps that read from returning null.
        getIntent().putExtra("promo_seleccionada", "0");


    }




    /**
     * Fetches one image URL on a background thread, then shows the decoded bitmap in two
     * ImageViews at once on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ImageView bmImage2;

        public DownloadImageTask(ImageView bmImage,ImageView bmImage2) {
            this.bmImage = bmImage;
            this.bmImage2 = bmImage2;
        }

        /**
         * Only urls[0] is used. A failure to open the stream is logged and leaves the result null,
         * and BitmapFactory also returns null for data it cannot decode.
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


    /**
     * Hides the keyboard only while an input method is accepting text, using the window token of
     * the activity's focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Submit handler for the new promotion. The add button is disabled first and re-enabled on
     * every outcome except success, where ActivityModificarPromocion opens. This stops a second
     * tap from queuing a duplicate while a request is pending.
     */
    public void SendModificarPromo(View view) {



        hideSoftKeyboard(this);

        final ImageView Iv2 = (ImageView) findViewById(R.id.botoadd);
        Iv2.setEnabled(false);

        //Obtenemos los valores de las varibles guardadas
        final String ValorConfiguracionIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

        final Intent intent = getIntent();
        String TokenZona_seleccionada = intent.getStringExtra("TokenZona");
        String NombreZona_seleccionada = intent.getStringExtra("NombreZona");


        // onCreate seeds this extra with "0", so it is not null here.
        final String Promo_Seleccionada = intent.getStringExtra("promo_seleccionada");


        final String TextoPromo =  ((EditText) findViewById(R.id.eTTextoPromo)).getText().toString();
        final String FechaInicio =  ((TextView) findViewById(R.id.textInicio)).getText().toString();
        final String FechaFin =  ((TextView) findViewById(R.id.textFin)).getText().toString();


        //Comprobamos primero que no estén los campos vacios
        if ( (TextoPromo.trim().equals("")) || (Promo_Seleccionada.equals("0")) || ( FechaInicio.trim().equals("yyyy-mm-dd") ) || ( FechaFin.trim().equals("yyyy-mm-dd") ) )
        {
            // Any one of these lands here: the text is blank after trimming, no preset is chosen,
            // or either date still shows the yyyy-mm-dd placeholder that the date pickers replace.
            // For example, a text of only spaces trims to empty and fails even when the dates and
            // preset are set.
            Toast.makeText(this, this.getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);

        }
        else
        {

            //Comprobar que os ha aceptado las normas
            final CheckBox CBoxNormas = (CheckBox) findViewById(R.id.checkBox);
            // The rules checkbox is checked only after the field check passes, so each tap shows
            // at most one toast.
            if ((CBoxNormas).isChecked() == false) {
                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.preregistro_error3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);

            } else {

                //Si ha acetado damos valor a las variables de traducir
                TraducirNombre = "0";

                // For example, a ticked box sends TraducirDescripcion=1 and an unticked box sends
                // 0.
                if (((CheckBox) findViewById(R.id.checkbox_traducir2)).isChecked()) {
                    TraducirDescripcion = "1";
                } else {
                    TraducirDescripcion = "0";
                }


                // getParams reads these views' text when Volley builds the body, which happens
                // after this method returns. FechaInicio and FechaFin above are used only for the
                // empty check.
                final TextView textInicio = (TextView) findViewById(R.id.textInicio);
                final TextView textFin = (TextView) findViewById(R.id.textFin);


                // Maps the index stored by SelPromo to the promo name the server receives. Volley
                // percent-encodes the body itself, so case 5 carries "1+1". An index outside
                // 1..12 leaves NombrePromo at whatever an earlier call stored, or null if none
                // did.
                switch (Promo_Seleccionada) {
                    case "1":
                        NombrePromo = "2x1";
                        break;
                    case "2":
                        NombrePromo = "3x2";
                        break;
                    case "3":
                        NombrePromo = "-40%";
                        break;
                    case "4":
                        NombrePromo = "-50%";
                        break;
                    case "5":
                        NombrePromo = "1+1";
                        break;
                    case "6":
                        NombrePromo = "2+1";
                        break;
                    case "7":
                        NombrePromo = "3+1";
                        break;
                    case "8":
                        NombrePromo = "Happy Hour";
                        break;
                    case "9":
                        // The four money presets, 9 to 12, carry the euro sign whatever Moneda is
                        // set to.
                        NombrePromo = "-" + "5€";
                        break;
                    case "10":
                        NombrePromo = "-" + "10€";
                        break;
                    case "11":
                        NombrePromo = "-" + "15€";
                        break;
                    case "12":
                        NombrePromo = "-" + "20€";
                        break;
                }




                // Reuses the single queue from obtenerCola.
                RequestQueue queue = obtenerCola();

                // The language preference is the last path segment of the API URL.
                String url = "https://www.promo-backend.example/app/api.php/main/"+ValorConfiguracionIdioma;

                // Each submit empties the shared queue's cache before this request is
                // added.
                queue.getCache().clear();

                // A POST whose form-encoded body comes from getParams. Volley delivers both
                // listeners on the main thread, so they can change views and the button directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String PostRespuesta) {

                                // An empty body is treated as a server failure.
                                if (PostRespuesta.isEmpty()) {

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                } else {
                                    try {
                                        // A body that parses as an integer is an error code. It is
                                        // shown in brackets after the generic message; for
                                        // example, a body of 7 shows the message followed by (7).
                                        // Any other body falls through to JSON parsing.
                                        Integer.parseInt(PostRespuesta);
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + PostRespuesta + ")", Toast.LENGTH_LONG).show();
                                        Iv2.setEnabled(true);
                                    } catch (NumberFormatException nfe) {
                                        try {
                                            JSONObject json_data = new JSONObject(PostRespuesta);
                                            // A Resultado of "1" means success. getString throws
                                            // JSONException when a key is absent, and that lands
                                            // in the catch below.
                                            if (json_data.getString("Resultado").equals("1")) {

                                                // The token from TokenPromocion is passed on as
                                                // TokenPromo. The button stays disabled, and this
                                                // screen is not finished, so it stays below the new
                                                // one.
                                                Intent intent = new Intent(NuevaPromocion5.this, ActivityModificarPromocion.class);
                                                intent.putExtra("TokenPromo", json_data.getString("TokenPromocion"));

                                                startActivity(intent);


                                            } else {
                                                // ErrorTexto holds the server's own message text.
                                                Toast.makeText(getApplicationContext(), json_data.getString("ErrorTexto"), Toast.LENGTH_LONG).show();
                                                Iv2.setEnabled(true);
                                            }

                                        } catch (JSONException e) {
                                            // Malformed or incomplete JSON re-enables the button
                                            // and shows the exception message followed by its
                                            // cause.
                                            Iv2.setEnabled(true);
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
                                // Covers network failures, timeouts and error statuses. With zero
                                // retries this runs after a single attempt.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);

                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("TokenNS", "YOUR_TOKEN_NS");
                        params.put("cyrelioMTD", "8NuevaPromocionRestaurante");

                        params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", ""));
                        params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""));
                        params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));

                        params.put("NombrePromo", NombrePromo);
                        params.put("TextoPromo", TextoPromo);

                        params.put("TraducirNombre", TraducirNombre);
                        params.put("TraducirDescripcion", TraducirDescripcion);

                        params.put("Promo_Seleccionada", Promo_Seleccionada);

                        // FotoPromocion is added only when the launching Intent carries it.
                        // Otherwise the key is absent from the body.
                        if (intent.getStringExtra("FotoPromocion")!=null)
                        {
                            params.put("FotoPromocion", intent.getStringExtra("FotoPromocion"));
                        }

                        params.put("FechaInicio", textInicio.getText().toString());
                        params.put("FechaFin", textFin.getText().toString());


                        // TipoPromocion is fixed at 5, the same value the cost request sends.
                        params.put("TipoPromocion", "5");

                        // RegistrationGcmToken is always sent as an empty string.
                        params.put("RegistrationGcmToken", "");

                        String CreadoDesdeAPP = "1";
                        params.put("CreadoDesdeAPP", CreadoDesdeAPP);

                        return params;
                    }
                };


                // A 7000 ms timeout with zero retries means a single attempt, so the backoff
                // multiplier has no effect.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000,

                        0,

                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding the request starts it asynchronously, and this method returns at once.
                queue.add(stringRequest);

            }
        }

    }



    // *************************************************************************************************
    //      SELECCIONADOR DE FECHAS
    // *************************************************************************************************
    public void showDatePickerDialog(View v) {
        // Opens the start-date picker. It is public and takes a View so that a layout onClick can
        // call it.
        DatePickerFragmentInicio newFragment = new DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Dialog for the start date. It writes the result straight into textInicio of the hosting
     * activity instead of returning a value.
     */
    public static class DatePickerFragmentInicio extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and DatePickerDialog expects that form as is, so no
            // adjustment is needed here.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker reports a zero-based month, hence month + 1. intToString pads the month
            // and day to two digits, so month index 2 and day 7 give year-03-07, the same
            // year-month-day shape as the yyyy-mm-dd placeholder.
            String fecha2 = (year) + "-" + "" + intToString((month + 1), 2) + "-" + "" + intToString((int) (day), 2);
            // getActivity() is the hosting activity, and its layout must contain textInicio.
            TextView tv = (TextView) getActivity().findViewById(R.id.textInicio);
            tv.setText(fecha2);
        }
    }

    public void showDatePickerDialog2(View v) {
        // Same as showDatePickerDialog, but for the end date and under the tag datePicker2.
        DatePickerFragmentFin newFragment = new DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker2");
    }

    /**
     * Dialog for the end date. It matches the start-date fragment except that it writes into
     * textFin.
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
            // Same month + 1 and two-digit padding as the start-date fragment.
            String fecha2 = (year) + "-" + "" + intToString((month + 1), 2) + "-" + "" + intToString((int) (day), 2);
            TextView tv = (TextView) getActivity().findViewById(R.id.textFin);
            tv.setText(fecha2);

        }
    }

    /**
     * Click handler shared by the twelve preset views. The clicked view's resource entry name, for
     * example p4, is both the key of its flag extra and the value that picks the branch below.
     */
    public void SelPromo(View view) {

        int MiId = view.getId();
        String IdGeneral = view.getResources().getResourceName(view.getId());
        String IdSoloElId = view.getResources().getResourceEntryName(view.getId());

        // Looking up the clicked view's own id returns that same view, cast to ImageView.
        ImageView imageView = (ImageView) findViewById(MiId);

        // Creates the flag when a view has none, so the equals call below never meets null.
        if (getIntent().getStringExtra(IdSoloElId) == null) {
            getIntent().putExtra(IdSoloElId, "0");
        }

        // A tap where the flag is "0" (always, as the first branch keeps it "0") selects this
        // preset: promo_seleccionada becomes its number, this view shows its "si" drawable and
        // every other pN its "no" drawable. The flags of the other views are never touched here.
        if (getIntent().getStringExtra(IdSoloElId).equals("0")) {
            //Desmarcamos porque se ha seleccionado
            getIntent().putExtra(IdSoloElId, "0");
            // Tapping p1 shows its selected image, records index 1, and sets the other eleven
            // images to unselected. Each branch below follows the same pattern, so only one preset
            // looks chosen at a time.
            if (IdSoloElId.equals("p1")) {
                imageView.setImageResource(R.drawable.promo1si);

                getIntent().putExtra("promo_seleccionada", "1");


                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p2")) {
                imageView.setImageResource(R.drawable.promo2si);

                getIntent().putExtra("promo_seleccionada", "2");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p3")) {
                imageView.setImageResource(R.drawable.promo3si);

                getIntent().putExtra("promo_seleccionada", "3");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p4")) {
                imageView.setImageResource(R.drawable.promo4si);

                getIntent().putExtra("promo_seleccionada", "4");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p5")) {
                imageView.setImageResource(R.drawable.promo5si);

                getIntent().putExtra("promo_seleccionada", "5");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p6")) {
                imageView.setImageResource(R.drawable.promo6si);

                getIntent().putExtra("promo_seleccionada", "6");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p7")) {
                imageView.setImageResource(R.drawable.promo7si);

                getIntent().putExtra("promo_seleccionada", "7");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p8")) {
                imageView.setImageResource(R.drawable.promo8si);

                getIntent().putExtra("promo_seleccionada", "8");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p9")) {
                imageView.setImageResource(R.drawable.promo9si);

                getIntent().putExtra("promo_seleccionada", "9");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p10")) {
                imageView.setImageResource(R.drawable.promo10si);

                getIntent().putExtra("promo_seleccionada", "10");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            if (IdSoloElId.equals("p11")) {
                imageView.setImageResource(R.drawable.promo11si);

                getIntent().putExtra("promo_seleccionada", "11");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p12)).setImageResource(R.drawable.promo12no);
            }
            // p12 is the last preset. A view whose entry name matches none of p1 to p12 only gets
            // its flag written.
            if (IdSoloElId.equals("p12")) {
                imageView.setImageResource(R.drawable.promo12si);

                getIntent().putExtra("promo_seleccionada", "12");

                ((ImageView) findViewById(R.id.p1)).setImageResource(R.drawable.promo1no);
                ((ImageView) findViewById(R.id.p2)).setImageResource(R.drawable.promo2no);
                ((ImageView) findViewById(R.id.p3)).setImageResource(R.drawable.promo3no);
                ((ImageView) findViewById(R.id.p4)).setImageResource(R.drawable.promo4no);
                ((ImageView) findViewById(R.id.p5)).setImageResource(R.drawable.promo5no);
                ((ImageView) findViewById(R.id.p6)).setImageResource(R.drawable.promo6no);
                ((ImageView) findViewById(R.id.p7)).setImageResource(R.drawable.promo7no);
                ((ImageView) findViewById(R.id.p8)).setImageResource(R.drawable.promo8no);
                ((ImageView) findViewById(R.id.p9)).setImageResource(R.drawable.promo9no);
                ((ImageView) findViewById(R.id.p10)).setImageResource(R.drawable.promo10no);
                ((ImageView) findViewById(R.id.p11)).setImageResource(R.drawable.promo11no);
            }
        } else {

            //marcamos porque se ha seleccionado
            getIntent().putExtra(IdSoloElId, "1");
            if (IdSoloElId.equals("p1")) {
                imageView.setImageResource(R.drawable.promo1no);
            }
            if (IdSoloElId.equals("p2")) {
                imageView.setImageResource(R.drawable.promo2no);
            }
            if (IdSoloElId.equals("p3")) {
                imageView.setImageResource(R.drawable.promo3no);
            }
            if (IdSoloElId.equals("p4")) {
                imageView.setImageResource(R.drawable.promo4no);
            }
            if (IdSoloElId.equals("p5")) {
                imageView.setImageResource(R.drawable.promo5no);
            }
            if (IdSoloElId.equals("p6")) {
                imageView.setImageResource(R.drawable.promo6no);
            }
            if (IdSoloElId.equals("p7")) {
                imageView.setImageResource(R.drawable.promo7no);
            }
            if (IdSoloElId.equals("p8")) {
                imageView.setImageResource(R.drawable.promo8no);
            }
            if (IdSoloElId.equals("p9")) {
                imageView.setImageResource(R.drawable.promo9no);
            }
            if (IdSoloElId.equals("p10")) {
                imageView.setImageResource(R.drawable.promo10no);
            }
            if (IdSoloElId.equals("p11")) {
                imageView.setImageResource(R.drawable.promo11no);
            }
            if (IdSoloElId.equals("p12")) {
                imageView.setImageResource(R.drawable.promo12no);
            }

        }
    }



    /**
     * Left-pads num with zeros up to digits characters and returns longer values unchanged. For
     * example, (5, 2) gives "05", (12, 2) gives "12" and (123, 2) gives "123".
     */
    public static String intToString(int num, int digits) {
        String output = Integer.toString(num);
        while (output.length() < digits) output = "0" + output;
        return output;
    }

    @Override
    public void onBackPressed() {
        // Back opens SeleccionaTipoPromocion instead of finishing. Because super.onBackPressed()
        // is not called, this activity stays in the back stack below the new one.
        Intent intent = new Intent(NuevaPromocion5.this, SeleccionaTipoPromocion.class);
        startActivity(intent);
        return;
    }

    public void back(View view) {
        // Layout click handler that behaves like the system back button.
        onBackPressed();
    }

    public void goHome(View view) {
        // Opens MainActivity with no flags, and this screen is not finished.
        Intent intent = new Intent(NuevaPromocion5.this, MainActivity.class);
        startActivity(intent);
        return;
    }



    /**
     * Asks the server for the cost and impressions of the promotion over the chosen dates, with an
     * optional promotional code, and fills Coste and Impresiones. The calculate button is disabled
     * while the request runs and re-enabled on every outcome, success included.
     */
    public void RecalcularCostePromocion(View view) {

        //Obtenemos los valores de las varibles guardadas
        final String ValorConfiguracionIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

        final ImageView Iv2 = (ImageView) findViewById(R.id.CalculaCosteBtn);

        Iv2.setEnabled(false);


        final EditText ETCodigoPromocional = (EditText) findViewById(R.id.CodigoPromocional);
        final TextView textInicio = (TextView) findViewById(R.id.textInicio);
        final TextView textFin = (TextView) findViewById(R.id.textFin);



        // The stored TokenElementoActivo is sent under the name TokenRestaurante.
        final String TokenRestaurante = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        // These values are captured at tap time, so later edits to the fields do not change this
        // request.
        final String CodigoPromocional = ETCodigoPromocional.getText().toString();
        final String FechaInicio = textInicio.getText().toString() ;
        final String FechaFin = textFin.getText().toString();



        //Comprobamos primero que no estén los campos vacios
        if ( (FechaInicio.equals("yyyy-mm-dd")) || (FechaFin.equals("yyyy-mm-dd")) )
        {
            // Only the dates are required here. The code may be empty, and the preset choice is
            // not checked.
            Toast.makeText(getApplicationContext(), "Para calcular el coste debes indicar las fechas", Toast.LENGTH_LONG).show();
            Iv2.setEnabled(true);
        }
        else
        {

            RequestQueue queue = obtenerCola();

            String url = "https://www.promo-backend.example/app/api.php/main/"+ValorConfiguracionIdioma;

            // The cache is emptied before each cost request as well.
            queue.getCache().clear();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String PostRespuesta) {

                            if (PostRespuesta.isEmpty()) {

                                Toast.makeText(getApplicationContext(),  getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            }
                            else
                            {
                                try {
                                    // Same convention as the submit response: an integer body is
                                    // an error code.
                                    Integer.parseInt(PostRespuesta);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " ("+PostRespuesta+")", Toast.LENGTH_LONG).show();
                                    Iv2.setEnabled(true);
                                } catch(NumberFormatException nfe) {
                                    try {
                                        JSONObject json_data = new JSONObject(PostRespuesta);
                                        // When ResultadoCalculo is "1", the already formatted
                                        // CosteConMoneda goes into Coste and Impactos goes into
                                        // Impresiones.
                                        if (json_data.getString("ResultadoCalculo").equals("1")) {



                                            Iv2.setEnabled(true);
                                            ((TextView)findViewById(R.id.Coste)).setText(json_data.getString("CosteConMoneda"));
                                            ((TextView)findViewById(R.id.Impresiones)).setText(json_data.getString("Impactos"));

                                        }
                                        else
                                        {
                                            // Any other ResultadoCalculo shows a fixed Spanish
                                            // message instead of server text.
                                            Iv2.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), "No se ha podido realizar el cálculo", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        Iv2.setEnabled(true);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("TokenNS", "YOUR_TOKEN_NS");
                    // 8RecalcularCostePromocion selects the cost calculation on the same endpoint
                    // that creates promotions.
                    params.put("cyrelioMTD", "8RecalcularCostePromocion");

                    params.put("TokenRestaurante", TokenRestaurante);
                    params.put("CodigoPromocional", CodigoPromocional);

                    params.put("FechaInicio", FechaInicio);
                    params.put("FechaFin", FechaFin);


                    // TipoPromocion 5 matches the creation request, and Emisiones is always sent
                    // as 0.
                    params.put("TipoPromocion", "5");
                    params.put("Emisiones","0");

                    params.put("CreadoDesdeAPP","1");


                    return params;
                }
            };


            // A single attempt with a 7000 ms timeout, the same policy as the submit request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000,

                    0,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        }

    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // onCreate passes the activity itself as this context.
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the text supplied by the page as a short toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * The banner page calls this with a stat id and a promotion token. Both go into the
         * redirect query next to the language and the stored user token, and the URL opens with
         * ACTION_VIEW, so the system chooses the app.
         */
        @JavascriptInterface
        public void ClickBanner(String idstat, String idpromocion) {

            // Preferences are read on each click, so a changed language or user token applies to
            // the next click at once.
            String ValorIdioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String Valoruser = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String url = "https://www.promo-backend.example/app/8Redirecciones.php/main/"+ValorIdioma+"?to=PromoBanner&idStat="+idstat+"&TokenPromo="+idpromocion+"&TokenUserAPP="+Valoruser;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

    }

}
