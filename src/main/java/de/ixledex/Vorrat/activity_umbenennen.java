/*
 * Renames a category, template, store or product name everywhere in the data. The user first picks
 * one of four types from a popup. That choice clears both name fields and rebinds the old-name and
 * new-name buttons to popups listing the names held by the matching store. When the old-name field
 * loses focus, a toast reports how many rows in a table column match that name, ignoring case.
 * Saving sanitizes both names and, if they are non-empty and differ, calls the GlobalEdits change
 * for that type and then the store's own rename. The type is always read back from the picker
 * button's text, so all branches depend on that label matching one of the AppState constants.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.GlobalEdits;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SecondaryStore;
import app.pantry.TableRow;
import app.pantry.TableStore;

public class activity_umbenennen extends androidx.appcompat.app.AppCompatActivity {
    androidx.appcompat.app.ActionBar actionBar;

    ButtonHolder typePicker;
    EditText oldNameField;
    ButtonHolder oldNameButton;
    EditText newNameField;
    ButtonHolder newNameButton;
    Button saveButton;

    String[] typeNames;

    /**
     * The toast is anchored on the type picker's view and formatted with the type name.
     */
    private void showMessage(String typeName) {
        ToastHelper.showViewTextResFormatted(typePicker.getView(), ResourceIds2.renamedMessage, typeName);
    }

    private void updateTitle() {
        this.setTitle(getString(ResourceIds2.renameTitle));
    }

    /**
     * Callers must add all items first, because the menu is shown right after the select listener
     * is set.
     */
    private void bindChoices(PopupMenuHelper menu, EditText target) {
        menu.setOnSelectListener(item -> target.setText(item.getSelectedLabel()));
        menu.show();
    }

    /**
     * Each bind method replaces the trigger's click listener, so rebinding after a new type choice
     * drops the previous popup source. On every click the key list is read fresh. A null list
     * shows no menu. The cast requires the clicked view's tag to be its ButtonHolder.
     */
    private void bindProductItems(ButtonHolder trigger, EditText target) {
        trigger.getView().setOnClickListener(view -> {
            String[] lists = ProductStore.listAll();
            if (lists == null) return;
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), false);
            for (int i = 0; i < lists.length; i++) {
                ProductStore list = new ProductStore(lists[i]);
                menu.addItemOrSubMenu(lists[i], list.getNames());
            }
            bindChoices(menu, target);
        });
    }

    /**
     * Same pattern as bindProductItems, filled from PrimaryStore keys and their names.
     */
    private void bindCategoryItems(ButtonHolder trigger, EditText target) {
        trigger.getView().setOnClickListener(view -> {
            String[] names = PrimaryStore.listKeys();
            if (names == null) return;
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), false);
            for (int i = 0; i < names.length; i++) {
                PrimaryStore option = new PrimaryStore(names[i]);
                menu.addItemOrSubMenu(names[i], option.getNames());
            }
            bindChoices(menu, target);
        });
    }

    /**
     * Same pattern, filled from SecondaryStore keys and their names.
     */
    private void bindListItems(ButtonHolder trigger, EditText target) {
        trigger.getView().setOnClickListener(view -> {
            String[] lists = SecondaryStore.listKeys();
            if (lists == null) return;
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), false);
            for (int i = 0; i < lists.length; i++) {
                SecondaryStore list = new SecondaryStore(lists[i]);
                menu.addItemOrSubMenu(lists[i], list.getNames());
            }
            bindChoices(menu, target);
        });
    }

    /**
     * Same pattern, but ItemStore exposes its entries through getValues rather than getNames.
     */
    private void bindTemplateItems(ButtonHolder trigger, EditText target) {
        trigger.getView().setOnClickListener(view -> {
            String[] groups = ItemStore.getAll();
            if (groups == null) return;
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), false);
            for (int i = 0; i < groups.length; i++) {
                ItemStore group = new ItemStore(groups[i]);
                menu.addItemOrSubMenu(groups[i], group.getValues());
            }
            bindChoices(menu, target);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("aRename", "onCreate");

        DisplaySettings.applyDisplaySettings(this);
        setContentView(ResourceIdsOne.layoutRename);

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        // Toolbar setup
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar is only adjusted when it exists and Vorrat.showActionBar is set.
            if (Vorrat.showActionBar) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        
        saveButton = findViewById(ResourceIds.buttonRename);
        typePicker = new ButtonHolder((Button) findViewById(ResourceIds.buttonRenameType));
        oldNameField = findViewById(ResourceIds.editOldName);
        oldNameButton = new ButtonHolder((Button) findViewById(ResourceIds.buttonOldName));
        newNameButton = new ButtonHolder((Button) findViewById(ResourceIds.buttonNewName));
        newNameField = findViewById(ResourceIds.editNewName);
        
        // The order here is the order shown in the type popup. The same four constants are
        // compared in three chains below.
        typeNames = new String[] {
            AppState.TYPE_CATEGORY,
            AppState.TYPE_TEMPLATE,
            AppState.TYPE_STORE,
            AppState.TYPE_PRODUCT
        };
        
        // While the picker shows this placeholder, no type matches. Focus loss then returns early,
        // and save passes the empty check but falls through every branch.
        typePicker.setLabel(TableRow.placeholder());
        typePicker.getView().setOnClickListener(view -> {
            PopupMenuHelper menu = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menu.addItems(typeNames);
            menu.setOnSelectListener(item -> {
                // Both fields are cleared so that a name typed for the previous type is not
                // renamed under the new one.
                oldNameField.setText("");
                newNameField.setText("");
                String type = typePicker.getText().toString();
                if (type.equals(AppState.TYPE_CATEGORY)) {
                    bindCategoryItems(oldNameButton, oldNameField);
                    bindCategoryItems(newNameButton, newNameField);
                } else if (type.equals(AppState.TYPE_TEMPLATE)) {
                    bindTemplateItems(oldNameButton, oldNameField);
                    bindTemplateItems(newNameButton, newNameField);
                } else if (type.equals(AppState.TYPE_STORE)) {
                    bindListItems(oldNameButton, oldNameField);
                    bindListItems(newNameButton, newNameField);
                } else if (type.equals(AppState.TYPE_PRODUCT)) {
                    bindProductItems(oldNameButton, oldNameField);
                    bindProductItems(newNameButton, newNameField);
                }
            });
            menu.show();
        });
        
        // Only the moment focus is lost counts. An empty name after sanitizing shows nothing.
        oldNameField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            String oldName = TableStore.sanitize(oldNameField.getText().toString());
            if (!oldName.isEmpty()) {
                String type = typePicker.getText().toString();
                int updateCount = 0;
                if (type.equals(AppState.TYPE_CATEGORY)) {
                    // selectAllRows(true) is called right before each filterIgnoreCase, and the count
                    // is read only after that call. Categories, templates and stores query
                    // ProductItem.database, each with its own column. Products query
                    // Article.repository.
                    ProductItem.database.selectAllRows(true);
                    ProductItem.database.filterIgnoreCase(7, oldName);
                    updateCount = ProductItem.database.getSelectedCount();
                } else if (type.equals(AppState.TYPE_TEMPLATE)) {
                    ProductItem.database.selectAllRows(true);
                    ProductItem.database.filterIgnoreCase(5, oldName);
                    updateCount = ProductItem.database.getSelectedCount();
                } else if (type.equals(AppState.TYPE_STORE)) {
                    ProductItem.database.selectAllRows(true);
                    ProductItem.database.filterIgnoreCase(8, oldName);
                    updateCount = ProductItem.database.getSelectedCount();
                } else if (type.equals(AppState.TYPE_PRODUCT)) {
                    Article.repository.selectAllRows(true);
                    Article.repository.filterIgnoreCase(11, oldName);
                    updateCount = Article.repository.getSelectedCount();
                } else {
                    return;
                }
                // Example: if three rows match "milk" for the category type, the message is
                // formatted with (3, category type, "milk").
                ToastHelper.showViewText(typePicker.getView(), getString(
                    ResourceIds2.matchCountMessage, updateCount, type, oldName));
            }
        });
        
        saveButton.setOnClickListener(view -> {
            String type = typePicker.getText().toString();
            // An empty label skips saving, but the placeholder label does not count as empty.
            if (type.isEmpty()) return;
            String oldName = TableStore.sanitize(oldNameField.getText().toString());
            String newName = TableStore.sanitize(newNameField.getText().toString());
            // The equality test is exact. Names that differ only in case still go through, even
            // though the match count above ignores case.
            if (oldName.isEmpty() || newName.isEmpty() || oldName.equals(newName)) return;
            // In every branch the global change runs before the store rename, and the toast is
            // shown only after both.
            if (type.equals(AppState.TYPE_CATEGORY)) {
                GlobalEdits.changeCategory(oldName, newName);
                PrimaryStore.renameValue(oldName, newName);
                showMessage(type);
            } else if (type.equals(AppState.TYPE_TEMPLATE)) {
                GlobalEdits.changeStorage(oldName, newName);
                ItemStore.update(oldName, newName);
                showMessage(type);
            } else if (type.equals(AppState.TYPE_STORE)) {
                // The third argument is always true here, because an empty newName already
                // returned above.
                GlobalEdits.changeStore(oldName, newName, !newName.isEmpty());
                SecondaryStore.renameValue(oldName, newName);
                showMessage(type);
            } else if (type.equals(AppState.TYPE_PRODUCT)) {
                GlobalEdits.changeShoppingItem(oldName, newName, !newName.isEmpty());
                ProductStore.update(oldName, newName);
                showMessage(type);
            }
        });

        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        // Returning true makes the inflated rename menu visible.
        inflater.inflate(ResourceIdsTwo.menuRename, menu);
        return true;
    }
    
  	@Override
   public boolean onOptionsItemSelected(MenuItem item) {
     	if (TableStore.debug) {
       	CharSequence menuTitle = item.getTitle();
       	if (menuTitle != null) Logger.debug("aRename", "menu: " + menuTitle.toString());
    	}
    	
     	// sprawdzenie elementu menu
       switch (item.getItemId()) {
       	// The up arrow is enabled in onCreate only when Vorrat.showActionBar is set. Pressing it
       	// just finishes this activity.
       	case android.R.id.home: // powrót
       		finish();
       		return true;
		        
       	default: 
       		return super.onOptionsItemSelected(item);
       }
   }
  	
  	@Override
  	public boolean onPrepareOptionsMenu(Menu menu) {
  		return super.onPrepareOptionsMenu(menu);
  	}

    @Override
    public void onResume() {
        if (TableStore.debug) Logger.debug("aRename", "onResume");
        super.onResume();
        // The system-bar setup is reapplied on each resume, with the same arguments as in
        // onCreate.
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
    }
}
