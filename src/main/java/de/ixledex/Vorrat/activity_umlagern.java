/*
 * Moves all or part of one product's stock to another storage place, and can mark the moved part
 * as opened. onCreate rebuilds the product from productIndex, showProduct fills the form, and the
 * plus, minus and popup buttons edit that form. The save button runs saveChanges. It writes the
 * remainder back to the source record, then either adds the moved amount to a matching record at
 * the target place or turns the product record itself into the moved entry. AppState's saving flag
 * is shared: the amount field's watcher clears it, and a successful saveChanges sets it again.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.SuffixNameMap;
import app.pantry.TableRow;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_umlagern extends AppCompatActivity {

    EditText nameField;
    Button minusButton;
    EditText amountInput;
    Button plusButton;

    ButtonHolder locationButton;
    ButtonHolder placeButton;

    CheckBox openedCheck;
    Button saveButton;

    String[] storeNames;

    private SuffixNameMap suffixNames;

    AdHelper adHelper;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Set by the amount watcher on any edit, and read at the end of onCreate to decide whether
     * saving is enabled.
     */
    private boolean textEdited = false;
    private boolean openedChanged = false;

    ProductItem product;
    /**
     * Starts as AppState.lastProductId and is replaced by the bundled value after recreation; a
     * negative value makes onCreate close the screen at once.
     */
    private int productIndex = AppState.lastProductId;

    ActionBar actionBar;

    /**
     * Returns true only when the transfer was written. Every check that can return false runs
     * before the product is changed, so a refused save leaves the record untouched.
     */
    private boolean saveChanges() {
        ProductItem vItem, neuItem = null;

        String neuPlatz = labelOf(placeButton);

        if (product == null) return false;

        // The amount must lie above a small tolerance and may exceed the stock by at most 0.0001,
        // which absorbs float rounding: with 2.5 in stock, 2.50001 passes and 2.6 is refused.
        float elemente = DataTable.parseFloatValue(TableStore.sanitize(amountInput.getText().toString()));
        if (elemente < 0.0001f) return false;

        float vorhanden = DataTable.parseFloatValue(product.getAmount());
        if (elemente > vorhanden + 0.0001f) return false;

        // A remainder under 0.001 counts as empty, so moving 3 out of 3.0005 leaves exactly 0.
        float restmenge = DataTable.parseFloatValue(product.getAmount()) - elemente;
        if (restmenge < 0.001f) restmenge = 0f;

        // nichts geändert:
        if (neuPlatz.equals(product.getStorageLocation())) {
            // This comparison with the current place is exact and case-sensitive, whereas the
            // merge search below ignores case.
            return false;
        }

        // Wende Änderungen an:
        // die Werte des bisherigen Produkts zwischenspeichern
        String kName = product.getIdString();
        // The source's fields are copied before the remainder is written, because the product
        // object may later become the moved entry and get new values.
        String pName = product.getName();
        String pVMD = product.getExpiryDate();
        String pMenge = product.getQuantity();
        String pBesonderes = product.getOpened();
        String pKommentar = product.getRemarks();

        // A checked box marks the moved part as opened; an unchecked box keeps the source's own
        // opened value instead of clearing it.
        if (openedCheck.isChecked())
            pBesonderes = "X";

        // der neue Restbestand:
        product.setAmount(DataTable.formatFloatTrimmed(restmenge));
        // From here the source holds only the remainder.
        product.flush();

        // ohne Lagerplatz nichts zusammenführen
        if (!neuPlatz.equals("--") && !neuPlatz.isEmpty()) {
            // nach einem anderen Eintrag mit gleichem Namen, Platz, Menge, VMD, Anbruch und Kommentar suchen
            int vIndex = 0;
            // Searches column 0 for the name starting at vIndex; a non-matching row advances the
            // start past itself. The loop ends when indexOfValueFrom returns a negative index or
            // when a match sets vIndex to -1.
            while (vIndex >= 0) {
                vIndex = ProductItem.database.indexOfValueFrom(0, pName, vIndex);
                if (vIndex >= 0) {
                    vItem = new ProductItem(vIndex);
                        // An empty quantity or remark on the source matches any value in the
                        // candidate, and the source row itself is excluded by comparing ids.
                        if (vItem.getStorageLocation().equalsIgnoreCase(neuPlatz)
                             && !(vItem.getIdString().equals(kName))
                             && (vItem.getQuantity().equalsIgnoreCase(pMenge) || pMenge.isEmpty())
                             && vItem.getExpiryDate().equals(pVMD)
                             && vItem.getOpened().equals(pBesonderes)
                             && (vItem.getRemarks().equals(pKommentar) || pKommentar.isEmpty())) {
                            neuItem = vItem;
                            vIndex = -1;
                            // A candidate holding 0 or less gets exactly the moved amount,
                            // otherwise the amounts are added: 4 there plus 2 moved gives 6.
                            float menge = DataTable.parseFloatValue(neuItem.getAmount());
                            if (menge > 0.001f)
                                menge += elemente;
                            else
                                menge = elemente;
                            neuItem.setAmount(DataTable.formatFloatTrimmed(menge));
                            if (TableStore.debug) Logger.verbose("aUml", "anzahl + " + DataTable.formatFloatTrimmed(menge));
                        } else {
                            vIndex++;
                            neuItem = null;
                        }
                } else {
                    neuItem = null;
                }
            }
        }
        // Without a merge target, the product record becomes the moved entry.
        if (neuItem == null) {
            // reset() runs only when a remainder stays at the source; when nothing remains, the
            // source record itself is given the new place and amount.
            if (restmenge >= 0.001f) {
                product.reset();
            }
            neuItem = product;
            product = null; // nicht mehr benutzen!

            neuItem.setAmount(DataTable.formatFloatTrimmed(elemente));
            neuItem.setExpiry(pVMD);
            neuItem.setNote(pBesonderes);
            neuItem.setStorage(neuPlatz);

            if (TableStore.debug) Logger.verbose("aUml", "produkt + " + pName);
        } else {
            // After a merge, a source whose remainder fell to zero is released, as when all 3
            // units join an existing row.
            if (restmenge < 0.001f)
                product.release(); // aufräumen
        }
        // Whichever record now holds the moved amount is written, and saving is enabled again in
        // case the amount watcher had disabled it.
        neuItem.flush();
        AppState.enableSaving();
        return true;
    }

    private String labelOf(ButtonHolder holder) {
        // The chosen place is read back from the button's visible text through cleanLabel, so the
        // button label is the only record of the selection.
        return PopupMenuHelper.cleanLabel(holder.getText().toString());
    }


    /**
     * productIndex is the only value kept across recreation; it is read here from the bundle
     * through a BundleCursor.
     */
    private void restoreState(Bundle savedInstanceState){
        if(savedInstanceState != null) {
            // Wiederherstellen:
            if (TableStore.debug) Logger.debug("aUml", "restore(Create)");
            BundleCursor cursor = new BundleCursor(savedInstanceState);
            productIndex = cursor.readInt();
        }
    }

    private void saveState(Bundle outState) {
        // Must write the same values, in the same order, that restoreState reads back.
        BundleCursor cursor = new BundleCursor(outState);
        cursor.writeInt(productIndex);
    }

    /**
     * Suggests the amount to move: an empty stock, or with Vorrat.singleUnit a stock above one,
     * yields "1", otherwise the whole stock, so 3 units show 1 or 3. Both buttons start at the
     * current location, so saving is refused until another place is picked.
     */
    private void showProduct() {
        if (TableStore.debug) Logger.debug("aUml", "show");

        nameField.setText(product.getName());

        String menge = product.getAmount();
        float fMenge = DataTable.parseFloatValue(menge);
        if (fMenge < 0.0001f)
            menge = "1";
        else if (fMenge > 1.f && Vorrat.singleUnit)
            menge = "1";

        amountInput.setText(menge);

        String lOrt = product.getStorageLocation();
        locationButton.setLabel(TableRow.orPlaceholder(lOrt));
        placeButton.setLabel(TableRow.orPlaceholder(lOrt));

        boolean offen = !product.getOpened().isEmpty();
        openedCheck.setChecked(offen);
    }

    // launch an activity
    private void launchActivity(Class<?> activityClass) {
        // start intent for the new activity
        Intent intent = new Intent(this, activityClass);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and closes the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Copies the current configuration and pins fontScale to 1, so the system font-size
        // setting does not resize this screen's text.
        Configuration overrideConfig = new Configuration(newBase.getResources().getConfiguration());

        overrideConfig.fontScale = 1f;
        applyOverrideConfiguration(overrideConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created afterwards use it.
        LocaleHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        if (TableStore.debug) Logger.debug("aUml", "onCreate");

        DisplaySettings.applyDisplaySettings(this);

        // State must be restored before the index check, because a recreated screen takes its
        // index from the bundle.
        restoreState(savedInstanceState);
        if (productIndex < 0) {
            finish();
            return;
        }

        suffixNames = new SuffixNameMap();

        // VariableStore.isActive chooses between two layouts, and both must define every view id
        // looked up below.
        if (VariableStore.isActive())
            setContentView(ResourceIdsOne.activityUmlagernAlt);
        else
            setContentView(ResourceIdsOne.activityUmlagern);

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        adHelper = new AdHelper(this, AdHelper.Screen.vorratID);

        nameField = this.findViewById(ResourceIds.productName);

        minusButton = this.findViewById(ResourceIds.buttonMinus);
        amountInput = findViewById(ResourceIds.amount);
        plusButton = this.findViewById(ResourceIds.buttonPlus);

        locationButton = new ButtonHolder(this.findViewById(ResourceIds.buttonLocation));
        placeButton = new ButtonHolder(this.findViewById(ResourceIds.buttonPlace));

        openedCheck = this.findViewById(ResourceIds.checkOpened);

        saveButton = this.findViewById(ResourceIds.buttonSave);
        String abbrechen = getString(ResourceIds2.cancel);

        // Without a loaded database no product can be built, so the screen closes after its views
        // are bound.
        if (ProductItem.database == null) {
            finish();
            return;
        }

        product = new ProductItem(productIndex);

        showProduct();

        // The screen closes only when saveChanges wrote something; a refused save leaves it open
        // without a message.
        saveButton.setOnClickListener(v -> {
                if(saveChanges())
                    finish();
        });

        openedCheck.setOnClickListener(v -> {
            if (openedCheck.isChecked()) openedChanged = true;
        });

        minusButton.setOnClickListener(v -> {
            // Lowers the amount by one with a floor of 0: 3 becomes 2, and 0.5 becomes 0.
            float remaining = DataTable.parseFloatValue(amountInput.getText().toString());
            remaining = (remaining > 1f) ? remaining - 1 : 0.f;
            amountInput.setText(DataTable.formatFloatTrimmed(remaining));
        });

        plusButton.setOnClickListener(v -> {
            float remaining = DataTable.parseFloatValue(amountInput.getText().toString());
            // Raises the amount by one, and a negative value restarts at 1. The step is dropped if
            // it would exceed the stock: with 3 in stock, 3 stays 3.
            remaining = (remaining < 0) ? 1 : remaining + 1;
            if (remaining <= DataTable.parseFloatValue(product.getAmount()) + 0.0001f)
                amountInput.setText(DataTable.formatFloatTrimmed(remaining));
         });

        locationButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menuHelper = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuHelper.addClearItem();

            // sub menu: Lagerplätze
            storeNames = ItemStore.getAll();
            if (storeNames != null) {
                for (int i = 0; i < storeNames.length; i++) {
                    ItemStore store = new ItemStore(storeNames[i]);
                    String[] spots = store.getValues();
                    menuHelper.addItemOrSubMenu(storeNames[i], spots);
                }
            }
            menuHelper.show();
        });

        placeButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menuHelper = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuHelper.addClearItem();
            // The plus entry opens the storage-place screen. State is reset first so that
            // lastLocation, set afterwards, survives.
            menuHelper.setOnPlusListener(choice -> {
                AppState.resetState();
                AppState.lastLocation = choice;
                launchActivity(activity_lagerort.class);
            });

            // sub menu: Lagerplätze
            storeNames = ItemStore.getAll();
            if (storeNames != null) {
                for (int i = 0; i < storeNames.length; i++) {
                    ItemStore store = new ItemStore(storeNames[i]);
                    String[] spots = store.getValues();
                    menuHelper.addItemOrSubMenu(storeNames[i], spots);
                }
            }
            menuHelper.show();
        });

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The watcher is attached after showProduct filled the field, so the initial text does not
        // count as an edit.
        amountInput.addTextChangedListener(textWatcher);

        openedChanged = false;

        if (Vorrat.integerInput)
            amountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        else
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Saving is enabled on entry as long as the amount has not been edited.
        if (productIndex >= 0) {
            if (!textEdited)
                AppState.enableSaving();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceIdsTwo.menuUmlagern, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug)
            Logger.debug("aUml", "onDestroy" + (isFinishing()?" (fin)":""));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence text = item.getTitle();
            if (text != null)
                Logger.debug("aUml", "menu: " + text.toString());
        }
        // Handle item selection
        int id = item.getItemId();
        if (id == ResourceIds.menuHelp) {
            HelpDialogFragment.show(this, ResourceIds2.helpUmlagern);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug)
            Logger.debug("aUml", "onPause");

        super.onPause();

        // A save task starts on every pause, followed by the ad consent dialog.
        SaveTask.startSave(this);

        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug)
            Logger.debug("aUml", "onRestart");
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug)
            Logger.debug("aUml", "onRestoreInstance");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (TableStore.debug)
            Logger.debug("aUml", "onResume");

        super.onResume();

        // System bars are set up again on each resume, as well as in onCreate.
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        adHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug)
            Logger.debug("aUml", "onSaveInstance");
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (TableStore.debug)
            Logger.debug("aUml", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (TableStore.debug)
            Logger.debug("aUml", "onStop");
        super.onStop();
    }

    /**
     * Any change to the amount disables AppState saving and marks the text as edited; a successful
     * saveChanges enables saving again.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        AppState.disableSaving();
                        textEdited = true;
                        //set modified
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };
}
