/*
 * Builds a diagnostic screen that, in onCreate, writes a plain-text dump into one TextView: eight
 * random strings with their hashes, every variable with its value, and the names held by each
 * item, secondary, primary and product store, product item and article. Each object is
 * constructed, printed and then saved or flushed before the next one is read. Three toolbar
 * buttons leave the screen: two start other activities with CLEAR_TOP, and one opens a category
 * popup built from PrimaryStore. onPause starts a background save, and the other lifecycle
 * overrides only log when TableStore.debug is set.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.CodeUtils;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_test extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Key lists read during onCreate. categoryNames is also overwritten each time showPopup runs.
     */
    String[] categoryNames;
    String[] listNames;
    String[] groupNames;
    String[] itemNames;
    
    /**
     * The only output target of the append helpers. It is assigned in onCreate before the first
     * append, so no helper may run earlier.
     */
    TextView output;
    
    androidx.appcompat.app.ActionBar actionBar;
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if target already runs in this task, the activities above
     * it are finished instead of another copy being stacked.
     */
    private void startActivityClearTop(Class target) {
    	Intent newActivity = new Intent(this, target);
    	newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(newActivity);
    }
    
    /**
     * Keys are re-read on every press, so the popup reflects categories added since onCreate. Each
     * key becomes an entry, or a submenu of that store's names. Picking from it resets AppState,
     * records the category and opens activity_kategorie.
     */
    private void showPopup(Button anchor) {
        PopupMenuHelper menu = new PopupMenuHelper(anchor);
        menu.setOnPlusListener(category -> {
            AppState.resetState();
            AppState.pickedCategory = category;
            startActivityClearTop(activity_kategorie.class);
        });
        categoryNames = PrimaryStore.listKeys();
        for (int i = 0; i < categoryNames.length; i++) {
            String[] subItems = new PrimaryStore(categoryNames[i]).getNames();
            menu.addItemOrSubMenu(categoryNames[i], subItems);
        }
        menu.show();
    }
    
    private void appendLine(String line) {
        output.append(line + "\n");
    }
    
    private void appendHeading(String title) {
        appendLine("    " + title);
    }
    
    /**
     * The heading is indented four spaces and each value eight. A null or empty array prints only
     * the heading.
     */
    private void appendSection(String heading, String[] values) {
        appendHeading(heading);
        if (values == null) return;
        for (int i = 0; i < values.length; i++) {
            appendLine("        " + values[i]);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is applied before super.onCreate and setContentView, so the layout below uses
	    // it.
	    LocaleHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
      if (TableStore.debug) Logger.debug("aTest", "onCreate");

      DisplaySettings.applyDisplaySettings(this);
      setContentView(ResourceIdsOne.layoutTest);

      EdgeToEdgeHelper.setupSystemBars(this, true, true);

      // Toolbar setup
      Toolbar toolbar = findViewById(ResourceIds.toolbar);
      setSupportActionBar(toolbar);
      actionBar = getSupportActionBar();
      
      // Categories button
      Button categoryButton = findViewById(ResourceIds.buttonCategories);
      categoryButton.setOnClickListener(v -> startActivityClearTop(activity_kategorien.class));
      
      // Category menu button
      Button categoryMenuButton = findViewById(ResourceIds.buttonCategoryMenu);
      categoryMenuButton.setOnClickListener(v -> showPopup((Button) v));
      
      // Templates button
      Button templateButton = findViewById(ResourceIds.buttonTemplates);
      templateButton.setOnClickListener(v -> startActivityClearTop(activity_templates.class));

      output = findViewById(ResourceIds.textTestOutput);
      
setTitle("test");
      
      // Random names
      appendLine("Random-Namen :");
      // Prints exactly eight lines, for count 1 through 8, each in the form "name   ->   hash".
      int count = 1;
      while (count <= 8) {
          String name = CodeUtils.randomString();
          appendLine(name + "   ->   " + CodeUtils.hash(name));
          count++;
      }
      
      // Variables
      appendLine(getString(ResourceIds2.headerVariables) + " :");
      // The record count is re-read on each pass. Each record supplies a name, and the value is
      // then looked up by that name through the static getVar.
      for (int i = 0; i < VariableStore.getRecordCount(); i++) {
          VariableStore var = new VariableStore(i);
          appendLine(var.getName() + " = " + VariableStore.getVar(var.getName()));
      }
      
      // Item stores
      appendLine(getString(ResourceIds2.headerItemStores) + " :");
      groupNames = ItemStore.getAll();
      for (int i = 0; i < groupNames.length; i++) {
          ItemStore item = new ItemStore(groupNames[i]);
          appendSection(groupNames[i], item.getValues());
          // Each store's names are read and printed before the store is saved.
          item.save();
      }
      
      // Secondary stores
      appendLine(getString(ResourceIds2.headerSecondaryStores) + " :");
      listNames = SecondaryStore.listKeys();
      for (int i = 0; i < listNames.length; i++) {
          SecondaryStore list = new SecondaryStore(listNames[i]);
          appendSection(listNames[i], list.getNames());
          list.save();
      }
      
      // Primary stores
      appendLine(getString(ResourceIds2.headerPrimaryStores) + " :");
      categoryNames = PrimaryStore.listKeys();
      for (int i = 0; i < categoryNames.length; i++) {
          PrimaryStore col = new PrimaryStore(categoryNames[i]);
          appendSection(categoryNames[i], col.getNames());
          col.save();
      }
      
      // Product stores
      appendLine(getString(ResourceIds2.headerProductStores) + " :");
      itemNames = ProductStore.listAll();
      for (int i = 0; i < itemNames.length; i++) {
          ProductStore list = new ProductStore(itemNames[i]);
          appendSection(itemNames[i], list.getNames());
          // Product stores are persisted through saveAll, not save like the other stores.
          list.saveAll();
      }
      
      // Product items
      appendLine(getString(ResourceIds2.headerProductItems) + " :");
      // The loop index is a position, not an id: lookupCount maps it to the argument the
      // ProductItem constructor takes. Only the name is printed, and then flush is called.
      for (int i = 0; i < ProductItem.getCountTotal(); i++) {
          ProductItem prod = new ProductItem(ProductItem.lookupCount(i));
          appendHeading(prod.getName());
          prod.flush();
      }
      
      // Articles
      appendLine(getString(ResourceIds2.headerArticles) + " :");
      // Article.currentId() is the upper bound, and getIntAt maps each position to the article's
      // constructor argument.
      for (int i = 0; i < Article.currentId(); i++) {
          Article article = new Article(Article.getIntAt(i));
          appendHeading(article.getName());
          article.save();
      }

		if (TableStore.debug) Logger.debug("aTest", "end test");
	
	}

	@Override
	public void onDestroy() {
		if (TableStore.debug) Logger.debug("aTest", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (TableStore.debug) Logger.debug("aTest", "onPause");
		
		// Daten retten
		SaveTask.startSave(this);
				
		super.onPause();
	}

	@Override
	public void onRestart() {
		if (TableStore.debug) Logger.debug("aTest", "onRestart");
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (TableStore.debug) Logger.debug("aTest", "onRestoreInstance");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		if (TableStore.debug) Logger.debug("aTest", "onResume");
		super.onResume();
		// Reapplies the same system-bar setup as onCreate, after the activity returns to the
		// foreground.
		EdgeToEdgeHelper.setupSystemBars(this, true, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (TableStore.debug) Logger.debug("aTest", "onSaveInstance");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		if (TableStore.debug) Logger.debug("aTest", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		if (TableStore.debug) Logger.debug("aTest", "onStop");
		super.onStop();
	}
}
