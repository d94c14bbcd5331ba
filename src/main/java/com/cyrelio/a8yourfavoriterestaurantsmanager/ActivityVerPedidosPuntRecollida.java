/*
 * Shows a pickup point's orders in two web views and a map: an ad banner and an orders page, both
 * loaded from the core server. The query strings are built from the "configuracioprincipal" shared
 * preferences and the intent's extras. Both pages call back into the app through WebAppInterface
 * under the name "Android", which opens other activities, shows toasts, starts the dialer and puts
 * an order marker on the map. The map arrives asynchronously into mMap, and MuestraMapa does
 * nothing until it has. Trucar saves the phone number in this activity's intent so that
 * onRequestPermissionsResult can still dial it after the CALL_PHONE permission round trip.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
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

import java.util.Arrays;

public class ActivityVerPedidosPuntRecollida extends AppCompatActivity {

  /**
   * Null until the callback from onMapReadyCallback1 runs; MuestraMapa checks it before touching
   * the map.
   */
  private GoogleMap mMap;
  /**
   * Static, so it is shared by every instance of this activity; onCreate points it at the orders
   * view and onDestroy clears it only while it still refers to this instance's view.
   */
  static WebView myWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When INTERNET is not granted, the permissions activity is started and the whole else
        // branch is skipped, so this activity never gets a content view, web views or map.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

            Intent Permisos = new Intent(this, PermisosActivity.class);
            startActivity(Permisos);

        } else {
            //Preparamos el permiso para la cámara
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // No explicamos por qué se necesitan los permisos; los solicitamos directamente
                shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA);
                // The camera result comes back through onRequestPermissionsResult, which only acts
                // when the first permission is CALL_PHONE, so this request triggers nothing there.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);

            }

            /////////////
        setContentView(R.layout.activity_verpedidospuntrecollida);
        //Coordenadas guardadas en la configuración
        String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
        // Missing keys yield empty strings, so the banner query then ends in "LaT=&LoN=".
        String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");

        String Aviso = getIntent().getStringExtra("Aviso");
        // The toast appears only when the extra is present and not empty.
        if (Aviso != null) {
            if (!TextUtils.isEmpty(Aviso)) {
                Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
            }
        }

        String NombreElementoActivo = null;

        // An absent role reads as "", which is not "3", so the establishment name is shown in that
        // case too.
        if (!getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("Rol", "").equals("3")) { //Si el rol no es 3, mostramos el nombre del establecimiento activo
            TextView Establecimiento1_textview = (TextView) findViewById(R.id.establecimiento);
            NombreElementoActivo = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("NombreElementoActivo", "");
            Establecimiento1_textview.setText(NombreElementoActivo);
        }

        // The display size in pixels goes into the banner query as w and h.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int Ancho = displayMetrics.widthPixels;
        int Alto = displayMetrics.heightPixels;

        String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
        String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        //Vista del banner de publicidad
       String Vista = "Vista=8VistaPubli&";
        String ParentesisPriVUT = "p=M17";
        // Parts are joined without URL encoding; with token T1 on a 1080x1920 screen this gives
        // "Vista=8VistaPubli&TokenUserApp=T1&w=1080&h=1920&a=2&p=M17&", and the coordinates are
        // appended after it.
        String CamposNecesariosVUT = Vista + "TokenUserApp=" + TokenUserApp + "&w=" + Ancho + "&h=" + Alto + "&a=2&" + ParentesisPriVUT + "&";
        String CordenadasGPSVUT = "LaT=" + LaT +"&LoN=" + LoN;


        WebView TVPublicidadPos = (WebView) findViewById(R.id.WebViewPublicidad);

        TVPublicidadPos.clearCache(true);
        TVPublicidadPos.getSettings().setJavaScriptEnabled(true);
        // Each web view gets its own WebAppInterface, both bound to this activity as context.
        TVPublicidadPos.addJavascriptInterface(new WebAppInterface(this), "Android"); //Need to have this in order to use javascript funcions in our webpage

        // The language becomes a path segment, so an empty language leaves ".../main/?" before the
        // query.
        String UrlCORE = "https://www.8yfrcore.com/core/8VistasManager.php/main/"+Idioma+"?" ;

            String UrlCompletaVUT = UrlCORE + CamposNecesariosVUT + CordenadasGPSVUT;

        TVPublicidadPos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                // Only https links to the core host stay inside the banner; scheme and host are
                // compared case-insensitively.
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.8yfrcore.com".equalsIgnoreCase(destino.getHost())) {
                    return false;
                }
                try {
                    // Any other link is handed to an external ACTION_VIEW activity, and returning
                    // true stops the banner from loading it itself; if no app can open it, the
                    // exception is only printed and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        TVPublicidadPos.loadUrl(UrlCompletaVUT);


        //Vista de pedidos
            myWebView = (WebView) findViewById(R.id.WebViewPedidos);
            myWebView.clearCache(true);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the orders page start media playback without the user tapping first.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        myWebView.setWebChromeClient(new WebChromeClient() {

            // Concede solo la cámara cuando la pide la web del core
            @Override
            public void onPermissionRequest(PermissionRequest request) {

                // The grant or deny decision is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Uri origen = request.getOrigin();
                        boolean pideCamara = Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                        // The origin must be exactly https on the core host, compared
                        // case-sensitively here unlike the banner check; for a request asking for
                        // video and audio from that host only video is granted, and an audio-only
                        // request is denied.
                        if (origen != null && "https".equals(origen.getScheme()) && "www.8yfrcore.com".equals(origen.getHost()) && pideCamara) {
                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        } else {
                            request.deny();
                        }
                    }

                });

            }

        });

            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android"); //Need to have this in order to use javascript functions in our webpage
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");

            UrlCORE = "https://www.8yfrcore.com/core/8VistasManager.php/main/"+Idioma+"?" ;
            String UrlPedidos ="";
            String EntregasMasivas = getIntent().getStringExtra("EntregasMasivas");
            String idRepartidorR2 = getIntent().getStringExtra("idRepartidorR2");
            String EntregarDesdePR = getIntent().getStringExtra("EntregarDesdePR");
            String TokenPedido = getIntent().getStringExtra("TokenPedido");
            String TokenPedidoAEntregar = getIntent().getStringExtra("TokenPedidoAEntregar");

            // The extras decide the orders view: mass delivery wins when both of its extras exist,
            // delivery from the pickup point needs all three of its extras, and otherwise the
            // plain list is shown.
            if (EntregasMasivas!=null  && idRepartidorR2!=null ){ //Entrega masiva para un repartidor

                 UrlPedidos = "Vista=8VistaVerPedidosPuntRecollidaManager&TokenUserApp="+TokenUserApp+"&EntregaMasiva=1&idRepartidorR2="+idRepartidorR2+ "&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad +"";

            } else if (EntregarDesdePR!=null  && TokenPedido!=null && TokenPedidoAEntregar!=null ){ //Entrega de un pedido concreto desde el punto de recogida

                // Tokens are concatenated unencoded into the query, in the same way as in the
                // other two branches.
                UrlPedidos = "Vista=8VistaVerPedidosPuntRecollidaManager&EntregarDesdePR=1&TokenPedido="+TokenPedido+"&TokenPedidoAEntregar="+TokenPedidoAEntregar+"&TokenUserApp="+TokenUserApp+"&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad +"";

            } else {

                 UrlPedidos = "Vista=8VistaVerPedidosPuntRecollidaManager&TokenUserApp=" + TokenUserApp + "&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad + "";
            }

            //Finalmente, unimos la url de la interfaz web:
            UrlPedidos = UrlCORE + UrlPedidos;

            //Finalmente la ponemos a funcionar...
            myWebView.setWebViewClient(new WebViewClient());
            // A plain WebViewClient keeps every navigation of the orders page inside this web view
            // instead of opening a browser.
            myWebView.loadUrl(UrlPedidos);


        // Obtén el SupportMapFragment y notifica cuando el mapa esté listo  para usarse
             SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
           .findFragmentById(R.id.MapViewFragment);
            // The map is requested only in the permitted branch; until the callback fires, mMap
            // stays null and MuestraMapa returns early.
            mapFragment.getMapAsync(onMapReadyCallback1());




        }//FIN ELSE -- CONTEXTCOMPAT 

    }

    ////MAPA////
    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    public OnMapReadyCallback onMapReadyCallback1() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Only stores the map; markers are added later by MuestraMapa.
                mMap = googleMap;

            }
        };
    }
    ////FIN MAPA////

    //Oculta el mapa y devuelve toda la altura a la vista de pedidos
    public void OcultaMapa(View view) {
        // Undoes MuestraMapa's shrinking by restoring MATCH_PARENT height; the map frame is made
        // INVISIBLE, so it still holds its layout space under the orders view.
        WebView WebViewPedidos = (WebView) findViewById(R.id.WebViewPedidos);
        ViewGroup.LayoutParams params = WebViewPedidos.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        WebViewPedidos.setLayoutParams(params);
        ((FrameLayout) findViewById(R.id.MapView)).setVisibility(View.INVISIBLE);
    }//fin OcultaMapa

    public void back(View view) {
        // Starts a new MainActivity without finishing this one.
        startActivity(new Intent(this, MainActivity.class));
    }//fin back

    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1; //Código de solicitud para los permisos de la cámara
    @Override
    public void onBackPressed(){

    }//fin onbackPressed

    private final int MY_PERMISSIONS_REQUEST_CALL = 1; //Código de solicitud para los permisos del teléfono

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only when the first requested permission is CALL_PHONE and it was granted; the
        // number is the one Trucar stored in this activity's intent.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL && permissions.length > 0
                && android.Manifest.permission.CALL_PHONE.equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String TelefonoLlamada = getIntent().getStringExtra("TelefonoLlamada");
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", TelefonoLlamada, null)));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static reference only when it still points at this instance's orders
        // view, so a view set by another instance is kept.
        if (myWebView == findViewById(R.id.WebViewPedidos)) {
            myWebView = null;
        }
        super.onDestroy();
    }


    /**
     * An inner class, so its methods can use the activity's preferences, intent and startActivity
     * directly; WebView calls these methods on a background thread rather than the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }



        @JavascriptInterface
        public void ClickBanner(String idstat,String TokenPromo) {
            // The redirect link carries the language, stat id, promotion token and user token, and
            // is opened by an external ACTION_VIEW handler.
            String iDI = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");


            //La llamada incluye el token de la promoción y el token del usuario

            String url = "https://www.8yfrcore.com/core/8Redirecciones.php/main/"+iDI+"?to=PromoBanner&idStat="+idstat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP","");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }//fin ClickBanner

        @JavascriptInterface
        public void ActivarLecturaQR() {


            // Opens the QR scanner with no extras.
            Intent ScanQr = new Intent(ActivityVerPedidosPuntRecollida.this, ActivityScanQR.class);
            startActivity(ScanQr);


        }//fin ActivarLecturaQR

        @JavascriptInterface
        public void ScanQREntregarPedido(String TokenPedido) {

            Intent ScanQREntregarPedido = new Intent(ActivityVerPedidosPuntRecollida.this, ActivityScanQR.class);
            // The scanner receives the order token under the same extra name that onCreate reads
            // in its delivery-from-pickup-point branch.
            ScanQREntregarPedido.putExtra("TokenPedidoAEntregar", TokenPedido);
            startActivity(ScanQREntregarPedido);
        }

        @JavascriptInterface
        public void AbrePdfPedido(String urlpdf) {

            // The PDF link is opened by whichever app handles ACTION_VIEW for it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlpdf));
            startActivity(i);
        }//fin AbrePdfPedido

        @JavascriptInterface
        public void AbreWhatsAPP(String NumPedido, String Timing) {

            // The message is the localized help text followed by the order number, encoded once
            // with Uri.encode before it is appended as the text parameter.
            String url = "https://api.whatsapp.com/send?phone=+00000000000&text=" + Uri.encode(getResources().getString(R.string.whatsappayudaped) + NumPedido);
            try {
                PackageManager pm = mContext.getPackageManager();
                // The package lookup only chooses the branch; both branches start the same
                // ACTION_VIEW intent for the same link, and the lookup throws
                // NameNotFoundException when the package is absent.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                //Si WhatsApp no está instalado, abrimos la url igualmente
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(i);
            }//fin catch

        }//fin AbreWhatsAPP

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public void Trucar(String Telefono) {


            // Saving the number in the activity's own intent lets onRequestPermissionsResult read
            // it after the permission dialog closes.
            getIntent().putExtra("TelefonoLlamada", Telefono);//Guardamos el número en el intent para usarlo en la llamada

                // Without the permission, the request is made and nothing is dialed here; dialing
                // happens later in onRequestPermissionsResult, and only if the permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(ActivityVerPedidosPuntRecollida.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//Preparamos el permiso para llamar por teléfono
                    // No explicamos por qué se necesitan los permisos; los solicitamos directamente
                    shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
                    ActivityVerPedidosPuntRecollida.this.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL);
                } else {

                    String TelefonoLlamada = getIntent().getStringExtra("TelefonoLlamada");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",  TelefonoLlamada, null));
                    startActivity(intent);
                }//fin else
        }//fin Trucar


        @JavascriptInterface
        public void MuestraMapa(double latpedido,double lonpedido) { //Muestra el mapa con la posición del pedido

            // View and map changes must run on the UI thread, not on the bridge thread that calls
            // this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the map is not ready yet, the whole call is ignored and the map frame
                    // stays hidden.
                    if (mMap == null) {
                        return;
                    }
                    // Clearing first leaves only the newest order's marker on the map.
                    mMap.clear();
                    WebView WebViewPedidos = (WebView) findViewById(R.id.WebViewPedidos);
                    ViewGroup.LayoutParams params3 = WebViewPedidos.getLayoutParams();
                    // Changes the height to the specified *pixels*
                    int PixelsResta = 470;//altura que deja libre para el mapa
                    if (findViewById(R.id.MapView).getVisibility() != View.VISIBLE) {
                        // The orders view shrinks only while the map is not yet visible, so
                        // repeated calls don't keep shrinking it; a height of 1500 becomes 1030 on
                        // the first call and stays 1030 on later calls.
                        params3.height = WebViewPedidos.getHeight() - PixelsResta;
                        WebViewPedidos.setLayoutParams(params3);
                    }


                    FrameLayout MapView = (FrameLayout) findViewById(R.id.MapView);
                    // Make the visibility VISIBLE
                    MapView.setVisibility(View.VISIBLE);
                    // The raised Z value draws the map frame above its sibling views.
                    MapView.setTranslationZ(100);
                    // Add a marker at the order position, and move the camera.
                    LatLng sydney = new LatLng(latpedido, lonpedido);
                    // Zoom level 17 centres the camera closely on the order position before the
                    // marker is added.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(sydney, 17);
                    mMap.moveCamera(cameraUpdate);
                    mMap.addMarker(new MarkerOptions().position(sydney).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2)));

                }
            });
        }//fin MuestraMapa

        @JavascriptInterface
        public void ERRORAppTPV() {



        }//fin ERRORAppTPV

        @JavascriptInterface
        public void MostrarReserva(String TokenElementoActivo, String Localizador) {

            // Both values are passed to the booking screen unchanged as extras.
            Intent MostrarReserva = new Intent(ActivityVerPedidosPuntRecollida.this, ActivityVerReserva.class);
            MostrarReserva.putExtra("TokenElementoActivo", TokenElementoActivo);
            MostrarReserva.putExtra("Localizador", Localizador);
            startActivity(MostrarReserva);
        }//fin MostrarReserva

        @JavascriptInterface
        public void ToDefinirHorariosDL() {

            // Opens the delivery hours screen with no extras.
            Intent ToDefinirHorariosDL = new Intent(ActivityVerPedidosPuntRecollida.this, ActivityModificarHorarioDL.class);

            startActivity(ToDefinirHorariosDL);
        }//fin ToDefinirHorariosDL

        @JavascriptInterface
        public void ToDefinirCosteDL() {

            // Opens the delivery cost screen with no extras.
            Intent ToDefinirCosteDL = new Intent(ActivityVerPedidosPuntRecollida.this, ActivityCosteDelivery.class);
            startActivity(ToDefinirCosteDL);

        }//fin ToDefinirCosteDL

    }//class WebAppInterface
}//////////FIN ACTIVITYTER DEL INFO PEDIDOS
