/*
 * Reports whether VariableStore is active by delegating to VariableStore.isActive().
 */
package app.pantry;

public abstract class ConfigHelper {
    public static boolean isEnabled() {
        return VariableStore.isActive();
    }
}
