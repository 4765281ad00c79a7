/*
 * Shows a product or template photo. When photos are enabled and an external viewer is chosen, the
 * file goes to Photo.viewImage. Otherwise an alert dialog with an image view and a dismiss button
 * is built and shown. The static helpers open it only for records with an id and a non-empty photo
 * for which getFileIfAllowed returns a file.
 */
package app.pantry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import de.ixledex.Vorrat.Vorrat;

import java.io.File;

/**
 * anzeigen von produktbildern (foto) im dialog oder im externen bildbetrachter
 */
public class ImageDialog {
/**
 * Creating the object shows the image right away; the instance keeps no state.
 */
public ImageDialog(Context context, File file, String title) {
	if (FormStore.isPhotosEnabled() && Vorrat.externalViewer) {
		Photo.viewImage(Vorrat.activity,context,file);
	} else {

		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		LayoutInflater factory=Vorrat.activity.getLayoutInflater();
		View layout=factory.inflate(ResourceIdsOne.idOneLe0,null);
		ImageView image=layout.findViewById(ResourceIds.resIdC3);
		builder.setTitle(title).setView(layout)
				.setNeutralButton(StringResourceIds.strDismiss,
						(dialog,b) -> dialog.dismiss());
		// A failure while creating or showing the dialog is only logged, and only in debug mode;
		// the user sees nothing.
		try {
			Dialog d;
			d=builder.create();
			image.setImageBitmap(null);
			Uri uri = Uri.fromFile(file);
			image.setImageURI(uri);
			d.show();
		} catch (Exception e) {
			if (TableStore.debug)
				Logger.errorWithThrowable("dBild","alert ",e);
		}
	}
}
public static void showArticleImage(Context context, ProductItem product) {
	if (product.hasId()) {
		String image=product.getPhoto();
		if (!image.isEmpty()) {
			// A null file means the photo may not be shown, so no dialog opens.
			File file=Photo.getFileIfAllowed(image);
			if (file != null) {
				new ImageDialog(context,file,product.getName());
			}
		}
	}
}
public static void showTemplateImage(final Context context, Article article) {
	if (article.hasId()) {
		String image=article.getPhoto();
		if (!image.isEmpty()) {
			File file=Photo.getFileIfAllowed(image);
			if (file != null) {
				new ImageDialog(context,file,article.getName());
			}
		}
	}
}
}
