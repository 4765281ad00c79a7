package de.ixledex.Vorrat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.pantry.AdPersonalization;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

/**
 * Frei wählbarer Eingabedialog.
 *
 * positiveResId=0 -> kein OK.
 * negativeResId=0 -> kein Abbrechen.
 *
 * Wenn Titelid != 0, dann Ausgabe einer Überschrift.
 * Wenn Bezid != 0 dann Ausgabe eines Labels vor dem Input.
 *
 * Optional harter Ausgabestring 'text', wenn hideInput=false dann Ausgabe im Inputfeld, sonst im Label, falls keine Bezid gesetzt ist.
 */
public class InputDialogFragment extends DialogFragment
{
    /**
     * Configuration is passed through these static fields: the caller sets them before show(), and
     * onDestroy resets them to these defaults. Only one dialog can be configured at a time. A
     * resource id of 0 leaves that element out.
     */
    public static Integer titleResId = 0;
    public static Integer positiveResId = ResourceIds2.ok, negativeResId = ResourceIds2.abbrechen, labelResId = 0;
    /**
     * result holds the trimmed input after OK. Read it inside onInputConfirmed, because onDestroy
     * clears it again.
     */
    public static String  hint  = null, text = null, result = null;
    public static boolean hideInput = false, useAltLayout = false;

    private View rootView;
    private EditText inputView;
    private TextView labelView;
    /** Die aufrufende Activity. */
    InputDialogListener listener;

    /** Callback-Interface für die aufrufende Activity. */
    public interface InputDialogListener
    {
        public void onInputConfirmed(DialogFragment dialog);
        public void onInputCanceled(DialogFragment dialog);
    }


    /**
     * Must restore exactly the initial values of the declarations above, or one dialog's settings
     * carry over into the next.
     */
    private void resetFields()
    {
        if (TableStore.debug)  Logger.verbose ("name", "init");

        titleResId = 0;
        positiveResId = ResourceIds2.ok;
        negativeResId = ResourceIds2.abbrechen;
        labelResId = 0;
        hint  = null;
        text  = null;
        result = null;
        hideInput = false;
        useAltLayout = false;
    }

    /** Fragment anhalten. */
    @Override
    public void onPause()
    {
        if (TableStore.debug)  Logger.debug ("name", "onPause");
        // Paired with AdPersonalization.release() in onResume.
        AdPersonalization.prepare();
        super.onPause();
    }

    /** Fragment fortsetzen. */
    @Override
    public void onResume()
    {
        if (TableStore.debug)  Logger.debug ("name", "onResume");
        AdPersonalization.release();
        super.onResume();
    }

    /** Startgrößen abspeichern. */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        if (TableStore.debug)  Logger.verbose ("name", "saveInstance");

        super.onSaveInstanceState(savedInstanceState);
        // The whole dialog configuration is saved here, so it survives a recreation.
        savedInstanceState.putInt("title", titleResId);
        savedInstanceState.putInt("bez", labelResId);
        savedInstanceState.putString("hint", hint);
        savedInstanceState.putInt("pos", positiveResId);
        savedInstanceState.putInt("neg", negativeResId);
        savedInstanceState.putString("text", text);
        savedInstanceState.putBoolean("hide", hideInput);
        savedInstanceState.putBoolean("alt", useAltLayout);
    }

    /** Erzeugt den Eingabe-Dialog, wird beim show(FragmentManager,name) ausgeführt. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (TableStore.debug)  Logger.verbose ("name", "onCreateDialog");

        // falls Bildschirm gedreht wird:
        if (savedInstanceState != null)
        {
            if (TableStore.debug)  Logger.verbose ("name", "restoreInstance");

            // Restored before the views are built, so a recreated dialog shows the same
            // configuration.
            titleResId = savedInstanceState.getInt("title");
            labelResId = savedInstanceState.getInt("bez");
            hint       = savedInstanceState.getString("hint");
            positiveResId = savedInstanceState.getInt("pos");
            negativeResId = savedInstanceState.getInt("neg");
            text       = savedInstanceState.getString("text");
            hideInput  = savedInstanceState.getBoolean("hide");
            useAltLayout = savedInstanceState.getBoolean("alt");
        }

        AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Layout wählen
        if (useAltLayout) rootView = inflater.inflate(ResourceIdsOne.dialogInputAlt, null);
        else              rootView = inflater.inflate(ResourceIdsOne.dialogInput, null);


        // ids ermitteln
        labelView = rootView.findViewById(ResourceIds.inputLabel);
        inputView = rootView.findViewById(ResourceIds.inputText);


        // View und Text setzen
        builder.setView(rootView);

        builder.setTitle(titleResId != 0  ? getString(titleResId) : "");

        labelView.setText(labelResId != 0  ? getString(labelResId) : "");


        // With hideInput, text goes into the label only when no label resource is set. The input
        // is INVISIBLE, not GONE, so it still takes up its space in the layout.
        if (hideInput)
        {
            // wenn es keine Bezeichnung gibt, dann den Text im Label zeigen
            if (labelResId == 0 && text != null) labelView.setText(text);

            inputView.setVisibility(View.INVISIBLE);
        }
        else
        {
            inputView.setHint(hint != null ? hint : "");
            inputView.setText(text != null ? text : "");
        }


        // Buttons
        if (positiveResId != 0)
        {
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (TableStore.debug)  Logger.verbose ("name", "OK");

                    // Set before the callback so the listener can read the input from result.
                    result = inputView.getText().toString().trim();

                    // Daten an die aufrufende Activity senden (OK)
                    listener.onInputConfirmed(InputDialogFragment.this);
                }
            });
        }

        if (negativeResId != 0)
        {
            builder.setNegativeButton(negativeResId, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (TableStore.debug)  Logger.verbose ("name", "CANCEL");

                    // Daten an die aufrufende Activity senden (Cancel)
                    listener.onInputCanceled(InputDialogFragment.this);
                }
            });
        }



        // Dialog fertig
        return builder.create();
    }

    /** Zum Test bei Fehlersuche. */
    @Override
    public void onStop()
    {
        if (TableStore.debug)  Logger.verbose ("name", "onStop");

        super.onStop();
    }

    /** Fügt die übergeordnete Activity als Dialog-Zuhörer ein. */
    @Override
    public void onAttach(Context c)
    {
        if (TableStore.debug)  Logger.verbose ("name", "onAttach");
        super.onAttach(c);

        // Instantiate the NoticeDialogListener so we can send events to the host
        try
        {
            // The host activity must implement InputDialogListener. Otherwise attaching fails with
            // a ClassCastException that names the activity.
            listener = (InputDialogListener) getActivity();
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() + " must implement NoticeDialogListener");
        }
    }

    /** Variablen für den nächsten Aufruf zurücksetzen. */
    @Override
    public void onDestroy()
    {
        if (TableStore.debug)  Logger.debug ("name", "onDestroy");

        // Clears the static configuration so the next caller starts from the defaults. This also
        // empties result.
        resetFields();

        // am Ende der Veranstaltung
        super.onDestroy();
    }
}
