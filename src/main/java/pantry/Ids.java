/*
 * Copies view and menu item ids from the generated R.id class into static int fields, each read
 * once when the class is first initialised. The fields are not final, so they are plain values
 * rather than compile-time constants, and a switch statement cannot use them as case labels.
 * Callers read the ids through these names instead of through R.id directly.
 */
package pantry;

/** View and menu item ids. */
public abstract class Ids {
    /**
     * The sixteen btn_Switch fields run in order from 01 to 16, so a caller can walk them by
     * number.
     */
    public static int btn_Switch01 = R.id.btn_Switch01;
    public static int btn_Switch02 = R.id.btn_Switch02;
    public static int btn_Switch03 = R.id.btn_Switch03;
    public static int btn_Switch04 = R.id.btn_Switch04;
    public static int btn_Switch05 = R.id.btn_Switch05;
    public static int btn_Switch06 = R.id.btn_Switch06;
    public static int btn_Switch07 = R.id.btn_Switch07;
    public static int btn_Switch08 = R.id.btn_Switch08;
    public static int btn_Switch09 = R.id.btn_Switch09;
    public static int btn_Switch10 = R.id.btn_Switch10;
    public static int btn_Switch11 = R.id.btn_Switch11;
    public static int btn_Switch12 = R.id.btn_Switch12;
    public static int btn_Switch13 = R.id.btn_Switch13;
    public static int btn_Switch14 = R.id.btn_Switch14;
    public static int btn_Switch15 = R.id.btn_Switch15;
    public static int btn_Switch16 = R.id.btn_Switch16;
    public static int button_all = R.id.button_all;
    public static int button_apply = R.id.button_apply;
    public static int button_default = R.id.button_default;
    public static int button_save = R.id.button_save;
    public static int edit_count = R.id.edit_count;
    public static int layout_container = R.id.layout_container;
    public static int menu_help = R.id.menu_help;
    public static int radio_a = R.id.radio_a;
    public static int radio_c = R.id.radio_c;
    public static int radio_d = R.id.radio_d;
    public static int recycler_view = R.id.recycler_view;
    public static int text_count = R.id.text_count;
    public static int text_license = R.id.text_license;
    public static int toolbar = R.id.toolbar;
}
