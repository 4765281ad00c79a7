/*
 * Edits the layout template text for one of three layout types. The type is chosen from a popup on
 * the type button, and the stored expanded layout for that type is loaded into the text field;
 * non-empty content locks the type button. The insert button puts a token from
 * LayoutTemplate.getTokenTable at the cursor, replacing any selection. Save writes the text
 * through LayoutTemplate.saveLayout only when a type is chosen and LayoutTemplate.isEnabled is
 * true, then closes. A text watcher disables app saving on user edits; it is detached while text
 * is set in code and reattached in onRestoreInstanceState after the framework restores the field.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.pantry.LayoutTemplate;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import pantry.R;
import app.pantry.SaveTask;
import app.pantry.TableStore;


public class activity_layoutkonf extends AppCompatActivity 
  {
  /**
   * Entry i of options corresponds to currentType i + 1, which is why 0 can mean "nothing chosen".
   */
  String options[]; // 3 layout type entries
  int currentType= 0; // selected type, 0 = none
  EditText fieldText; // EditText with layout template
  ButtonHolder btnSpinner; // type selection
  ButtonHolder btnControl; // insert token
  Button btnSave;

  ActionBar actionBar;


  /**
   * Warns only while LayoutTemplate reports the template as not enabled.
   */
  private void showInvalidWarning()
    {
    if (!LayoutTemplate.isEnabled())
      ToastHelper.showTextRes (this, R.string.infoAbbrechenWarn);
    }


  // --- watcher for any changes in these fields ----------------------
  private final TextWatcher textWatcher
    = new TextWatcher ()
    {
    @Override
    public void beforeTextChanged (final CharSequence seq, final int start,
                                   final int before, final int count) {}
    @Override
    public void onTextChanged (final CharSequence seq, final int start,
                               final int before, final int count) {}
    @Override
    public void afterTextChanged (final Editable edit) 
      { // update on any change
      // Any user edit disables saving until the save button enables it again.
      AppState.disableSaving();
      }
    };


  /**
   * Reads the text first and the type second, the order saveState wrote them. With a type
   * restored, the type stays locked and the field becomes editable; the watcher is attached later
   * in onRestoreInstanceState.
   */
  private void restoreState (final Bundle inState)
    { // when activity restored after system kill
    if (null != inState)
      {
      if (TableStore.debug)
        Logger.debug ("aUml", "restore(Create)");
      final BundleCursor bundle= new BundleCursor (inState);
      fieldText.setText (bundle.readString());
      currentType= bundle.readInt();
      if (currentType > 0)
        { // type selected
        btnSpinner.getButton().setEnabled (false); // don't change type
        fieldText.setEnabled (true);
        }
      }
    }


  /**
   * The write order, string then int, must match restoreState.
   */
  private void saveState (final Bundle outState)
    { // on system kill save window contents
    new BundleCursor (outState)
      .writeString (fieldText.getText().toString())
      .writeInt (currentType);
    }


  /**
   * Stores the field text unchanged through LayoutTemplate.
   */
  void saveValue()
    {
    LayoutTemplate.saveLayout (fieldText.getText().toString());
    }


  @Override
  protected void onCreate (final Bundle savedInstanceState)
    {
    LocaleHelper.applyTheme (this);
    super.onCreate (savedInstanceState);
    if (TableStore.debug) Logger.debug ("aUml", "onCreate");

    DisplaySettings.applyDisplaySettings (this);
    setContentView (R.layout.view_layoutkonf);

    fieldText= (EditText) findViewById (R.id.layoutText);
    btnSpinner= new ButtonHolder ((Button) findViewById (R.id.btnType));
    btnControl= new ButtonHolder ((Button) findViewById (R.id.btnInsert));
    btnSave= (Button) findViewById (R.id.btnSave);

    // On a fresh start the bundle is null and nothing is restored; this runs before any listener
    // or watcher is attached.
    restoreState (savedInstanceState); // repeatedly after configChange

    EdgeToEdgeHelper.setupSystemBars (this, true, true);
    final Toolbar actionbar= findViewById (R.id.toolbar);
    setSupportActionBar (actionbar);

    actionBar= getSupportActionBar();
    if (actionBar != null)
      {
      if (Vorrat.showActionBar)
        {
        actionBar.setDisplayShowTitleEnabled (true);
        actionBar.setDisplayShowHomeEnabled (false);
        actionBar.setDisplayHomeAsUpEnabled (true);
        }
      }


    // --- field definitions --------------------
    { // type selection entries
    // The position of each entry defines the layout type, so the order matters.
    options= new String[3];
    options[0]= getString (R.string.mnuLayoutAsk);
    options[1]= getString (R.string.mnuLayoutButt);
    options[2]= getString (R.string.mnuLayoutSelf);
    }


    btnSave.setOnClickListener (view ->
      { // save pressed
      // With a type and an enabled template it saves, re-enables saving and closes. With a type
      // but no enabled template it shows the warning. With no type chosen the press does nothing.
      if (currentType > 0)
        if (LayoutTemplate.isEnabled())
          {
          saveValue();
          AppState.enableSaving(); // es ist gespeichert
          finish(); // done
          return;
          }
        else // invalid
          showInvalidWarning();
      // else: disabled
      });


    btnSpinner.getButton().setOnClickListener (view  ->
      { // select layout type
      // The popup is anchored to the ButtonHolder taken from the pressed view's tag.
      final PopupMenuHelper popUpMenu= new PopupMenuHelper ((ButtonHolder) view.getTag(), true);
      popUpMenu.addItems (options);
      popUpMenu.setOnSelectListener (selectedItem -> 
        { // onSelect entry
        final String selected= selectedItem.getSelectedLabel();
        // The chosen label is matched back to its index. Example: picking the second entry gives
        // currentType 2 and loads stored layout 2.
        for (int i= 0; i < options.length; i++)
          {
          if (selected.equals (options [i]))
            { // select type
            currentType= i + 1;

            String newContent;
            // check for existing content
            if (currentType == 1)
              newContent= LayoutTemplate.loadExpandedLayout (1);
            else if (currentType == 2)
              newContent= LayoutTemplate.loadExpandedLayout (2);
            else
              newContent= LayoutTemplate.loadExpandedLayout (3);

            // Detaching the watcher keeps the text set in code from counting as an edit; it is
            // attached again right after.
            fieldText.removeTextChangedListener (textWatcher); // no change from loading
            if (!newContent.isEmpty())
              { // content saved?
              fieldText.setText (newContent);

              // Stored content locks the type; if nothing is stored, the field is cleared and
              // another type can still be chosen.
              btnSpinner.getButton().setEnabled (false); // don't change type
              }
            else
              fieldText.setText ("");

            fieldText.setEnabled (true);
            fieldText.addTextChangedListener (textWatcher); // -listen for changes
            return;
            }
          }
          }
        );
      popUpMenu.show();
      });

    btnControl.getButton().setOnClickListener (view -> 
      { // insert token at cursor
      // Tokens can only be inserted once a type has been chosen.
      if (currentType > 0)
        {
        final PopupMenuHelper popUpMenu= new PopupMenuHelper ((ButtonHolder) view.getTag(), false);
        popUpMenu.addItems (LayoutTemplate.getTokenTable());
        popUpMenu.setOnSelectListener (selectedItem -> 
          { // onSelect entry
          final String item= selectedItem.getSelectedLabel();
          // min and max handle a selection made backwards. Example: text "abcdef" with selection
          // 2..4 and token "X" gives "abXef" with the cursor at 3; with no selection, start equals
          // end and the token is simply inserted.
          final int
            start= Math.min (fieldText.getSelectionStart(), fieldText.getSelectionEnd()),
            end= Math.max (fieldText.getSelectionStart(), fieldText.getSelectionEnd());
          final String content= fieldText.getText().toString();
          // This setText goes through the attached watcher, so an insertion also disables saving.
          fieldText.setText (content.substring (0, start) +
                    item +
                    content.substring (end));
          final int newcursor= start + item.length();
          fieldText.setSelection (newcursor, newcursor);
          });
        popUpMenu.show();
        }
      });
    } // onCreate


  @Override
  public boolean onCreateOptionsMenu (final Menu menu)
    {
    final MenuInflater inflater= getMenuInflater();
    inflater.inflate (R.menu.menu_layout_konf, menu);
    return true;
    } // onCreateOptionsMenu


  @Override
  public void onDestroy()
    {
    if (TableStore.debug) Logger.debug ("aUml",
                       "onDestroy" + (isFinishing() ? " (fin)" : ""));
    super.onDestroy();
    } // onDestroy


  @Override
  public boolean onOptionsItemSelected (final MenuItem item)
    {
    if (TableStore.debug)
      {
      final CharSequence title= item.getTitle();
      if (title != null)
        Logger.debug ("aUml", "menu: " + title.toString());
      }

    final int id= item.getItemId();
    if (id == R.id.mnuHilfe)
      {
      // Unlike the locations screen, the help text here is always the same resource.
      HelpDialogFragment.show (this, R.string.InfoLayoutAuswahl);
      return true;
      }

    else if (id == android.R.id.home)
      { // "up"-Arrow in SubActivities
      finish(); // done
      return true; // evaluated
      }

    return super.onOptionsItemSelected (item);
    } // onOptionsItemSelected


  @Override
  public void onPause()
    {
    if (TableStore.debug) Logger.debug ("aUml", "onPause");
    super.onPause();
    // Every pause starts a save.
    SaveTask.startSave (this);
    } // onPause


  @Override
  public boolean onPrepareOptionsMenu (final Menu menu)
    {
    return super.onPrepareOptionsMenu (menu);
    }


  @Override
  public void onRestart()
    {
    if (TableStore.debug) Logger.debug ("aUml", "onRestart");

    super.onRestart();
    } // onRestart


  @Override
  public void onResume()
    {
    if (TableStore.debug) Logger.debug ("aUml", "onResume");

    super.onResume();
    EdgeToEdgeHelper.setupSystemBars (this, true, true);
    }


  @Override
  public void onStop()
    {
    if (TableStore.debug) Logger.debug ("aUml", "onStop");

    super.onStop();
    }


  @Override
  public void onRestoreInstanceState (final Bundle savedInstanceState)
    { // called after onStart when restoring
    if (TableStore.debug) Logger.debug ("aUml", "onRestoreInstance");
    super.onRestoreInstanceState (savedInstanceState);
    // Attaching after super means the text the framework restores into the field does not count as
    // an edit and does not disable saving.
    if (currentType > 0) // type selected: listen for changes again
      fieldText.addTextChangedListener (textWatcher);
    }


  @Override
  public void onSaveInstanceState (final Bundle outState)
    {
    if (TableStore.debug) Logger.debug ("aUml", "onSaveInstance");

    saveState (outState);
    super.onSaveInstanceState (outState);
    } // onSaveInstanceState


  @Override
  public void onStart()
    {
    if (TableStore.debug) Logger.debug ("aUml", "onStart");

    super.onStart();
    }


  } // activity_layoutkonf
