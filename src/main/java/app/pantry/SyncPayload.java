package app.pantry;

import android.content.Context;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.Vorrat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** Serialises and deserialises the textual payload exchanged with the sync server. */
public abstract class SyncPayload
{
    /**
     * Shared buffer for the payload being built. Only the build methods create it, and they reset
     * it to null afterwards, so the write and read helpers below work only while one of them runs.
     */
    private static StringBuilder payload;
    /**
     * Set by applyServerPayload. applyServerRecords and writeForeignFiles index into it, so they
     * need that call first.
     */
    private static String[] serverLines;

    /**
     * Set by buildServerPayload. applyServerPayload reads lastSyncMaxId and currentSync, so a
     * server payload must be built before a reply is applied.
     */
    private static String lastSync, lastSyncMaxId, currentSync;
    private static int maxId; // maxId when the server payload was built



    /** appends the settings text and all tables to the payload */
    private static void writeLocalRecords()
    {
	payload.append(SharedPrefs.dumpAll());
	// Tables 1 to 18. The change upload and the import start at 2 instead.
	for(int ii=1; ii<=18; ii++)
	{
	    DataTable table = AppState.database.getTable(ii);
	    if (table == null || table.isReadOnly())
		continue;
	    int rowCount = table.getRowCount();
	    boolean isFirstLine = true;
	    for (int nRow = 0; nRow < rowCount; nRow++)
	    {
		// The header is written with the first row, so a table with no rows leaves no "@=" line.
		if(isFirstLine)
		{
		    // Header format "@=<table>[:<kind>]", the same one applyServerRecords parses.
		    payload.append ("@=").append(ii);
		    if(table.getKind()>0)
			payload.append(":").append(table.getKind());
		    payload.append("\n");
		    isFirstLine = false;
		}
		payload.append (Utf8Codec.toUtf8(table.getRow(nRow))).append("\n");
	    }
	}
    }

    private static void writeContactRecords()
    {
	// Unlike the loop above, this header is always written, even when the table has no rows.
	payload.append("@=").append(20).append("\n");
	int rowCount = ProductItem2.db.getRowCount();
	for (int nRow = 0; nRow < rowCount; nRow++)
	{
	    ProductItem2 element = new ProductItem2(nRow);
	    String name = element.getName();
	    // Rows with an empty name are skipped entirely.
	    if(!name.isEmpty())
	    {
		payload.append(name);
		String category = element.getCategory();
		String price = element.getPrice();
		String size = element.getQuantity();
		String place = element.getPurchasePlace();
		// Fields are written only up to the last non-empty one, in the order
		// name;category;place;size;price. For example "Milk" with only price "1.20" gives
		// "Milk;;;;1.20", and "Milk" alone gives "Milk".
		if(!category.isEmpty() || !place.isEmpty() || !size.isEmpty() || !price.isEmpty())
		{
		    payload.append(";").append(category);
		    if(!place.isEmpty() || !size.isEmpty() || !price.isEmpty())
		    {
			payload.append(";").append(place);
			if(!size.isEmpty() || !price.isEmpty())
			{
			    payload.append(";").append(size);
			    if(!price.isEmpty())
				payload.append(";").append(price);
			}
		    }

		}
		payload.append("\n");
	    }
	}

    }

    /** Nimmt die Dateien entgegen, die vom Server gesendet wurden.
     *
     * @param ctx - context
     * @param ix - Index der Zeile, die den Namen der ersten Datei enthält.
     */
    private static void writeForeignFiles(Context ctx, int ix)
    {

	// Each "@:<name>" line starts a file, and the lines up to the next "@:" line become its
	// content. Lines before the first header are stepped over.
	while(ix< serverLines.length)
	{
	    String s = serverLines[ix];
	    if(s.length() >= 2 && s.charAt(0)=='@' && s.charAt(1)==':')
	    {
		String fileName = s.substring(2);
		// Only names without a separator and other than "." or ".." are accepted, so every file
		// stays directly in the app's files directory.
		if(!isPlainFileName(fileName))
		{
		    if(TableStore.debug) Logger.debug("sync", "ignore fremddatei "+fileName);
		    ix++;
		    continue;
		}
		if(TableStore.debug) Logger.debug("sync", "fremddatei "+fileName);
		// Mode 0 is private mode, which replaces any existing file of that name.
		try (FileOutputStream fos = ctx.openFileOutput (fileName, 0);
		     OutputStreamWriter osw = new OutputStreamWriter(fos);
		     BufferedWriter bw = new BufferedWriter(osw))
		{
		    boolean more = true;
		    while(more)
		    {
			ix++;
			if(ix >= serverLines.length)
			{
			    more = false;
			    break;
			}
			s = serverLines[ix];
			// Lines shorter than two characters are dropped, so empty lines never reach the file.
			if(s.length() < 2)
			    continue;
			if(s.charAt(0)=='@' && s.charAt(1)==':')
			{
			    // stay before the next file header, the outer loop advances to it
			    ix--;
			    more = false;
			}
			else
			{
			    s = Utf8Codec.fromUtf8(s);
			    if(TableStore.debug) Logger.verbose("sync", "fremdzeile "+s);
			    bw.write(s);
			    bw.newLine();
			}
		    }
		}
		catch (IOException e)
		{
		    // A failed file is only logged. The loop goes on from wherever ix stopped.
		    Logger.errorWithThrowable("sync", fileName, e);
		}
	    }
	    ix++;
	}

    }

    /** @return true if name denotes a file directly inside the app's files directory */
    private static boolean isPlainFileName(String name)
    {
	return !name.isEmpty() && name.indexOf(File.separatorChar) < 0
	    && !name.equals(".") && !name.equals("..");
    }

    /** Die textliste gelöschter datensätze wird sofort in den gemeinsamen
     * Payload eingefügt.
     */
    private static void readDeletedIds(Context ctx)
    {
	String fileName = "loesch.dat";
	try (FileInputStream fis = ctx.openFileInput(fileName);
	     InputStreamReader isr = new InputStreamReader(fis);
	     BufferedReader br = new BufferedReader(isr))
	{
	    String line;
	    while ((line = br.readLine()) != null)
	    {
		// Lines are copied verbatim, without the UTF-8 conversion used for table rows.
		payload.append(line).append("\n");
	    }
	}
	catch (FileNotFoundException e)
	{
	    if(TableStore.debug) Logger.debug("sync", "file not found "+fileName);
	}
	catch(IOException e)
	{
	    if(TableStore.debug) Logger.errorWithThrowable("sync", fileName, e);
	}

    }


    private static void writeChangedRecords()
    {
	// autoTimestamp vorübergehend unterdrücken:
	boolean savTimestamp = DataTable.autoTimestamp;
	DataTable.autoTimestamp = false;
	// Field 1 of each row holds its change stamp. Rows strictly newer than lastSync are uploaded.
	int n_lastSync = DataTable.parseInt(lastSync);
	int minSync = DataTable.parseInt(currentSync);
	if(AppState.database != null)
	{
	    // alle neu veränderten Einträge aller Tabellen eintragen
	    for(int ii= 2; ii<= 18; ii++)
	    {
		DataTable table = AppState.database.getTable(ii);
		if(table == null || table.isReadOnly()) continue;
		int anzahl = table.getRowCount();
		boolean firstTime = true;
		for(int ll=0; ll<anzahl; ll++)
		{
		    String letztAendern = table.getField(ll, 1);
		    int n_entryLastSync = DataTable.parseInt(letztAendern);
		    if(n_lastSync<n_entryLastSync)
		    {
			if(firstTime)
			{
			    firstTime=false;
			    payload.append("@=").append(ii);
			    if(table.getKind()>0) payload.append(":").append(table.getKind());
			    payload.append("\n");
			}
			// After the sync, lastSync becomes currentSync. A row stamped later than that would be
			// sent again on every sync, so it is restamped to currentSync before it is written.
			if (n_entryLastSync > minSync)
			{
			    if(TableStore.debug) Logger.verbose("sync", "datum def "+ii+"."+ll+" : "+letztAendern+" > "+currentSync);
			    String[] fields = table.getFields(ll);
			    fields[1] = currentSync;
			    table.saveRow(ll, fields);
			}
			// Written after the restamp, so the payload carries the corrected stamp.
			payload.append(Utf8Codec.toUtf8(table.getRow(ll))).append("\n");
		    }
		}
	    } // for jede Tabelle
	} // wenn database verwendbar
	// autoTimestamp wieder herstellen
	DataTable.autoTimestamp = savTimestamp;
    }

    /** Bevor Nachrichten vom Server übernommen werden, werden lokale
     * Adressen oberhalb von lastLocalMax umgenumeriert.
     * @param lastLocalMax max de adress was in db exists before import
     * @param anzahlNeu number of new datasets
     */
    private static void shiftForeignIds(int lastLocalMax, int anzahlNeu)
    {
	// highest id, updated while running through database
	int newMaxId = VariableStore.maxId;
	// autoTimestamp vorübergehend unterdrücken:
	boolean savTimestamp = DataTable.autoTimestamp;
	DataTable.autoTimestamp = false;
	// Field 2 holds the id. Ids above lastLocalMax are moved up by anzahlNeu. Example:
	// lastLocalMax 100 and anzahlNeu 5 turn id 103 into 108, while id 100 stays.
	for(int ii= 2; ii<= 18; ii++)
	{
	    DataTable table = AppState.database.getTable(ii);
	    if(table==null || table.isReadOnly()) continue;
	    int anzahl = table.getRowCount();
	    int newAdoptedId;
	    for(int ll=0; ll<anzahl; ll++)
	    {
		String adrString = table.getField(ll, 2);
		int addr = DataTable.parseInt(adrString);
		if(addr <= lastLocalMax) continue;
		newAdoptedId = addr+anzahlNeu;
		// Photo rows (table 10) go through Photo.renameFile instead of saveRow.
		if(ii== 10)
		{
		    Photo photo = new Photo(ll);
		    if(TableStore.debug) Logger.verbose("sync", "foto."+ll+" : "+addr+" -> "+newAdoptedId);
		    photo.renameFile(""+newAdoptedId);
		}
		else
		{
		    String[] fields = table.getFields(ll);
		    if(TableStore.debug) Logger.verbose("sync", "trans "+ii+"."+ll+": "+addr+" -> "+newAdoptedId);
		    table.setSecondField(fields, ""+newAdoptedId);
		    table.saveRow(ll, fields);
		}
		if(newAdoptedId>newMaxId) newMaxId = newAdoptedId;
	    }
	}
	// autoTimestamp wieder herstellen
	DataTable.autoTimestamp = savTimestamp;
	// maxId is only ever raised here, never lowered.
	if(newMaxId > VariableStore.maxId) VariableStore.setMaxId(newMaxId);
    }

     /**
     * Creates and returns the payload string sent to the server in the
     * upload step.
     */
    public static String buildClientPayload(Context ctx, boolean extended) {
	// uploaded text is collected in payload
	int len = 5000;
	payload = new StringBuilder(len);
	// write parsable header
	payload.append(VariableStore.country).append(";").append(VariableStore.status).append("\n");
	if(extended) writeLocalRecords();
	else writeContactRecords();
	// Terminator. applyServerPayload likewise requires the reply to end with it.
	payload.append("**ok**\n");
        String text = payload.toString();
        // hier wird der Puffer aufgelöst, der Return steht jedoch noch zur Verfügung.
        payload = null;
	if(TableStore.debug) Logger.debug("sync", "-> Community :\n" + text);
        return text;
    }

    /**
     * Creates the payload string sent to the server in the complete
     * synchronisation process.
     *
     * @return String ending with "**ok**"
     */
    public static String buildServerPayload(Context ctx, boolean extended)
    {
	int len = 5000;

	payload = new StringBuilder (len);
	// refresh metadata
	lastSync = VariableStore.getVar("lastSync");
	lastSyncMaxId = VariableStore.getVar("lastSyncMaxId");
	int n_mxid = DataTable.parseInt(lastSyncMaxId);
	// maxId is raised to lastSyncMaxId when that is larger, never lowered.
	if(n_mxid> VariableStore.maxId) VariableStore.setMaxId(DataTable.parseInt(lastSyncMaxId));
	// the timestamp of this synchronisation
	currentSync =""+ DataTable.nowStamp();
	// The new stamp must differ from lastSync. For example, lastSync 5000 and a current stamp of
	// 5000 give 5001.
	if(currentSync.equals(lastSync))
	{
	    currentSync = DataTable.intToString(DataTable.parseInt(currentSync)+1);
	}
	maxId = VariableStore.maxId;
	// write parsable header
	payload.append(lastSync).append("\n").append(currentSync).append("\n").append(lastSyncMaxId).append("\n");
	payload.append(VariableStore.country).append(";").append(VariableStore.status).append("\n");
	if(extended)
	{
	    if(TableStore.debug) Logger.debug("sync", "lastSync "+ lastSync+" - "+lastSyncMaxId);
	    Analytics.logEvent(61);
	    writeChangedRecords();
	    readDeletedIds(ctx); // logfile with ids deleted in db
	    Analytics.logEvent(62);
	}
	payload.append("**ok**\n");
	String text = payload.toString();
	// hier wird der Puffer aufgelöst, der Return steht jedoch noch zur Verfügung.
	payload = null;
	if(TableStore.debug) Logger.verbose("sync", "-> Server :\n" + text);
	return text;
    }

    public static boolean applyServerPayload(Context ctx, String reply)
    {
	int newLastSyncMaxId;
	int lastLocalMax = DataTable.parseInt(lastSyncMaxId);
	if(TableStore.debug) Logger.verbose("sync", "Server -> :\n" + reply);
	// String.split drops trailing empty strings, so a reply ending in "**ok**\n" has "**ok**" as
	// its last element.
	serverLines = reply.split ( "\n" );
	newLastSyncMaxId = 0;
	String newSync="";
	// Blanked so the record loop skips it as a line shorter than three characters.
	if(serverLines.length > 0 && serverLines[serverLines.length-1].equals("**ok**"))
	    serverLines[serverLines.length-1]="";
	else return false; // no string "**ok**" -> returns false
	if(serverLines.length > 1)
	{
	    // newSync is only logged.
	    newSync = serverLines[1];
	    int nl = serverLines.length;
	    if(nl > 2)
	    {
		newLastSyncMaxId = DataTable.parseInt(serverLines[2]);
		if(nl>3)
		{
		    String[] sl = serverLines[3].split(";");
		    if(sl.length>1)
		    {
			VariableStore.setStatus(sl[1]);
			SharedPrefs.putString("status", SharedPrefs.status = sl[1]);

		    }
		}
	    }
	}
	if(TableStore.debug) Logger.debug("sync", "lastFremdSync "+newSync+" - "+newLastSyncMaxId);
	Analytics.logEvent(63);
	// Both flags stay off during the import so imported rows keep their own stamps. They are then
	// set to true rather than restored.
	DataTable.autoTimestamp = false;
	DataTable.autoFillField = false;

	// ensure that scnchronous local an remote id's are different.
	if(newLastSyncMaxId>0)
	{
	    // Must come before shiftForeignIds, which starts its running maximum from
	    // VariableStore.maxId.
	    VariableStore.maxId += newLastSyncMaxId;
	    shiftForeignIds(lastLocalMax, newLastSyncMaxId);
	    Analytics.track(63, "*");
	}
	// Records are applied only when the reply has more than five lines.
	if(serverLines.length > 5)
	{
	    applyServerRecords(ctx);
	    Analytics.logEvent(64);
	    TemplateSync.resetTemplates();
	    Analytics.logEvent(66);
	}
	DataTable.autoTimestamp = true;
	DataTable.autoFillField = true;

	if (AppState.database != null) {
	    AppState.database.markAllTables();

	    Vorrat.fixMaxId(VariableStore.maxId);

	    // The stamp chosen in buildServerPayload becomes the base for the next change upload.
	    VariableStore.setVar("lastSync", currentSync);
	    VariableStore.setVar("lastSyncMaxId", ""+ VariableStore.maxId);
	}
	return true;
    }

    /** add server datasets into tables
     * @param ctx request context
     */
    public static void applyServerRecords(Context ctx)
    {
	// the current table
	DataTable actTable=null;
	// row index within the current table
	int localRow;
	int currRef = -1; // current table ref
	if(AppState.database != null)
	{
	    int ii = 4; // index where records are expected
	    for(; ii<serverLines.length; ii++)
	    {
		String s = serverLines[ii];
		if(s.length()<3) continue;
		// get table reference
		if(s.charAt(0)=='@' && s.charAt(1)=='=')
		{
		    int posColon = s.indexOf(":");
		    if(posColon<0)
			currRef = DataTable.parseInt(s.substring(2));
		    else
		    {
			currRef = DataTable.parseInt(s.substring(2, posColon));
			localRow = DataTable.parseInt(s.substring(posColon+1));
		    }
		    // References below 2 and missing or read-only tables set currRef to -1, so their
		    // records are ignored until the next "@=" line.
		    if(currRef<2)
			currRef = -1;
		    else
		    {
			actTable = AppState.database.getTable(currRef);
			if(actTable == null || actTable.isReadOnly())
			    currRef = -1;
			else
			   actTable.setChanged(true);
		    }
		}
		else if(s.charAt(0)=='@' && s.charAt(1)==':')
		{
		    // the remaining lines are files, handled by writeForeignFiles()
		    writeForeignFiles(ctx, ii);
		    return;
		}
		else
		{
		    if(currRef>=0)
		    {
			s = Utf8Codec.fromUtf8(s);
			String[] zerlegt = DataTable.semicolonPattern.split(s);
			// A record needs at least three fields: 1 is the stamp, 2 the id used for matching.
			if(zerlegt.length>2)
			{
			    localRow = actTable.indexOfValue(2, zerlegt[2]);
			    if(localRow<0)
			    {
				// -- not found in table -> new record
				if(s.charAt(0)==';')
				{
				    if(TableStore.debug) Logger.verbose("sync", "ignore "+ currRef +": "+s);
				}
				else if(currRef == 6)
				{
				    // Table 6 falls back to matching by name. A newer stamp replaces the row by
				    // delete and add, so its row index changes. Otherwise the incoming row is
				    // dropped.
				    localRow = actTable.indexOfValue(0, zerlegt[0]);
				    if(localRow >= 0)
				    {
					int oldTs = DataTable.parseInt(actTable.getField(localRow, 1));
					int newTs = DataTable.parseInt(zerlegt[1]);
					if(oldTs < newTs)
					{
					    actTable.deleteRow(localRow);
					    int newPos = actTable.addRow(s);
					    if(TableStore.debug) Logger.verbose("sync","lösch Doppel "+currRef+"."+localRow+
									     " -> "+newPos+": "+s);
					}
					else
					{
					    if(TableStore.debug) Logger.verbose("sync", "ignore Doppel "+currRef+"."+localRow+": "+s);
					}
				    }
				    else
				    {
					// neue Vorlage
					int newPos = actTable.addRow(s);
					if(TableStore.debug) Logger.verbose("sync", "neu "+ currRef +"."+newPos+": "+s);
				    }
				}
				else if(currRef== 10)
				{
				    // new photo, add record & delete file
				    int newPos = actTable.addRow(s);
				    if(TableStore.debug) Logger.verbose("sync", "neu Foto."+newPos+": "+s);
				    // neues Photo -> jedenfalls ggf. Datei löschen
				    Photo.deleteFile(zerlegt[2]);
				}
				else
				{
				    int newPos = actTable.addRow(s);
				    if(TableStore.debug) Logger.verbose("sync", "neu "+ currRef +"."+newPos+": "+s);
				}
			    }
			    else
			    {
				// localRow>=0 : record was found in table.
				String localStamp = actTable.getField(localRow, 1);
				String remoteStamp = zerlegt[1];
				int localTs = DataTable.parseInt(localStamp);
				int remoteTs = DataTable.parseInt(remoteStamp);
				// The higher stamp wins. On equal stamps the local row is kept.
				if (localTs < remoteTs)
				{
				    if (s.charAt(0) == ';')
				    {
					actTable.deleteRow(localRow);
					if (TableStore.debug)
					    Logger.verbose("sync", "lösch " + currRef + "." + localRow + ": " + s);
					// ggf. datei löschen
					if(currRef== 10)
					    Photo.deleteFile(zerlegt[2]);
				    }
				    else
				    {
					actTable.setValue(localRow, s);
					if (TableStore.debug)
					    Logger.verbose("sync", "ersetzt " + currRef + "." + localRow + ": " + s);
					if(currRef== 10)
					    // ggf. vorhandene datei löschen
					    Photo.deleteFile(zerlegt[2]);
				    }
				}
				else
				{
				    if(TableStore.debug) Logger.verbose("sync", "älter "+currRef+"."+localRow+": "+s);
				}
			    }
			}
		    }
		}
	    }
	}
    }

} // klasse
