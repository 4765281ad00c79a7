/*
 * Builds template records (Article) from the item table ProductItem2.db and from imported tables.
 * createTemplates copies every row of ProductItem2.db into a new Article. importTemplates adds an
 * Article only for names that binarySearch does not find in column 0 of that table. On the first
 * non-empty import it also sets templatesLoaded and reselects and filters the table.
 * resetTemplates rebuilds everything while templatesLoaded is false. Otherwise it closes Articles
 * whose getMyId is no longer in column 2, then updates or creates one Article per table row.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

/**
 * vorlagen aus der artikel-datenbank und aus vorlagen-tabellen erzeugen und nachziehen
 */
public abstract class TemplateSync {
	private static boolean templatesLoaded;

	public static void createTemplates() {
		int count;
		Article temp;
		int ix;
		count=ProductItem2.db.getRowCount();
		if (TableStore.debug) {
			Logger.debug("genTempl",ProductItem2.db.getName()+
					" ("+count+")");
		}
		// Reserves room for one Article per row before the copy loop.
		Article.repository.ensureCapacity(count);

		// Each row becomes a new Article without checking for an existing one; resetTemplates
		// empties the repository before calling this.
		for (ix=0; ix<count; ix++) {
			ProductItem2 memo=new ProductItem2(ix);
			temp=new Article();
			ProductCopier.copyBasicToTemp(temp,memo);
			temp.save();
		}
		if (TableStore.debug) {
			Logger.debug("genTempl",ProductItem2.db.getName()+
					" ok");
		}
	}

	/**
	 * legt vorlagen an, deren name noch nicht in der artikel-datenbank steht
	 */
	public static void importTemplates(DataTable dataTable) {
		if (dataTable!=null) {
			int count;
			String vorlName;
			String title;
			int ix;
			// ItemRecord reads from this table from now on, so the records built below come from
			// dataTable.
			ItemRecord.setDatabase(dataTable);
			count=dataTable.getSelectedCount();

			if (TableStore.debug) {
				Logger.debug("genTempl", dataTable.getName()+" ("+count+")");
			}
			// Only the first non-empty import prepares ProductItem2.db, selecting all rows and
			// filtering on column 0, the column searched below.
			if (count>0 && !TemplateSync.templatesLoaded) {
				TemplateSync.templatesLoaded=true;
				ProductItem2.db.selectAllRows(true);
				ProductItem2.db.filterRaw(0);
			}
			title=dataTable.getName();
			// A table name starting with '-' gives an empty source name. The title must not be
			// empty, or charAt(0) throws.
			if (title.charAt(0)=='-') vorlName="";
			else vorlName=title;
			for (ix = 0; ix<count; ix++) {
				ItemRecord vorl;
				Article temp;
				String domId;
				int domIx;
				vorl=new ItemRecord(ix);

				domId=vorl.getName();
				domIx=ProductItem2.db.binarySearch(0,domId);
				// A negative result means the name is not in the table, so only new names become
				// templates and existing ones are left alone.
				if (domIx<0) {
					// neuer eintrag
					temp=new Article();
					ProductCopier.copyFromUnit(vorlName,temp,vorl);
					temp.save();
				}
			}
		}
	}
	/**
	 * nachziehen: ohne importierte vorlagen alles neu erzeugen,
	 * sonst eigene vorlagen ohne herkunft entfernen, vorhandene aktualisieren und fehlende anlegen
	 */
	public static void resetTemplates() {
		int dbIx;
		int maxOwnIndex;
		// Without imported templates, the repository is emptied and rebuilt from the item table.
		if(!templatesLoaded){
			if (TableStore.debug)
				Logger.verbose("genTempl","temp. löschen");

			Article.repository.reset();
			if (TableStore.debug)
				Logger.verbose("genTempl","add eigen");
			createTemplates();
			Analytics.track(65);
		} else {
			// eigene vorlagen entfernen, deren herkunft nicht mehr in der datenbank steht
			dbIx=Article.repository.getRowCount();
			if (dbIx>0) {
				// Walks rows from last to first, so if close removes a row, the indices still to
				// visit stay valid.
				for (dbIx--; dbIx >= 0; dbIx--) {
					Article temp = new Article(dbIx);
					String domId = temp.getMyId();
					// Templates with an empty own id are not checked and are kept.
					if (!domId.isEmpty()) {
						// temp. eigene
						if (ProductItem2.db.indexOfValue(2,domId) <0) {
							if (TableStore.debug)
								Logger.verbose("genTempl", "temp."+dbIx+" eigen weg : "+domId);
							temp.close();
						}
					}
				}
			}
			Analytics.track(65);

			maxOwnIndex=ProductItem2.db.getRowCount();
			// hauptvorlagen nachziehen
			for (dbIx=0; dbIx<maxOwnIndex; dbIx++) {
				// alle dom. vorlagen erzeugen
				ProductItem2 memo=new ProductItem2(dbIx);

				String domId=memo.describe();
				// Each row is matched to a template by its describe() key. Both branches below
				// copy and save; only the log line differs.
				int main_index=Article.findColumn(domId);

				Article temp;
				if (main_index >= 0) {
					temp = new Article(main_index);
					if (!temp.getName().equals(memo.getName())) {
						if (TableStore.debug)
							Logger.verbose("genTempl","temp."+main_index+" neu : "+domId+" : "+memo.getName());
						ProductCopier.copyBasicToTemp(temp,memo);
						temp.save();
					} else {
						if (TableStore.memoryLogging)
							Logger.verbose("genTempl","temp."+main_index+" update : "+domId);
						ProductCopier.copyBasicToTemp(temp,memo);
						temp.save();
					}
				} else {
					// alles neu anlegen
					temp=new Article();
					if (TableStore.debug)
						Logger.verbose("genTempl","temp. neu : " + domId + " : " + memo.getName());
					ProductCopier.copyBasicToTemp(temp,memo);
					temp.save();
				}
			}
		}
	}
}
