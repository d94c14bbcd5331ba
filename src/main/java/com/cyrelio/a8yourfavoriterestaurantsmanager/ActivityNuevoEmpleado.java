/*
 * Builds the new-employee screen with the same pattern: after the INTERNET permission check, an ad
 * WebView and an employee WebView are loaded from the remote host, with query values taken from
 * the "configuracioprincipal" preferences. Both pages get a JavaScript bridge named "Android" that
 * can open a banner link, show a toast, open an employee's screen or go to billing options. The
 * back button opens the employee list.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.TimePickerDialog;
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

public class ActivityNuevoEmpleado extends AppCompatActivity {

    Button btnGet;
    TextView tvw;
    EditText eText;
    TimePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Acceso a la el Permiso de INTERNET
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityNuevoEmpleado.this, PermisosActivity.class);
            startActivity(intent);
            return;
        }

        // Obtenemos el Layout de la vista
        setContentView(R.layout.activity_nuevoempleado);

        //Latitud
        String Latitud = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT","");
        //Longitud
        String Longitud = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN","");
        //Recogemos del Shared Preference el TokenUsuario
        String TokenUserAPP = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");
        //Idioma
        String Idioma = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");

        //TOKEN ENTIDAD
        String TokenEntidad = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad","");

        //TOKEN ELEMENTO
        String TokenElementoActivo = this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");

        //Dimensiones Dispositivo
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        // Width and height go only to the ad page; the employee page URL does not include them.
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        //Web Publicidad (PRINCIPAL)
        WebView Avisos = (WebView) findViewById(R.id.WebViewPublicidad);
        Avisos.clearCache(true);
        Avisos.getSettings().setJavaScriptEnabled(true);
        Avisos.addJavascriptInterface(new ActivityNuevoEmpleado.WebAppInterface(this), "Android");
        // Stored values are appended as they are, with no URL encoding.
        String Parametros = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+widthPixels+"&h="+heightPixels+"&a=2&p=M32&LaT="+Latitud+"&LoN="+Longitud;
        String WEB = "https://www.restaurantes-core.example/core/8VistasManager.php/main/"+Idioma+"?"+Parametros;
        Avisos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                if ("https".equals(destino.getScheme()) && "www.restaurantes-core.example".equals(destino.getHost())) {
                    return false;
                }
                // Links using other schemes, such as mailto:, get true and are not opened by the
                // WebView or by any other app.
                if ("http".equals(destino.getScheme()) || "https".equals(destino.getScheme())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                }
                return true;
            }
        });
        Avisos.loadUrl(WEB);

        //Web Nuevo Empleado
        WebView ListaEmpleados = (WebView) findViewById(R.id.WebViewNuevoEmpleado);
        ListaEmpleados.clearCache(true);
        ListaEmpleados.getSettings().setJavaScriptEnabled(true);
        ListaEmpleados.addJavascriptInterface(new ActivityNuevoEmpleado.WebAppInterface(this), "Android");
        // The employee page gets the entity and active-element tokens, but not the screen size or
        // location.
        String Parametros2 = "Vista=8VistaNuevoEmpleado"+ "&TokenUserAPP="+TokenUserAPP + "&TokenEntidad="+TokenEntidad + "&TokenElementoActivo="+TokenElementoActivo;
        String WEB2 = "https://www.restaurantes-core.example/core/8VistasManager.php/main/"+Idioma+"?"+Parametros2;
        ListaEmpleados.setWebViewClient(new WebViewClient());
        ListaEmpleados.loadUrl(WEB2);

    }

    //INTERFAZ JAVASCRIPT
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String Data, String Data2){
            //Enviamos estadisticas click
            String IdiomaAPPWeb = ActivityNuevoEmpleado.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");

            //Buildeamos la URL completa
            String LINK = "https://www.restaurantes-core.example/core/8Redirecciones.php/main/"+IdiomaAPPWeb+"?to=PromoBanner&idStat="+Data+"&TokenPromo="+Data2+"&TokenUserAPP="+ActivityNuevoEmpleado.this.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP","");

            //Realizamos el registro al visitar los enlace de la web
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
            startActivity(i);
        }

        @JavascriptInterface
        public void MostrarToast(String Mensaje) {
            // The toast uses the application context and LENGTH_LONG, not the stored mContext.
            Toast.makeText(getApplicationContext(), Mensaje, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void SeleccionaEmpleado(String IdEmpleado) {
            Intent intent = new Intent(ActivityNuevoEmpleado.this, ActivityEmpleado.class);
            intent.putExtra("TokenEmpleado", IdEmpleado);
            startActivity(intent);
        }

        @JavascriptInterface
        public void GoToFacturacion() {
            Intent intent = new Intent(ActivityNuevoEmpleado.this, ActivityOpcionesFacturacion.class);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityNuevoEmpleado.this, ActivityListaEmpleados.class);
        startActivity(intent);
    }


}
