/*
 * Builds one row per key from SecondaryStore.listKeys and starts a child activity when a row, the
 * floating button or one of the two listing rows is tapped. kaufortMode and templatesMode are
 * taken from AppState when the activity is constructed and restored from the saved bundle.
 * Together they decide the title, the help text, whether the floating button shows, whether the
 * listing rows appear and which child each row opens. Every launch sets navigating, so onRestart
 * rebuilds the list and re-applies the filter queued in pendingTasks. launchingChild, savedState
 * and Vorrat.ignoreStop decide in onStop whether the activity finishes while auto sync is active.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.BundleCursor;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_kauforte extends AppCompatActivity {

   // Konfiguration

   private static final String tag = "aKauforte";

   // Variable

   private boolean kaufortMode = AppState.kaufortRequested;
   /**
    * Read from AppState at construction, like kaufortMode, and overwritten by restoreState. When
    * it is set, the floating button is hidden, the two listing rows are added, and every location
    * opens activity_templates, even if kaufortMode is also set.
    */
   private boolean templatesMode = AppState.templatesRequested;
   
   private boolean navigating = false;     // Liste bei Rückkehr neu aufbauen
   /**
    * onResume clears this flag, and launchActivity and onConfigurationChanged set it.
    */
   private boolean launchingChild = false; // zum Starten von Kind-Aktivities, damit nicht onStop() dies unterbricht.

   /**
    * Set in onSaveInstanceState and cleared in onResume, so it is true only if state was saved
    * since the last resume. onStop requires it before finishing for auto sync.
    */
   boolean savedState = false;

   private SearchHolder pendingTasks = new SearchHolder();  // bei Rückkehr wiederherzustellende Listenauswahl
   
   RelativeLayout   currentRow;
   TextView         currentLabel;
   ActionBar  actionBar;
   
   /**
    * The row listeners index this array through the view tag when they are clicked, so they always
    * use the array from the latest populateList call.
    */
   String[] itemKeys; // Keys
   /**
    * The help resource that the info menu item passes to HelpDialogFragment; onCreate picks it by
    * kaufortMode.
    */
   int titleRes;

   private LinearLayout itemContainer;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      LocaleHelper.applyTheme(this);
      super.onCreate(savedInstanceState);
      if (TableStore.debug) Logger.debug(tag, "onCreate");

      DisplaySettings.applyDisplaySettings(this);
      // Must run before the title and floating-button setup below, because both read the restored
      // modes.
      restoreState(savedInstanceState);

      // Layout setzen

      if (VariableStore.isActive()) setContentView(ResourceIdsOne.kauforteLayoutActive);
      else                    setContentView(ResourceIdsOne.kauforteLayout);
      EdgeToEdgeHelper.setupSystemBars(this, true, true);

      Toolbar my_toolbar = findViewById(ResourceIds.toolbar);
      setSupportActionBar(my_toolbar);
      actionBar = getSupportActionBar();

      // The title and up arrow are configured only when Vorrat.showActionBar is set; otherwise the
      // toolbar keeps its defaults.
      if (actionBar != null && Vorrat.showActionBar) {
         actionBar.setDisplayShowTitleEnabled(true);
         actionBar.setDisplayShowHomeEnabled(false);
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // Only kaufortMode affects the title and help text; templatesMode leaves them at the plain
      // kauforte values.
      if (kaufortMode) {
         setTitle(getString(ResourceIds2.kaufortModeTitle));
         titleRes = ResourceIds2.kaufortModeHelp;
      }
      else {
         setTitle(getString(ResourceIds2.kauforteTitle));
         titleRes = ResourceIds2.kauforteHelp;
      }

      // FloatingActionButton öffnet einen neuen Kaufort

      FloatingActionButton fab = findViewById(ResourceIds.fab);
      fab.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {

            // Nächste Aktivität übergeben

            AppState.resetState();
            AppState.kaufortRequested = true;
            // Makes onRestart rebuild the list, so rows reflect whatever the child changed.
            navigating = true;
            launchActivity(activity_kaufort.class);
         }
      });

      if (templatesMode) fab.hide();

      TextView  own = findViewById(ResourceIds.infoText);
      if (own != null) {
         own.setOnClickListener((view) -> {
            LicenseCheck.rejectWithMessage(this, this);
         });
      }

      // Werbeeinblendungen

      new AdHelper(this, AdHelper.Screen.konfigID);

      // Liste aufbauen

      itemContainer =  findViewById(ResourceIds.listContainer);
      // The listener setup above has already run, but without the secondary store the activity
      // closes before populateList can call SecondaryStore.listKeys.
      if (SecondaryStore.secondaryStore == null) {
         finish();
         return;
      }
      populateList();

      if (Vorrat.debugToasts) ToastHelper.showTextRes(this, ResourceIds2.kauforteNotice);
   }


   @Override
   public void onRestart() {
      if (TableStore.debug) Logger.debug(tag, "onRestart");

      // autoSyncStop is set by an onStop that finished its own activity. Returning here then
      // closes this screen too, unless keepOpen is set.
      if (Vorrat.autoSyncStop && !Vorrat.keepOpen) finish();
      else {
         // The queued listing filter is re-applied before any rebuild, so the list and the
         // filtered article rows are consistent again on return.
         pendingTasks.restoreSearch();

         // Liste nach Rückkehr aus einer Kind-Aktivity neu aufbauen
         if (navigating) {
            navigating = false;
            rebuildList();
         }

         AppState.showSaveMessage(this);
      }
      super.onRestart();
   }

   @Override
   public void onResume() {
      if (TableStore.debug) Logger.debug(tag, "onResume");

      // Clearing launchingChild lets the next onStop that is not caused by a child launch finish
      // the activity for auto sync.
      launchingChild = false;
      Vorrat.ignoreStop = false;
      savedState = false;

      super.onResume();

      EdgeToEdgeHelper.setupSystemBars(this, true, true);

      // Freischaltung

      if (VariableStore.isActive() && Vorrat.checkLicense && LicenseCheck.checkAccess(this, this)) {
         finish();
      }
   }


// ========= nicht überschreibbar

   private void rebuildList() {

      // complete rebuild of the list

      itemContainer.removeAllViews();
      // populateList only appends rows, so the container must be emptied first or every row would
      // appear twice.
      populateList();
   }

   /**
    * Reads the two flags in the same order saveState writes them. The cursor calls take no keys,
    * so changing one order without the other would swap the modes.
    */
   private void restoreState(Bundle s) {
      if (s != null) {
         if (TableStore.debug) Logger.debug(tag, "restore(Create)");

         BundleCursor si = new BundleCursor(s);

         kaufortMode = si.readBoolean();
         templatesMode = si.readBoolean();
      }
   }

   private void saveState(Bundle s) {
      BundleCursor so = new BundleCursor(s);

      so.writeBoolean(kaufortMode);
      so.writeBoolean(templatesMode);
   }


   /**
    * Appends rows to itemContainer. Two listing rows come first, but only when templatesMode is on
    * and at least one key exists; then one row follows per key, in key order. A null key array
    * counts as zero keys, so the container stays empty.
    */
   private void populateList() {

      activity_kauforte activity = this;

      LayoutInflater inflater = getLayoutInflater();

      itemKeys = SecondaryStore.listKeys();

      int kauforte = 0;
      if (itemKeys != null) kauforte = itemKeys.length;

      // Zwei zusätzliche Zeilen für die beiden Listenansichten

      if (kauforte > 0 && templatesMode) {

         currentRow = (RelativeLayout) inflater.inflate(ResourceIdsOne.listRow, null);
         currentLabel = currentRow.findViewById(ResourceIds.rowText);
         currentLabel.setText(getString(ResourceIds2.templateListingRow));

         // Applies the template filter right away. If Article.currentId() is then 0, only a toast
         // is shown. Otherwise the same filter is queued so onRestart can apply it again after
         // activity_templates returns.
         currentLabel.setOnClickListener(view -> {
            AppState.resetState();
            AppState.reloadOnReturn = false;
            AppState.reopenList = true;
            AppState.templatesRequested = true;
            activity.openTemplateListing();

            if (Article.currentId() == 0) {
               ToastHelper.showTextRes(activity, ResourceIds2.templateListingEmpty);
            }
            else {
               pendingTasks.setSearch(()->activity.openTemplateListing());

               navigating = true;
               launchActivity(activity_templates.class);
            }
         });

         itemContainer.addView(currentRow);

         currentRow = (RelativeLayout) inflater.inflate(ResourceIdsOne.listRow, null);
         currentLabel = currentRow.findViewById(ResourceIds.rowText);
         currentLabel.setText(getString(ResourceIds2.kaufortListingRow));

         // Works like the template row, but uses openKaufortListing, which applies filterEmpty
         // instead of filterNonEmpty.
         currentLabel.setOnClickListener(view -> {
            AppState.resetState();
            AppState.reloadOnReturn = false;
            AppState.reopenList = true;
            AppState.templatesRequested = true;
            activity.openKaufortListing();

            if (Article.currentId() == 0) {
               // The empty string fills the format argument of the kaufortListingEmpty text.
               ToastHelper.showTextResFormatted(activity, ResourceIds2.kaufortListingEmpty, "");
            }
            else {
               pendingTasks.setSearch(()->activity.openKaufortListing());

               navigating = true;
               launchActivity(activity_templates.class);
            }
         });

         itemContainer.addView(currentRow);
      }

      for (int row = 0; row < kauforte; row++) {

         SecondaryStore sstore = new SecondaryStore(itemKeys[row]);
         // A store without entries gets the plain row layout; a store with entries gets the
         // listRowMore layout.
         if (sstore.size() == 0)  currentRow = (RelativeLayout) inflater.inflate(ResourceIdsOne.listRow, null);
         else                  currentRow = (RelativeLayout) inflater.inflate(ResourceIdsOne.listRowMore, null);

         currentLabel = currentRow.findViewById(ResourceIds.rowText);
         currentLabel.setText(sstore.getLabel());

         // Tag ist der Index in itemKeys
         currentLabel.setTag(row);

         // A fresh SecondaryStore is built when the row is clicked, so its size reflects current
         // contents. In kaufortMode, or when the store is empty, the key is opened directly.
         // Otherwise a popup lists the store label first, followed by its names, and the selected
         // label text is passed to openLocation.
         currentLabel.setOnClickListener(v -> {
            Object t = v.getTag();
            int id = (int) t;
            SecondaryStore currentStore = new SecondaryStore(itemKeys[id]);
            if (kaufortMode || currentStore.size() == 0)
               openLocation(itemKeys[id]);
            else {
               String[] itemLabels = currentStore.getNames();
               PopupMenuHelper storeMenu = new PopupMenuHelper(v);
               storeMenu.addItem(currentStore.getLabel());
               storeMenu.addItems(itemLabels);
               storeMenu.setOnSelectListener((it2) -> openLocation(it2.getSelectedLabel()));
               storeMenu.show();
            }
         });

         itemContainer.addView(currentRow);
      }

      // Saving is re-enabled once the list is fully built.
      AppState.enableSaving();
   }

   /**
    * Branch order matters: templatesMode wins over kaufortMode. With both flags true, the location
    * is stored under "l_kaufort" and activity_templates opens. Only the kaufort branch skips
    * writing the preference.
    */
   private void openLocation(String location) {
      AppState.resetState();
      AppState.reloadOnReturn = false;
      AppState.storeListName = location;
      navigating = true;
      if (templatesMode) {
         AppState.templatesRequested = true;
         SharedPrefs.putString("l_kaufort", location);
        launchActivity(activity_templates.class);
      }
      else if (kaufortMode) {
         AppState.kaufortRequested = true;
        launchActivity(activity_kaufort.class);
      }
      else {
         AppState.kaufortPicked = true;
         SharedPrefs.putString("l_kaufort", location);
        launchActivity(activity_templates.class);
      }
   }

   /**
    * CLEAR_TOP is added to every launch. launchingChild is set before startActivity so the onStop
    * that follows does not finish this screen.
    */
   private void launchActivity(Class c) {
      Intent intent = new Intent(this, c);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      launchingChild = true;
      startActivity(intent);
   }

   /**
    * Both listings first select all article rows and then filter on index 4. This one uses
    * filterEmpty; openTemplateListing uses filterNonEmpty.
    */
   private void openKaufortListing() {
      Article.repository.selectAllRows(true);
      Article.repository.filterEmpty(4);
   }

   private void openTemplateListing() {
      Article.repository.selectAllRows(true);
      Article.repository.filterNonEmpty(4);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      if (TableStore.debug) Logger.debug(tag, "onSaveInstance");

      // Parameter abspeichern

      saveState(outState);
      savedState = true;

      super.onSaveInstanceState(outState);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      if (TableStore.debug) Logger.debug(tag, "onConfigChanged");
      // Marked like a child launch, so a stop during the configuration change does not trigger the
      // auto-sync finish.
      launchingChild = true;
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onPause() {
      if (TableStore.debug) Logger.debug(tag, "onPause");
      super.onPause();

      // A save is started on every pause, before the ad consent dialog may be shown.
      SaveTask.startSave(this);

      // Ggfs. Einverständnis für personalisierte Werbung anfragen

      AdPersonalization.showConsentDialog(this);
   }

   @Override
   public void onStop() {
      if (TableStore.debug) Logger.debug(tag, "onStop");

      // ignoreStop skips exactly one stop and is cleared here; onResume clears it as well.
      if (Vorrat.ignoreStop)
         Vorrat.ignoreStop = false;
      else if ( ! launchingChild ) {

         // The activity finishes only with auto sync active, a saved state and no keepOpen.
         // autoSyncStop then makes other activities close in their onRestart.
         if (VariableStore.hasAutoSync() && savedState && !Vorrat.keepOpen) {
            Vorrat.autoSyncStop = true;
            finish();
         }
      }
      super.onStop();
   }

   @Override
   public void onDestroy() {
      if (TableStore.debug) Logger.debug(tag, "onDestroy" + (isFinishing() ? " (fin)" : ""));
      super.onDestroy();
   }


   /************* Menüs */

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      // Inflate the menu; this adds items to the action bar if it is present.

      getMenuInflater().inflate(ResourceIdsTwo.kauforteMenu, menu);
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (TableStore.debug) {
         CharSequence str = item.getTitle();
         if (str != null) Logger.debug(tag, "menu: " + str.toString());
      }

      int itemId = item.getItemId();
      // The info item shows the help text chosen in onCreate and falls through to return true; the
      // home arrow just closes the screen.
      if (itemId == ResourceIds.menuInfo) {

         HelpDialogFragment.show(this, titleRes);

      }
      else if (itemId == android.R.id.home) {

         finish();
         return true;
      }
      else return super.onOptionsItemSelected(item);
      return true;
   }
}
