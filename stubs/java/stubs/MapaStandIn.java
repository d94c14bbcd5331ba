/*
 * Stand-in for Google Play services' map, which can't be had here (no Play services under
 * Robolectric, so a SupportMapFragment never gets its map).
 *
 * A plain stand-in: it builds a real com.google.android.gms.maps.GoogleMap on a
 * java.lang.reflect.Proxy of IGoogleMapDelegate (GoogleMap's constructor is public) and hands it to
 * the callbacks a screen gave its SupportMapFragment with getMapAsync, as Play services would once
 * the map is ready. The proxy answers the calls the screens make with harmless values: UiSettings
 * and listeners do nothing, clear() forgets the drawn shapes, addCircle() remembers the circle
 * (its Circle answers getRadius() from the CircleOptions), moveCamera/animateCamera
 * remember where the camera went. CameraUpdateFactory gets a delegate too, so newLatLngZoom works.
 *
 * Use in a test, after the screen has started:  GoogleMap map = MapaStandIn.entregar(activity);
 * (null when the screen asked for no map). Then MapaStandIn.circulos(map) and
 * MapaStandIn.camara(map) tell what the screen drew.
 */
package stubs;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class MapaStandIn {
    private MapaStandIn() {
    }

    /** What a map shows: its circles (since the last clear) and its camera. */
    private static final class Estado {
        final List<CircleOptions> circulos = new ArrayList<>();
        CameraPosition camara;
    }

    private static final Map<GoogleMap, Estado> ESTADOS = new IdentityHashMap<>();

    /**
     * Hands a new map to every callback the screen's SupportMapFragments hold from getMapAsync, on
     * the main thread, and returns it; null when no callback is waiting (the screen asked for no map).
     */
    public static GoogleMap entregar(FragmentActivity activity) {
        List<OnMapReadyCallback> callbacks = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                pendientes(f, callbacks, 0);
            }
        }
        if (callbacks.isEmpty()) {
            return null;
        }
        GoogleMap map = mapa();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** A GoogleMap on the stand-in delegate. */
    private static GoogleMap mapa() {
        iniciarCameraUpdateFactory();
        Estado estado = new Estado();
        IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, (p, m, args) -> {
            switch (m.getName()) {
                case "clear":
                    estado.circulos.clear();
                    return null;
                case "addCircle":
                    CircleOptions opciones = (CircleOptions) args[0];
                    estado.circulos.add(opciones);
                    return circulo(m.getReturnType(), opciones);
                case "moveCamera":
                case "animateCamera":
                    Object posicion = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    if (posicion instanceof CameraPosition) {
                        estado.camara = (CameraPosition) posicion;
                    }
                    return null;
                default:
                    return porDefecto(m.getReturnType());
            }
        });
        GoogleMap map = new GoogleMap(delegate);
        ESTADOS.put(map, estado);
        return map;
    }

    /** The circles the screen drew on the map since its last clear(). */
    public static List<CircleOptions> circulos(GoogleMap map) {
        return ESTADOS.get(map).circulos;
    }

    /** Where the screen last moved the camera, or null. */
    public static CameraPosition camara(GoogleMap map) {
        return ESTADOS.get(map).camara;
    }

    /** The callbacks waiting in the fragment's lifecycle helper (a List of OnMapReadyCallback). */
    @SuppressWarnings("unchecked")
    private static void pendientes(Object o, List<OnMapReadyCallback> into, int depth) {
        if (o == null || depth > 2) {
            return;
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class && c != Fragment.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                Object v;
                try {
                    v = f.get(o);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (v instanceof List) {
                    List<Object> list = (List<Object>) v;
                    for (Object item : new ArrayList<>(list)) {
                        if (item instanceof OnMapReadyCallback) {
                            into.add((OnMapReadyCallback) item);
                            list.remove(item);
                        }
                    }
                } else if (v != null && v.getClass().getName().startsWith("com.google.android.gms.maps.")) {
                    pendientes(v, into, depth + 1);
                }
            }
        }
    }

    private static void iniciarCameraUpdateFactory() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, args) -> {
            if (m.getName().equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]));
            }
            return ObjectWrapper.wrap(new Object());
        }));
    }

    /** The delegate of a drawn circle: it answers from its options. */
    private static Object circulo(Class<?> type, CircleOptions o) {
        return proxy(type, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            if (r == double.class) {
                return o.getRadius();
            }
            return porDefecto(r);
        });
    }

    private interface Handler {
        Object call(Object proxy, Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        InvocationHandler h = (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return p == args[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return "MapaStandIn proxy of " + type.getSimpleName();
                }
            }
            if (m.getName().equals("asBinder")) {
                return null;
            }
            return handler.call(p, m, args);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }

    /** A harmless answer of the given type: nothing, false, zero, "", or a proxy doing nothing. */
    private static Object porDefecto(Class<?> r) {
        if (r == void.class) {
            return null;
        }
        if (r == boolean.class) {
            return false;
        }
        if (r == int.class) {
            return 0;
        }
        if (r == long.class) {
            return 0L;
        }
        if (r == float.class) {
            return 0f;
        }
        if (r == double.class) {
            return 0d;
        }
        if (r == String.class) {
            return "";
        }
        if (r.isInterface()) {
            return proxy(r, (p, m, args) -> porDefecto(m.getReturnType()));
        }
        return null;
    }
}
