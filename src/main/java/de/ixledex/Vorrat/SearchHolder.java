/*
 * Holds a search action: setSearch stores it on the instance and in a static slot that runSearch()
 * and hasSearch() read. Creating any holder clears the static slot, and restoreSearch() puts the
 * instance's saved action back into it.
 */
package de.ixledex.Vorrat;

import app.pantry.Logger;
import app.pantry.TableStore;

public class SearchHolder {

    public interface SearchCallback {void call();}

    private SearchCallback saved = null;
    private static SearchCallback current = null;

    public SearchHolder() {
        current = null;
    }

    public static boolean runSearch() {

        // Returns whether an action existed and was run.
        boolean ok = (current != null);

        if (ok)
        {
            if (TableStore.debug) Logger.debug("suchen", "call suchproc");
            current.call();
        }
        else
            if (TableStore.debug) Logger.debug("suchen", "no suchproc");
        return ok;
    }

    public static boolean hasSearch() {
        return (current != null);
    }

    public void clearSearch() {
        saved = null;
        current = null;
    }

    public void restoreSearch() {
        current = saved;
        if (TableStore.debug && saved != null) Logger.debug("suchen", "restore suchproc");
    }

    public void setSearch(SearchCallback cb) {
        saved = cb;
        current = cb;
        if (TableStore.debug) Logger.debug("suchen", "set suchproc");
    }

}
