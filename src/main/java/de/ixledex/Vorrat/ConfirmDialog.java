package de.ixledex.Vorrat;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.pantry.ResourceIds2;

/** Zeigt einen kurzen Bestgätigungs-Dialog. */
public class ConfirmDialog {

    private ConfirmListener listener;

    /** Callback für die Bestätigung. */
    public interface ConfirmListener { void onConfirmed(); }


    /** Zeigt einen Bestätigungs-Dialog, abhängig von der Einstellung "Löschen bestätigen" ({@link Vorrat#noConfirmDelete}). */
    public ConfirmDialog(Context c, int messageResId, ConfirmListener listener)
    {
        this(c, messageResId, !Vorrat.noConfirmDelete, listener);
    }

    /** Zeigt einen Bestätigungs-Dialog. */
    public ConfirmDialog(Context c, int messageResId, boolean bestaetigen, ConfirmListener listener)
    {
        // When confirmation is off, the listener runs at once inside the constructor and no dialog
        // is built, so callers must not expect the callback to arrive later.
        if (!bestaetigen) { listener.onConfirmed(); return; }
        this.listener = listener;

        // create a alert dialog box
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);

        // The chosen message is passed as the format argument of confirmFormat, so that string
        // must contain exactly one placeholder.
        alertBuilder.setMessage(c.getString(ResourceIds2.confirmFormat, c.getString(messageResId)));


        // positve button
        alertBuilder.setPositiveButton(ResourceIds2.yes, (dialog, which) -> { this.listener.onConfirmed(); dialog.dismiss(); });


        // negative button
        alertBuilder.setNegativeButton(ResourceIds2.no, (dialog, which) -> dialog.dismiss());


        // create alert dialog
        AlertDialog alertDialog = alertBuilder.create();


        // show it
        alertDialog.show();
    }
}
