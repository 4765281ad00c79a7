/*
 * Moves a template article into stock. It shows the template's fields and lets the user edit them
 * by typing, from popup menus, with a date picker or by speech. On save it writes the values back
 * to the template, then either adds the amount to a matching stock row or creates a new row.
 * onCreate restores the row number and stock group, fills the form through showArticle and then
 * attaches listeners. Edits disable saving through AppState until saveArticle has written
 * everything, and Defaults converts the expiry text between display and storage form.
 */
package de.ixledex.Vorrat;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import app.pantry.Article;
import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DataStore;
import app.pantry.Defaults;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FeatureCheck;
import app.pantry.FormStore;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.PrimaryStore;
import app.pantry.ProductCopier;
import app.pantry.ProductItem;
import app.pantry.PurchaseRecord;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.SuffixNameMap;
import app.pantry.TableRow;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * Fields hold the views found in onCreate, the loaded template article and the lookup arrays that
 * are refilled each time a popup opens.
 */
public class activity_inslager extends AppCompatActivity {
    ActionBar           actionBar;                         // Action Bar
    /**
     * Template row being moved into stock; onCreate builds it from rowId, showArticle displays it
     * and saveArticle writes it back.
     */
    Article             article;
    EditText            nameInput;
    EditText            quantityInput;
    ImageView           decrementView;
    EditText            amountInput;
    ImageView           incrementView;
    EditText            expiryInput;
    ImageView           calendarView;
    EditText            priceInput;
    TextView            titleView;
    ButtonHolder        storageHolder;
    ButtonHolder        categoryHolder;
    ButtonHolder        storeHolder;
    ButtonHolder        markerHolder;
    EditText            barcodeField;
    CheckBox            openedBox;
    EditText            notesInput;
    Button              saveButton;

    /**
     * Top-level names for the store, category and storage popups, read again on every button tap
     * before the popup is built.
     */
    String[]            storeNames;
    String[]            categoryNames;
    String[]            storageNames;
    /**
     * Spoken date words compared during voice input of an expiry; a match is replaced by its
     * paired resource value before the text reaches the expiry field.
     */
    String              keyword1;
    String              keyword2;
    String              keyword3;
    String              keyword4;
    AdHelper            adHelper;

    /**
     * Assigned near the end of onCreate; the calendar listener reads it only when the icon is
     * tapped, by which time it is set.
     */
    private              DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Pattern of the storage form of a date, used by the date picker to turn selectedDate into a
     * Calendar and back.
     */
    private final  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Expiry in storage form, shared between the calendar click and the date-set callback.
     */
    String                  selectedDate;
    /**
     * Set by any text edit or a tap on the opened box; onCreate enables saving at its end only
     * while this is still false.
     */
    private boolean          changed = false;
    /**
     * Row of the template being stocked, starting from AppState.templateRow and replaced from
     * saved state after recreation; a negative value makes onCreate finish at once.
     */
    private int              rowId   = AppState.templateRow;
    /**
     * Kept across recreation; when non-empty, a successful save shows a notice unless notices are
     * suppressed.
     */
    private String           stockGroup = "";
    private SuffixNameMap suffixNameMap;
    /**
     * Shared by all edit fields: any finished edit blocks saving through AppState and records the
     * change. It is attached only after showArticle has filled the fields, so the initial values
     * do not count as edits.
     */
    private final TextWatcher  textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence pChanged, int pStart, int pCount, int pAfter) {}
        @Override public void    onTextChanged(CharSequence pChanged, int pStart, int pBefore,   int pCount) {}
        @Override public void     afterTextChanged(Editable pChanged) {
            AppState.disableSaving();
            changed = true;
            }
        };



/**
 * Stores the form, first into the template and then into a stock row. It returns false without
 * writing anything when storage is empty and required, and the save button finishes the screen
 * only on true. Barcode and photo are taken from the template, not from the form.
 */
private boolean saveArticle() {
        String name      = TableStore.sanitize(nameInput.getText().toString());
        String network   = article.getBarcode();
        String photo     = article.getPhoto();
        String quantity  = TableStore.sanitize(quantityInput.getText().toString());
        String category  = labelOf(categoryHolder);
        String storage   = labelOf(storageHolder);
        if (storage.isEmpty() && !  Vorrat.storageOptional) {
            ToastHelper.showViewTextRes(nameInput, ResourceIds2.resIdStorageMissing);
            return false;
            }
        String store     = labelOf(storeHolder);
        String mark      = labelOf(markerHolder);
        // Parsing and formatting again stores the price in one numeric form, whatever the user
        // typed.
        String price     = DataTable.formatFloat(DataTable.parseFloatValue(TableStore.sanitize(priceInput.getText().toString())));
        String notes     = TableStore.sanitize(notesInput.getText().toString());
        // Expiry is kept in storage form so the exact comparison with existing rows sees the same
        // date however it was typed. Text that Defaults rejects is kept as typed.
        String expiry    = normalizeDate(expiryInput.getText().toString());
        // The opened state is stored as "X" or as empty; the merge below compares this exact
        // string.
        String opened;
        if (openedBox.isChecked()) opened = "X";
        else                       opened = "";
        // Each fixed flag keeps the template's own value for that field, while category, mark and
        // price are always overwritten.
        if (! Vorrat.quantityFixed) article.setQuantity(quantity);
        if (! Vorrat.storageFixed)  article.setLocation(storage);
        if (! Vorrat.storeFixed)    article.setStore(store);
        if (! Vorrat.notesFixed)    article.setNotes(notes);
        article.setCategory(category);
        article.setMark(mark);
        article.setPrice(price);
        // A template that leaves its shopping list into stock was bought: the purchase statistics
        // count it.
        if (! article.getShoppingListName().isEmpty()) PurchaseRecord.countPurchase(article.getName());
        // The shopping-list check above must run before these setters clear the list name;
        // afterwards the template belongs to no list and has no buy, sort or purchase counts.
        article.setBuy("");
        article.setSort("");
        article.setCount("");
        article.setPurchaseCount("");
        article.setShoppingList("");
        // The template is saved and handed to ProductCopier.syncTempToOwn before any stock row is
        // looked up.
        article.save();
        ProductCopier.syncTempToOwn(article);
        float amount = DataTable.parseFloatValue(TableStore.sanitize(amountInput.getText().toString()));
        // A zero amount, or anything below 0.0001, is stocked as one unit; 0.5 stays 0.5.
        if (amount < 0.0001f) amount = 1f;
        ProductItem product     = null;
        int index       = 0;
        // Merge search: rows with a matching name are tried in order. The first that also has the
        // same storage (ignoring case), the same expiry string, the same opened flag and the same
        // or an empty barcode receives the new amount. With skipMerge set, a new row is always
        // created.
        if (! Vorrat.skipMerge) {
            while (index >= 0) {
                // The search resumes at index, so each rejected row is passed by index++ before
                // the next call; a negative result ends the search with product left null.
                index = ProductItem.database.indexOfValueFrom(0, name, index);    // prüfe Kriterien je gefundener Zeile
                if (index < 0) break;                                            // kein → Suche abgebrochen
                product = new ProductItem(index);
                if (! product.getStorageLocation().equalsIgnoreCase(storage)) {
                    index++;
                    product = null;
                    continue;
                    }
                if (! product.getExpiryDate().equals(expiry)) {
                    index++;
                    product = null;
                    continue;
                    }
                if (! product.getOpened().equals(opened)) {
                    index++;
                    product = null;
                    continue;
                    }
                if (! (product.getBarcode().equals(network) || product.getBarcode().isEmpty())) {
                    index++;
                    product = null;
                    continue;
                    }
                // Adds the row's existing positive amount: entering 2 for a row holding 3 stores
                // 5, while a row holding 0 or less ends with just 2.
                float  value = DataTable.parseFloatValue(product.getAmount());
                if (value > 0) amount += value;
                if (TableStore.debug) Logger.verbose("aInsLager", "anzahl + " + DataTable.formatFloatTrimmed(value));
                break;
                }
            }
        // No row matched: a new row named after the form is created, its other fields filled by
        // FormStore.fillEmptyFields before the form values below are set.
        if (product == null) {
            product = new ProductItem();
            product.setName(name);
            if (TableStore.debug) Logger.verbose("aInsLager", "produkt + " + name);
            FormStore.fillEmptyFields(product);
            }
        product.setQuantityValue(quantity);
        product.setCategory(category);
        product.setStorage(storage);
        product.setStore(store);
        product.setMarkerValue(mark);
        product.setPrice(price);
        product.setRemarks(notes);
        product.setBuyFlag("");
        product.setShoppingList("");
        // The template's barcode is written even on a merged row, so a row matched through an
        // empty barcode takes it over.
        product.setBarcode(network);
        product.setPhoto(photo);
        product.setExpiry(expiry);
        product.setNote(opened);
        product.setAmount("" + DataTable.formatFloatTrimmed(amount));
        product.flush();
        // The notice appears only for a template with a stock group, and only after the row has
        // been flushed.
        if (! stockGroup.isEmpty() &&
            ! Vorrat.suppressNotice) FeatureCheck.showNotice(this);
        // Re-enables the saving that the text watcher disabled, now that both template and stock
        // row are written.
        AppState.enableSaving();
        return true;
        }



/**
 * Runs when the expiry field loses focus and after spoken expiry input: valid text is replaced by
 * Defaults' display form, and invalid text stays as typed with only a toast.
 */
private void normalizeDateField(Context pContext, EditText pInput) {
        Defaults dateInput = new Defaults(pContext, pInput.getText().toString());
        if (dateInput.isValid()) {
            pInput.setText(dateInput.getDisplayText());
            return;
            }
        ToastHelper.showTextRes(pContext, ResourceIds2.resIdInvalidDate);
        }



/**
 * Empty text returns before any Defaults is built, so an empty expiry is saved and compared as
 * empty.
 */
private String normalizeDate(String pText) {
        if (! pText.isEmpty()) {
            Defaults  dateInput = new Defaults(this, pText);
            if (dateInput.isValid()) return dateInput.getStorageText();
            }
        return pText;
        }



/**
 * Reads the label a popup button shows and cleans it with PopupMenuHelper.cleanLabel; saveArticle
 * stores and compares this text rather than the raw label.
 */
private String labelOf(ButtonHolder pHolder) {
        String label = pHolder.getText().toString();
        label = PopupMenuHelper.cleanLabel(label);
        return label;
        }



/**
 * Reads in the order saveState writes, row number first and then stock group; with no bundle, the
 * field initialisers' values stay.
 */
private void restoreState(Bundle pCache) {
        if (pCache == null) return;
        if (TableStore.debug) Logger.debug("aInsLager", "restore(Create)");
        BundleCursor cursor = new BundleCursor(pCache);
        rowId      = cursor.readInt();
        stockGroup = cursor.readString();
        }



/**
 * Writes row number then stock group; restoreState depends on this order.
 */
private void saveState(Bundle pCache) {
        new BundleCursor(pCache)
            .writeInt(rowId)
            .writeString(stockGroup);
        }


/**
 * Fills the form from the template. An amount below 0.001 is shown as 1. The store falls back from
 * the article's store to Vorrat.defaultPlace and then to the article's target store, and every
 * button label passes through TableRow.orPlaceholder.
 */
private void showArticle() {
        if (TableStore.debug) Logger.debug("aInsLager", "show");
        nameInput.setText(article.getName());
        quantityInput.setText(article.getQuantity());
        Float amount = article.getCountValue();
        if (amount < 0.001f) amount = 1f;
        amountInput.setText(DataTable.formatFloatTrimmed(amount));
        categoryHolder.setLabel(TableRow.orPlaceholder(article.getCategory()));
        storageHolder.setLabel(TableRow.orPlaceholder(article.getLocation()));
        String place = article.getStore();
        if (place.isEmpty()) place = Vorrat.defaultPlace;
        if (place.isEmpty()) place = article.getTargetStore();
        storeHolder.setLabel(TableRow.orPlaceholder(place));
        markerHolder.setLabel(TableRow.orPlaceholder(article.getMark()));
        priceInput.setText(article.getPrice());
        notesInput.setText(article.getNotes());
        }



/**
 * Opens an editor screen from a popup's plus action; FLAG_ACTIVITY_CLEAR_TOP reuses an instance
 * already in the task and closes the activities above it.
 */
private void openActivity(Class<?> pActivityClass) {
        Intent intent = new Intent(this, pActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        }



/**
 * Starts free-form speech recognition under the request code that onActivityResult checks; with no
 * recognizer installed, a toast appears instead.
 */
private void startSpeech() {
        Intent  intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(ResourceIds2.resIdSpeechPrompt));
        try {
            startActivityForResult(intent, 3006);
            }
        catch (ActivityNotFoundException e) {
            ToastHelper.showTextRes(this, ResourceIds2.resIdSpeechUnavailable);
            }
        }



/**
 * A copy of the current configuration is changed and applied as an override, so only this
 * activity's resources see font scale 1.0.
 */
@Override
protected void attachBaseContext(Context pContext) {            // Loslösen von der Geräte-Schriftgröße
        super.attachBaseContext(pContext);
        Configuration config = new Configuration(pContext.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        }



/**
 * Splits the first recognized phrase into words and gives each word a field code: 1 quantity, 2
 * amount, 3 price, 4 expiry, 5 notes and 0 for other words. A -1 sentinel follows the last word.
 * Phrases of one word, or with no keyword, are ignored.
 */
@Override
protected void onActivityResult(int pRequest, int pResult, Intent pData) {
        super.onActivityResult(pRequest, pResult, pData);
        if (pRequest != 3006) return;
        if (pResult != RESULT_OK) return;
        List<String> results = pData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        String text = results.get(0);
        text = TableStore.capitalize(text);
        if (text.length() == 0) return;
        String[] words = text.split(" ");
        if (words.length <= 1) return;
        // One slot longer than words, so the sentinel stops both loops below.
        int[] bedeutung = new int[words.length + 1];
        boolean istSprache = false;
        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].trim();
            if (words[i].equalsIgnoreCase(AppState.KEYWORD_QUANTITY)) {
                istSprache = true;
                bedeutung[i] = 1;
                }
            else if (words[i].equalsIgnoreCase(AppState.KEYWORD_AMOUNT)) {
                istSprache = true;
                bedeutung[i] = 2;
                }
            else if (words[i].equalsIgnoreCase(AppState.KEYWORD_PRICE)) {
                istSprache = true;
                bedeutung[i] = 3;
                }
            else if (words[i].equalsIgnoreCase(AppState.KEYWORD_EXPIRY) ||
                     words[i].equalsIgnoreCase(AppState.KEYWORD_EXPIRY_ALT)) {
                istSprache = true;
                bedeutung[i] = 4;
                }
            else if (words[i].equalsIgnoreCase(AppState.KEYWORD_NOTES)) {
                istSprache = true;
                bedeutung[i] = 5;
                }
            else bedeutung[i] = 0;
            }
        bedeutung[words.length] = -1;
        if (! istSprache) return;
        String inhalt;
        int    index   = 0;
        int    lastBed = 0;
        // Each pass gathers the words after one keyword, up to the next keyword, into that
        // keyword's field. With A as the amount keyword and P as the price keyword, "Milk A 3 P
        // 2.50" sends Milk to code 0, which no case takes, then 3 to amount and 2.50 to price. A
        // keyword followed directly by another keyword leaves its field unchanged.
        while (bedeutung[index] != -1) {
            inhalt = "";
            for (; bedeutung[index] == 0; index++) {
                // Expiry words are joined without spaces, and each of the four date words is
                // swapped for its resource value.
                if (lastBed == 4) {
                    if (words[index].equalsIgnoreCase(keyword1)) inhalt += getString(ResourceIds2.resIdDateValue1);
                    else if (words[index].equalsIgnoreCase(keyword2)) inhalt += getString(ResourceIds2.resIdDateValue2);
                    else if (words[index].equalsIgnoreCase(keyword3)) inhalt += getString(ResourceIds2.resIdDateValue3);
                    else if (words[index].equalsIgnoreCase(keyword4)) inhalt += getString(ResourceIds2.resIdDateValue4);
                    else inhalt += words[index]; }
                else {
                    if (! inhalt.isEmpty()) inhalt += " ";
                    inhalt += words[index];
                    }
                }
            if (! inhalt.isEmpty()) {
                switch (lastBed) {
                    case 1  : quantityInput.setText(inhalt); break;
                    case 2  : amountInput.setText(inhalt); break;
                    case 3  : priceInput.setText(inhalt); break;
                    // Spoken expiry text is normalized at once, as it would be on focus loss.
                    case 4  : expiryInput.setText(inhalt);
                              normalizeDateField(this, expiryInput); break;
                    case 5  : notesInput.setText(inhalt); break;
                    }
                }
            // Stepping past the keyword starts the next pass at its first word; at the sentinel
            // the index stays, so the outer loop stops.
            lastBed = bedeutung[index];
            if (lastBed != -1) index++;
            }
        }



/**
 * Builds the screen in a fixed order: restore row and stock group, pick the layout, find the
 * views, load and show the template, then attach listeners. Text watchers come after showArticle
 * so that filling the form leaves changed false.
 */
@Override
protected void onCreate(Bundle pCache) {
        // The theme is applied before super.onCreate so the views built afterwards use it.
        LocaleHelper.applyTheme(this);
        super.onCreate(pCache);
        if (TableStore.debug) Logger.debug("aInsLager", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        restoreState(pCache);
        // No template row to stock, so the screen closes before any view is set up.
        if (rowId < 0) {
            finish();
            return;
            }
        keyword1 = getString(ResourceIds2.resIdDateWord1);
        keyword2 = getString(ResourceIds2.resIdDateWord2);
        keyword3 = getString(ResourceIds2.resIdDateWord3);
        keyword4 = getString(ResourceIds2.resIdDateWord4);
        suffixNameMap = new SuffixNameMap();
        // VariableStore.isActive selects the alternate layout; the view lookups below use the same
        // ids for both.
        if (VariableStore.isActive()) setContentView(ResourceIdsOne.idLayoutAlt);
        else                          setContentView(ResourceIdsOne.idLayout);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(ResourceIds.resIdToolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Up navigation appears only when the action bar exists and is enabled; the home item then
        // finishes in onOptionsItemSelected.
        if (actionBar != null &&
            Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            }
        FloatingActionButton fabWidget = findViewById(ResourceIds.resIdSpeechFab);
        // The speech button may be absent from the layout, and it is hidden when speech is
        // unavailable.
        if (fabWidget != null) {
            final activity_inslager activity = this;
            fabWidget.setOnClickListener(v -> activity.startSpeech());
       	    if (Vorrat.speechUnavailable) fabWidget.hide();
            }
        adHelper = new AdHelper(this, AdHelper.Screen.vorratID);
        nameInput      = findViewById(ResourceIds.resIdProductName);
        quantityInput  = findViewById(ResourceIds.resIdQuantity);
        decrementView  = findViewById(ResourceIds.resIdDecrement);
        amountInput    = findViewById(ResourceIds.resIdAmount);
        incrementView  = findViewById(ResourceIds.resIdIncrement);
        expiryInput    = findViewById(ResourceIds.resIdExpiry);
        calendarView   = findViewById(ResourceIds.resIdCalendar);
        storageHolder  = new ButtonHolder(findViewById(ResourceIds.resIdStorage));
        categoryHolder = new ButtonHolder(findViewById(ResourceIds.resIdCategory));
        storeHolder    = new ButtonHolder(findViewById(ResourceIds.resIdStore));
        markerHolder   = new ButtonHolder(findViewById(ResourceIds.resIdMarker));
        priceInput     = findViewById(ResourceIds.resIdPrice);
        titleView      = findViewById(ResourceIds.resIdHeader);
        barcodeField   = findViewById(ResourceIds.resIdBarcode);
        openedBox      = findViewById(ResourceIds.resIdOpened);
        notesInput     = findViewById(ResourceIds.resIdNotes);
        if (Vorrat.multilineNote) notesInput.setSingleLine(false);
        saveButton     = findViewById(ResourceIds.resIdAdd);
        getString(ResourceIds2.resIdDateWord5);
        // The template is read through Article.repository; without it the screen closes.
        if (Article.repository == null) {
            finish();
            return;
            }
        article = new Article(rowId);
        // The stock group comes from the template unless loadStockGroup is set, in which case the
        // value restored from the bundle is kept.
        if (! Vorrat.loadStockGroup) stockGroup = article.getStockGroup();
        showArticle();
        titleView.setText(Vorrat.headerText);
        if (Vorrat.showBarcodeField) barcodeField.setText(article.getBarcode());
        else                          barcodeField.setVisibility(View.INVISIBLE);
        final activity_inslager activity = this;

// Hinzufügen ==> Listener
saveButton.setOnClickListener(v -> {
            // The screen closes only after a successful save; a missing required storage keeps it
            // open.
            if (activity.saveArticle()) activity.finish();
            });

// Eins weniger ==> Listener
decrementView.setOnClickListener(v -> {
            float quantity = DataTable.parseFloatValue(activity.amountInput.getText().toString());
            // Values above 1 drop by one and anything else becomes 0: 2.5 gives 1.5 and 0.7 gives
            // 0.
            quantity = quantity > 1 ? quantity - 1 : 0;
            activity.amountInput.setText(DataTable.formatFloatTrimmed(quantity));
            });

// Eins mehr ==> Listener
incrementView.setOnClickListener(v -> {
            float quantity = DataTable.parseFloatValue(activity.amountInput.getText().toString());
            // Negative values jump to 1 and others rise by one: 2.5 gives 3.5 and -2 gives 1.
            quantity = quantity < 0 ? 1 : quantity + 1;
            activity.amountInput.setText(DataTable.formatFloatTrimmed(quantity));
            });

// Category ==> Listener
categoryHolder.getButton().setOnClickListener(v -> {
            // The popup writes into the ButtonHolder stored as the button's tag. Its plus action
            // resets AppState, records the chosen main item and opens the category editor.
            PopupMenuHelper popup = new PopupMenuHelper((ButtonHolder) v.getTag(), true);
            popup.addClearItem();
            popup.setOnPlusListener(pMainMenuItem -> {
                AppState.resetState();
                AppState.pickedCategory = pMainMenuItem;
                activity.openActivity(activity_kategorie.class);
                });
            // Keys are read again on each tap, and each key becomes an item or a submenu of its
            // names; a null key list leaves only the clear item.
            activity.categoryNames = PrimaryStore.listKeys();
            if (activity.categoryNames != null) {
                for (int i = 0; i < activity.categoryNames.length; i++) {
                    PrimaryStore store = new PrimaryStore(activity.categoryNames[i]);
                    String[] subItems = store.getNames();
                    popup.addItemOrSubMenu(activity.categoryNames[i], subItems);
                    }
                }
            popup.show();
            });

// Lagerort ==> Listener
storageHolder.getButton().setOnClickListener(v -> {
            // Same pattern as the categories, with ItemStore keys and values and the storage
            // editor.
            PopupMenuHelper popup = new PopupMenuHelper((ButtonHolder) v.getTag(),true);
            popup.addClearItem();
            popup.setOnPlusListener(pMainMenuItem -> {
                AppState.resetState();
                AppState.lastLocation = pMainMenuItem;
                activity.openActivity(activity_lagerort.class);
                });
            activity.storageNames = ItemStore.getAll();
            if (activity.storageNames != null) {
                for (int i = 0; i < activity.storageNames.length; i++) {
                    ItemStore store = new ItemStore(activity.storageNames[i]);
                    String[] subItems = store.getValues();
                    popup.addItemOrSubMenu(activity.storageNames[i], subItems);
                    }
                }
            popup.show();
            });

// Store ==> Listener
storeHolder.getButton().setOnClickListener(v -> {
            // Same pattern again, with SecondaryStore keys and names and the store editor.
            PopupMenuHelper popup = new PopupMenuHelper((ButtonHolder) v.getTag(), true);
            popup.addClearItem();
            popup.setOnPlusListener(pMainMenuItem -> {
                AppState.resetState();
                AppState.storeListName = pMainMenuItem;
                activity.openActivity(activity_kaufort.class);
                });
            activity.storeNames = SecondaryStore.listKeys();
            if (activity.storeNames != null) {
                for (int i = 0; i < activity.storeNames.length; i++) {
                    SecondaryStore store = new SecondaryStore(activity.storeNames[i]);
                    String[] subItems = store.getNames();
                    popup.addItemOrSubMenu(activity.storeNames[i], subItems);
                    }
                }
            popup.show();
            });

// Marke ==> Listener
markerHolder.getButton().setOnClickListener(v -> {
            PopupMenuHelper popup = new PopupMenuHelper((ButtonHolder) v.getTag(), true);
            popup.addClearItem();
            // Marks form a flat list with no submenus and no plus action.
            DataStore store = new DataStore("Markierungen");
            if (store.hasData()) {
                String[] marks = store.list(true);
                popup.addItems(marks);
                }
            popup.show();
            });

// Angebraucht ==> Listener
openedBox.setOnClickListener(v -> {
            // A checkbox tap fires no text watcher, so it blocks saving and records the change
            // itself.
            AppState.disableSaving();
            activity.changed = true;
            });

        // Tapping the shown barcode copies it, trimmed, to the clipboard; an empty field copies
        // nothing.
        if (Vorrat.showBarcodeField)
            barcodeField.setOnClickListener(v -> {
                String barcode = activity.barcodeField.getText().toString().trim();
                if (! barcode.isEmpty()) {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = new ClipData(ClipData.newPlainText(activity.getString(ResourceIds2.resIdBarcodeLabel), barcode));
                    clipboardManager.setPrimaryClip(clipData);
                    }
                });

        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
// Text-Änderungen erfassen
        nameInput    .addTextChangedListener(textWatcher);
        quantityInput.addTextChangedListener(textWatcher);
        amountInput.addTextChangedListener(textWatcher);
        // With plainNumbers, amount and price get a text keyboard; otherwise they get a decimal
        // number keyboard.
        if (Vorrat.plainNumbers) {
            amountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            priceInput .setInputType(InputType.TYPE_CLASS_TEXT);
            }
        else {
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            priceInput .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        expiryInput  .addTextChangedListener(textWatcher);
        // expiryNumeric switches expiry to a date keyboard; the hint depends on that flag and on
        // VariableStore.australia.
        if (Vorrat.expiryNumeric) {
            expiryInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            if (VariableStore.australia) expiryInput.setHint(ResourceIds2.resIdExpiryHintNumericAlt);
            else                         expiryInput.setHint(ResourceIds2.resIdExpiryHintNumeric);
            }
        else {
            if (VariableStore.australia) expiryInput.setHint(ResourceIds2.resIdExpiryHintTextAlt);
            else                         expiryInput.setHint(ResourceIds2.resIdExpiryHintText);
            }
        priceInput   .addTextChangedListener(textWatcher);
        notesInput   .addTextChangedListener(textWatcher);

// MHD-Feld
expiryInput.setOnFocusChangeListener((pView, pFocused) -> {
            // Leaving the field turns valid expiry text into display form.
            if (! pFocused) activity.normalizeDateField(activity, (EditText) pView);
            });

// MHD ==> Listener
/* Ein Datum-Auswahl-Dialog
 * zum Datumfeld wird durch Klick auf dessen Icon gelangt
 */
calendarView.setOnClickListener(v -> {
            activity.selectedDate = Defaults.toStorageFormat(activity.expiryInput.getText().toString());            // übernimm im Feld enthaltenes Datum
            Calendar calendar = Calendar.getInstance();                          // initiale Datum-Vorgabe
            // Any failure while parsing leaves the calendar on today's date, so the dialog still
            // opens.
            if (! activity.selectedDate.isEmpty())
                try {
                    calendar.setTime(activity.dateFormat.parse(activity.selectedDate, new ParsePosition(0)));
                    }
                catch (Exception e) {
                    if (TableStore.debug) Logger.errorWithThrowable("aInsLager", "dateFormat", e);
                    }
            // Calendar months are zero-based, like the picker's, so they pass through unchanged.
            DatePickerDialog dialog = new DatePickerDialog(
                activity, android.R.style.Theme_Holo_Light_Dialog_MinWidth, activity.dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            });
dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar temp = Calendar.getInstance();
                // The time of day does not matter: only year, month and day reach the yyyyMMdd
                // text, which is then shown in display form and fires the text watcher.
                temp.set(year, month, dayOfMonth, 1, 1, 1);
                activity.selectedDate = activity.dateFormat.format(temp.getTime());
                activity.expiryInput.setText(Defaults.toDisplayFormat(activity.selectedDate));
                }
            };
        // Saving is enabled only if no edit was recorded while the screen was built.
        if (rowId >= 0 && ! changed) AppState.enableSaving();
        }



@Override
public boolean onCreateOptionsMenu(Menu pMenu) {
        // Returning true shows the inflated menu.
        getMenuInflater().inflate(ResourceIdsTwo.idMenu, pMenu);
        return true;
        }



@Override
public void onDestroy() {
        if (TableStore.debug) Logger.debug("aInsLager", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        super.onDestroy();
        }



@Override
public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        if (TableStore.debug) {
            CharSequence mode = pMenuItem.getTitle();
            if (mode != null) Logger.debug("aInsLager", "menu: " + mode.toString());
            }
        int itemId = pMenuItem.getItemId();
        // Help opens a dialog, home finishes without saving, and other items go to the superclass.
        if (itemId == ResourceIds.resIdHelp) {
            HelpDialogFragment.show(this, ResourceIds2.resIdHelpText);
            return true;
            }
        if (itemId == android.R.id.home) {
            finish();
            return true;
            }
        return super.onOptionsItemSelected(pMenuItem);
        }


@Override
public void onPause() {
        if (TableStore.debug) Logger.debug("aInsLager", "onPause");
        super.onPause();
        // Every pause starts SaveTask.startSave and then asks AdPersonalization to show its
        // consent dialog.
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
        }



@Override
public boolean onPrepareOptionsMenu(Menu pMenu) {
        return super.onPrepareOptionsMenu(pMenu);
        }




@Override
public void onRestart() {
        if (TableStore.debug) Logger.debug("aInsLager", "onRestart");
        super.onRestart();
        }



@Override
public void onRestoreInstanceState(Bundle pCache) {
        if (TableStore.debug) Logger.debug("aInsLager", "onRestoreInstance");
        super.onRestoreInstanceState(pCache);
        }



@Override
public void onResume() {
        if (TableStore.debug) Logger.debug("aInsLager", "onResume");
        super.onResume();
        // System bars are set up again on each resume, as in onCreate, and the ad helper is
        // resumed.
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        adHelper.onResume(this);
        }



@Override
public void onSaveInstanceState(Bundle pCache) {
        if (TableStore.debug) Logger.debug("aInsLager", "onSaveInstance");
        // Row number and stock group go into the bundle before super, and onCreate reads them back
        // from it after recreation.
        saveState(pCache);
        super.onSaveInstanceState(pCache);
        }



@Override
public void onStart() {
        if (TableStore.debug) Logger.debug("aInsLager", "onStart");
        super.onStart();
        }



@Override
public void onStop() {
        if (TableStore.debug) Logger.debug("aInsLager", "onStop");
        super.onStop();
        }
}
