package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;

/**
 * The page that cancels the active restaurant's subscription. Back goes to the plans.
 */
public class ActivityCancelarSubscripcion extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_cancelarsubscripcion;
    }

    @Override
    protected int webView() {
        return R.id.WebViewCancelarSubscripcion;
    }

    @Override
    protected String vista() {
        return "8VistaCancelarSubscripcion";
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivityOpcionesFacturacion.class));
    }
}
