/*
 * Holds public static int fields with fixed initial values in an abstract class that declares no
 * constructor or methods. The fields are not final, so readers get their value at run time rather
 * than a copy fixed at compile time. A switch statement cannot use them as case labels.
 */
package app.res;

public abstract class Ids {

	public static int id7f0a0413 = 2131362835;

	public static int id7f0a0414 = 2131362836;

	public static int id7f0a042b = 2131362859;

	public static int id7f0a042c = 2131362860;

	public static int id7f0a042d = 2131362861;

	public static int id7f0a0431 = 2131362865;

	/**
	 * Values drop here after the higher ones above; declaration order does not matter because each
	 * field is initialized on its own.
	 */
	public static int id7f0a0039 = 2131361849;

	public static int id7f0a003a = 2131361850;

	public static int id7f0a003b = 2131361851;

	public static int id7f0a003e = 2131361854;

	public static int id7f0a003f = 2131361855;

	public static int id7f0a0044 = 2131361860;

	public static int id7f0a0054 = 2131361876;

	public static int id7f0a0057 = 2131361879;

	public static int id7f0a0058 = 2131361880;

	public static int id7f0a006f = 2131361903;

	public static int id7f0a00d7 = 2131362007;

	public static int id7f0a00fe = 2131362046;

	public static int id7f0a00ff = 2131362047;

	public static int id7f0a0107 = 2131362055;

	public static int id7f0a0108 = 2131362056;

	public static int id7f0a0111 = 2131362065;

	public static int id7f0a01db = 2131362267;

	public static int id7f0a0288 = 2131362440;

	public static int id7f0a030e = 2131362574;

	public static int id7f0a0358 = 2131362648;

	public static int id7f0a0359 = 2131362649;

	public static int id7f0a035a = 2131362650;

	public static int id7f0a0370 = 2131362672;

	public static int id7f0a03a0 = 2131362720;

	public static int id7f0a03a4 = 2131362724;

	public static int id7f0a03ba = 2131362746;

}
