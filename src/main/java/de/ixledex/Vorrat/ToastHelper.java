/*
 * Shows short hint messages either as an HtmlAlertDialog or as a long, vertically centred toast
 * with its own layout, chosen by Vorrat.hintsAsDialog. Variants taking a resource id resolve the
 * string first; a failed lookup is logged in debug mode and gives empty text, or in
 * showViewTextRes no hint at all. The anchor view only supplies the context.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

public abstract class ToastHelper {
	/**
	 * Any failure while formatting yields "", so the caller still shows a hint, just an empty one.
	 */
	private static String getTextSafely(Context context, int resId, String param) {
		try {
			return context.getString(resId, param);
		}
		catch (Exception ex) {
			if (TableStore.debug) { Logger.errorWithThrowable("Hinweis", "text " + resId + " : " + param, ex); }
			return "";
		}
	}

	public static void showTextRes(Context context, int resId) {
		// The extra "" argument is ignored by strings without a placeholder.
		showToast(context, null, getTextSafely(context, resId, ""));
	}
	public static void showTextResFormatted(Context c, int msgId, String tabellenbezeichnung) {
		showToast(c, null, getTextSafely(c, msgId, tabellenbezeichnung));
	}

	public static void showToast(Context context, View anchor, String text) {
		if (Vorrat.hintsAsDialog) {
			new HtmlAlertDialog(context, text, null);
		}
		else {
			LayoutInflater lf = LayoutInflater.from(context);
			View view;
			// If the hint layout cannot be inflated, the message is dropped after debug logging.
			try {
				view = lf.inflate(ResourceIdsOne.hint, null);
			}
			catch (Exception ex) {
				if (TableStore.debug) { Logger.errorWithThrowable("Hinweis", "hinw * ", ex); }
				return;
			}
			TextView textView = view.findViewById(ResourceIds.hintText);
			textView.setText(text);
			if (TableStore.debug) { Logger.debug("Hinweis", "hinw * " + text); }

			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
	public static void showText(Context context, String text) {
		showToast(context, null, text);
	}
	public static void showViewTextRes(View anchor, int resId) {
		String text;
		try {
			// Unlike the formatted variants, a missing string here shows no hint instead of an
			// empty one.
			text = anchor.getContext().getString(resId);
		} catch (Exception ex) {
			if (TableStore.debug) { Logger.errorWithThrowable("Hinweis", "text " + resId, ex); }
			return;
		}
		showViewText(anchor, text);
	}
	public static void showViewTextResFormatted(View anchor, int msgId, String param) {
		Context context = anchor.getContext();
		String text = getTextSafely(context, msgId, param);
		showViewText(anchor, text);
	}
	public static void showViewText(View anchor, String text) {
		showToast(anchor.getContext(), anchor, text);
	}
}
