/*
 * Saves the tables on an AsyncTask, with the static saveEnabled flag as a gate that is false while
 * a save task runs. startSave returns early when the store is missing, the gate is closed or
 * nothing has changed. Otherwise it starts a task and closes the gate, which onPostExecute,
 * onCancelled or waitForSave open again. saveNow first marks every table as changed and then calls
 * startSave. waitForSave lets a caller block for up to three seconds on the running task.
 */
package app.pantry;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Speichert die Tabellen im Hintergrund.
 */
public class SaveTask extends AsyncTask<Context, Void, Void> {

  /**
   * Separate from AppState.saveEnabled, which only controls the saved notice.
   */
  public static boolean saveEnabled = true;

  private static AsyncTask currentTask;

  /** DB in Hintergrund speichern */
  public static void startSave(final Context context) {

    if (AppState.database == null) {
      if ( TableStore.debug ) Logger.error("SaveTask", "tabdata=null");
      currentTask = null;
      saveEnabled = true;
      return;
    }

    // This call comes before the gate check, so the saved notice can appear even when this call
    // then returns without saving.
    AppState.showSaveMessage(context);

    // wird erst nach Beenden des Tasks wieder freigegeben
    if (! saveEnabled) {
      if ( TableStore.debug ) Logger.error("SaveTask", "save blockiert");
      return;
    }

    // nur bei Aenderungen speichern
    if (! AppState.hasUnsavedChanges(context)) {
      if ( TableStore.debug ) Logger.verbose("SaveTask", "save unnoetig");
      saveEnabled = true;
      return;
    }

    if ( TableStore.debug ) Logger.debug("SaveTask", "start");

    currentTask = new SaveTask().execute(context);
    if ( currentTask == null ) {
      if ( TableStore.debug ) Logger.verbose("SaveTask", "no save task");
      saveTablesNow(context);
      return;
    }

    // wieder freigegeben in finishSave()
    saveEnabled = false;
  }

  /** alle Tabellen als geaendert markieren und speichern */
  public static void saveNow(final Context context) {

    if (AppState.database == null) {
      if ( TableStore.debug ) Logger.error("SaveTask", "tabdata=null");
      currentTask = null;
      saveEnabled = true;
      return;
    }

    AppState.database.markAllTables();

    startSave(context);

  }

  private static void saveTablesNow(Context context) {

    if ( TableStore.debug ) Logger.debug("SaveTask", "save tables");

    Analytics.logEvent(51);

    if (AppState.database != null) {
      AppState.persistTables(context);
    }

    Analytics.logEvent(52);

    saveEnabled = true;
    if ( TableStore.debug ) Logger.debug("SaveTask", "save ok");
  }

  /** wartet bis zu 3 Sekunden auf ein laufendes Speichern */
  public static void waitForSave() {

    // An open gate means no save is running, so there is nothing to wait for.
    if ( saveEnabled ) return;

    if ( TableStore.debug ) Logger.debug("SaveTask", "save-wait");

    AsyncTask atask = currentTask;
    if (atask != null) {
      try {
        // get blocks the calling thread for at most three seconds. On a timeout or failure the
        // event is logged, and the task reference is dropped and the gate opened in either case.
        atask
                .get(3, TimeUnit.SECONDS);
        if ( TableStore.debug ) Logger.debug("SaveTask", "wait-end");
      } catch (Exception e) {
        Analytics.logEvent(58);
        if ( TableStore.debug ) Logger.errorWithThrowable("SaveTask", "wait-error", e);
      }
      currentTask = null;
    }
    saveEnabled = true;
  }


  @Override
  protected Void doInBackground(Context... params) {
    // nur einzelnen Parameter
    saveTablesNow(params[0]);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    finishSave(result);
  }

  /**
   * Runs after the background work and reopens the gate so the next startSave can proceed.
   */
  protected void finishSave(Void result) {
    if ( TableStore.debug ) Logger.debug("SaveTask", "end");
    saveEnabled = true;
  }

  @Override
  protected void onCancelled() {
    if ( TableStore.debug ) Logger.debug("SaveTask", "cancelled");
    saveEnabled = true;
  }
}
