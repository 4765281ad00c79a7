/*
 * Edits the name and entry rows of one ItemStore. It starts from AppState.lastLocation, or from an
 * empty store when that name is empty or not stored. Every edit to the name field or a row goes
 * through the shared changeWatcher, which sets changed and disables saving. OK checks the name and
 * entries with storeInput, renames through GlobalEdits when the name differs, then saves. While a
 * new store is being created, leaving the name field or picking from the choose menu loads a
 * stored one via loadLocation. The name, the row texts and changed survive recreation through
 * matching BundleCursor writes and reads.
 */
package de.ixledex.Vorrat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.GlobalEdits;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableStore;

public class activity_lagerort extends AppCompatActivity {

  // Elemente des Formulars

  ActionBar actionBar;

  EditText nameInput;
  Button chooseButton;
  ButtonHolder chooseHolder;
  LinearLayout rowContainer;

  LayoutInflater inflater;

  //
  String newName;     // eingegebener Lagerortname
  /**
   * onCreate sets this to an empty string when it is null, empty or not stored. Empty means a new
   * location: the choose button and loading on focus loss are active, products does nothing, and
   * clear and delete just close the screen.
   */
  String oldName = AppState.lastLocation;      // ursprünglicher Lagerort

  /**
   * Set by changeWatcher and reset after setup, after loadLocation and after restore. Products,
   * clear and delete act only while it is false.
   */
  boolean changed = false;        // Eingaben geändert?

  // Datenspeicherung

  ItemStore store;
  /**
   * Fetched again on every tap of the choose button, so the menu shows the current stores.
   */
  String[] locationNames;
  /**
   * The stored values that fillRows puts into the rows; null for a new store, which leaves only
   * the empty rows.
   */
  String[] entries;

  // Initialisierungen

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LocaleHelper.applyTheme(this);
    super.onCreate(savedInstanceState);

    if (TableStore.debug) Logger.debug("aLagerort", "onCreate");

    DisplaySettings.applyDisplaySettings(this);

    // Layout setzen

    setContentView(ResourceIdsOne.lagerortLayout);
    EdgeToEdgeHelper.setupSystemBars(this, true, true);

    Toolbar my_toolbar = findViewById(ResourceIds.toolbar);
    setSupportActionBar(my_toolbar);
    actionBar = getSupportActionBar();

    if (actionBar != null && Vorrat.showActionBar) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Daten-Handles

    rowContainer = findViewById(ResourceIds.listContainer);
    inflater = getLayoutInflater();
    Button okButton = findViewById(ResourceIds.okButton);

    nameInput = findViewById(ResourceIds.nameInput);  // Eingabezeile für den Lagerortnamen

    chooseButton = findViewById(ResourceIds.chooseButton);            // Button zur Auswahl eines Lagerortes

    // Closes the screen when there is no database, before any ItemStore is built.
    if (ItemStore.database == null) {
      finish();
      return;
    }

    // aktuelle Daten bereitstellen

    String title;
    // Three cases. A null or empty name gives a new store. A stored name loads its values and puts
    // the name in the field and the title. An unknown name falls back to a new store, as in the
    // first case.
    if (oldName == null || oldName.isEmpty()) {
      oldName = "";
      store = new ItemStore();
      entries = null;
      title = getString(ResourceIds2.newLagerort);
    }
    else {
      store = new ItemStore(oldName);
      if (store.isStored()) {
        entries = store.getValues();
        nameInput.setText(title = oldName);
      }
      else {
        oldName = "";
        store = new ItemStore();
        entries = null;
        title = getString(ResourceIds2.newLagerort);
      }
    }
    setLocationTitle(title);

    // weitere leere Zeilen hinzufügen

    FloatingActionButton fab = findViewById(ResourceIds.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Each tap appends six more empty rows.
        for (int j = 0; j < 6; j++) {
          addRow();
        }
      }
    });

    FloatingActionButton speechFab = findViewById(ResourceIds.speechFab);
    speechFab.setOnClickListener(v -> {
      startSpeechInput();
    });
    if (Vorrat.speechUnavailable) speechFab.hide();

    // Filling rows calls setText on rows that already carry changeWatcher, which is why changed is
    // reset at the end of onCreate.
    fillRows();

    // ============ Verarbeitung =======================

    // OK-Button übernimmt die Änderungen.

    okButton.setOnClickListener(view -> {

      // OK without changes closes the screen without saving.
      if (!changed) {
        finish();
        return;
      }

      // A name that sanitizes to empty leaves the screen open with nothing saved and no message.
      String enteredName = TableStore.sanitize(nameInput.getText().toString());
      newName = enteredName;
      if (!enteredName.isEmpty()) {

        // Einträge speichern

        if (storeInput()) {
          // An existing location is renamed only if the entered name differs from its stored
          // name. The rename goes through GlobalEdits once the entries are checked.
          if (!oldName.isEmpty()) {

            // Lagerort umbenennen

            String storedName = new ItemStore(oldName).getName();

            // storedName comes from a fresh ItemStore rather than from oldName, so the comparison
            // uses the spelling as stored.
            if ( ! newName.equals(storedName)) {
              GlobalEdits.changeStorage(storedName, newName);
            }
          }

          // The store is saved only after the entries are accepted and any rename has run.
          store.save();
          AppState.enableSaving();
          finish();
        }
      }
    });

    // The name field shares the row watcher, so typing a name also counts as a change.
    nameInput.addTextChangedListener(changeWatcher);

    // Only a new location tries to load a stored one when focus leaves the name field; a location
    // already being edited is never replaced.
    nameInput.setOnFocusChangeListener((view, hasFocus) -> {

      // beim Verlassen des Feldes einen vorhandenen Lagerort laden

      if ( ! hasFocus) {
        if (oldName.isEmpty())
          loadLocation();
      }
    });

    // Initialisierung des Lagerort-Buttons

    if (oldName.isEmpty()) {
      chooseHolder = new ButtonHolder(chooseButton);
      chooseHolder.getButton().setOnClickListener(view -> {

        // Menü zur Auswahl eines Lagerortes aufblenden

        locationNames = ItemStore.getAll();

        PopupMenuHelper locationMenu = new PopupMenuHelper(
                (ButtonHolder) view.getTag(), false);
        locationMenu.addItems(locationNames);
        // The chosen label is written into the name field and then loaded, which turns the form
        // into an edit of that location.
        locationMenu.setOnSelectListener((itt) -> {
          nameInput.setText(itt.getSelectedLabel());
          loadLocation();
        });

        locationMenu.show();
      });
    } else
      chooseButton.setVisibility(View.INVISIBLE);

    // Reset last, because row filling above fired changeWatcher; a freshly opened form therefore
    // starts unchanged, with saving enabled.
    changed = false;
    AppState.enableSaving();
  }

  /************* Datenumarbeitung */

  private final TextWatcher changeWatcher = new TextWatcher() {
    // Runs for the name field and for every row, because addRow attaches this same watcher.
    public void afterTextChanged(Editable s) {
      AppState.disableSaving();
      changed = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  };

  /**
   * When setName rejects newName, the invalidName toast is shown with that name and false is
   * returned before any entries are cleared.
   */
  private boolean storeInput() {
    // Name und Zeileninhalte übernehmen

    if ( !  store.setName(newName)) {
      ToastHelper.showTextResFormatted(this, ResourceIds2.invalidName,newName);
      return false;
    }
    // The entries are rebuilt from the rows in order, and empty rows are skipped. If a row is
    // rejected, the earlier rows stay added, the row text is replaced by makeUniqueName and false is
    // returned.
    store.clearCells();

    for (int elem_row = 0; elem_row < rowContainer.getChildCount(); elem_row++) {
      View child = rowContainer.getChildAt(elem_row);
      EditText elem_text = child.findViewById(ResourceIds.rowText);

      String entry = TableStore.sanitize(elem_text.getText().toString());
      if (!entry.isEmpty()) {
        if ( !  store.addIfAbsent(entry)) {
          ToastHelper.showTextResFormatted(this, ResourceIds2.invalidName,entry);
          elem_text.setText(store.makeUniqueName(entry));
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Tries the name field first, then the first row whose sanitized text is empty. For example,
   * with a filled name and rows "x", "", "y", the second row receives the text. When every row is
   * filled, the text is dropped.
   */
  private void insertSpokenText(String spokenText) {
    // erkannten Text in das erste leere Feld einsetzen

    if (nameInput.getText().toString().isEmpty()) {
      nameInput.setText(spokenText);
      return;
    }

    for (int elem_row = 0; elem_row < rowContainer.getChildCount(); elem_row++) {
      View child = rowContainer.getChildAt(elem_row);
      EditText elem_text = child.findViewById(ResourceIds.rowText);

      String entry = TableStore.sanitize(elem_text.getText().toString());
      if (entry.isEmpty()) {
        elem_text.setText(spokenText);
        return;
      }
    }
  }

  /**
   * The store is looked up with the raw field text, not the sanitized text. If no such store
   * exists, nothing changes. If it exists, its stored name replaces the text and it becomes
   * oldName, so later edits rename this store. The rows are rebuilt from its values and changed is
   * cleared after the setText calls.
   */
  private void loadLocation() {
    String lagerort = nameInput.getText().toString();

    ItemStore neue = new ItemStore(lagerort);
    if (neue.isStored()) {
      lagerort = neue.getName();
      nameInput.setText(lagerort);
      oldName = lagerort;

      setLocationTitle(oldName);
      store = neue;

      entries = neue.getValues();

      rowContainer.removeAllViews();
      fillRows();

      changed = false;
      AppState.enableSaving();
    }
  }

  // Hinzufügen von Zeilen: alle Einträge und sechs leere Zeilen

  private void fillRows() {
   // Adds every entry and then six empty rows; for example, three entries give nine rows.
   int l = 0;
   if (entries != null) {
     l = entries.length;
     for (int i = 0; i < l; i++) {
        addRow().setText(entries[i]);
     }
   }
   for (int b2 = 0; b2 < 6; b2++) {
        addRow();
   }
  }

  /**
   * The watcher is attached before the row is returned, so a caller's setText marks the form as
   * changed.
   */
  private EditText addRow() {
    RelativeLayout row = (RelativeLayout) inflater.inflate(ResourceIdsOne.editRow, null);
    EditText r = row.findViewById(ResourceIds.rowText);

    rowContainer.addView(row);
    r.addTextChangedListener(changeWatcher);
    r.setHint(ResourceIds2.entryHint);

    return r;
  }


  /**
   * The location name is inserted as the format argument of the lagerortTitle string.
   */
  private void setLocationTitle(String a) {
    String str = getString(ResourceIds2.lagerortTitle, a);
    setTitle(str);
  }


  /**
   * Unlike a plain startActivity, adds CLEAR_TOP to the intent.
   */
  private void launchActivity(Class c) {

    Intent i = new Intent(this, c);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
  }



  // Sprachsteuerungsprogramm starten

  private void startSpeechInput() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(ResourceIds2.speechPrompt));
    try {
      // When no speech recognizer is installed, only a toast is shown.
      startActivityForResult(intent, SPEECH_REQUEST);
    } catch (ActivityNotFoundException a) {
      ToastHelper.showTextRes(this, ResourceIds2.speechUnavailable);
    }
  }

  /**
   * The request code that onActivityResult matches to recognize the speech result.
   */
  private static final int SPEECH_REQUEST = 3024;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Ergebnis der Spracheingabe

    if (requestCode == SPEECH_REQUEST) {

      if (resultCode == RESULT_OK) {
        // Only the first recognition result is used. After capitalizing, results of length 0 or 1
        // are ignored.
        String recognized = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
        recognized = TableStore.capitalize(recognized);
        if (recognized.length() > 1) {
          insertSpokenText(recognized);
        }
      }
    }
  }

  /**
   * Reads in the order onSaveInstanceState writes: oldName, changed, row count, name text, then
   * the row texts. The rows that onCreate built are filled first, and more rows are added up to
   * the saved count. For example, a new form has 6 rows, and a saved count of 12 fills those 6 and
   * adds 6 more.
   */
  @Override
  public void onRestoreInstanceState(Bundle b) {
    if (TableStore.debug) Logger.debug("aLagerort", "onRestoreInstance");

    super.onRestoreInstanceState(b);

    BundleCursor bi = new BundleCursor(b);

    oldName = bi.readString();
    // The store is rebuilt only for a non-empty name; otherwise the one that onCreate created is
    // kept.
    if (!oldName.isEmpty()) store = new ItemStore(oldName);
    boolean wasChanged = bi.readBoolean();
    changed = wasChanged;

    int n = bi.readInt();

    bi.readEditText(nameInput);

    int countChildren = rowContainer.getChildCount();
    for (int i = 0; i < countChildren; i++) {
      RelativeLayout elem = (RelativeLayout) rowContainer.getChildAt(i);

      if (elem == null) {
        if (TableStore.debug) Logger.debug("aLagerort", "elem null " + i);
        continue;
      }

      EditText elem_text = elem.findViewById(ResourceIds.rowText);
      if (elem_text == null) {
        if (TableStore.debug) Logger.debug("aLagerort", "elem_text null " + i);
        continue;
      }
      bi.readEditText(elem_text);
    }

    for (int i = countChildren; i < n; i++) {
      EditText realElem = addRow();
      bi.readEditText(realElem);
    }

    // das Einsetzen der Texte hat den TextWatcher ausgelöst
    changed = wasChanged;

    // Brings the shared saving flag in line with the restored changed value, since the watcher
    // disabled saving while the texts were set.
    if (changed)
      AppState.disableSaving();
    else
      AppState.enableSaving();
  }

  @Override
  public void onSaveInstanceState(Bundle b) {
    if (TableStore.debug) Logger.debug("aLagerort", "onSaveInstance");
    super.onSaveInstanceState(b);

    BundleCursor bo = new BundleCursor(b);

    // The row count is written before the row texts so the restore knows how many rows to create.
    int n = rowContainer.getChildCount();

    bo.writeString(oldName);
    bo.writeBoolean(changed);
    bo.writeInt(n);

    bo.writeEditText(nameInput);

    for (int row = 0; row < n; row++) {
      RelativeLayout elem = (RelativeLayout) rowContainer.getChildAt(row);

      if (elem == null) {
        if (TableStore.debug) Logger.debug("aLagerort", "elem null " + row);
        continue;
      }

      EditText elem_text = elem.findViewById(ResourceIds.rowText);
      if (elem_text == null) {
        if (TableStore.debug) Logger.debug("aLagerort", "elem_text null " + row);
        continue;
      }
      bo.writeEditText(elem_text);
    }
  }

  @Override
  public void onResume() {
    if (TableStore.debug) Logger.debug("aLagerort", "onResume");
    super.onResume();

    EdgeToEdgeHelper.setupSystemBars(this, true, true);
  }


  @Override
  public void onPause() {
    if (TableStore.debug) Logger.debug("aLagerort", "onPause");
    super.onPause();
    // Called on every pause, whether or not the form has unsaved changes.
    AppState.showSaveMessage(this);
  }

  /***** Optionsmenüs *****/

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Inflate the menu; this adds items to the action bar if it is present.

    getMenuInflater().inflate(ResourceIdsTwo.lagerortMenu, menu);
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
      if (str != null) Logger.debug("aLagerort", "menu: " + str.toString());
    }

    int itemId = item.getItemId();
    if (itemId == ResourceIds.menuInfo) {
      HelpDialogFragment.show(this, ResourceIds2.lagerortHelp);
    } else if (itemId == android.R.id.home) {

      finish();
      return true;
    } else if (itemId == ResourceIds.menuProducts) {

      // Only a stored location without unsaved changes can open its products. It is recorded in
      // AppState.lastLocation before activity_produkte starts; otherwise the tap is consumed with
      // no effect.
      if (!oldName.isEmpty() && !changed) {

        AppState.resetState();
        AppState.reloadOnReturn = false;

        AppState.lastLocation = oldName;
        launchActivity(activity_produkte.class);
        return true;
      }

    } else if (itemId == ResourceIds.menuClear) {

      if (!oldName.isEmpty()) {
        if (!changed) {

          // Calls changeStorage with an empty new name and closes the screen; this is allowed only
          // while nothing is changed.
          GlobalEdits.changeStorage(oldName, "");

          AppState.enableSaving();
          finish();
          return true;
        }
      } else finish();

    } else if (itemId == ResourceIds.menuDelete) {

      if (!oldName.isEmpty()) {
        if (!changed) {
          // Deletion waits for confirmation. It then passes the whole store to
          // GlobalEdits.deleteStorages, enables saving and closes the screen.
          new ConfirmDialog(this, ResourceIds2.confirmDelete, () -> {
            GlobalEdits.deleteStorages(store);

            AppState.enableSaving();
            finish();
          });
        }
      } else finish();
    } else return super.onOptionsItemSelected(item);
    return true;
  }

}
