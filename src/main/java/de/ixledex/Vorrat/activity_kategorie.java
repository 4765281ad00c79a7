/*
 * Edits one category: its name and an ordered list of sub-entries, kept in a PrimaryStore.
 * onCreate loads the store named by AppState.pickedCategory, or starts a new one. It fills one
 * editable row per entry plus blank rows, and attaches a shared watcher. Any edit sets changed,
 * and OK then calls save, which checks the name and every row before it writes. The menu can open
 * the category's products, clear the category, or delete it. These actions run only for a stored
 * category with no unsaved edits.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.pantry.AppState;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.GlobalEdits;
import app.pantry.LocaleHelper;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableStore;

/**
 * Edits a category's name and its sub-categories (PrimaryStore), the parallel of activity_lagerort.
 * The name comes from AppState.pickedCategory; an empty or unknown one makes a new category.
 */
public class activity_kategorie extends AppCompatActivity {
	/**
	 * The category being edited; "" marks a new one from here on.
	 */
	private String oldName = AppState.pickedCategory;
	private PrimaryStore store;
	private EditText nameInput;
	private LinearLayout rowContainer;
	/** set by any edit of the name or a row */
	private boolean changed = false;

	/**
	 * Shared by the name field and every row. The first keystroke marks the screen dirty and
	 * disables saving until a save succeeds.
	 */
	private final TextWatcher changeWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			AppState.disableSaving();
			changed = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocaleHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		DisplaySettings.applyDisplaySettings(this);
		// Reuses the storage-place layout and hides the two controls this screen does not use.
		setContentView(ResourceIdsOne.lagerortLayout);
		EdgeToEdgeHelper.setupSystemBars(this, true, true);

		final Toolbar toolbar = findViewById(ResourceIds.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && Vorrat.showActionBar) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		rowContainer = findViewById(ResourceIds.listContainer);
		nameInput = findViewById(ResourceIds.nameInput);
		findViewById(ResourceIds.chooseButton).setVisibility(View.INVISIBLE);
		((FloatingActionButton) findViewById(ResourceIds.speechFab)).hide();
		if (PrimaryStore.store == null) {
			finish();
			return;
		}

		if (oldName == null) oldName = "";
		store = new PrimaryStore(oldName);
		// An unknown name is treated like an empty one, so the screen starts a new, empty
		// category.
		if (oldName.isEmpty() || !store.isStored()) {
			oldName = "";
			store = new PrimaryStore();
			setTitle(getString(ResourceIds2.newLagerort));
		} else {
			nameInput.setText(oldName);
			setTitle(getString(R.string.kategorieTitle, oldName));
		}
		final String[] entries = store.getNames();
		if (entries != null) {
			for (String entry : entries) addRow().setText(entry);
		}
		// Six blank rows follow the stored entries so new ones can be typed in; the button adds
		// six more each time.
		for (int i = 0; i < 6; i++) addRow();

		findViewById(ResourceIds.fab).setOnClickListener(v -> {
			for (int i = 0; i < 6; i++) addRow();
		});
		findViewById(ResourceIds.okButton).setOnClickListener(v -> {
			// Unchanged closes at once. A failed save leaves the screen open so the error can be
			// corrected.
			if (!changed || save()) finish();
		});
		nameInput.addTextChangedListener(changeWatcher);
		// filling the rows is no change
		changed = false;
		// Filling the rows ran the watcher, which disabled saving; this reverses that.
		AppState.enableSaving();
	}

	private EditText addRow() {
		// The watcher is attached before the caller sets the row's text, which is why onCreate has
		// to reset the flags afterwards.
		final View row = getLayoutInflater().inflate(ResourceIdsOne.editRow, null);
		final EditText text = row.findViewById(ResourceIds.rowText);
		rowContainer.addView(row);
		text.addTextChangedListener(changeWatcher);
		text.setHint(R.string.kategorieEntryHint);
		return text;
	}

	/**
	 * Stores the name and the non-empty rows in their order; a renamed category is renamed in all
	 * products and templates too. A rejected name is shown and keeps the screen open.
	 */
	private boolean save() {
		final String newName = TableStore.sanitize(nameInput.getText().toString());
		// An empty name returns false without a message, so OK does nothing.
		if (newName.isEmpty()) return false;
		if (!store.setName(newName)) {
			ToastHelper.showTextResFormatted(this, ResourceIds2.invalidName, newName);
			return false;
		}
		// The entries are rebuilt from the visible rows in screen order, and empty rows are
		// skipped. On a duplicate or rejected entry, for example a second "Obst", the row gets a
		// unique name and the save stops. In that case store.save is not reached.
		store.clearCells();
		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			final EditText text = rowContainer.getChildAt(i).findViewById(ResourceIds.rowText);
			final String entry = TableStore.sanitize(text.getText().toString());
			if (!entry.isEmpty() && !store.addIfAbsent(entry)) {
				ToastHelper.showTextResFormatted(this, ResourceIds2.invalidName, entry);
				text.setText(store.makeUniqueName(entry));
				return false;
			}
		}
		if (!oldName.isEmpty()) {
			// the stored name: a refused save before may have renamed the store in memory
			final String label = new PrimaryStore(oldName).getLabel();
			if (!newName.equals(label)) GlobalEdits.changeCategory(label, newName);
		}
		// Renamed products and templates come first; the store itself is written last.
		store.save();
		AppState.enableSaving();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Shows the save message on leaving; unlike the list screens, no save is started here.
		AppState.showSaveMessage(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceIdsTwo.lagerortMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == ResourceIds.menuInfo) {
			HelpDialogFragment.show(this, R.string.kategorieHelp);
		} else if (id == android.R.id.home) {
			finish();
		} else if (id == ResourceIds.menuProducts || id == ResourceIds.menuClear || id == ResourceIds.menuDelete) {
			// these act on a stored category without unsaved changes
			if (oldName.isEmpty() || changed) return true;
			if (id == ResourceIds.menuProducts) {
				AppState.resetState();
				AppState.reopenList = true;
				AppState.editMode = true;
				// the products screen shows this selection and runs it again
				new SearchHolder().setSearch(() -> {
					ProductItem.database.selectAllRows(true);
					// Selects the products whose field 7 equals this category's name.
					ProductItem.database.filterMatches(7, oldName);
				});
				SearchHolder.runSearch();
				final Intent intent = new Intent(this, activity_produkte.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (id == ResourceIds.menuClear) {
				// Sets the category to "" in products and templates through the same call that
				// save uses for a rename, then closes.
				GlobalEdits.changeCategory(oldName, "");
				AppState.enableSaving();
				finish();
			} else {
				// The deletion runs only if the dialog is confirmed; otherwise the screen stays
				// open.
				new ConfirmDialog(this, ResourceIds2.confirmDelete, () -> {
					GlobalEdits.deleteCategories(store);
					AppState.enableSaving();
					finish();
				});
			}
		} else return super.onOptionsItemSelected(item);
		return true;
	}
}
