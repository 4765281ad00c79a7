/*
 * Lists the stored storage locations as tappable rows and sends a tap to the products list or the
 * location editor, depending on mode flags copied from AppState when the activity is built.
 * buildList reads ItemStore.getAll and appends one row per location. In edit mode it first adds
 * two search rows, and a location with sub-locations opens a popup of its main and sub names
 * instead of navigating at once. Every navigation goes through openActivity, which sets leaving so
 * onStop does not close the screen. It also sets pending_recreate so onRestart rebuilds the rows
 * on return. onStop closes the screen when auto sync is on, state was saved and the user left
 * without navigating here.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.pantry.BundleCursor;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ItemStore;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductItem;
import pantry.R;
import app.pantry.SaveTask;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_lagerorte extends AppCompatActivity 
  {
  private LinearLayout locationContainer;

  RelativeLayout selectedRow;
  TextView labelView;   // temporary row label (search items, location name)
  int titleRes;     // help text for the menu

  String locations[];       // list of stored storage locations

  /**
   * Copied from AppState once, when the instance is created, so later writes to AppState (such as
   * openLocation setting AppState.editMode) do not change how this instance behaves.
   */
  private boolean
    fullMode= AppState.fullMode,
    editMode= AppState.editMode;


  ActionBar actionBar;
  private boolean
    pending_recreate= false,
    leaving= false;
  /**
   * True from onSaveInstanceState until the next onResume; onStop only auto-closes while it is
   * set.
   */
  boolean savedState= false;

  private SearchHolder search= new SearchHolder();

  /**
   * Resets shared state, records the location, then picks one of three routes by mode. In edit
   * mode the product rows are filtered by this location. If no product matches, the location is
   * stored and it has no sub-locations, a toast appears and nothing opens. A location with
   * sub-locations but no matching products still opens the list.
   */
  private void openLocation (final String location)
    { // search and open products activity
    AppState.resetState();
    AppState.reloadOnReturn= false;
    AppState.lastLocation= location;
    pending_recreate= true;
    if (editMode) // -> open edit mode
      { // edit open
      // search location in each items
      ProductItem.database.selectAllRows (true);
      // After selecting all rows, only products matching the location remain, and getCountTotal
      // then counts them.
      ProductItem.database.filterMatches (5, location);
      if (ProductItem.getCountTotal() == 0)
        { // nothing found
        final ItemStore dbStore= new ItemStore (location);
        if (dbStore.isStored())
          { // exists
          if (dbStore.getCellCount() == 0)
            {  // no sub locations
            ToastHelper.showTextResFormatted (this, R.string.InfoLagerortLeer, location);
            return;
            }
          }
        }
      AppState.editMode= true;
      // The products activity gets the chosen location through this preference key.
      SharedPrefs.putString ("l_lagerort", location);
      openActivity (activity_produkte.class);
      }
    else if (fullMode)
      { // -> Edit, return to lagerort
      AppState.fullMode= true;
      openActivity (activity_lagerort.class);
      }
    else
      { // open products of the storage location
      AppState.selectMode= true;
      SharedPrefs.putString ("l_lagerort", location);
      openActivity (activity_produkte.class);
      }
    }


  /**
   * buildList only appends rows, so the old children must be removed first or every rebuild would
   * duplicate the list.
   */
  private void rebuildList()
    { // rebuild complete view
    locationContainer.removeAllViews();
    buildList();
    }


  @Override
  public void onConfigurationChanged (Configuration newConfig)
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onConfigChanged");
    // Marks the stop that may follow as part of the configuration change rather than the user
    // leaving, so onStop will not finish the activity.
    leaving= true; // no finish in onStop
    super.onConfigurationChanged (newConfig);
    }


  /**
   * BundleCursor writes values in sequence, so anything reading this bundle must read fullMode
   * first and editMode second.
   */
  private void saveState (final Bundle outState)
    {
    final BundleCursor bundle= new BundleCursor (outState);

    bundle.writeBoolean (fullMode)
      .writeBoolean (editMode);
    }

  @Override
  protected void onCreate (final Bundle savedInstanceState)
    {
    LocaleHelper.applyTheme (this);
    super.onCreate (savedInstanceState);
    if (TableStore.debug) Logger.debug ("aLagerorte", "onCreate");

    DisplaySettings.applyDisplaySettings (this);
    // The layout resource depends on whether VariableStore is active.
    if (VariableStore.isActive())
      setContentView (R.layout.view_lagerorte);
    else
      setContentView (R.layout.view_lagerorte_fix);
   
    // Each creation starts with an empty search text and search group.
    AppState.searchText= "";
    AppState.searchGroup= "";

    EdgeToEdgeHelper.setupSystemBars (this, true, true);
    final Toolbar actionbar= findViewById (R.id.toolbar);
    setSupportActionBar (actionbar);

    actionBar= getSupportActionBar();
    if (actionBar != null)
      {
      if (Vorrat.showActionBar)
        {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        }
      }
    // fullMode decides the title and titleRes, the help text that the help menu item shows later.
    if (fullMode)
      { // "Lagerorte"
      setTitle (getString (R.string.actLagerorte));
      titleRes= R.string.infoLagerorte;
      }
    else
      { // "auswählen"
      setTitle (getString(R.string.actLagerorteAuswaehlen));
      titleRes= R.string.infoLagerorteAuswaehlen;
      }

    final FloatingActionButton fab= findViewById (R.id.fab);
    fab.setOnClickListener (new View.OnClickListener() 
      {
      @Override
      public void onClick (final View view)
        { // add new lagerort
        // Adding a location opens the location editor in full mode; pending_recreate makes the
        // return rebuild the list so the new entry shows up.
        AppState.resetState();
        AppState.fullMode= true; // "komplett"
        pending_recreate= true; // return
        openActivity (activity_lagerort.class);
        } // onClick
      } // listener
    );

    // The add button is hidden in edit mode.
    if (editMode)
      {
      fab.hide();
      }

    final TextView donate= findViewById (R.id.donate);
    if (donate != null)
      donate.setOnClickListener (view -> 
        { // onClick for premium button
        LicenseCheck.rejectWithMessage (this, this);
        }
      );

    // Must exist before onResume, which calls configStore.onResume.
    configStore= new AdHelper (this, AdHelper.Screen.konfigID);

    locationContainer= findViewById (R.id.locationList);

    // Without a loaded item database the activity closes before any row is built.
    if (ItemStore.database == null)
      {
      finish();
      return;
      }

    buildList();
    if (Vorrat.firstStart) // just installed
      ToastHelper.showTextRes (this, R.string.infoWilkommen);
    } // onCreate


  /**
   * Appends rows to locationContainer in order: the two search rows (only in edit mode with at
   * least one location), then one row per stored location. Example: edit mode with 3 locations
   * gives 5 children.
   */
  private void buildList()
    { // create list with added locations
    String name;
    ItemStore store;
    final LayoutInflater inflater= getLayoutInflater();

    locations= ItemStore.getAll();
    int
      cnt= 0,
      i;

    if (locations != null)
      cnt= locations.length;

    if (cnt > 0 && editMode)
      { // no search in filter-mode
      // add search element "every location"
      selectedRow= (RelativeLayout) inflater.inflate (R.layout.row_lagerorte, null);
      labelView= selectedRow.findViewById (R.id.rowText);
      labelView.setText (getString (R.string.mnuAlleLagerorte));
      labelView.setOnClickListener (view ->
        { // search across all storage locations
        AppState.resetState();
        AppState.reloadOnReturn= false;
        AppState.reopenList= true;
        AppState.editMode= true; // "normal" edit
        // Selects products with a non-empty location; if none exist, only a toast appears and the
        // screen stays.
        showAllLocations();
        if (ProductItem.getCountTotal() == 0)
          ToastHelper.showTextRes (this, R.string.InfoLagerortNichtsGefunden);
        else
          {
          // Registers the same filter with search so restoreSearch in onRestart can apply it again
          // after the products screen returns.
          search.setSearch (() ->
            showAllLocations()
          );
          pending_recreate= true; // return
          openActivity (activity_produkte.class);
          }
        });
      locationContainer.addView (selectedRow);

      // add search element "unused location"
      selectedRow= (RelativeLayout) inflater.inflate (R.layout.row_lagerorte, null);
      labelView= selectedRow.findViewById (R.id.rowText);
      labelView.setText (getString (R.string.mnuLagerortleereLagerorte));
      labelView.setOnClickListener (view ->
        { // search for items without storage location
        AppState.resetState();
        AppState.reloadOnReturn= false;
        AppState.reopenList= true;
        AppState.editMode= true; // "normal" edit
        clearLocationFilter();
        if (ProductItem.getCountTotal() == 0)
          ToastHelper.showTextResFormatted (this, R.string.InfoLagerortLeer, "");
        else
          {
          search.setSearch (() ->
            clearLocationFilter()
          );
          pending_recreate= true; // return
          openActivity (activity_produkte.class);
          }
        }); // listener
      locationContainer.addView (selectedRow);
      }

    for (i= 0; i < cnt; i++)
      { // iterate over locations main entries
      name= locations[i];
      // A location with sub-locations gets the _sub row layout; one without gets the plain row.
      store= new ItemStore (name);
      if (store.getCellCount() == 0)
        selectedRow= (RelativeLayout) inflater.inflate (R.layout.row_lagerorte, null);
      else
        selectedRow= (RelativeLayout) inflater.inflate (R.layout.row_lagerorte_sub, null);
        
      labelView= selectedRow.findViewById (R.id.rowText);
      labelView.setText (store.getName());
      // The tag holds the index into locations, so the click handler reads the name from the same
      // array this build used.
      labelView.setTag (i);
      labelView.setOnClickListener (view -> 
        { // onClick opens popup menu or activity_produkte
        final int pos= (Integer) view.getTag();
        final ItemStore st= new ItemStore (locations [pos]);
        // The popup appears only outside full mode and only for locations with sub-locations; in
        // full mode a tap always opens the location itself.
        if (!fullMode && st.getCellCount() != 0)
          { // with popup menu of sub locations
          final String subs[]= st.getValues();

          selectedRow= (RelativeLayout) locationContainer.getChildAt (pos);
    
          final PopupMenuHelper popUpMenu= new PopupMenuHelper (view);
          // The main location is the first popup entry, followed by its sub-locations; whichever
          // label is chosen goes to openLocation.
          popUpMenu.addItem (st.getName());
          popUpMenu.addItems (subs);
          popUpMenu.setOnSelectListener (selectedItem -> 
            { // select main- or substorage location
            openLocation (selectedItem.getSelectedLabel());
            });
          popUpMenu.show();
          } 
        else
          openLocation (locations [pos]);
        
        }); // listener
      locationContainer.addView (selectedRow);
      } // iterate
    // Saving is re-enabled once the list is built.
    AppState.enableSaving();
    } // buildList

  // launch Activity ensuring that only one instance arises
  private void openActivity (final Class tgt)
    {
    // With FLAG_ACTIVITY_CLEAR_TOP, a target already in the task is brought forward with the
    // activities above it removed, instead of starting a second copy.
    final Intent intent= new Intent (this, tgt);
    intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
    leaving= true;
    startActivity (intent);
    } // openActivity


  private void clearLocationFilter()
    { // search items without location
    // Selecting all rows first keeps an earlier filter from narrowing this one; the result is
    // products with an empty location.
    ProductItem.database.selectAllRows (true);
    ProductItem.database.filterEmpty (5);
    }

  private void showAllLocations()
    { // search items of all locations
    // Same reset as clearLocationFilter, then keeps products with any non-empty location.
    ProductItem.database.selectAllRows (true);
    ProductItem.database.filterNonEmpty (5);
    }

  @Override
  public boolean onCreateOptionsMenu (final Menu menu)
    {
    final MenuInflater inflater= getMenuInflater();
    inflater.inflate (R.menu.menu_lagerorte, menu);
    return true;
    } // onCreateOptionsMenu

  @Override
  public void onDestroy()
    {
    if (TableStore.debug) Logger.debug ("aLagerorte",
                       "onDestroy" + (isFinishing() ? " (fin)" : ""));
    super.onDestroy();
    } // onDestroy


  @Override
  public boolean onOptionsItemSelected (final MenuItem item)
    {
    if (TableStore.debug)
      {
      final CharSequence title= item.getTitle();
      if (title != null)
        Logger.debug ("aLagerorte", "menu: " + title.toString());
      }

    final int id= item.getItemId();
    if (id == R.id.mnuHilfe)
      {
      HelpDialogFragment.show (this, titleRes);
      return true;
      }

    else if (id == android.R.id.home)
      { // "up"-Arrow in SubActivities
      finish(); // done
      return true; // evaluated
      }

    return super.onOptionsItemSelected (item);
    } // onOptionsItemSelected


  @Override
  public void onPause()
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onPause");
    super.onPause();
    // A save starts on every pause, followed by the ad consent dialog.
    SaveTask.startSave (this);
    AdPersonalization.showConsentDialog (this);
    } // onPause


  @Override
  public boolean onPrepareOptionsMenu (final Menu menu)
    {
    return super.onPrepareOptionsMenu (menu);
    }


  @Override
  public void onRestart()
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onRestart");

    // Once an auto-sync stop has been flagged, every restart closes the screen unless keepOpen is
    // set. Otherwise it restores the search, rebuilds the rows at most once, and shows the save
    // message.
    if (Vorrat.autoSyncStop &&
        !Vorrat.keepOpen)
      finish();
    else
      {
      search.restoreSearch();
      if (pending_recreate)
        { // rebuild after new element or jump back
        pending_recreate= false;
        rebuildList();
        }
      AppState.showSaveMessage (this);
      }

    super.onRestart();
    } // onRestart


  AdHelper configStore;

  @Override
  public void onResume()
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onResume");
    // Clears the per-visit flags that onStop checks.
    leaving= false;
    Vorrat.messageReceived = false;
    savedState= false;

    super.onResume();

    EdgeToEdgeHelper.setupSystemBars (this, true, true);
    configStore.onResume (this);
    // The license check runs only when premium is active and checkLicense is set; a true result
    // from checkAccess closes the activity.
    if (VariableStore.isActive())
      { // premium
      if (Vorrat.checkLicense &&
          VariableStore.isActive())
        if (LicenseCheck.checkAccess (this, this))
          {
          finish();
          }
      }// premium
    }


  @Override
  public void onSaveInstanceState (final Bundle outState)
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onSaveInstance");

    saveState (outState);
    savedState= true;
    super.onSaveInstanceState (outState);
    }


  @Override
  public void onStop()
    {
    if (TableStore.debug) Logger.debug ("aLagerorte", "onStop");

    // A received message is consumed and keeps the screen open for this stop. Otherwise it
    // auto-closes only when the stop is not a navigation or configuration change, auto sync is
    // available, state was saved, and keepOpen is off.
    if (Vorrat.messageReceived)
      {
      Vorrat.messageReceived= false;
      }
    else if (!leaving &&
             VariableStore.hasAutoSync() &&
             savedState &&
             !Vorrat.keepOpen)
      {
      // autoSyncStop makes onRestart finish as well, so the close also reaches activities
      // restarted later.
      Vorrat.autoSyncStop= true;
      finish();
      }
    super.onStop();
    } // onStop


  } // aLagerorte
