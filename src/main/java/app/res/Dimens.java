/*
 * Holds nine mutable public static int fields with fixed initial values in an abstract class with
 * no methods, read through the class name.
 */
package app.res;

public abstract class Dimens {

	public static int dimen7f070018 = 2131165208;

	public static int dimen7f070019 = 2131165209;

	public static int dimen7f07003d = 2131165245;

	public static int dimen7f07003e = 2131165246;

	public static int dimen7f07003f = 2131165247;

	public static int dimen7f070341 = 2131166017;

	public static int dimen7f070342 = 2131166018;

	public static int dimen7f070344 = 2131166020;

	public static int dimen7f070345 = 2131166021;

}
