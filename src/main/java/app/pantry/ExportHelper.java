package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

public abstract class ExportHelper {
	public static void exportItems (Context c, String tabName, int entries, final boolean share, boolean tabular) {
		// Without a repository nothing is exported and no message is shown.
		if (Article.repository == null) return;
		// -2 requests all entries up to Article.currentId().
		if (entries == -2) entries = Article.currentId();
		if (entries < 1) {
			ToastHelper.showTextResFormatted(c, StringRes.listEmpty, tabName);
			return;
		}
		// The prologue resource goes before <html>; title and extra head content must follow
		// before openBody ends the head.
		final HtmlBuilder B = new HtmlBuilder().appendResString(c).openHtmlLocalized(c).openHead(c);
		String title = c.getString(StringRes.listTitle, tabName);

		// If the layout fails to load, output falls back to name and quantity cells.
		if (tabular) {
			tabular = LayoutTemplate.loadLayout(3);
		}
		B.setTitle(title).appendResTitle(c); 
		B.openBody().openCenter()
				.openHeading(3).appendEscaped(title)
				.openParagraph();
		String storename = "";
		String storeName;
		Article item;
		for (int i = 0; i < entries; i++) {
			item = new Article(Article.getIntAt(i));
			storeName = item.getSort();
			if (storeName.isEmpty() || storeName.charAt(0) != '9') { //skip entries whose sort key starts with '9'
				storeName = item.getStore();
				// Case-insensitive. A new store closes the table so its heading stands outside it;
				// items with an empty store before any named one get no heading.
				if (!storename.equalsIgnoreCase(storeName)) {
					B.closeTable().appendEscaped("\n")
							.openHeading(3).appendEscaped(storeName);
					storename = storeName;
				}
				// Does nothing while a table is open, so each store group shares one table.
				B.openTableWithAttrs("width=\"100%\"");
				// With images the first cell holds a 50px thumbnail as an inline base64 data URI
				// and nextCellAttrs moves on; the calls below rely on a cell being open.
				if (Vorrat.showImages) {
					B.openCell("valign=\"top\"");
					if (item.getPhoto().isEmpty()) B.appendRaw("&nbsp;");
					else {
						Photo image = new Photo(item.getPhoto());
						if (image.hasFile())
							B.appendRaw("<img src=\"data:image/jpeg;base64,")
									.appendRaw(image.toBase64())
									.appendRaw("\" width=\"50px\" height=\"50px\">");
						else B.appendRaw("&nbsp;");
					}

					B.nextCellAttrs("valign=\"top\" width=\"80%\"");
				} else {
					B.openCell("valign=\"top\" width=\"80%\"");
				}
				// appendEscaped turns tabs and \t in item text into new cells and \n into line
				// breaks.
				if (tabular) B.appendEscaped(LayoutTemplate.formatArticle(item));
				else {
					B.appendEscaped(item.getName());
					B.nextCellAttrs("valign=\"top\"");
					if (!item.getQuantity().isEmpty()) B.appendEscaped(item.getQuantity());
					else B.appendRaw("&nbsp;");
				}
				B.nextCellAttrs("valign=\"top\"");
				B.appendEscaped(item.getAmountLabel());
				// Ends the item's row but keeps the table open.
				B.closeCellAndRow();
			}
		}
		// tabName serves as both file base name and title.
		if (share) B.shareHtml(c, tabName, tabName);
		else B.viewHtml(c, tabName);
	}
    public static void exportCollection (Context c, int count, final boolean share, boolean tabular) {
		if (ProductItem.database == null) return;
		// -2 or any count above the total means all items.
		if (count == -2 || count > ProductItem.getCountTotal()) {
			count = ProductItem.getCountTotal();
		}
		if (count < 1) {
			ToastHelper.showTextRes(c, StringRes.collectionEmpty);
			return;
		}

		final HtmlBuilder B = new HtmlBuilder().appendResString(c).openHtmlLocalized(c).openHead(c);
		String title = c.getString(StringRes.collectionTitle);
		if (tabular) {
			tabular = LayoutTemplate.loadLayout(1);
		}
		B.setTitle(title).appendResTitle(c);
		B.openBody().openCenter()
				.openHeading(3).appendEscaped(title)
				.openParagraph();
		ProductItem item;
		for (int i = 0; i < count; i++) {
			item = new ProductItem(ProductItem.lookupCount(i));
			// Opens the one table on the first item only; later calls write nothing.
			B.openTableWithAttrs("width=\"100%\"");
			if (Vorrat.showImages) {
				B.openCell("valign=\"top\"");
				if (item.getPhoto().isEmpty()) B.appendRaw("&nbsp;");
				else {
					Photo image = new Photo (item.getPhoto());
					if (image.hasFile())
						B.appendRaw("<img src=\"data:image/jpeg;base64,")
								.appendRaw(image.toBase64())
								.appendRaw("\" width=\"50px\" height=\"50px\">");
					else B.appendRaw("&nbsp;");
				}
				B.nextCellAttrs("valign=\"top\" width=\"80%\"");
			} else {
				B.openCell("valign=\"top\" width=\"80%\"");
			}
			if (tabular) {
				B.appendEscaped(LayoutTemplate.format (item));
			} else {
				B.appendEscaped(item.getName());
				B.nextCellAttrs("valign=\"top\"");
				if (!item.getQuantity().isEmpty()) B.appendEscaped(item.getQuantity());
				else B.appendRaw("&nbsp;");
			}
			B.nextCellAttrs("valign=\"top\"");
			B.appendEscaped(item.getAmount());
			B.closeCellAndRow();
		}
		// The title also serves as the file base name.
		if (share) B.shareHtml(c, title, title);
		else B.viewHtml(c, title);
	}
}
