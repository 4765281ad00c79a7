/*
 * Copies field values between three record kinds: Article, ProductItem2 (the "owned" entry) and
 * ProductItem. The copy helpers only set fields, and the public entry points save the results.
 * tempToProduct adds an Article to a matching stock product or creates one, then makes sure the
 * Article is linked to an owned entry. productToTemp goes the other way, from a product to its
 * owned entry and Article. moveTemp renames an Article, its owned entry, every product with the
 * old name and their photos.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.Vorrat;

public abstract class ProductCopier {

	public static void copyBasicToTemp(Article article, ProductItem2 owned) {
		article.setName(owned.getName());
		article.setCategory(owned.getCategory());
		article.setLocation(owned.getStorage());
		article.setStore(owned.getPurchasePlace());
		article.setPrice(owned.getPrice());
		article.setQuantity(owned.getQuantity());
		article.setCount(owned.getAmount());
		article.setSort(owned.getSort());
		article.setMark(owned.getMark());
		article.setBuy(owned.getBuy());
		article.setShoppingList(owned.getShoppingList());
		article.setNotes(owned.getNotes());
		// MyId and Id both get owned.describe(). syncTempToOwn later looks up the owned row by
		// this value in column 2.
		article.setMyId(owned.describe());
		article.setId(owned.describe());
		article.setPhoto(owned.getPhoto());
		article.setBarcode(owned.getBarcode());
		article.setMinStock(owned.getMinStock());
		article.setPackageSize(owned.getPackaging());
		article.setWishStock(owned.getWishStock());
		article.setTargetStore(owned.getTargetPlace());
		article.setTargetList(owned.getTargetList());
		article.setPurchaseCount(owned.getPurchaseAmount());
		article.setStockGroup(owned.getGroup());
		article.setOpenStock(owned.getOpenStock());
	}

	public static void copyFromUnit(String store, Article temp, ItemRecord unit) {
		temp.setName(unit.getName());
		temp.setCategory(unit.getCategory());
		temp.setPrice(unit.getPrice());
		temp.setQuantity(unit.getQuantity());
		temp.setBarcode(unit.getBarcode());
		// An empty store argument falls back to the unit's own place.
		if (store.isEmpty()) {
			temp.setStore(unit.getPlace());
		} else {
			temp.setStore(store);
		}
	}

	public static void copyProductToOwn(ProductItem2 owned, ProductItem product) {
		owned.setName(product.getName());
		owned.setCategory(product.getCategory());
		// Each skipCopy flag leaves that field of owned unchanged.
		if (!Vorrat.skipCopyStorage) {
			owned.setStorage(product.getStorageLocation());
		}
		if (!Vorrat.skipCopyStore) {
			owned.setPurchasePlace(product.getStore());
		}
		owned.setPrice(product.getPrice());
		if (!Vorrat.skipCopyQuantity) {
			owned.setQuantity(product.getQuantity());
		}
		owned.setMark(product.getMarker());
		// The sort field is always cleared rather than copied.
		owned.setSort("");
		owned.setBuy(product.getBuyFlag());
		owned.setShoppingList(product.getShoppingList());
		if (!Vorrat.skipCopyNotes) {
			owned.setNotes(product.getRemarks());
		}
		owned.setPhoto(product.getPhoto());
		owned.setBarcode(product.getBarcode());
	}

	public static void copyTempToOwn(ProductItem2 owned, Article temp) {
		owned.setName(temp.getName());
		owned.setCategory(temp.getCategory());
		owned.setStorage(temp.getLocation());
		owned.setPurchasePlace(temp.getStore());
		owned.setPrice(temp.getPrice());
		owned.setQuantity(temp.getQuantity());
		owned.setAmount(temp.getCountRaw());
		owned.setSort(temp.getSort());
		owned.setMark(temp.getMark());
		owned.setBuy(temp.getBuyFlag());
		owned.setShoppingList(temp.getShoppingListName());
		owned.setNotes(temp.getNotes());
		owned.setPhoto(temp.getPhoto());
		owned.setBarcode(temp.getBarcode());
		owned.setMinStock(temp.getMinStock());
		owned.setPackaging(temp.getPackageSize());
		owned.setWishStock(temp.getWishStock());
		owned.setTargetPlace(temp.getTargetStore());
		owned.setTargetList(temp.getTargetList());
		owned.setPurchaseAmount(temp.getPurchaseCount());
		owned.setGroup(temp.getStockGroup());
		owned.setOpenStock(temp.getOpenStock());
	}

	public static void copyTempToProduct(ProductItem prod, Article temp) {
		if (TableStore.debug) {
			Logger.debug("Kopieren", "TempToProd");
		}
		prod.setName(temp.getName());
		prod.setQuantityValue(temp.getQuantity());
		prod.setAmount(temp.getCountRaw());
		prod.setCategory(temp.getCategory());
		// A non-empty pending name overrides the Article's store.
		if (Vorrat.pendingName != null && !Vorrat.pendingName.isEmpty()) {
			prod.setStore(Vorrat.pendingName);
		} else {
			prod.setStore(temp.getStore());
		}
		prod.setStorage(temp.getLocation());
		prod.setMarkerValue(temp.getMark());
		// Expiry, buy flag and shopping list are always written as empty strings, whatever the
		// Article holds.
		prod.setExpiry("");
		prod.setPrice(temp.getPrice());
		prod.setQuantityValue(temp.getQuantity());
		prod.setAmount(temp.getCountRaw());
		prod.setBuyFlag("");
		prod.setShoppingList("");
		prod.setRemarks(temp.getNotes());
		prod.setPhoto(temp.getPhoto());
		prod.setBarcode(temp.getBarcode());
	}

	private static void updateLinked(String oldName, String newName) {
		// The photo is renamed and saved only when oldName is non-empty, the photo is valid and
		// its name differs from newName.
		if (!oldName.isEmpty()) {
			Photo photo = new Photo(oldName);
			if (photo.isValid() && !photo.getName().equals(newName)) {
				photo.setName(newName);
				photo.save();
			}
		}
	}

	public static void setGroupEntry(String key, String value) {
		MessageHelper existing = new MessageHelper(key);
		boolean changed;
		// A missing key is always created and saved. An existing entry is overwritten only when
		// its text differs and confirmOverwrite is set; if the text is the same, nothing is
		// written.
		if (!existing.exists()) {
			changed = true;
			existing = new MessageHelper();
			existing.setKey(key);
		} else {
			changed = !existing.getText().equals(value)
					&& Vorrat.confirmOverwrite;
		}
		if (changed) {
			existing.setText(value);
			existing.save();
		}
	}

	public static void syncTempToOwn(Article temp) {
		if (TableStore.debug) {
			Logger.debug("Kopieren", "TempToEigen");
		}
		ProductItem2 owned;
		String myId = temp.getMyId();
		// If MyId is not found in column 2, a new owned row is made and myId is cleared, so the
		// new ids are written back to the Article below.
		if (!myId.isEmpty()) {
			int index = ProductItem2.db.indexOfValue(2, myId);
			if (index >= 0) {
				owned = new ProductItem2(index);
			} else {
				owned = new ProductItem2();
				myId = "";
			}
		} else {
			owned = new ProductItem2();
		}
		ProductCopier.copyTempToOwn(owned, temp);
		owned.save();
		// The Article is updated only when a new owned row was created, which gives it that row's
		// describe() value.
		if (myId.isEmpty()) {
			String describe = owned.describe();
			temp.setId(describe);
			temp.setMyId(describe);
			temp.save();
		}
	}

	public static ProductItem tempToProduct(Article temp) {
		float count;
		ProductItem match = null;
		if (TableStore.debug) {
			Logger.debug("Kopieren", "TempToProd");
		}
		String name = temp.getName();
		String loc = temp.getLocation();
		// The purchase count is used only when skipFraction is off and the minimum stock is at
		// least 0.0001. Otherwise, or if that count is about zero, the raw count is used, and
		// negative results are clamped to 0. For example, minStock "2" and purchaseCount "3" give
		// 3, while purchaseCount "0" falls back to the raw count.
		if (!Vorrat.skipFraction
				&& DataTable.parseFloatValue(temp.getMinStock()) >= 0.0001f) {
			count = DataTable.parseFloatValue(temp.getPurchaseCount());
		} else {
			count = 0.0f;
		}
		if (count < 0.0001f) {
			count = DataTable.parseFloatValue(temp.getCountRaw());
		}
		if (count < 0.0f) {
			count = 0.0f;
		}
		float eigenAnzahl;
		int i = 0;
		boolean match1 = true;
		// add to the first unopened product without expiry date at the same location
		while (match1) {
			// Each search resumes past the last rejected index, so every product with this name is
			// checked at most once.
			int index = ProductItem.database.indexOfValueFrom(0, name, i);
			if (index < 0) {
				match1 = false;
			} else {
				ProductItem prod = new ProductItem(index);
				if (prod.getStorageLocation().equals(loc) && prod.getExpiryDate().isEmpty()
						&& prod.getOpened().isEmpty()) {
					float value;
					// An empty amount counts as 1. For example, count 3 added to an existing
					// amount "2" stores "5", which overwrites the amount that copyTempToProduct
					// just set.
					if (prod.getAmount().isEmpty()) {
						value = 1f;
					} else {
						value = DataTable.parseFloatValue(prod.getAmount());
					}
					eigenAnzahl = count + value;
					if (TableStore.debug) {
						Logger.verbose("Kopieren", "anzahl + " + DataTable.formatFloatTrimmed(value));
					}
					ProductCopier.copyTempToProduct(prod, temp);
					prod.setAmount("" + DataTable.formatFloatTrimmed(eigenAnzahl));
					match = prod;
					match1 = false;
				} else {
					i = index + 1;
				}
			}
		}
		// With no matching product, a new one is filled from the Article, and
		// FormStore.fillEmptyFields then fills whatever is still empty.
		if (match == null) {
			match = new ProductItem();
			ProductCopier.copyTempToProduct(match, temp);
			FormStore.fillEmptyFields(match);
			if (TableStore.debug) {
				Logger.verbose("Kopieren", "produkt + " + name);
			}
		}
		match.flush();
		// Links an Article that has no MyId to an owned entry, creating that entry if needed.
		if (temp.getMyId().isEmpty()) {
			syncTempToOwn(temp);
		}
		return match;
	}

	public static void productToTemp(ProductItem prod) {
		if (TableStore.debug) {
			Logger.debug("Kopieren", "ProdToTemp");
		}
		String name = prod.getName();
		ProductItem2 owned = new ProductItem2(name);
		// The owned entry and the Article are looked up by name, and new records are created when
		// no row is found.
		if (!owned.hasRowId()) {
			owned = new ProductItem2();
		}
		ProductCopier.copyProductToOwn(owned, prod);
		owned.save();
		Article article = new Article(name);
		if (!article.hasId()) {
			article = new Article();
		}
		ProductCopier.copyBasicToTemp(article, owned);
		article.save();
	}

	public static void moveTemp(String oldName, String newName) {
		// Does nothing unless both names are non-empty, they differ, and no Article already uses
		// newName in column 0.
		if (!oldName.isEmpty() && !newName.isEmpty() && !oldName.equals(newName)
				&& Article.repository.indexOfValue(0, newName) < 0) {
			Article temp = new Article(oldName);
			boolean synced = false;
			if (temp.hasId()) {
				temp.setName(newName);
				temp.save();
				updateLinked(temp.getPhoto(), newName);
				ProductItem2 owned = new ProductItem2(oldName);
				if (owned.hasRowId()) {
					owned.setName(newName);
					owned.save();
				} else {
					syncTempToOwn(temp);
				}
				synced = true;
			}
			// Every product named oldName is renamed and flushed. If no Article existed, the first
			// renamed product creates the owned entry and the Article through productToTemp.
			int i = 0;
			label_A:
			for (; ; ) {
				int index = ProductItem.database.indexOfValueFrom(0, oldName, i);
				if (index < 0) {
					break label_A;
				}
				ProductItem prod = new ProductItem(index);
				prod.setName(newName);
				prod.flush();
				if (synced == false) {
					ProductCopier.productToTemp(prod);
					synced = true;
				}
				updateLinked(prod.getPhoto(), newName);
				i = index + 1;
			}
		}
	}

}
