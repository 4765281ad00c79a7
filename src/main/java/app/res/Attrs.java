/*
 * Holds public static int fields, each set to a fixed integer, in an abstract class that declares
 * no constructor or methods, so other code reads them only through the class name. Nothing in the
 * class reads or changes the values. The fields are not final, so they are not compile-time
 * constants: readers fetch the current value at run time, and an assignment anywhere else would
 * change what every later reader sees.
 */
package app.res;

public abstract class Attrs {

	public static int attr7f040302 = 2130969346;

	public static int attr7f040303 = 2130969347;

	public static int attr7f0403b2 = 2130969522;

	public static int attr7f0403ce = 2130969550;

	public static int attr7f0403ea = 2130969578;

	public static int attr7f0403ec = 2130969580;

	public static int attr7f040410 = 2130969616;

	public static int attr7f040443 = 2130969667;

	public static int attr7f040480 = 2130969728;

	public static int attr7f040515 = 2130969877;

	public static int attr7f040516 = 2130969878;

	/**
	 * From here the values restart lower, so the fields are not sorted by value; this has no
	 * effect because each initializer stands alone.
	 */
	public static int attr7f040005 = 2130968581;

	public static int attr7f040006 = 2130968582;

	public static int attr7f040008 = 2130968584;

	public static int attr7f04000c = 2130968588;

	public static int attr7f04000d = 2130968589;

	public static int attr7f04001b = 2130968603;

	public static int attr7f04001f = 2130968607;

	public static int attr7f040022 = 2130968610;

	public static int attr7f040023 = 2130968611;

	public static int attr7f04002e = 2130968622;

	public static int attr7f04002f = 2130968623;

	public static int attr7f040030 = 2130968624;

	public static int attr7f040047 = 2130968647;

	public static int attr7f0400a1 = 2130968737;

	public static int attr7f0400bf = 2130968767;

	public static int attr7f0400ca = 2130968778;

	public static int attr7f040102 = 2130968834;

	public static int attr7f040104 = 2130968836;

	public static int attr7f040106 = 2130968838;

	public static int attr7f040107 = 2130968839;

	public static int attr7f040108 = 2130968840;

	public static int attr7f04013a = 2130968890;

	public static int attr7f040194 = 2130968980;

	public static int attr7f0401b1 = 2130969009;

	public static int attr7f0401b9 = 2130969017;

	public static int attr7f040269 = 2130969193;

}
