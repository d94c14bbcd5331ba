package com.cyrelio.a8yourfavoriterestaurantsmanager;

/**
 * The rules of the active restaurant's scratch-card game. Back returns to the promotion.
 */
public class ActivityReglamentoRasca extends PaginaManagerActivity {
    @Override
    protected int layout() {
        return R.layout.activity_reglamentorasca;
    }

    @Override
    protected int webView() {
        return R.id.WebViewReglamentoRasca;
    }

    @Override
    protected String vista() {
        return "8VistaReglamentoRasca";
    }
}
