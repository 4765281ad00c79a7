/*
 * Edits up to 20 extra form fields, each made of a name, a number and a type picked from five
 * localized labels. onCreate fills the rows from FormStore, or from the instance-state bundle when
 * the activity is recreated. The save button writes the non-empty rows back to FormStore in
 * compacted order. One shared TextWatcher marks the screen as changed and disables saving through
 * AppState. It is attached only after rows are filled in code, so loading does not count as an
 * edit. Types are stored as one-letter codes and shown as labels; codeToLabel and labelToCode
 * depend on the optionLabels order set in onCreate.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FormStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableStore;

public class activity_zusatzfelder extends AppCompatActivity
{
    /**
     * Index order is fixed by onCreate and must match both mapping methods: 0 is "T", 1 "N", 2
     * "D", 3 "K", 4 "t".
     */
    String[] optionLabels;
    /**
     * Index i of this array and the two below is layout row i+1, and in FormStore it is slot i+1.
     */
    EditText[] nameFields;
    EditText[] amountFields;
    ButtonHolder[] unitSelectors;
    /**
     * Set to true by the watcher on any edit of a name or number field, and reset to false at the
     * end of onCreate.
     */
    boolean changed = false;

    private final TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        // Saving stays disabled until the save button or the end of onCreate calls
        // AppState.enableSaving again.
        public void afterTextChanged(Editable s) {
            AppState.disableSaving();
            changed = true;
        }
    };

    /**
     * This only shows a notice; loading and saving still go ahead when the form is disabled.
     */
    private void checkDataAvailable() {
        if (!FormStore.isFormEnabled()) {
            ToastHelper.showTextRes(this, ResourceIds2.formDisabledNotice);
        }
    }

    /**
     * Empty rows are skipped, so the filled rows are packed into 1-based slots. For example, if
     * rows 0 and 2 have names and row 1 is blank, they go to slots 1 and 2 and the field count
     * becomes 2.
     */
    private void saveEntries() {
        checkDataAvailable();
        int validCount = 0;

        for (int index = 0; index < 20; index++) {
            // A name counts as empty only after TableStore.sanitize has been applied to it.
            String value = TableStore.sanitize(nameFields[index].getText().toString());
            if (!value.isEmpty()) {
                validCount += 1;
                FormStore.setValueFor(validCount, value);
                FormStore.setFieldHeight(validCount, DataTable.parseInt(amountFields[index].getText().toString()));
                FormStore.setTypeFor(validCount, labelToCode(unitSelectors[index].getText().toString()));
            }
        }
        // The count is written after the loop, so slots above it may keep old values, but readers
        // stop at the count.
        FormStore.setFieldCount(validCount);
    }

    /**
     * Reads slots 1..count into rows 0..count-1, so the stored count must not exceed the 20 rows.
     */
    private void loadEntries() {
        checkDataAvailable();
        int count = FormStore.getFieldCount();

        for (int i = 0; i < count; i++) {
            nameFields[i].setText(FormStore.getFieldLabel(i + 1));
            amountFields[i].setText("" + FormStore.getFieldHeight(i + 1));
            unitSelectors[i].setLabel(codeToLabel(FormStore.getFieldType(i + 1)));
        }
        // Watchers are attached only after the text is set, so the loaded values do not mark the
        // screen as changed.
        setRowWatchers(true);
    }

    /**
     * Detaches the watcher from all 20 rows and, if attach is true, attaches it once again.
     */
    private void setRowWatchers(boolean attach) {
        // Removing first means repeated calls, as from onCreate and then onRestoreInstanceState,
        // never leave a field holding the watcher twice.
        for (int i = 0; i < 20; i++) {
            nameFields[i].removeTextChangedListener(textWatcher);
            amountFields[i].removeTextChangedListener(textWatcher);
            if (attach) {
                nameFields[i].addTextChangedListener(textWatcher);
                amountFields[i].addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Builds the three row arrays from layout ids numbered 1 to 20. Only the name and number
     * fields get text watchers; the type buttons get popup menus.
     */
    private void findViews() {
        nameFields = new EditText[20];
        amountFields = new EditText[20];
        unitSelectors = new ButtonHolder[20];

        nameFields[0] = findViewById(ResourceIds.nameField1);
        amountFields[0] = findViewById(ResourceIds.amountField1);
        unitSelectors[0] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton1));

        nameFields[1] = findViewById(ResourceIds.nameField2);
        amountFields[1] = findViewById(ResourceIds.amountField2);
        unitSelectors[1] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton2));

        nameFields[2] = findViewById(ResourceIds.nameField3);
        amountFields[2] = findViewById(ResourceIds.amountField3);
        unitSelectors[2] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton3));

        nameFields[3] = findViewById(ResourceIds.nameField4);
        amountFields[3] = findViewById(ResourceIds.amountField4);
        unitSelectors[3] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton4));

        nameFields[4] = findViewById(ResourceIds.nameField5);
        amountFields[4] = findViewById(ResourceIds.amountField5);
        unitSelectors[4] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton5));

        nameFields[5] = findViewById(ResourceIds.nameField6);
        amountFields[5] = findViewById(ResourceIds.amountField6);
        unitSelectors[5] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton6));

        nameFields[6] = findViewById(ResourceIds.nameField7);
        amountFields[6] = findViewById(ResourceIds.amountField7);
        unitSelectors[6] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton7));

        nameFields[7] = findViewById(ResourceIds.nameField8);
        amountFields[7] = findViewById(ResourceIds.amountField8);
        unitSelectors[7] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton8));

        nameFields[8] = findViewById(ResourceIds.nameField9);
        amountFields[8] = findViewById(ResourceIds.amountField9);
        unitSelectors[8] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton9));

        nameFields[9] = findViewById(ResourceIds.nameField10);
        amountFields[9] = findViewById(ResourceIds.amountField10);
        unitSelectors[9] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton10));

        nameFields[10] = findViewById(ResourceIds.nameField11);
        amountFields[10] = findViewById(ResourceIds.amountField11);
        unitSelectors[10] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton11));

        nameFields[11] = findViewById(ResourceIds.nameField12);
        amountFields[11] = findViewById(ResourceIds.amountField12);
        unitSelectors[11] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton12));

        nameFields[12] = findViewById(ResourceIds.nameField13);
        amountFields[12] = findViewById(ResourceIds.amountField13);
        unitSelectors[12] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton13));

        nameFields[13] = findViewById(ResourceIds.nameField14);
        amountFields[13] = findViewById(ResourceIds.amountField14);
        unitSelectors[13] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton14));

        nameFields[14] = findViewById(ResourceIds.nameField15);
        amountFields[14] = findViewById(ResourceIds.amountField15);
        unitSelectors[14] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton15));

        nameFields[15] = findViewById(ResourceIds.nameField16);
        amountFields[15] = findViewById(ResourceIds.amountField16);
        unitSelectors[15] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton16));

        nameFields[16] = findViewById(ResourceIds.nameField17);
        amountFields[16] = findViewById(ResourceIds.amountField17);
        unitSelectors[16] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton17));

        nameFields[17] = findViewById(ResourceIds.nameField18);
        amountFields[17] = findViewById(ResourceIds.amountField18);
        unitSelectors[17] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton18));

        nameFields[18] = findViewById(ResourceIds.nameField19);
        amountFields[18] = findViewById(ResourceIds.amountField19);
        unitSelectors[18] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton19));

        nameFields[19] = findViewById(ResourceIds.nameField20);
        amountFields[19] = findViewById(ResourceIds.amountField20);
        unitSelectors[19] = new ButtonHolder((Button) findViewById(ResourceIds.typeButton20));

        for (int index = 0; index < 20; index++) {
            nameFields[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            amountFields[index].setInputType(InputType.TYPE_CLASS_NUMBER);
            // The cast requires each button's tag to be its ButtonHolder. The popup offers all
            // five labels in optionLabels order.
            unitSelectors[index].getButton().setOnClickListener(v -> {
                PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) v.getTag(), true);
                menu.addItems(optionLabels);
                menu.show();
            });
        }
    }

    /**
     * Unknown codes and "T" both yield optionLabels[0]; for example, "D" yields optionLabels[2].
     * The code must not be null, because switching on a null String throws NullPointerException.
     */
    private String codeToLabel(String code) {
        String selected = optionLabels[0];

        switch(code) {
            case "K":
                selected = optionLabels[3];
                break;
            case "T":
                break;
            case "t":
                selected = optionLabels[4];
                break;
            case "D":
                selected = optionLabels[2];
                break;
            case "N":
                selected = optionLabels[1];
        }

        return selected;
    }

    /**
     * This is the inverse of codeToLabel. Any label that matches none of optionLabels[1..4],
     * including optionLabels[0], becomes "T".
     */
    private String labelToCode(String label) {
        String code = "T";

        if (label.equals(optionLabels[1])) {
            code = "N";
        } else if (label.equals(optionLabels[2])) {
            code = "D";
        } else if (label.equals(optionLabels[3])) {
            code = "K";
        } else if (label.equals(optionLabels[4])) {
            code = "t";
        }

        return code;
    }

    private void setScreenTitle(String title) {
        setTitle(title);
    }

    /**
     * Reads 60 strings in the exact order saveState wrote them: name, number and type code for
     * each row. Watchers are off during this, so restored text does not count as an edit.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (TableStore.debug) {
                Logger.debug("aZusFeld", "restoreVar");
            }

            BundleCursor cursor = new BundleCursor(savedInstanceState);
            setRowWatchers(false);

            for (int i = 0; i < 20; ++i) {
                nameFields[i].setText(cursor.readString());
                amountFields[i].setText(cursor.readString());
                unitSelectors[i].setLabel(codeToLabel(cursor.readString()));
            }
            setRowWatchers(true);
        }
    }

    private void saveState(Bundle outState) {
        BundleCursor cursor = new BundleCursor(outState);

        for (int i = 0; i < 20; ++i) {
            // The type is saved as a code rather than a label, so on restore it is mapped back
            // through this instance's optionLabels.
            cursor.writeString(nameFields[i].getText().toString()).writeString(amountFields[i].getText().toString()).writeString(labelToCode(unitSelectors[i].getText().toString()));
        }
    }

    /**
     * optionLabels must be filled before findViews and loadEntries, because codeToLabel reads it.
     * The theme is applied before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {
            Logger.debug("aZusFeld", "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        optionLabels = new String[5];
        optionLabels[0] = this.getString(ResourceIds2.typeLabelT);
        optionLabels[1] = this.getString(ResourceIds2.typeLabelN);
        optionLabels[2] = this.getString(ResourceIds2.typeLabelD);
        optionLabels[3] = this.getString(ResourceIds2.typeLabelK);
        optionLabels[4] = this.getString(ResourceIds2.typeLabelLowerT);
        // Without a FormStore the activity closes before any layout is set.
        if (FormStore.store == null) {
            this.finish();
        } else {
            setContentView(ResourceIdsOne.activityAdditionalFields);
            this.findViews();
            // A fresh start loads the stored fields. A recreation instead restores the unsaved row
            // contents from the bundle.
            if (savedInstanceState == null) {
                this.loadEntries();
            } else {
                this.restoreState(savedInstanceState);
            }

            EdgeToEdgeHelper.setupSystemBars(this, true, true);
            setSupportActionBar((Toolbar)this.findViewById(ResourceIds.toolbar));
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null && Vorrat.showActionBar) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            Button saveButton = this.findViewById(ResourceIds.saveButton);
            this.setScreenTitle(this.getString(ResourceIds2.additionalFieldsTitle));
                // Writes the rows, re-enables saving and closes. This is the only path that stores
                // the edits.
                saveButton.setOnClickListener((v) -> {
                    this.saveEntries();
                    AppState.enableSaving();
                    this.finish();
            });
            // The reset runs after all rows are filled, so setup never leaves the screen marked as
            // changed or saving disabled.
            this.changed = false;
            AppState.enableSaving();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(ResourceIdsTwo.additionalMenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence title = item.getTitle();
            if (title != null) {
                Logger.debug("aZusFeld", "menu: " + title.toString());
            }
        }

        int id = item.getItemId();
        // The up arrow closes the screen without writing the rows.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("aZusFeld", "onPause");
        }

        super.onPause();
        AppState.showSaveMessage(this);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This runs after onCreate has already restored the rows, so it writes the same bundle values
     * again. Super is not called, so the views' own saved state is not put back and the rows come
     * only from restoreState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug) {
            Logger.debug("aZusFeld", "onRestoreInstance");
        }

        this.restoreState(savedInstanceState);
    }

    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("aZusFeld", "onResume");
        }

        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
    }

    /**
     * The row strings are written before super stores its own state into the same bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug) {
            Logger.debug("aZusFeld", "onSaveInstance");
        }

        this.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
