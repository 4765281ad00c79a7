/*
 * Keeps an in-memory array of DataTable objects indexed by table number, reads them from
 * app-private text files and writes them back. The files are line based: an "@=idx" or
 * "@=idx:kind" header, then row lines, optionally bracketed by "@[" and "@]", which readFile uses
 * to set Vorrat.dataComplete. load and save serialize through a static AtomicBoolean spin lock.
 * load reads a file only when no table already carries that file name as its title, and save
 * flushes only when some table is marked changed. Deletions recorded in memory are appended to
 * loesch.dat at the start of each flush, and importData/exportData move tables 2 to 18 as one text
 * block.
 */
package app.pantry;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import de.ixledex.Vorrat.Vorrat;
import de.ixledex.Vorrat.DataTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/*
Tabellen im Haupspeicher.
*/
@SuppressWarnings("IOStreamConstructor")
public class TableStore {

  /**
   * Static, so every instance shares it; load and save spin on it for up to 3000 sleeps of 1 ms
   * each.
   */
  private static final AtomicBoolean lock = new AtomicBoolean(false);
  /**
   * Set true after a successful readFile or importData and cleared by reset; while false,
   * flushTables writes nothing.
   */
  public static boolean ready = false;
  public static boolean debug = false;
  public static boolean memoryLogging = false;
  /**
   * Baseline for logMemory; lastFreeMem is the separate baseline shared by freeMemoryKb and
   * memoryDelta.
   */
  private static long lastAvailMem = 0;
  private static long lastFreeMem = 0;
  /**
   * Working file name: readFile opens it, ensureTable stamps it as the title of new tables, and
   * flushTables/writeTable overwrite it with table titles while writing.
   */
  private String fileName;
  /**
   * Pending delete entries as "table;stamp;key" lines; null means nothing pending.
   */
  private StringBuilder deleteLog = null;
  /**
   * Highest usable index, so the array always has tableLimit + 1 slots.
   */
  private int tableLimit = 25;
  private DataTable[] tables = new DataTable[tableLimit + 1];

  /**
   * Sanitizes first, so the result never holds ';', '@' or line breaks; e.g. " apfel" becomes
   * "Apfel", while "a" comes back unchanged because texts under two characters are returned as
   * they are.
   */
  public static String capitalize(String text) {
    text = sanitize(text);
    if (text.length() < 2) return text;
    return text.substring(0, 1).toUpperCase() +
            text.substring(1);
  }

  /*
    Tabellen in die Dateien schreiben
  */
  private boolean flushTables(Context activity) {
    // Until a read or import has succeeded, nothing is written, yet the caller still gets true;
    // only the tracking call records the case.
    if (!ready) {
      if (debug) Logger.debug("data",
              "schreiben gesperrt");
      Analytics.track(57, "6");
      return true;
    }
    int pos = 0;
    // The delete log goes out before any table file, and its result does not stop the table
    // writes.
    writeDeleteLog(activity);
    // writeTable liefert den Index der naechsten Datei, -1 am Ende
    while (pos >= 0 && pos < tables.length) {
      DataTable table = tables[pos];
      if (table == null ||
              table.isReadOnly()) {
        pos++;
        continue;
      }
      fileName = table.getTitle();
      if (!hasFileName(activity)) {
        pos++;
        continue;
      }
      pos = writeTable(activity, pos);
      if (pos < -1) return false;
      // Example: tables 0 and 1 titled "config.dat" and table 2 titled otherwise. writeTable(0)
      // returns 2, and if no table from index 2 on is changed, the loop stops there.
      if (pos == 2 && isUnchangedFrom(pos)) break;
    }
    return true;
  }

  /*
  Loeschprotokoll an loesch.dat anhaengen
  */
  private boolean writeDeleteLog(Context activity) {
    if (deleteLog == null) return true;
    if (debug) Logger.debug("data:write",
            "loesch.dat");
    try (FileOutputStream stream = activity.openFileOutput(
            "loesch.dat", Context.MODE_APPEND
    );
         OutputStreamWriter outWriter = new OutputStreamWriter(stream);
         BufferedWriter writer = new BufferedWriter(outWriter);
    ) {
      // Sorting puts entries of the same table next to each other, so each group gets one
      // "@=table" header; the order is by string, so "10;..." sorts before "2;...".
      String[] lines = deleteLog.toString().split("\n");
      // The buffer is dropped as soon as its lines are taken, so if the write then fails these
      // entries are not written later.
      deleteLog = null;
      Arrays.sort(lines);
      String lastTable = "";
      Pattern ptn = DataTable.semicolonPattern;
      for (String line : lines) {
        String[] parts = ptn.split(line);
        if (!lastTable.equals(parts[0])) {
          lastTable = parts[0];
          writer.write("@=" + lastTable);
          writer.newLine();
        }
        // Concatenating the Pattern inserts its source text as the separator before the stamp and
        // before the key.
        writer.write(ptn + parts[1] + ptn + parts[2]);
        writer.newLine();
      }
      writer.close();
      if (debug) Logger.debug("data:write",
              "ok");
      return true;
    } catch (IOException ex) {
      Analytics.track(57, "2");
      Logger.errorWithThrowable("data:write",
              "loesch.dat", ex);
      return false;
    }
  }

  /*
    Tabelle #idx in die Datei "table.dat" speichern:
    existierende Tabellen mit dem Namen werden durch diese ersetzt.
  */
  private int writeTable(Context activity, int idx) {
    // oldName starts as the target name. In replace mode it becomes name + ".tmp", the group is
    // written there, and the file is then renamed over the target, so the target is untouched
    // until the rename.
    String oldName = fileName;
    int mode = Context.MODE_PRIVATE;
    int count = 0;
    String msg = "";
    File file = null, oldFile = null;
    // From index 3 on, an earlier table with the same title means that file was already written in
    // this flush, so this group is appended to it directly. Example: 2 and 3 in a.dat, 4 in b.dat,
    // 5 in a.dat gives replace, replace, then append.
    if (idx > 2) {
      for (int i = 0; i < idx; i++) {
        DataTable table = tables[i];
        if (table == null) continue;
        if (fileName.equals(table.getTitle())) {
          mode = Context.MODE_APPEND;
          msg = " (append)";
        }
      }
    }
    if (debug) Logger.debug("data:write",
            fileName + msg);
    if (mode != Context.MODE_APPEND) {
      File rootDir = activity.getFilesDir();
      oldName = oldName + ".tmp";
      file = new File(rootDir,
              fileName);
      oldFile = new File(rootDir,
              oldName);
    }
    try (FileOutputStream stream = activity.openFileOutput(
            oldName, mode
    );
         OutputStreamWriter outWriter = new OutputStreamWriter(stream);
         BufferedWriter writer = new BufferedWriter(outWriter);
    ) {
      if (debug) Logger.debug("data:write",
              oldName);
      // Only groups starting at index 0 to 2 are bracketed; readFile leaves dataComplete false if
      // the file ends before "@]".
      if (idx <= 2) {
        writer.write("@[");
        writer.newLine();
      }
      // Writes consecutive tables that share the current title and stops at the first non-null
      // table with another title. Each written table loses its changed flag, and count sums their
      // rows for tracking.
      for (int i = idx; i < tables.length; i++) {
        DataTable table = tables[i];
        if (table == null) continue;
        if (!fileName.equals(table.getTitle())) {
          if (idx <= 2) {
            writer.write("@]"); // Abschluss
            writer.newLine();
          }
          writer.close();
          Analytics.track(57, "3-" + i);
          if (oldFile != null) {
            // This early exit tries the rename only once, unlike the retry loop used after the
            // last table.
            if (!oldFile.renameTo(file)) Analytics.track(57, "4");
            oldFile = null;
          }
          if (debug) Logger.debug("data:write",
                  "ok");
          // Sets fileName to the next group's title and returns that group's index to flushTables.
          fileName = table.getTitle();
          Analytics.track(59, idx + "-" + count);
          return i;
        }
        if (debug) Logger.debug("data:table",
                i + "-" + table.getName() + " write (" + table.getRowCount() + ")");
        if (table.getKind() == 0) {
          writer.write("@=" + i);
        } else {
          writer.write("@=" + i + ":" + table.getKind());
        }
        writer.newLine();
        int count2 = table.getRowCount();
        for (int k = 0; k < count2; k++) {
          writer.write(table.getRow(k));
          writer.newLine();
          ++count;
        }
        table.setChanged(false);
      }
      Analytics.track(59, idx + "-" + count);
      if (idx <= 2) {
        writer.write("@]"); // Abschluss
        writer.newLine();
      }
      writer.close();
      if (oldFile != null) {
        // The rename is tried up to 21 times with 300 ms pauses between attempts, about 6 s at
        // most, before giving up silently.
        int tries = 20;
        while (!oldFile.renameTo(file) && tries > 0) {
          tries--;
          Analytics.track(57, "4");
          SystemClock.sleep(300);
        }
        oldFile = null;
      }
      if (debug) Logger.debug("data:write",
              "ok");
      return -1;
    } catch (Exception ex) {
      Analytics.trackError(57);
      if (oldFile != null)
        if (!oldFile.delete())
          Analytics.track(57, "5");
      Vorrat.writeFailed = true;
      Logger.errorWithThrowable("data:write",
              fileName, ex);
      return -2;
    }
  }

  private boolean hasFileName(Context activity) {
    // A null or empty name is rejected; callers skip the table or abort the read.
    if (fileName == null) {
      if (debug) Logger.debug("data:write",
              "unzul Filename");
      return false;
    }
    if (fileName.length() == 0) {
      if (debug) Logger.debug("data:write",
              "unzul leerer Filename");
      return false;
    }
    return true;
  }

  /*
    Speicherverbrauch loggen
  */
  public static void logMemory(Context activity) {
      // Compares system available memory with the previous reading, rounding to the nearest KB by
      // adding 512 before dividing by 1024. A drop from 10,000,000 to 9,000,000 bytes logs "memory
      // used: 977 KB (8789)"; the first call only stores the baseline.
      if (!memoryLogging) return;
      long memory = availableMemory(activity);
      if (lastAvailMem > 0) {
        if (lastAvailMem > memory) {
          Logger.debug("data:table", "memory used: " +
                  (lastAvailMem - memory + 512) / 1024 + " KB (" +
                  (512 + memory) / 1024 + ")");
        } else {
          Logger.debug("data:table", "memory freed: " +
                  (memory - lastAvailMem +
                          512) / 1024 + " KB (" +
                  (512 + memory) / 1024 + ")");
        }
      }
      lastAvailMem = memory;
  }

  /*
    Datenbank-Tabelle anlegen
  */
  private void ensureTable(int idx, int kind) {
    // Grows the array to 25 slots beyond idx; idx 30 with limit 25 gives limit 55 and length 56.
    if (idx > tableLimit) {
      tableLimit = idx + 25;
      tables = Arrays.copyOf(tables, tableLimit + 1);
    }
    // An existing table keeps its kind and title; kind and the current fileName apply only when
    // the slot is created.
    if (tables[idx] == null) {
      DataTable table;
      table = new DataTable(this, idx, kind);
      tables[idx] = table;
      table.setTitle(fileName);
    }
  }

  /*
    neue Tabelle im Speicher anlegen
  */
  private DataTable createTable(int idx, String name) {
    if (debug)
      Logger.verbose("data:table", name + " create :" + idx);
    ensureTable(idx, 0);
    DataTable table = tables[idx];
    table.setName(name);
    // Marks the new table changed so the next save includes it.
    table.setChanged(true);
    return table;
  }

  /*
  Tabelle mit Dateinamen bereits vorhanden?
  */
  private boolean hasTable(String fileName) {
    for (int i = 0; i < tables.length; i++) {
      DataTable table = tables[i];
      if (table == null) continue;
      // Matches on the title, which is the file name, not on the table name.
      if (fileName.equals(table.getTitle())) {
        if (debug) Logger.debug("data",
                "table doppelt " + table.getName());
        return true;
      }
    }
    return false;
  }

  /*
  freier Speicher
  */
  public static long freeMemoryKb() {
    // Also resets the baseline that memoryDelta compares against.
    lastFreeMem = Runtime.getRuntime().freeMemory();
    return (lastFreeMem + 512) / 1024;
  }

  /*
  Aenderung des freien Speichers
  */
  public static String memoryDelta() {
    long memory = Runtime.getRuntime().freeMemory();
    String result;
    // Example: baseline 4,000,000 and now 3,000,000 free bytes gives "-977"; equal values give
    // "-0".
    if (memory > lastFreeMem) {
      result = "+" + ((memory - lastFreeMem + 512) / 1024);
    } else {
      result = "-" + ((lastFreeMem - memory + 512) / 1024);
    }
    lastFreeMem = memory;
    return result;
  }

  /*
    Zeichen entfernen, die in Dateien nicht gelesen/geschrieben werde duerfen
  */
  public static String sanitize(String str) {
    // Replaces characters that have meaning in the file format: ';' separates fields, '@' starts
    // headers and markers, and line breaks end a row. Tabs become spaces and the result is
    // trimmed.
    if (str == null || str.isEmpty()) return "";
    return str.replace(';', ',').
            replace('@', 'Q').
            replace('\n', ' ').
            replace('\r', ' ').
            replace('\t', ' ').trim();
  }

  /*
    verfuegbarer Speicher in Bytes
  */
  @SuppressWarnings("unused")
  public static long availableMemory(Context activity) {
    // Reports system-wide available memory from ActivityManager, not this process's heap.
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager)
            activity.getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  /*
    Datenbank-Datei einlesen
  */
  private boolean readFile(Context activity) {
    BufferedReader reader;
    InputStreamReader inReader;
    FileInputStream stream;
    int tableIdx = -1;
    DataTable table = null;
    Vorrat.dataFileMissing = false;
    if (!hasFileName(activity)) return false;
    if (debug) Logger.debug("data:read",
            fileName);
    // dataComplete stays true unless a "@[" is seen without a later "@]".
    Vorrat.dataComplete = true;
    try {
      stream = activity.openFileInput(fileName);
      inReader = new InputStreamReader(stream);
      try {
        reader = new BufferedReader(inReader);
        try {
          int rows;
          int count = rows = 0;
          int pos = -1;
          for (; ; count++) {
            String line = reader.readLine();
            if (line == null) break;
            if (memoryLogging) Logger.verbose("data:read",
                    line);
            if (line.isEmpty()) continue;
            if (line.equals("@[")) {
              Vorrat.dataComplete = false;
              continue;
            }
            if (line.equals("@]")) {
              Vorrat.dataComplete = true;
              continue;
            }
            // A header needs a digit after "@="; a bare "@=" falls through and is treated as a
            // row.
            if (line.length() > 2) {
              if (line.charAt(0) == '@' && line.charAt(1) == '=') {
                try {
                  int colonPos = line.indexOf(":");
                  int kind;
                  if (colonPos < 0) {
                    tableIdx = Integer.parseInt(line.substring(2));
                    kind = 0;
                  } else {
                    tableIdx = Integer.parseInt(line.substring(2, colonPos));
                    kind = Integer.parseInt(line.substring(colonPos + 1));
                  }
                  // pos keeps the first table index read, used only for tracking.
                  if (pos < 0) pos = tableIdx;
                  ensureTable(tableIdx, kind);
                  table = tables[tableIdx];
                } catch (NumberFormatException ex) {
                  // fehlerhafter Tabellenkopf: Einlesen abbrechen
                  Analytics.track(56, "2");
                  reader.close();
                  inReader.close();
                  if (stream != null) stream.close();
                  return false;
                }
                continue;
              }
            }
            // Rows before the first header have no table and are dropped.
            if (table == null) continue;
            // For table 1, a row whose text before the first ';' already appears in column 0 is
            // not added again, only counted. Rows with no ';' or a leading ';' are always added.
            if (tableIdx == 1) {
              int semicolonPos = line.indexOf(";");
              if (semicolonPos > 0 && table.indexOfValue(0, line.substring(0, semicolonPos)) >= 0)
                rows++;
              else {
                table.addRow(line);
                // Loaded rows must not count as changes, so the flag is cleared after each addRow.
                table.setChanged(false);
              }
            } else {
              if (line.isEmpty() || line.charAt(0) == ';') continue;
              table.addRow(line);
              table.setChanged(false);
            }
          }
          reader.close();
          if (rows > 0) Analytics.track(55, "2-" + rows);
          Analytics.track(60, pos + "-" + count);
          if (debug) Logger.debug("data:read",
                  "ok");
          logMemory(activity);
          // Only a read that reaches the end of the file enables flushTables.
          ready = true;
        } catch (Throwable e) {
          // Closes the reader and then the InputStreamReader when reading throws, keeping close
          // errors as suppressed exceptions.
          try {
            reader.close();
          } catch (Throwable f) {
            e.addSuppressed(f);
          }
          throw e;
        }
        reader.close();
      } catch (Throwable e) {
        try {
          inReader.close();
        } catch (Throwable f) {
          e.addSuppressed(f);
        }
        throw e;
      }
      inReader.close();
      if (stream != null) stream.close();
      return true;
    } catch (FileNotFoundException ex) {
      Analytics.trackError(55);
      if (fileName.equals("config.dat"))
        Analytics.track(55, "1");
      else if (!VariableStore.identifier.isEmpty())
        Vorrat.dataFileMissing = true;
      if (debug) Logger.debug("data:read",
              "file not found " + fileName);
    } catch (IOException ex) {
      Analytics.trackError(56);
      if (fileName.equals("config.dat"))
        Analytics.track(56, "1");
      if (debug) Logger.errorWithThrowable("data:read",
              fileName, ex);
    }
    return false;
  }

  /*
    Es wurden keine Daten geändert, also nicht speichern
  */
  private boolean isUnchangedFrom(int idx) {
    // An index of 0 or below always counts as unchanged.
    if (idx > 0) {
      for (int i = idx; i < tables.length; i++) {
        DataTable table = tables[i];
        if (table == null) continue;
        if (table.isChanged()) return false;
      }
    }
    return true;
  }

  /*
    Tabelle in den Speicher laden
  */
  public boolean load(Context activity, String file) {
    int timeout = 3000;
    // Gives up with false if the lock is not free within about 3000 tries.
    while (!lock.compareAndSet(false, true)) {
      if (--timeout < 0) return false;
      SystemClock.sleep(1);
    }
    // A file whose name is already the title of a loaded table is not read again, and load returns
    // true.
    if (!hasTable(file)) {
      setFileName(file);
      if (!readFile(activity)) {
        lock.set(false);
        return false;
      }
    }
    lock.set(false);
    return true;
  }

  /*
    Löschprotokoll vormerken
  */
  public void recordDelete(int table, String key) {
    // Only tables 2 to 18 are logged; other indexes are ignored without notice.
    if (table >= 2 && table <= 18) {
      if (deleteLog == null) deleteLog = new StringBuilder(500);
      deleteLog.append(table). // Tabelle
              append(";").
              append(DataTable.nowStamp()).
              append(";").
              append(key).
              append("\n");
    }
  }

  /*
    Dateiname der Tabellen setzen
   */
  @SuppressWarnings("unused")
  public void setTableFiles(String name) {
    if (debug) Logger.debug("data",
            "tablefiles changed " + name);
    // Retitles tables 2 to 18, so the next flush writes them to the new file.
    for (int i = 2; i <= 18; i++) {
      DataTable table = tables[i];
      if (table == null) continue;
      table.setTitle(name);
    }
  }

  /*
    Tabellen ab Index 2 freigeben
   */
  public void reset() {
    // Tables 0 and 1 are kept; clearing ready blocks flushing until the next read or import.
    ready = false;
    for (int i = 2; i < tables.length; i++) {
      releaseTable(i);
    }
  }

  /*
    Tabellen verändert?
   */
  public boolean hasChanges(Context activity) {
    boolean result = false;
    for (int i = 0; i < tables.length; i++) {
      DataTable table = tables[i];
      if (table == null) continue;
      if (table.isChanged()) {
        // Without debug the loop returns at the first changed table; with debug it logs each
        // changed table before answering.
        if (!debug) return true;
        Logger.debug("data",
                "table changed " + table.getName());
        result = true;
      }
    }
    return result;
  }

  /*
    Loesch-Datei leeren
  */
  public void deleteDeleteLog(Context activity) {
    // Drops pending in-memory entries as well as the file.
    deleteLog = null;
    if (debug) Logger.debug("data:delete",
            "loesch.dat");
    if (!activity.deleteFile("loesch.dat"))
      if (debug) Logger.debug("data:delete",
              "error");
  }

  /*
  Tabelle freigeben
  */
  public void releaseTable(int idx) {
    // Out-of-range indexes are ignored; the table is cleared before its slot is emptied.
    if (idx < tables.length) {
      DataTable table = tables[idx];
      if (table == null) return;
      table.clearAll();
      tables[idx] = null;
    }
  }

  /*
    Alle Tabellen geaendert markieren
   */
  public void markAllTables() {
    // Forces the next save to rewrite every table, since save and isUnchangedFrom decide by these
    // flags.
    for (int i = 0; i < tables.length; i++) {
      DataTable table = tables[i];
      if (table != null)
        table.setChanged(true);
    }
  }

  /*
    Datenbank importieren
  */
  public void importData(String data) {
    int tableIdx;
    String[] lines = data.split("\n");
    DataTable table = null;
    tableIdx = -1;
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      // Lines shorter than three characters are skipped, so "@=2" is the shortest header that is
      // read.
      if (line.length() < 3) continue;
      if (line.charAt(0) == '@' && line.charAt(1) == '=') {
        int kind;
        int colonPos = line.indexOf(":");
        try {
          if (colonPos < 0) {
            tableIdx = Integer.parseInt(line.substring(2));
            kind = 0;
          } else {
            tableIdx = Integer.parseInt(line.substring(2, colonPos));
            kind = Integer.parseInt(line.substring(colonPos + 1));
          }
        } catch (NumberFormatException ex) {
          tableIdx = -1;
          kind = 0;
        }
        // Only tables 2 to 18 are imported. Rows under any other header, or under a damaged one,
        // are skipped until the next valid header.
        if (tableIdx < 2 || tableIdx > 18) {
          tableIdx = -1;
          continue;
        }
        // An existing table is emptied but keeps its name and title; only its kind comes from the
        // header.
        ensureTable(tableIdx, kind);
        table = tables[tableIdx];
        String tableName = table.getName();
        fileName = table.getTitle();
        table.clearAll();
        table.setChanged(true);
        table.setTitle(fileName);
        table.setName(tableName);
        table.setKind(kind);
        continue;
      }
      // Rows starting with ';' are skipped; the rest are decoded with Utf8Codec, the reverse of
      // exportData.
      if (tableIdx >= 0 && line.charAt(0) != ';') {
        line = Utf8Codec.fromUtf8(line);
        table.addRow(line);
      }
    }
    // Set even when the data held no valid header, which enables later flushes.
    ready = true;
  }

  /*
  Tabelle #idx oder null
  */
  public DataTable getTable(int idx) {
    // Indexes outside the array give null instead of an exception.
    if (idx < 0 || idx >= tables.length) return null;
    return tables[idx];
  }

  public DataTable findTable(int idx, String name) {
    DataTable result;
    // Indexes above tableLimit give null; an empty slot is logged even without debug.
    if (idx > tableLimit) {
      if (debug)
        Logger.debug("data:table", name + ":" + idx + " nicht vorhanden");
      return null;
    }
    result = tables[idx];
    if (result == null) {
      Logger.debug("data:table", name + ":" + idx + " undefiniert");
      return null;
    }
    if (debug)
      Logger.debug("data:table", name + ":" + idx +
              " (" + tables[idx].getSelectedCount() + ")");
    // Every lookup renames the found table to the given name.
    result.setName(name);
    return result;
  }

  public DataTable getOrCreateTable(int idx, String name) {
    DataTable result = findTable(idx, name);
    // createTable goes through ensureTable, which grows the array when idx exceeds tableLimit.
    if (result == null)
      result = createTable(idx, name);
    return result;
  }

  /*
    Datenbank exportieren
   */
  public String exportData() {
    // Writes non-read-only tables 2 to 18 with the same header format as the files; rows are
    // encoded with Utf8Codec so importData can restore them.
    StringBuilder buffer = new StringBuilder(1000);
    for (int i = 2; i <= 18; i++) {
      DataTable table = tables[i];
      if (table == null) continue;
      if (table.isReadOnly()) continue;
      buffer.append("@=").append(i);
      if (table.getKind() > 0) buffer.append(":").append(table.getKind());
      buffer.append("\n");
      int count = table.getRowCount();
      for (int k = 0; k < count; k++) {
        buffer.append(Utf8Codec.toUtf8(table.getRow(k))).
                append("\n");
      }
    }
    return buffer.toString();
  }

  /*
  Speichern
  */
  public boolean save(Context activity) {
    // Returns true in every case, including a lock timeout and a failed flush; write errors show
    // only through Vorrat.writeFailed.
    int cnt = 3000; // 3 s
    while (!lock.compareAndSet(false, true)) {
      if (--cnt < 0) return true;
      SystemClock.sleep(1);
    }
    if (hasChanges(activity)) {
      flushTables(activity);
    }
    lock.set(false);
    return true;
  }

  public void setFileName(String fileName) {
    // Used by the next readFile and as the title of tables created afterwards.
    this.fileName = fileName;
    if (debug) Logger.debug("data",
            "datafile changed " + fileName);
  }

}
