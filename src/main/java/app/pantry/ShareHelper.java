/*
 * Shares a titled text: it wraps the text as HTML in a file and passes that file, with the plain
 * text, to a system share chooser.
 */
package app.pantry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.ixledex.Vorrat.ToastHelper;

public abstract class ShareHelper {

    /**
     * Returns false, after a toast, when no file URI is produced or no app can take the intent.
     */
    public static boolean share(Context context,String content, String title) {
        // Inhalt teilen
        // Wenn Fehler: False
        boolean success=true;
        HtmlBuilder builder=new HtmlBuilder();
        // Title and content are escaped, so markup characters in them show as text.
        builder.openHeading(3).appendEscaped(title).closeHeading();
        builder.appendEscaped(content);
        Uri bmpUri=  builder.buildUri(context, context.getString(StringResourceIds.shareFile));
        // A null URI means no shareable file was built, so no chooser opens.
        if (bmpUri==null) {
            ToastHelper.showTextRes(context, StringResourceIds.shareFileError);
            return false;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the receiving app read the content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String chooserTitle=context.getString(StringResourceIds.shareChooserTitle);
        // The exception is caught so a device without any share target yields false.
        try {
            context.startActivity(Intent.createChooser(sendIntent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            // keine App zum Teilen vorhanden
            ToastHelper.showTextRes(context, StringResourceIds.noShareApp);
            success=false;
        }
        return success;
    } // share()
} // class ShareHelper
