/*
 * Exchanges the data held in AppState.database with a server in shared groups: creating one from
 * local data, joining by code, uploading, downloading, syncing, inviting, renaming, removing
 * members, leaving and deleting. Network handlers check idle and netReady, set one pending flag
 * and call sendRequest, which loads static fields of DownloadFragment and starts it; the reply
 * reaches onMessage, which branches on the pending flag that is set. Text input goes through
 * InputDialogFragment, filled through its static fields, with a dialog flag routing
 * onInputConfirmed. Backup, CSV and group-image picks return through onActivityResult.
 */
package de.ixledex.Vorrat;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import app.pantry.AdPersonalization;
import app.pantry.Analytics;
import app.pantry.AppState;
import app.pantry.BackupManager;
import app.pantry.CodeUtils;
import app.pantry.CsvTransfer;
import app.pantry.DisplaySettings;
import app.pantry.DownloadFragment;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FormStore;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.NetworkStateListener;
import app.pantry.Photo;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIds3;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.SharedPrefs;
import app.pantry.ShareHelper;
import app.pantry.SyncGroup;
import app.pantry.SyncPayload;
import app.pantry.TableStore;
import app.pantry.Utf8Codec;
import app.pantry.VariableStore;

/**
 * Activity for the data exchange with the server.
 */
public class activity_datenaustausch extends AppCompatActivity implements NetworkStateListener, InputDialogFragment.InputDialogListener {

    /**
     * The server interface fragment while a request runs.
     */
    private DownloadFragment downloadFragment;
    /**
     * flag for "Download in progress
     */
    private boolean downloadRunning = false;

    /**
     * Help topic handed to HelpDialogFragment.show when the help menu item is chosen.
     */
    int helpTopic = ResourceIds2.helpDataExchange;

    /**
     * Views looked up in onCreate; statusButton is also the anchor view for most toasts, and
     * resultText shows the member list built by showList.
     */
    Button modeButton, syncButton, receiveButton, createButton, statusButton, inviteButton;
    Switch pinSwitch;
    TextView resultText, statusText;
    /**
     * Constructed in onCreate with this activity and AdHelper.Screen.datenID.
     */
    AdHelper shareHelper;

    /**
     * Log tag passed to every Logger call here; each of those calls is guarded by
     * TableStore.debug.
     */
    private final static String CLASSNAME = "dAus";
    /**
     * Starts as SyncGroup(0), built and saved in onCreate, and is replaced after a join, a new
     * group, a delete, a leave, a group pick or an error reply that treats the group as unknown on
     * the server; most handlers call isPersisted on it, so it must not be null once onCreate has
     * run.
     */
    private SyncGroup currentGroup;
    /**
     * Group prepared by joinByCode before a join request; the join branch of onMessage takes its
     * file name for the database, and activateGroup moves it into currentGroup and sets this to
     * null. Upload and syncdown set it to null first, so the syncdown reply falls back to
     * currentGroup's file name.
     */
    private SyncGroup pendingGroup;
    /**
     * Random string from startCreate, sent as both keys of syncupneu and stored as owner by
     * completeJoin; on a join it is overwritten with the second field of the server reply, stored
     * as owner in activateGroup and then emptied.
     */
    private String sessionKey;
    /**
     * Set by generatePin while the join dialog's hint is built and compared by checkPin; the
     * dialog is only shown after generatePin has run, so an entered eight-character code is
     * checked against the value computed for that same dialog.
     */
    private int pinSeed;

    /**
     * idle is false while an action runs and gates the buttons and menu items; netReady is false
     * from sendRequest until onMessage. The *Pending flags name the request awaiting a reply and
     * are tested by onMessage in its own fixed order; the *DialogShown flags and nameSetPending
     * tell onInputConfirmed which dialog answered. pinEnabled starts from VariableStore.active and
     * is switched by checkPin.
     */
    private boolean
            pinEnabled = VariableStore.active,
            idle = false,
            netReady = false,
            // per server confirmed syncNew of a new group.
            syncNewPending = false,
            // wait for the name set
            nameSetPending = false,
            // name dialog shown
            nameDialogShown = false,
            // invite dialog shown
            inviteDialogShown = false,
            // invite pending (per server)
            invitePending = false,
            // re-invite ?
            inviteReuse = false,
            // join dialog shown
            joinDialogShown = false,
            // kill dialog shown
            killDialogShown = false,
            // server confirmed kill request
            killPending = false,
            // join request (per server) pending
            joinPending = false,
            // unjoin (per server) pending
            unjoinPending = false,
            // syncdelete (per server) pending
            deletePending = false,
            // rename dialog shown
            renameDialogShown = false,
            // server confirmed rename
            renamePending = false,
            // syncup (per server) pending
            syncUpPending = false,
            // syncDown (per server) pending
            syncDownPending = false,
            // sync request (per server) pending
            syncPending = false,
            // list request per server) pending
            listPending = false;

    /**
     * Reloaded from the "eigenerName" variable before most uses, and sent to the server encoded
     * through Utf8Codec.toUtf8.
     */
    private String ownName = "";
    /**
     * Name returned by SyncGroup.newGroupName, sent with syncupneu and given to the group that
     * completeJoin creates.
     */
    private String transferName = "";
    /**
     * Set by inviteMember and shown by confirmInvite in the code dialog and in the text passed to
     * ShareHelper.share.
     */
    private String inviteName;
    /**
     * True when startCreate comes from trySync, false from modeButton. When true, uploadNewGroup
     * exports the local data and completeJoin keeps it and moves the photo folder; when false an
     * empty data string is sent and completeJoin resets the database, so the new group starts
     * empty.
     */
    private boolean createNew=false;

    /**
     * Copied from AppState when the activity object is constructed; onCreate then empties
     * AppState.pendingGroupKey, so only this instance sees the key, and openGroupPicker uses it
     * once before clearing it.
     */
    private String pendingGroupKey = AppState.pendingGroupKey;

    /**
     * Prefills the dialog with the stored own name; on confirmation onInputConfirmed only stores a
     * non-empty sanitized name, without any server request.
     */
    private void showNameDialog(){
        ownName=VariableStore.getVar("eigenerName");
        // InputDialogFragment is configured through static fields, which each dialog method sets
        // before creating and showing the fragment; static fields a method leaves unset keep the
        // values of the previous dialog.
        InputDialogFragment.titleResId = ResourceIds2.ownNameTitle;
        InputDialogFragment.labelResId = ResourceIds2.ownNameLabel;
        InputDialogFragment.hint = getString(ResourceIds2.ownNameHint);
        InputDialogFragment.text = ownName;

        DialogFragment dialog = new InputDialogFragment();
        FragmentManager manager = getSupportFragmentManager();
        // The flag must be set before show so the dialog's answer is routed to the own-name branch
        // of onInputConfirmed.
        if (manager != null) {
            nameDialogShown = true;
            dialog.show(manager, "namedialog2");
            idle = true;
        }
    }

    /**
     * Toast for actions that need pinEnabled, with its text looked up through
     * ResourceIds3.getResourceId(8); it also resets idle, so a refused action ends by calling
     * this.
     */
    private void showNotAllowed(){
        ToastHelper.showViewTextRes(statusButton,ResourceIds3.getResourceId(8));
        idle=true;
    }

    //#####################
    // copy code to clipboard
    private void copyToClipboard(Context context, String text) {
        // Puts the text on the system clipboard as a plain-text clip labelled with the
        // clipboardLabel string.
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = new ClipData(ClipData.newPlainText(getString(ResourceIds2.clipboardLabel), text));
        clipboard.setPrimaryClip(clip);
    }
    //#####################
    // save sync-timestamp
    private void saveSyncState() {
        // Stores the timestamp from DataTable.nowStamp and VariableStore.maxId as strings under
        // lastSync and lastSyncMaxId; it runs before syncdown and syncupneu are sent and after
        // upload, syncdown, sync, join and new-group replies.
        VariableStore.setVar("lastSync",""+DataTable.nowStamp());
        VariableStore.setVar("lastSyncMaxId",""+VariableStore.maxId);
    }

    /**
     * A null text would throw on isEmpty; onCreate passes the name from currentGroup.getName().
     */
    private void setStatusText(String text){
        if(text.isEmpty()){statusText.setText("");
        } else {statusText.setText(text);}
    }

    //#################
    private void copyCode(){
        // The code is the group owner key followed by CodeUtils.hash of that key; it is copied to
        // the clipboard and shown in a dialog whose action does nothing.
        String code = buildShareCode();
        copyToClipboard(this,code);
        new HtmlAlertDialog(this,
                getString(ResourceIds2.codeCopied,code),
                () -> {}
        );
        idle=true;
    }
    //#####################
    // pick VDB-file
    private void pickVdbFile() {
        // The chooser offers vdb and any text file, with an ACTION_PICK on internal media images
        // added as an extra entry. The result returns with request code 4041 to onActivityResult,
        // which restores a backup or imports CSV rows. Vorrat.pickingFile is set right before
        // launching; if no activity can handle the chooser, a noFileManager toast is shown
        // instead.
        Intent getVdbIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getVdbIntent.setType("application/vdb");
        // a CSV file is offered too: its rows are imported (CsvTransfer)
        getVdbIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vdb", "text/*"});

        Intent pickVdbIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        pickVdbIntent.setType("application/vdb");

        Intent chooserIntent = Intent.createChooser(getVdbIntent, "Select VDB-File");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{pickVdbIntent});
        try {
            Vorrat.pickingFile=true;
            startActivityForResult(chooserIntent, 4041);
        } catch (ActivityNotFoundException ex) {
            ToastHelper.showTextRes(this, ResourceIds2.noFileManager);
        }
    }

    private void startDownload() {
        // downloadRunning blocks a second start until onFinished clears it; without a fragment
        // nothing starts and the flag stays false.
        if (downloadRunning) {if(TableStore.debug) {Logger.debug(CLASSNAME, "net busy");}
        } else {
            if(downloadFragment!=null){
                if(TableStore.debug) {Logger.debug(CLASSNAME, "net started");}
                downloadRunning=true;
                downloadFragment.startDownload();
            } else {if(TableStore.debug) {Logger.debug(CLASSNAME, "no fragment");}}
        }
    }

    /**
     * Used by the popup menu: only the backup export and import items are handled, and any other
     * id returns false so the caller falls back to the base class.
     */
    private boolean handleMenuItem(int itemId){
        boolean handled=true;
        if (itemId == ResourceIds.menuExportBackup) {startScan();
        } else if (itemId == ResourceIds.menuImportBackup) {startPick();
        } else {handled = false;}
        return handled;
    }

    /**
     * Requires a persisted group and idle; idle stays false until onActivityResult resets it when
     * the picker returns.
     */
    private void startPick(){
        if (currentGroup.isPersisted() && idle) {
            idle = false;
            pickVdbFile();
        }
    }
    /**
     * idle is restored as soon as exportBackup returns, so no later result is awaited here.
     */
    private void startScan(){
        if (currentGroup.isPersisted() && idle) {
            idle = false;
            BackupManager.exportBackup(this);
            idle = true;
        }
    }

    /**
     * Creates a new group from the local data: allowed with pinEnabled, or when no group is
     * persisted yet; otherwise showNotAllowed. startCreate(true) sets createNew, so the upload
     * carries the exported data.
     */
    private void trySync(){
        if (idle && netReady) {
            if (pinEnabled || !currentGroup.isPersisted()) {
                idle = false;
                resultText.setText("");
                startCreate(true);
            } else {showNotAllowed();}
        }
    }

    /**
     * Switching groups needs pinEnabled and either a persisted current group or a saved group
     * list; openGroupPicker then offers the saved names. Without either, a noGroup toast is shown
     * and idle stays true.
     */
    private void tryReceive(){
        if (idle && netReady) {
            if (pinEnabled) {
                if (currentGroup.isPersisted() || hasSavedGroups()) {
                    idle = false;
                    resultText.setText("");
                    openGroupPicker();
                } else {
                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.noGroup);
                }
            } else {showNotAllowed();}
        }
    }

    /**
     * Clears the delete log before exporting, then uploads the whole export with the owner key as
     * both keys; the OK reply goes to the syncUpPending branch, which saves sync state and
     * finishes.
     */
    private void sendToServer(){
        if (currentGroup.isPersisted()){
            AppState.database.deleteDeleteLog(this);
            Photo.fixMissingNames();
            // Get data to send
            String dataString = AppState.database.exportData();
            if(TableStore.debug){Logger.verbose(CLASSNAME,"-> Server :\n"+dataString);}
            syncUpPending=true;
            sendRequest("syncup",
                    currentGroup.getOwner(), currentGroup.getOwner(), null, null,
                    dataString);
        }
    }
    //#################
    private void clearAlarms(){
        // Selects all rows and walks them from the highest index down to 0, releasing each valid
        // CollectionEntry; uploadNewGroup calls this before exporting data for a new group.
        CollectionEntry.db.selectAllRows(false);
        for (int i=CollectionEntry.db.getSelectedCount()-1; i >=0 ;i--){
            CollectionEntry ci=new CollectionEntry(i);
            if(ci.isValid()){
                ci.release();
            }
        }
    }
    //##################
    private void killGroup(String ownerName){
        // Only an owner may remove a member, and not themselves: isOwner runs first and reloads
        // ownName, so the case-insensitive check uses the stored name. The member name goes UTF-8
        // encoded as the third argument; the OK reply runs showFailure.
        if(isOwner() && !ownerName.equalsIgnoreCase(ownName)){
            killPending=true;
            ownerName=Utf8Codec.toUtf8(ownerName);
            sendRequest("kill",
                    currentGroup.getOwner(), currentGroup.getOwner(), ownerName, null, null);
        } else {idle=true;}
    }
    //##############
    private void showFailure(){
        // Shows the userRemoved text; onMessage calls it for an OK reply to a kill request.
        ToastHelper.showViewTextRes(statusButton, ResourceIds2.userRemoved);
        idle=true;
    }
    //##########
    private boolean checkPin(String pin){
        // Reached from the join dialog with an eight-character entry. A value equal to pinSeed
        // sets the active status and pinSeed + 1 clears it; in both cases the first character of
        // VariableStore.status becomes "1" or "0" and the rest is kept, so "0AB" becomes "1AB".
        // Any other value only returns false, and the caller shows the invalid-code toast.
        if(DataTable.parseInt(pin)==pinSeed){
            VariableStore.active = true;
            VariableStore.setStatus("1" + VariableStore.status.substring(1));
            pinEnabled=true;
            Vorrat.proStatusChanged=true;
            idle=true;
            return true;
        } else if(DataTable.parseInt(pin)==pinSeed+1){
            VariableStore.active = false;
            VariableStore.setStatus("0" + VariableStore.status.substring(1));
            pinEnabled=false;
            Vorrat.proStatusChanged=true;
            idle=true;
            return true;
        } else{
            idle=true;
            return false;
        }
    }

    //#################
    private void showPopupMenu() {
        // Popup anchored at statusText, shown from onPostResume when AppState.popupPending is set.
        // Its items go through handleMenuItem, and unhandled ones to the base class's
        // onOptionsItemSelected, not to this class's override.
        PopupMenu popup = new PopupMenu(this, statusText);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(ResourceIdsTwo.dataExchangePopup, menu);
        // Custom item click listening
        popup.setOnMenuItemClickListener(item -> {
            if (TableStore.debug) {
                CharSequence menuTitle = item.getTitle();
                if (menuTitle != null) {Logger.debug(CLASSNAME, "menu: " + menuTitle.toString());
                }
            }
            if (handleMenuItem(item.getItemId())) {
                return true;
            } else { return super.onOptionsItemSelected(item);
            }
        });
        popup.show();

    }

    //####################
    private void deleteLocalFiles(){
        // Removes the group's data file and its key plus ".res" file from the app files directory;
        // completeJoin calls it right after creating and activating a new group, so leftovers
        // under those names are gone before the database is saved there. Exceptions are only
        // logged.
        File dir = getFilesDir();
        try {
            if(dir.exists()) {
                File db = new File(dir,currentGroup.getFileName());
                if (db.exists()) {
                    db.delete();
                }
                File res = new File(dir,currentGroup.getKey()+".res");
                if (res.exists()) {
                    res.delete();
                }
            }
        } catch (Exception e) {
            if(TableStore.debug) {Logger.errorWithThrowable(CLASSNAME, currentGroup.getFileName(), e);}
        }
    }
    //#######################
    // Sync down
    private void syncDown(){
        // The sync state is saved before the request; the reply reaches the syncDownPending branch
        // of onMessage, which replaces the local data with the server's.
        if (currentGroup.isPersisted()){
            saveSyncState();
            syncDownPending=true;
            sendRequest("syncdown",
                    currentGroup.getOwner(), currentGroup.getOwner(), null, null,
                    null);
        }
    }



    /**
     * code is the server reply after its first three characters, trimmed. The dialog shows the
     * invited name and code, and its action passes name, code and own name to ShareHelper.share.
     */
    private void confirmInvite(String code){
        ownName=VariableStore.getVar("eigenerName");
        String text=getString(ResourceIds2.inviteCreated,
                    inviteName, code);
        new HtmlAlertDialog(this, text, () ->
                    ShareHelper.share(activity_datenaustausch.this,
                            getString(ResourceIds2.inviteShareText,
                                    inviteName, code, ownName), getString(ResourceIds2.inviteShareSubject))
        );
        idle=true;
    }

    /**
     * Only an owner gets the dialog, and killDialogShown routes its answer to killGroup; others
     * get the onlyOwner toast. idle is reset either way because a dialog, not a request, follows.
     */
    private void showDeleteDialog(){
        if(isOwner()) {
            InputDialogFragment.titleResId = ResourceIds2.removeUserTitle;
            InputDialogFragment.labelResId = ResourceIds2.removeUserLabel;
            InputDialogFragment.hint = getString(ResourceIds2.removeUserLabel);
            DialogFragment dialog = new InputDialogFragment();
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {killDialogShown = true; dialog.show(manager, "namedialog");}
        } else {ToastHelper.showViewTextRes(statusButton, ResourceIds2.onlyOwner);}
        idle = true;
    }
    //#################
    private boolean hasSavedGroups() {
        // Any non-null list counts, even an empty array; openGroupPicker checks the length again.
        return SyncGroup.listNames() != null;
    }

    /**
     * With a non-empty identifier, the characters from index 4 on are parsed into pinSeed. The pin
     * is that seed times pinFactor modulo pinModulus, plus pinModulus, with the first character
     * dropped; were pinModulus 1000, a remainder of 42 gives "1042" and the pin "042". pinSeed is
     * then replaced by seed times seedFactor modulo seedModulus, the value checkPin compares
     * against. An identifier shorter than four characters makes substring throw; an empty one
     * yields the fixed pin and leaves pinSeed unchanged.
     */
    private String generatePin(){
        String pin="";
        if(!VariableStore.identifier.isEmpty()){
            pinSeed=DataTable.parseInt(VariableStore.identifier.substring(4));
            int id=(pinSeed*Vorrat.pinFactor)%Vorrat.pinModulus+Vorrat.pinModulus;
            pin=(""+id).substring(1);
            pinSeed=(int)((pinSeed*Vorrat.seedFactor)%Vorrat.seedModulus);
        }else{pin="123456";}
        return pin;
    }

    /**
     * Owner key followed by its CodeUtils.hash, as used by copyCode.
     */
    private String buildShareCode() {
        return currentGroup.getOwner() + CodeUtils.hash(currentGroup.getOwner());
    }

    /**
     * Only for a loaded group; an owner is refused, ownership being the group's sync flag (see
     * isOwner). A member sends unjoin with the owner key and own name, then deletes the local
     * group and switches to SyncGroup(0) at once, before the reply; the OK reply runs
     * onGroupRemoved, which finishes the activity.
     */
    private void leaveGroup(){
        if (currentGroup.isLoaded()) {
            if(isOwner()){
                ToastHelper.showViewTextRes(statusButton, ResourceIds2.ownerCannotLeave);
                idle=true;
            } else {
                unjoinPending=true;
                sendRequest("unjoin",
                        currentGroup.getOwner(), currentGroup.getOwner(), Utf8Codec.toUtf8(ownName), null,
                        null);
                currentGroup.delete();
                currentGroup=new SyncGroup(0);
            }
        } else{idle=true;}
    }

    /**
     * Called after the server confirms unjoin; clears the status line and closes the screen.
     */
    private void onGroupRemoved(){
        ToastHelper.showViewTextRes(statusButton, ResourceIds2.groupLeft);
        statusText.setText("");
        idle=true;
        finish();
    }
    //##########################################
    private void joinByCode(String code){
        // Empty input only resets idle, and joining needs pinEnabled or no persisted group. A
        // six-character code must parse to at least 100000 and is sent as "join"; a code of 32 or
        // more characters is accepted only while not active and when CodeUtils.isValid passes, and
        // is sent as "joindirekt". Both save the current group and create pendingGroup first; if
        // it fails to load, no request goes out.
        if (code.length()==0){idle=true;
        } else if (pinEnabled||!currentGroup.isPersisted()) {
            // Code 6-stellig oder lang genug
            if (code.length() == 6 && DataTable.parseInt(code) >= 100000 ) {
                        ownName=VariableStore.getVar("eigenerName");
                        currentGroup.save();
                        pendingGroup=new SyncGroup();
                        if(pendingGroup.isLoaded()){
                            joinPending=true;
                            // The join request carries an empty session key, the code as key and
                            // the encoded own name.
                            sendRequest("join", "", code, Utf8Codec.toUtf8(ownName), null,
                            null);
                        } else {
                            ToastHelper.showViewTextRes(statusButton,ResourceIds2.groupNotCreated);
                            idle=true;
                        }
            } else if ( code.length() >= 32 && !VariableStore.isActive() && CodeUtils.isValid(code)) {
                        ownName=VariableStore.getVar("eigenerName");
                        currentGroup.save();
                        pendingGroup=new SyncGroup();
                        if(pendingGroup.isLoaded()){
                            joinPending=true;
                            sendRequest("joindirekt",
                                    "", code,
                                    Utf8Codec.toUtf8(ownName),null,
                                    null);
                        } else {
                            ToastHelper.showViewTextRes(statusButton,ResourceIds2.groupNotCreated);
                            idle=true;
                        }
            } else {ToastHelper.showViewTextRes(statusButton, ResourceIds2.invalidCode);
                   idle=true;
            }
        } else{ showNotAllowed();}
    }

    /**
     * The hint carries a fresh pin from generatePin, which also sets pinSeed for checkPin.
     * joinDialogShown routes the answer: six or at least 32 characters go to joinByCode, eight to
     * checkPin, any other length gets the invalid-code toast.
     */
    private void showCreateDialog(){
        idle=false;
        InputDialogFragment.titleResId = ResourceIds2.joinTitle;
        InputDialogFragment.labelResId = ResourceIds2.joinLabel;
        InputDialogFragment.hint = getString(ResourceIds2.joinHint, generatePin());
        InputDialogFragment.useAltLayout =false;

        DialogFragment dialog = new InputDialogFragment();
        FragmentManager manager =getSupportFragmentManager();
        if (manager !=null) {
            joinDialogShown = true;
            dialog.show(manager, "namedialog");
            idle=true;
        }else {idle=true;}
    }

    /**
     * Called from the join branch of onMessage with the third reply field, or "grp" when there is
     * none. pendingGroup becomes current and gets the server's session key as owner. An info that
     * is null, empty or starts with '@' only sets the display name to ownName; otherwise a saved
     * group named info replaces it if one loads, else the new group's sync flag is cleared, and
     * the group is named info. Then sync state is saved, the group selected and saved, and a save
     * awaited.
     */
    private void activateGroup(String info){
        // Switch the active database to the new file.
        // new fileName given by the pendingGroup
        currentGroup.deselect();
        currentGroup=pendingGroup;
        pendingGroup=null;
        if(currentGroup.isLoaded()) {
            currentGroup.setOwner(sessionKey);
            if( info==null || info.isEmpty() || info.charAt(0)=='@') {
                currentGroup.setDisplayName(ownName);
            } else {
                SyncGroup temp = new SyncGroup(info);
                if (temp.isLoaded()) {
                    currentGroup=temp;
                } else {currentGroup.setSyncEnabled(false);}
                currentGroup.setName(info);
            }
            Vorrat.fixMaxId(VariableStore.maxId);
            saveSyncState();
            currentGroup.selectCurrent();
            currentGroup.save();
            sessionKey = "";
            statusText.setText(currentGroup.getName());
            ToastHelper.showViewText(statusButton,
                    getString(ResourceIds2.groupJoined,ownName,currentGroup.getName()));
            // setChecked fires the switch's listener when the state changes, which stores auto
            // sync through VariableStore.setAutoSync while the group is persisted.
            pinSwitch.setChecked(true);
            SaveTask.startSave(this);
            SaveTask.waitForSave();
        }
        idle=true;
    }

    //####################
    private void showInviteDialog(boolean reuse){
        // When reuse is requested by an owner, inviteReuse makes inviteMember send "inviteb"
        // instead of "invite"; for anyone else it stays a plain invite.
        InputDialogFragment.titleResId = ResourceIds2.inviteTitle;
        InputDialogFragment.labelResId = ResourceIds2.inviteLabel;
        InputDialogFragment.hint = getString(ResourceIds2.inviteHint);

        DialogFragment dialog = new InputDialogFragment();
        inviteReuse = false;
        if (reuse) {
            if(isOwner()){inviteReuse=true;}
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {inviteDialogShown = true; dialog.show(manager, "namedialog");
        }
        idle = true;
    }

    /**
     * For "inviteb" the group's sync flag is cleared and saved before sending, so isOwner returns
     * false for it from then on. The invited name is sent UTF-8 encoded with an empty new-name
     * argument; the OK reply goes to confirmInvite.
     */
    private void inviteMember(String invitation){
        if (currentGroup.isPersisted()) {
            invitePending=true;
            inviteName=invitation;
            if(inviteReuse){
                currentGroup.setSyncEnabled(false);
                currentGroup.save();}
            sendRequest(inviteReuse?"inviteb":"invite",
                    currentGroup.getOwner(), currentGroup.getOwner(),
                    Utf8Codec.toUtf8(invitation), "",
                    null);
        }
    }
    //##################
    private void startCreate(boolean fromBar){
        // The outer test lets trySync through even without pinEnabled; the inner test then
        // requires pinEnabled or no persisted group, so without pinEnabled only the first group
        // can be created. A new random sessionKey is drawn for each attempt. Without a stored own
        // name the name dialog is shown with nameSetPending, and onInputConfirmed stores the name
        // and continues with uploadNewGroup.
        if(pinEnabled || fromBar){
            if(pinEnabled||!currentGroup.isPersisted()) {
                createNew = fromBar;
                sessionKey = CodeUtils.randomString();
                ownName = VariableStore.getVar("eigenerName");
                // Owner-name set?
                if(ownName==null || ownName.isEmpty()){
                    InputDialogFragment.titleResId = ResourceIds2.ownNameTitle;
                    InputDialogFragment.labelResId = ResourceIds2.ownNameLabel;
                    InputDialogFragment.hint = getString(ResourceIds2.ownNameHint);
                    DialogFragment dialog = new InputDialogFragment();
                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null) {
                        nameSetPending = true;
                        dialog.show(manager, "namedialog");
                        idle = true;
                    }
                } else {
                    uploadNewGroup();
                }
            } else{ showNotAllowed();}
        } else {showNotAllowed();}
    }
     //############################
    private void uploadNewGroup(){
        // Pending local changes are saved and awaited before any export. For a group built from
        // local data, Photo.fixMissingNames runs, form, photo and collection flags are cleared and
        // clearAlarms runs before the export. An empty name from SyncGroup.newGroupName stops here
        // with idle reset; otherwise syncupneu carries the session key twice, the encoded own
        // name, the encoded group name and the data. Without a database the activity finishes.
        Vorrat.fixMaxId(VariableStore.maxId);
        if(currentGroup !=null && currentGroup.isPersisted()){
            currentGroup.save();
        }
        if(AppState.database!=null) {
            SaveTask.saveNow(this);
            SaveTask.waitForSave();
            String dataString = "";
            if(createNew) {
                Photo.fixMissingNames();
                FormStore.updateFormFlag(false);
                FormStore.updatePhotoFlag(false);
                CollectionEntry.setCollection(false);
                clearAlarms();
                dataString=AppState.database.exportData();
            }
            if(TableStore.debug){Logger.verbose(CLASSNAME,"-> Server :\n"+dataString);}
            String groupName=SyncGroup.newGroupName(ownName);
            if(!groupName.isEmpty()) {
                saveSyncState();
                transferName=groupName;
                syncNewPending=true;
                sendRequest("syncupneu",
                        sessionKey, sessionKey, Utf8Codec.toUtf8(ownName),
                        Utf8Codec.toUtf8(transferName),dataString);
            }else {idle=true;}
        } else {finish();}
    }

    //#################################
    private void completeJoin(){
        // Runs after the server accepts syncupneu. The old group id is read first because
        // activating the new group changes the current id, and photos move from the old id to the
        // new one only when local data was uploaded. For an empty new group the database and
        // delete log are reset. The database is pointed at the new group's file, the maximum id is
        // kept or set to 0, state is saved and awaited, and everything restarts before finishing.
        idle = false;
        int oldId = SyncGroup.getCurrentGroupId();
        currentGroup = new SyncGroup();
        currentGroup.setOwner(sessionKey);
        currentGroup.setName(transferName);
        currentGroup.setSyncEnabled(true);
        currentGroup.save();
        currentGroup.activate();
        deleteLocalFiles();

        statusText.setText(transferName);
        if (createNew) {Photo.moveFolder(oldId, SyncGroup.getCurrentGroupId());}
        ToastHelper.showViewText(statusButton, getString(ResourceIds2.groupCreated, transferName));
        pinSwitch.setChecked(true);

        if (!createNew) {
            AppState.database.reset();
            AppState.database.deleteDeleteLog(this);
        }
        String newFileName=currentGroup.getFileName();
        AppState.database.setFileName(newFileName);
        AppState.database.setTableFiles(newFileName);
        Vorrat.fixMaxId(createNew?VariableStore.maxId:0);
        saveSyncState();
        SaveTask.saveNow(this);
        SaveTask.waitForSave();
        Vorrat.restartAll();
        finish();
        idle = true;
    }
    //####################
    private void deleteGroup(){
        // The owner key is copied inside the confirmation action before currentGroup is deleted
        // and replaced, since the syncdel request needs the old group's key; this local variable
        // shadows the sessionKey field, which stays unchanged. idle is reset right away because a
        // confirmation dialog, not a request, follows.
        if (currentGroup == null) {
            ToastHelper.showViewTextRes(statusButton, ResourceIds2.noGroupSelected);
        } else {
            if (isOwner()) {
                String text = getString(ResourceIds2.confirmDeleteGroup, currentGroup.getName());
                new HtmlAlertDialog(this, text, () -> {
                    String sessionKey = currentGroup.getOwner();
                    currentGroup.delete();
                    currentGroup = new SyncGroup(0);
                    deletePending = true;
                    statusText.setText("");
                    sendRequest(
                            "syncdel",
                            sessionKey, sessionKey,
                            null, null,
                            null);
                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.groupDeleted);
                });
            } else {
                ToastHelper.showViewTextRes(statusButton, ResourceIds2.onlyOwner);
            }
        }
        idle = true;
    }
    //#####################
    private void renameLocalGroup(String newName){
        // The local rename is stored before the server is asked. Only an owner sends syncrename,
        // with the encoded name as fourth argument; others get showRenameFailed at once, the same
        // toast the OK reply to syncrename shows.
        if (currentGroup.isPersisted()) {
            currentGroup.setName(newName);
            currentGroup.save();
            statusText.setText(newName);
            if (isOwner()) {
                renamePending = true;
                newName = Utf8Codec.toUtf8(newName);
                sendRequest(
                        "syncrename",
                        currentGroup.getOwner(), currentGroup.getOwner(),
                        null, newName, null);
            } else {
                showRenameFailed();
            }
        } else {
            idle = true;
        }
    }
    //#################
    private void showRenameDialog(){
        // The dialog is prefilled with the current group name; renameDialogShown routes a
        // non-empty answer to renameLocalGroup.
        if(currentGroup.isPersisted()) {
            InputDialogFragment.titleResId = ResourceIds2.renameTitle;
            InputDialogFragment.labelResId = ResourceIds2.renameLabel;
            InputDialogFragment.hint = getString(ResourceIds2.renameHint);
            InputDialogFragment.text =currentGroup.getName();
            DialogFragment dialog = new InputDialogFragment();
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                renameDialogShown=true;
                dialog.show(manager, "namedialog");
            }
            idle = true;
        }else { idle = true;}
    }

    /**
     * Shows the groupRenamed text and resets idle.
     */
    private void showRenameFailed(){
        ToastHelper.showViewTextRes(statusButton, ResourceIds2.groupRenamed);
        idle=true;
    }

    private void openGroupPicker() {
        // With a pendingGroupKey from AppState, that group is opened directly and the key is
        // emptied, so it is used once; if it does not load, the name picker is shown instead.
        // Picking a name saves the current group, activates the chosen one, saves, restarts and
        // finishes. idle is reset as soon as the picker shows, before any pick.
        String[] groups = SyncGroup.listNames();
        if (groups != null && groups.length > 0) {
            /* save current data */
            SaveTask.saveNow(this);
            if (!pendingGroupKey.isEmpty()) {
                SaveTask.waitForSave();
                currentGroup.save();
                currentGroup = new SyncGroup(pendingGroupKey);
                pendingGroupKey = "";
                if (currentGroup.isLoaded()) {
                    currentGroup.activate();
                    SaveTask.startSave(this);
                    SaveTask.waitForSave();
                    Vorrat.restartAll();
                    finish();
                    idle = true;
                    return;
                }
            }
            PopupMenuHelper popup = new PopupMenuHelper(receiveButton);
            popup.addItems(groups);
            popup.setOnSelectListener(item -> {
                SaveTask.waitForSave();
                currentGroup.save();
                String selectedName = item.getSelectedLabel();
                currentGroup = new SyncGroup(selectedName);
                currentGroup.activate();
                SaveTask.startSave(this);
                SaveTask.waitForSave();
                Vorrat.restartAll();
                finish();
            });
            popup.show();
            idle = true;
        } else {
            idle = true;
        }
    }
    //############################
    private boolean isOwner() {
        // Ownership is read from the group's sync flag, which completeJoin and a direct-link join
        // set, and a reused invite or a join into a group not found locally clear. As a side
        // effect ownName is reloaded, which killGroup relies on. Without a group it returns false.
        if(currentGroup !=null) {
            ownName = VariableStore.getVar("eigenerName");
            return currentGroup.isSyncEnabled();
        }
            return false;
    }
    //############################################
    //action = "syncdelete", "join", "syncup","syncupneu"
    // action = "syncdown", "sync", ...
    private void sendRequest(String action,
                             String sessionKey,
                             String key,
                             String secondKey,
                             String newName,
                             String dataString) {
        // Internet connection?
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            // Only one request runs at a time: a new one starts only when no fragment is held, and
            // onFinished drops it. The arguments land in static fields of DownloadFragment: action
            // in sessionId, sessionKey in postData, key in appId, secondKey in appVersion, newName
            // in userId and dataString in attachmentData, with the status fields from
            // VariableStore.active and Vorrat.fakActive. netReady is cleared until onMessage; if
            // obtain returns no fragment, netReady and idle are restored.
            if (downloadFragment == null) {
                if (TableStore.debug) {Logger.debug(CLASSNAME, "internet start");}
                DownloadFragment.sessionId = action;
                DownloadFragment.proStatus = VariableStore.active?"1":"N";
                DownloadFragment.fakStatus= Vorrat.fakActive ? "1" : "";
                DownloadFragment.postData = sessionKey;
                DownloadFragment.appId = key;
                DownloadFragment.appVersion = secondKey;
                DownloadFragment.userId = newName;
                DownloadFragment.attachmentData = dataString;
                netReady = false;
                downloadFragment = DownloadFragment.obtain(getSupportFragmentManager(), VariableStore.buildUrl(null));
                if (downloadFragment != null) {
                    if (!DownloadFragment.fragmentActive) {
                        if (TableStore.debug) {Logger.debug(CLASSNAME, "begin 2ms");}
                        // If the fragment is not active yet, a runnable posted after 2 ms polls
                        // fragmentActive up to 29 times with 2 ms sleeps on the handler's thread,
                        // then starts the download whether or not the fragment became active.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (TableStore.debug) {Logger.debug(CLASSNAME, "end 2ms");}
                                // wait briefly until the fragment is active
                                int i = 1;
                                while (i < 30 && !DownloadFragment.fragmentActive) { i++;
                                    if (TableStore.debug) {Logger.debug(CLASSNAME, "sleep 2ms");}
                                    SystemClock.sleep(2);
                                }
                                // start the download
                                startDownload();
                            }
                        }, 2);
                    } else {startDownload();}
                } else {netReady = true;idle=true;}
            }
        } else { // permission denied
            // Without the INTERNET permission only a toast is shown and no request starts.
            ToastHelper.showViewTextRes(statusText, ResourceIds2.noInternetPermission);
            if(TableStore.debug) {Logger.debug(CLASSNAME,"no internet-permission");}
        }
    }

    //##############################
    private void requestList() {
        // Requests the member list with the owner key; the OK reply goes to showList.
        if (currentGroup.isPersisted()) {
            listPending=true;
            sendRequest(
                    "list",
                    currentGroup.getOwner(), currentGroup.getOwner(),
                    null, null, null);
        } else {
            idle = true;
        }
    }
    //##############################
    private void showList(String allGroups){
        // The reply is split into lines and the first, the status line, is skipped; every other
        // line holds a name and an optional second field, where "-" adds the inactive label. An
        // owner is listed right under the header, followed by a dashed line, and skipped in the
        // loop. For the reply "OK\nalpha;-\nbeta" a member sees the header, "alpha" with the
        // inactive label and "beta".
        String[] groups=allGroups.split("\n");
        String list=getString(ResourceIds2.memberListHeader) + "\n";
        if (isOwner()) {
            list=list+"\n"+ownName+"\n"+"-----";
        }
        for (int txt=1;txt < groups.length;txt++){
            String[] group=groups[txt].split(";");
            if (group != null && !(isOwner() && ownName.equals(group[0]))) {
                list=list+"\n"+group[0];
                if(group.length > 1 && group[1].equals("-")){
                                list=list+"   "+getString(ResourceIds2.memberInactive);
                }
            }
        }
        resultText.setText(list);
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
        idle=true;
    }

    //############################
    //************* Interface onInputConfirmed **********
    @Override
    public void onInputCanceled(DialogFragment dialogFragment) {
        // Cancelling clears every dialog flag, so the next confirmation cannot be routed to a
        // dialog that was dismissed.
        nameSetPending=false;
        nameDialogShown=false;
        joinDialogShown=false;
        inviteDialogShown=false;
        killDialogShown=false;
        renameDialogShown=false;
        idle=true;
    }

    /**
     * Routes the answer by the first dialog flag set, in this order: name before upload, own name,
     * invite, join, remove member, rename. Each branch clears its flag and sanitizes the result.
     * Branches that start a request return without resetting idle, which the reply in onMessage
     * resets; empty answers and dialog-only branches fall through to idle = true.
     */
    @Override
    public void onInputConfirmed(DialogFragment dialogFragment) {
        if (nameSetPending) {
            nameSetPending = false;
            InputDialogFragment.result=TableStore.sanitize(InputDialogFragment.result);
            if (!InputDialogFragment.result.isEmpty()) {
                ownName=InputDialogFragment.result;
                VariableStore.setVar("eigenerName", ownName);
                SharedPrefs.putString("eigenerName",ownName);

                // This dialog was opened by startCreate, so confirming continues the group upload
                // with the new name; an empty name ends without uploading.
                uploadNewGroup();
                return;
            }
        } else if (nameDialogShown) {
            nameDialogShown = false;
            InputDialogFragment.result = TableStore.sanitize(InputDialogFragment.result);
            if (!InputDialogFragment.result.isEmpty()) {
                ownName = InputDialogFragment.result;
                VariableStore.setVar("eigenerName", ownName);
                SharedPrefs.putString("eigenerName",ownName);
            }
        } else if (inviteDialogShown) {
            inviteDialogShown=false;
            InputDialogFragment.result=TableStore.sanitize(InputDialogFragment.result);
            if(!InputDialogFragment.result.isEmpty()){
                inviteMember(InputDialogFragment.result);
                return;
            }
        } else if (joinDialogShown){
            joinDialogShown=false;
            InputDialogFragment.result=TableStore.sanitize(InputDialogFragment.result);
            // Six-character codes and codes of at least 32 characters go to joinByCode,
            // eight-character entries are treated as a pin for checkPin, and other lengths are
            // refused; "12345678", for example, goes to checkPin.
            if ((InputDialogFragment.result.length()==6)||
                    (InputDialogFragment.result.length() >= 32)){
                        joinByCode(InputDialogFragment.result);
                return;
            } else if (InputDialogFragment.result.length()==8){
                if(!checkPin(InputDialogFragment.result)) {
                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.invalidCode);
                }
            } else{ToastHelper.showViewTextRes(statusButton, ResourceIds2.invalidCode);}

        } else if (killDialogShown){
            killDialogShown=false;
            InputDialogFragment.result=TableStore.sanitize(InputDialogFragment.result);
            if(!InputDialogFragment.result.isEmpty()) {
                killGroup(InputDialogFragment.result);
                return;
            }
        } else if (renameDialogShown) {
            renameDialogShown=false;
            InputDialogFragment.result=TableStore.sanitize(InputDialogFragment.result);
            if (!InputDialogFragment.result.isEmpty()) {
                renameLocalGroup(InputDialogFragment.result);
                return;
            }
        }
        idle = true;
    }

    // from Interface DownloadFragment.Callbacks
    @Override
    public void onProgressChanged(int soFar, int total) {
        // nothing to do here
    }

    /**
     * netReady and idle are set first, so every branch frees the buttons. A null or
     * shorter-than-three reply shows no-connection, and a null one also releases the fragment
     * through onFinished. Replies starting with "OK" go to the branch of the first pending flag
     * set, in the order delete, join, unjoin, kill, rename, invite, new group, list, upload,
     * download, sync; others are matched by error prefix. At the end the pending flags are
     * cleared, except where a branch returns early after clearing its own.
     */
    @Override
    public void onMessage(String result){
        if (TableStore.debug){Logger.debug(CLASSNAME,"download update");}
        int toastId;
        netReady=true;
        idle=true;

        if(result != null && result.length() >= 3){
            if (result.startsWith("OK")) {
                String[] info = null;
                int pos;
                // When the third character is ';', the first line after "OK;" is split on ';' into
                // info; for "OK;B_x;k9;grp\n..." info is ["B_x", "k9", "grp"]. Without ';' info
                // stays null.
                if (result.charAt(2) == ';') {
                    pos = result.indexOf("\n");
                    if (pos < 0) {
                        info = result.substring(3).split(";");
                    } else {
                        info = result.substring(3, pos).split(";");
                    }
                }
                if (deletePending) {
                    // sync-delete
                    deletePending = false;
                } else if (joinPending) {
                    // other group
                    boolean directLink = false;
                    joinPending = false;
                    if (info != null) {
                        // A first field starting with "B_" marks a direct-link join: the prefix is
                        // stripped and, after activation, the group's sync flag is set, which
                        // makes isOwner true for it.
                        if(info[0].length()>2 && info[0].startsWith("B_")) {
                                    directLink=true;
                                    info[0]=info[0].substring(2);
                        }
                        ownName = VariableStore.getVar("eigenerName");

                        // Without a stored own name, the one saved in SharedPrefs is used and
                        // logged to Analytics; failing that, the name from the server's first
                        // field is decoded and stored in both places.
                        if (ownName.isEmpty()) {
                            ownName = SharedPrefs.getString("eigenerName");
                            if (ownName.isEmpty()) {
                            // Nothing helps, use the server-name
                                ownName = Utf8Codec.fromUtf8(info[0]);
                                VariableStore.setVar("eigenerName", ownName);
                                SharedPrefs.putString("eigenerName",ownName);
                            } else{
                                Analytics.logEvent(54, ownName);
                                VariableStore.setVar("eigenerName", ownName);
                            }
                        }
                        sessionKey = "";
                        // The second field becomes the session key that activateGroup stores as
                        // the owner.
                        if (info.length > 1) {sessionKey = info[1];}
                    }

                    // The whole reply is imported into a reset database that now uses the pending
                    // group's file, the maximum id restarts at 0, and activateGroup then switches
                    // to the group, named by the third field or "grp". The activity finishes even
                    // when no database exists.
                    if (AppState.database != null) {
                        // Create and select the new database (group)
                        AppState.database.reset();
                        AppState.database.deleteDeleteLog(this);
                        String newFileName=pendingGroup.getFileName();
                        AppState.database.setFileName(newFileName);
                        AppState.database.setTableFiles(newFileName);
                        if(TableStore.debug){Logger.verbose(CLASSNAME,"Server -> :\n"+result);}
                        AppState.database.importData(result);
                        Vorrat.fixMaxId(0);
                        saveSyncState();
                        activateGroup(((info != null) && (info.length >= 3)) ? Utf8Codec.fromUtf8(info[2]) : "grp");
                        if(directLink){
                                    currentGroup.setSyncEnabled(true);
                                    currentGroup.save();
                        }
                        Photo.resetDirectory();
                        Vorrat.restartAll();
                    }
                    finish();
                } else if (unjoinPending) {
                    unjoinPending = false;
                    onGroupRemoved();
                    return;
                } else if (killPending) {
                    killPending = false;
                    showFailure();
                    return;
                } else if (renamePending) {
                    renamePending = false;
                    showRenameFailed();
                    return;
                } else if (invitePending) {
                    invitePending = false;
                    // The invite code is everything after "OK" and one more character, trimmed.
                    confirmInvite(result.substring(3).trim());
                    return;
                } else if (syncNewPending) {
                    syncNewPending=false;
                    saveSyncState();
                    completeJoin();
                    return;
                } else if (listPending) {
                    listPending=false;
                    showList(result);
                    return;
                } else if (syncUpPending) {
                    syncUpPending=false;
                    ToastHelper.showViewTextRes(statusButton,ResourceIds2.uploadDone);
                    saveSyncState();
                    finish();
                } else if (syncDownPending) {
                    syncDownPending=false;
                    TableStore db=AppState.database;
                    if(db==null){finish();return;}
                    db.reset();
                    db.deleteDeleteLog(this);
                    // The file name comes from pendingGroup when set, else from currentGroup; an
                    // empty name leaves the database's file unchanged. The whole reply is then
                    // imported and the data saved before restarting.
                    String newFileName=(pendingGroup!=null)?pendingGroup.getFileName():((currentGroup!=null)?currentGroup.getFileName():"");
                    if(!newFileName.isEmpty()) {
                        db.setFileName(newFileName);
                        db.setTableFiles(newFileName);
                    }
                    if(TableStore.debug){Logger.verbose(CLASSNAME,"Server -> :\n"+result);}
                    db.importData(result);
                    Vorrat.fixMaxId(VariableStore.maxId);
                    saveSyncState();
                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.downloadDone);
                    SaveTask.startSave(this);
                    SaveTask.waitForSave();
                    Photo.resetDirectory();
                    Vorrat.restartAll();
                    finish();
                } else if (syncPending) {
                    // receive the sync
                    syncPending=false;
                    // applyServerPayload reports whether the payload was applied; on false the
                    // activity stays open with the syncIncomplete toast and the sync state is not
                    // saved.
                    boolean applied = SyncPayload.applyServerPayload(this, result);
                    if (!applied) {
                                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.syncIncomplete);
                                    if(TableStore.debug) {Logger.debug(CLASSNAME,"transfer incomplete");}
                    } else {
                       ToastHelper.showViewTextRes(statusButton, ResourceIds2.syncDone);
                       saveSyncState();
                       finish();
                    }

                  } else {
                    if(TableStore.debug) {Logger.debug(CLASSNAME,"inet Irrläufer");}
                }
            } else {
                // "-OK" and "-FG" count as error. For a pending delete, upload, download or sync
                // the local group is deleted and replaced by SyncGroup(0) with the
                // groupUnknownOnServer toast; for a new group the raw reply is shown; otherwise
                // the requestRefused toast. "-US", "-ZU" and "-CO" get their own texts, and any
                // other reply is shown as a server message unless it equals "No response
                // received." ignoring case.
                boolean error =
                        result.startsWith("-OK") || result.startsWith("-FG");
                boolean notInGroup = result.startsWith("-US");
                boolean joinErr = result.startsWith("-CO");
                boolean singleGroup = result.startsWith("-ZU");
                if (error) {
                    if (deletePending || syncUpPending || syncDownPending || syncPending) {
                        ToastHelper.showViewTextRes(statusText, ResourceIds2.groupUnknownOnServer);
                        currentGroup.delete();
                        currentGroup=new SyncGroup(0);
                    } else {
                            if(syncNewPending){
                            ToastHelper.showViewTextResFormatted(statusText,
                                    ResourceIds2.serverMessage, result);
                             } else {
                                    ToastHelper.showViewTextRes(statusText, ResourceIds2.requestRefused);
                             }
                    }
                } else if (notInGroup) {
                    ToastHelper.showViewTextRes(statusText, ResourceIds2.userNotInGroup);
                } else if (singleGroup) {
                    // The text comes from ResourceIds3.getResourceId(13) and is formatted with
                    // "2".
                    toastId=ResourceIds3.getResourceId(13);
                    ToastHelper.showViewTextResFormatted(statusText, toastId, "2");
                } else if  (joinErr) {
                    ToastHelper.showViewTextRes(statusText, ResourceIds2.requestConflict);
                } else {
                    if(TableStore.debug){Logger.debug(CLASSNAME,"RM: "+result);}
                    if(result.equalsIgnoreCase("No response received.")){
                         ToastHelper.showViewTextRes(statusText, ResourceIds2.noConnection);
                    } else {
                        ToastHelper.showViewTextResFormatted(statusText,
                                ResourceIds2.serverMessage, result);}
                }
            }
        } else{
            ToastHelper.showViewTextRes(statusText, ResourceIds2.noConnection);
            if(TableStore.debug) {Logger.debug(CLASSNAME,"connection error");}
            if(result == null){ onFinished();}
        }
        // Clearing the pending flags here means the next reply is matched only against a request
        // started after this one.
        deletePending = false;
        joinPending = false;
        syncNewPending=false;
        syncUpPending=false;
        syncDownPending=false;
        syncPending=false;
        listPending=false;
        unjoinPending=false;
        killPending=false;
        invitePending=false;
        idle = true;
    }

    /**
     * Clears downloadRunning, cancels the download and removes the fragment; an
     * IllegalStateException from the commit is only logged. Setting downloadFragment to null is
     * what lets sendRequest start the next request.
     */
    @Override
    public void onFinished() {
        if(TableStore.debug){Logger.debug(CLASSNAME,"finish download");}
        downloadRunning=false;
        if (downloadFragment != null) {
            downloadFragment.cancelDownload();
            try{
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(downloadFragment)
                        .commit();
            } catch (IllegalStateException e) {
                if(TableStore.debug){Logger.debug(CLASSNAME,"exception remove frame");}
            }
            downloadFragment=null;
        }
        if(TableStore.debug){Logger.debug(CLASSNAME,"download end");}
    }

    //########################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 brings a picked image: when SyncGroup(0) is persisted and
        // Photo.getLogoPath is not empty, the bitmap is written there, Vorrat.logoChanged is set
        // and the activity finishes. Request code 4041 comes from pickVdbFile. idle is reset for
        // every result, including cancellations.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap bmp = Photo.decodePickedThumb(this, data);
                if (bmp != null) {
                    SyncGroup group = new SyncGroup(0);
                    if (group.isPersisted()) {
                        String fileName = Photo.getLogoPath();
                        if (!fileName.isEmpty()) {
                            Photo.writeBitmapTo(this, fileName, bmp);
                            Vorrat.logoChanged = true;
                            finish();
                        }
                    }
                }
            }
        } else if (requestCode == 4041) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try (java.io.InputStream stream =
                                getContentResolver().openInputStream(uri)) {
                        String type = getContentResolver().getType(uri);
                        // A text MIME type or a last path segment ending in ".csv" selects CSV
                        // import of all lines; String.valueOf turns a null segment into "null",
                        // which never matches. Any other file goes to restoreBackup, and only a
                        // successful restore restarts and finishes. Exceptions from opening or
                        // reading are only logged.
                        if ((type != null && type.startsWith("text/")) || String.valueOf(uri.getLastPathSegment()).endsWith(".csv")) {
                            CsvTransfer.importRows(this, new java.io.BufferedReader(
                                    new java.io.InputStreamReader(stream)).lines().toArray(String[]::new));
                        } else if (BackupManager.restoreBackup(this, stream)) {
                            Vorrat.restartAll();
                            finish();
                        }
                    } catch (Exception e) {
                        if (TableStore.debug) {Logger.error(CLASSNAME, "PICK-VDB");
                        }
                    }
                }
            }
        }
        idle = true;
    }

    //#########################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and the layout depends on the active status.
        // idle and netReady stay false until the last step, so the listeners set up here do
        // nothing before it; if Vorrat.instance or the database is missing, the activity finishes
        // instead.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        if(VariableStore.isActive()) {
            setContentView(ResourceIdsOne.activityDataExchangeActive);
        } else {
            setContentView(ResourceIdsOne.activityDataExchange);
        }
        // AppState.pendingGroupKey was already copied into the field during construction, so
        // clearing it here affects only later instances.
        AppState.pendingGroupKey = "";
        // currentGroup is built from SyncGroup(0) and saved before any listener can read it.
        currentGroup = new SyncGroup(0);
        currentGroup.save();
        modeButton=findViewById(ResourceIds.modeButton);
        syncButton=findViewById(ResourceIds.syncButton);
        receiveButton=findViewById(ResourceIds.receiveButton);
        createButton=findViewById(ResourceIds.createButton);
        statusButton=findViewById(ResourceIds.statusButton);
        inviteButton=findViewById(ResourceIds.inviteButton);
        pinSwitch=findViewById(ResourceIds.pinSwitch);
        resultText=findViewById(ResourceIds.resultText);
        statusText=findViewById(ResourceIds.statusText);

        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar myToolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(myToolbar);
        // Get a support action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if(Vorrat.showActionBar ) {
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayShowHomeEnabled(false);
                ab.setDisplayHomeAsUpEnabled(true);
            }
            ab.setTitle(getString(ResourceIds2.dataExchangeTitle));
        }
        setStatusText(currentGroup.getName());

        TextView licenseInfo =
                findViewById(ResourceIds.licenseInfo);
        if (licenseInfo != null) {
            licenseInfo.setOnClickListener(
                    v -> LicenseCheck.rejectWithMessage(this, this));
        }
        shareHelper = new AdHelper(this, AdHelper.Screen.datenID);

        // When no group list exists yet, a notice dialog is shown whose action opens the join
        // dialog; otherwise the dialog opens directly.
        createButton.setOnClickListener(v->{
            if(idle && netReady){
                    resultText.setText("");
                    // Is a group-list present ?
                    if (SyncGroup.listNames() == null) {
                        new HtmlAlertDialog(this,
                                getString(ResourceIds2.firstGroupNotice),
                                () -> showCreateDialog() );
                    } else {showCreateDialog();}
            }
        });

        statusButton.setOnClickListener(v->{
            if(idle && netReady){
                if (currentGroup.isPersisted()) {idle=false;requestList();
                } else{ToastHelper.showViewTextRes(statusButton,ResourceIds2.noGroup);}
            }
        });

        // Invite needs a persisted group; showInviteDialog(false) always leads to a plain invite.
        inviteButton.setOnClickListener(v-> {
            if(idle && netReady) {
                if (currentGroup.isPersisted()) {
                    idle = false;
                    resultText.setText("");
                    showInviteDialog(false);
                } else {
                    ToastHelper.showViewTextRes(statusButton, ResourceIds2.noGroup);
                }
            }
        });
        // Creates a new, empty server group: startCreate(false) leaves createNew false, so no data
        // is sent and completeJoin resets the database. Needs pinEnabled and a persisted group.
        modeButton.setOnClickListener(v->{
            if(idle && netReady){
                if(pinEnabled){
                     if(currentGroup.isPersisted()){
                                idle=false;
                                resultText.setText("");
                                startCreate(false);
                     } else{ ToastHelper.showViewTextRes(statusButton,ResourceIds2.uploadNeedsGroup);}
                } else {showNotAllowed();}
            }
        });
        syncButton.setOnClickListener(v-> trySync());
        receiveButton.setOnClickListener(v-> tryReceive());

        // The switch mirrors the auto-sync setting; a change is stored only while a group is
        // persisted, otherwise a noGroup toast is shown.
        pinSwitch.setChecked(VariableStore.hasAutoSync());
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (currentGroup.isPersisted()) {VariableStore.setAutoSync(isChecked);}
                            else{ToastHelper.showViewTextRes(statusButton,ResourceIds2.noGroup);}
                    }
        });

        if (Vorrat.instance==null||AppState.database==null) { finish();
        } else {
                idle = true;
                netReady = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIdsTwo.dataExchangeMenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onDestroy" + (isFinishing() ? " (fin)" : ""));}
        if (isFinishing()) {SaveTask.startSave(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (TableStore.debug) {
            CharSequence menuTitle = item.getTitle();
            if(menuTitle!=null) {Logger.debug(CLASSNAME, "menu: " + menuTitle.toString());}
        }
        if(!idle) return true;

        int itemId = item.getItemId();

        if (itemId == ResourceIds.menuHelp) {

            HelpDialogFragment.show(this, helpTopic);

            return true;
        }else if (itemId == android.R.id.home) {
            finish();
            return true;
       }

        resultText.setText("");
        if (!currentGroup.isPersisted()) {
            ToastHelper.showViewTextRes(statusButton, ResourceIds2.noGroup);
            return true;
        }

        if(itemId==ResourceIds.menuUpload){
            // send to server
            if (currentGroup.isPersisted()){
                // The upload starts only from the confirmation dialog's action; pendingGroup is
                // cleared first.
                new HtmlAlertDialog(this, getString(ResourceIds2.confirmUpload),() -> {
                    idle=false;pendingGroup=null;sendToServer();});

            }
        }else if(itemId==ResourceIds.menuSyncDown){
            //sync down
            if (currentGroup.isPersisted()) {
                idle=false;
                pendingGroup=null;
                syncDown();

            }
        }else if(itemId==ResourceIds.menuRemoveUser){
            // onRemoveUser
            if(isOwner()){idle=false;resultText.setText("");showDeleteDialog();}

        }else if(itemId==ResourceIds.menuDeleteGroup){
            // delete group
            if(isOwner()){idle=false;resultText.setText("");deleteGroup();}

        }else if(itemId==ResourceIds.menuInviteDirect){
            // onInviteMember direkt
            if(isOwner()){idle=false;showInviteDialog(true);}

        }else if(itemId==ResourceIds.menuRenameGroup){
            // onRenameGroup
            if(currentGroup.isPersisted()){
                idle=false;
                resultText.setText("");
                showRenameDialog();
            }

        }else if(itemId==ResourceIds.menuGroupImage){
            if(currentGroup.isPersisted()) {
                idle=false;
                Photo.startImagePicker(this, this);
            }

        }else if(itemId==ResourceIds.menuLeaveGroup){
            // leave group
            if(currentGroup.isPersisted()){
                idle=false;resultText.setText("");leaveGroup();
            }

        }else if(itemId==ResourceIds.menuOwnName){
            idle=false;showNameDialog();

        }else if(itemId==ResourceIds.menuSync){
            // sync with server
            if(currentGroup.isPersisted()) {
                idle=false;
                resultText.setText("");
                syncPending=true;
                // The sync payload is built by SyncPayload before sending; the reply goes to the
                // syncPending branch, which applies the server's payload.
                String payload = SyncPayload.buildServerPayload(this, true);
                sendRequest(
                        "sync",
                        currentGroup.getOwner(), currentGroup.getOwner(),
                        null,null,payload
                );
            }
        } else if (itemId == ResourceIds.menuExportBackup){
                        startScan();

        } else if (itemId == ResourceIds.menuImportBackup){
                        startPick();

        } else if (itemId == ResourceIds.menuExportDone){
                            if(currentGroup.isPersisted() && idle){
                                idle=false;BackupManager.onExportDone(this);idle=true;
                            }

        } else if (itemId == ResourceIds.menuRestoreReset){
                    if(currentGroup.isPersisted() && idle){
                                idle=false;BackupManager.onRestoreReset(this);idle=true;}

            } else if (itemId == ResourceIds.menuCopyCode){
                    // copy code to clipboard
                    if(currentGroup.isPersisted() && idle){
                            idle=false;
                            copyCode();
                            idle=true;
                    }

            } else {return super.onOptionsItemSelected(item);}
        return true;
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onPause");
        }

        super.onPause();
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public void onPostResume() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onPostResume");
        }
        super.onPostResume();
        // handle pending shortcut actions
        if (AppState.receivePending) {
            AppState.receivePending = false;
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { tryReceive(); }
            }, 200);
        } else if (AppState.popupPending) {
                AppState.popupPending = false;
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() { showPopupMenu(); }
                }, 200);
        } else if (AppState.syncRequested) {
                    AppState.syncRequested = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() { trySync(); }
                    }, 200);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isOwner = isOwner();
        if(!Vorrat.fixedMenu) {
            MenuItem item;
            item = menu.findItem(ResourceIds.menuLeaveGroup);
            if (item != null) {item.setVisible(!isOwner);}  // leave group
            item = menu.findItem(ResourceIds.menuRemoveUser);
            if (item != null) {item.setVisible(isOwner);}   // onRemoveUser
            item = menu.findItem(ResourceIds.menuDeleteGroup);
            if (item != null) {item.setVisible(isOwner);}   // delete group
            item = menu.findItem(ResourceIds.menuInviteDirect);
            if (item != null) {item.setVisible(isOwner);}   // onInviteMember direkt
            item = menu.findItem(ResourceIds.menuGroupImage);
            if (item != null) {item.setVisible(currentGroup.isPersisted());}
            item = menu.findItem(ResourceIds.menuUpload);
            if (item != null) {item.setVisible((Vorrat.menuFlags&4)!=0);}
            item = menu.findItem(ResourceIds.menuExportBackup);
            if (item != null) {item.setVisible(currentGroup.isPersisted());}
            item = menu.findItem(ResourceIds.menuImportBackup);
            if (item != null) {item.setVisible(currentGroup.isPersisted());}
            item = menu.findItem(ResourceIds.menuExportDone);
            if (item != null) {item.setVisible(currentGroup.isPersisted() && false);}
            item = menu.findItem(ResourceIds.menuRestoreReset);
            if (item != null) {item.setVisible(currentGroup.isPersisted() && false);}
            item = menu.findItem(ResourceIds.menuCopyCode);
            if (item != null) {item.setVisible(currentGroup.isPersisted());}
        }
            MenuHelper.applyMenu(ResourceIdsTwo.dataExchangeMenu, menu);
            return super.onPrepareOptionsMenu(menu);
        }



    @Override
    public void onRestart() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onRestart");
        }
        SaveTask.startSave(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onResume");
        }

        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        if (VariableStore.isActive() && Vorrat.checkLicense) {
            if (LicenseCheck.checkAccess(this, this)) {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        if (TableStore.debug) {
            Logger.debug(CLASSNAME, "onStart");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {Logger.debug(CLASSNAME, "onStop");}
        super.onStop();
    }

    //#################################
    @Override
    public NetworkInfo getNetworkInfo() {
        // Supplies the active network for NetworkStateListener; getActiveNetworkInfo returns null
        // when no network is active.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
