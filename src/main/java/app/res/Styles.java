/*
 * Four mutable static int fields with fixed initial values; no methods.
 */
package app.res;

public abstract class Styles {

	public static int style7f130004 = 2131951620;

	public static int style7f13023a = 2131952186;

	public static int style7f130246 = 2131952198;

	public static int style7f130247 = 2131952199;

}
