/*
 * Edits one template row, or creates a new one when AppState.templateRow is -1. onCreate loads the
 * Article and fills the fields. The category, store, storage place and shopping-list buttons get
 * their values from popup pickers. saveArticle checks the name, writes every field back, copies
 * the row on with ProductCopier.syncTempToOwn and hands its row id back in AppState.templateRow.
 * The photo menu saves the template before the camera or picker starts, and onActivityResult
 * attaches the image that comes back. The row id is kept in the bundle under "row", so a recreated
 * screen reopens the same row.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.IdResourceIds;
import app.pantry.ImageDialog;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.Photo;
import app.pantry.PrimaryStore;
import app.pantry.ProductCopier;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.ShareFiles;
import app.pantry.TableRow;
import app.pantry.TableStore;
import pantry.DrawableIds;

/**
 * Editor of one template (an Article row), the template-side sibling of activity_produkt. The row
 * comes in AppState.templateRow (-1 for a new template); the row saved last goes back in the same
 * field, which activity_templates reads on its return.
 */
public class activity_template extends AppCompatActivity {
    /**
     * Read from AppState when the object is built; onCreate replaces it with the bundle value when
     * the screen is recreated.
     */
    private int rowId = AppState.templateRow;
    private Article article;
    /**
     * Set only when the camera starts. It stops a second camera start, and camera results
     * (requests 1 and 3) are accepted only while it is set. Every result clears it again.
     */
    private boolean pendingPhoto = false;

    EditText nameField;
    EditText quantityField;
    EditText countField;
    EditText priceField;
    EditText barcodeField;
    EditText minStockField;
    EditText wishStockField;
    EditText notesField;
    ButtonHolder categoryHolder;
    ButtonHolder storeHolder;
    ButtonHolder locationHolder;
    ButtonHolder listHolder;
    ImageView photoView;

    /**
     * Saved values come from the button label as PopupMenuHelper.cleanLabel returns it, not from
     * the article, so a picker choice is saved only when the template is saved.
     */
    private String labelOf(ButtonHolder holder) {
        return PopupMenuHelper.cleanLabel(holder.getText().toString());
    }

    private void showArticle() {
        nameField.setText(article.getName());
        quantityField.setText(article.getQuantity());
        countField.setText(article.getCountRaw());
        priceField.setText(article.getPrice());
        barcodeField.setText(article.getBarcode());
        minStockField.setText(article.getMinStock());
        wishStockField.setText(article.getWishStock());
        notesField.setText(article.getNotes());
        // Empty values are shown through TableRow.orPlaceholder, not as blank buttons.
        categoryHolder.setLabel(TableRow.orPlaceholder(article.getCategory()));
        storeHolder.setLabel(TableRow.orPlaceholder(article.getStore()));
        locationHolder.setLabel(TableRow.orPlaceholder(article.getLocation()));
        listHolder.setLabel(TableRow.orPlaceholder(article.getShoppingListName()));
        showPhoto();
    }

    private void showPhoto() {
        File file = Photo.getFileIfAllowed(article.getPhoto());
        // Clearing the bitmap first resets the view's current image, so setImageURI loads the file
        // again even when its path is unchanged, as after a rotation.
        photoView.setImageBitmap(null);
        if (file != null) photoView.setImageURI(Uri.fromFile(file));
        else photoView.setImageResource(DrawableIds.photoPlaceholder);
    }

    /**
     * Writes the fields into the template. A template needs a name that no other template has.
     * The row is handed back in AppState.templateRow.
     */
    private boolean saveArticle() {
        String name = TableStore.sanitize(nameField.getText().toString());
        // A blank name, or one that sanitize leaves empty, is refused with a toast and nothing is
        // written.
        if (name.isEmpty()) {
            ToastHelper.showTextRes(this, R.string.nameMissing);
            return false;
        }
        // Looks the name up. For example, when row 4 is edited and keeps the name Milk, the lookup
        // finds row 4 and the save goes on. If it finds row 7 instead, the name belongs to another
        // template and the save stops.
        Article other = new Article(name);
        if (other.hasId() && other.getRowId() != article.getRowId()) {
            ToastHelper.showTextRes(this, R.string.nameExists);
            return false;
        }
        article.setName(name);
        article.setQuantity(TableStore.sanitize(quantityField.getText().toString()));
        article.setCount(TableStore.sanitize(countField.getText().toString()));
        String price = TableStore.sanitize(priceField.getText().toString());
        // A typed price is parsed and formatted again, so it is stored in DataTable's number
        // format. An empty price stays empty instead of becoming a number.
        article.setPrice(price.isEmpty() ? "" : DataTable.formatFloat(DataTable.parseFloatValue(price)));
        article.setBarcode(TableStore.sanitize(barcodeField.getText().toString()));
        article.setMinStock(TableStore.sanitize(minStockField.getText().toString()));
        article.setWishStock(TableStore.sanitize(wishStockField.getText().toString()));
        article.setNotes(TableStore.sanitize(notesField.getText().toString()));
        article.setCategory(labelOf(categoryHolder));
        article.setStore(labelOf(storeHolder));
        article.setLocation(labelOf(locationHolder));
        String list = labelOf(listHolder);
        // A template on a shopping list is to be bought, as ItemPopup marks it when it adds one.
        if (!list.equals(article.getShoppingListName())) {
            article.setShoppingList(list);
            article.setBuy(list.isEmpty() ? "" : getString(ResourceIds2.buyMark));
            article.setSort("");
        }
        // The row is written before it is copied on and before its id is handed back, so the copy
        // and the caller both see the stored state.
        article.save();
        ProductCopier.syncTempToOwn(article);
        AppState.templateRow = article.getRowId();
        AppState.enableSaving();
        return true;
    }

    /**
     * Kind 0 to 2 give each entry its sub-entries from the matching store, and kind 3 (shopping
     * lists) gets none. The clear item comes first, so a value can also be removed.
     */
    private void showPicker(ButtonHolder holder, String[] names, int kind) {
        PopupMenuHelper popup = new PopupMenuHelper(holder, true);
        popup.addClearItem();
        if (names != null) {
            for (String name : names) {
                String[] subItems = null;
                if (kind == 0) subItems = new PrimaryStore(name).getNames();
                else if (kind == 1) subItems = new SecondaryStore(name).getNames();
                else if (kind == 2) subItems = new ItemStore(name).getValues();
                popup.addItemOrSubMenu(name, subItems);
            }
        }
        popup.show();
    }

    private void rotatePhoto(int angle) {
        Photo wrapper = new Photo(article.getPhoto());
        // Only a photo that Photo accepts as valid is rotated; otherwise the tap does nothing.
        if (wrapper.isValid()) {
            wrapper.applyRotationToFeature(this, article, angle);
            showPhoto();
        }
    }

    /**
     * The template is saved before the camera or the picker opens, so the photo is attached to a
     * stored row.
     */
    private void showPhotoMenu() {
        PopupMenu popup = new PopupMenu(this, photoView);
        popup.getMenuInflater().inflate(IdResourceIds.menuPhotoPopup, popup.getMenu());
        // Decided once when the menu opens. Show, rotate and delete are hidden for a template
        // without a photo.
        boolean hasPhoto = !article.getPhoto().isEmpty();
        popup.getMenu().findItem(ResourceIds.photoShow).setVisible(hasPhoto);
        popup.getMenu().findItem(ResourceIds.photoRotateRight).setVisible(hasPhoto);
        popup.getMenu().findItem(ResourceIds.photoRotateLeft).setVisible(hasPhoto);
        popup.getMenu().findItem(ResourceIds.photoDelete).setVisible(hasPhoto);
        popup.setOnMenuItemClickListener(item -> {
            int action = item.getItemId();
            if (action == ResourceIds.photoShow) {
                ImageDialog.showTemplateImage(this, article);
            } else if (action == ResourceIds.photoCamera || action == ResourceIds.photoPick) {
                // When photos are not enabled, a template that already has one may still replace
                // it. Only adding a first photo is refused with the limit toast.
                if (!Photo.isEnabled() && !hasPhoto) {
                    ToastHelper.showTextResFormatted(this, ResourceIds2.photoLimit, "10");
                } else if (saveArticle()) {
                    if (action == ResourceIds.photoPick) {
                        Photo.startImagePicker(this, this);
                    } else if (!pendingPhoto) {
                        pendingPhoto = true;
                        Photo.takePhoto(this, this);
                    }
                }
            } else if (action == ResourceIds.photoRotateRight) {
                rotatePhoto(90);
            } else if (action == ResourceIds.photoRotateLeft) {
                rotatePhoto(-90);
            } else if (action == ResourceIds.photoDelete) {
                // The old file name is kept and the cleared row is saved and copied on before the
                // file check. This way deleteIfUnreferenced sees that this template no longer
                // refers to it.
                String photo = article.getPhoto();
                article.setPhoto("");
                article.save();
                ProductCopier.syncTempToOwn(article);
                Photo.deleteIfUnreferenced(photo);
                showPhoto();
            }
            return true;
        });
        popup.show();
    }

    /**
     * Request 1 is a camera thumbnail, 3 a full camera image and 2 the image picker, as Photo
     * starts them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // article is null when onCreate ended early. A cancelled result also clears the pending
        // flag.
        if (article == null || resultCode != RESULT_OK) {
            pendingPhoto = false;
            return;
        }
        Bitmap image = null;
        // A thumbnail is taken only while a camera start is pending and the result carries extras.
        if (requestCode == 1 && pendingPhoto && intent != null && intent.getExtras() != null) {
            image = (Bitmap) intent.getExtras().get("data");
        } else if (requestCode == 3 && pendingPhoto) {
            // A full image is read back from the path ShareFiles recorded last.
            image = Photo.loadScaled(this, ShareFiles.getLastPath());
        } else if (requestCode == 2 && intent != null) {
            // The picker needs no pending flag, only a result intent.
            image = Photo.decodePickedScaled(this, intent);
        }
        pendingPhoto = false;
        if (image != null) {
            Photo.saveToFeature(this, article, image);
            showPhoto();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("aTemplate", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        setContentView(R.layout.activity_template);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without the template table no row can be read, so the screen closes before building an
        // Article.
        if (Article.repository == null) {
            finish();
            return;
        }
        // On recreation the bundle wins. A new template saved before the recreation then reopens
        // as its stored row instead of as a new one.
        if (savedInstanceState != null) rowId = savedInstanceState.getInt("row", rowId);
        article = rowId >= 0 ? new Article(rowId) : new Article();
        setTitle(article.hasId() ? getString(R.string.templatesEditTemplate, article.getName())
                : getString(R.string.templatesNewTemplate));

        nameField = findViewById(R.id.tplName);
        quantityField = findViewById(R.id.tplQuantity);
        countField = findViewById(R.id.tplCount);
        priceField = findViewById(R.id.tplPrice);
        barcodeField = findViewById(R.id.tplBarcode);
        minStockField = findViewById(R.id.tplMinStock);
        wishStockField = findViewById(R.id.tplWishStock);
        notesField = findViewById(R.id.tplNotes);
        photoView = findViewById(R.id.tplPhoto);
        categoryHolder = new ButtonHolder((Button) findViewById(R.id.tplCategory));
        storeHolder = new ButtonHolder((Button) findViewById(R.id.tplStore));
        locationHolder = new ButtonHolder((Button) findViewById(R.id.tplLocation));
        listHolder = new ButtonHolder((Button) findViewById(R.id.tplList));
        // The EditTexts restore typed text from their own saved state, so showArticle runs only on
        // a first start and would otherwise overwrite those edits. The photo is drawn in both
        // cases.
        if (savedInstanceState == null) showArticle();
        else showPhoto();

        // The button's tag is expected to hold its ButtonHolder, which the picker writes the
        // chosen label into.
        categoryHolder.getButton().setOnClickListener(v ->
                showPicker((ButtonHolder) v.getTag(), PrimaryStore.listKeys(), 0));
        storeHolder.getButton().setOnClickListener(v ->
                showPicker((ButtonHolder) v.getTag(), SecondaryStore.listKeys(), 1));
        locationHolder.getButton().setOnClickListener(v ->
                showPicker((ButtonHolder) v.getTag(), ItemStore.getAll(), 2));
        listHolder.getButton().setOnClickListener(v ->
                showPicker((ButtonHolder) v.getTag(), ProductStore.listAll(), 3));
        photoView.setOnClickListener(v -> showPhotoMenu());
        // The screen closes only after a successful save. A refused save leaves it open with its
        // toast.
        findViewById(R.id.tplSave).setOnClickListener(v -> {
            if (saveArticle()) finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A template that was never saved is stored as -1 and reopens as a new template.
        if (article != null) outState.putInt("row", article.hasId() ? article.getRowId() : -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the background save whenever the screen leaves the foreground.
        SaveTask.startSave(this);
    }
}
