package app.pantry;

import de.ixledex.Vorrat.DataTable;

import java.util.Arrays;

/**
 * Wraps one table row: field 0 is the name, and fields from index 3 on are the variable cells.
 */
public class TableRow {
    // -- db query & manipulation
    // --- general helpers: table/row functions
    private DataTable table;
    private int rowIndex;
    /** number of _variable_ fields (not using 'name' or 'lastChange') */
    private int cellCount;
    private String[] cells;
    /**
     * save writes to the table only when this flag is set.
     */
    private boolean dirty;


    public static boolean isNameUsed(DataTable tabelle, String s_eingabe)
    {
	// rowIndex -87 matches no row, so every row's name and cells are checked, case-insensitively.
	TableRow vorhanden = new TableRow(tabelle);
	return vorhanden.nameExistsElsewhere(s_eingabe);
    }


    /** @return values of the first column, or null if tabelle is null
     */
    public static String[] getHeaderRow(DataTable tabelle)
    {
	return tabelle == null ? null : tabelle.sortedValues(0);
    }

    /** if alias is not a name in the table but one of the cells of a row,
     * the name of that row is returned
     * @return name of the row containing alias, or empty string
     */
    public static String findOwnerByAlias(DataTable tabelle, String alias)
    {
	// Returns "" when alias is itself the name of a row.
	if(tabelle == null || alias==null || alias.isEmpty()) return "";
	int index = tabelle.indexOfValue(0, alias);
	if(index >= 0) return "";
	int rowCount = tabelle.getRowCount();
	for(int ii=0; ii<rowCount; ii++)
	{
	    TableRow relatedRow = new TableRow(tabelle, ii);
	    int noOfFields = relatedRow.cells.length;
	    for(int jj=3; jj<noOfFields; jj++)
		if(relatedRow.cells[jj]!=null && alias.equals(relatedRow.cells[jj]))
		    return relatedRow.cells[0];
	}
	return "";
    }

    /** begins a tableRow object according to the name of a row
     * @param table the table
     * @param matchName the name field of the record
     */
    public TableRow(DataTable table, String matchName)
    {
	this.table = table;
	dirty = false;
	rowIndex = table.indexOfValue(0, matchName);
	cellCount = 0;
	// When no row matches, cells stays null and getName returns "".
	if(rowIndex>=0)
	{
	    cells = table.getFields(rowIndex);
	    cellCount = cells.length - 3;
	    if(cellCount<0) cellCount = 0;
	}
    }

    // -- creation/close & query methods
    public TableRow(DataTable table)
    {
	this.table = table;
	// Any negative index makes isStored false. save passes it to saveRow, which returns the real
	// index.
	rowIndex = -87; // magic: empty element, not found
	dirty = true;
	cells = table.blankArray(10);
	cellCount = 0;
    }

    /** begins a tableRow object according to a table row number value
     * @param table the table
     * @param rowIndex the row number
     */
    public TableRow(DataTable table, int rowIndex)
    {
	this.table = table;
	dirty = false;
	cells = table.getFields(rowIndex);
	if(cells == null)
	{
	    this.rowIndex = -1;
	    cellCount = 0;
	}
	else
	{
	    this.rowIndex = rowIndex;
	    cellCount = cells.length - 3;
	    if(cellCount<0) cellCount = 0;
	}
    }

    /** returns the empty value placeholder if entry is empty.
     * @param s entry to be tested
     * @return (unchanged) entry if not empty
     */
    public static String orPlaceholder(String s)
    {
	return s.isEmpty() ? placeholder() : s;
    }

    public static String placeholder()
    {
	return "--";
    }


    // --- change table entries
    /** if value is not empty and not used as a name or cell elsewhere
     * in the table, it is added as a cell of this row
     * @return true if the value was added, false if it
     * already is existing
     */
    public boolean addIfAbsent(String value)
    {
	if(!nameExistsElsewhere(value))
	    return addUnique(value);
	return false;
    }

    /** replaces the first occurrence of oldName in the table with newName
     */
    public static void renameValue(DataTable table, String oldName, String newName)
    {
	if(oldName==null || newName==null || oldName.isEmpty() || newName.isEmpty()) return;
	// Nothing is renamed if newName already appears anywhere as a name or cell, ignoring case.
	if(isNameUsed(table, newName))return;
	int anzFelder;
	int anzEintr = table.getRowCount();
	// Only the first match is changed, whether it is a row name or a cell.
	for(int ii=0; ii<anzEintr; ii++)
	{
	    TableRow subItem = new TableRow(table, ii);
	    if(subItem.getName().equalsIgnoreCase(oldName))
	    {
		// rename record within the table -> field[0] is the
		// matchName field
		subItem.setName(newName);
		subItem.save();
		break;
	    }
	    // look for oldName among the cells of this row
	    anzFelder = subItem.cells.length;
	    for(int ll=3; ll<anzFelder; ll++)
	    {
		if(oldName.equalsIgnoreCase(subItem.cells[ll]))
		{
		    // just re-citation -> replace
		    subItem.cells[ll] = newName;
		    subItem.dirty = true;
		    subItem.save();
		    return;
		}
	    }
	}
    }


    private boolean nameExistsElsewhere(String musterName)
    {
	// Null and empty count as existing, so such names are never accepted.
	if(musterName==null || musterName.isEmpty())
	    return true;
	int anzahl = table.getRowCount();
	int anzFelder;
	for(int ii=0; ii<anzahl; ii++)
	{
	    // The row itself is skipped, so a row may keep its own name.
	    if(ii==rowIndex) continue;
	    TableRow testme = new TableRow(table, ii);
	    if(musterName.equalsIgnoreCase(testme.cells[0])) return true;
	    anzFelder = testme.cells.length;
	    for(int jj=3; jj<anzFelder; jj++)
	    {
		if(musterName.equalsIgnoreCase(testme.cells[jj]))
		    return true;
	    }
	}
	return false;
    }

    public void appendCell(String value)
    {
	if((cellCount+3)>= cells.length)
	{
	    // Grows to ten spare slots. Example: length 3 and cellCount 0 give length 13.
	    cells = Arrays.copyOf(cells,cellCount+13);
	}
	cells[3+cellCount] = value;
	cellCount++;
	dirty = true;
    }

    public boolean addUnique(String value)
    {
	for(int ii=0; ii<cellCount; ii++)
	{
	    // Duplicates are checked only within this row, ignoring case.
	    if(value.equalsIgnoreCase(cells[ii+3]))
		return false;
	}
	appendCell(value);
	return true;
    }

    /** Inhalt der Zeilenrubriken als Array.
     * Empty fields will be replaced by empty strings.
     * @param b_sort true -> sort values alphanumerically (ascending)
     * @return Values or null, if there are no values
     */
    public String[] getValues(boolean b_sort)
    {
	// Returns null rather than an empty array.
	if(cellCount<=0)return null;
	String[] res = new String[cellCount];
	for(int ii=0; ii<cellCount;ii++)
	{
	    String value = cells[ii+3];
	    if(value==null || value.isEmpty())
	    {
		res[ii] = "";
	    }
	    else
	    {
		res[ii] = value;
	    }
	}
	if(b_sort)
	    Arrays.sort(res);
	return res;
    }

    /** Inhalt der Zeilenrubriken als sortiertes Array.
     * Empty fields will be replaced by empty strings.
     * @return content as array of Strings
     */
    public String[] getValues()
    {
	return getValues(true);
    }

    public int getCellCount()
    {
	return cellCount;
    }


    public int getRowIndex()
    {
	return rowIndex;
    }

    /** @return zelleInhalt at field Index 0 or empty string */
    public String getName()
    {
	return cells!=null && cells[0]!=null ? cells[0] : "";
    }
    /** modifiziert den namen
     * @param newName neuer name
     * @return true wenn der Name ok war, sonst false
     */
    public boolean setName(String newName)
    {
	if(nameExistsElsewhere(newName))
	{
	    return false;
	}
	cells[0]=newName;
	dirty = true;
	return true;
    }

    /** setzt eine zeile auf empty strings (rubriken bleib erhalten)
     */
    public void clearCells()
    {
	if(cellCount<=0)return;
	while (cellCount > 0)
	{
	    cells[cellCount-1+3] = "";
	    // The array keeps its length. Later appends overwrite from index 3.
	    cellCount--;
	}
	dirty = true;
    }

    // --- general table functions
    public void save()
    {
	if(dirty)
	{
	    rowIndex = table.saveRow(rowIndex, cells);
	    dirty = false;
	}
    }
    // ---- unmodified info functions - no save needed
    /** creates a name that won't be a double in table
     * @param inBase original name
     * @return original name or original name with '_<count>' added, so it's used for no other tablebase row.
     */
    public String makeUniqueName(String inBase)
    {
	int ii=1;
	String base = inBase;
	// "Milk" taken gives "Milk_2", then "Milk_3". The suffix "_1" is never produced.
	while(ii>0)
	{
	    if(nameExistsElsewhere(base))
	    {
		++ii;
		base = inBase+"_"+ii;
	    }
	    else ii=0;
	}
	return base;
    }


    public void deleteRow()
    {
	table.deleteRow(rowIndex);
	// After this the object has no cells. getName returns "" and isStored returns false.
	cells = null;
	rowIndex = -1;
    }

    public boolean isStored()
    {
	return rowIndex >=0;
    }
}
