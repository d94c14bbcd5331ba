package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The market product editor: a new product (creando "1", with EanCodigo when scanned) in the section TokenZona, or the product TokenPlato. Back returns to the shop section, or to the market stock it came from.
 */
public class ActivityModificarPlatoMarket extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_modificarplatomarket;
    }

    @Override
    protected int webView() {
        return R.id.WebViewServiciosPlato;
    }

    @Override
    protected String vista() {
        return "8VistaModificarPlatoMarket";
    }

    @Override
    protected String parametros(SharedPreferences prefs) {
        return "&TokenMarketActivo=" + prefs.getString("TokenMarketActivo", "")
                + "&TokenPlato=" + getIntent().getStringExtra("TokenPlato") + "&TokenSeccion=" + getIntent().getStringExtra("TokenZona")
                + "&creando=" + getIntent().getStringExtra("creando") + "&EanCodigo=" + getIntent().getStringExtra("EanCodigo")
                + "&StockOnline=" + getIntent().getStringExtra("StockOnline");
    }

    @Override
    public void onBackPressed() {
        if ("1".equals(getIntent().getStringExtra("StockOnline"))) {
            startActivity(new Intent(this, ActivityStockOnlineMarket.class));
            return;
        }
        Intent intent = new Intent(this, ActivityMarketsShop.class);
        intent.putExtra("TokenZona", getIntent().getStringExtra("TokenZona"));
        intent.putExtra("NombreZona", getIntent().getStringExtra("NombreZona"));
        intent.putExtra("Fijo", getIntent().getStringExtra("Fijo"));
        startActivity(intent);
    }
}
