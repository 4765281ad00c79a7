/*
 * Wraps one four-field row of the static DataTable that initTable points at the history table,
 * which must happen before any constructor or static query runs. Getters and setters read and edit
 * the held field array, and save writes it back.
 */
package app.pantry;

import de.ixledex.Vorrat.DataTable;

/** Manager for a single entry of the stock history that activity_loadwebtable downloads into the
 * history table.
 */
public class ServerConfig
{
    public static DataTable table;
    private int rowIndex;
    private String[] values;

    public ServerConfig()
    {
	// -87 marks a row not yet stored; save hands it to saveRow and keeps the index returned.
	rowIndex = -87;
	values = table.blankArray(4);
    }

    public ServerConfig(int index)
    {
	rowIndex = index;
	values = table.getFieldsAt(index, 4);
    }

    public static int[] fetchIds()
    {
	table.selectAllRows(true);
	return getIds();
    }

    public static  int[] getIds()
    {
	table.selectAll();
	return table.getSelection();
    }

    public static void initTable()
    {
	table = AppState.historyTable;
    }


    // Eigenschaften
    public String getName()
    {
	return values[0];
    }

    public String getCode()
    {
	return values[1];
    }


    public String getKey()
    {
	return values[2];
    }

    public String getNote()
    {
	return values[3];
    }

    public void setName(String name)
    {
	values[0] = name;
    }

    public void setCode(String value)
    {
	values[1] = value;
    }


    public void setKey(String value)
    {
	values[2] = value;
    }

    public void setNote(String value)
    {
	values[3] = value;
    }

    public void save()
    {
	// Both global DataTable flags are switched off for this one write only and restored
	// afterwards, so other writers keep their previous settings.
	boolean autoTimestamp_old = DataTable.autoTimestamp;
	boolean autoFillField_old = DataTable.autoFillField;
	DataTable.autoTimestamp = false;
	DataTable.autoFillField = false;
	// Storing the returned index makes a later save target the same row.
	rowIndex = table.saveRow(rowIndex, values);
	DataTable.autoTimestamp = autoTimestamp_old;
	DataTable.autoFillField = autoFillField_old;
    }
}
