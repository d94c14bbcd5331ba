/*
 * Opens a QR capture screen as soon as it starts and turns the scanned text into navigation. The
 * result callback parses the text as a URI and reads eight query parameters, missing ones counting
 * as empty. It then tests five independent rules, and each one that matches starts
 * ActivityVerPedidosDelivery or ActivityVerPedidosPuntRecollida with order or courier data. When
 * none matches, an error message is written into the layout, and TornaQR can start another scan.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

public class ActivityScanQR extends AppCompatActivity {

    // Declare a ActivityResultLauncher Object
    ActivityResultLauncher<ScanOptions> barLauncher =
            registerForActivityResult(new ScanContract(), result -> {

                // The launcher is registered in a field initializer, so registration happens
                // before the activity starts, as the Activity Result API requires. Null contents
                // means the scan was cancelled or read nothing, and the screen is left unchanged.
                if (result.getContents() != null) {

                    // Stays false unless a rule below starts an activity; it decides whether the
                    // error text is shown at the end.
                    boolean tornadoValido = false;

                    // Only the query part of the scanned URI drives the rules, e.g. a code ending
                    // in ?EntregarRepartidor=1&TokenPedido=ABC.
                    Uri uri = Uri.parse(result.getContents());

                    String RESTAP_SchAuth = uri.getAuthority();
                    String RESTAP_SchPath = uri.getPath();
                    String RESTAP_SchScheme = uri.getScheme();

                    //Parámetros leídos del QR
                    //------------------------------------

                    String ValRESTAP_TokenPedido = uri.getQueryParameter("TokenPedido");

                    // Each missing parameter becomes an empty string, so "1".equals and
                    // TextUtils.isEmpty below treat absent and empty values alike without null
                    // checks.
                    if (ValRESTAP_TokenPedido==null) {
                        ValRESTAP_TokenPedido = "";
                    }

                    String ValRESTAP_EntregarRepartidor = uri.getQueryParameter("EntregarRepartidor");

                    if (ValRESTAP_EntregarRepartidor==null) {
                        ValRESTAP_EntregarRepartidor = "";
                    }

                    String ValRESTAP_EntregarCentroLogistico = uri.getQueryParameter("EntregarCentroLogistico");

                    if (ValRESTAP_EntregarCentroLogistico==null) {
                        ValRESTAP_EntregarCentroLogistico = "";
                    }

                    String ValRESTAP_EntregarAPuntRecollida = uri.getQueryParameter("EntregarAPuntRecollida");

                    if (ValRESTAP_EntregarAPuntRecollida==null) {
                        ValRESTAP_EntregarAPuntRecollida = "";
                    }

                    String ValRESTAP_PuntRecollidaRecepciona = uri.getQueryParameter("PuntRecollidaRecepciona");

                    if (ValRESTAP_PuntRecollidaRecepciona==null) {
                        ValRESTAP_PuntRecollidaRecepciona = "";
                    }

                    String ValRESTAP_EntregasMasivas = uri.getQueryParameter("EntregasMasivas");

                    if (ValRESTAP_EntregasMasivas==null) {
                        ValRESTAP_EntregasMasivas = "";
                    }

                    String ValRESTAP_idRepartidorR2 = uri.getQueryParameter("idRepartidorR2");

                    if (ValRESTAP_idRepartidorR2==null) {
                        ValRESTAP_idRepartidorR2 = "";
                    }

                    String ValRESTAP_EntregarDesdePR = uri.getQueryParameter("EntregarDesdePR");

                    if (ValRESTAP_EntregarDesdePR==null) {
                        ValRESTAP_EntregarDesdePR = "";
                    }


                    // Control Tornada desde lector QR
                    //------------------------------------------------------------------------------------------------------------
                    //Si el valor del ValRESTAP_EntregarRepartidor es = 1 y hay ValRESTAP_TokenPedido
                    if("1".equals(ValRESTAP_EntregarRepartidor) && !TextUtils.isEmpty(ValRESTAP_TokenPedido)) {
                        // The rules are separate ifs, not else-ifs: a code with
                        // EntregarRepartidor=1 and EntregarCentroLogistico=1 plus a TokenPedido
                        // starts two ActivityVerPedidosDelivery screens.
                        Intent ActivityVerPedidosDelivery_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosDelivery.class);
                        ActivityVerPedidosDelivery_intent.putExtra("EntregarRepartidor","1");
                        ActivityVerPedidosDelivery_intent.putExtra("TokenPedido",ValRESTAP_TokenPedido);
                        startActivity(ActivityVerPedidosDelivery_intent);
                        tornadoValido = true;
                    }

                    //Si el valor del ValRESTAP_EntregarCentroLogistico es = 1 y hay ValRESTAP_TokenPedido
                    if("1".equals(ValRESTAP_EntregarCentroLogistico) && !TextUtils.isEmpty(ValRESTAP_TokenPedido)) {
                        Intent ActivityVerPedidosDelivery_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosDelivery.class);
                        ActivityVerPedidosDelivery_intent.putExtra("EntregarCentroLogistico","1");
                        ActivityVerPedidosDelivery_intent.putExtra("TokenPedido",ValRESTAP_TokenPedido);
                        startActivity(ActivityVerPedidosDelivery_intent);
                        tornadoValido = true;
                    }

                    //Si el valor del ValRESTAP_EntregarAPuntRecollida es = 1 y hay ValRESTAP_TokenPedido y ValRESTAP_PuntRecollidaRecepciona
                    if("1".equals(ValRESTAP_EntregarAPuntRecollida) && !TextUtils.isEmpty(ValRESTAP_TokenPedido)) {
                        // Without PuntRecollidaRecepciona this rule starts nothing and leaves
                        // tornadoValido false, so such a code on its own shows the error text.
                        if(!TextUtils.isEmpty(ValRESTAP_PuntRecollidaRecepciona)) {
                            Intent ActivityVerPedidosDelivery_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosDelivery.class);
                            ActivityVerPedidosDelivery_intent.putExtra("EntregarAPuntRecollida", "1");
                            ActivityVerPedidosDelivery_intent.putExtra("PuntRecollidaRecepciona", ValRESTAP_PuntRecollidaRecepciona);
                            ActivityVerPedidosDelivery_intent.putExtra("TokenPedido", ValRESTAP_TokenPedido);
                            startActivity(ActivityVerPedidosDelivery_intent);
                            tornadoValido = true;
                        }

                    }

                    //Si el valor del ValRESTAP_EntregasMasivas es = 1 y hay ValRESTAP_idRepartidorR2
                    if("1".equals(ValRESTAP_EntregasMasivas) && !TextUtils.isEmpty(ValRESTAP_idRepartidorR2)) {
                        // EntregasMasivas is passed on as read, which at this point is always "1".
                        Intent ActivityVerPedidosPuntRecollida_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosPuntRecollida.class);
                        ActivityVerPedidosPuntRecollida_intent.putExtra("EntregasMasivas",ValRESTAP_EntregasMasivas);
                        ActivityVerPedidosPuntRecollida_intent.putExtra("idRepartidorR2",ValRESTAP_idRepartidorR2);
                        startActivity(ActivityVerPedidosPuntRecollida_intent);
                        tornadoValido = true;
                    }

                    if("1".equals(ValRESTAP_EntregarDesdePR) && !TextUtils.isEmpty(ValRESTAP_TokenPedido)) {

                        // TokenPedidoAEntregar comes from the intent that opened this screen and
                        // is null when that intent did not set it.
                        Intent intent = getIntent();
                        String TokenPedidoAEntregarDes = intent.getStringExtra("TokenPedidoAEntregar");

                        // TextUtils.equals accepts nulls. On a match the expected token is passed
                        // on; otherwise both extras carry the scanned token, e.g. scanned X with
                        // expected Y or null gives TokenPedido X and TokenPedidoAEntregar X.
                        if(TextUtils.equals(ValRESTAP_TokenPedido, TokenPedidoAEntregarDes)) {

                            Intent ActivityVerPedidosPuntRecollida_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosPuntRecollida.class);
                            ActivityVerPedidosPuntRecollida_intent.putExtra("EntregarDesdePR", "1");
                            ActivityVerPedidosPuntRecollida_intent.putExtra("TokenPedido", ValRESTAP_TokenPedido);
                            ActivityVerPedidosPuntRecollida_intent.putExtra("TokenPedidoAEntregar", TokenPedidoAEntregarDes);
                            startActivity(ActivityVerPedidosPuntRecollida_intent);

                        } else {

                            Intent ActivityVerPedidosPuntRecollida_intent = new Intent(ActivityScanQR.this, ActivityVerPedidosPuntRecollida.class);
                            ActivityVerPedidosPuntRecollida_intent.putExtra("EntregarDesdePR", "1");
                            ActivityVerPedidosPuntRecollida_intent.putExtra("TokenPedido", ValRESTAP_TokenPedido);
                            ActivityVerPedidosPuntRecollida_intent.putExtra("TokenPedidoAEntregar", ValRESTAP_TokenPedido);

                            startActivity(ActivityVerPedidosPuntRecollida_intent);

                        }

                        // Set after either branch, so a token mismatch still counts as a handled
                        // scan and no error text appears.
                        tornadoValido = true;
                    }

                    //Si no se cumple ninguna de las opciones lanzo un mensaje
                    if (tornadoValido==false) {
                        // The message stays in the layout until the screen is recreated; TornaQR
                        // starts a new scan without clearing it.
                        TextView mensaje_error = findViewById(R.id.mensaje_error);
                        mensaje_error.setText(getString(R.string._scanqrnovalido));

                    }

                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqr);


        // The scanner opens right after the layout is set, so this layout is what shows once the
        // capture screen returns.
        ScanCode();


    }

    /**
     * Configures the capture screen with a beep on read, locked orientation and CaptureQRActivity
     * as the capture activity, with the prompt text it displays; the result arrives in
     * barLauncher's callback.
     */
    private void ScanCode() {
        ScanOptions options = new ScanOptions();
        options.setPrompt("Volume up to flash on");
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        options.setCaptureActivity(CaptureQRActivity.class);
        barLauncher.launch(options);
    }


    //Función back a partir de la flecha "<" -----------------------------------------------------------
    public void  back(View view) {
        // The layout's arrow runs the default back behaviour, which finishes this screen.
        onBackPressed();
    }
    //Función para ir al Escaner QR------------------------------------------------------------------------
    public void  TornaQR(View view) {
        // Starts a fresh scan, for example after the error message; its result goes through the
        // same barLauncher callback.
        ScanCode();

    }
    //------------------------------------------------------------------------------------------------------------------------


}
