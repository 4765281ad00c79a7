package common;

/**
 * Modus der Listenuebersicht (activity_einkaufslisten): die Werte, mit denen sie geoeffnet wird,
 * und die Kennzeichen, die sie dem naechsten Bildschirm mitgibt. saveValues() merkt sich die
 * Werte vor dem Setzen der Kennzeichen, restoreValues() stellt sie wieder her. Der Listenname
 * geht ueber AppState.pendingListName.
 */
public abstract class StoreHolder {

    public static boolean shoppingMode;
    public static boolean templateMode;
    public static boolean listMode;
    public static boolean newList;
    public static boolean activate;
    /** Name der Sortierliste, die beim Leeren und Uebernehmen uebergangen wird */
    public static String sortListName = "";

    private static boolean[] saved = new boolean[5];

    public static void saveValues() {
        saved = new boolean[] {shoppingMode, templateMode, listMode, newList, activate};
    }

    public static void restoreValues() {
        shoppingMode = saved[0];
        templateMode = saved[1];
        listMode = saved[2];
        newList = saved[3];
        activate = saved[4];
    }
}
