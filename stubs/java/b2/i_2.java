// Stand-in for ML Kit's MlKitContext (obfuscated b2.i_2): getInstance() and get(component class),
// which hands out one instance of each component, here the barcode scanner factory g2.g_2.
package b2;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {
    private static final i_2 instance = new i_2();
    private final Map<Class<?>, Object> components = new HashMap<>();

    /** getInstance */
    public static i_2 c() {
        return instance;
    }

    /** get(componentClass) */
    public synchronized <T> T a(Class<T> component) {
        Object o = components.get(component);
        if (o == null) {
            try {
                o = component.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no component " + component.getName(), e);
            }
            components.put(component, o);
        }
        return component.cast(o);
    }
}
