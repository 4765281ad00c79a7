/*
 * Shows a context popup for a row of the product list or the template list and carries out the
 * chosen action on the stored records. showMenu keeps the context and compact flag in static
 * fields, then either opens an edit screen at once (advanced mode or directOpen) or inflates the
 * popup, hides entries that do not fit the row via hideInvalidItems or hideForTemplate, and
 * handles every click in one listener. Handlers change ProductItem or Article records, save or
 * flush them, mirror template changes with ProductCopier and start screens through launch, which
 * needs the context that showMenu stored. setAnchor marks the row view whose background is reset
 * when the popup closes, and setUpdateListener receives a callback after most changes.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ImageDialog;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.Photo;
import app.pantry.ProductCopier;
import app.pantry.ProductItem;
import app.pantry.ProductItem2;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * All state is static, so each showMenu call overwrites context and compact, and a new call before
 * an earlier popup closes changes them for that popup's handlers too.
 */
public abstract class ItemPopup {
	private static Context context;
	/**
	 * Copied from compact1 in showMenu; hideForTemplate uses it to show the quantity actions and
	 * to hide the remove entry.
	 */
	private static boolean compact;
	/**
	 * Row view given by setAnchor; clearAnchor restores its default background and drops the
	 * reference when the popup is dismissed or an entry is clicked.
	 */
	private static View anchor;

	public interface UpdateListener {
		void onUpdated();
	}
	/**
	 * Called after actions that changed data so the owner can refresh; the bulk counter branches
	 * return before calling it.
	 */
	private static UpdateListener updateListener;

	/**
	 * Releases matching ProductItem entries one at a time, building a new lookup by name on each
	 * pass and stopping at the first lookup without an id; an empty name returns at once without
	 * any lookup.
	 */
	private static void deleteElements(String elemName) {
		if (!elemName.isEmpty()) {
			// Solange Eintraege mit diesem Namen existieren, loeschen
			while (true) {
				ProductItem zutate = new ProductItem(elemName);
				if (!zutate.hasId()) { return; }
				zutate.release();
			}
		}
	}

	/**
	 * Builds a popup with one entry per repository row whose value at column index 24 equals
	 * groupName, labelled with column 0 of that row; when no row matches, no menu is created or
	 * shown.
	 */
	private static void showChoiceMenu(View v, String groupName) {
		PopupMenuHelper menu = null;
		int pos = 0;
		// Each search starts at pos and pos++ moves past the hit, so hits at rows 3 and 7 lead to
		// searches from 0, 4 and 8, and the loop ends when the search returns a negative index.
		while ((pos = Article.repository.indexOfValueFrom(24, groupName, pos)) >= 0) {
			String prodName = Article.repository.getField(pos, 0);
			if (menu == null) {
				menu = new PopupMenuHelper(v);
			}
			menu.addItem(prodName);
			pos++;
		}
		if (menu != null) {
			// On selection the label is looked up as a template. The store is the active list if
			// one is set, otherwise the template's own store. The amount is the purchase count, or
			// the count when the purchase count parses to 0, e.g. purchase count 0 and count 2
			// give an amount of 2. Buy mark, sort, purchase count and shopping list are then
			// cleared on this object.
			menu.setOnSelectListener(item -> {
				String groupElem = item.getSelectedLabel();
				int vpos = Article.repository.indexOfValue(0, groupElem);
				String sliste = "";
				String smengekaufen = "";
				Article vorlage = new Article(groupElem);
				if (vorlage.hasId()) {
					sliste = !Vorrat.activeList.isEmpty() ? Vorrat.activeList : vorlage.getStore();
					float kaufmenge = DataTable.parseFloatValue(vorlage.getPurchaseCount());
					if (kaufmenge == 0f) { kaufmenge = DataTable.parseFloatValue(vorlage.getCountRaw()); }
					smengekaufen = DataTable.formatFloatTrimmed(kaufmenge);

					vorlage.setBuy("");
					vorlage.setSort("");
					vorlage.setPurchaseCount("");
					vorlage.setShoppingList("");
				}
				// vpos is -1 when no row has the label in column 0, and openInsertScreen then does
				// nothing.
				openInsertScreen(vpos, sliste, smengekaufen);
			});
			menu.show();
		}
	}

	/**
	 * Uses the static context, which showMenu sets before any popup can exist; a second call finds
	 * anchor null and does nothing.
	 */
	private static void clearAnchor() {
		if (anchor != null) {
			anchor.setBackgroundColor(context.getResources().getColor(LocaleHelper.defaultBackgroundColor()));
			anchor = null;
		}
	}

	/**
	 * Same as showMenu with compact set to false.
	 */
	public static void show(Context a, View anchor, int id, boolean produktMenu, boolean directOpen) {
		showMenu(a, anchor, id, produktMenu, directOpen, false);
	}
	/**
	 * id is a product id when produktMenu is true, otherwise a template row; the direct branch
	 * opens the same screens as the edit entry of the popup.
	 */
	public static void showMenu(Context a, View v, int id, boolean produktMenu, boolean directOpen, boolean compact1) {
		context = a;
		compact = compact1;

		// Ohne Popup direkt den Bearbeitungsdialog oeffnen
		if (VariableStore.isAdvanced() || directOpen) {
			AppState.resetState();
			AppState.reloadOnReturn = false;
			if (produktMenu) {
				// A product with a bulk counter has the counter cleared and flushed, then the
				// product list for its name opens; any other product opens the single product
				// editor through lastProductId.
				ProductItem sitem = new ProductItem(id);
				if (sitem.hasId() && sitem.hasBulk()) {
					AppState.productName = sitem.getName();
					Vorrat.productListLoaded = false;
					// Zähler variable Ware löschen
					sitem.setBulk("");
					sitem.flush();
					launch(activity_produkte.class);
					// no refresh now: it would merge the counter back before the name list opens
					return;
				}
				else {
					AppState.lastProductId = id;
					launch(activity_produkt.class);
				}
			}
			else {
				// Templates open the template editor on their row.
				AppState.templateRow = id;
				launch(activity_template.class);
			}
			if (updateListener != null) { updateListener.onUpdated(); }
			return;
		}

		// Popup path: entries are pruned below unless showAllMenuItems is set.
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		Menu theMenu = popup.getMenu();
		inflater.inflate(ResourceIdsTwo.itemPopup, theMenu);

		if (!Vorrat.showAllMenuItems) {
			if (produktMenu) {
				hideInvalidItems(theMenu, id);
			}
			else {
				hideForTemplate(theMenu, id);
			}
		}

		MenuHelper.applyMenu(ResourceIdsTwo.itemPopup, theMenu);

		// Dismissal and click both call clearAnchor, so the row background is reset whichever
		// comes first.
		popup.setOnDismissListener(dismissedMenu -> {
			if (TableStore.debug) { Logger.debug("elementclick", "clickpopup dismiss"); }
			clearAnchor();
		});
		popup.setOnMenuItemClickListener(item -> {
			if (TableStore.debug) {
				CharSequence chrs = item.getTitle();
				if (chrs != null) {
					String text = chrs.toString();
					Logger.debug("elementclick", "clickpopup: " + text);
				}
			}
			clearAnchor();

			AppState.resetState();
			AppState.reloadOnReturn = false;
			// Step used by increase and decrease, parsed from Vorrat.shoppingAmount once per
			// click.
			float fhanzahl = DataTable.parseFloatValue(Vorrat.shoppingAmount);
			int itemId = item.getItemId();
			// For a product, its shopping list and buy flag are cleared and flushed, and the
			// template of the same name is then looked up; for a template row the row itself is
			// used. The template loses its list, buy mark, count and sort, is saved and mirrored
			// to its own products.
			if (itemId == ResourceIds.removeFromList) {
				Article vorlage;
				if (produktMenu) {
					ProductItem artikel = new ProductItem(id);
					artikel.setShoppingList("");
					artikel.setBuyFlag("");
					artikel.flush();
					vorlage = new Article(artikel.getName());
				}
				else {
					vorlage = new Article(id);
				}
				if (vorlage.hasId()) {
					// Einkaufsliste austragen
					vorlage.setShoppingList("");
					vorlage.setBuy("");
					vorlage.setCount("");
					// Sortierzahl loeschen
					vorlage.setSort("");
					vorlage.save();
					ProductCopier.syncTempToOwn(vorlage);
				}
				if (updateListener != null) { updateListener.onUpdated(); }
				return true;
			}
			else if (itemId == ResourceIds.addToList) {
				// pos ends as the template row to open afterwards, or -1 when the product is
				// copied into a template instead.
				int pos = id;
				if (produktMenu) {
					ProductItem artikel = new ProductItem(id);
					// Only products without a shopping list are matched to a template by name. With
					// one, pos is -1 and the product is copied into a template below.
					if (artikel.getEffectiveShoppingList().isEmpty()) {
						Article vorlage = new Article(artikel.getName());
						if (vorlage.hasId()) {
							// The product's name matched a template; an empty count is set to 1
							// and the template joins its target list, or the default list when it
							// has none.
							pos = vorlage.getRowId();
							// Wenn Alarmmenge leer
							if (vorlage.getCountRaw().isEmpty()) {
								// Eintragen, dass 1 betroffen ist
								vorlage.setCount("1");
							}
							if (!vorlage.getTargetList().isEmpty()) {
								artikel.setShoppingList(vorlage.getTargetList());
								if (Vorrat.listAsStore) {
									artikel.setStore(vorlage.getTargetList());
								}
								vorlage.setShoppingList(vorlage.getTargetList());
							}
							else {
								artikel.setShoppingList(a.getString(ResourceIds2.defaultList));
								vorlage.setShoppingList(a.getString(ResourceIds2.defaultList));
							}
							vorlage.setBuy(a.getString(ResourceIds2.buyMark));
							// aus der Sortierung rausnehmen
							vorlage.setSort("");
							vorlage.save();
						}
						else {
							// No template has this name, so the product gets the default list and
							// is copied into a template below.
							artikel.setShoppingList(a.getString(ResourceIds2.defaultList));
							pos = -1;
						}
					}
					else {
						pos = -1;
					}

					// Every product path sets the buy flag and flushes before productToTemp copies
					// the product.
					artikel.setBuyFlag(a.getString(ResourceIds2.buyMark));
					artikel.flush();
					if (pos < 0) {
						ProductCopier.productToTemp(artikel);
					}
				}
				else {
					Article vorlage = new Article(id);
					// A template keeps an existing shopping list; only when it has none does it
					// get the target list, or the default list if that is empty too.
					if (vorlage.getShoppingListName().isEmpty()) {
						if (vorlage.getTargetList().isEmpty()) {
							vorlage.setShoppingList(a.getString(ResourceIds2.defaultList));
						}
						else {
							vorlage.setShoppingList(vorlage.getTargetList());
						}
					}
					// Wenn Alarmmenge leer
					if (vorlage.getCountRaw().isEmpty()) {
						// Eintragen, dass 1 betroffen ist
						vorlage.setCount("1");
					}
					vorlage.setBuy(a.getString(ResourceIds2.buyMark));
					// aus der Sortierung rausnehmen
					vorlage.setSort("");

					vorlage.save();
					ProductCopier.syncTempToOwn(vorlage);
				}

				// Vorlage zum Bearbeiten oeffnen
				if (!Vorrat.stayOnList) {
					// A product copied into a template leaves pos at -1, so no editor opens; for a
					// template row pos is still id.
					if (pos >= 0) {
						AppState.resetState();
						AppState.templateRow = pos;
						AppState.openedFromList = true;
						launch(activity_template.class);
					}
				}

				if (updateListener != null) { updateListener.onUpdated(); }
				return true;
			}
			else if (itemId == ResourceIds.putInStock) {
				// Handled only for templates; for a product the click falls through to the final
				// return with no action.
				if (!produktMenu) {
					AppState.resetState();
					Article vorlage = new Article(id);
					String lagername = vorlage.getStockGroup();
					// Bei einer Gruppe den Artikel aus der Gruppe waehlen lassen
					if (!lagername.isEmpty() && lagername.equals(vorlage.getName())) {
						showChoiceMenu(v, lagername);
					}
					else {
						openInsertScreen(id, "", "");
					}
					if (updateListener != null) { updateListener.onUpdated(); }
					return true;
				}
			}
			else if (itemId == ResourceIds.remove) {
				// After confirmation a product is released and its photo deleted if no longer
				// referenced; for a template only the location is cleared, saved and mirrored.
				if (produktMenu) {
					// Artikel löschen
					new ConfirmDialog(a, ResourceIds2.confirmDeleteProduct, () -> {
						ProductItem artikel = new ProductItem(id);
						String photo = artikel.getPhoto();
						artikel.release();
						Photo.deleteIfUnreferenced(photo);
						if (updateListener != null) { updateListener.onUpdated(); }
					});
				}
				else {
					new ConfirmDialog(a, ResourceIds2.confirmRemoveLocation, () -> {
						Article vorlage = new Article(id);
						vorlage.setLocation("");
						vorlage.save();
						ProductCopier.syncTempToOwn(vorlage);
						if (updateListener != null) { updateListener.onUpdated(); }
					});
				}
				return true;
			}
			else if (itemId == ResourceIds.editTemplate || itemId == ResourceIds.editProduct) {
				if (produktMenu) {
					// Follows the same rules as the direct open path in showMenu.
					ProductItem artikel = new ProductItem(id);
					// Wenn Zählervariable, dann direkt editieren
					if (artikel.hasBulk()) {
						AppState.productName = artikel.getName();
						Vorrat.productListLoaded = false;
						// Zählervariable zurücksetzen
						artikel.setBulk("");
						artikel.flush();
						launch(activity_produkte.class);
						// no refresh now: it would merge the counter back before the name list opens
						return true;
					}
					else {
						AppState.lastProductId = id;
						launch(activity_produkt.class);
					}
				}
				else {
					AppState.templateRow = id;
					launch(activity_template.class);
				}
				if (updateListener != null) { updateListener.onUpdated(); }
				return true;
			}
			else if (itemId == ResourceIds.openTemplate) {
				// Acts only when a template with the product's name exists; otherwise the click
				// ends at the final return with no screen opened.
				if (produktMenu) {
					ProductItem artikel = new ProductItem(id);
					Article vorlage = new Article(artikel.getName());
					// Vorlage gefunden
					if (vorlage.hasId()) {
						AppState.templateRow = vorlage.getRowId();
						launch(activity_template.class);
						if (updateListener != null) { updateListener.onUpdated(); }
						return true;
					}
				}
			}
			else if (itemId == ResourceIds.showPhoto) {
				if (produktMenu) {
					ProductItem artikel = new ProductItem(id);
					ImageDialog.showArticleImage(a, artikel);
					return true;
				}
				else {
					Article task_referenz = new Article(id);
					ImageDialog.showTemplateImage(a, task_referenz);
					return true;
				}
			}
			else if (itemId == ResourceIds.relocate) {
				// Ware umlagern
				AppState.lastProductId = id;
				launch(activity_umlagern.class);
				return true;
			}
			else if (itemId == ResourceIds.decrease) {
				if (produktMenu) {
					// The amount drops by the step only while at least 0.001 is left above it,
					// else it becomes 0: 3 minus 1 gives 2, 1 minus 1 gives 0, and 1.0005 minus 1
					// also gives 0.
					ProductItem sitem = new ProductItem(id);
					float fkaufdiff = DataTable.parseFloatValue(sitem.getAmount());
					if ((fkaufdiff > fhanzahl) && (fkaufdiff - fhanzahl >= 0.001f)) {
						fkaufdiff -= fhanzahl;
					}
					else {
						fkaufdiff = 0;
					}
					// With deleteWhenBought and nothing left, a delete confirmation is shown
					// instead of writing 0; the update listener below runs right away, before the
					// user answers.
					if (Vorrat.deleteWhenBought && fkaufdiff == 0f) {
						// Alle gekauft, dann löschen
						new ConfirmDialog(a, ResourceIds2.confirmDeleteProduct, () -> {
							ProductItem artikel = new ProductItem(id);
							String photo = artikel.getPhoto();
							artikel.release();
							Photo.deleteIfUnreferenced(photo);
							if (updateListener != null) { updateListener.onUpdated(); }
						});
					}
					else {
						sitem.setAmount(DataTable.formatFloatTrimmed(fkaufdiff));
						sitem.flush();
					}
					if (updateListener != null) { updateListener.onUpdated(); }
					return true;
				}
				else {
					Article vorlage = new Article(id);
					// Vormerkung reduzieren
					float f_kaufdiff = DataTable.parseFloatValue(vorlage.getCountRaw());
					f_kaufdiff -= fhanzahl;
					if (f_kaufdiff < 0.001f) {
						f_kaufdiff = 0;
					}
					vorlage.setCount(DataTable.formatFloatTrimmed(f_kaufdiff));
					vorlage.save();
					ProductCopier.syncTempToOwn(vorlage);
					if (updateListener != null) { updateListener.onUpdated(); }
					return true;
				}
			}
			else if (itemId == ResourceIds.increase) {
				if (produktMenu) {
					ProductItem sitem = new ProductItem(id);
					// An empty amount counts as 0, so an empty amount and a step of 2 give 2.
					float fhvorher = (!sitem.getAmount().isEmpty()) ? DataTable.parseFloatValue(sitem.getAmount()) : 0f;
					fhvorher += fhanzahl;
					sitem.setAmount(DataTable.formatFloatTrimmed(fhvorher));
					sitem.flush();
					if (updateListener != null) { updateListener.onUpdated(); }
					return true;
				}
				else {
					Article vorlage = new Article(id);
					// Vormerkung erhoehen
					float f_kaufdiff = (!vorlage.getCountRaw().isEmpty()) ? DataTable.parseFloatValue(vorlage.getCountRaw()) : 0f;
					f_kaufdiff += fhanzahl;

					vorlage.setCount(DataTable.formatFloatTrimmed(f_kaufdiff));
					vorlage.save();
					ProductCopier.syncTempToOwn(vorlage);
					if (updateListener != null) { updateListener.onUpdated(); }
					return true;
				}
			}
			else if (itemId == ResourceIds.deleteTemplate) {
				if (!produktMenu) {
					// Vorlage loeschen
					new ConfirmDialog(a, ResourceIds2.confirmDeleteTemplate, true, () -> {
						Article vorlage = new Article(id);
						String synonymId = vorlage.getMyId();
						if (!synonymId.isEmpty()) {
							int soffsyn = ProductItem2.db.indexOfValue(2, synonymId);
							if (soffsyn >= 0) {
								// Löschen
								new ProductItem2(soffsyn).release();
							}
						}
						// Löschen
						String thePhoto = vorlage.getPhoto();
						// Photo and name are read before close so they can still be used
						// afterwards.
						String sname = vorlage.getName();
						vorlage.close();
						// Gruppenartikel löschen, wenn kein Name mehr
						if (!new Article(sname).hasId()) {
							deleteElements(sname);
						}

						Photo.deleteIfUnreferenced(thePhoto);
						if (updateListener != null) { updateListener.onUpdated(); }
					});
					return true;
				}
			}
			else if (itemId == ResourceIds.deleteProduct) {
				if (produktMenu) {
					new ConfirmDialog(a, ResourceIds2.confirmDeleteProduct, () -> {
						ProductItem sitem = new ProductItem(id);
						sitem.getName();
						sitem.release();
						if (updateListener != null) { updateListener.onUpdated(); }
					});
					return true;
				}
			}
			// Other entry and row combinations are consumed without any action.
			return true;
		});
		popup.show();
	}
	/**
	 * Product row: the template is looked up by the product's name. List actions are hidden
	 * without a template, remove-from-list when the template has no list, and add-to-list when it
	 * is on a list and already marked to buy. Template-only entries are always hidden,
	 * put-in-stock for existing products, quantity and relocate actions for bulk counters, and
	 * relocate also without a storage location. Photo shows only with photoMode above 0 and a
	 * photo, and decrease is hidden when the amount is empty or "0".
	 */
	private static void hideInvalidItems(Menu theMenu, int id) {
		// Gewählte Zeile ist in der Produktliste, hier muss man den Vorlagennamen kennen
		MenuItem item;
		ProductItem sitem = new ProductItem(id);
		Article vorlage = new Article(sitem.getName());
		// Vorlage gefunden, dann kann man was vormerken
		if (!vorlage.hasId()) {
			if ((item = theMenu.findItem(ResourceIds.removeFromList)) != null) { item.setVisible(false); }
			if ((item = theMenu.findItem(ResourceIds.addToList)) != null) { item.setVisible(false); }
		}
		else {
			if (vorlage.getShoppingListName().isEmpty()) {
				if ((item = theMenu.findItem(ResourceIds.removeFromList)) != null) { item.setVisible(false); }
			}
			else {
				if (!vorlage.getBuyFlag().isEmpty()) {
					if ((item = theMenu.findItem(ResourceIds.addToList)) != null) { item.setVisible(false); }
				}
			}
		}
		if ((item = theMenu.findItem(ResourceIds.deleteTemplate)) != null) { item.setVisible(false); }
		if ((item = theMenu.findItem(ResourceIds.remove)) != null) { item.setVisible(false); }

		if (sitem.hasId()) {
			if ((item = theMenu.findItem(ResourceIds.putInStock)) != null) { item.setVisible(false); }
			// Im Falle einer Zählervariablen
			if (sitem.hasBulk()) {
				if ((item = theMenu.findItem(ResourceIds.decrease)) != null) { item.setVisible(false); }
				if ((item = theMenu.findItem(ResourceIds.increase)) != null) { item.setVisible(false); }
				if ((item = theMenu.findItem(ResourceIds.relocate)) != null) { item.setVisible(false); }
			}
		}
		else {
			if ((item = theMenu.findItem(ResourceIds.relocate)) != null) { item.setVisible(false); }
		}

		if ((item = theMenu.findItem(ResourceIds.editTemplate)) != null) { item.setVisible(false); }
		if ((item = theMenu.findItem(ResourceIds.showPhoto)) != null) {
			item.setVisible((Vorrat.photoMode > 0) && !sitem.getPhoto().isEmpty());
		}
		if (sitem.getStorageLocation().isEmpty()) {
			if ((item = theMenu.findItem(ResourceIds.relocate)) != null) { item.setVisible(false); }
		}
		if ((item = theMenu.findItem(ResourceIds.openTemplate)) != null) { item.setVisible(!Vorrat.hideTemplateAction); }
		String sx = sitem.getAmount();
		if (sx == null || sx.isEmpty() || sx.equals("0")) {
			if ((item = theMenu.findItem(ResourceIds.decrease)) != null) { item.setVisible(false); }
		}
	}
	/**
	 * Template row: quantity actions show only in compact mode or when the template is on a list
	 * with a buy mark, and decrease is hidden when the count is empty or "0". Product-only entries
	 * are always hidden, and remove shows only when a product with the template's name exists and
	 * the menu is not compact.
	 */
	private static void hideForTemplate(Menu theMenu, int row) {
		MenuItem item;
		// Hier ist eine Vorlage, dem ID direkt nehmen
		Article vorlage = new Article(row);
		// Mengenaktionen nur im kompakten Modus oder bei gesetzter Kaufmarke
		boolean komplett = compact;
		if (vorlage.getShoppingListName().isEmpty()) {
			if ((item = theMenu.findItem(ResourceIds.removeFromList)) != null) { item.setVisible(false); }
		}
		else {
			if (!vorlage.getBuyFlag().isEmpty()) {
				if ((item = theMenu.findItem(ResourceIds.addToList)) != null) { item.setVisible(false); }
				komplett = true;
			}
		}
		if (!komplett) {
			if ((item = theMenu.findItem(ResourceIds.decrease)) != null) { item.setVisible(false); }
			if ((item = theMenu.findItem(ResourceIds.increase)) != null) { item.setVisible(false); }
		}
		else {
			String s_kaufdiff = vorlage.getCountRaw();
			if ((s_kaufdiff == null) || s_kaufdiff.isEmpty() || s_kaufdiff.equals("0")) {
				if ((item = theMenu.findItem(ResourceIds.decrease)) != null) { item.setVisible(false); }
			}
		}
		if ((item = theMenu.findItem(ResourceIds.editProduct)) != null) { item.setVisible(false); }
		if ((item = theMenu.findItem(ResourceIds.deleteProduct)) != null) { item.setVisible(false); }
		if ((item = theMenu.findItem(ResourceIds.showPhoto)) != null) {
			item.setVisible((Vorrat.photoMode > 0) && !vorlage.getPhoto().isEmpty());
		}
		if ((item = theMenu.findItem(ResourceIds.relocate)) != null) { item.setVisible(false); }
		if ((item = theMenu.findItem(ResourceIds.openTemplate)) != null) { item.setVisible(false); }

		ProductItem zaehler = new ProductItem(vorlage.getName());
		if ((item = theMenu.findItem(ResourceIds.remove)) != null) {
			item.setVisible(zaehler.hasId() && !compact);
		}
	}

	/**
	 * Must be called before showMenu so the dismiss and click handlers can reset the row.
	 */
	public static void setAnchor(View v) {
		anchor = v;
	}
	/**
	 * Replaces any earlier listener; null turns the callbacks off.
	 */
	public static void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
		if (TableStore.debug) { Logger.verbose("elementclick", "update-listener"); }
	}

	/**
	 * Needs the context stored by showMenu; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of
	 * the screen, and activityStarted is set before the start.
	 */
	private static void launch(Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Vorrat.activityStarted = true;
		context.startActivity(intent);
	}

	/**
	 * A negative id is ignored. Store and count are written only when at least one is non-empty,
	 * and then both are written, so an empty store with amount 2 clears the store and sets the
	 * count to 2.
	 */
	private static void openInsertScreen(int id, String storeName, String amount) {
		// Laden und Menge in der Vorlage merken und die Einlagerung starten
		if (id >= 0) {
			AppState.templateRow = id;
			if (!storeName.isEmpty() || !amount.isEmpty()) {
				Article vorlage = new Article(id);
				vorlage.setStore(storeName);
				vorlage.setCount(amount);
				vorlage.save();
			}
			launch(activity_inslager.class);
		}
	}
}
