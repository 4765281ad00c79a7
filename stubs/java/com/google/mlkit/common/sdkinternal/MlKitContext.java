// Stand-in for ML Kit's MlKitContext: getInstance() and get(component class), which hands out one
// instance of each component, here the barcode scanner factory BarcodeScannerFactory.
package com.google.mlkit.common.sdkinternal;

import java.util.HashMap;
import java.util.Map;

public final class MlKitContext {
    private static final MlKitContext instance = new MlKitContext();
    private final Map<Class<?>, Object> components = new HashMap<>();

    public static MlKitContext getInstance() {
        return instance;
    }

    public synchronized <T> T get(Class<T> component) {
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
