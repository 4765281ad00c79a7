/*
 * Stores named collections as rows of a shared table: field 0 holds the key, and fields 3 and 4
 * hold dash-joined id lists that mark rows of AppState.dataTable and AppState.articleTable. A row
 * keyed "_sammlung_" acts as a switch, and collections count as enabled only when its field 3
 * reads "J". A confirmed name dialog turns the current marks into a saved entry through syncName()
 * and save(). Picking a name in the popup loads that entry's ids back into the marks in one of
 * three modes. bindDatabase() must run first, because the no-argument and row constructors and
 * showPicker read the static table without a null check.
 */
package de.ixledex.Vorrat;

import android.view.View;

import app.pantry.AppState;
import app.pantry.Logger;
import app.pantry.ResourceIds2;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class CollectionEntry implements InputDialogFragment.InputDialogListener
{
    /**
     * Shared by every instance and set only by bindDatabase().
     */
    public static DataTable db = null;

    /**
     * A negative value means no stored row; commit() passes it as is to saveRow and keeps the
     * index that saveRow returns.
     */
    private int index = -87;
    private String[] values;
    /**
     * Set when a field really changed; commit() writes only while it is true.
     */
    private boolean dirty;

    /**
     * Stored by showPicker so the popup's select listener can run it after the marks are loaded.
     */
    private static Callback callback = null;
    /**
     * Holds the name last picked or entered, and prefills the name dialog.
     */
    public static String lastName = "";

    // INITIALIZE
    public static void bindDatabase() {
        db = AppState.collectionTable;
    }

    // VALID
    public boolean isValid() {
        // A fresh entry (-87) and one whose key lookup failed (-1 or another negative result) both
        // count as invalid.
        return (index >= 0);
    }

    // RELEASE
    public void release() {
        db.deleteRow(index);
        // After release the entry is invalid and its fields are gone, so getters that go through
        // valueAt return "".
        values = null;
        index = -1;
    }

    // CREATE ENTRY
    public CollectionEntry() {
        index = -87;
        // Starts with five empty fields; the key and the id lists are filled later by setValue,
        // setKeyName or save().
        values = db.blankArray(5);
    }


    // ACCESS ENTRY
    public CollectionEntry(int rec) {
        index = rec;
        values = db.getFieldsAt(index, 5);
    }

    public CollectionEntry(String key) {
        if (db == null) {
            index = -1;
            return;
        }
        // Looks the key up in column 0. On a miss values stays null: getName() then returns "",
        // but getKey() and the load methods must not be called.
        index = db.indexOfValue(0, key);

        if (index >= 0)
            values = db.getFieldsAt(index, 5);
    }

    // HAS COLLECTION ?
    public static boolean hasCollection() {

        // An active VariableStore turns collections off whatever the switch row holds.
        if (VariableStore.isActive()) return false;
        CollectionEntry sam = new CollectionEntry("_sammlung_");
        // For example, a switch row with "J" in field 3 gives true, and one with "" gives false.
        return sam.isValid() && sam.getName().equals("J");
    }

    // KEYS

    public String getKey() {
        return values[0];
    }

    public String getName() {
        return valueAt(3);
    }

    /**
     * Returns "" when the entry has no fields or the field is null, so callers need no null
     * checks.
     */
    private String valueAt(int key) {
        String s = "";
        if (values != null)
        {
            String sk = values[key];
            if (sk != null) s = sk;
        }
        return s;
    }

    // SET
    public void setKeyName(String v) {
        values[0] = v;
    }

    public void setOwnerName(String v) {
        setValue(3,v);
    }

    //LOAD

    private void loadFlagged(DataTable mdb, String ids, boolean check) {
        // For example, "12-40-7" becomes three keys; an empty string becomes one empty key.
        String[] aids = ids.split("-");
        int n = aids.length;
        // Hashes column 2 for the per-id lookups below; the call with -1 after the loop is its
        // pair.
        mdb.buildKeyHashes(2);
        for (int i=0; i<n; i++) {
            int row = mdb.indexOfValue(2,aids[i]);
            // Ids with no matching row are skipped silently.
            if (row >= 0) mdb.setMark(row, check);
        }
        mdb.buildKeyHashes(-1);
        if (TableStore.debug) Logger.debug("SAMML", "load ok");
    }

    private void loadAll(DataTable mdb, String ids)
    {
        loadFlagged(mdb, ids, true);
    }

    /**
     * Adds marks for the listed ids without clearing the marks already set.
     */
    public void loadOwned() {
        loadAll(AppState.dataTable,values[3]);
        loadAll(AppState.articleTable,values[4]);
    }

    private void loadUnflagged(DataTable mdb, String ids) {
        loadFlagged(mdb, ids, false);
    }

    /**
     * Clears the marks of the listed ids only; all other marks stay as they are.
     */
    public void loadExchanged() {
        loadUnflagged(AppState.dataTable,values[3]);
        loadUnflagged(AppState.articleTable,values[4]);
    }

    //SAVE
    private void setValue(int key, String v) {

        if (values != null) {
            String wert = values[key];
            // Only a real change sets dirty, so setting the same value again leaves commit() with
            // nothing to write.
            if (wert == null || !v.equals(wert)) {
                values[key] = v;
                dirty = true;
            }
        }
    }

    public void commit() {
        if (dirty) {
            // A fresh entry gets its new row index here, so later commits write to that same row.
            index = db.saveRow(index, values);
            dirty = false;
        }
    }

    private void resetAndLoad(DataTable mdb, String ids)
    {
        // Clearing first leaves exactly this collection's ids marked, unlike loadOwned, which adds
        // to the existing marks.
        mdb.clearMarks();
        loadAll(mdb, ids);
    }

    public void loadWanted() {

        resetAndLoad(AppState.dataTable,values[3]);
        resetAndLoad(AppState.articleTable,values[4]);
    }

    private String serialize(DataTable mdb) {

        StringBuilder fields = new StringBuilder();
        fields.setLength(0);
        // With no marks the result is "".
        if (mdb.hasMarks()) {
            boolean first = true;
            for (int i = 0; i < mdb.getRowCount(); i++) {
                // Marked rows with an empty column-2 value are skipped; for example, marked rows
                // with ids 12 and 40 give "12-40".
                String title = (mdb.isMarked(i) ? mdb.getField(i, 2) : "");
                if (!title.isEmpty()) {
                    if (first) {fields.append(title); first = false; }
                    else {fields.append("-"); fields.append(title); }
                }
            }
        }
        return fields.toString();
    }

    public void save() {

        String main = serialize(AppState.dataTable);
        String sec = serialize(AppState.articleTable);

        // When neither table has marks, the row is deleted instead of being stored empty.
        if (main.isEmpty() && sec.isEmpty()) {
            release();
            return;
        }
        // Forced, because fields 3 and 4 are written directly without going through setValue.
        dirty = true;
        values[3] = main;
        values[4] = sec;
        commit();
    }

    public static void setCollection(boolean y)
    {
        CollectionEntry collection = new CollectionEntry("_sammlung_");

        if (!collection.isValid()) {
            // Switching off needs no row when none exists yet.
            if (!y)return;
            collection = new CollectionEntry();
            collection.setValue(0, "_sammlung_");
        }

        if (y)
        {
            collection.setOwnerName("J");
            // The "samneu" preference is set only when collections are switched on.
            SharedPrefs.putBoolean("samneu", true);
        }
        else
            collection.setOwnerName("");
        collection.commit();
    }

    // DIALOG

    public interface Callback {public void call();}

    public static void showNameDialog(androidx.fragment.app.FragmentManager fm)
    {
        // The dialog opens only while collections are enabled.
        if (!hasCollection()) return;
        // Settings reach the dialog through static fields, so they must be set before show().
        InputDialogFragment.titleResId = ResourceIds2.g_preis_samm_editname;
        InputDialogFragment.labelResId = ResourceIds2.g_preis_samm_editname;
        InputDialogFragment.hint = "";
        InputDialogFragment.text = lastName;
        InputDialogFragment nadia = new InputDialogFragment();
        nadia.show(fm, "namedialog");
    }

    public static void syncName() {
        InputDialogFragment.result = TableStore.sanitize(InputDialogFragment.result);
        // Stripping underscores means no entered name can equal the "_sammlung_" switch key.
        InputDialogFragment.result = InputDialogFragment.result.replaceAll("_", "");

        String od = InputDialogFragment.result;

        if (!od.isEmpty()) {
            // An existing name gets its id lists replaced by the current marks; an unknown name
            // creates a new entry.
            CollectionEntry coll = new CollectionEntry(od);
            lastName = od;
            if (!coll.isValid()) {
                coll = new CollectionEntry();
                coll.setKeyName(od);
            }
            coll.save();
        }
    }

    public static void showPicker(View anchor, Boolean owned, Boolean unwanted, Callback cb)
    {
        // Stored before the check, so it replaces the previous callback even when no popup
        // appears.
        callback = cb;
        if (!hasCollection()) return;

        db.filterByColumn(0);
        PopupMenuHelper popup = new PopupMenuHelper(anchor);
        int n = db.getRowCount();
        // Walks the rows through mapToRow after filterByColumn(0) and lists each key except the
        // switch row.
        for (int i=0; i<n; i++) {
            String key = new CollectionEntry(db.mapToRow(i)).getKey();
            if (!key.equals("_sammlung_")) popup.addItem(key);
        }
        popup.setOnSelectListener(mh -> {
            String label = mh.getSelectedLabel();
            lastName = label;

            if (TableStore.debug) Logger.debug("SAMML", "name " + label + ", elem " + mh.getSelectedIndex());
            CollectionEntry coll = new CollectionEntry(label);
            // owned takes precedence over unwanted, and both false selects loadWanted. Both flags
            // must be non-null because they are unboxed here.
            if (owned) { coll.loadOwned(); }
            else if (unwanted) { coll.loadExchanged(); }
            else {coll.loadWanted(); }
            callback.call();
        });
        popup.show();
    }

    @Override
    public void onInputConfirmed(androidx.fragment.app.DialogFragment dialog) {
        // Reads the dialog's static result rather than the dialog passed in.
        syncName();
    }

    @Override public void onInputCanceled(androidx.fragment.app.DialogFragment dialog){}
}
