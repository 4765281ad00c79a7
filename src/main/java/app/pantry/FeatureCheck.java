package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.ToastHelper;

/**
 * Grenzen der kostenlosen Version: hoechstens freeLists Einkaufslisten, freeGroups Vorlagen mit
 * Bedarfsgruppe und freeProducts Vorratseintraege. Mit Lizenz (VariableStore.active) gelten sie
 * nicht. Eine erreichte Grenze bleibt bestehen, bis reset() sie wieder prueft.
 */
public abstract class FeatureCheck {

    public static final int freeLists = 5;
    public static final int freeGroups = 3;
    public static final int freeProducts = 200;
    private static boolean listsAllowed = true;
    private static boolean groupsAllowed = true;

    /** noch Platz fuer reserve weitere Einkaufslisten */
    public static boolean checkGranted(int reserve) {
        if (VariableStore.active) listsAllowed = true;
        else if (listsAllowed && ProductStore.db != null
                && ProductStore.db.getRowCount() + reserve > freeLists) listsAllowed = false;
        return listsAllowed;
    }

    /** noch Platz fuer reserve weitere Vorratseintraege */
    public static boolean checkLimit(int reserve) {
        return VariableStore.active || ProductItem.database == null
                || ProductItem.database.getRowCount() + reserve <= freeProducts;
    }

    public static boolean isManualSupported() {
        return checkGranted(0);
    }

    /** Vorlagen mit Bedarfsgruppe innerhalb der Grenze */
    public static boolean isAutoAddSupported() {
        if (VariableStore.active) groupsAllowed = true;
        else if (groupsAllowed && Article.repository != null) {
            Article.repository.selectAllRows(true);
            Article.repository.filterNonEmpty(24);
            if (Article.repository.getSelectedCount() > freeGroups) groupsAllowed = false;
        }
        return groupsAllowed;
    }

    public static void reset() {
        listsAllowed = true;
        groupsAllowed = true;
    }

    /** die Liste mit diesem Namen liegt innerhalb der Grenze */
    public static boolean checkLabel(String listLabel) {
        String[] names = ProductStore.listAll();
        if (names == null || VariableStore.active) return true;
        for (int i = 0; i < names.length && i < freeLists; i++) {
            if (names[i].equals(listLabel)) return true;
        }
        return false;
    }

    public static void checkUsage(Context context) {
        if (!checkGranted(0))
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(11), "" + freeLists);
    }

    public static void showNotice(Context context) {
        if (!isAutoAddSupported())
            ToastHelper.showTextResFormatted(context, ResourceIds3.getResourceId(12), "" + freeGroups);
    }
}
