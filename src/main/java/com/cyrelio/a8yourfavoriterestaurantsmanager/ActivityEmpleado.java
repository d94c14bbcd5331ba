/*
 * Shows one employee's page. It follows the same permission check as the other screens, then loads
 * an ad banner and an employee WebView. The employee query carries the stored user, entity and
 * active element tokens plus TokenEmpleado from the launching intent. Both views get ungated
 * WebAppInterface instances, so either page can open the account or billing screens. Back starts
 * the employee list.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityEmpleado extends AppCompatActivity {
    TimePickerDialog picker;
    Button btnGet;
    TextView tvw;
    EditText eText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intentNotificacion = new Intent(ActivityEmpleado.this, PermisosActivity.class);
            startActivity(intentNotificacion);
        }
        else
        {
            setContentView(R.layout.activity_empleado);
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            // Null when the launching intent lacks it, which puts "TokenEmpleado=null" into the
            // query.
            String TokenEmpleado = getIntent().getStringExtra("TokenEmpleado");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");

            int w = this.getResources().getDisplayMetrics().widthPixels;
            int h =  this.getResources().getDisplayMetrics().heightPixels;

            WebView web_view = (WebView) findViewById(R.id.WebViewPublicidad);
            web_view.clearCache(true);
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Same banner query shape as the other screens, with its own fixed a and p values.
            String CompleteURL8 = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+w+"&h="+h+"&a=2&p=M33&LaT="+LaT+"&LoN="+LoN;
            String Final8 = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL8;
            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
                    // Only https links on the backend host stay in the banner; any other link is
                    // offered to another app and the result is logged if none exists.
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.backend.example".equalsIgnoreCase(destino.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            web_view.loadUrl(Final8);


            WebView web_view22 = (WebView) findViewById(R.id.WebViewEmpleado);
            web_view22.clearCache(true);
            web_view22.getSettings().setJavaScriptEnabled(true);
            web_view22.addJavascriptInterface(new WebAppInterface(this), "Android");
            String CompleteURL = "Vista=8VistaEmpleado&TokenUserAPP="+TokenUserAPP+"&TokenEntidad="+TokenEntidad+"&TokenEmpleado="+TokenEmpleado+"&TokenElementoActivo="+TokenElementoActivo;
            String Final = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL;
            // A plain client keeps the employee page's links inside this view.
            web_view22.setWebViewClient(new WebViewClient());
            web_view22.loadUrl(Final);

        }

    }
    @Override
    public void onBackPressed() {

        // Super is not called, so back starts ActivityListaEmpleados instead of finishing this
        // activity.
        Intent intent = new Intent(ActivityEmpleado.this, ActivityListaEmpleados.class);
        startActivity(intent);

    }

    public class WebAppInterface {
        Context mContext;
        // Instantiate the interface and set the context //
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String id, String Tok) {
            // Builds the promotion redirect from the page's id and token plus stored language and
            // user token, and opens it through ACTION_VIEW.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String Final =  "https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+id+"&TokenPromo="+Tok+"&TokenUserAPP="+TokenUserAPP;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Final));
            startActivity(browserIntent);

        }

        @JavascriptInterface
        public void MostrarToast(String txt) {
            // Uses the application context rather than mContext, so the toast does not depend on
            // this activity's window.
            Toast toast = Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG);
            toast.show();

        }
        //GotoMiCuenta
        @JavascriptInterface
        public void GotoMiCuenta() {
            // Opens the account screen with no extras, unlike the cart screen, which passes cart
            // tokens.
            Intent intent = new Intent(ActivityEmpleado.this, ActivityMiCuenta.class);

            startActivity(intent);
        }
        @JavascriptInterface
        public void GoToFacturacion() {
            // Opens the billing options screen with no extras.
            Intent intent = new Intent(ActivityEmpleado.this, ActivityOpcionesFacturacion.class);
            startActivity(intent);


        }
    }
}
