/*
 * Holds Android resource identifiers as public static int fields that are read by name. The first
 * part is a block of fixed integer literals, and the rest are layout IDs copied from R.layout when
 * the class is initialized. The class is abstract and has only static members, so it is used
 * through its fields and never instantiated. No field is final, so any code can reassign one, and
 * every later reader then sees the new value.
 */
package app.pantry;

public abstract class ResourceIdsOne {

  /**
   * idOneA through idOneZ rise by one from A to Z. These literals stay fixed even if the generated
   * R class changes, unlike the R.layout fields further down.
   */
  public static int idOneA     = 2131558454;
  public static int idOneB     = 2131558455;
  public static int idOneC     = 2131558456;
  public static int idOneD     = 2131558457;
  public static int idOneE     = 2131558458;
  public static int idOneF     = 2131558459;
  public static int idOneG     = 2131558460;
  public static int idOneH     = 2131558461;
  public static int idOneI     = 2131558462;
  public static int idOneJ     = 2131558463;
  public static int idOneK     = 2131558464;
  public static int idOneL     = 2131558465;
  public static int idOneM     = 2131558466;
  public static int idOneN     = 2131558467;
  public static int idOneO     = 2131558468;
  public static int idOneP     = 2131558469;
  public static int idOneQ     = 2131558470;
  public static int idOneR     = 2131558471;
  public static int idOneS     = 2131558472;
  public static int idOneT     = 2131558473;
  public static int idOneU     = 2131558474;
  public static int idOneV     = 2131558475;
  public static int idOneW     = 2131558476;
  public static int idOneX     = 2131558477;
  public static int idOneY     = 2131558478;
  public static int idOneZ     = 2131558479;
  /**
   * This run also steps by one from idOneLa to idOneLz and ends one below idOneA, so together the
   * two lettered blocks form a single unbroken sequence.
   */
  public static int idOneLa    = 2131558428;
  public static int idOneLb    = 2131558429;
  public static int idOneLc    = 2131558430;
  public static int idOneLd    = 2131558431;
  public static int idOneLe    = 2131558432;
  public static int idOneLf    = 2131558433;
  public static int idOneLg    = 2131558434;
  public static int idOneLh    = 2131558435;
  public static int idOneLi    = 2131558436;
  public static int idOneLj    = 2131558437;
  public static int idOneLk    = 2131558438;
  public static int idOneLl    = 2131558439;
  public static int idOneLm    = 2131558440;
  public static int idOneLn    = 2131558441;
  public static int idOneLo    = 2131558442;
  public static int idOneLp    = 2131558443;
  public static int idOneLq    = 2131558444;
  public static int idOneLr    = 2131558445;
  public static int idOneLs    = 2131558446;
  public static int idOneLt    = 2131558447;
  public static int idOneLu    = 2131558448;
  public static int idOneLv    = 2131558449;
  public static int idOneLw    = 2131558450;
  public static int idOneLx    = 2131558451;
  public static int idOneLy    = 2131558452;
  public static int idOneLz    = 2131558453;

  /**
   * Only idOneA0 and idOneB0 are adjacent here. The values jump before idOneC0, rise by one up to
   * idOneP0, and jump again before idOneQ0, so neighbouring names do not imply neighbouring
   * values.
   */
  public static int idOneA0     = 2131558656;
  public static int idOneB0     = 2131558657;
  public static int idOneC0     = 2131558689;
  public static int idOneD0     = 2131558690;
  public static int idOneE0     = 2131558691;
  public static int idOneF0     = 2131558692;
  public static int idOneG0     = 2131558693;
  public static int idOneH0     = 2131558694;
  public static int idOneI0     = 2131558695;
  public static int idOneJ0     = 2131558696;
  public static int idOneK0     = 2131558697;
  public static int idOneL0     = 2131558698;
  public static int idOneM0     = 2131558699;
  public static int idOneN0     = 2131558700;
  public static int idOneO0     = 2131558701;
  public static int idOneP0     = 2131558702;
  public static int idOneQ0     = 2131558706;

  /**
   * idOneLa0 continues directly after idOneZ. From idOneLe0 onward the values climb with gaps. No
   * value is repeated among any of the literal fields in this class.
   */
  public static int idOneLa0    = 2131558480;
  public static int idOneLb0    = 2131558481;
  public static int idOneLc0    = 2131558482;
  public static int idOneLd0    = 2131558483;
  public static int idOneLe0    = 2131558556;
  public static int idOneLf0    = 2131558557;
  public static int idOneLg0    = 2131558558;
  public static int idOneLh0    = 2131558560;
  public static int idOneLi0    = 2131558561;
  public static int idOneLj0    = 2131558563;
  public static int idOneLk0    = 2131558564;
  public static int idOneLl0    = 2131558565;
  public static int idOneLm0    = 2131558566;
  public static int idOneLn0    = 2131558567;
  public static int idOneLo0    = 2131558568;
  public static int idOneLp0    = 2131558569;
  public static int idOneLq0    = 2131558570;
  public static int idOneLr0    = 2131558571;
  public static int idOneLs0    = 2131558572;
  public static int idOneLt0    = 2131558573;
  public static int idOneLu0    = 2131558575;
  public static int idOneLv0    = 2131558576;
  public static int idOneLw0    = 2131558601;
  public static int idOneLx0    = 2131558602;
  public static int idOneLy0    = 2131558603;
  public static int idOneLz0    = 2131558604;

  /**
   * Each field from here on copies its value from the generated R.layout class when this class is
   * first initialized, so it follows the layout resources at build time. Reassigning one of these
   * fields changes only the copy and leaves R unchanged.
   */
  public static int activityAdditionalFields = R.layout.activity_additional_fields;
  public static int activityAdditionalList = R.layout.activity_additional_list;
  public static int activityBarcodeScanner = R.layout.activity_barcode_scanner;
  public static int activityDataExchange = R.layout.activity_data_exchange;
  public static int activityDataExchangeActive = R.layout.activity_data_exchange_active;
  public static int activityKatreihenfolge = R.layout.activity_katreihenfolge;
  public static int activityKaufort = R.layout.activity_kaufort;
  public static int activityProduct = R.layout.activity_product;
  public static int activityProductLarge = R.layout.activity_product_large;
  public static int activitySettings = R.layout.activity_settings;
  public static int activitySettingsVariable = R.layout.activity_settings_variable;
  public static int activityTemplates = R.layout.activity_templates;
  public static int activityTemplatesAlt = R.layout.activity_templates_alt;
  public static int activityUmlagern = R.layout.activity_umlagern;
  public static int activityUmlagernAlt = R.layout.activity_umlagern_alt;
  public static int activityVorrathistorie = R.layout.activity_vorrathistorie;
  public static int additionalListRow = R.layout.additional_list_row;
  public static int dialogInput = R.layout.dialog_input;
  public static int dialogInputAlt = R.layout.dialog_input_alt;
  public static int editRow = R.layout.edit_row;
  public static int gridItemLevel0 = R.layout.grid_item_level0;
  public static int gridItemLevel1 = R.layout.grid_item_level1;
  public static int gridItemLevel2 = R.layout.grid_item_level2;
  public static int gridItemLevel3 = R.layout.grid_item_level3;
  public static int helpDialog = R.layout.help_dialog;
  public static int helpDialogNight = R.layout.help_dialog_night;
  public static int hint = R.layout.hint;
  public static int idLayout = R.layout.id_layout;
  public static int idLayoutAlt = R.layout.id_layout_alt;
  public static int itemDetails = R.layout.item_details;
  public static int itemDetailsGrid = R.layout.item_details_grid;
  public static int itemDetailsLarge = R.layout.item_details_large;
  public static int itemDetailsMedium = R.layout.item_details_medium;
  public static int itemDetailsXl = R.layout.item_details_xl;
  public static int itemGrid = R.layout.item_grid;
  public static int itemGridLarge = R.layout.item_grid_large;
  public static int itemGridMedium = R.layout.item_grid_medium;
  public static int itemGridXl = R.layout.item_grid_xl;
  public static int itemList = R.layout.item_list;
  public static int itemListLarge = R.layout.item_list_large;
  public static int itemListMedium = R.layout.item_list_medium;
  public static int itemListXl = R.layout.item_list_xl;
  public static int kauforteLayout = R.layout.kauforte_layout;
  public static int kauforteLayoutActive = R.layout.kauforte_layout_active;
  public static int lagerortLayout = R.layout.lagerort_layout;
  public static int layoutRename = R.layout.layout_rename;
  public static int layoutTest = R.layout.layout_test;
  /**
   * The list item layouts mirror the grid item layouts above, with one field for each of the
   * levels 0 to 3.
   */
  public static int listItemLevel0 = R.layout.list_item_level0;
  public static int listItemLevel1 = R.layout.list_item_level1;
  public static int listItemLevel2 = R.layout.list_item_level2;
  public static int listItemLevel3 = R.layout.list_item_level3;
  public static int listRow = R.layout.list_row;
  public static int listRowMore = R.layout.list_row_more;
  public static int prospectItem = R.layout.prospect_item;
  public static int slotRow = R.layout.slot_row;
  public static int statisticRow = R.layout.statistic_row;
  public static int statistikItem = R.layout.statistik_item;
  public static int updateLayout = R.layout.update_layout;
}
