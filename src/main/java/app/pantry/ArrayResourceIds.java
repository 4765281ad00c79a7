package app.pantry;

// Ressourcen-ID als Konstante
public abstract class ArrayResourceIds {

    /**
     * Hard-coded ID that must equal the ID the build assigns to this resource.
     */
    public static int arrayResId = 0x7f030000;
}
