/*
 * Exports the database file as an encrypted, shareable backup and restores such a backup over that
 * file. Export reads the whole file named by SyncGroup(0) and encrypts first the file's bytes,
 * then the marker, with one StreamCipher. It writes header, cipher state, data, encrypted marker
 * and trailer to the app's external files folder, then offers the file through a FileProvider URI
 * in a share chooser. Restore reads the same layout, builds a cipher from the stored state and
 * decrypts data, then marker, in that same order. It overwrites the database file only when the
 * marker comes back intact.
 */
package app.pantry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.ixledex.Vorrat.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Backup und Wiederherstellung der Datenbank.
 * <p>
 * Datenstruktur fuer Import, Export:
 * vier Buchstaben VDB + Laenge der Daten (4 Byte) + Zustand der Verschluesselung (8 Byte)
 * + Daten verschluesselt + verschluesselte Kennung, endet mit VDB
 */
public abstract class BackupManager {

  static public void exportBackup(final Context context) {

    // The marker is encrypted right after the data with the same cipher, and restore decrypts it
    // in the same order. Both sides must therefore keep the data first and the marker second.
    byte[] key = "VDB ".getBytes();

    byte[] keyState;
    byte[] bytes = {};

    File dir = context.getFilesDir();
    if (dir == null) {
      ToastHelper.showTextRes(context, ResourceIds2.backupfail );
      return;
    }
    File file = new File(dir, new SyncGroup(0).getFileName());
    int len = (int) file.length();
    bytes = new byte[len];

    try (FileInputStream fi = new FileInputStream(file)) {

      fi.read(bytes);

      fi.close();
    } catch (Exception e) {
      Logger.errorWithThrowable("backup" , "read", e);
      ToastHelper.showTextRes(context, ResourceIds2.backupfail );
      return;
    }

    StreamCipher sc = new StreamCipher();
    // The state is taken before any encryption so restore can start its cipher from the same
    // point. It must be eight bytes long to match what restoreBackup reads.
    keyState = sc.getStateBytes();

    // Daten verschluesseln
    sc.encryptBytes(bytes);
    sc.encryptBytes( key);

    // Datenlaenge, hoechstes Byte zuerst
    byte[] size = {(byte) (len >> 24 & 0xff), (byte) (len >> 16 & 0xff), (byte) (len >> 8 & 0xff), (byte) (len & 0xff)};

    File cacheDir = context.getExternalFilesDir(null);
    if ( cacheDir == null) {
      ToastHelper.showTextRes(context, ResourceIds2.backupfail );
      return;
    }
    
    cacheDir.mkdirs();
    // The file name depends only on the current group name and the stream opens with append false,
    // so a new export of the same group overwrites the previous one.
    String fileName = SyncGroup.currentGroupName + ".vdb";
    File cacheFile = new File(cacheDir, fileName);

    try (FileOutputStream fo = new FileOutputStream(cacheFile, false)) {
      fo.write("VDB ".getBytes() );
      fo.write(size);
      fo.write( keyState);
      fo.write( bytes);
      fo.write( key );
      fo.write( "VDB ".getBytes());
      fo.close();
    } catch (Exception e) {
      Logger.errorWithThrowable("backup" , "write", e);
      ToastHelper.showTextRes(context, ResourceIds2.backupfail );
      return;
    }

    Uri uri = null;
    try {
      // The authority must match a FileProvider declared for the app; otherwise getUriForFile
      // throws and the export ends with a toast.
      uri = FileProvider.getUriForFile(context, context.getString(ResourceIds2.authority), cacheFile);
    } catch (Exception e) {
      if ( TableStore.debug ) Logger.errorWithThrowable("backup", SyncGroup.currentGroupName, e);
      ToastHelper.showTextRes(context, ResourceIds2.backupfail );
      return;
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("application/vdb" );
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(ResourceIds2.emailsubject, fileName) );
    intent.putExtra(Intent.EXTRA_TEXT, context.getString(ResourceIds2.maybeemail, fileName) );
    intent.putExtra(Intent.EXTRA_STREAM, uri );
    // The receiving app is granted read access to the URI; without that grant it could not open
    // the file.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    try
    {
      String choosername = context.getString( ResourceIds2.backup_backup );
      context.startActivity( Intent.createChooser(intent, choosername ));
    }
    catch (ActivityNotFoundException ex)
    {
      ToastHelper.showTextRes(context, ResourceIds2.nomailapp );
    }

  }

  /** just a placeholder */
  public static void onExportDone(Context context) {
  }

  /** liest ein Backup und ueberschreibt die Datenbankdatei */
  public static boolean restoreBackup(Context context, InputStream inputstream) {

    // Restore checks the layout in order: marker, big-endian length, eight state bytes, exactly
    // length data bytes, four encrypted check bytes and the trailing marker. A short read, a
    // negative length or a wrong marker leaves ok false.
    boolean ok;
    byte[] key = new byte[4];
    byte[] iv = new byte[8];
    byte[] vBytes = new byte[4];
    byte[] check = new byte[4];
    byte[] vertrauliches = null;

    try {
      if (inputstream.read(key) == 4
              && (new String(key)).equals("VDB ")
              && inputstream.read(vBytes) == 4
      ) {
        // Rebuilds the length that exportBackup wrote. A first byte of 0x80 or more gives a
        // negative value, so the data is never read and vertrauliches stays null, which fails ok.
        int length = (vBytes[0] & 0xFF) << 24
                | (vBytes[1] & 0xFF) << 16
                | (vBytes[2] & 0xFF) << 8
                | (vBytes[3] & 0xFF);

        if (length >= 0 && inputstream.read(iv) == 8) {
          vertrauliches = readExactly(inputstream, length);
        }

        ok = vertrauliches != null
                && inputstream.read(check) == 4
                && inputstream.read(key) == 4
                && new String(key).equals("VDB ");
      } else {
        ok = false;
      } // Magic fehlt

      inputstream.close();

    } catch (Exception e) {
      if ( TableStore.debug ) Logger.errorWithThrowable("backup", SyncGroup.currentGroupName, e);
      ok = false;
    }

    if (! ok) {
      ToastHelper.showTextRes(context, ResourceIds2.backup_error);
      return false;
    }

    StreamCipher sc = new StreamCipher( iv);

    sc.decryptBytes( vertrauliches);
    sc.decryptBytes( check);

    // The file is overwritten only when the check decrypts back to the marker, so a backup with a
    // different cipher state is rejected before the database changes.
    if ( new String(check).equals("VDB ")) {

      File dir = context.getFilesDir();

      File file = new File(dir, new SyncGroup(0).getFileName());

      try (FileOutputStream fo = new FileOutputStream( file, false)) {
        fo.write( vertrauliches);
        fo.close();
      } catch (Exception e) {
        Logger.errorWithThrowable("backup", "write", e);
        ToastHelper.showTextRes(context, ResourceIds2.backup_error);
        return false;
      }

      return true;
    }

    ToastHelper.showTextRes(context, ResourceIds2.backup_error );
    return false;
  }

  /** just a placeholder */
  public static void onRestoreReset(Context context) {
  }

  /** liest genau length Bytes, null wenn der Stream vorher endet */
  private static byte[] readExactly(InputStream in, int length) throws IOException {
    // Loops because one read may return fewer bytes than requested. A length of 0 returns an empty
    // array without reading.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] buf = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0) return null;
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  
}
