package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.pantry.AppState;
import app.pantry.ProductItem;
import app.pantry.SaveTask;
import app.pantry.TableStore;

/** the data layer: what the program stores is there again after a new start from its files */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void freshProgram() {
        AppState.database = null;
        TableStore.ready = false;
    }

    /** the program starts anew from its files, as after being closed */
    private static void restart() {
        AppState.database = null;
        TableStore.ready = false;
        Robolectric.buildActivity(Vorrat.class).setup();
    }

    @Test
    public void stockItemIsThereAfterRestart() {
        ActivityController<Vorrat> main = Robolectric.buildActivity(Vorrat.class).setup();
        ProductItem item = new ProductItem();
        item.setName("Reis");
        item.setStorage("Fach 1");
        item.setAmount("2");
        item.flush();
        main.pause();
        SaveTask.waitForSave();
        main.stop().destroy();

        restart();
        int row = ProductItem.database.indexOfValue(0, "Reis");
        assertTrue(row >= 0);
        ProductItem loaded = new ProductItem(row);
        assertEquals("Fach 1", loaded.getStorageLocation());
        assertEquals("2", loaded.getAmount());
    }
}
