/*
 * Edits one stock item on a single screen. It shows the item's fields, accepts a barcode from the
 * scanner app, a keyboard-style scanner, an inline entry field or an NFC tag, and looks codes up
 * in a local cache or through a download fragment. It can also fill fields from speech input,
 * handle photos and write the item back. onCreate copies the handoff values left in static
 * AppState fields and then clears them, restores saved state, wires the views and calls
 * refreshFields to copy the product into them. saveProduct goes the other way:
 * readFieldsIntoProduct copies the widgets into the product, and flush stores it. Three static
 * flags (lookupBusy, netDone, barcodeMissing) coordinate a running lookup with the download
 * callbacks at the end of the class and outlive a recreated instance.
 */
package de.ixledex.Vorrat;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.pantry.ActivityResult;
import app.pantry.ActivityResults;
import app.pantry.AdPersonalization;
import app.pantry.Analytics;
import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.BarcodeLookup;
import app.pantry.BundleCursor;
import app.pantry.ButtonHolder;
import app.pantry.DataStore;
import app.pantry.Defaults;
import app.pantry.DisplaySettings;
import app.pantry.DownloadFragment;
import pantry.DrawableIds;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FormStore;
import app.pantry.IdResourceIds;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.NetworkStateListener;
import app.pantry.NfcDispatcher;
import app.pantry.Photo;
import app.pantry.PrimaryStore;
import app.pantry.ProductCopier;
import app.pantry.ProductItem;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIds3;
import app.pantry.ResourceIdsOne;
import app.pantry.SecondaryStore;
import app.pantry.ShareFiles;
import app.pantry.SharedPrefs;
import app.pantry.SuffixNameMap;
import app.pantry.TableRow;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * Implements NetworkStateListener; the overrides onProgressChanged, onMessage, onFinished and
 * getNetworkInfo near the end of the class handle the download that startNetLookup and
 * beginNetFetch begin for a barcode lookup.
 */
public class activity_produkt extends AppCompatActivity
        implements NetworkStateListener {

    /**
     * spokenLabelOne to spokenLabelFour are read from resources in onCreate. In speech input, a
     * word after the expiry keyword that equals one of them is replaced by the matching
     * spokenValue resource string before it goes into the date field.
     */
    String spokenLabelThree;
    String spokenLabelFour;


    /**
     * The fragment of the download in progress, or null. startNetLookup creates one only while
     * this is null, and onFinished cancels it, removes it and sets it back to null.
     */
    private DownloadFragment netFragment;
    /**
     * Set when beginNetFetch starts a download and cleared in onFinished; while it is set, a
     * further beginNetFetch gives up the lookup instead of starting a second download.
     */
    private boolean netBusy = false;

    /**
     * Eight-digit, year-first date text used between the date picker and the date field; Defaults
     * converts it to and from the display form.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    /**
     * True once the user has changed something. It blocks the add button, the delete item and the
     * search items, and it is reset after loadProduct fills the form and at the end of onCreate.
     */
    private boolean dirty = false;

    /**
     * These defaults are read from AppState when the instance is constructed; onCreate clears the
     * AppState fields afterwards, so each handoff value reaches one screen only. A productId below
     * 0 means a new product with no stored row.
     */
    private int productId = AppState.lastProductId;

    private String presetStorage = AppState.lastLocation;
    private String presetCategory = AppState.pickedCategory;
    private String presetPlace = AppState.pendingListName;
    private String presetName = AppState.presetName;
    private boolean openOnResume = AppState.openOnResume;

    /**
     * Code currently shown or looked up, after trimming and any normalization required by the
     * code-format settings; it is kept across recreation by saveState.
     */
    private String barcodeCode = "";
    /**
     * Star mode as it was when the screen was created; for a new product it makes the code the
     * name and stores "*" as the barcode.
     */
    private boolean testMode = Vorrat.starMode;
    /**
     * Set just before the template or product search screen is started; onRestart checks them to
     * take over the item chosen there.
     */
    private boolean openTemplateSearch = false;
    private boolean openProductSearch = false;
    /**
     * True while a camera request is outstanding; the result handlers for requests 1 and 3 ignore
     * a result unless it is set and clear it, and the camera actions refuse to start a second
     * request while it is set.
     */
    private boolean pendingPhoto = false;

    /**
     * Set by the scan menu item. A code scanned while it is set is only shown as the barcode, not
     * looked up, and the flag is cleared after the code is handled.
     */
    private boolean manualScan = false;
    /**
     * Set by saveProduct when it has opened the merge dialog, so the photo click handlers that
     * called saveProduct skip starting the camera or picker.
     */
    private boolean duplicateConfirmed = false;
    private SuffixNameMap cacheHelper;
    /**
     * Shared by the text fields and the extra fields: any change disables saving in AppState and
     * marks the form dirty. It also fires on setText calls made after it is attached, so code that
     * fills fields later resets dirty itself, as loadProduct does.
     */
    private final TextWatcher dirtyWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            AppState.disableSaving();
            dirty = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    /**
     * Item being edited. It is replaced when a product is loaded by name, when a template or
     * search result comes back in onRestart, and by the add button.
     */
    ProductItem product;
    Article template;
    ActionBar actionBar;
    FloatingActionButton addButton;
    FloatingActionButton speechButton;
    FloatingActionButton barcodeButton;
    AdHelper vorratHelper;
    EditText barcodeInputField;
    EditText barcodeHintField;
    TextView numberText;
    EditText nameField;
    ImageView templateIcon;
    EditText unitField;
    EditText quantityField;
    ButtonHolder unitButton;
    ImageView decrementIcon;
    ImageView incrementIcon;
    ImageView dateButton;
    CheckBox autoFillCheck;
    ButtonHolder storageButton;
    ButtonHolder categoryButton;
    ButtonHolder placeButton;
    ButtonHolder markerButton;
    ButtonHolder shoppingListButton;
    EditText dateField;
    EditText priceField;
    CheckBox favoriteCheck;
    EditText linkField;
    TextView labelText;
    TextView barcodeText;
    ImageView photoView;
    ImageView photoViewLarge;
    LinearLayout fieldsContainer;
    /**
     * Assigned near the end of onCreate, after the date button listener; the listener reads this
     * field only when clicked, so by then it holds the callback.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    ImageView photoViewSecond;
    Button okButton;
    String[] categoryNames;
    String[] storageNames;
    String[] placeNames;
    String[] shoppingListNames;
    String dateText;
    ImageView linkButton;
    /**
     * fieldRows always has the 20 rows the layout offers, while fieldLabels and fieldInputs are
     * sized to the configured field count; they stay null when the form is off.
     */
    LinearLayout[] fieldRows;
    TextView[] fieldLabels;
    EditText[] fieldInputs;
    String spokenLabelOne;
    String spokenLabelTwo;
    /**
     * While a lookup runs, this opens a dialog asking whether to cancel it and returns true at
     * once, so the caller drops its own action whether or not the user confirms. Confirming ends
     * the download through onFinished, marks the lookup done, sets barcodeMissing so the next
     * successful save hands the typed name to BarcodeLookup.setManualResult, and clears the name.
     */
    private boolean handleBusy() {
        if (lookupBusy) {
            new ConfirmDialog2(this, ResourceIds2.cancelLookupQuestion, () -> {
                onFinished();
                lookupBusy = false;
                netDone = true;
                barcodeMissing = true;
                nameField.setText("");
            });
            return true;
        }
        return false;
    }

    /**
     * The text is set even when the view stays invisible, because readFieldsIntoProduct, the
     * lookup menu item and onPrepareOptionsMenu read the code back from this view.
     */
    private void showBarcode(String code) {
        if (Vorrat.barcodeEnabled && !code.isEmpty())
            barcodeText.setVisibility(View.VISIBLE);
        else
            barcodeText.setVisibility(View.INVISIBLE);
        barcodeText.setText(BarcodeLookup.formatCode(code));
    }

    private void showHint() {
        if (!Vorrat.hideHints)
            ToastHelper.showTextRes(this, ResourceIds2.productHint);
    }

    /**
     * Matches a spoken word against the extra field labels, ignoring case. It returns 100 plus the
     * field's 1-based number, for example 103 for the third label, or 0 when no label matches. The
     * speech parser turns 103 back into input index 103 % 100 - 1 = 2.
     */
    private int findSpokenIndex(String word) {
        int fields = FormStore.getFieldCount();
        for (int field = 0; field < fields; field++) {
            if (word.equalsIgnoreCase(FormStore.getFieldLabel(field + 1)))
                return 100 + field + 1;
        }
        return 0;
    }

    /**
     * Empty text counts as valid and is left unchanged. Other text must parse as a date; it is
     * then rewritten in display form, otherwise a toast appears and false is returned, which makes
     * saveProduct stop.
     */
    private boolean validateAndFormat(Context context, EditText textField) {
        if (!textField.getText().toString().isEmpty()) {
            Defaults date = new Defaults(context, textField.getText().toString());
            if (date.isValid())
                textField.setText(date.getDisplayText());
            else {
                ToastHelper.showTextRes(context, ResourceIds2.invalidDate);
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves a looked-up name in three steps. A stored product with that name becomes the edited
     * product and the screen switches to edit mode: the scan button hides, the add button shows,
     * the title and fields are refreshed and productId is set. Otherwise a template with that name
     * is copied into a new product with the presets applied. Otherwise only the barcode and name
     * of the current product are set, since the callers have already put the name in nameField. In
     * star mode the stored barcode is "*" in all three cases.
     */
    private void loadProduct(String code) {
        ProductItem found = new ProductItem(code);
        if (found.hasId()) {
            product = found;
            if (Vorrat.starMode)
                found.setBarcode("*");
            else
                found.setBarcode(barcodeCode);
            barcodeButton.hide();
            addButton.show();
            setTitle(product.getName());
            refreshFields();
            // refreshFields has just fired dirtyWatcher, so dirty is reset here so that the loaded
            // product counts as unedited.
            dirty = false;
            productId = found.getRowId();
            showHint();
        } else {
            Article temp = new Article(code);
            if (temp.hasId()) {
                product = ProductCopier.tempToProduct(temp);
                applyPresets();
                if (Vorrat.starMode)
                    product.setBarcode("*");
                else
                    product.setBarcode(barcodeCode);
                barcodeButton.hide();
                refreshFields();
            } else {
                if (Vorrat.starMode)
                    product.setBarcode("*");
                else
                    product.setBarcode(barcodeCode);
                product.setName(code);
            }
        }
    }

    /**
     * Runs expandCode with Vorrat.quietMode switched on and puts the previous value back
     * afterwards; readExtraFields uses it for date-type extra fields.
     */
    private String expandCodeSilently(String value) {
        boolean oldQuiet = Vorrat.quietMode;
        Vorrat.quietMode = true;
        String result = expandCode(value);
        Vorrat.quietMode = oldQuiet;
        return result;
    }

    /**
     * A valid date is converted from display form to storage form; empty or unparsable input is
     * returned unchanged, so ordinary text in a field passes through.
     */
    private String expandCode(String input) {
        if (!input.isEmpty()) {
            Defaults date = new Defaults(this, input);
            if (date.isValid())
                input = date.getStorageText();
        }
        return input;
    }

    /**
     * Rotates the stored photo through Photo.applyRotationToProduct and reloads it into the large
     * view in inline mode or the small view otherwise. Clearing the bitmap first makes ImageView
     * load the file again even when the URI equals the one already shown. The form is then marked
     * dirty.
     */
    private void rotatePhoto(int angle) {
        String photoPath = product.getPhoto();
        if (!photoPath.isEmpty()) {
            Photo wrapper = new Photo(photoPath);
            if (wrapper.isValid()) {
                wrapper.applyRotationToProduct(this, product, angle);
                File file = wrapper.getFile();
                if (file != null) {
                    if (FormStore.isPhotosEnabled() && Vorrat.inlinePhotos) {
                        photoViewLarge.setImageBitmap(null);
                        photoViewLarge.setImageURI(Uri.fromFile(file));
                    } else {
                        photoView.setImageBitmap(null);
                        photoView.setImageURI(Uri.fromFile(file));
                    }
                }
                if (!FormStore.isPhotosEnabled() || !Vorrat.inlinePhotos)
                    photoViewLarge.setVisibility(View.INVISIBLE);
                AppState.disableSaving();
                dirty = true;
            }
        }
    }

    /**
     * Builds the photo popup. Unless the simple menu is on, items that need an existing photo
     * (show, both rotations, delete) are hidden when the product has none, and the camera item is
     * hidden without advanced features.
     */
    private void showPhotoMenu() {
        String photoPath = product.getPhoto();
        PopupMenu popup = new PopupMenu(this, photoView);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(IdResourceIds.menuPhotoPopup, menu);
        if (!Vorrat.simpleMenu) {
            MenuItem view = menu.findItem(ResourceIds.photoShow);
            if (view != null && photoPath.isEmpty())
                view.setVisible(false);
            MenuItem camera = menu.findItem(ResourceIds.photoCamera);
            if (camera != null && !Vorrat.advancedFeatures)
                camera.setVisible(false);
            MenuItem pick = menu.findItem(ResourceIds.photoRotateRight);
            if (pick != null && photoPath.isEmpty())
                pick.setVisible(false);
            MenuItem rotate = menu.findItem(ResourceIds.photoRotateLeft);
            if (rotate != null && photoPath.isEmpty())
                rotate.setVisible(false);
            MenuItem delete = menu.findItem(ResourceIds.photoDelete);
            if (delete != null && photoPath.isEmpty())
                delete.setVisible(false);
        }
        // Each click first hides the large overlay when photos are not shown inline, resets
        // AppState and sets AppState.photoChanged, whatever the item.
        popup.setOnMenuItemClickListener(item -> {
            if (TableStore.debug) {
                CharSequence title = item.getTitle();
                if (title != null)
                    Logger.debug("aProdukt", "foto: " + title.toString());
            }
            if (!FormStore.isPhotosEnabled() || !Vorrat.inlinePhotos)
                photoViewLarge.setVisibility(View.INVISIBLE);
            AppState.resetState();
            AppState.photoChanged = true;
            int action = item.getItemId();
            // In inline mode the photo opens in Photo.viewImage; otherwise it is shown in the
            // large view, which clears and hides itself when tapped.
            if (action == ResourceIds.photoShow) {
                String path = product.getPhoto();
                if (!path.isEmpty()) {
                    File file = Photo.getFileIfAllowed(path);
                    if (file != null) {
                        if (FormStore.isPhotosEnabled() && Vorrat.inlinePhotos) {
                            Photo.viewImage(this, this, file);
                            return true;
                        } else {
                            photoViewLarge.setImageBitmap(null);
                            photoViewLarge.setImageURI(Uri.fromFile(file));
                            photoViewLarge.setVisibility(View.VISIBLE);
                            photoViewLarge.setOnClickListener(hideView -> {
                                photoViewLarge.setImageBitmap(null);
                                photoViewLarge.setVisibility(View.INVISIBLE);
                            });
                            return true;
                        }
                    }
                }
            } else if (action == ResourceIds.photoCamera) {
                // The form is saved before the camera starts; the result of saveProduct is not
                // checked here. pendingPhoto blocks a second launch until the result for request 1
                // or 3 arrives.
                if (!pendingPhoto) {
                    pendingPhoto = true;
                    saveProduct();
                    Photo.takePhoto(this, this);
                    AppState.disableSaving();
                    dirty = true;
                    return true;
                }
            } else if (action == ResourceIds.photoPick) {
                saveProduct();
                Photo.startImagePicker(this, this);
                AppState.disableSaving();
                dirty = true;
                return true;
            } else if (action == ResourceIds.photoRotateRight) {
                rotatePhoto(90);
                return true;
            } else if (action == ResourceIds.photoRotateLeft) {
                rotatePhoto(-90);
                return true;
            } else if (action == ResourceIds.photoDelete) {
                // The file is deleted only when the Photo wrapper is valid, but the product's path
                // is cleared in either case; the placeholder image is set even when there was no
                // path.
                String path = product.getPhoto();
                if (!path.isEmpty()) {
                    Photo wrapper = new Photo(path);
                    if (wrapper.isValid()) {
                        wrapper.delete();
                    }
                    product.setPhoto("");
                    AppState.disableSaving();
                    dirty = true;
                }
                if (photoView != null)
                    photoView.setImageResource(DrawableIds.photoPlaceholder);
            } else {
                return super.onOptionsItemSelected(item);
            }
            return true;
        });
        popup.show();
    }

    /**
     * Static so that a lookup survives recreation of the activity; onCreate resets lookupBusy and
     * barcodeMissing only on a fresh start. lookupBusy means a lookup is running, netDone that the
     * current download has ended or was given up, which stops the wait loop in startNetLookup, and
     * barcodeMissing that a code has no name yet.
     */
    private static boolean lookupBusy;
    private static boolean netDone;
    private static boolean barcodeMissing;

    /**
     * Looks up a scanned or typed code. Invalid codes are ignored. If more than one product
     * matches the code (column 0 in star mode, 14 otherwise), the product list opens and this
     * screen closes; with exactly one match the flow continues here. In star mode the code itself
     * becomes the name. Otherwise the code is checked, then looked up in the local cache, and a
     * miss starts a network lookup.
     */
    private void lookupBarcode(String code) {
        barcodeCode = code.trim();
        if (BarcodeLookup.isValidCode(barcodeCode)) {
            if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                barcodeCode = BarcodeLookup.normalizeCode(barcodeCode);
            ProductItem.database.selectAllRows(true);
            int column = Vorrat.starMode ? 0 : 14;
            // For example, two stored products with the same code give a count of 2 and open the
            // list, while one gives 1 and stays here.
            if (ProductItem.database.filterMatches(column, barcodeCode) && ProductItem.getCountTotal() > 1) {
                AppState.resetState();
                AppState.reloadOnReturn = false;
                AppState.reopenList = true;
                startActivityClass(activity_produkte.class);
                finish();
            } else if (Vorrat.starMode) {
                showBarcode("*");
                nameField.setText(barcodeCode);
                loadProduct(barcodeCode);
                lookupBusy = false;
            } else {
                showBarcode(barcodeCode);
                // A code whose parsed value is 0 or less, for example 000, is rejected unless
                // empty numbers are allowed.
                if (!Vorrat.allowEmptyNumber && DataTable.parseLong(barcodeCode) <= 0L) {
                    nameField.setText("");
                    lookupBusy = false;
                    ToastHelper.showViewTextResFormatted(autoFillCheck, ResourceIds2.invalidBarcode, barcodeCode);
                } else if (!lookupBusy && !barcodeCode.isEmpty()) {
                    lookupBusy = true;
                    String cached = BarcodeLookup.findLocal(barcodeCode);
                    if (cached.isEmpty()) {
                        lookupCurrent();
                    } else {
                        nameField.setText(cached);
                        loadProduct(cached);
                        lookupBusy = false;
                    }
                }
            }
        }
    }

    /**
     * Button labels pass through PopupMenuHelper.cleanLabel before they are stored in the product.
     */
    private String textOf(ButtonHolder button) {
        return PopupMenuHelper.cleanLabel(button.getText().toString());
    }

    /**
     * Copies every widget into the product without storing it. Quantity and price are normalized
     * through parseFloatValue, using the trimmed and plain float formats, and empty text stays
     * empty. The expiry is converted to storage form. The buy box stores the buy-mark string or
     * empty, and the note box stores "X" or empty. The barcode view is read back only when it
     * holds a valid code, so otherwise the product keeps its barcode.
     */
    private void readFieldsIntoProduct() {
        if (TableStore.debug) Logger.debug("aProdukt", "get");
        product.setName(TableStore.sanitize(nameField.getText().toString()));
        product.setQuantityValue(TableStore.sanitize(unitField.getText().toString()));
        String quantityText = TableStore.sanitize(quantityField.getText().toString());
        if (quantityText.isEmpty())
            product.setAmount("");
        else {
            float amount = DataTable.parseFloatValue(quantityText);
            product.setAmount(DataTable.formatFloatTrimmed(amount));
        }
        product.setCategory(textOf(categoryButton));
        product.setStorage(textOf(storageButton));
        product.setStore(textOf(placeButton));
        product.setShoppingList(textOf(shoppingListButton));
        product.setMarkerValue(textOf(markerButton));
        product.setExpiry(expandCode(dateField.getText().toString()));
        product.setBuyFlag(autoFillCheck.isChecked() ? getString(ResourceIds2.buyMark) : "");
        product.setNote(favoriteCheck.isChecked() ? "X" : "");
        String priceText = TableStore.sanitize(priceField.getText().toString());
        if (priceText.isEmpty())
            product.setPrice("");
        else {
            float price = DataTable.parseFloatValue(priceText);
            product.setPrice(DataTable.formatFloat(price));
        }
        String bc = TableStore.sanitize(barcodeText.getText().toString());
        if (BarcodeLookup.isValidCode(bc))
            product.setBarcode(BarcodeLookup.normalizeNumber(bc));
        product.setRemarks(TableStore.sanitize(linkField.getText().toString()));
        readExtraFields();
    }

    /**
     * FormStore and the product number extra fields from 1, the widget arrays from 0. Fields of
     * type "K" or "t" are converted to storage date form without messages.
     */
    private void readExtraFields() {
        if (FormStore.isFormEnabled()) {
            int fields = FormStore.getFieldCount();
            for (int field = 0; field < fields; field++) {
                String value = TableStore.sanitize(fieldInputs[field].getText().toString());
                if (FormStore.getFieldType(field + 1).equals("K") || FormStore.getFieldType(field + 1).equals("t"))
                    value = expandCodeSilently(value);
                product.setExtra(field + 1, value);
            }
        }
    }

    /**
     * setFocusedByDefault exists from API 26 (Android O) on, so older devices skip it.
     */
    private void focusByDefault(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setFocusedByDefault(true);
        }
    }

    /**
     * The field label is used both as the row label and as the input hint; the input type and
     * width come from the field's type and height settings.
     */
    private void bindField(int index) {
        String name = FormStore.getFieldLabel(index + 1);
        fieldLabels[index].setText(name);
        fieldInputs[index].setHint(name);
        FormStore.applyInputType(fieldInputs[index], FormStore.getFieldType(index + 1));
        FormStore.setTextWidth(this, fieldInputs[index], FormStore.getFieldHeight(index + 1));
    }

    /**
     * Binds the extra form rows. When the form is off or has no fields the container is hidden and
     * the arrays stay null; readExtraFields and fillExtraFields loop up to the field count, so a
     * count of 0 never touches them.
     */
    private void initFieldRows() {
        fieldsContainer = findViewById(ResourceIds.extraFieldsLayout);
        if (!FormStore.isFormEnabled() || FormStore.getFieldCount() == 0) {
            fieldsContainer.setVisibility(View.GONE);
            return;
        }
        int fields = FormStore.getFieldCount();
        fieldRows = new LinearLayout[20];
        fieldLabels = new TextView[fields];
        fieldInputs = new EditText[fields];
        fieldRows[0] = findViewById(ResourceIds.extraRow1);
        fieldRows[1] = findViewById(ResourceIds.extraRow2);
        fieldRows[2] = findViewById(ResourceIds.extraRow3);
        fieldRows[3] = findViewById(ResourceIds.extraRow4);
        fieldRows[4] = findViewById(ResourceIds.extraRow5);
        fieldRows[5] = findViewById(ResourceIds.extraRow6);
        fieldRows[6] = findViewById(ResourceIds.extraRow7);
        fieldRows[7] = findViewById(ResourceIds.extraRow8);
        fieldRows[8] = findViewById(ResourceIds.extraRow9);
        fieldRows[9] = findViewById(ResourceIds.extraRow10);
        fieldRows[10] = findViewById(ResourceIds.extraRow11);
        fieldRows[11] = findViewById(ResourceIds.extraRow12);
        fieldRows[12] = findViewById(ResourceIds.extraRow13);
        fieldRows[13] = findViewById(ResourceIds.extraRow14);
        fieldRows[14] = findViewById(ResourceIds.extraRow15);
        fieldRows[15] = findViewById(ResourceIds.extraRow16);
        fieldRows[16] = findViewById(ResourceIds.extraRow17);
        fieldRows[17] = findViewById(ResourceIds.extraRow18);
        fieldRows[18] = findViewById(ResourceIds.extraRow19);
        fieldRows[19] = findViewById(ResourceIds.extraRow20);
        // intentional fall-through: every field below the count is bound as well
        switch (fields) {
            case 20:
                fieldLabels[19] = findViewById(ResourceIds.extraLabel20);
                fieldInputs[19] = findViewById(ResourceIds.extraInput20);
            case 19:
                fieldLabels[18] = findViewById(ResourceIds.extraLabel19);
                fieldInputs[18] = findViewById(ResourceIds.extraInput19);
            case 18:
                fieldLabels[17] = findViewById(ResourceIds.extraLabel18);
                fieldInputs[17] = findViewById(ResourceIds.extraInput18);
            case 17:
                fieldLabels[16] = findViewById(ResourceIds.extraLabel17);
                fieldInputs[16] = findViewById(ResourceIds.extraInput17);
            case 16:
                fieldLabels[15] = findViewById(ResourceIds.extraLabel16);
                fieldInputs[15] = findViewById(ResourceIds.extraInput16);
            case 15:
                fieldLabels[14] = findViewById(ResourceIds.extraLabel15);
                fieldInputs[14] = findViewById(ResourceIds.extraInput15);
            case 14:
                fieldLabels[13] = findViewById(ResourceIds.extraLabel14);
                fieldInputs[13] = findViewById(ResourceIds.extraInput14);
            case 13:
                fieldLabels[12] = findViewById(ResourceIds.extraLabel13);
                fieldInputs[12] = findViewById(ResourceIds.extraInput13);
            case 12:
                fieldLabels[11] = findViewById(ResourceIds.extraLabel12);
                fieldInputs[11] = findViewById(ResourceIds.extraInput12);
            case 11:
                fieldLabels[10] = findViewById(ResourceIds.extraLabel11);
                fieldInputs[10] = findViewById(ResourceIds.extraInput11);
            case 10:
                fieldLabels[9] = findViewById(ResourceIds.extraLabel10);
                fieldInputs[9] = findViewById(ResourceIds.extraInput10);
            case 9:
                fieldLabels[8] = findViewById(ResourceIds.extraLabel9);
                fieldInputs[8] = findViewById(ResourceIds.extraInput9);
            case 8:
                fieldLabels[7] = findViewById(ResourceIds.extraLabel8);
                fieldInputs[7] = findViewById(ResourceIds.extraInput8);
            case 7:
                fieldLabels[6] = findViewById(ResourceIds.extraLabel7);
                fieldInputs[6] = findViewById(ResourceIds.extraInput7);
            case 6:
                fieldLabels[5] = findViewById(ResourceIds.extraLabel6);
                fieldInputs[5] = findViewById(ResourceIds.extraInput6);
            case 5:
                fieldLabels[4] = findViewById(ResourceIds.extraLabel5);
                fieldInputs[4] = findViewById(ResourceIds.extraInput5);
            case 4:
                fieldLabels[3] = findViewById(ResourceIds.extraLabel4);
                fieldInputs[3] = findViewById(ResourceIds.extraInput4);
            case 3:
                fieldLabels[2] = findViewById(ResourceIds.extraLabel3);
                fieldInputs[2] = findViewById(ResourceIds.extraInput3);
            case 2:
                fieldLabels[1] = findViewById(ResourceIds.extraLabel2);
                fieldInputs[1] = findViewById(ResourceIds.extraInput2);
            case 1:
                fieldLabels[0] = findViewById(ResourceIds.extraLabel1);
                fieldInputs[0] = findViewById(ResourceIds.extraInput1);
        }
        for (int field = 0; field < fields; field++)
            bindField(field);
        // Rows from the field count up to 20 are hidden; a count of 3 hides rows 3 to 19.
        for (int field = fields; field < 20; field++)
            fieldRows[field].setVisibility(View.GONE);
    }

    /**
     * A value containing a dot is returned as it is; anything else is treated as a stored date and
     * converted through formatDate.
     */
    private String ensureDecimal(String input) {
        if (input.contains("."))
            return input;
        return formatDate(input);
    }

    /**
     * Empty input stays empty, because Defaults.toDisplayFormat is only called on non-empty text.
     */
    private String formatDate(String input) {
        if (!input.isEmpty())
            return Defaults.toDisplayFormat(input);
        return input;
    }

    /**
     * Needs the INTERNET permission and allows one fragment at a time. The static DownloadFragment
     * settings are filled from the current BarcodeLookup settings before the fragment is obtained.
     * After a 2 ms delay the download starts, unless the lookup ended in the meantime.
     */
    private void startNetLookup(String url) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            if (netFragment == null) {
                if (TableStore.debug) Logger.debug("aProdukt", "internet start");
                Analytics.logEvent(81);
                netDone = false;
                DownloadFragment.attachmentData = null;
                DownloadFragment.postMode = !BarcodeLookup.urlRequested;
                DownloadFragment.randomAgent = BarcodeLookup.searchActive;
                DownloadFragment.charsetName = BarcodeLookup.encoding;
                DownloadFragment.useCharset = BarcodeLookup.encodingSet;
                DownloadFragment.referer = BarcodeLookup.baseUrl;
                DownloadFragment.timeoutMillis = BarcodeLookup.timeoutMs;
                netFragment = DownloadFragment.obtain(getSupportFragmentManager(), url);
                // With no fragment, netDone is set true, so the delayed task posted below sees it
                // and does not call beginNetFetch.
                if (netFragment == null) {
                    lookupBusy = false;
                    netDone = true;
                    Analytics.logEvent(88);
                    if (TableStore.debug) Logger.debug("aProdukt", "fragment null");
                }
                if (TableStore.debug) Logger.debug("aProdukt", "inet begin 2ms");
                // give the fragment a moment to attach before the download starts
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TableStore.debug) Logger.debug("aProdukt", "inet end 2ms");
                        // Waits on the main thread in 2 ms steps, at most 49 times (about 98 ms),
                        // until the fragment reports itself active or the lookup has ended.
                        for (int spins = 1; spins < 50 && !DownloadFragment.fragmentActive && !netDone; spins++) {
                            if (TableStore.debug)
                                Logger.debug("aProdukt", "inet sleep 2ms");
                            SystemClock.sleep(2);
                        }
                        if (!netDone) {
                            Analytics.logEvent(82);
                            beginNetFetch();
                        }
                    }
                }
                , 2);
            } else {
                // A fragment from an earlier lookup still exists, so this lookup is dropped rather
                // than run beside it.
                lookupBusy = false;
                if (TableStore.debug)
                    Logger.debug("aProdukt", "fragment busy");
            }
        } else {
            lookupBusy = false;
            ToastHelper.showViewTextRes(okButton, ResourceIds2.noInternetPermission);
            if (TableStore.debug)
                Logger.debug("aProdukt", "no internet-permission");
        }
    }

    private void setTitleWith(String suffix) {
        setTitle(getString(ResourceIds2.titleFormat, suffix));
    }

    /**
     * Builds the lookup URL for barcodeCode. A null URL means the code is not supported:
     * barcodeMissing is set so a later save can record the typed name. If another download still
     * holds the fragment, this waits up to 24 steps of 2 ms (about 48 ms) and then starts in any
     * case.
     */
    private void lookupCurrent() {
        String url = BarcodeLookup.buildUrl(barcodeCode);
        if (url == null) {
            ToastHelper.showViewTextRes(autoFillCheck, ResourceIds2.barcodeNotSupported);
            barcodeMissing = true;
            lookupBusy = false;
            return;
        }

        lookupBusy = true;
        if (DownloadFragment.fragmentActive) {
            if (TableStore.debug) Logger.debug("aProdukt", "bc begin 2ms");
            // wait briefly until a running download has released the fragment
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TableStore.debug) Logger.debug("aProdukt", "bc end 2ms");
                    for (int spins = 1; spins < 25 && DownloadFragment.fragmentActive; spins++) {
                        if (TableStore.debug)
                            Logger.debug("aProdukt", "bc sleep 2ms");
                        SystemClock.sleep(2);
                    }
                    startNetLookup(url);
                }
            }
            , 2);
        } else {
            startNetLookup(url);
        }
    }

    /**
     * Finds the template with the typed name and reads its column 24 value. When forms apply and
     * that value is set, templates are filtered by it, otherwise by name. One match opens that
     * template, several open the template list (both close this screen), and none shows a toast.
     */
    private void openTemplateByName() {
        String name = TableStore.sanitize(nameField.getText().toString());
        int row = Article.repository.indexOfValue(0, name);
        String form = "";
        if (row >= 0)
            form = Article.repository.getField(row, 24);
        Article.repository.selectAllRows(true);
        if (!Vorrat.ignoreFormValue && FormStore.isFormEnabled() && !form.isEmpty())
            Article.repository.filterMatches(24, form);
        else
            Article.repository.filterMatches(0, name);
        if (Article.currentId() == 1) {
            AppState.resetState();
            AppState.reloadOnReturn = false;
            AppState.templateRow = Article.getIntAt(0);
            startActivityClass(activity_template.class);
            finish();
        } else if (Article.currentId() > 1) {
            AppState.resetState();
            AppState.reloadOnReturn = false;
            AppState.reopenList = true;
            startActivityClass(activity_templates.class);
            finish();
        } else {
            ToastHelper.showText(this, getString(ResourceIds2.noTemplateFound));
        }
    }

    /**
     * Must read the same values in the same order and types as saveState writes them, because
     * BundleCursor reads sequentially; nine values are read.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (TableStore.debug) Logger.debug("aProdukt", "restore(Create)");
            BundleCursor cursor = new BundleCursor(savedInstanceState);
            productId = cursor.readInt();
            presetStorage = cursor.readString();
            presetCategory = cursor.readString();
            presetPlace = cursor.readString();
            presetName = cursor.readString();
            pendingPhoto = cursor.readBoolean();
            barcodeCode = cursor.readString();
            testMode = cursor.readBoolean();
            manualScan = cursor.readBoolean();
        }
    }

    private void saveState(Bundle outState) {
        new BundleCursor(outState)
            .writeInt(productId)
            .writeString(presetStorage)
            .writeString(presetCategory)
            .writeString(presetPlace)
            .writeString(presetName)
            .writeBoolean(pendingPhoto)
            .writeString(barcodeCode)
            .writeBoolean(testMode)
            .writeBoolean(manualScan);
    }

    /**
     * Copies the product into every widget. The top text shows the product's date only for a
     * stored product. An empty store falls back to the default place; that value is only displayed
     * until readFieldsIntoProduct takes it from the button on the next save.
     */
    private void refreshFields() {
        if (TableStore.debug) Logger.debug("aProdukt", "show");
        if (productId >= 0)
            numberText.setText(DataTable.toDateString(product.getDate()));
        else
            numberText.setText("");
        nameField.setText(product.getName());
        unitField.setText(product.getQuantity());
        quantityField.setText(product.getAmount());
        categoryButton.setText(TableRow.orPlaceholder(product.getCategory()));
        storageButton.setText(TableRow.orPlaceholder(product.getStorageLocation()));
        String storeName = product.getStore();
        if (storeName.isEmpty() && !Vorrat.defaultPlace.isEmpty())
            storeName = Vorrat.defaultPlace;
        placeButton.setText(TableRow.orPlaceholder(storeName));
        shoppingListButton.setText(TableRow.orPlaceholder(product.getShoppingList()));
        markerButton.setText(TableRow.orPlaceholder(product.getMarker()));
        dateField.setText(formatDate(product.getExpiryDate()));
        dateText = formatDate(product.getExpiryDate());
        autoFillCheck.setChecked(!product.getBuyFlag().isEmpty());
        priceField.setText(product.getPrice());
        favoriteCheck.setChecked(!product.getOpened().isEmpty());
        linkField.setText(product.getRemarks());
        fillExtraFields();
        // A pending barcodeCode takes precedence over the product's own code. It is shown only
        // when valid and not in star mode, and it is written into the product only when the
        // product has no barcode yet.
        if (Vorrat.barcodeEnabled) {
            if (!barcodeCode.isEmpty()) {
                if (BarcodeLookup.isValidCode(barcodeCode) && !Vorrat.starMode)
                    showBarcode(barcodeCode);
                if (product.getBarcode().isEmpty())
                    product.setBarcode(barcodeCode);
            } else {
                showBarcode(product.getBarcode());
            }
        }
        if (photoView != null) {
            String path = product.getPhoto();
            if (!path.isEmpty()) {
                File file = Photo.getFileIfAllowed(path);
                // When Photo.getFileIfAllowed returns null for a non-empty path, a valid Photo
                // that still has an owner gets its owner cleared and saved; nothing is shown.
                if (file == null) {
                    Photo wrapper = new Photo(path);
                    if (wrapper.isValid() && !wrapper.getOwner().isEmpty()) {
                        wrapper.setOwner("");
                        wrapper.save();
                    }
                } else {
                    if (FormStore.isPhotosEnabled() && Vorrat.inlinePhotos) {
                        photoView.setVisibility(View.INVISIBLE);
                        photoViewLarge.setVisibility(View.VISIBLE);
                        photoViewLarge.setImageBitmap(null);
                        photoViewLarge.setImageURI(Uri.fromFile(file));
                    } else {
                        photoView.setImageBitmap(null);
                        photoView.setImageURI(Uri.fromFile(file));
                    }
                    // Once a photo is shown, the gallery view is hidden and set to null, so no
                    // gallery listener is attached further down and later checks skip it.
                    if (photoViewSecond != null) {
                        photoViewSecond.setVisibility(View.INVISIBLE);
                        photoViewSecond = null;
                    }
                }
                if (FormStore.isPhotosEnabled() && Vorrat.inlinePhotos) {
                    photoViewLarge.setOnClickListener(v -> {
                        if (!handleBusy())
                            showPhotoMenu();
                    });
                } else {
                    photoView.setOnClickListener(v -> {
                        if (!handleBusy())
                            showPhotoMenu();
                    });
                }
            } else {
                // With no photo, a tap either records the photo preference and shows a limit
                // message, or saves and starts the camera. The camera is skipped when the save
                // failed or opened the merge dialog. The form is marked dirty in both cases.
                photoView.setOnClickListener(v -> {
                    if (!handleBusy()) {
                        if (!Photo.isEnabled()) {
                            SharedPrefs.putBoolean("zvFotos", true);
                            ToastHelper.showViewTextResFormatted(v, ResourceIds3.getResourceId(9), "10");
                        } else if (!pendingPhoto) {
                            if (saveProduct())
                                if (!duplicateConfirmed) {
                                    pendingPhoto = true;
                                    Photo.takePhoto(this, this);
                                }
                            AppState.disableSaving();
                            dirty = true;
                        }
                    }
                });
            }
        }
        // The gallery view starts the image picker after a save that succeeded without opening the
        // merge dialog; the limit message appears only when photos are not enabled and the product
        // has none.
        if (photoViewSecond != null) {
            photoViewSecond.setOnClickListener(v -> {
                if (!handleBusy()) {
                    if (!Photo.isEnabled() && product.getPhoto().isEmpty()) {
                        SharedPrefs.putBoolean("zvFotos", true);
                        ToastHelper.showViewTextResFormatted(v, ResourceIds3.getResourceId(9), "10");
                    } else {
                        if (saveProduct())
                            if (!duplicateConfirmed)
                                Photo.startImagePicker(this, this);
                        AppState.disableSaving();
                        dirty = true;
                    }
                }
            });
        }
    }

    /**
     * Type "K" values go through ensureDecimal; empty type "t" values are first filled with
     * today's date. The watcher is attached after setText, so on the first pass filling does not
     * mark the form dirty.
     */
    private void fillExtraFields() {
        if (FormStore.isFormEnabled()) {
            int fields = FormStore.getFieldCount();
            for (int field = 0; field < fields; field++) {
                String value = product.getExtra(field + 1);
                if (FormStore.getFieldType(field + 1).equals("K")) {
                    value = ensureDecimal(value);
                } else if (FormStore.getFieldType(field + 1).equals("t")) {
                    if (value.isEmpty())
                        value = Defaults.today();
                    value = ensureDecimal(value);
                }
                fieldInputs[field].setText(value);
                fieldInputs[field].addTextChangedListener(dirtyWatcher);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target and closes the
     * screens above it instead of stacking a new one.
     */
    private void startActivityClass(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Starts the download on the fragment obtained in startNetLookup. If a download is already
     * running, or there is no fragment, the lookup is given up by clearing lookupBusy.
     */
    private void beginNetFetch() {
        if (netBusy) {
            Analytics.logEvent(83);
            lookupBusy = false;
            if (TableStore.debug)
                Logger.debug("aProdukt", "net busy");
        } else {
            if (netFragment != null) {
                if (TableStore.debug) Logger.debug("aProdukt", "net started");
                Analytics.logEvent(84);
                netBusy = true;
                netFragment.startDownload();
            } else {
                Analytics.logEvent(85);
                lookupBusy = false;
                if (TableStore.debug)
                    Logger.debug("aProdukt", "no fragment");
            }
        }
    }

    /**
     * Asks the system recognizer for free-form text under request code 3006. Without a recognizer,
     * a toast is shown and speechUnavailable is set, which hides the speech button when the screen
     * is created next.
     */
    private void startSpeech() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", getString(ResourceIds2.speechPrompt));
        try {
            startActivityForResult(intent, 3006);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showTextRes(this, ResourceIds2.speechNotAvailable);
            Vorrat.speechUnavailable = true;
        }
    }

    /**
     * Only non-empty presets overwrite the product. The place preset goes into the shopping list,
     * not into the store.
     */
    private void applyPresets() {
        if (!presetStorage.isEmpty())
            product.setStorage(presetStorage);
        if (!presetCategory.isEmpty())
            product.setCategory(presetCategory);
        if (!presetPlace.isEmpty())
            product.setShoppingList(presetPlace);
    }

    /**
     * Starts a scan unless a lookup is busy. The name is cleared unless this is a manual scan,
     * because the looked-up name replaces it. Inline input shows and focuses the entry field;
     * otherwise saving is enabled and the external scanner starts. When scanning is not available,
     * the barcode preference is recorded and a limit message appears.
     */
    private void startScan() {
        if (handleBusy())
            return;
        if (VariableStore.isActive() && !Vorrat.checkedCamera) {
            int missing = BarcodeLookup.countMissing(0);
            // The info toast appears only for a countMissing(0) result between 1 and 16.
            if (missing > 0 && missing < 17)
                ToastHelper.showViewTextResFormatted(barcodeButton, ResourceIds2.scanCountInfo, "" + missing);
        }
        if (BarcodeLookup.isActiveNow()) {
            if (TableStore.debug) Logger.debug("aProdukt", "start bcscan");
            if (!manualScan)
                nameField.setText("");
            if (Vorrat.inlineBarcodeInput) {
                Vorrat.inputScanActive = true;
                barcodeInputField.setText("");
                barcodeInputField.setVisibility(View.VISIBLE);
                barcodeHintField.setVisibility(View.VISIBLE);
                barcodeInputField.requestFocus();
            } else {
                AppState.enableSaving();
                BarcodeLookup.startScan(this);
            }
        } else {
            SharedPrefs.putBoolean("zvBarcodes", true);
            ToastHelper.showViewTextResFormatted(nameField, ResourceIds3.getResourceId(10), "20");
        }
    }

    /**
     * Common handling for a code from the scanner result, an NFC tag or a scan left pending for
     * onResume. A null code is ignored and an invalid one shows a toast. With ignoreScan set it
     * returns before clearing manualScan. A manual scan only shows the code (not in star mode);
     * otherwise the code is normalized, the form is marked dirty and the code is looked up.
     */
    private void onBarcodeScanned(String code) {
        if (TableStore.debug) Logger.debug("aProdukt", " end bcscan : '" + code + "'");
        lookupBusy = false;
        if (code != null) {
            if (BarcodeLookup.isValidCode(code)) {
                if (Vorrat.ignoreScan) {
                    return;
                }
                if (manualScan) {
                    if (!Vorrat.starMode) {
                        showBarcode(code);
                        AppState.disableSaving();
                        dirty = true;
                    }
                } else {
                    if (Vorrat.starMode)
                        code = BarcodeLookup.normalizeInput(code);
                    else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                        code = BarcodeLookup.normalizeCode(code);

                    AppState.disableSaving();
                    dirty = true;
                    lookupBarcode(code);
                }
            } else {
                ToastHelper.showTextResFormatted(this, ResourceIds2.invalidBarcode, code);
            }
        }
        manualScan = false;
    }

    /**
     * After confirmation the product is released, its old photo is removed unless something else
     * still refers to it, saving is enabled and the screen closes.
     */
    private void confirmDelete() {
        new ConfirmDialog(this, ResourceIds2.deleteQuestion, () -> {
            String oldPhoto = product.getPhoto();
            product.release();
            Photo.deleteIfUnreferenced(oldPhoto);
            AppState.enableSaving();
            finish();
        });
    }

    /**
     * Returns true, after a toast, when the product count has reached 200 while
     * VariableStore.isActive(); a true result blocks creating a new product.
     */
    private boolean checkProductLimit() {
        if (VariableStore.isActive() && ProductItem.database.getRowCount() >= 200) {
            ToastHelper.showViewTextResFormatted(okButton, ResourceIds2.productLimit, "200");
            return true;
        }
        return false;
    }

    /**
     * Validates and stores the form. It returns true only when the product was written; false
     * means it was rejected with a message, or that a merge or delete dialog now decides and
     * closes the screen itself.
     */
    private boolean saveProduct() {
        String name = TableStore.sanitize(nameField.getText().toString()).trim();
        boolean inlist = false;
        boolean tdeleted = false;
        boolean duplicate;
        String oldName = "";
        // For a stored product, records whether it had a storage location, whether it had a
        // shopping list and its old name; later steps compare against these.
        if (productId >= 0) {
            inlist = !product.getStorageLocation().isEmpty();
            tdeleted = !product.getShoppingList().isEmpty();
            oldName = product.getName();
        }
        if (name.isEmpty()) {
            ToastHelper.showViewTextRes(nameField, ResourceIds2.nameMissing);
            return false;
        }

        // On a new form whose product already had a name, for example from a lookup, typing a
        // different name drops the barcode and photo that came with the first name.
        if (oldName.isEmpty() && !product.getName().isEmpty() && !name.equals(product.getName())) {
            product.setBarcode("");
            product.setPhoto("");
        }
        duplicateConfirmed = false;
        // Renaming a stored product to a name that a template already uses is refused.
        if (!oldName.isEmpty() && !oldName.equals(name) && Article.repository.indexOfValue(0, name) >= 0) {
            ToastHelper.showViewTextRes(nameField, ResourceIds2.nameExists);
            return false;
        }

        // The product now holds the widget values, so the failure branches below put the old name
        // back.
        readFieldsIntoProduct();

        if (!Vorrat.allowEmptyLocation && productId < 0 && product.getStorageLocation().trim().isEmpty()) {
            ToastHelper.showViewTextRes(nameField, ResourceIds2.storageMissing);
            if (!oldName.isEmpty())
                product.setName(oldName);
            return false;
        }

        if (!validateAndFormat(this, dateField)) {
            if (!oldName.isEmpty())
                product.setName(oldName);
            return false;
        }

        String newName;

        // duplicate starts true when the name is unchanged, there is no barcode, the barcode is
        // "*", or the name has at most 2 characters. newName is only assigned in the last test, so
        // the else branch always has it. On a real rename with a barcode, the template under the
        // old name takes the new name and barcode.
        if (oldName.equals(product.getName()) || product.getBarcode().isEmpty() || product.getBarcode().equals("*") || (newName = product.getName()).length() <= 2)
            duplicate = true;
        else {
            if (Vorrat.overwriteNames || oldName.isEmpty()) {
                product.setName("---");
                product.setName(newName);
            }
            Article temp = new Article(oldName);
            if (temp.hasId()) {
                temp.setName(product.getName());
                temp.setBarcode(product.getBarcode());
                temp.save();
                ProductCopier.syncTempToOwn(temp);
            }
            duplicate = false;
        }

        // For a new product, a stored product with the same name but another row is checked field
        // by field. A field matches when it is equal or empty in the form, but the opened flag and
        // the amount must be equal. If all match, the user is asked to merge: confirming copies
        // the photo and any missing category or barcode from the existing product, stores the
        // result and closes the screen, and false is returned meanwhile. If not all match, only
        // the photo and missing category and barcode are copied.
        if (productId < 0) {
            ProductItem existing = new ProductItem(product.getName());
            Vorrat.skipProductSync = true;
            if (existing.hasId() && existing.getRowId() != product.getRowId()) {
                if ((existing.getShoppingList().equals(product.getShoppingList()) || product.getShoppingList().isEmpty()) &&
                    (existing.getStorageLocation().equals(product.getStorageLocation()) || product.getStorageLocation().isEmpty()) &&
                    (existing.getStore().equals(product.getStore()) || product.getStore().isEmpty()) &&
                    (existing.getCategory().equals(product.getCategory()) || product.getCategory().isEmpty()) &&
                    (existing.getExpiryDate().equals(product.getExpiryDate()) || product.getExpiryDate().isEmpty()) &&
                    (existing.getQuantity().equals(product.getQuantity()) || product.getQuantity().isEmpty()) &&
                    (existing.getBarcode().equals(product.getBarcode()) || product.getBarcode().isEmpty()) &&
                    existing.getOpened().equals(product.getOpened()) &&
                        existing.getAmount().equals(product.getAmount())) {
                    duplicateConfirmed = true;
                    new HtmlAlertDialog(this, getString(ResourceIds2.mergeDuplicateQuestion), () -> {
                        product.setPhoto(existing.getPhoto());
                        if (product.getCategory().isEmpty())
                            product.setCategory(existing.getCategory());

                        if (product.getBarcode().isEmpty())
                            product.setBarcode(existing.getBarcode());
                        product.flush();
                        AppState.enableSaving();
                        finish();
                    });
                    return false;
                } else {
                    product.setPhoto(existing.getPhoto());
                    if (product.getCategory().isEmpty())
                        product.setCategory(existing.getCategory());
                    if (product.getBarcode().isEmpty())
                        product.setBarcode(existing.getBarcode());
                }
            }
            duplicate = false;
        }

        // A rename moves the template data to the new name. Clearing oldName keeps the same move
        // at the end from running twice and makes the oldName test in the lookup condition below
        // pass.
        if (!oldName.isEmpty() && !oldName.equals(name)) {
            ProductCopier.moveTemp(oldName, name);
            oldName = "";
        }

        // After storing, a shopping list newly set on this save is copied to the template again
        // and then cleared from the product together with the buy flag, and the product is stored
        // a second time.
        product.flush();
        ProductCopier.productToTemp(product);
        if (!tdeleted && !product.getShoppingList().isEmpty()) {
            ProductCopier.productToTemp(product);
            product.setBuyFlag("");
            product.setShoppingList("");
            product.flush();
            duplicate = false;
        }
        // From here on the form counts as stored, so a later save takes the stored-product
        // branches.
        productId = product.getRowId();
        // When an earlier lookup found no name for the code, the saved name is registered with
        // BarcodeLookup.setManualResult and a new lookup is started; special codes are skipped.
        if (barcodeMissing && !product.getName().isEmpty() && !product.getBarcode().isEmpty() && !lookupBusy && !barcodeCode.isEmpty()) {
            DataTable.parseLong(barcodeCode);
            if (!BarcodeLookup.isSpecialCode(barcodeCode) && (Vorrat.overwriteNames || oldName.isEmpty())) {
                BarcodeLookup.setManualResult(barcodeCode, product.getName());
                lookupBusy = true;
                lookupCurrent();
            }
            duplicate = false;
        }
        // A stored product that had a storage location and now has none, with empty locations not
        // allowed, gets a delete confirmation.
        if (duplicate && inlist && !Vorrat.allowEmptyLocation && product.getStorageLocation().isEmpty()) {
            confirmDelete();
            duplicate = false;
        }

        // With requireAmount, an empty amount or exactly "0" leads to a delete confirmation and
        // false, so the caller does not close the screen; the dialog closes it after deleting.
        if (Vorrat.requireAmount && duplicate && (product.getAmount().isEmpty() || product.getAmount().equals("0"))) {
            confirmDelete();
            return false;
        }
        if (!oldName.isEmpty() && !oldName.equals(name)) {
            ProductCopier.moveTemp(oldName, name);
        }
        AppState.enableSaving();
        return true;
    }

    /**
     * Uses a copy of the configuration with fontScale 1.0, so the system text-size setting does
     * not enlarge this screen's layout.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
    }

    @Override
    public void onProgressChanged(int progress, int total) {
        // Progress stages -1 to 3 are only logged; the lookup itself reacts in onMessage and
        // onFinished.
        switch (progress) {
            case -1:
                if (TableStore.debug) Logger.debug("aProdukt", "inet.error");
                break;
            case 0:
                if (TableStore.debug) Logger.debug("aProdukt", "inet.connect");
                break;
            case 1:
                if (TableStore.debug) Logger.debug("aProdukt", "inet.stream");
                break;
            case 2:
                if (TableStore.debug) Logger.debug("aProdukt", "inet.progress");
                break;
            case 3:
                if (TableStore.debug) Logger.debug("aProdukt", "inet.success");
                break;
        }
    }

    /**
     * Receives the downloaded text. Null or at most 2 characters counts as a failed request, and
     * only null also ends the download. BarcodeLookup.processScanResult decides the next step:
     * null gives up and clears the name, a non-empty name is shown and loaded, and an empty result
     * (or any non-null one after a failure) calls lookupCurrent to request a URL again. Text
     * arriving while no lookup is active is only logged.
     */
    @Override
    public void onMessage(String result) {
        if (TableStore.debug) Logger.debug("aProdukt", "download update");
        Analytics.logEvent(86);
        if (result == null || result.length() <= 2) {
            if (TableStore.debug)
                Logger.debug("aProdukt", "connection error");
            if (result == null) {
                netDone = true;
                onFinished();
            }
            if (lookupBusy) {
                if (TableStore.debug) Logger.verbose("aProdukt", "server : null");
                result = BarcodeLookup.processScanResult(this, "");
                if (result == null) {
                    lookupBusy = false;
                    nameField.setText("");
                } else
                    lookupCurrent();
            }
        } else if (lookupBusy) {
            if (TableStore.debug) Logger.verbose("aProdukt", "server ->\n" + result);
            String name = BarcodeLookup.processScanResult(this, result);
            if (name == null) {
                lookupBusy = false;
                nameField.setText("");
            } else if (!name.isEmpty()) {
                lookupBusy = false;
                nameField.setText(name);
                loadProduct(name);
            } else
                lookupCurrent();
        } else  if (TableStore.debug)
            Logger.debug("aProdukt", "Irrl\u00e4ufer");
    }

    /**
     * Cancels and removes the fragment so that the next lookup can obtain a new one. commit throws
     * IllegalStateException after the state has been saved; that is caught and the reference is
     * cleared anyway.
     */
    @Override
    public void onFinished() {
        if (TableStore.debug) Logger.debug("aProdukt", "finish download");
        netBusy = false;
        if (netFragment != null) {
            netFragment.cancelDownload();
            try {
                getSupportFragmentManager().beginTransaction().remove(netFragment).commit();
            } catch (IllegalStateException e) {
                if (TableStore.debug) Logger.debug("aProdukt", "exception remove frame");
            }
            netFragment = null;
        }
        if (TableStore.debug) Logger.debug("aProdukt", "download end");
        Analytics.logEvent(87);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Speech result: the first alternative is capitalized and split on spaces. Keywords mark
        // the field the following words go to, and words before the first keyword become the name.
        // Text without any keyword, or of a single word, is used as the name as a whole.
        if (requestCode == 3006) {
            if (resultCode == RESULT_OK) {
                List<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                String spokenText = TableStore.capitalize(results.get(0));
                boolean valid = false;
                if (spokenText.length() != 0) {
                    String name;
                    String[] words = spokenText.split(" ");
                    if (words.length > 1) {
                        // each keyword marks the field the following words belong to; -1 ends the list
                        int[] mapped = new int[words.length + 1];
                        for (int index = 0; index < words.length; index++) {
                            words[index] = name = words[index].trim();
                            if (name.equalsIgnoreCase(AppState.KEYWORD_QUANTITY)) {
                                mapped[index] = 1;
                                valid = true;
                            } else if (name.equalsIgnoreCase(AppState.KEYWORD_AMOUNT)) {
                                mapped[index] = 2;
                                valid = true;
                            } else if (name.equalsIgnoreCase(AppState.KEYWORD_PRICE)) {
                                mapped[index] = 3;
                                valid = true;
                            } else if (name.equalsIgnoreCase(AppState.KEYWORD_EXPIRY) || name.equalsIgnoreCase(AppState.KEYWORD_EXPIRY_ALT)) {
                                mapped[index] = 4;
                                valid = true;
                            } else if (name.equalsIgnoreCase(AppState.KEYWORD_NOTES)) {
                                mapped[index] = 5;
                                valid = true;
                            } else if (FormStore.isFormEnabled() && FormStore.getFieldCount() > 0) {
                                if ((mapped[index] = findSpokenIndex(name)) > 0)
                                    valid = true;
                            } else {
                                mapped[index] = 0;
                            }
                        }
                        mapped[words.length] = -1;
                        if (valid) {
                            String noLabel = "";
                            String builder = "";
                            int index = 0;
                            int previous = 0;
                            // Tracing [0, 2, 0, -1]: index 0 collects "Milk" and, with previous 0,
                            // becomes noLabel; previous becomes 2 at index 2, "2" is collected,
                            // and the inner loop stops at -1; "2" goes into quantityField and
                            // previous becomes -1, ending the outer loop.
                            while (mapped[index] != -1) {
                                while (mapped[index] == 0) {
                                    // Words after the expiry keyword are joined without spaces and
                                    // the four spoken labels are replaced by their resource
                                    // values, so the result can parse as a date; other fields join
                                    // their words with spaces.
                                    if (previous == 4) {
                                        if (words[index].equalsIgnoreCase(spokenLabelOne))
                                            builder = builder + getString(ResourceIds2.spokenValueOne);
                                        else if (words[index].equalsIgnoreCase(spokenLabelTwo))
                                            builder = builder + getString(ResourceIds2.spokenValueTwo);
                                        else if (words[index].equalsIgnoreCase(spokenLabelThree))
                                            builder = builder + getString(ResourceIds2.spokenValueThree);
                                        else if (words[index].equalsIgnoreCase(spokenLabelFour))
                                            builder = builder + getString(ResourceIds2.spokenValueFour);
                                        else
                                            builder = builder + words[index];
                                    } else {
                                        if (!builder.isEmpty())
                                            builder = builder + " ";
                                        builder = builder + words[index];
                                    }
                                    index++;
                                }
                                if (!builder.isEmpty()) {
                                    if (previous != 0) {
                                        switch (previous) {
                                            case 1:
                                                unitField.setText(builder);
                                                break;
                                            case 2:
                                                quantityField.setText(builder);
                                                break;
                                            case 3:
                                                priceField.setText(builder);
                                                break;
                                            case 4:
                                                dateField.setText(builder);
                                                validateAndFormat(this, dateField);
                                                break;
                                            case 5:
                                                linkField.setText(builder);
                                                break;
                                            default:
                                                if (previous > 100)
                                                    fieldInputs[previous % 100 - 1].setText(builder);
                                                break;
                                        }
                                    } else {
                                        noLabel = builder;
                                    }
                                }
                                previous = mapped[index];
                                // At the end marker index is left on -1, so the outer loop test
                                // sees it and stops.
                                if (previous != -1)
                                    index++;
                                builder = "";
                            }
                            spokenText = noLabel;
                        }
                    }
                    // An empty name field takes the text directly; otherwise the user is asked
                    // before the typed name is replaced.
                    if (!spokenText.isEmpty()) {
                        if (nameField.getText().toString().trim().isEmpty())
                            nameField.setText(spokenText);
                        else {
                            String pending = spokenText;
                            new HtmlAlertDialog(this, getString(ResourceIds2.replaceNameQuestion, AppState.nameLabel), () -> nameField.setText(pending));
                        }
                    }
                }
            }
        } else {
            // Request 1 carries a thumbnail bitmap in the "data" extra. It is rotated by -90 or 90
            // degrees for rotateDirection "L" or "R", stored as the product photo and shown by
            // refreshFields.
            if (requestCode == 1) {
                if (!pendingPhoto)
                    return;
                pendingPhoto = false;
                if (photoView != null && resultCode == RESULT_OK && intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Bitmap previewImage = (Bitmap) extras.get("data");
                        if (previewImage != null) {
                            if (Vorrat.rotateDirection.equals("L"))
                                previewImage = Photo.rotate(previewImage, -90);
                            else if (Vorrat.rotateDirection.equals("R"))
                                previewImage = Photo.rotate(previewImage, 90);
                            Photo.saveToProduct(this, product, previewImage);
                        }
                        refreshFields();
                    }
                }
                return;
            }
            // Request 3 loads the file at ShareFiles.getLastPath at a reduced size, then rotates,
            // stores and shows it like request 1.
            if (requestCode == 3) {
                if (!pendingPhoto)
                    return;
                pendingPhoto = false;
                if (photoView != null && resultCode == RESULT_OK) {
                    String photoPath = ShareFiles.getLastPath();
                    Bitmap cameraImage = Photo.loadScaled(this, photoPath);
                    if (cameraImage != null) {
                        if (Vorrat.rotateDirection.equals("L"))
                            cameraImage = Photo.rotate(cameraImage, -90);
                        else if (Vorrat.rotateDirection.equals("R"))
                            cameraImage = Photo.rotate(cameraImage, 90);
                        Photo.saveToProduct(this, product, cameraImage);
                    }
                    refreshFields();
                }
                return;
            }
            // Request 2 is a picked image; unlike the camera requests it does not depend on
            // pendingPhoto.
            if (requestCode == 2) {
                if (resultCode == RESULT_OK && intent != null) {
                    Bitmap selectedImage = Photo.decodePickedScaled(this, intent);
                    if (selectedImage != null && product != null)
                        Photo.saveToProduct(this, product, selectedImage);
                    refreshFields();
                }
            } else {
                // Any other request code is handed to ActivityResults, and a result found there is
                // treated as a scanned barcode.
                ActivityResult result = ActivityResults.extractResult(requestCode, resultCode, intent);
                if (result != null) {
                    String arg = result.getContents();
                    onBarcodeScanned(arg);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout is inflated with it.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("aProdukt", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        // The constructor has already copied these handoff values into fields, so clearing them
        // here makes them apply to this screen only.
        AppState.lastProductId = -1;
        AppState.lastLocation = "";
        AppState.pickedCategory = "";
        AppState.pendingListName = "";
        AppState.presetName = "";
        AppState.openOnResume = false;
        // On a fresh start the static lookup flags are reset; after recreation they keep the state
        // of a lookup that may still be running.
        if (savedInstanceState == null) {
            barcodeMissing = false;
            lookupBusy = false;
        }
        restoreState(savedInstanceState);
        spokenLabelOne = getString(ResourceIds2.spokenWordOne);
        spokenLabelTwo = getString(ResourceIds2.spokenWordTwo);
        spokenLabelThree = getString(ResourceIds2.spokenWordThree);
        spokenLabelFour = getString(ResourceIds2.spokenWordFour);
        cacheHelper = new SuffixNameMap();
        if (VariableStore.isActive())
            setContentView(ResourceIdsOne.activityProductLarge);
        else
            setContentView(ResourceIdsOne.activityProduct);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        setSupportActionBar(findViewById(ResourceIds.toolbar));
        actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // skipProductSync is cleared here only when an existing product is edited; saveProduct
        // sets it true for new products.
        if (productId >= 0)
            Vorrat.skipProductSync = false;
        addButton = findViewById(ResourceIds.fabAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a stored, unedited product under the product limit can be turned into a new
                // empty form. The limit applies while VariableStore.isActive() (the free version).
                if (!handleBusy() && productId >= 0 && !dirty && !checkProductLimit()) {
                    product.reset();
                    productId = -1;
                    product.setExpiry("");
                    // The scan button returns for the empty form only when barcodes are on and
                    // either advanced features or inline input are enabled, the same condition
                    // under which it is wired further down.
                    if (Vorrat.barcodeEnabled && (Vorrat.advancedFeatures || Vorrat.inlineBarcodeInput))
                        barcodeButton.show();
                    setTitleWith(getString(ResourceIds2.newProductTitle));
                    addButton.hide();
                    AppState.disableSaving();
                    refreshFields();
                }
            }
        });
        speechButton = findViewById(ResourceIds.fabSpeech);
        speechButton.setOnClickListener(view -> {
            if (!handleBusy())
                startSpeech();
        });
        if (Vorrat.speechUnavailable)
            speechButton.hide();
        barcodeButton = findViewById(ResourceIds.fabBarcode);
        vorratHelper = new AdHelper(this, AdHelper.Screen.vorratID);
        openTemplateSearch = false;
        numberText = findViewById(ResourceIds.textNumber);
        nameField = findViewById(ResourceIds.editName);
        templateIcon = findViewById(ResourceIds.imageTemplate);
        unitField = findViewById(ResourceIds.editUnit);
        decrementIcon = findViewById(ResourceIds.imageMinus);
        quantityField = findViewById(ResourceIds.editAmount);
        incrementIcon = findViewById(ResourceIds.imagePlus);
        dateField = findViewById(ResourceIds.editDate);
        dateButton = findViewById(ResourceIds.imageDate);
        storageButton = new ButtonHolder(findViewById(ResourceIds.buttonStorage));
        categoryButton = new ButtonHolder(findViewById(ResourceIds.buttonCategory));
        placeButton = new ButtonHolder(findViewById(ResourceIds.buttonPlace));
        markerButton = new ButtonHolder(findViewById(ResourceIds.buttonMarker));
        shoppingListButton = new ButtonHolder(findViewById(ResourceIds.buttonShoppingList));
        autoFillCheck = findViewById(ResourceIds.checkBuy);
        priceField = findViewById(ResourceIds.editPrice);
        labelText = findViewById(ResourceIds.textFooter);
        barcodeText = findViewById(ResourceIds.textBarcode);
        favoriteCheck = findViewById(ResourceIds.checkNote);
        linkField = findViewById(ResourceIds.editRemarks);
        barcodeInputField = findViewById(ResourceIds.editBarcodeInput);
        barcodeHintField = findViewById(ResourceIds.editBarcodeHint);
        linkButton = findViewById(ResourceIds.imageLink);
        unitButton = new ButtonHolder(findViewById(ResourceIds.buttonUnit));
        initFieldRows();
        if (Vorrat.multilineNote)
            linkField.setSingleLine(false);
        okButton = findViewById(ResourceIds.buttonOk);
        BarcodeLookup.reset();
        if (Vorrat.plainTextInput) {
            quantityField.setInputType(InputType.TYPE_CLASS_TEXT);
            priceField.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            quantityField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (Vorrat.numericDateInput) {
            dateField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            if (VariableStore.australia)
                dateField.setHint(ResourceIds2.dateHintNumericAlt);
            else
                dateField.setHint(ResourceIds2.dateHintNumeric);
        } else if (VariableStore.australia)
            dateField.setHint(ResourceIds2.dateHintAlt);
        else
            dateField.setHint(ResourceIds2.dateHint);
        photoView = findViewById(ResourceIds.imagePhoto);
        photoViewLarge = findViewById(ResourceIds.imagePhotoLarge);
        // With no photo slots both photo views are hidden and set to null; refreshFields tests for
        // null before using them.
        if (Vorrat.photoSlots == 0 && photoView != null) {
            photoView.setVisibility(View.GONE);
            photoView = null;
        }
        photoViewSecond = findViewById(ResourceIds.imagePhotoGallery);
        if (Vorrat.photoSlots == 0 && photoViewSecond != null) {
            photoViewSecond.setVisibility(View.GONE);
            photoViewSecond = null;
        }
        linkButton.setOnClickListener(view -> {
            if (TableStore.debug) Logger.debug("aProdukt", "link");
            String link = linkField.getText().toString();
            if (!link.isEmpty()) {
                // only the part before '|' is the address
                int pipePos = link.indexOf('|');
                // Only the text before the first '|' is used when the '|' is not the first
                // character; "A|B" opens A. Nothing starts unless some activity can handle the
                // URI.
                Uri uri = Uri.parse(pipePos > 0 ? link.substring(0, pipePos) : link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    Vorrat.linkOpened = true;
                    startActivity(intent);
                }
            }
        });
        if (!Vorrat.barcodeEnabled) {
            barcodeButton.hide();
            showBarcode("");
        }
        // First shopping list name, or empty when there are none; the buy box uses it as the
        // default list when the template gives none.
        String storageName = ProductStore.count() == 0 ?
                "" : ProductStore.listAll()[0];
        // Without a loaded product database the screen closes before any product is created.
        if (ProductItem.database == null) {
            finish();
            return;
        }

        // A code left in AppState by another screen is normalized like a scanned code; an invalid
        // one leaves barcodeCode as restored. The lookup itself runs at the end of onCreate, once
        // the views are ready.
        if (!AppState.pendingBarcode.isEmpty()) {
            if (BarcodeLookup.isValidCode(AppState.pendingBarcode))
                if (Vorrat.starMode)
                    barcodeCode = BarcodeLookup.normalizeInput(AppState.pendingBarcode);
                else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                    barcodeCode = BarcodeLookup.normalizeCode(AppState.pendingBarcode);
                else
                    barcodeCode = AppState.pendingBarcode;
        }
        String title;
        // A stored product is loaded by id. A new one is refused at the product limit, gets the
        // presets, and takes its name either from the code in star mode or from the preset name.
        if (productId >= 0) {
            product = new ProductItem(productId);
            title = product.getName();
            barcodeButton.hide();
            showHint();
        } else {
            if (checkProductLimit()) {
                finish();
                return;
            }
            product = new ProductItem();
            addButton.hide();
            applyPresets();
            if (!barcodeCode.isEmpty() && BarcodeLookup.isValidCode(barcodeCode))
                showBarcode(barcodeCode);
            if (testMode) {
                product.setName(barcodeCode);
                product.setBarcode("*");
                nameField.setText(barcodeCode);
                showBarcode("*");
            } else if (!presetName.isEmpty())
                product.setName(presetName);
            title = getString(ResourceIds2.newProductTitle);
        }
        barcodeInputField.setVisibility(View.INVISIBLE);
        barcodeHintField.setVisibility(View.INVISIBLE);
        // The inline barcode field is processed when it loses focus. A leading backslash is
        // removed, and then the code is handled like a scanned one. In a manual scan in star mode,
        // it is shown only when a code format is enabled.
        barcodeInputField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String code = TableStore.sanitize(barcodeInputField.getText().toString());
                barcodeInputField.setVisibility(View.INVISIBLE);
                barcodeHintField.setVisibility(View.INVISIBLE);
                barcodeInputField.setText("");
                lookupBusy = false;
                if (code != null && !code.isEmpty()) {
                    if (code.charAt(0) == '\\')
                        code = code.substring(1);
                    if (BarcodeLookup.isValidCode(code)) {
                        if (manualScan) {
                            if (!Vorrat.starMode) {
                                showBarcode(code);
                                AppState.disableSaving();
                                dirty = true;
                            } else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC) {
                                showBarcode(BarcodeLookup.normalizeCode(code));
                                AppState.disableSaving();
                                dirty = true;
                            }
                        } else {
                            if (Vorrat.starMode)
                                code = BarcodeLookup.normalizeInput(code);
                            else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                                code = BarcodeLookup.normalizeCode(code);

                            AppState.disableSaving();
                            dirty = true;
                            Vorrat.inputScanActive = false;
                            lookupBarcode(code);
                        }
                    } else {
                        ToastHelper.showTextResFormatted(this, ResourceIds2.invalidBarcode, code);
                    }
                }
                manualScan = false;
            }
        });
        if (Vorrat.barcodeEnabled) {
            // Tapping the shown barcode copies it to the clipboard.
            barcodeText.setOnClickListener(view -> {
                String text = barcodeText.getText().toString().trim();
                if (!text.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
                    clipboard.setPrimaryClip(new ClipData(ClipData.newPlainText(getString(ResourceIds2.barcodeClipLabel), text)));
                }
            });
        }
        setTitleWith(title);
        refreshFields();
        labelText.setText(Vorrat.footerText);
        // The screen closes only after a save that returned true.
        okButton.setOnClickListener(view -> {
            if (!handleBusy() && saveProduct())
                finish();
        });
        // The typed name is passed as the search preset; onRestart takes over the template chosen
        // there.
        templateIcon.setOnClickListener(view -> {
            if (!handleBusy()) {
                openTemplateSearch = true;
                AppState.resetState();
                AppState.presetName = TableStore.sanitize(nameField.getText().toString());
                startActivityClass(activity_such_template.class);
            }
        });
        // The step is Vorrat.shoppingAmount and the result never drops below 0. For example, 0.5
        // minus a step of 1 gives 0.
        decrementIcon.setOnClickListener(view -> {
            float current = DataTable.parseFloatValue(quantityField.getText().toString());
            float step = DataTable.parseFloatValue(Vorrat.shoppingAmount);
            float updated = current > step ? (current - step) : 0.0f;
            quantityField.setText(DataTable.formatFloatTrimmed(updated));
        });
        // A negative quantity becomes the step itself, otherwise the step is added; -2 with a step
        // of 1 gives 1, and 3 gives 4.
        incrementIcon.setOnClickListener(view -> {
            float current = DataTable.parseFloatValue(quantityField.getText().toString());
            float step = DataTable.parseFloatValue(Vorrat.shoppingAmount);
            float updated = current < 0.0f ? step : (current + step);
            quantityField.setText(DataTable.formatFloatTrimmed(updated));
        });
        // Ticking the buy box with no list chosen takes the template's target list (and the store
        // too with autoFillShop), or else the first shopping list; unticking shows the empty
        // placeholder.
        autoFillCheck.setOnClickListener(view -> {
            AppState.disableSaving();
            dirty = true;
            if (((CheckBox) view).isChecked()) {
                if (PopupMenuHelper.cleanLabel(shoppingListButton.getText().toString()).isEmpty()) {
                    Article temp = new Article(nameField.getText().toString());
                    if (temp.hasId() && !temp.getTargetList().isEmpty()) {
                        shoppingListButton.setText(temp.getTargetList());
                        if (Vorrat.autoFillShop)
                            placeButton.setText(temp.getTargetList());
                    } else if (!storageName.isEmpty())
                        shoppingListButton.setText(storageName);
                }
            } else {
                shoppingListButton.setText(TableRow.orPlaceholder(""));
            }
        });
        // A tap scans. A long press opens the inline entry field for typing a code, with a number
        // keyboard unless plain text input is set. The button stays visible unless a stored
        // product already has a barcode.
        if (Vorrat.barcodeEnabled && (Vorrat.advancedFeatures || Vorrat.inlineBarcodeInput)) {
            barcodeButton.setOnClickListener(view -> startScan());
            barcodeButton.setOnLongClickListener(view -> {
                if (handleBusy()) return true;
                if (BarcodeLookup.isActiveNow()) {
                    if (TableStore.debug) Logger.debug("aProdukt", "start bcinput");
                    nameField.setText("");
                    Vorrat.inputScanActive = true;
                    barcodeInputField.setText("");
                    barcodeInputField.setVisibility(View.VISIBLE);
                    barcodeHintField.setVisibility(View.VISIBLE);
                    if (Vorrat.plainTextInput) {
                        barcodeInputField.setInputType(InputType.TYPE_CLASS_TEXT);
                        barcodeHintField.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        barcodeInputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        barcodeHintField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }
                    barcodeInputField.requestFocus();
                    return true;
                }
                SharedPrefs.putBoolean("zvBarcodes", true);
                ToastHelper.showViewTextResFormatted(view, ResourceIds3.getResourceId(10), "20");
                return true;
            });
            if (productId >= 0 && !product.getBarcode().isEmpty()) {
                barcodeButton.hide();
            } else {
                barcodeButton.show();
            }
        } else {
            showBarcode("");
        }
        // Each choice menu offers a clear item and, through the plus listener, opens the matching
        // editor screen with the typed name handed over in AppState.
        categoryButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addClearItem();
            menu.setOnPlusListener(name -> {
                AppState.resetState();
                AppState.pickedCategory = name;
                startActivityClass(activity_kategorie.class);
            });
            categoryNames = PrimaryStore.listKeys();
            if (categoryNames != null) {
                for (String entry : categoryNames) {
                    menu.addItemOrSubMenu(entry, new PrimaryStore(entry).getNames());
                }
            }
            menu.show();
        });
        storageButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addClearItem();
            menu.setOnPlusListener(name -> {
                AppState.resetState();
                AppState.lastLocation = name;
                startActivityClass(activity_lagerort.class);
            });
            storageNames = ItemStore.getAll();
            if (storageNames != null) {
                for (String entry : storageNames) {
                    menu.addItemOrSubMenu(entry, new ItemStore(entry).getValues());
                }
            }
            menu.show();
        });
        placeButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addClearItem();
            menu.setOnPlusListener(name -> {
                AppState.resetState();
                AppState.storeListName = name;
                startActivityClass(activity_kaufort.class);
            });
            placeNames = SecondaryStore.listKeys();
            if (placeNames != null) {
                for (String entry : placeNames) {
                    menu.addItemOrSubMenu(entry, new SecondaryStore(entry).getNames());
                }
            }
            menu.show();
        });
        shoppingListButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addClearItem();
            menu.setOnPlusListener(name -> {
                AppState.resetState();
                AppState.pendingListName = name;
                startActivityClass(activity_einkaufsliste.class);
            });
            shoppingListNames = ProductStore.listAll();
            if (shoppingListNames != null) {
                for (String entry : shoppingListNames) {
                    menu.addItemOrSubMenu(entry, new ProductStore(entry).getNames());
                }
                // Choosing a list ticks the buy box and choosing the empty entry unticks it; with
                // autoFillShop a non-empty label that does not start with "-" is also copied to
                // the store.
                menu.setOnSelectListener(item -> {
                    String label = item.getSelectedLabel();
                    if (Vorrat.autoFillShop && !label.isEmpty() && !label.startsWith("-"))
                        placeButton.setText(label);
                    if (label.isEmpty())
                        autoFillCheck.setChecked(false);
                    else
                        autoFillCheck.setChecked(true);
                });
            }
            menu.show();
        });
        markerButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addClearItem();
            DataStore markers = new DataStore("Markierungen");
            if (markers.hasData()) {
                menu.addItems(markers.list(true));
            }
            menu.show();
        });
        unitButton.getButton().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), false);
            DataStore units = new DataStore("Einheiten");
            if (units.hasData()) {
                menu.addItems(units.list(Vorrat.unitListMode));
                // The chosen unit is appended to the current text after it has passed through
                // DataTable.appendUnit.
                menu.setOnSelectListener(item -> {
                    String unit = item.getSelectedLabel();
                    String current = TableStore.sanitize(unitField.getText().toString());
                    unitField.setText(DataTable.appendUnit(current) + unit);
                });
                menu.show();
            }
        });
        favoriteCheck.setOnClickListener(view -> {
            AppState.disableSaving();
            dirty = true;
        });
        // The soft keyboard is kept hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        nameField.addTextChangedListener(dirtyWatcher);
        unitField.addTextChangedListener(dirtyWatcher);
        quantityField.addTextChangedListener(dirtyWatcher);
        dateField.addTextChangedListener(dirtyWatcher);
        autoFillCheck.addTextChangedListener(dirtyWatcher);
        priceField.addTextChangedListener(dirtyWatcher);
        linkField.addTextChangedListener(dirtyWatcher);
        // Leaving the date field checks it at once, so an invalid date shows a toast before the
        // save.
        dateField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                validateAndFormat(this, (EditText) v);
        });
        // The picker starts at the date in the field, converted to storage form; if parsing
        // throws, the exception is caught and the picker starts at today. ColorDrawable(0) gives
        // the dialog window a transparent background.
        dateButton.setOnClickListener(view -> {
            dateText = dateField.getText().toString();
            dateText = Defaults.toStorageFormat(dateText);
            Calendar calendar = Calendar.getInstance();
            if (!dateText.isEmpty()) {
                try {
                    Date date = dateFormatter.parse(dateText, new ParsePosition(0));
                    calendar.setTime(date);
                } catch (Exception e) {
                    if (TableStore.debug) Logger.errorWithThrowable("aProdukt", "dateFormat", e);
                }
            }
            DatePickerDialog dialog = new DatePickerDialog(this,
                    android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                    dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            dialog.getDatePicker();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        });
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months count from 0 both here and in the picker, so no adjustment is
                // needed; the time 01:01:01 is fixed and not stored.
                calendar.set(year, month, day, 1, 1, 1);
                dateText = dateFormatter.format(calendar.getTime());
                dateField.setText(Defaults.toDisplayFormat(dateText));
            }
        };
        // A stored, unedited product can be saved again straight away.
        if (productId >= 0 && !dirty)
            AppState.enableSaving();
        // The pending code is cleared before the lookup, so it is handled once even if the screen
        // is created again.
        if (!AppState.pendingBarcode.isEmpty()) {
            AppState.pendingBarcode = "";
            lookupBusy = false;
            lookupBarcode(barcodeCode);
        }
        // The setText calls above have fired dirtyWatcher, so the freshly filled form is marked
        // unedited here.
        dirty = false;
        if (openOnResume)
            startScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(IdResourceIds.menuProduct, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) Logger.debug("aProdukt", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        super.onDestroy();
    }

    /**
     * For a keyboard-style scanner: BarcodeLookup collects the key events, and once it reports
     * that the input is complete the buffered code is handled like a scanned code. Every key it
     * accepts is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (TableStore.debug) Logger.verbose("aProdukt", "keyb " + keyCode + " " + event);
        if (BarcodeLookup.handleKeyEvent(keyCode, event)) {
            if (BarcodeLookup.isNotKeyInput()) {
                String code = BarcodeLookup.takeKeyBuffer();
                lookupBusy = false;
                if (code != null) {
                    if (BarcodeLookup.isValidCode(code)) {
                        if (manualScan) {
                            if (!Vorrat.starMode) {
                                showBarcode(code);
                                AppState.disableSaving();
                                dirty = true;
                            }
                        } else {
                            if (Vorrat.starMode)
                                code = BarcodeLookup.normalizeInput(code);
                            else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                                code = BarcodeLookup.normalizeCode(code);
                            AppState.disableSaving();
                            dirty = true;
                            lookupBarcode(code);
                        }
                    } else {
                        ToastHelper.showTextResFormatted(this, ResourceIds2.invalidBarcode, code);
                    }
                }
                manualScan = false;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A tag read in NFC mode is treated as a scanned code; an empty read is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (TableStore.debug) Logger.debug("aProdukt", "onNewIntent");
        super.onNewIntent(intent);
        if (Vorrat.nfcEnabled) {
            Vorrat.scannedTag = new NfcDispatcher().readTagFromIntent(intent);
            if (!Vorrat.scannedTag.isEmpty())
                onBarcodeScanned(Vorrat.scannedTag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence title = item.getTitle();
            if (title != null)
                Logger.debug("aProdukt", "menu: " + title.toString());
        }
        int mid = item.getItemId();
        if (mid == ResourceIds.menuHelp) {
            HelpDialogFragment.show(this, ResourceIds2.helpProduct);
        } else if (mid == android.R.id.home) {
            finish();
            return true;
        } else if (mid == ResourceIds.menuDelete) {
            // Deleting is offered only for a stored, unedited product; confirming releases it and
            // closes the screen.
            if (productId >= 0 && !dirty) {
                new ConfirmDialog(this, ResourceIds2.deleteQuestion, () -> {
                    product.release();
                    productId = -1;
                    finish();
                });
            }
        } else if (mid == ResourceIds.menuBarcodeLookup) {
            // Looks up the shown code again, with the same validity and zero checks as
            // lookupBarcode but without the local cache or the multi-product check.
            String code = barcodeText.getText().toString();
            if (BarcodeLookup.isValidCode(code)) {
                if (Vorrat.starMode)
                    code = BarcodeLookup.normalizeInput(code);
                else if (Vorrat.codeFormatA || Vorrat.codeFormatB || Vorrat.codeFormatC)
                    code = BarcodeLookup.normalizeCode(code);

                barcodeCode = code;
                AppState.disableSaving();
                dirty = true;
                if (!Vorrat.allowEmptyNumber && DataTable.parseLong(barcodeCode) <= 0L) {
                    nameField.setText("");
                    lookupBusy = false;
                    ToastHelper.showViewTextResFormatted(barcodeText, ResourceIds2.invalidBarcode, barcodeCode);
                } else if (!lookupBusy) {
                    lookupBusy = true;
                    lookupCurrent();
                }
            } else {
                ToastHelper.showViewTextResFormatted(barcodeText, ResourceIds2.invalidBarcode, code);
            }
        } else if (mid == ResourceIds.menuBarcodeScan) {
            // manualScan makes the next scanned code replace only the shown barcode instead of
            // loading a product.
            manualScan = true;
            startScan();
        } else if (mid == ResourceIds.menuMove) {
            // The product id is passed to the move screen and this screen closes.
            AppState.resetState();
            AppState.lastProductId = productId;
            startActivityClass(activity_umlagern.class);
            finish();
        } else if (mid == ResourceIds.menuSearchProduct) {
            if (!dirty) {
                openProductSearch = true;
                AppState.resetState();
                AppState.presetName = TableStore.sanitize(nameField.getText().toString());
                startActivityClass(activity_such_produkt.class);
            }
        } else if (mid == ResourceIds.menuSearchTemplate) {
            if (!dirty) {
                openTemplateSearch = true;
                AppState.resetState();
                AppState.presetName = TableStore.sanitize(nameField.getText().toString());
                startActivityClass(activity_such_template.class);
            }
        } else if (mid == ResourceIds.menuTemplate) {
            // With no name a new empty template opens; otherwise the form is saved first and the
            // template with that name is opened only when the save succeeded.
            if (TableStore.sanitize(nameField.getText().toString()).isEmpty()) {
                AppState.resetState();
                AppState.templateRow = -1;
                startActivityClass(activity_template.class);
                finish();
            } else {
                if (saveProduct())
                    openTemplateByName();
            }
        } else if (mid == ResourceIds.menuPhoto) {
            if (Vorrat.photoSlots > 0) {
                if (!Photo.isEnabled() && product.getPhoto().isEmpty()) {
                    SharedPrefs.putBoolean("zvFotos", true);
                    ToastHelper.showViewTextResFormatted(autoFillCheck, ResourceIds2.photoLimit, "10");
                } else {
                    Photo.startImagePicker(this, this);
                    AppState.disableSaving();
                    dirty = true;
                    photoViewLarge.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Hands the current id back through AppState so the next instance of this screen starts from
     * it. The storage place is published in onResume only: a screen started from here (the
     * storage place editor) reads the same field after this pause.
     */
    @Override
    public void onPause() {
        if (TableStore.debug) Logger.debug("aProdukt", "onPause");
        super.onPause();
        if (Vorrat.nfcEnabled) {
            // Stops the NFC foreground dispatch that onResume starts, so tags are not sent to this
            // screen while it is paused.
            new NfcDispatcher().stopForegroundDispatch(this, this);
        }
        AppState.lastProductId = productId;
        AdPersonalization.showConsentDialog(this);
        if (TableStore.debug) Logger.debug("aProdukt", "onPause end");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The lookup item appears only when a code is shown, and the scan item only when none is;
        // move needs a stored product whose storage button does not read "--".
        if (!Vorrat.simpleMenu) {
            MenuItem photoItem = menu.findItem(ResourceIds.menuPhoto);
            if (photoItem != null)
                photoItem.setVisible(Vorrat.photoSlots > 0);
            MenuItem scanItem = menu.findItem(ResourceIds.menuBarcodeLookup);
            if (scanItem != null)
                scanItem.setVisible(Vorrat.barcodeEnabled && !barcodeText.getText().toString().isEmpty());
            MenuItem barcodeItem = menu.findItem(ResourceIds.menuBarcodeScan);
            if (barcodeItem != null)
                barcodeItem.setVisible(Vorrat.barcodeEnabled && barcodeText.getText().toString().isEmpty());
            MenuItem returnItem = menu.findItem(ResourceIds.menuMove);
            if (returnItem != null)
                returnItem.setVisible(!storageButton.getText().equals("--") && productId >= 0);
        }
        MenuHelper.applyMenu(IdResourceIds.menuProduct, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) Logger.debug("aProdukt", "onRestart");
        // Back from the template search with a chosen row: a new product is filled from the
        // template. The storage comes from the preset or the template's stock group, and the
        // shopping list from the preset or the template's target store, both with the buy mark.
        if (openTemplateSearch) {
            if (AppState.templateRow >= 0) {
                openTemplateSearch = false;
                addButton.hide();
                product = new ProductItem();
                template = new Article(AppState.templateRow);
                ProductCopier.copyTempToProduct(product, template);

                if (!presetStorage.isEmpty())
                    product.setStorage(presetStorage);
                else
                    product.setStorage(template.getStockGroup());
                if (!presetPlace.isEmpty()) {
                    product.setShoppingList(presetPlace);
                    product.setBuyFlag(getString(ResourceIds2.buyMark));
                } else if (!template.getTargetStore().isEmpty()) {
                    product.setShoppingList(template.getTargetStore());
                    product.setBuyFlag(getString(ResourceIds2.buyMark));
                }
                refreshFields();
                AppState.disableSaving();
            }
        }
        // Back from the product search with a product id of 0 or more: that product is loaded, and
        // the same storage and list overrides are applied, using the template only if one was
        // taken earlier.
        if (openProductSearch) {
            if (AppState.lastProductId >= 0) {
                openProductSearch = false;
                addButton.hide();
                product = new ProductItem(AppState.lastProductId);
                if (!presetStorage.isEmpty())
                    product.setStorage(presetStorage);
                else if (template != null)
                    product.setStorage(template.getStockGroup());

                if (!presetPlace.isEmpty()) {
                    product.setShoppingList(presetPlace);
                    product.setBuyFlag(getString(ResourceIds2.buyMark));
                } else if (template != null && !template.getTargetStore().isEmpty()) {
                    product.setShoppingList(template.getTargetStore());
                    product.setBuyFlag(getString(ResourceIds2.buyMark));
                }
                refreshFields();
                AppState.disableSaving();
            }
        }
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug) Logger.debug("aProdukt", "onRestoreInstance");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Publishes the id and storage for other screens. A code left by the in-app scanner
     * (activity_barcodescanner) is handled like a scanned code.
     */
    @Override
    public void onResume() {
        AppState.lastProductId = productId;
        AppState.lastLocation = presetStorage;
        if (TableStore.debug) Logger.debug("aProdukt", "onResume");
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        if (Vorrat.nfcEnabled) {
            new NfcDispatcher().startForegroundDispatch(this, this);
        }
        // A code left by the in-app scanner is handled once and the flag is cleared before
        // handling.
        if (Vorrat.scanPending) {
            Vorrat.scanPending = false;
            onBarcodeScanned(Vorrat.pendingScan);
        }
        vorratHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (TableStore.debug) Logger.debug("aProdukt", "onSaveInstance");
        // saveState writes the fields in the order restoreState reads them.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (TableStore.debug) Logger.debug("aProdukt", "onStart");
        super.onStart();
        // Focus goes to the buy box so that no text field takes focus when the screen starts.
        autoFillCheck.requestFocus();
        focusByDefault(autoFillCheck);
    }

    @Override
    public void onStop() {
        if (TableStore.debug) Logger.debug("aProdukt", "onStop");
        super.onStop();
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        // Returns the active network as reported by ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
