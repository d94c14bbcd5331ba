package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The account page. Opened from the cart, it also carries the cart's restaurant and element. Back goes to the hub.
 */
public class ActivityMiCuenta extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_micuenta;
    }

    @Override
    protected int webView() {
        return R.id.WebViewMiCuenta;
    }

    @Override
    protected String vista() {
        return "8VistaMiCuenta";
    }

    @Override
    protected String parametros(SharedPreferences prefs) {
        if (!getIntent().hasExtra("TokenRestauranteCarrito")) {
            return "";
        }
        return "&TokenRestauranteCarrito=" + getIntent().getStringExtra("TokenRestauranteCarrito")
                + "&TokenElementoCarrito=" + getIntent().getStringExtra("TokenElementoCarrito");
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
