/*
 * Keeps extra-field definitions and two feature flags as six-column rows of the shared DataTable
 * store, with one FormStore object per row. Each instance loads a row by name or by index into
 * values, records edits through setStoredString, and writes them back through save. The static
 * helpers address rows by name: "_F" plus a field number holds one field's label, height and type,
 * "_zusfelder_" holds the extra-field flag and count, and "_fotos_" holds the photo flag. init
 * must run first so that store is set. The class also sets Android input types and widths on
 * EditText views.
 */
package app.pantry;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.Vorrat;

public class FormStore
{

/**
 * Set to -1 when there is no table and to -87 for a new or cleared row; exists() treats any
 * negative value as having no row.
 */
private int rowIndex;
private boolean changed;
/**
 * The six columns, indexed by the df constants. This stays null when no row was loaded, which
 * turns setters into no-ops and makes getters return "".
 */
private String[] values;

private void setStoredString( int idx, String val )
{
if ( values != null ) {

    // val must be non-null because equals is called on it. A null slot always counts as a change,
    // while an identical value leaves changed untouched so that save skips the write.
    if ( values[ idx ] == null || !val.equals( values[ idx ] ) ) {
	values[ idx ] = val;
	changed = true;
    }
}
}

public void save()
{
if ( changed && values != null ) {
    // rowIndex takes whatever saveRow returns, so a form built with the no-arg constructor uses
    // that index for later saves, clear and exists().
    rowIndex = store.saveRow( rowIndex, values );
    changed = false;
}
}

/**
 * Definitions for fields are stored in rows named "_F" + number:
 * index 0 = row name, 3 = label, 4 = height, 5 = type
 */

public void clear()
{
store.deleteRow( rowIndex );
rowIndex = -87;
}

public static DataTable store;

public FormStore( String name )
{
changed = false;
// Without a table the object has no row and values stays null, so every read gives "" and every
// write is dropped.
if ( store == null ) {

    rowIndex = -1;
    return;
}

// The name is matched against column 0, and values are loaded only when a row is found.
rowIndex = store.indexOfValue( dfFnameIdx, name );
if ( rowIndex >= 0 ) {
    values = store.getFieldsAt( rowIndex, 6 );
}
}

/**
 * Unlike the name constructor, this one reads store without a null check.
 */
public FormStore( int rowIdx )
{
rowIndex = rowIdx;
changed = false;
values = store.getFieldsAt( rowIndex, 6 );
}

/**
 * changed starts true and every slot starts null, so the first save writes the row even if only
 * one column was set.
 */
public FormStore()
{
rowIndex = -87;
changed = true;
values = new String[ 6 ];
} 

public boolean exists()
{
return rowIndex >= 0;
}

/**
 * Returns false whenever VariableStore is active; otherwise it needs a "_zusfelder_" row whose
 * value column is exactly "J".
 */
public static boolean isFormEnabled()
{
if ( VariableStore.isActive() ) {
    return false;
}

FormStore fs;
fs = new FormStore( "_zusfelder_" );
return fs.exists() && fs.getValue().equals( "J");
}

private static void clearField( int name )
{
FormStore fs = new FormStore( "_F" + name );
if ( fs.exists() ) {
    fs.clear();
}
}

//--------------------------------------------------------
// Methods to retrieve values

private String getStoredString( int idx )
{

if ( values != null && values[ idx ] != null ) {
    return values[ idx ];

}
return "";
}

private static String getStoredField( int name, int idx )
{
FormStore fs = new FormStore( "_F" + name );
if ( fs.exists() ) {

    return fs.getStoredString( idx );
}
return "";
}

public static String getFieldLabel( int nr )
{
return getStoredField( nr, dfValueIdx );
}

public static int getFieldHeight( int nr )
{
int ht = DataTable.parseInt( getStoredField( nr, dfSizeIdx ) );
// Any height that does not parse to a positive number falls back to 30.
if ( ht > 0 ) {
    return ht;
} else {
    return 30;
}
}

public static int getFieldCount()
{
FormStore fs = new FormStore( "_zusfelder_" );
if ( fs.exists() ) {
    // The count is kept in the size column (index 4), while the value column of the same row
    // carries the "J" flag.
    int s = DataTable.parseInt( fs.getSizeValue() );
    if ( s > 0 ) {
	return s;
    }
}
return 0;
}

public static String getFieldType( int nr )
{
return getStoredField( nr, dfTypeIdx );
}

//--------------------------------------------------------
// Methods to set values

private static void storeField( int name, int idx, String val )
{
FormStore fs = new FormStore( "_F" + name );
// A missing row is created only by a label write. Setting the type or height of a field that has
// no row yet is dropped, so setValueFor must come first.
if ( fs.exists() == false ) {

    if ( idx != dfValueIdx ) {
	return;
    }
    fs = new FormStore();
    fs.setName( "_F" + name );
}
fs.setStoredString( idx, val );
fs.save();
}

public static void setValueFor( int name, String val )
{
storeField( name, dfValueIdx, val );
}

public static void setTypeFor( int name, String val )
{
storeField( name, dfTypeIdx, val );
}

public static void setFieldHeight( int name, int val )
{
storeField( name, dfSizeIdx, "" + val );
}

public static void setFieldCount( int val )
{
FormStore fs = new FormStore( "_zusfelder_" );
if ( fs.exists() == false ) {
    fs = new FormStore();
    fs.setName( "_zusfelder_" );
}
fs.setSizeValue( "" + val );
fs.save();
// Deletes the definitions above the new count up to "_F19": for example, val 5 clears "_F6"
// through "_F19". Rows numbered 20 or higher are never touched.
for ( int i = val + 1; i < 20; ++i ) {

    clearField( i );
}
}

public void setName( String val )
{
setStoredString( dfFnameIdx, val );
}

public void setValue( String val )
{
setStoredString( dfValueIdx, val );
}

public void setSizeValue( String val )
{
setStoredString( dfSizeIdx, val );
}

public String getName()
{
return getStoredString( dfFnameIdx );
}

public String getValue()
{
return getStoredString( dfValueIdx );
}

public String getSizeValue()
{
return getStoredString( dfSizeIdx );
}

public static String layoutKey( int name )
{
return "_layout_" + name;
}

public static int findFieldIndex( String label )
{
int idx = store.indexOfValue( dfValueIdx, label );
FormStore fs = new FormStore( idx );
if ( fs.exists() == false ) {
    return -1;
}
// Drops the two-character "_F" prefix, so a row named "_F7" yields 7.
return DataTable.parseInt( fs.getName().substring( 2 ) );
}

// ---------------------------------------------

public static void updateFormFlag( boolean flag )
{
FormStore fs = new FormStore( "_zusfelder_" );
if ( fs.exists() == false ) {
    // When the flag is off and no row exists there is nothing to record. Disabling stores ""
    // rather than deleting the row.
    if ( !flag ) {
	return;
    }

    fs = new FormStore();
    fs.setName( "_zusfelder_" );
}
if ( flag ) {

    fs.setValue( "J" );
    // Only enabling sets the "erwneu" preference; disabling leaves it as it is.
    SharedPrefs.putBoolean( "erwneu", true );
} else {
    fs.setValue( "" );
}
fs.save();
}

public static void updatePhotoFlag( boolean flag )
{
FormStore fs = new FormStore( "_fotos_" );
if ( fs.exists() == false ) {
    if ( !flag ) {
	return;
    }

    fs = new FormStore();
    fs.setName( "_fotos_" );
}
if ( flag ) {

    // Follows the same steps as updateFormFlag, using the "_fotos_" row and the "grfneu"
    // preference.
    fs.setValue( "J" );
    SharedPrefs.putBoolean( "grfneu", true );
} else {
    fs.setValue( "" );
}
fs.save();
}

public static boolean isPhotosEnabled()
{
if ( VariableStore.isActive() ) {
    return false;
}

FormStore fs;
fs = new FormStore( "_fotos_" );
return fs.exists() && fs.getValue().equals( "J");
}

public static void init()
{
// Must run before the int constructor or findFieldIndex is used, since they read store without a
// null check.
store = AppState.formTable;
}

// ---------------------------------------------
public static void applyInputType( EditText et, String typ )
{
if ( Vorrat.plainTextInput ) {
    et.setInputType( InputType.TYPE_CLASS_TEXT );
    return;
}

// typ must be non-null, because switching on a null String throws NullPointerException.
switch ( typ )
{
// "t" and "K" both get the date keyboard only when dateKeyboard is set, and plain text otherwise.
case "t":
	if ( Vorrat.dateKeyboard ) {
	    et.setInputType( InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE );
	} else {
	    et.setInputType( InputType.TYPE_CLASS_TEXT );
	}
	break;

case "T":
	et.setInputType( InputType.TYPE_CLASS_TEXT |
					 InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
	break;

case "K":
	if ( Vorrat.dateKeyboard ) {
	    et.setInputType( InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE );
	} else {
	    et.setInputType( InputType.TYPE_CLASS_TEXT );
	}
	break;

case "D":
	// "D" allows signed decimals, whereas "N" allows only unsigned integers.
	et.setInputType( InputType.TYPE_CLASS_NUMBER |
					 InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
	break;

case "N":
	et.setInputType( InputType.TYPE_CLASS_NUMBER );
	break;

default:
	et.setInputType( InputType.TYPE_CLASS_TEXT |
					 InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
	break;
}
}

// ---------------------------------------------
public static void setTextWidth( android.content.Context ctx, EditText et, int chars )
{
// The cast requires the EditText's parent to be a LinearLayout.
LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) et.getLayoutParams();
final float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
int width = (int)( 12 * scale ) * chars;
lp.width = width;
et.setLayoutParams( lp );
et.setWidth( width );
}

public static void fillEmptyFields( ProductItem itm )
{
// Walks fields 1 to the count and fills each empty field of type "t" with Defaults.today().
// Nothing happens while the form is disabled.
if ( isFormEnabled() ) {

    int mx = FormStore.getFieldCount();
    for ( int idx = 0; idx < mx; ++idx ) {

	int nr = idx + 1;
	String old = itm.getExtra( nr );
	if ( getFieldType( nr ).equals( "t") && old.isEmpty() ) {

	    itm.setExtra( nr, Defaults.today() );
	}
    }
}
}

static final int dfFnameIdx = 0;
static final int dfValueIdx = 3;
static final int dfTypeIdx = 5;
static final int dfSizeIdx = 4;
}
