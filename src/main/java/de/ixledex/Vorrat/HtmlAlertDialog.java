/*
 * Shows a one-button alert that renders its message as HTML only when the text contains a "<p>"
 * tag, and otherwise as plain text. Pressing OK runs the optional callback and closes the dialog.
 * AdPersonalization.release() is called just before the dialog is shown, and the dismiss listener
 * calls AdPersonalization.prepare(), so the two calls bracket the time the dialog is on screen.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import app.pantry.AdPersonalization;
import app.pantry.Logger;
import app.pantry.ResourceIds2;
import app.pantry.TableStore;

/**
 * Zeigt einen OK-Knopf und verarbeitet optional eine HTML-Eingabe.
 */
public class HtmlAlertDialog 
{
    private OkListener listener;

    /** Callback für den Ok-Knopf. */
    public interface OkListener
    {
        void onOk();
    }


    public HtmlAlertDialog(Context c, String msg, OkListener listener)
    {

        this.listener = listener;

        // create a alert dialog box
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);


        // paragraphen bekommen auch \n dazu
        if (msg.contains("<p>"))
        {
            // The fromHtml overload with a mode flag only exists from API 24 (N), so older devices
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                alertBuilder.setMessage(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
            else
                //noinspection deprecation
                alertBuilder.setMessage(Html.fromHtml(msg));
        }
        else alertBuilder.setMessage(msg);


        // Button
        alertBuilder.setPositiveButton(ResourceIds2.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The listener may be null, and then OK only closes the dialog.
                if (HtmlAlertDialog.this.listener != null) HtmlAlertDialog.this.listener.onOk();
                dialog.dismiss();
            }
        });


        // handlers
        alertBuilder.setOnDismissListener(dialog -> AdPersonalization.prepare());
        // Any exception from create or show is caught here and logged only in debug builds, so it
        // does not leave the constructor.
        try
        {
            // anzeigen
            AlertDialog alertDialog = alertBuilder.create();
            AdPersonalization.release();
            alertDialog.show();
        }
        catch (Exception e) { if (TableStore.debug)  Logger.errorWithThrowable ("ok", "alert ", e); }
    }
}
