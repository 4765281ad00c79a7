package de.ixledex.Vorrat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.BundleCursor;
import app.pantry.CsvTransfer;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ExportHelper;
import app.pantry.GlobalEdits;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductStore;
import pantry.R;
import app.pantry.TableRow;
import app.pantry.TableStore;

// -----------------------------------------------------------------------------------------------
// Einkaufslisten Verwaltung
//

public class activity_einkaufsliste extends AppCompatActivity
{
	/**
	 * Read once when the activity is constructed, so AppState.pendingListName must be set before
	 * this activity is started.
	 */
	private String list_name = AppState.pendingListName;	// Einkaufslistenname
	boolean modified = false;									// Zustand (veraendert oder nicht)
	ProductStore liste;									// Einkaufsliste
	String cur_name;										// Aktueller Name
	LayoutInflater inflater;									// Layout Inflater
	LinearLayout row_container;									// Container fuer alle Artikelzeilen

	EditText name_field;										// Eintragsfeld Name
	Button picker_button;									// Button fuer Einkaufslisten-Listenauswahl
	String[] picker_items;								// Liste der Einkaufslisten fuer Auswahl
	ButtonHolder picker_holder;								// ButtonHolder fuer den Picker-Button
	String[] saved_items;									// Liste der Artikelnamen aus gespeicherter Einkaufsliste

	/**
	 * One watcher is shared by the name field and every row. Programmatic setText calls also fire
	 * it, which is why callers reset modified afterwards.
	 */
	private final TextWatcher textwatcher = new TextWatcher()
	{
		// Any edit marks the list as changed and disables saving until Done, openList or a state
		// restore enables it again.
		public void afterTextChanged(Editable s) { AppState.disableSaving(); modified = true; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};


	// Aktuelle Zeilen in die Liste uebernehmen, bei ungueltigem Namen abbrechen
	private boolean saveRows()
	{
		// If cur_name cannot be set as the name, a toast names it and nothing further is checked or saved.
		if(!liste.setName(cur_name))
		{
			ToastHelper.showTextResFormatted( this, R.string.n0_erase, cur_name);
			return false;
		}

		liste.clearCells();

		// Empty rows are skipped. The first row whose sanitized name fails liste.addIfAbsent gets
		// a toast, has its text replaced by liste.makeUniqueName(name), and stops the save with
		// false.
		for(int i = 0; i < row_container.getChildCount(); i++)
		{
			RelativeLayout elem = (RelativeLayout)row_container.getChildAt(i);
			EditText elem_text = elem.findViewById(R.id.item_text);
			String name = TableStore.sanitize(elem_text.getText().toString());
			if(name.isEmpty()) continue;
			if(liste.addIfAbsent(name)) continue;

			// Original Name wieder setzen
			ToastHelper.showTextResFormatted( this, R.string.n0_erase, name);
			String o_name = liste.makeUniqueName(name);
			elem_text.setText(o_name);
			return false;			
		}
		return true;
	}

	// -------------------------------------------------------------------------------------------
	// Neue Einkaufsliste Laden
	// => Die Artikelzeilen werden aus der gewaehlten Liste neu angelegt

	private void openList()
	{
		String new_list = name_field.getText().toString();
		// The placeholder name never opens a list.
		if(new_list.equals(TableRow.placeholder())) return;

		ProductStore src = new ProductStore(new_list);
		// Nothing changes when no list of that name is stored, so the typed name stays in the
		// field.
		if(!src.isStored()) return;

		String n = src.getLabel();
		name_field.setText(n);

		list_name = n;
		setListTitle(n);
		liste = src;					// Aktuelle Liste setzten
		saved_items = src.getNames();	// Artikelzeilen wieder herstellen
		row_container.removeAllViews();		// Einkaufslisten Layout loeschen
		populateRows();						// und neu anlegen
		modified = false;	// Wir haben gerade nichts veraendert
		AppState.enableSaving();
	}


	// -------------------------------------------------------------------------------------------
	// Artikeleintrag hinzufuegen
	private void fillFirstEmptyRow(String name)
	{
		// The name field is filled first when it is empty. Otherwise the first row whose sanitized
		// text is empty gets the name. If no row is empty, the name is dropped and no row is
		// added.
		EditText name_edit = name_field;	// Zuerst das Namensfeld pruefen
		if(name_edit != null && name_edit.getText().toString().isEmpty())
		{
			name_field.setText(name);
			return;
		}
		
		for(int i = 0; i < row_container.getChildCount(); i++)
		{
			RelativeLayout elem = (RelativeLayout)row_container.getChildAt(i);
			EditText elem_text = elem.findViewById(R.id.item_text);
			String t = TableStore.sanitize(elem_text.getText().toString());
			if(t.isEmpty())
			{
				elem_text.setText(name);
				return;
			}
		}
	}


	// -------------------------------------------------------------------------------------------
	// Bestehende Einkaufsliste Laden
	private void populateRows()
	{
		// A null saved_items gives only the empty rows. For example, 4 saved items produce 10
		// rows.
		int count = (saved_items != null ) ? saved_items.length : 0;

		// Alle Artikel der Einkaufsliste anzeigen
		for(int i = 0; i < count; i++)
		{
			EditText t = addRow();
			t.setText(saved_items[i]);
		}

		final int emptyRows = 6;
		for(int i = 0; i < emptyRows; i++) addRow();
	}


	// -------------------------------------------------------------------------------------------
	// Einkaufslistenzeile Hizufuegen
	private EditText addRow()
	{
		// The row is inflated without a parent and then appended, so it is always added at the end
		// of row_container.
		RelativeLayout elem = (RelativeLayout)inflater.inflate(R.layout.row_einkaufsliste, null);
		EditText elem_text = elem.findViewById(R.id.item_text);
		row_container.addView(elem);
		// The watcher is attached before any caller sets text, so filling a row marks the list as
		// modified.
		elem_text.addTextChangedListener(textwatcher);
		elem_text.setHint(R.string.hn0_shoppingitem);
		return elem_text;
	}

	// Neuen Listennamen setzen
	private void setListTitle(String list_name)
	{
		setTitle(getString(R.string.n0_ekmenu, list_name));
	}


	// Die Vorlagen der Liste auswaehlen, nach Kaufort geordnet wie der Export sie gruppiert
	private void selectListItems()
	{
		Article.repository.selectAllRows(true);
		Article.repository.filterMatches(11, list_name);
		Article.repository.sortByTwoColumns(4, 0);
	}

	// -------------------------------------------------------------------------------------------
	// Aktivity wechseln
	private void openActivity(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startSpeechRecognition()
	{
		// Uses the speech recognizer action and extras by their string names. Request code 3014
		// must match the check in onActivityResult.
		Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		intent.putExtra("android.speech.extra.PROMPT", getString(R.string.hn0_speechreq));
		intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
		try
		{
			startActivityForResult(intent, 3014);
		}
		catch(ActivityNotFoundException a)
		{
			ToastHelper.showTextRes(this, R.string.hn0_nospeech);
		}
	}

	@Override 
	@SuppressWarnings("Deprecated")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3014)	// Bei Eingabe Ergebnis speichern
		{
			if(resultCode == Activity.RESULT_OK)
			{
				ArrayList<String> result_list = data.getStringArrayListExtra("android.speech.extra.RESULTS");
				// Only the first recognition result is used. A null result or one of length 0 or 1
				// (for example "a") is ignored.
				String token = TableStore.capitalize(result_list.get(0));
				if(token != null && !(token.length() <= 1))
				{
					fillFirstEmptyRow(token);
				}
			}
		}
	}
	

	// -------------------------------------------------------------------------------------------
	// onCreate() Methode

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Thema anwenden
		LocaleHelper.applyTheme(this);
		// The theme is applied before super.onCreate so the views are inflated with it.
		super.onCreate(savedInstanceState);
		if(TableStore.debug) Logger.debug("aEKliste", "onCreate");

		// Display Werte uebernehmen
		DisplaySettings.applyDisplaySettings(this);

		// Layout setzen
		setContentView(R.layout.activity_einkaufsliste);

		// Edge-to-Edge fuer Navigation
		EdgeToEdgeHelper.setupSystemBars(this, true, true);

		// Toolbar setzen
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// ActionBar einstellen
		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null)
		{
			if(Vorrat.showActionBar)
			{
				actionbar.setDisplayShowTitleEnabled(true);
				actionbar.setDisplayShowHomeEnabled(false);
				actionbar.setDisplayHomeAsUpEnabled(true);
			}
		}


		// MUSS MINDESTENS NACH DEM SETZEN DER ACTIVITY sein!
		row_container = findViewById(R.id.item_container);
		
		inflater = getLayoutInflater();

		Button save_button = findViewById(R.id.button_done);
		name_field = findViewById(R.id.list_name);
		picker_button = findViewById(R.id.button_pick_list);
		
		// Datenbank nicht geoeffnet?
		if(ProductStore.db == null)
		{
			finish();
			return;
		}

		// Liste auslesen, Falls eine uebergeben wurde
		String list_label;
		if(list_name != null && !list_name.isEmpty())
		{
			liste = new ProductStore(list_name);

			// Liste existiert?
			if(liste.isStored())
			{
				saved_items = liste.getNames();
				list_label = list_name;
				name_field.setText(list_label);
			}

			// Oder eine Neue
			else
			{
				// A name with no pending data opens an empty new list, but list_name keeps the
				// given name.
				liste = new ProductStore();
				saved_items = null;
				list_label = getString(R.string.n0_newlist);
			}
		}
		else
		{
			list_name = "";
			liste = new ProductStore();
			saved_items = null;
			list_label = getString(R.string.n0_newlist);
		}
		setListTitle(list_label);


		// Button Plus gedrueckt -> n neue Zeilen anlegen
		FloatingActionButton fab_plus = findViewById(R.id.fab_add_rows);
		fab_plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final int newRows = 6;
				for(int i = 0; i < newRows; i++) addRow();
			}
		});

		// Button Micro gedrueckt -> Spracheingabe
		FloatingActionButton fab_speech = findViewById(R.id.fab_speech);
		fab_speech.setOnClickListener(v -> startSpeechRecognition());

		// Spracheingabe-Button je nach Einstellung
		if(Vorrat.hideSpeechButton)
		{
			fab_speech.hide();					 
		}

		// Listenname mit '-' am Anfang
		if(list_name.startsWith("-"))
		{
			fab_plus.hide();
			fab_speech.hide();					 
		}


		// Einkaufsliste laden
		populateRows();

		// Button Fertig gedrueckt
		save_button.setOnClickListener(v -> {
			// With no changes the activity is finished and the handler stops here.
			if(!modified) { finish(); return; }

			cur_name = TableStore.sanitize(name_field.getText().toString());
			// An empty sanitized name leaves the activity open and saves nothing.
			if(cur_name.isEmpty()) return;

			if(saveRows())		// Alles uebernommen?
			{
				// Gibt es bereits einen Listennamen? Artikeln nach dem neuen Listennamen umbenennen

				if(!list_name.isEmpty())
				{
					String old_key = new ProductStore(list_name).getLabel();
					// A renamed existing list has its items moved to the new name once the rows
					// are checked, before they are saved.
					if(!cur_name.equals(old_key))
					{
						GlobalEdits.changeShoppingItem(old_key, cur_name, true);
					}
				}

				// Listenname beginnt mit '-'
				if(cur_name.startsWith("-"))
				{
					liste.clearCells();
				}
				liste.saveAll();			// Gesamte Liste speichern
				AppState.enableSaving();
				finish();
			}
		});

		// Listenname wurde veraendert
		name_field.addTextChangedListener(textwatcher);
		name_field.setOnFocusChangeListener((v, hasFocus) -> {
			 if(!hasFocus)
			 {
				 // Only new lists try to open an existing list by the typed name when the field
				 // loses focus.
				 if(list_name.isEmpty()) openList();
			 }
		});

		// Picker nur bei neuen Listen
		if(list_name.isEmpty())
		{
			// Picker-Button initialisieren
			picker_holder = new ButtonHolder(picker_button);
			// The picker lists all stores each time it is opened. Picking one fills the name field
			// and opens it.
			picker_holder.getView().setOnClickListener(v -> {
				picker_items = ProductStore.listAll();
				PopupMenuHelper popup_menu = new PopupMenuHelper((ButtonHolder)v.getTag(), false);
				popup_menu.addItems(picker_items);
				popup_menu.setOnSelectListener(clicked -> {
					String product = clicked.getSelectedLabel();
					name_field.setText(product);
					openList();
				});
				popup_menu.show();
			});
		}

		// Keine Picker vorhanden
		else 
		{
			picker_button.setVisibility(View.INVISIBLE); 
		}
		// populateRows set row texts through the watcher, so the loaded state is marked unmodified
		// and saving is enabled again.
		modified = false;
		AppState.enableSaving();
	}

	// -------------------------------------------------------------------------------------------
	//	Menue erzeugen

	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		getMenuInflater().inflate(R.menu.m_ekliste, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(TableStore.debug)
		{
			CharSequence id_string = item.getTitle();
			if(id_string != null) Logger.debug("aEKliste", "menu: " + id_string.toString());       
		}

		// Get the ID of the selected item
		int id = item.getItemId();

		if(id == R.id.menu_help)
		{
			HelpDialogFragment.show(this, R.string.n0_helpekliste);
    	} 


		// Menuepunkte
		else if(id == android.R.id.home)
		{
			// ActionBar Home/Up Button pressed
			finish();
			// Home returns here, while the other handled items fall through to the shared return
			// true.
			return true;
		}


		// Liste exportieren
		else if(id == R.id.menu_print)
		{
			// Print and CSV export differ only in the fourth argument. Both do nothing for a list
			// without a name.
			if(!list_name.isEmpty()) { selectListItems(); ExportHelper.exportItems(this, list_name, -2, true, false); }
		}

		// Einkaufsliste nach Katreihenfolge sortieren
		else if(id == R.id.menu_sort_categories)
		{
	        AppState.resetState();
			// The name is set after resetState, because the target activity reads pendingListName
			// when it is constructed.
			AppState.pendingListName = list_name;			// Listennamen setzen
			openActivity(activity_katreihenfolge.class);		// Activitywechsel
		}

		// Liste exportieren
		else if(id == R.id.menu_export_csv)
		{
			if(!list_name.isEmpty()) { selectListItems(); ExportHelper.exportItems(this, list_name, -2, false, false); }
		}

		// Liste als CSV-Datei exportieren
		else if(id == R.id.menu_export_external)
		{
			if(!list_name.isEmpty()) CsvTransfer.exportItems(this, list_name, false);
		}

		// Liste loeschen
		else if(id == R.id.menu_delete_list)
		{
			if(!list_name.isEmpty())
			{
				// Clears the list's label on its items, then closes. A nameless list just closes.
				GlobalEdits.changeShoppingItem(liste.getLabel(), "", false);
				AppState.enableSaving();
			}
			finish();
		}

		// Ganze Einkaufsliste loeschen (mit Rueckfrage)
		else if(id == R.id.menu_delete_all)
		{
			final activity_einkaufsliste activity = this;
			// The whole list is deleted only after confirmation.
			new ConfirmDialog(this, R.string.n0_deleteek, () -> {
				GlobalEdits.deleteShoppingList(activity.liste);
				AppState.enableSaving();
				activity.finish();
			});
		}
        else return super.onOptionsItemSelected(item);
        return true;
    }

	@Override
	public void onPause()
	{
		if(TableStore.debug) Logger.debug("aEKliste", "onPause");
		// The save message is shown before the activity pauses.
		AppState.showSaveMessage(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Edge-to-Edge nach Rueckkehr wieder setzen
		EdgeToEdgeHelper.setupSystemBars(this, true, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if(!Vorrat.exportAvailable)
		{
			MenuItem set_item = menu.findItem(R.id.menu_export_external);
			if(set_item != null) set_item.setVisible(false);
			set_item = menu.findItem(R.id.menu_share);
			if(set_item != null) set_item.setVisible(false);
			set_item = menu.findItem(R.id.menu_delete_all);
			// When export is unavailable, delete-all is hidden only for a list without a name.
			if(set_item != null && list_name.isEmpty()) set_item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	// -------------------------------------------------------------------------------------------
	// Zustandsrestaurierung
	//
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(TableStore.debug) Logger.debug("aEKliste", "onRestoreInstance");

		super.onRestoreInstanceState(savedInstanceState);

		// Zum Auslesen, muss ein Cursor erzeugt werden
		BundleCursor cursor = new BundleCursor(savedInstanceState);

		// Zustand herstellen
		list_name = cursor.readString();
		if(!list_name.isEmpty())
		{
			ProductStore saved = new ProductStore(list_name);
			if(saved.isStored()) liste = saved;
		}
		final boolean was_modified = cursor.readBoolean();
		modified = was_modified;
		final int row_count = cursor.readInt();
		cursor.readEditText(name_field);

		// Alle vorhandenen Zeilen einlesen
		final int saved_count = row_container.getChildCount();

		// Vorhandene Views befuellen
		for(int i = 0; i < saved_count; i++)
		{
			RelativeLayout elem = (RelativeLayout)row_container.getChildAt(i);
			if(elem == null)
			{
				if(TableStore.debug) Logger.debug("aEKliste", "elem null " + i);
				continue;
			}

			EditText elem_text = elem.findViewById(R.id.item_text);
			if(elem_text == null)
			{
				if(TableStore.debug)Logger.debug("aEKliste", "elem_text null " + i);
				continue;
			}
			cursor.readEditText(elem_text);
		}

		// Wenn noch weitere Views vorhanden waren, welche nicht schon existieren, hinzufuegen
		for(int i = saved_count; i < row_count; i++) 
		{
			EditText elem_text = addRow();
			cursor.readEditText(elem_text);
		}

		// Das "modified" Flag erneut setzen, 
		// da das Setzen der Texte ueber den TextWatcher das Flag veraendert hat. 
		modified = was_modified;

		// Saving stays disabled while restored edits are unsaved.
		if(modified) AppState.disableSaving();
		else AppState.enableSaving();
	}

	// Statusspeicherung
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		if(TableStore.debug) Logger.debug("aEKliste", "onSaveInstance");
		super.onSaveInstanceState( savedInstanceState );

		// Zum Einschreiben, muss ein Cursor erzeugt werden
		BundleCursor cursor = new BundleCursor(savedInstanceState);

		// Aktuelle Einkaufsliste speichern
		final int row_count = row_container.getChildCount();
		// This write order must match the reads in onRestoreInstanceState.
		cursor.writeString(list_name).writeBoolean(modified)
			  .writeInt(row_count).writeEditText(name_field);

		// Alle Zeilen durchlaufen
		for(int i = 0; i < row_count; i++)
		{
			RelativeLayout elem = (RelativeLayout)row_container.getChildAt(i);
			if(elem == null)
			{
				if(TableStore.debug) Logger.debug("aEKliste", "elem null " + i);
				continue;
			}

			// Aktuelle Werte holen
			EditText elem_text = elem.findViewById(R.id.item_text);
			if(elem_text == null)
			{
				if(TableStore.debug) Logger.debug("aEKliste", "elem_text null " + i);
				continue;
			}
			cursor.writeEditText(elem_text);
		}
	}
} // activity_einkaufsliste
