/*
 * Stores and restores values in a Bundle under numbered keys P1, P2 and so on, one key per call. A
 * fresh cursor for reading must call the read methods in the same order and with the same types as
 * the writes. The write methods and the view readers return the cursor so calls can be chained.
 */
package app.pantry;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

/**
 * einfach nacheinander lesen und schreiben, mit numerierten keys
 */
public class BundleCursor {
private int keyIndex=0;
private Bundle bundle;
public BundleCursor(Bundle b) {
	bundle=b;
}
/**
 * The counter is raised before the key is built, so the first key is P1. Every read or write uses
 * up one key, even when the read finds no value, so skipping a read shifts all later keys.
 */
private String nextKey() {
	keyIndex++;
	return "P"+keyIndex;
}
public boolean readBoolean() {
	return bundle.getBoolean(nextKey());
}
public int readInt() {
	return bundle.getInt(nextKey());
}
public BundleCursor readEditText(EditText et) {
	et.setText(bundle.getString(nextKey()));
	return this;
}
public BundleCursor readTextView(TextView tv) {
	tv.setText(bundle.getString(nextKey()));
	return this;
}
public BundleCursor writeInt(int i) {
	bundle.putInt(nextKey(),i);
	return this;
}
public BundleCursor writeEditText(EditText et) {
	// The current text is stored as a String, so readEditText on the matching key puts it back
	// into the field.
	return writeString(et.getText().toString());
}
public BundleCursor writeTextView(TextView tv) {
	return writeString(tv.getText().toString());
}
public BundleCursor writeString(String s) {
	bundle.putString(nextKey(),s);
	return this;
}
public BundleCursor writeBoolean(boolean b) {
	bundle.putBoolean(nextKey(),b);
	return this;
}
public String readString() {
	return bundle.getString(nextKey());
}
}
