/*
 * Checks the staff screens reached from the hub's navigation drawer. Before each test, abrirLista
 * seeds a session, builds MainActivity, fires the lista_empleados drawer item and builds
 * ActivityListaEmpleados from the intent the hub started. This way every test begins from the list
 * as the hub opens it. Tests then call the pages' JavaScript bridges, build the next screen from
 * each started intent with empleado, and check which tokens each page address carries.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The staff pages: the list from the hub, one employee, a new employee. */
public class EmpleadosTest extends AppTest {

    /**
     * Rebuilt by abrirLista before each test, so no state crosses tests through it.
     */
    private ActivityListaEmpleados lista;

    @Before
    public void abrirLista() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.lista_empleados, 0);
        Intent intent = TestUtil.abre(hub, ActivityListaEmpleados.class);
        lista = Robolectric.buildActivity(ActivityListaEmpleados.class, intent).setup().get();
    }

    private ActivityEmpleado empleado(Intent intent) {
        return Robolectric.buildActivity(ActivityEmpleado.class, intent).setup().get();
    }

    @Test
    public void listPageOpensForTheEntity() {
        // The whole address is compared, host included; note the token name TokenUserAPP, spelled
        // differently from the order screens' TokenUserApp.
        assertEquals("https://www.backend.example/core/8VistasManager.php/main/es?Vista=8VistaListaEmpleados"
                + "&TokenUserAPP=UsrSeedTok3n0001&TokenEntidad=EntSeedTok3n0001", TestUtil.url(lista, R.id.WebViewEmpleados));
    }

    @Test
    public void seleccionaEmpleadoOpensTheEmployeePage() {
        ActivityListaEmpleados.WebAppInterface page = TestUtil.android(lista, R.id.WebViewEmpleados);
        page.SeleccionaEmpleado("EmpTok000000001");
        Intent intent = TestUtil.abre(lista, ActivityEmpleado.class);
        assertEquals("EmpTok000000001", intent.getStringExtra("TokenEmpleado"));
        // The employee page adds the chosen TokenEmpleado between the entity token and the active
        // restaurant token.
        assertTrue(TestUtil.url(empleado(intent), R.id.WebViewEmpleado).endsWith("?Vista=8VistaEmpleado&TokenUserAPP=UsrSeedTok3n0001"
                + "&TokenEntidad=EntSeedTok3n0001&TokenEmpleado=EmpTok000000001&TokenElementoActivo=ResSeedTok3n0001"));
    }

    @Test
    public void nuevoEmpleadoPageLeadsToTheNewEmployee() {
        ActivityListaEmpleados.WebAppInterface page = TestUtil.android(lista, R.id.WebViewEmpleados);
        page.NuevoEmpleado();
        Intent intent = TestUtil.abre(lista, ActivityNuevoEmpleado.class);
        ActivityNuevoEmpleado nuevo = Robolectric.buildActivity(ActivityNuevoEmpleado.class, intent).setup().get();
        assertTrue(TestUtil.url(nuevo, R.id.WebViewNuevoEmpleado).endsWith("?Vista=8VistaNuevoEmpleado&TokenUserAPP=UsrSeedTok3n0001"
                + "&TokenEntidad=EntSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001"));
        ActivityNuevoEmpleado.WebAppInterface form = TestUtil.android(nuevo, R.id.WebViewNuevoEmpleado);
        // The form reports the created employee through a call named like the list's,
        // SeleccionaEmpleado, which opens ActivityEmpleado with the new token.
        form.SeleccionaEmpleado("EmpTok000000002");
        Intent creado = TestUtil.abre(nuevo, ActivityEmpleado.class);
        assertTrue(TestUtil.url(empleado(creado), R.id.WebViewEmpleado).contains("&TokenEmpleado=EmpTok000000002&"));
    }

    @Test
    public void employeePageOpensAccountAndBilling() {
        // Built from a bare intent rather than from the list, since only TokenEmpleado is needed;
        // the session still comes from abrirLista.
        Intent intent = new Intent().putExtra("TokenEmpleado", "EmpTok000000003");
        ActivityEmpleado activity = empleado(intent);
        ActivityEmpleado.WebAppInterface page = TestUtil.android(activity, R.id.WebViewEmpleado);
        page.GotoMiCuenta();
        TestUtil.abre(activity, ActivityMiCuenta.class);
        page.GoToFacturacion();
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
    }
}
