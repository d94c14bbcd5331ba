/*
 * The manager's main screen. onCreate sets up the toolbar and drawer toggle, shows the active
 * restaurant's name from configuracioprincipal in the drawer header, and fills pantallas, which
 * maps drawer item ids to the activities they open. onNavigationItemSelected closes the drawer
 * first. It handles logout and the image library itself and starts the mapped screen for any other
 * item. Back closes an open drawer before it can leave the screen.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub: a navigation drawer whose items open the screens, with the active restaurant's name in
 * its header. An "Aviso" extra is shown as a toast.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** The keys a login stores; logging out removes them. */
    private static final String[] CLAVES_SESION = {"TokenUserAPP", "TokenEntidad", "TokenElementoActivo",
            "NombreElementoActivo", "PlanElementoActivo", "TotalElementos", "Moneda", "ConsumosFidelidad",
            "TipoTarjetaFidelidad", "Rol", "TipoEstablecimiento", "EsPuntoRecogida"};

    /**
     * Drawer item id to screen class. It is filled once in onCreate, and an id that is neither
     * here nor handled by name in onNavigationItemSelected does nothing.
     */
    private final Map<Integer, Class<?>> pantallas = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Puts the toolbar's drawer icon in step with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        TextView titulo = navigationView.getHeaderView(0).findViewById(R.id.TituloRestaurante);
        // Empty when no restaurant name is stored yet.
        titulo.setText(prefs.getString("NombreElementoActivo", ""));

        pantallas.put(R.id.modificar_restaurante, ActivityCambioElementoActivo.class);
        pantallas.put(R.id.establecimiento_maestro, ActivityEstablecimientoMaestro.class);
        pantallas.put(R.id.lista_empleados, ActivityListaEmpleados.class);
        pantallas.put(R.id.estadisticas, ActivityEstadisticas.class);
        pantallas.put(R.id.contacto, ActivityNuevoTicket.class);
        pantallas.put(R.id.mi_cuenta, ActivityMiCuenta.class);
        pantallas.put(R.id.nav_cartas, ActivityModificarCartas.class);
        pantallas.put(R.id.nav_menus, ActivityModificarMenus.class);
        pantallas.put(R.id.nav_stockonline, ActivityStockOnline.class);
        pantallas.put(R.id.modifica_zonas, ActivityModificarZonas.class);
        pantallas.put(R.id.nav_qr, ActivityGenerarQR.class);
        pantallas.put(R.id.nav_superqr, ActivityGenerarSuperQR.class);
        pantallas.put(R.id.nav_horarios, ActivityModificarHorario.class);
        pantallas.put(R.id.nav_horarioscc, ActivityModificarHorarioCC.class);
        pantallas.put(R.id.nav_horariosdl, ActivityModificarHorarioDL.class);
        pantallas.put(R.id.nav_libro, ActivityLibroInformativo.class);
        pantallas.put(R.id.nav_promociones, ActivityModificarPromociones.class);
        pantallas.put(R.id.nav_descuentos, ActivityDescuentos.class);
        pantallas.put(R.id.nav_reglamentojuego, ActivityReglamentoRasca.class);
        pantallas.put(R.id.nav_delivery, ActivityLinkDelivery.class);
        pantallas.put(R.id.nav_definircoste_delivery, ActivityCosteDelivery.class);
        pantallas.put(R.id.orders_notify, ActivityVerPedidos.class);
        pantallas.put(R.id.orders_notifyDelivery, ActivityVerPedidosDelivery.class);
        pantallas.put(R.id.puntrecollida, ActivityVerPedidosPuntRecollida.class);
        pantallas.put(R.id.facturacio, ActivityOpcionesFacturacion.class);
        pantallas.put(R.id.nav_market, ActivityMainMarket.class);
        pantallas.put(R.id.nav_compras, ActivityBuyMarketMain.class);
        pantallas.put(R.id.cards, ActivityTarjetaFidelidad.class);
        pantallas.put(R.id.nav_escanear, ActivityEscaneaFidelidad.class);
        pantallas.put(R.id.nav_reservas, ActivityVerReservas.class);
        pantallas.put(R.id.nav_activar_reservas, ActivityActivarReservas.class);
        pantallas.put(R.id.registro_comensals, ActivityRegistroClientes.class);
        pantallas.put(R.id.idiomas, IdiomasActivity.class);

        // A message the caller wants shown on arrival. Without the extra, nothing is shown.
        String aviso = getIntent().getStringExtra("Aviso");
        if (aviso != null) {
            Toast.makeText(this, aviso, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Logout removes only the session keys, so other settings such as IdiomaAPP remain. commit
        // writes them before intro0 starts.
        if (item.getItemId() == R.id.nav_logout) {
            SharedPreferences.Editor editor = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).edit();
            for (String clave : CLAVES_SESION) {
                editor.remove(clave);
            }
            editor.commit();
            Intent intent = new Intent(this, intro0.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from
            // intro0 cannot reach a screen that still assumes a session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        // Checked before the map lookup because this item needs an extra and a result request,
        // which a plain class entry in pantallas cannot express.
        if (item.getItemId() == R.id.nav_galeria) {
            // The image library answers its caller with setResult; "Simbolos" "0" is the photo library.
            Intent intent = new Intent(this, ActivityGaleriaImatges.class);
            intent.putExtra("Simbolos", "0");
            startActivityForResult(intent, 1);
            return true;
        }
        // Every other id goes through pantallas. Returning false for an unknown id tells
        // NavigationView not to mark the item as selected.
        Class<?> pantalla = pantallas.get(item.getItemId());
        if (pantalla == null) {
            return false;
        }
        startActivity(new Intent(this, pantalla));
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Only a closed drawer lets Back reach the default handling, which finishes this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
