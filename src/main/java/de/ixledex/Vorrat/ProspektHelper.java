/*
 * Keeps the chosen shops as marks in ShopEntry.db and saves them in the preference "proakt" as
 * semicolon-joined shop ids. A geo id is saved per country under "plz" plus the country code.
 * showProspekte first loads a second table, then offers a popup with the saved shops, or a single
 * "all" item when none are saved. Picking a shop opens a browser on the shop's getCategory()
 * address; when that is empty, a redirect address is built from the getDate() value as country
 * code, a geo id and the shop id.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.pantry.Analytics;
import app.pantry.AppState;
import app.pantry.Logger;
import app.pantry.ResourceIds2;
import app.pantry.ShopEntry;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;

public abstract class ProspektHelper
{
    /**
     * Null when nothing is saved; otherwise ShopEntry.getIds() as taken in applyIds.
     */
    public static int[] prospektIds = null;
    /**
     * -1 makes openProspekt fall back to the geo id saved for the country.
     */
    private static int selectedGeoId = -1;

    public static void reset()
    {
        prospektIds = null;
        ShopEntry.db.selectAllRows(false);
    }

    public static int loadGeoId(String country) {
        return SharedPrefs.getInt(geoPrefKey(country), -1);
    }

    private static String geoPrefKey(String s) {
        // For example, "A" gives "plzA", while "D" gives plain "plz".
        return (s.equals("D")? "plz": "plz"+s);
    }

    public static void loadProspektIds() {
        String ids = SharedPrefs.getString("proakt");

        if (ids.isEmpty())
            prospektIds = null;
        else
            applyIds(ids);
    }

    public static void applyIds(String ks) {
        // Clears all marks, then marks the row whose column 2 matches each id; unknown ids are
        // skipped.
        String[] ids = DataTable.semicolonPattern.split(ks);
        int n = ids.length;
        ShopEntry.db.clearMarks();
        for (String id: ids) {
            int row = ShopEntry.db.indexOfValue(2, id);
            if (row >= 0) ShopEntry.db.setMark(row, true);
        }
        ShopEntry.db.restoreMarks();
        ShopEntry.db.filterByColumn(0);
        prospektIds = ShopEntry.getIds();
    }

    public static String idsToString() {
        StringBuilder sb = null;

        // Marked rows are joined in row order; for example, ids 5 and 9 give "5;9", and no marks
        // give "".
        if (ShopEntry.db.hasMarks()) {
            for (int i = 0; i < ShopEntry.db.getRowCount(); i++) {
                if (!ShopEntry.db.isMarked(i)) continue;
                ShopEntry shop = new ShopEntry(i);
                if (sb == null)
                    sb = new StringBuilder();
                else
                    sb.append(";");
                sb.append(shop.getId());
            }
        }
        if (sb == null)
            return "";
        else
            return sb.toString();
    }

    public static void saveGeoId(String country, int pid) {

        // A non-positive id is stored as an empty string under the same key.
        if (pid > 0)
            SharedPrefs.putInt(geoPrefKey(country), pid);
        else
            SharedPrefs.putString(geoPrefKey(country), "");
    }

    public static void saveIds() {
        SharedPrefs.putString("proakt", idsToString());
    }

    public static void setSelectedGeo(final String name) {

        if (name.isEmpty())
            selectedGeoId = -1;
        else
            selectedGeoId = DataTable.parseInt(name);
    }

    private static void startListActivity(Class<?> activityClass)
    {
        Intent intent = new Intent(Vorrat.activity, activityClass);
        // CLEAR_TOP brings an existing instance of the activity to the front instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Vorrat.activity.startActivity(intent);
    }

    private static void showProspektList(View v, boolean all) {
        // Cleared so that a shop opened from this popup uses the saved geo id.
        selectedGeoId = -1;
        loadProspektIds();

        // With no saved shops the popup offers only the "all" item.
        if (prospektIds == null || prospektIds.length == 0) all = true;
        String allLabel = Vorrat.activity.getResources().getString(ResourceIds2.allProspekteLabel);
        PopupMenuHelper popup = new PopupMenuHelper(v);
        if (all){
            popup.addItem(allLabel);
        } else {
            for (int id : prospektIds)
                popup.addItem(new ShopEntry(id).getName());
        }
        popup.setOnSelectListener(mh -> {
            String cn = mh.getSelectedLabel();
            if (TableStore.debug) Logger.debug("pros","name " + cn + ", elem " + mh.getSelectedIndex());
            if (cn.equals(allLabel)) {
                AppState.resetState();
                startListActivity(activity_prospekte.class);
            } else {
                AppState.resetState();
                int elem = mh.getSelectedIndex();
                // The popup index matches the position in prospektIds, because the items were
                // added in that order.
                int key = prospektIds[elem];
                ShopEntry shop = new ShopEntry(key);
                if (TableStore.debug) Logger.debug("pros","name " + shop.getName() + " " + shop.getDate());
                openProspekt(shop);
            }
        });
        popup.show();
    }

    public static void showProspekte(final View v, final boolean all) {

        WebTableStarter starter = new WebTableStarter();
        // The popup is built only in the callback, after the second table has been loaded.
        starter.loadSecondTable(v.getContext(), () -> showProspektList(v, all));
    }

    public static void openProspekt(ShopEntry shop) {

        String id = shop.getId();
        String country = shop.getDate();
        String web = shop.getCategory();

        if (web.isEmpty()) {
            // A geo id chosen through setSelectedGeo wins over the saved one; the parameter is
            // added only when it is positive.
            int geo = (selectedGeoId > 0? selectedGeoId: loadGeoId(country));
            switch (country) {

            case "A":
                web = "https://www.wogibtswas.at/api/redirect/partner?";
                // The client parameter is added only when personalized ads are off.
                if (!VorratsManager.personalizedAds)
                    web += "client=YOUR_CLIENT_ID_AT&";
                if (geo > 0)
                    web += "geo=" + geo + "&";
                web += "company_id=" + id;
                break;

            case "C":
                web = "";
                if (!VorratsManager.personalizedAds)
                    web += "client=YOUR_CLIENT_ID_CH&";
                if (geo > 0)
                    web += "geo=" + geo + "&";
                web += "company_id=" + id;
                break;

            case "D":
                web = "https://handelsangebote.de/api/redirect/partner?";
                if (!VorratsManager.personalizedAds)
                    web += "client=YOUR_CLIENT_ID&";
                if (geo > 0)
                    web += "geo=" + geo + "&";
                web += "company_id=" + id;
                break;
            }
        }

        if (TableStore.debug) Logger.debug("pros","web " + web);

        // Records the open together with the shop id.
        Analytics.track(113, "" + id);
        Uri uri = Uri.parse(web);

        // The counter and the flag are set before the start, so they change even when no browser
        // can be opened.
        Vorrat.browserOpenCount++;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Vorrat.browserOpened = true;
        try {
            Vorrat.activity.startActivity(intent);
        } catch (Exception ex) {

            // A failed start is only logged, and only in debug mode.
            if (TableStore.debug) Logger.errorWithThrowable("pros","browser", ex);
        }
    }
}
