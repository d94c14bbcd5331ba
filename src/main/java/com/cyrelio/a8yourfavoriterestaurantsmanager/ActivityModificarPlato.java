package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The dish editor: a new dish (creando "1") in the section TokenZona, or the dish TokenPlato. Back returns to the section with the extras it reads, or to the online stock it came from.
 */
public class ActivityModificarPlato extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_modificarplato;
    }

    @Override
    protected int webView() {
        return R.id.WebViewServiciosPlato;
    }

    @Override
    protected String vista() {
        return "8VistaModificarPlato";
    }

    @Override
    protected String parametros(SharedPreferences prefs) {
        return "&TokenPlato=" + getIntent().getStringExtra("TokenPlato") + "&TokenSeccion=" + getIntent().getStringExtra("TokenZona")
                + "&creando=" + getIntent().getStringExtra("creando") + "&StockOnline=" + getIntent().getStringExtra("StockOnline");
    }

    @Override
    public void onBackPressed() {
        if ("1".equals(getIntent().getStringExtra("StockOnline"))) {
            startActivity(new Intent(this, ActivityStockOnline.class));
            return;
        }
        Intent intent = new Intent(this, ActivityModificarSeccionCartas.class);
        intent.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
        intent.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
        intent.putExtra("Fijo", getIntent().getStringExtra("Fijo"));
        intent.putExtra("Orden", getIntent().getStringExtra("Orden"));
        startActivity(intent);
    }
}
