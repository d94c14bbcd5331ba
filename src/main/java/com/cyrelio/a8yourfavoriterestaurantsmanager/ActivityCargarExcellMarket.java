package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.SharedPreferences;

/**
 * The page that loads the active market's products from a spreadsheet. Back returns to the shop.
 */
public class ActivityCargarExcellMarket extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_cargarexcellmarket;
    }

    @Override
    protected int webView() {
        return R.id.WebViewCargarExcellMarket;
    }

    @Override
    protected String vista() {
        return "8VistaCargarExcellMarket";
    }

    @Override
    protected String parametros(SharedPreferences prefs) {
        return "&TokenMarketActivo=" + prefs.getString("TokenMarketActivo", "");
    }
}
