/*
 * Merges neighbouring stock entries that share a name after sorting. The first entry of each run
 * receives the summed amount and the smallest expiry through setBulk and setMinExpiry. Later
 * entries in the run are deselected and left out of the returned row list. Names are compared
 * first by a precomputed hash of field 0 and then by matchesAt, so a hash match with a different
 * name ends the run and is counted in deficient. Entries that absorb nothing have old bulk values
 * cleared.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

public abstract class DuplicateMerger {

	/**
	 * vereint vorräte mit gleichem namen, die nach der sortierung aufeinander folgen:
	 * mengen werden im ersten eintrag summiert, das früheste ablaufdatum übernommen,
	 * die übrigen einträge abgewählt. liefert die verbleibenden zeilen.
	 */
	 public static int[] mergeDuplicates() {
		 int ix;
		 int delix,larr,deficient;
		 int[] rowIds;
		 String field;
		 int hash;
		 int[] hashes;
		 int delCount;
		 boolean added;
		 ProductItem merged;
		 float amount;
		 String mindate;

		 Analytics.track(116);
		 if (TableStore.debug)
			 Logger.verbose("zus","sort");
		 ProductItem.database.filterRaw(0);
		 rowIds=ProductItem.getCountsOptional(false);

		 // With fewer than two rows nothing can merge, so the list is returned unchanged.
		 larr=rowIds.length; if (larr<2) return rowIds;
		 Analytics.track(117);
		 if (TableStore.debug)
			 Logger.verbose("zus", "anf");
		 // The name hashes are computed once, so the inner scan mostly compares ints.
		 hashes=new int[larr];
		 for (ix=0; ix<larr; ix++) {
			 int checkIx=rowIds[ix];
			 hashes[ix]=ProductItem.database.hashField(checkIx,0);
		 }
		 if (TableStore.debug)
			 Logger.verbose("zus","hash");
		 deficient=0;
		 delCount=0;
		 larr=rowIds.length;
		 for (ix=0; ix<larr; ix++) {
			 int removeIx;
			 removeIx=rowIds[ix];
			 // Rows already absorbed into an earlier entry are marked -2 and skipped.
			 if (removeIx<0) continue;
			 hash=hashes[ix];
			 merged=null;

			 // delCount counts the rows that stay; it later sizes the compacted result.
			 delCount++;
			 added=false;
			 mindate="";
			 field="";
			 amount=0f;
			 // gleiche namen stehen nach der sortierung hintereinander, beim ersten anderen abbrechen
			 for (delix=ix+1; delix<larr; delix++) {
				 if (hash==hashes[delix]) {
					 int deletable;
					 // The run's first entry is loaded only when a hash match appears. A negative
					 // first amount starts the sum at 0.
					 if (merged==null) {
						 String datestr;
						 merged=new ProductItem(removeIx);
						 datestr=merged.getAmount();
						 amount=DataTable.parseFloatValue(datestr);
						 if (amount<0) {
							 amount=0f;
						 }
						 mindate=merged.getExpiryDate();
						 field=merged.getName();
					 }
					 deletable=rowIds[delix];
					 if (ProductItem.database.matchesAt(deletable, 0, field)) {
						 ProductItem toDelete;
						 toDelete=new ProductItem(deletable);
						 String date;
						 float addvalue;
						 addvalue=DataTable.parseFloatValue(toDelete.getAmount());
						 // Only positive amounts add to the sum, and only those rows may lower the
						 // expiry. Dates compare as strings: an empty date never wins, and an
						 // empty mindate takes any date. For example, amounts 2, 3 and -1 sum to
						 // 5.
						 if (addvalue>0) {
							 amount+=addvalue;
							 date=toDelete.getExpiryDate();
							 if (!date.isEmpty() &&
								 (mindate.isEmpty() ||
								  (mindate.compareTo(date)>0))) {
								 mindate=date;
							 }
						 }
						 added=true;
						 // The absorbed row's own bulk fields are cleared so it keeps no old
						 // totals.
						 if (!toDelete.getBulkCount().isEmpty()) {
							 toDelete.setBulk("");
							 toDelete.setMinExpiry("");
							 toDelete.flush();
						 }
						 ProductItem.database.setSelected(deletable,false);
						 // The -2 marks keep the outer loop from starting a new run at this row
						 // and drop it from the result.
						 rowIds[delix] = -2;
						 hashes[delix]=-2;
						 continue;
					 }
					 // Hash matched but the name differs; the break below ends this run.
					 deficient++;
				 }
				 break;
			 }
			 // merged is always set when added is true, because added is only set after merged is
			 // created.
			 if (added) {
				 merged.setBulk(DataTable.formatFloatTrimmed(amount));
				 merged.setMinExpiry(mindate);
				 merged.flush();
			 } else {
				 // If only a differing name followed, the run start loses its old bulk data. A row
				 // with no match at all is cleared only when hasValueAt reports a value in column
				 // 15.
				 if (merged!=null) {
					 if (!merged.getBulkCount().isEmpty()) {
						 merged.setBulk("");
						 merged.setMinExpiry("");
						 merged.flush();
					 }
				 } else if (ProductItem.database.hasValueAt(removeIx,15)) {
					 ProductItem deleteProduct;
					 deleteProduct=new ProductItem(removeIx);
					 deleteProduct.setBulk("");
					 deleteProduct.setMinExpiry("");
					 deleteProduct.flush();
				 }
			 }
		 }
		 if (TableStore.debug)
			 Logger.verbose("zus", "neu");
		 // delix is reused to hold the original length for the final log line.
		 delix=rowIds.length;
		 // When rows were absorbed, the kept ids are copied in order into an array of delCount.
		 // For example, ids 4, 7, 9 with 7 merged into 4 give 4, 9.
		 if (delCount<rowIds.length) {
			 int[] delIds=new int[delCount];
			 delCount=0;
			 for (ix=0; ix<rowIds.length; ix++) {
				 int candidateIx;
				 candidateIx=rowIds[ix];
				 if (candidateIx>=0) {
					 delIds[delCount++]=candidateIx;
				 }
			 }
			 rowIds=delIds;
		 }
		 if (TableStore.debug)
			 Logger.verbose("zus", "end "+delCount+
				 (delCount<delix?(" "+"("+delix+")"):"")+
				 " / "+deficient);
		 Analytics.track(118);
		 return rowIds;
	 }
}
