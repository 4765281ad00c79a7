/*
 * Copies string resource ids from the generated R.string class into static int fields when the
 * class is first initialised. The fields are not final, so they are plain values and not
 * compile-time constants. label_switch01 to label_switch15 form a numbered run of fifteen labels,
 * with five further ids after them for help, an empty-count text, a title and a name.
 */
package pantry;

/** String resource ids. */
public abstract class Strings {
    public static int help_statistic = R.string.help_statistic;
    /**
     * The fifteen label fields keep the same two-digit numbering as the btn_Switch ids in Ids.
     */
    public static int label_switch01 = R.string.label_switch01;
    public static int label_switch02 = R.string.label_switch02;
    public static int label_switch03 = R.string.label_switch03;
    public static int label_switch04 = R.string.label_switch04;
    public static int label_switch05 = R.string.label_switch05;
    public static int label_switch06 = R.string.label_switch06;
    public static int label_switch07 = R.string.label_switch07;
    public static int label_switch08 = R.string.label_switch08;
    public static int label_switch09 = R.string.label_switch09;
    public static int label_switch10 = R.string.label_switch10;
    public static int label_switch11 = R.string.label_switch11;
    public static int label_switch12 = R.string.label_switch12;
    public static int label_switch13 = R.string.label_switch13;
    public static int label_switch14 = R.string.label_switch14;
    public static int label_switch15 = R.string.label_switch15;
    public static int no_counts = R.string.no_counts;
    public static int prospekte_title = R.string.prospekte_title;
    public static int statistic_name = R.string.statistic_name;
}
