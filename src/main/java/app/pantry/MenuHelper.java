package app.pantry;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import de.ixledex.Vorrat.Vorrat;

/**
 * Menues, deren Eintraege der Benutzer ausblenden kann (activity_menues). Je Menue eine Maske:
 * Bit i gesetzt = Eintrag i ausgeblendet. Die Masken stehen in den SharedPrefs.
 */
public abstract class MenuHelper {

    /** die einstellbaren Menues und ihre Titel, in derselben Reihenfolge */
    private static final int[] menus = {
            ResourceIdsTwo.templatesMenu,
            IdResourceIds.menuProduct,
            ResourceIdsTwo.itemPopup,
            ResourceIdsTwo.dataExchangeMenu,
    };
    private static final int[] titles = {
            R.string.menuTitleTemplates,
            R.string.menuTitleProduct,
            R.string.menuTitleItemPopup,
            R.string.menuTitleDataExchange,
    };

    /** Titel aller einstellbaren Menues */
    public static String[] getItems() {
        String[] result = new String[titles.length];
        for (int i = 0; i < titles.length; i++) result[i] = Vorrat.appContext.getString(titles[i]);
        return result;
    }

    /** Index des Menues mit diesem Titel, -1 wenn keines */
    public static int findIndex(String title) {
        String[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(title)) return i;
        }
        return -1;
    }

    public static String getMenuTitle(int menuId) {
        if (menuId < 0 || menuId >= titles.length) return "";
        return Vorrat.appContext.getString(titles[menuId]);
    }

    /** Titel der Eintraege des Menues, null wenn es das Menue nicht gibt */
    public static String[] getItemNames(int menuId) {
        if (menuId < 0 || menuId >= menus.length) return null;
        Context context = Vorrat.appContext;
        PopupMenu popup = new PopupMenu(context, new android.view.View(context));
        popup.getMenuInflater().inflate(menus[menuId], popup.getMenu());
        Menu menu = popup.getMenu();
        if (menu.size() == 0) return null;
        String[] names = new String[menu.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(menu.getItem(i).getTitle());
        return names;
    }

    public static int loadSwitchMask(int menuId) {
        return SharedPrefs.getInt("menuMask" + menuId, 0);
    }

    public static void storeSwitchMask(int menuId, int mask) {
        SharedPrefs.putInt("menuMask" + menuId, mask);
    }

    /** blendet die vom Benutzer abgewaehlten Eintraege des Menues menuRes aus */
    public static void applyMenu(int menuRes, Menu menu) {
        for (int m = 0; m < menus.length; m++) {
            if (menus[m] != menuRes) continue;
            int mask = loadSwitchMask(m);
            for (int i = 0; i < menu.size() && i < 32; i++) {
                MenuItem item = menu.getItem(i);
                if ((mask & (1 << i)) != 0) item.setVisible(false);
            }
        }
    }
}
