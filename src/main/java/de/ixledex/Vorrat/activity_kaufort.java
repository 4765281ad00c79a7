/*
 * Edits one store list: a name field plus one editable row per entry, with voice input that fills
 * the first empty field. onCreate loads the list named in AppState.storeListName, or starts a new
 * list when that name is empty or not stored. In new-list mode, leaving the name field or picking
 * a name from the popup calls loadStore, which swaps in an existing list. One shared text watcher
 * sets modified on every edit. The save button validates the rows into store, renames the store
 * through GlobalEdits when its label changed, and saves. Instance state is written and read in one
 * fixed order: name, flag, row count, name text, row texts.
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
import android.view.MenuInflater;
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

import java.util.ArrayList;

import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.GlobalEdits;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SecondaryStore;
import app.pantry.TableStore;

/**
 * Shows the entries of a store list and allows to edit them
 */
public class activity_kaufort extends AppCompatActivity {
	ActionBar actionBar;
	String newLocation;
	String[] optionNames;
	String[] itemNames;
	/**
	 * Read once when the activity object is created, so AppState.storeListName must be set before
	 * this activity starts. An empty value means new-list mode, which shows the picker button and
	 * lets loadStore run on focus loss.
	 */
	String storeName = AppState.storeListName;
	/**
	 * Decides whether the save button writes anything, and blocks the products, templates and
	 * delete menu items while true.
	 */
	boolean modified = false;

	SecondaryStore store;
	ButtonHolder addButtonHolder;
	Button addButton;
	EditText locationInput;
	LayoutInflater inflater;
	LinearLayout rowContainer;

	/**
	 * Attached to the name field and to every row, so typing anywhere sets modified and calls
	 * AppState.disableSaving.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			AppState.disableSaving();
			modified = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Checks if the new list to save is valid
	 * Marks the first invalid field
	 *
	 * @return true if list could be saved
	 */
	private boolean validateRows() {

		// A rejected name only shows a toast; the store cells are not touched in that case.
		if (!store.setName(newLocation)) {
			ToastHelper.showTextResFormatted(this, ResourceIds2.errorInvalidName, newLocation);
			return false;
		}

		// Cleared first so the entries are re-added in row order from top to bottom.
		store.clearCells();

		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			final RelativeLayout rowView = (RelativeLayout) rowContainer.getChildAt(i);

			final EditText locationField = rowView.findViewById(ResourceIds.rowText);

			final String name = TableStore.sanitize(locationField.getText().toString());
			if (name.isEmpty()) continue;   // empty fields are allowed

			// Validation stops at the first rejected row. That field is overwritten with
			// store.makeUniqueName(name), and later rows are not checked.
			if (!store.addIfAbsent(name)) {
				ToastHelper.showTextResFormatted(this, ResourceIds2.errorInvalidName, name);
				locationField.setText(store.makeUniqueName(name));
				return false;
			}
		}

		return true;
	}

	/**
	 * Fills the first empty row with the spoken text
	 *
	 * @param text : spoken text to be filled into the name field
	 */
	private void fillFirstEmptyRow(String text) {

		// The name field has priority: spoken text goes there while it is empty. Otherwise it goes
		// into the first row whose sanitized text is empty; if every row is filled, the text is
		// dropped.
		if (locationInput.getText().toString().isEmpty()) {
			locationInput.setText(text);
			return;
		}

		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			final RelativeLayout rowView = (RelativeLayout) rowContainer.getChildAt(i);

			final EditText locationField = rowView.findViewById(ResourceIds.rowText);

			final String name = TableStore.sanitize(locationField.getText().toString());
			if (!name.isEmpty()) continue;   // skip filled rows

			locationField.setText(text);
			break;
		}
	}

	/**
	 * Loads the list named in the name field, if it exists,
	 * and fills the rows with its entries
	 */
	private void loadStore() {
		// The typed name is looked up as is; loadStore runs when the field loses focus in new-list
		// mode, or after a popup pick.
		String name = locationInput.getText().toString();
		final SecondaryStore s = new SecondaryStore(name);

		// A list that is not stored leaves everything unchanged, including the typed name.
		if (s.isStored()) {
			// The stored label replaces the typed text in the name field.
			name = s.getLabel();
			locationInput.setText(name);

			storeName = name;
			setTitleFor(storeName);

			// Read new list
			store = s;                                    // read list
			itemNames = store.getNames();                       // save in buffer
			rowContainer.removeAllViews();                      // clear all rows
			fillRows();                                         // fill rows on display

			// Needed because setText on the name field and on every row fired the text watcher,
			// which set modified to true.
			modified = false;                                   // there are no changes whatsoever
			AppState.enableSaving();
		}
	}

	/**
	 * Fills rows with the entries and adds 6 empty rows
	 */
	private void fillRows() {
		// A null itemNames counts as zero entries, so only the blank rows are added.
		final int n = itemNames != null ? itemNames.length : 0;
		EditText e;

		for (int i = 0; i < n; i++) {
			e = addRow();
			e.setText(itemNames[i]);
		}

		// Six blank rows are always appended, so 3 entries give 9 rows.
		for (int i = 0; i < 6; i++) {
			e = addRow();
		}
	}

	/**
	 * Adds a new row with an input field for an entry
	 *
	 * @return the EditText object for user input
	 */
	private EditText addRow() {
		final View rowView = inflater.inflate(ResourceIdsOne.editRow, null);

		final EditText locationField = rowView.findViewById(ResourceIds.rowText);
		rowContainer.addView(rowView);

		// Every new row, including the six added by the add-rows button, marks the list modified
		// once text in it changes.
		locationField.addTextChangedListener(textWatcher);
		locationField.setHint(ResourceIds2.hintRowText);

		return locationField;
	}

	/**
	 * Sets the title in the action bar
	 *
	 * @param title : name of the new selected storage place
	 */
	private void setTitleFor(String title) {
		setTitle(getString(ResourceIds2.titleLocation, title));
	}

	/**
	 * @param activityClass : the class of the activity to be started
	 */
	private void startActivityOf(Class activityClass) {
		final Intent intent = new Intent(this, activityClass);
		// With CLEAR_TOP, an instance of the target activity already in the task is brought
		// forward and the activities above it are closed.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Starts voice or speech input and returns the recognized sentences
	 */
	private void startVoiceInput() {
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(ResourceIds2.speechPrompt));
		try {
			// Request code 3022 is the one matched in onActivityResult.
			startActivityForResult(intent, 3022);
		} catch (ActivityNotFoundException a) {
			ToastHelper.showTextRes(this, ResourceIds2.speechUnavailable);
		}
	}

	@Override
	protected void onActivityResult(final int request, final int result, final Intent intent) {
		super.onActivityResult(request, result, intent);

		ArrayList<String> matches = new ArrayList<>();

		switch (request) {
			case 3022:
				if (result == RESULT_OK) {
					matches = intent
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first recognized sentence is used, after capitalizing; a result of
					// one character or less is ignored.
					final String text = TableStore.capitalize(matches.get(0));
					if (text.length() > 1) {
						fillFirstEmptyRow(text);
					}
					return;
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final View saveButton;

		LocaleHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		if (TableStore.debug) Logger.debug("aKaufort", "onCreate");

		DisplaySettings.applyDisplaySettings(this);
		setContentView(ResourceIdsOne.activityKaufort);
		EdgeToEdgeHelper.setupSystemBars(this, true, true);

		final Toolbar toolbar = findViewById(ResourceIds.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		if (actionBar != null && Vorrat.showActionBar) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		rowContainer = findViewById(ResourceIds.rowList);
		inflater = getLayoutInflater();

		saveButton = findViewById(ResourceIds.saveButton);
		locationInput = findViewById(ResourceIds.nameField);

		addButton = findViewById(ResourceIds.selectButton);

		String title;

		// Without the store table nothing can be loaded or saved, so the activity closes at once.
		if (SecondaryStore.secondaryStore == null) {
			finish();
			return;
		}

		// An empty name opens an empty new list titled with the new-location string.
		if (storeName == null || storeName.isEmpty()) {
			storeName = "";
			store = new SecondaryStore();
			itemNames = null;
			title = getString(ResourceIds2.titleNewLocation);
		} else {
			store = new SecondaryStore(storeName);

			// An existing list fills itemNames and the name field; that setText fires before the
			// watcher is attached to the field.
			if (store.isStored()) {
				itemNames = store.getNames();
				title = storeName;
				locationInput.setText(title);
			} else {
				// A list name with no stored row falls back to new-list mode, but storeName
				// keeps the passed name.
				store = new SecondaryStore();
				itemNames = null;
				title = getString(ResourceIds2.titleNewLocation);
			}
		}

		setTitleFor(title);

		final FloatingActionButton fab = findViewById(ResourceIds.addRowsButton);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < 6; i++) addRow();
			}
		});

		// For the final button the click handler is defined later
		final activity_kaufort thisActivity = this;

		final FloatingActionButton fab_voice = findViewById(ResourceIds.voiceButton);
		fab_voice.setOnClickListener(v -> thisActivity.startVoiceInput());
		// Voice input is hidden when Vorrat.speechUnavailable is set.
		if (Vorrat.speechUnavailable) fab_voice.hide();

		// setText on each filled row fires the shared watcher, which is why modified is reset at
		// the end of onCreate.
		fillRows();

		saveButton.setOnClickListener(v -> {
			String oldLabel, newLabel;

			// No edits since load: the activity closes without writing anything.
			if (!thisActivity.modified) {
				thisActivity.finish();
				return;
			}

			// An empty sanitized name keeps the activity open without a message.
			thisActivity.newLocation = TableStore.sanitize(thisActivity.locationInput.getText().toString());

			if (thisActivity.newLocation.isEmpty()) {
				return;
			}

			// validateRows fills store from the rows; on failure the activity stays open with a
			// toast.
			if (!validateRows()) return;

			// storeName is set if storage is reloaded
			if (!thisActivity.storeName.isEmpty()) {
				// Only for an existing list: the label of the stored list is compared with the new
				// name, and a differing name is passed to GlobalEdits.changeStore before saving.
				oldLabel = new SecondaryStore(thisActivity.storeName).getLabel();
				newLabel = thisActivity.newLocation;
				if (!newLabel.equals(oldLabel)) {
					GlobalEdits.changeStore(oldLabel, newLabel, !newLabel.isEmpty());
				}
			}

			thisActivity.store.save();
			AppState.enableSaving();
			thisActivity.finish();
		});

		// Attached after the name field was filled, so loading an existing list does not count as
		// an edit.
		locationInput.addTextChangedListener(textWatcher);

		// Only in new-list mode does leaving the name field try to load an existing list with the
		// typed name.
		locationInput.setOnFocusChangeListener((v, focused) -> {
			if (!focused) {
				if (thisActivity.storeName.isEmpty()) thisActivity.loadStore();
			}
		});

		if (storeName.isEmpty()) {
			// In new-list mode the select button lists all stored store names; picking one writes
			// it into the name field and loads that list.
			addButtonHolder = new ButtonHolder(addButton);

			addButtonHolder.getView().setOnClickListener(v -> {
				thisActivity.optionNames = SecondaryStore.listKeys();
				final PopupMenuHelper buttonPopup =
						new PopupMenuHelper((ButtonHolder) v.getTag(), false);

				buttonPopup.addItems(thisActivity.optionNames);

				buttonPopup.setOnSelectListener(menuItem -> {
					final String s;
					s = menuItem.getSelectedLabel();
					thisActivity.locationInput.setText(s);
					thisActivity.loadStore();
				});
				buttonPopup.show();
			});
		} else {
			// INVISIBLE hides the button but keeps its space in the layout.
			addButton.setVisibility(View.INVISIBLE);
		}

		// Resets the flag set by the watchers while the rows were filled.
		modified = false;
		AppState.enableSaving();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceIdsTwo.menuKaufort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (TableStore.debug) {
			final CharSequence menuLabel;
			menuLabel = item.getTitle();
			if (menuLabel != null) Logger.debug("aKaufort", "menu: " + menuLabel.toString());
		}

		final int id = item.getItemId();

		// handle item selection
		if (id == ResourceIds.menuHelp) {
			// Falls through to the final return true.
			HelpDialogFragment.show(this, ResourceIds2.helpLocation);
		} else if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == ResourceIds.menuProducts) {
			// Products and templates open only for a stored, unchanged list, whose name is handed
			// over in AppState.storeListName.
			if (storeName.isEmpty() || modified) return true;

			AppState.resetState();
			AppState.reloadOnReturn = false;
			AppState.storeListName = storeName;
			startActivityOf(activity_produkte.class);
		} else if (id == ResourceIds.menuSlotOrder) {
			AppState.resetState();
			// An empty name is handed over as well; activity_katreihenfolge then finishes at once.
			AppState.pendingListName = storeName;
			startActivityOf(activity_katreihenfolge.class);
		} else if (id == ResourceIds.menuTemplates) {
			if (storeName.isEmpty() || modified) return true;

			AppState.resetState();
			AppState.reloadOnReturn = false;
			AppState.storeListName = storeName;
			startActivityOf(activity_templates.class);
		} else if (id == ResourceIds.menuDelete) {                               // delete store list
			// Deleting is refused while there are unsaved edits and needs confirmation; after
			// GlobalEdits.deleteStores the activity closes.
			if (modified) return true;

			final activity_kaufort thisActivity = this;
			new ConfirmDialog(this, ResourceIds2.confirmDelete, () -> {
				GlobalEdits.deleteStores(thisActivity.store);
				thisActivity.finish();
			});
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		if (TableStore.debug) Logger.debug("aKaufort", "onPause");
		super.onPause();

		AppState.showSaveMessage(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int rowCount, i;
		RelativeLayout rowView;
		EditText editText;
		final boolean wasModified;

		if (TableStore.debug) Logger.debug("aKaufort", "onRestoreInstance");
		super.onRestoreInstanceState(savedInstanceState);

		final BundleCursor bundleCursor = new BundleCursor(savedInstanceState);
		// The reads must follow the write order of onSaveInstanceState: name, flag, row count,
		// name text, then one text per row.
		storeName = bundleCursor.readString();
		if (!storeName.isEmpty()) {
			final SecondaryStore s = new SecondaryStore(storeName);
			// store is replaced only when the saved name is still stored; otherwise the store
			// built in onCreate stays.
			if (s.isStored()) store = s;
		}
		wasModified = bundleCursor.readBoolean();
		modified = wasModified;
		rowCount = bundleCursor.readInt();
		bundleCursor.readEditText(locationInput);

		// onCreate has already built rows; their texts are restored in place, and rows beyond that
		// count are added below.
		final int editableRows = rowContainer.getChildCount();

		// Fill/synchronize existing rows with restored contents
		for (i = 0; i < editableRows; i++) {
			rowView = (RelativeLayout) rowContainer.getChildAt(i);

			if (rowView == null) {
				if (TableStore.debug) Logger.debug("aKaufort", "elem null " + i);
				continue;
			}

			editText = rowView.findViewById(ResourceIds.rowText);
			if (editText == null) {
				if (TableStore.debug) Logger.debug("aKaufort", "elem_text null " + i);
			} else {
				bundleCursor.readEditText(editText);
			}
		}

		// Add and fill new rows
		for (i = editableRows; i < rowCount; i++) {
			editText = addRow();
			bundleCursor.readEditText(editText);
		}

		// restoring the texts triggers the text watcher, so the saved flag is set again
		modified = wasModified;

		if (wasModified) AppState.disableSaving();
		else AppState.enableSaving();
	}

	@Override
	public void onResume() {
		if (TableStore.debug) Logger.debug("aKaufort", "onResume");
		super.onResume();
		EdgeToEdgeHelper.setupSystemBars(this, true, true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (TableStore.debug) Logger.debug("aKaufort", "onSaveInstance");
		super.onSaveInstanceState(savedInstanceState);

		RelativeLayout rowView;
		EditText editText;
		int i, rowCount;

		final BundleCursor bundleCursor = new BundleCursor(savedInstanceState);
		// The row count is written before the row texts so onRestoreInstanceState knows how many
		// rows to rebuild.
		rowCount = rowContainer.getChildCount();
		bundleCursor.writeString(storeName).writeBoolean(modified)
				.writeInt(rowCount).writeEditText(locationInput);

		for (i = 0; i < rowCount; i++) {
			rowView = (RelativeLayout) rowContainer.getChildAt(i);

			if (rowView == null) {
				if (TableStore.debug) Logger.debug("aKaufort", "elem null " + i);
				continue;
			}

			editText = rowView.findViewById(ResourceIds.rowText);

			if (editText == null) {
				if (TableStore.debug) Logger.debug("aKaufort", "elem_text null " + i);
			} else {
				bundleCursor.writeEditText(editText);
			}
		}
	}
}
