/*
 * Holds thirteen mutable public static int fields with fixed initial values in an abstract class
 * with no methods. Other code reads them through the class name.
 */
package app.res;

public abstract class Strings {

	public static int string7f120015 = 2131886101;

	public static int string7f12001a = 2131886106;

	public static int string7f12001b = 2131886107;

	public static int string7f12001c = 2131886108;

	public static int string7f12001d = 2131886109;

	public static int string7f12001e = 2131886110;

	public static int string7f12001f = 2131886111;

	public static int string7f120020 = 2131886112;

	public static int string7f120021 = 2131886113;

	public static int string7f120022 = 2131886114;

	public static int string7f120023 = 2131886115;

	public static int string7f120024 = 2131886116;

	public static int string7f120025 = 2131886117;

}
