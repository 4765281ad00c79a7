/*
 * Turns the article list or the product collection into an HTML page and hands it to a viewer or a
 * share sheet. Each export method checks that its data source exists and resolves the requested
 * count. It then drives one HtmlBuilder through prologue, head, title and body, and writes one
 * table row per record. A row holds an optional photo cell, then either LayoutTemplate-formatted
 * text or a name cell and a quantity cell, then an amount cell. The builder closes the open
 * elements itself when shareHtml or viewHtml writes the file.
 */
package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

public abstract class ExportHelper {
	public static void exportItems (Context c, String tabName, int entries, final boolean share, boolean tabular) {
		if (Article.repository == null) return;
		// -2 asks for all articles, and the count then comes from Article.currentId().
		if (entries == -2) entries = Article.currentId();
		if (entries < 1) {
			ToastHelper.showTextResFormatted(c, StringRes.listEmpty, tabName);
			return;
		}
		final HtmlBuilder html = new HtmlBuilder().appendResString(c).openHtmlLocalized(c).openHead(c);
		String title = c.getString(StringRes.listTitle, tabName);

		// Tabular output is kept only if LayoutTemplate.loadLayout(3) reports success; otherwise
		// the plain name and quantity columns are used.
		if (tabular) {
			tabular = LayoutTemplate.loadLayout(3);
		}
		html.setTitle(title).appendResTitle(c); 
		html.openBody().openCenter()
				.openHeading(3).appendEscaped(title)
				.openParagraph();
		// Starts empty, so a first article whose store name is empty gets no store heading, since
		// "" already matches it.
		String storename = "";
		String storeName;
		Article item;
		for (int i = 0; i < entries; i++) {
			item = new Article(Article.getIntAt(i));
			storeName = item.getSort();
			if (storeName.isEmpty() || storeName.charAt(0) != '9') { //skip entries whose sort key starts with '9'
				storeName = item.getStore();
				if (!storename.equalsIgnoreCase(storeName)) {
					// A new store ends the current table, so the next openTableWithAttrs starts a
					// fresh table under the new heading; articles of one store share a table
					// because reopening an open table does nothing.
					html.closeTable().appendEscaped("\n")
							.openHeading(3).appendEscaped(storeName);
					storename = storeName;
				}
				html.openTableWithAttrs("width=\"100%\"");
				if (Vorrat.showImages) {
					html.openCell("valign=\"top\"");
					if (item.getPhoto().isEmpty()) html.appendRaw("&nbsp;");
					else {
						Photo image = new Photo(item.getPhoto());
						if (image.hasFile())
							html.appendRaw("<img src=\"data:image/jpeg;base64,")
									.appendRaw(image.toBase64())
									.appendRaw("\" width=\"50px\" height=\"50px\">");
						else html.appendRaw("&nbsp;");
					}

					html.nextCellAttrs("valign=\"top\" width=\"80%\"");
				} else {
					html.openCell("valign=\"top\" width=\"80%\"");
				}
				if (tabular) html.appendEscaped(LayoutTemplate.formatArticle(item));
				else {
					html.appendEscaped(item.getName());
					html.nextCellAttrs("valign=\"top\"");
					if (!item.getQuantity().isEmpty()) html.appendEscaped(item.getQuantity());
					else html.appendRaw("&nbsp;");
				}
				html.nextCellAttrs("valign=\"top\"");
				html.appendEscaped(item.getAmountLabel());
				html.closeCellAndRow();
			}
		}
		if (share) html.shareHtml(c, tabName, tabName);
		else html.viewHtml(c, tabName);
	}
    public static void exportCollection (Context c, int count, final boolean share, boolean tabular) {
		if (ProductItem.database == null) return;
		// -2, or a count above the total, is clamped to the total, e.g. 50 requested with 30
		// products exports 30.
		if (count == -2 || count > ProductItem.getCountTotal()) {
			count = ProductItem.getCountTotal();
		}
		if (count < 1) {
			ToastHelper.showTextRes(c, StringRes.collectionEmpty);
			return;
		}

		final HtmlBuilder html = new HtmlBuilder().appendResString(c).openHtmlLocalized(c).openHead(c);
		String title = c.getString(StringRes.collectionTitle);
		if (tabular) {
			tabular = LayoutTemplate.loadLayout(1);
		}
		html.setTitle(title).appendResTitle(c);
		html.openBody().openCenter()
				.openHeading(3).appendEscaped(title)
				.openParagraph();
		ProductItem item;
		// Unlike exportItems, every product is written, with no sort-key filtering and no store
		// headings.
		for (int i = 0; i < count; i++) {
			item = new ProductItem(ProductItem.lookupCount(i));
			html.openTableWithAttrs("width=\"100%\"");
			if (Vorrat.showImages) {
				html.openCell("valign=\"top\"");
				if (item.getPhoto().isEmpty()) html.appendRaw("&nbsp;");
				else {
					Photo image = new Photo (item.getPhoto());
					if (image.hasFile())
						html.appendRaw("<img src=\"data:image/jpeg;base64,")
								.appendRaw(image.toBase64())
								.appendRaw("\" width=\"50px\" height=\"50px\">");
					else html.appendRaw("&nbsp;");
				}
				html.nextCellAttrs("valign=\"top\" width=\"80%\"");
			} else {
				html.openCell("valign=\"top\" width=\"80%\"");
			}
			if (tabular) {
				html.appendEscaped(LayoutTemplate.format (item));
			} else {
				html.appendEscaped(item.getName());
				html.nextCellAttrs("valign=\"top\"");
				if (!item.getQuantity().isEmpty()) html.appendEscaped(item.getQuantity());
				else html.appendRaw("&nbsp;");
			}
			html.nextCellAttrs("valign=\"top\"");
			html.appendEscaped(item.getAmount());
			html.closeCellAndRow();
		}
		// The localized title serves as file base name as well as share subject and text.
		if (share) html.shareHtml(c, title, title);
		else html.viewHtml(c, title);
	}
}
