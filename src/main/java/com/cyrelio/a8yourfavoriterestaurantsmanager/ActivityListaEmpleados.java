/*
 * Shows the employee list for the current entity in two WebViews, a promotional banner and the
 * list page, both loaded from the backend. Their query values are read from the
 * "configuracioprincipal" preferences. onCreate builds both URLs only when the INTERNET permission
 * check passes; otherwise it starts PermisosActivity and sets no layout. Both pages call back into
 * the app through WebAppInterface, exposed to JavaScript as "Android", to open an employee, create
 * one, follow a banner or show a toast.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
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

public class ActivityListaEmpleados extends AppCompatActivity {
    EditText eText;
    Button btnGet;
    TextView tvw;
    TimePickerDialog picker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the check fails, the whole else branch is skipped, so this activity keeps no content
        // view while PermisosActivity is started on top of it.
        int permissionCheckCAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (permissionCheckCAMERA != PackageManager.PERMISSION_GRANTED){
            //No tenemos permiso. Mandamos a la activity que deberia hacerlo
            Intent intent=new Intent(ActivityListaEmpleados.this,PermisosActivity.class);
            startActivity(intent);
        }else {
            setContentView(R.layout.activity_listaempleados);

            // Every preference defaults to "", so a missing key yields an empty query value such
            // as "LaT=&LoN=" rather than a null inside the URL.
            String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");

            // Screen size in pixels is passed to the banner page as w and h.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            //Aqui mostramos el Banner Promo
            WebView myWebViewBanner = (WebView) findViewById(R.id.WebViewPublicidad);

            // Passing true also removes disk cache files, so the banner is fetched anew each time
            // this activity is created.
            myWebViewBanner.clearCache(true);
            myWebViewBanner.getSettings().setJavaScriptEnabled(true);

            myWebViewBanner.addJavascriptInterface(new WebAppInterface(this), "Android");

            String uriBanner="Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+width+"&h="+height+"&a=2&p=M31&LaT="+LaT+"&LoN="+LoN;
            String htmlData_Banner = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+uriBanner;

            myWebViewBanner.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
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
            myWebViewBanner.loadUrl(htmlData_Banner);

            WebView myWebViewElementoHome = (WebView) findViewById(R.id.WebViewEmpleados);
            myWebViewElementoHome.clearCache(true);
            myWebViewElementoHome.getSettings().setJavaScriptEnabled(true);

            // Both WebViews register the same interface name, so either page can call any of its
            // methods.
            myWebViewElementoHome.addJavascriptInterface(new WebAppInterface(this), "Android");

            String uriModoHome="Vista=8VistaListaEmpleados&TokenUserAPP="+TokenUserApp+"&TokenEntidad="+TokenEntidad;
            String htmlDataModoHome = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+uriModoHome;

            // A plain WebViewClient makes links in the list page load inside this WebView instead
            // of opening an external app.
            myWebViewElementoHome.setWebViewClient(new WebViewClient());
            myWebViewElementoHome.loadUrl(htmlDataModoHome);;

        }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void SeleccionaEmpleado(String TokenEmpleado){

            Intent intent=new Intent(ActivityListaEmpleados.this, ActivityEmpleado.class);
            intent.putExtra("TokenEmpleado",TokenEmpleado);
            startActivity(intent);
        }
        @JavascriptInterface
        public void NuevoEmpleado(){
            Intent intent=new Intent(ActivityListaEmpleados.this, ActivityNuevoEmpleado.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void ClickBanner(String idStat,String TokenAnuncio){

            // Preferences are read again at click time, so the redirect carries the current
            // language and user token rather than those seen in onCreate.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            String url="https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenAnuncio+"&TokenUserAPP="+TokenUserApp;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        @JavascriptInterface
        public void MostrarToast(String toast) {
            // Uses the application context; mContext is not consulted here.
            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * super.onBackPressed() is not called, so this activity is not finished; MainActivity is
     * started on top of it instead.
     */
    public void onBackPressed(){
        Intent intent=new Intent(ActivityListaEmpleados.this, MainActivity.class);
        startActivity(intent);
    }
}
