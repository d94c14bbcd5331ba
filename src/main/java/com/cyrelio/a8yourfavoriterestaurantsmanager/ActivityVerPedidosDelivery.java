/*
 * Shows an order-management page and an advertising banner, both loaded into WebViews from the
 * app's own server, plus a map that the page can open to show one location. onCreate reads stored
 * settings from the "configuracioprincipal" preferences, builds the query strings, loads both
 * pages and starts the asynchronous map load; if INTERNET is not granted it opens PermisosActivity
 * instead. Both pages call back into the activity through WebAppInterface, registered as
 * "Android", to open other screens, dial, open WhatsApp or banner links, and place a marker on the
 * map. A call request stores the phone number in the activity's intent so
 * onRequestPermissionsResult can dial it after the permission dialog. The map works only after
 * onMapReady has stored the GoogleMap in mMap.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityVerPedidosDelivery extends AppCompatActivity {

    /**
     * Request code used when asking for the camera in onCreate.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Shares the value 1 with the camera code, so onRequestPermissionsResult also checks the
     * permission name to tell the two results apart.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL = 1;
    /**
     * Null until the map callback runs; MuestraMapa checks it before drawing.
     */
    private GoogleMap mMap;
    /**
     * Static, so it is shared by every instance of this activity; onCreate points it at the
     * current orders WebView and onDestroy clears it only if it still points at that instance's
     * view.
     */
    static WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 is the value of PackageManager.PERMISSION_GRANTED, so the screen is built only when
        // INTERNET is granted; otherwise the else branch sends the user to PermisosActivity
        // without setting any layout.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == 0) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                // The request is asynchronous: the screen keeps loading while the dialog is shown,
                // and the orders page's own camera access is handled later in onPermissionRequest.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);

            }

            // The layout must be set before any findViewById below, which would otherwise find no
            // views.
            setContentView(R.layout.activity_verpedidosdelivery);
            // Stored latitude and longitude, empty when never saved, are forwarded unchanged to
            // the advertising page.
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            //Configuramos las notificaciones para casos determinados.
            Intent Notificacion = getIntent();
            String Aviso = Notificacion.getStringExtra("Aviso");
            // The toast appears only for a non-empty Aviso extra, so screens that open this
            // activity without a notice show nothing.
            if (Aviso != null && !TextUtils.isEmpty(Aviso)) {
                Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
            }
            String RolElementoMD = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("Rol", "");
            // For role "3" the establishment label keeps its layout text; every other role,
            // including an empty stored role, shows the active establishment's stored name.
            if (!RolElementoMD.equals("3")) {
                TextView EstanblecimientoActivo = findViewById(R.id.establecimiento);
                String NombreElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");
                EstanblecimientoActivo.setText(NombreElementoActivo);
            }
            //Buscamos la Altura y la anchura del dispositivo
            int ancho = (int) getResources().getDisplayMetrics().widthPixels;
            int alto = (int) getResources().getDisplayMetrics().heightPixels;
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            // With no stored language, both page paths end in /main/ followed directly by the
            // query.
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            //Datos de Publicidad
            WebView PublicidadWebView = findViewById(R.id.WebViewPublicidad);
            PublicidadWebView.clearCache(true);
            //Configurar la webview
            WebSettings webSettingsPubli = PublicidadWebView.getSettings();
            webSettingsPubli.setJavaScriptEnabled(true);
            PublicidadWebView.addJavascriptInterface(new ActivityVerPedidosDelivery.WebAppInterface(this), "Android");
            // The banner page gets the screen size in pixels as w and h, e.g. a 1080 x 2340 screen
            // sends w=1080&h=2340, along with the user token and location.
            String QueryStringPubli = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+ancho+"&h="+alto+"&a=2&p=M17&LaT="+LaT+"&LoN="+LoN;
            //Cargamos la url;
            String PublicidadURL = "https://www.core.example/core/8VistasManager.php"+"/main/"+Idioma+"?"+QueryStringPubli;
            // Keeps https navigation to the app's own host inside the banner WebView; any other
            // link is handed to whatever app handles it.
            PublicidadWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri destino = request.getUrl();
                    if ("https".equalsIgnoreCase(destino.getScheme())
                            && "www.core.example".equalsIgnoreCase(destino.getHost())) {
                        return false;
                    }
                    // If no app can open the link it is silently dropped, and returning true still
                    // stops the WebView from loading it.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                    } catch (ActivityNotFoundException e) {
                        // Sin aplicación para abrir el enlace.
                    }
                    return true;
                }
            });
            PublicidadWebView.loadUrl(PublicidadURL);
            //Mostramos los pedidos realizados en un Bucle.
            myWebView = findViewById(R.id.WebViewPedidos);
            myWebView.clearCache(true);
            //Configurar la webview
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Lets page media start without a tap, so a camera stream opened by the orders page
            // can play at once.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            //Soportar la cámara.
            myWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Concedemos los recursos que pida la página si procede de nuestro servidor.
                    final Uri origen = request.getOrigin();
                    // Only the https scheme together with the app's own host counts as the page's
                    // own origin; a null origin is denied.
                    final boolean origenPropio = origen != null
                            && "https".equalsIgnoreCase(origen.getScheme())
                            && "www.core.example".equalsIgnoreCase(origen.getHost());
                    // grant and deny run on the UI thread; the origin result is computed
                    // beforehand and captured as a final value for the Runnable.
                    ActivityVerPedidosDelivery.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (origenPropio) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });
            // A separate WebAppInterface instance under the same "Android" name, so the orders
            // page reaches the same native methods as the banner.
            myWebView.addJavascriptInterface(new ActivityVerPedidosDelivery.WebAppInterface(this), "Android");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            //Buscamos si queremos definir el pedido a un repartidor seleccionado.
            String EntregarRepartidor = getIntent().getStringExtra("EntregarRepartidor");
            String TokenPedido = getIntent().getStringExtra("TokenPedido");
            String EntregarCentroLogistico = getIntent().getStringExtra("EntregarCentroLogistico");
            String EntregarAPuntRecollida = getIntent().getStringExtra("EntregarAPuntRecollida");
            String PuntRecollidaRecepciona = getIntent().getStringExtra("PuntRecollidaRecepciona");
            String QueryString = "";
            // The extras are tested in this order and the first match wins: with TokenPedido set,
            // EntregarRepartidor beats EntregarCentroLogistico, which beats a pickup-point
            // delivery; the pickup-point case also needs PuntRecollidaRecepciona, and without
            // TokenPedido every case falls to the plain listing.
            if (EntregarRepartidor != null && TokenPedido != null) {
                QueryString = "Vista=8VistaVerPedidosDeliveryManager&TokenUserApp="+TokenUserAPP+"&TokenElementoActivo="+TokenElementoActivo+"&TokenEntidad="+TokenEntidad+"&EntregarRepartidor="+EntregarRepartidor+"&TokenPedido="+TokenPedido;
            } else if (EntregarCentroLogistico != null && TokenPedido != null) {
                // Sends EntregaCL=1 as a flag; the value of the EntregarCentroLogistico extra
                // itself is not sent.
                QueryString = "Vista=8VistaVerPedidosDeliveryManager&TokenUserApp="+TokenUserAPP+"&TokenElementoActivo="+TokenElementoActivo+"&TokenEntidad="+TokenEntidad+"&EntregaCL=1&TokenPedido="+TokenPedido;
            } else if (EntregarAPuntRecollida != null && TokenPedido != null && PuntRecollidaRecepciona != null) {
                QueryString = "Vista=8VistaVerPedidosDeliveryManager&TokenUserApp="+TokenUserAPP+"&TokenElementoActivo="+TokenElementoActivo+"&TokenEntidad="+TokenEntidad+"&PuntoRecogida="+PuntRecollidaRecepciona+"&AsignarPedidoPuntoRecogida=1&TokenPedido="+TokenPedido;
            } else {
                //Normal;
                QueryString = "Vista=8VistaVerPedidosDeliveryManager&TokenUserApp="+TokenUserAPP+"&TokenElementoActivo="+TokenElementoActivo+"&TokenEntidad="+TokenEntidad;
            }
            //Cargamos la url;
            String url = "https://www.core.example/core/8VistasManager.php"+"/main/"+Idioma+"?"+QueryString;
            // An empty WebViewClient keeps every link of the orders page inside the WebView
            // instead of opening a browser.
            myWebView.setWebViewClient(new WebViewClient() {});
            myWebView.loadUrl(url);

            //Cargamos el mapa para mostrar el recorrido
            SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.MapViewFragment);
            // The map loads asynchronously; until the callback runs, mMap stays null and
            // MuestraMapa returns without showing anything.
            mapFragment.getMapAsync(onMapReadyCallback1());

        } else {
            Intent PermisosActivity = new Intent(ActivityVerPedidosDelivery.this, PermisosActivity.class);
            // This activity is not finished here, so it stays on the back stack under
            // PermisosActivity.
            startActivity(PermisosActivity);
        }
    }

    /**
     * Returns a callback that only stores the map; markers and camera moves are done later in
     * MuestraMapa.
     */
    public OnMapReadyCallback onMapReadyCallback1() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                ActivityVerPedidosDelivery.this.mMap = googleMap;
            }
        };
    }

    /**
     * Undoes MuestraMapa: the orders page goes back to full height and the map is made INVISIBLE,
     * so the next MuestraMapa call shrinks the page again.
     */
    public void OcultaMapa(View view) {
        //Ocultamos el mapa
        WebView myWebView = findViewById(R.id.WebViewPedidos);
        ViewGroup.LayoutParams params = myWebView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        myWebView.setLayoutParams(params);
        FrameLayout maps = findViewById(R.id.MapView);
        maps.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens MainActivity as a new screen without finishing this one, since the system back key is
     * disabled below.
     */
    public void back(View view) {
        Intent mainActivity = new Intent(ActivityVerPedidosDelivery.this, MainActivity.class);
        startActivity(mainActivity);
    }

    /**
     * Left empty so the system back key neither closes nor leaves this screen; the back view
     * handler is the way out.
     */
    @Override
    public void onBackPressed() {
        //No hacemos nada al retroceder
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on a granted CALL_PHONE result; a denied or cancelled request dials nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL && permissions.length > 0
                && Manifest.permission.CALL_PHONE.equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The number was put into the intent by Trucar before asking for the permission.
            String Tlf = getIntent().getStringExtra("TelefonoLlamada");
            // ACTION_DIAL opens the dialler with the number filled in rather than placing the
            // call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", Tlf, null)));
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have pointed the static field at its own WebView; comparing
        // with this instance's view avoids clearing that one.
        if (myWebView == findViewById(R.id.WebViewPedidos)) {
            myWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Inner class, so its methods can call the activity's startActivity, getIntent and
     * findViewById directly. The page calls these methods on a WebView background thread, which is
     * why MuestraMapa posts its view work to the UI thread.
     */
    public class WebAppInterface {
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Uses the context passed at construction, which is this activity for both WebViews.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ToDefinirCosteDL() {
            //Abrimos la vista de Definir Costes de delivery
            Intent CosteDelivery = new Intent(ActivityVerPedidosDelivery.this, ActivityCosteDelivery.class);
            startActivity(CosteDelivery);
        }

        @JavascriptInterface
        public void ToDefinirHorariosDL() {
            //Abrimos la vista de Modificar Horario
            Intent toModificarHorarios = new Intent(ActivityVerPedidosDelivery.this, ActivityModificarHorarioDL.class);
            startActivity(toModificarHorarios);
        }

        @JavascriptInterface
        public void Trucar(String Telefono) {
            //Ampliamos la información del intent
            getIntent().putExtra("TelefonoLlamada",Telefono);
            // Without CALL_PHONE the method only asks for it and returns; the number is dialled
            // from onRequestPermissionsResult once the user grants it.
            if (ActivityCompat.checkSelfPermission(ActivityVerPedidosDelivery.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL);
                return;
            }
            // Reads the number back from the intent, as onRequestPermissionsResult does, so both
            // paths dial the same value.
            String Tlf = getIntent().getStringExtra("TelefonoLlamada");
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",Tlf,null));
            startActivity(callIntent);
        }

        /**
         * Builds a WhatsApp send link to a fixed number, with the message from the
         * whatsappayudaped string followed by Tlf, passed through Uri.encode so spaces and symbols
         * survive in the query.
         */
        @JavascriptInterface
        public void AbreWhatsAPP(String Tlf, String UserID) {
            //Definimos el Nro de teléfono al que dirigirnos con WhastAPP
            String nroTelefono = "+33700000000";
            //Mensaje a enviar
            String contenido = getResources().getString(R.string.whatsappayudaped);
            String whatsappIntent = "https://api.whatsapp.com/send?phone=";
            String SendPath = whatsappIntent + nroTelefono + "&text=" + Uri.encode(contenido + Tlf);
            try {
                PackageManager packageManager = mContext.getPackageManager();
                // getPackageInfo throws NameNotFoundException when WhatsApp is not installed; both
                // branches start the same ACTION_VIEW intent, so the link opens in WhatsApp or,
                // without it, in whatever handles the https link.
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(SendPath));
                mContext.startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                Intent wha = new Intent(Intent.ACTION_VIEW,Uri.parse(SendPath));
                mContext.startActivity(wha);
            }
        }

        @JavascriptInterface
        public void ActivarLecturaQR() {
            //Abrimos la vista de QR para que pueda ser leído.
            Intent scanquimos = new Intent(ActivityVerPedidosDelivery.this, ActivityScanQR.class);
            startActivity(scanquimos);
        }

        @JavascriptInterface
        public void MostrarReserva(String TokenElementoActivo,String TokenReserva) {
            //Mostramos la reserva en una nueva vista al presionar el icono.
            Intent VerReserva = new Intent(ActivityVerPedidosDelivery.this, ActivityVerReserva.class);
            //Información extra
            VerReserva.putExtra("TokenElementoActivo",TokenElementoActivo);
            // The reservation token goes into the Localizador extra, not an extra named after
            // TokenReserva.
            VerReserva.putExtra("Localizador",TokenReserva);
            startActivity(VerReserva);
        }

        /**
         * Shows one marker at the given coordinates at zoom level 17, moving the camera instantly
         * rather than animating it.
         */
        @JavascriptInterface
        public void MuestraMapa(double Lat,double Long) {
            //Mostramos el recorrido en el mapa
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a ready map the call does nothing, leaving page size and map
                    // visibility unchanged; otherwise mMap.clear removes the previous marker, so
                    // only the latest location is shown.
                    if (ActivityVerPedidosDelivery.this.mMap == null) {
                        return;
                    }
                    //Limpiamos el mapa primero.
                    ActivityVerPedidosDelivery.this.mMap.clear();
                    //Reducimos el tamaño de la vista web.
                    WebView myWebView = ActivityVerPedidosDelivery.this.findViewById(R.id.WebViewPedidos);
                    ViewGroup.LayoutParams params = myWebView.getLayoutParams();
                    // Shrinks the page by 470 px from its current height, so a 1500 px page
                    // becomes 1030 px. While the map is already shown the height is kept.
                    if (findViewById(R.id.MapView).getVisibility() != View.VISIBLE) {
                        params.height = (myWebView.getHeight()-470);
                        myWebView.setLayoutParams(params);
                    }
                    //Mostramos el mapa.
                    FrameLayout maps = findViewById(R.id.MapView);
                    maps.setVisibility(View.VISIBLE);
                    // Raising the translation Z draws the map above sibling views such as the
                    // orders WebView.
                    maps.setTranslationZ(100);
                    LatLng locationOne = new LatLng(Lat,Long);
                    CameraUpdate location1 = CameraUpdateFactory.newLatLngZoom(locationOne, 17);
                    //Desplegamos la posición definida.
                    mMap.moveCamera(location1);
                    //Definimos el marcador
                    mMap.addMarker(new MarkerOptions().position(locationOne).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2)));
                }
            });
        }

        @JavascriptInterface
        public void ClickBanner(String idStat,String TokenPromo) {
            //Mostramos el link con el contenido
                    /*Buscamos el idioma elegido por el usuario*/
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
                    /*Buscamos la variables que necesitamos para continuar generando el llamado a la función que cargará la App*/
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            // The redirect URL carries the banner's statistics id, promo token and the stored user
            // token, and is opened by an outside app rather than inside the WebView.
            String UrlBanner = "https://www.core.example/core/8Redirecciones.php"+"/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+TokenUserAPP;
                /*Abrimos el link*/
            String url = UrlBanner;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        @JavascriptInterface
        public void ERRORAppTPV() {
        }

        /**
         * Set once by the constructor; used for toasts and for the WhatsApp package lookup and
         * launch.
         */
        Context mContext;
    }
}
