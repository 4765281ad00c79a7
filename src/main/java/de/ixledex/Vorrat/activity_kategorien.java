/*
 * Lists all categories as tappable rows, plus two summary rows when at least one category exists.
 * A category row or the add button sets AppState.pickedCategory and opens the editor. A summary
 * row runs a product selection and opens the products screen only if that selection is not empty.
 * The selection is kept in a SearchHolder and applied again on return. The row list is rebuilt
 * only after this screen itself navigated away, and leaving the screen starts a save.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.VariableStore;

/**
 * Lists the categories (PrimaryStore), the parallel of activity_lagerorte and activity_kauforte.
 * The two first rows open the products with a category and those without one; a category opens
 * its editor, activity_kategorie; the button adds a new one.
 */
public class activity_kategorien extends AppCompatActivity {
	private LinearLayout rowContainer;
	/** set before a child screen starts; the list is rebuilt once on return */
	private boolean navigating = false;
	/** the product selection that onRestart applies again */
	private final SearchHolder search = new SearchHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocaleHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		DisplaySettings.applyDisplaySettings(this);
		// The layout depends on VariableStore.isActive; the info text may be missing in one of
		// them, hence the null check.
		if (VariableStore.isActive()) setContentView(ResourceIdsOne.kauforteLayoutActive);
		else setContentView(ResourceIdsOne.kauforteLayout);
		EdgeToEdgeHelper.setupSystemBars(this, true, true);

		final Toolbar toolbar = findViewById(ResourceIds.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && Vorrat.showActionBar) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(getString(R.string.kategorienTitle));

		findViewById(ResourceIds.fab).setOnClickListener(v -> openCategory(""));
		final TextView own = findViewById(ResourceIds.infoText);
		if (own != null) own.setOnClickListener(v -> LicenseCheck.rejectWithMessage(this, this));
		new AdHelper(this, AdHelper.Screen.konfigID);

		rowContainer = findViewById(ResourceIds.listContainer);
		// With no category store, the screen closes before building rows, after the ad helper has
		// already been created.
		if (PrimaryStore.store == null) {
			finish();
			return;
		}
		buildList();
	}

	private void buildList() {
		final String[] keys = PrimaryStore.listKeys();
		// Null keys count as zero categories, and then no summary rows are added either.
		final int n = keys == null ? 0 : keys.length;

		if (n > 0) {
			addRow(getString(R.string.kategorienAll), v -> openProducts(() -> {
				ProductItem.database.selectAllRows(true);
				// The first row keeps products whose field 7 is non-empty; the second keeps those
				// where it is empty.
				ProductItem.database.filterNonEmpty(7);
			}));
			addRow(getString(R.string.kategorienNone), v -> openProducts(() -> {
				ProductItem.database.selectAllRows(true);
				ProductItem.database.filterEmpty(7);
			}));
		}
		for (int i = 0; i < n; i++) {
			// Each row's listener captures its own key.
			final String key = keys[i];
			addRow(key, v -> openCategory(key));
		}
		AppState.enableSaving();
	}

	private void addRow(String text, View.OnClickListener listener) {
		final View row = getLayoutInflater().inflate(ResourceIdsOne.listRow, null);
		final TextView label = row.findViewById(ResourceIds.rowText);
		label.setText(text);
		label.setOnClickListener(listener);
		rowContainer.addView(row);
	}

	/** opens the editor of one category, or of a new one for "" */
	private void openCategory(String name) {
		AppState.resetState();
		AppState.pickedCategory = name;
		launch(activity_kategorie.class);
	}

	/** selects the products, as the products screen then shows them, or says that there are none */
	private void openProducts(SearchHolder.SearchCallback selection) {
		AppState.resetState();
		AppState.reloadOnReturn = false;
		AppState.reopenList = true;
		AppState.editMode = true;
		// The selection runs here, before navigating, so the total can be checked first. An empty
		// result shows a message and neither stores the search nor opens the screen.
		selection.call();
		if (ProductItem.getCountTotal() == 0) {
			ToastHelper.showTextRes(this, R.string.kategorienNothing);
			return;
		}
		search.setSearch(selection);
		launch(activity_produkte.class);
	}

	private void launch(Class<?> target) {
		final Intent intent = new Intent(this, target);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Marks that a child screen opened, so onRestart rebuilds the rows that may have changed
		// there.
		navigating = true;
		startActivity(intent);
	}

	@Override
	public void onRestart() {
		// When auto-sync stopped and the screen is not kept open, it closes instead of refreshing.
		if (Vorrat.autoSyncStop && !Vorrat.keepOpen) finish();
		else {
			// Applies the stored product selection on every return, whether or not the rows are
			// rebuilt.
			search.restoreSearch();
			if (navigating) {
				navigating = false;
				// Old rows are removed first; otherwise buildList would append a second copy.
				rowContainer.removeAllViews();
				buildList();
			}
			AppState.showSaveMessage(this);
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// the same licence check as the other list screens
		if (VariableStore.isActive() && Vorrat.checkLicense && LicenseCheck.checkAccess(this, this)) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause starts a save, and the ad-consent dialog is shown after it.
		SaveTask.startSave(this);
		AdPersonalization.showConsentDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceIdsTwo.kauforteMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == ResourceIds.menuInfo) {
			HelpDialogFragment.show(this, R.string.kategorienHelp);
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
