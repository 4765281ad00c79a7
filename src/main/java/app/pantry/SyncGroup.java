/*
 * Keeps up to 30 sync groups in shared preferences under the keys group1 to group30. Each group is
 * one semicolon-separated line: name, sync flag, owner, last sync max id, last sync, device id and
 * version. The key "group" holds the selected slot number. The three constructors create a record
 * for a free slot, load a slot by number (0 meaning the selected one), or search the slots by
 * name. activate and save move lastSync, lastSyncMaxId and the device id between the group and
 * VariableStore. currentGroupName follows every name that is set or parsed.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

import java.util.Arrays;

/**
 * gespeicherte sync-gruppen: name, besitzer, letzter abgleich, geräte-id und version je gruppe
 */
@SuppressWarnings("SameParameterValue")
public class SyncGroup {
	/**
	 * Slot number from 1 to 30; 0 means none is selected, and -1 means no slot was found.
	 */
	private int groupId;
	private boolean syncEnabled=true;
	/**
	 * Starts at -1 until the "group" preference is read; 0 means no group is selected.
	 */
	private static int currentGroupId=-1;
	private String owner="",name="",lastSyncMaxId="",lastSync="",deviceId="";
	private int version=0;
	private boolean loaded=false;
	public static String currentGroupName="";

private void parseFields(String[] params) {
	// Fields are read by position. A shorter line leaves later fields as they were, and a missing
	// or zero version becomes 101.
	version=0;
	if (params.length > 0) {
		name=currentGroupName=params[0];
		if (params.length > 1) {
			// Sync is on only for "+"; any other text turns it off.
			syncEnabled=params[1].equals("+");
			if (params.length > 2) {
				owner=params[2];
				if (params.length > 3) {
					lastSyncMaxId=params[3];
					if (params.length > 4) {
						lastSync=params[4];
						if (params.length > 5) {
							deviceId=params[5];
							if (params.length > 6) {
								version=DataTable.parseInt(params[6]);
							}
						}
					}
				}
			}
		}
	}
	if (version==0)
		version=101;
}

/**
 * Empties every used slot and stores 0 as the selection.
 */
public static void resetAll() {
	int ix;
	for (ix=1; ix<= slotCount; ix++) {
		if (!SharedPrefs.getString(slotKey(ix)).isEmpty())
			SharedPrefs.putString(slotKey(ix), "");
	}
	currentGroupId=0;
	SharedPrefs.putString("group","0");
}
private static int findFreeSlot() {
	int ix;
	for (ix=1; ix<= slotCount; ix++) {
		if (SharedPrefs.getString(slotKey(ix)).isEmpty()) return ix;
	}
	return -1;
}
/**
 * aktuelle gruppe
 */
public static String currentKey() {
	return keyFor(currentGroupId);
}
public static String keyFor(int id) {
	// Ids below 1 map to group-1, so 0 and -1 share the first group's key and file name.
	if (id<1) id=1;
	return "group-" + id;
}
public static int getCurrentGroupId() {
	return currentGroupId;
}
public static String[] listNames() {
	String[] names;
	int nameCount,ix;
	names=new String[slotCount+1];
	nameCount=0;
	for (ix=1; ix<= slotCount; ix++) {
		String nam;
		nam=SharedPrefs.getString(slotKey(ix));
		if (!nam.isEmpty()) {
			names[nameCount++]=nam.split(";")[0];
		}
	}
	// Returns null, not an empty array, when no slot is used.
	if (nameCount==0) return null;
	return Arrays.copyOf(names,nameCount);
}
public static String newGroupName(String owner) {
	int ix;
	ix=findFreeSlot();
	// An empty string means all 30 slots are taken.
	if (ix<0) return "";
	return buildName(ix,owner);
}
public static String buildName(int id, String owner) {
	String groupName;
	// For example, owner "x", title "T" and id 3 give "x T 3".
	groupName=owner+" "+VariableStore.title+" " + id;
	return groupName;
}

private static final int slotCount=30;

public static boolean hasCurrentGroup() {
	return currentGroupId>0;
}
private static String slotKey(int groupId) {
	return "group" +groupId;
}

public static boolean noneStored() {
	for (int groupIx=1;groupIx<=slotCount;groupIx++) {
		if (!SharedPrefs.getString(slotKey(groupIx)).isEmpty()) return false;
	}
	return true;
}
public SyncGroup() {
	groupId=findFreeSlot();
	// With no free slot, groupId stays -1, so save writes nothing and isPersisted is false.
	if (groupId<0) {
		loaded=false;
		version=0;
	} else {
		loaded=true;
		version=101;
	}
	// A new group starts from the current sync state in VariableStore.
	deviceId=""+VariableStore.maxId;
	lastSync=VariableStore.getVar("lastSync");
	lastSyncMaxId=VariableStore.getVar("lastSyncMaxId");
}
public void setOwner(String i) {
	owner=i;
}
public void setDisplayName(String i) {
	name=currentGroupName=buildName(groupId,i);
}
public SyncGroup(int idwanted) {
	String params;
	// A negative id resets the selection to 0 and is then handled like 0.
	if (idwanted<0) idwanted=currentGroupId=0;
	if (idwanted==0) {
		if (currentGroupId<=0) {
			// The stored selection is read only while currentGroupId is not positive; a missing
			// value is stored as 0 at once.
			params=SharedPrefs.getString("group");
			if (!params.isEmpty())
				currentGroupId=Integer.valueOf(params);
			else {
				currentGroupId=0;
				groupId=0;
				SharedPrefs.putStringNow("group","0");// das erste mal
			}
		}
		idwanted=currentGroupId;
		// With no group selected, the record stays unloaded.
		if (idwanted<=0) {loaded=false;version=0;return;}
	}

	params= SharedPrefs.getString(slotKey(idwanted));
	if (TableStore.debug)
		Logger.debug("gruppe", slotKey(idwanted)+ " : "+params );
	// An empty slot marks the record as not found.
	if (params.isEmpty()) {
		loaded=false;
		groupId=-1;
		version=0;
		return;
	}
	loaded=true;
	groupId=idwanted;

	parseFields(params.split(";"));
}
public void deselect() {
	currentGroupId=0;
	groupId=0;
	version=0;
	SharedPrefs.putStringNow("group","0");
}
public void delete() {
	// deselect setzt groupId auf 0, deshalb vorher merken
	int id=groupId;
	if (id>0) {
		SharedPrefs.putStringNow(slotKey(id),"");
		deselect();
		Photo.promoteImage(id);
	}
}

public boolean isLoaded() {
	return loaded;
}
public String getKey() {
	return keyFor(groupId);
}
/**
 * dateiname der gruppe
 */
public String getFileName() {
	return getKey()+".dat";
}
public String getName() {return name;}
public String getOwner() {return owner;}
public boolean isSyncEnabled() {
	// Sync counts as enabled only for a group stored in a slot.
	return groupId>0 && syncEnabled;
}
public boolean isPersisted() {
	return groupId>0;
}
public boolean isFirstGroup() {
	// Also true for 0 and -1, which share the key of group 1.
	return groupId<= 1;
}
public void save() {
	if (groupId>0) {
		String params;
		// The sync state is refreshed from VariableStore before writing, so the saved line holds
		// the current values, not those loaded.
		deviceId=""+VariableStore.maxId;
		lastSync=VariableStore.getVar("lastSync");
		lastSyncMaxId=VariableStore.getVar("lastSyncMaxId");
		// The field order must match parseFields. For example, name g, sync on, owner o, max id 5,
		// empty last sync, device 7 and version 101 give "g;+;o;5;;7;101".
		params=name+";"+(syncEnabled?"+":"-")+";"+owner+";"+lastSyncMaxId+";"+lastSync+";"+deviceId+";"+version;
		SharedPrefs.putStringNow(slotKey(groupId),params);
		if (TableStore.debug)
			Logger.debug("gruppe", slotKey(groupId)+ " > "+params);
	}
}
/**
 * Unlike selectCurrent, this also pushes the group's sync state into VariableStore.
 */
public void activate() {
	currentGroupId=groupId;
	SharedPrefs.putStringNow("group",""+groupId);
	VariableStore.setVar("lastSyncMaxId",lastSyncMaxId);
	VariableStore.setVar("lastSync",lastSync);
	VariableStore.setMaxId(DataTable.parseInt(deviceId));
}
public void selectCurrent() {
	currentGroupId=groupId;
	SharedPrefs.putStringNow("group",""+groupId);
}
public void setSyncEnabled(boolean b) {
	syncEnabled=b;
}
public void setName(String s) {name=currentGroupName=s;}
/**
 * sucht die gespeicherte gruppe mit diesem namen
 */
public SyncGroup(String argument) {
	String argumentStr, params;

	// The loop runs on groupId itself, so a match leaves groupId at the slot found.
	for(groupId =1; groupId <= slotCount; groupId++) {
		argumentStr= slotKey(groupId);
		params= SharedPrefs.getString(argumentStr);
		if (TableStore.debug) {
			Logger.debug("gruppe", argumentStr+ " : "+params );
		}
		if (!params.isEmpty()) {
			String[] fields;
			fields=params.split(";");
			if (argument.equals(fields[0])) {
				loaded =true;
				parseFields(fields);
				return;
			}
		}
	}
	// No slot has this name, so the record stays unloaded with groupId -1.
	groupId=-1;
	loaded=false;
	version=0;
}
}
