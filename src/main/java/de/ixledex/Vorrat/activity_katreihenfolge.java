package de.ixledex.Vorrat;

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

import java.util.Arrays;

import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DataStoreFacade;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.PrimaryStore;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableRow;
import app.pantry.TableStore;

/**
 * Shows the entries of a list in their order and allows to insert empty rows before an entry
 */
public class activity_katreihenfolge extends AppCompatActivity {
	TextView titleView;
	DataStoreFacade store;
	String[] slotNames;
	String[] selectedNames;

	LayoutInflater inflater;
	LinearLayout slotContainer;

	/**
	 * Read once when the activity object is created, so AppState.pendingListName must be set before
	 * this activity is started. An empty or null value makes onCreate finish at once.
	 */
	private String pendingTitle = AppState.pendingListName;
	/**
	 * Set by any click or long click on a row. The save button writes only when this is true.
	 */
	boolean modified = false;

	/**
	 * Reads the names of all rows into slotNames
	 *
	 */
	private void readSlotNames() {
		final int childCount = slotContainer.getChildCount();
		ButtonHolder buttonHolder;

		// With no rows, slotNames keeps its previous value instead of becoming an empty array.
		if (childCount <= 0) {
			return;
		}

		// One entry per row, in display order, including the blank rows.
		slotNames = new String[childCount];

		for (int i = 0; i < childCount; i++) {
			final RelativeLayout slotRowView = (RelativeLayout) slotContainer.getChildAt(i);

			buttonHolder = new ButtonHolder(slotRowView.findViewById(ResourceIds.slotButton));

			slotNames[i] = readSlotText(buttonHolder);
		}
	}

	/**
	 * Clears the list and adds the names of all non-empty rows
	 * @return always true
	 */
	private boolean saveSlotNames() {
		String slotName;
		ButtonHolder buttonHolder;

		// Clear first so the stored entries follow the current row order from top to bottom.
		store.clearCells();

		final int childCount = slotContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final RelativeLayout slotRowView = (RelativeLayout) slotContainer.getChildAt(i);

			buttonHolder = new ButtonHolder(slotRowView.findViewById(ResourceIds.slotButton));

			slotName = readSlotText(buttonHolder);
			// Rows whose cleaned text is empty are not written.
			if (!slotName.isEmpty()) {
				store.addUnique(slotName);
			}
		}

		return true;
	}

	/**
	 * Returns the cleaned text of the slot button
	 *
	 * @param buttonHolder : Holder of the slot button
	 * @return cleaned text of the slot button
	 */
	private String readSlotText(ButtonHolder buttonHolder) {
		final String s = buttonHolder.getText().toString();
		return PopupMenuHelper.cleanLabel(s);
	}

	/**
	 * Fills all slot rows with the corresponding slot name
	 */
	private void fillSlots() {
		// slotNames is null for a list without stored values, and then only the blank rows are
		// shown.
		final int n = slotNames != null ? slotNames.length : 0;

		for (int i = 0; i < n; i++) {
			// An empty name marks an inserted gap and is shown as "--".
			if (slotNames[i].isEmpty()) {
				addSlotRow().setText("--");
			} else
				addSlotRow().setText(TableRow.orPlaceholder(slotNames[i]));
		}

		// 6 additional empty rows
		for (int i = 0; i < 6; i++) {
			addSlotRow().setText("--");
		}
	}

	private void refreshSlots() {
		// Remove the old rows first, because fillSlots only appends and would otherwise duplicate
		// every row.
		slotContainer.removeAllViews();
		fillSlots();
	}

	/**
	 * Adds a new row for a slot with listeners
	 *
	 * @return Holder of the new added button
	 */
	private ButtonHolder addSlotRow() {
		// With a null parent, the layout params from the row's root element are not applied.
		// addView gives the row default params.
		final View rowView = inflater.inflate(ResourceIdsOne.slotRow, null);
		ButtonHolder buttonHolder;                          // holder of the slot button
		final activity_katreihenfolge self = this;

		// starts the popup menu on click
		buttonHolder = new ButtonHolder(rowView.findViewById(ResourceIds.slotButton));
		slotContainer.addView(rowView);

		final View buttonView = buttonHolder.getView();

		// onClick --> popup menu
		buttonView.setOnClickListener(v -> {
			// Counts as a change as soon as the popup opens, even if nothing is picked.
			self.modified = true;

			final PopupMenuHelper buttonPopup = new PopupMenuHelper((ButtonHolder) v.getTag(), true);

			buttonPopup.addClearItem();

			// A null key list leaves only the clear item in the popup.
			if ((selectedNames = PrimaryStore.listKeys()) != null) {
				for (int i = 0; i < selectedNames.length; i++) {
					final PrimaryStore s = new PrimaryStore(selectedNames[i]);
					// Each key becomes an item or a submenu built from the names of that
					// PrimaryStore.
					buttonPopup.addItemOrSubMenu(selectedNames[i], s.getNames());
				}
			}

			buttonPopup.show();
		});

		// onLongClick on a named row: insert an empty row before it
		buttonView.setOnLongClickListener(btn -> {
			final ButtonHolder buttonHolder1;
			int i, k;
			String slotName;

			self.modified = true;

			buttonHolder1 = (ButtonHolder) btn.getTag();
			slotName = readSlotText(buttonHolder1);

			// A long click on an empty row does nothing, but it still returns true below.
			if (slotName.isEmpty()) {
				// noop
			} else {
				// Re-read from the views so that choices made through the popups are kept when the
				// rows are rebuilt.
				self.readSlotNames();

				if (slotNames != null) {
					i = 0;

					while (i < slotNames.length) {
						// Only the first row with this name gets a gap. Later rows with the same
						// name are unaffected.
						if (slotNames[i].equals(slotName)) {
							// For example, [A,B,C] with B at i=1 grows to [A,B,C,null], then
							// shifts to [A,B,B,C], and the assignment below gives [A,"",B,C].
							slotNames = Arrays.copyOf(slotNames, slotNames.length + 1);

							for (k = slotNames.length - 1; k > i; k--) {
								slotNames[k] = slotNames[k - 1];
							}

							slotNames[i] = "";

							refreshSlots();
							break;
						}

						i += 1;
					}
				}
			}

			// Returning true consumes the long click, so the click listener and its popup do not
			// fire as well.
			return true;
		});

		return buttonHolder;
	}

	/**
	 * Sets the title in the action bar
	 *
	 * @param title : name of the list
	 */
	private void setTitleFor(String title) {
		setTitle(getString(ResourceIds2.titleSlotOrder, title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final View addButton;

		LocaleHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		if (TableStore.debug) Logger.debug("aFolge", "onCreate");

		DisplaySettings.applyDisplaySettings(this);
		setContentView(ResourceIdsOne.activityKatreihenfolge);
		EdgeToEdgeHelper.setupSystemBars(this, true, true);

		final Toolbar toolbar = findViewById(ResourceIds.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();
		if (ab != null && Vorrat.showActionBar) {
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		slotContainer = findViewById(ResourceIds.rowList);
		inflater = getLayoutInflater();

		addButton = findViewById(ResourceIds.saveButton);
		titleView = findViewById(ResourceIds.nameField);

		// Without a database the activity closes before any listener is attached.
		if (ProductStore.db == null) {
			finish();
			return;
		}

		if (pendingTitle == null || pendingTitle.isEmpty()) {
			// No pending slot list, exit activity
			finish();
			return;
		} else {
			store = new DataStoreFacade(pendingTitle);
			if (store.isStored()) {
				// slotNames stays null in the else branch, so only blank rows are built.
				slotNames = store.listValues();
			} else {
				store = new DataStoreFacade();
				store.setName(pendingTitle);
				this.slotNames = null;
			}

			titleView.setText(pendingTitle);
			setTitleFor(pendingTitle);
		}

		final FloatingActionButton fab = findViewById(ResourceIds.addRowsButton);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding blank rows does not set modified, so adding rows alone does not lead to a
				// save.
				for (int i = 0; i < 6; i++) addSlotRow().setText("--");
			}
		});

		fillSlots();

		final activity_katreihenfolge thisActivity = this;
		addButton.setOnClickListener(v -> {
			// Unchanged rows close the activity without writing anything. saveSlotNames always
			// returns true, so a change always ends in save and finish.
			if (!thisActivity.modified) thisActivity.finish();
			else if (thisActivity.saveSlotNames()) {
				thisActivity.store.save();
				AppState.enableSaving();
				thisActivity.finish();
			}
		});

		// The initial fill is not counted as a change.
		modified = false;
		AppState.enableSaving();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceIdsTwo.menuKatreihenfolge, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (TableStore.debug) {
			final CharSequence menuLabel;
			menuLabel = item.getTitle();
			if (menuLabel != null) Logger.debug("aFolge", "menu: " + menuLabel.toString());
		}

		final int id = item.getItemId();

		// handle item selection
		if (id == ResourceIds.menuHelp) {
			HelpDialogFragment.show(this, ResourceIds2.helpSlotOrder);
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		if (TableStore.debug) Logger.debug("aFolge", "onPause");
		super.onPause();

		AppState.showSaveMessage(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		// These three menu entries are not used on this screen.
		item = menu.findItem(ResourceIds.menuHiddenFirst);
		if (item != null) item.setVisible(false);

		item = menu.findItem(ResourceIds.menuHiddenSecond);
		if (item != null) item.setVisible(false);

		item = menu.findItem(ResourceIds.menuHiddenThird);
		if (item != null) item.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (TableStore.debug) Logger.debug("aFolge", "onRestoreInstance");
		super.onRestoreInstanceState(savedInstanceState);

		// The read order must match the write order in onSaveInstanceState: string, boolean, int,
		// then TextView.
		final BundleCursor bundleCursor = new BundleCursor(savedInstanceState);
		// This runs after onCreate, so the restored title does not change the list already loaded.
		pendingTitle = bundleCursor.readString();
		modified = bundleCursor.readBoolean();
		// The row count is read only to keep the cursor in step with the written sequence. Rows
		// are rebuilt in onCreate.
		bundleCursor.readInt();
		bundleCursor.readTextView(titleView);

		slotContainer.getChildCount();

		// Keeps the global saving flag consistent with the restored change state.
		if (modified) AppState.disableSaving();
		else AppState.enableSaving();
	}

	@Override
	public void onResume() {
		if (TableStore.debug) Logger.debug("aFolge", "onResume");
		super.onResume();
		EdgeToEdgeHelper.setupSystemBars(this, true, true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (TableStore.debug) Logger.debug("aFolge", "onSaveInstance");
		super.onSaveInstanceState(savedInstanceState);

		int rowCount;

		final BundleCursor bundleCursor = new BundleCursor(savedInstanceState);

		rowCount = slotContainer.getChildCount();
		// If this sequence changes, the reads in onRestoreInstanceState must change the same way.
		bundleCursor.writeString(pendingTitle).writeBoolean(modified)
				.writeInt(rowCount).writeTextView(titleView);
	}
}
