package app.pantry;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Parcelable;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

public class NfcDispatcher
{
  /**
   * Static, so it is shared by every instance; set true when starting dispatch fails and reset at
   * each start.
   */
  public static boolean nfcUnavailable;
  private String[][] techLists = null;

  /**
   * Writes two uppercase hex digits per byte, high nibble first, so byte 0x1F gives "1F"; an empty
   * array gives "".
   */
  private String toHex(byte[] data)
  {
    String digits = "0123456789ABCDEF";
    String result = "";
    for (int i = 0; i < data.length; i++) {
      int b = data[i] & 0xFF;
      result = result + digits.charAt((b >> 4) & 0xF);
      result = result + digits.charAt(b & 0xF);
    }
    return result;
  }

  /**
   * Packs the bytes big-endian into a long, so {0x01, 0x02} gives 258; past eight bytes the
   * earliest bytes are shifted out.
   */
  private String toIdNumber(byte[] data)
  {
    long result = 0L;
    for (int i = 0; i < data.length; i++)
    {
      int b = data[i] & 0xFF;
      result = (result << 8) + b;
    }
    return DataTable.longToString(result);
  }

  private static PendingIntent buildActivityIntent(Context context, int requestCode, Intent baseIntent, int flags)
  {
    // From API 31 a PendingIntent must state its mutability; FLAG_MUTABLE lets the system add the
    // tag extras to the intent.
    if (Build.VERSION.SDK_INT >= 31) {
      return PendingIntent.getActivity(context, requestCode, baseIntent, flags | PendingIntent.FLAG_MUTABLE);
    }
    return PendingIntent.getActivity(context, requestCode, baseIntent, flags);
  }

  // Skips the leading prefix byte of the record payload.
  private String payloadText(byte[] data)
  {
    byte prefix = data[0];
    // Reads data.length - 1 bytes from offset 1 using the platform default charset; an empty
    // payload throws here and is caught by the caller.
    String text = new String(data, 1, data.length - 1);
    return text;
  }

  public void stopForegroundDispatch(Activity activity, Context context)
  {
    // Skips when dispatch is off or the last start found no usable adapter.
    if (!Vorrat.nfcDispatchEnabled || nfcUnavailable) {
      return;
    }
    NfcAdapter.getDefaultAdapter(context).disableForegroundDispatch(activity);
  }

  public String readTagFromIntent(Intent intent)
  {
    String answer = "";
    if (!Vorrat.nfcDispatchEnabled || nfcUnavailable) {
      return answer;
    }
    String action = intent.getAction();
    if (TableStore.debug) {
      Logger.debug("NFC", "NFC-Action " + action);
    }
    if (action == null) {
      if (TableStore.debug) {
        Logger.debug("NFC", "NFC-Intent null");
      }
      return answer;
    }
    // Only TAG_DISCOVERED is parsed; other actions return "".
    if (action.equals("android.nfc.action.TAG_DISCOVERED"))
    {
      byte[] id = intent.getByteArrayExtra("android.nfc.extra.ID");
      if (TableStore.debug) {
        Logger.debug("NFC", "NFC-ID " + toHex(id));
      }
      Parcelable[] raw = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
      if (raw != null)
      {
        NdefMessage[] messages = new NdefMessage[raw.length];
        if (raw.length > 0) {
          try
          {
            for (int i = 0; i < raw.length; i++)
            {
              // A failed cast or bad record throws, which ends the scan of all messages and falls
              // back to the tag ID.
              messages[i] = (NdefMessage)raw[i];
              NdefRecord[] records = messages[i].getRecords();
              for (NdefRecord record : records) {
                // TNF 1 is the well-known record type.
                if (record.getTnf() == 1)
                {
                  String payload = payloadText(record.getPayload());
                  if (payload.startsWith("delta://akt/"))
                  {
                    answer = payload;
                    if (TableStore.debug) {
                      Logger.debug("NFC", "NFC-Aktion " + answer);
                    }
                    return answer;
                  }
                }
              }
            }
          }
          catch (Exception e)
          {
            if (TableStore.debug) {
              Logger.errorWithThrowable("NFC", "NFC ", e);
            }
          }
        }
      }
      // Only IDs of seven or more bytes yield a pseudo-barcode; a four-byte ID returns "".
      if (id.length > 6)
      {
        answer = toIdNumber(id);
        if (TableStore.debug) {
          Logger.debug("NFC", "Pseudo-Barcode " + answer);
        }
        return answer;
      }
    }
    return answer;
  }

  public void startForegroundDispatch(Activity activity, Context context)
  {
    if (!Vorrat.nfcDispatchEnabled) {
      return;
    }
    this.techLists = new String[][] { { NfcA.class.getName(), NfcB.class.getName(), NfcF.class.getName(), NfcV.class.getName(), IsoDep.class.getName(), MifareClassic.class.getName(), MifareUltralight.class.getName(), Ndef.class.getName() } };

    // Cleared first so a later successful start undoes an earlier failure.
    nfcUnavailable = false;
    Intent localIntent = new Intent(activity, activity.getClass());
    // SINGLE_TOP delivers the tag intent to the running activity instead of creating a new
    // instance.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent localPendingIntent = buildActivityIntent(context, 0, localIntent, 0);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.nfc.action.TAG_DISCOVERED");
    localIntentFilter.addAction("android.nfc.action.NDEF_DISCOVERED");
    localIntentFilter.addAction("android.nfc.action.TECH_DISCOVERED");
    NfcAdapter localNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    if (localNfcAdapter == null)
    {
      nfcUnavailable = true;
      if (TableStore.debug) {
        Logger.debug("NFC", "no NFC");
      }
      ToastHelper.showTextRes(context, StringIds.noNfc);
      return;
    }
    if (!localNfcAdapter.isEnabled())
    {
      nfcUnavailable = true;
      if (TableStore.debug) {
        Logger.debug("NFC", "NFC not enabled");
      }
      ToastHelper.showTextRes(context, StringIds.nfcNotEnabled);
      return;
    }
    try
    {
      // Throws, for example, when the activity is not in the foreground, which is treated as NFC
      // being unavailable.
      localNfcAdapter.enableForegroundDispatch(activity, localPendingIntent, new IntentFilter[] { localIntentFilter }, this.techLists);
    }
    catch (Exception localException)
    {
      nfcUnavailable = true;
      if (TableStore.debug) {
        Logger.debug("NFC", "NFC not available");
      }
      ToastHelper.showTextRes(context, StringIds.nfcNotAvailable);
      return;
    }
  }
}
