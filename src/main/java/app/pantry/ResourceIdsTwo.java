/*
 * Holds Android resource identifiers as public static, non-final int fields. The first part is
 * fixed integer literals, followed by menu IDs copied from R.menu when the class is initialized.
 * The class is abstract and has only static members.
 */
package app.pantry;

public abstract class ResourceIdsTwo {

  /**
   * idTwoB does not follow idTwoA directly, because the value between them is skipped; idTwoB and
   * idTwoC are adjacent.
   */
  public static int idTwoA     = 2131689499;
  public static int idTwoB     = 2131689501;
  public static int idTwoC     = 2131689502;

  /**
   * idTwoLa through idTwoLz rise by one and end just below idTwoA.
   */
  public static int idTwoLa    = 2131689473;
  public static int idTwoLb    = 2131689474;
  public static int idTwoLc    = 2131689475;
  public static int idTwoLd    = 2131689476;
  public static int idTwoLe    = 2131689477;
  public static int idTwoLf    = 2131689478;
  public static int idTwoLg    = 2131689479;
  public static int idTwoLh    = 2131689480;
  public static int idTwoLi    = 2131689481;
  public static int idTwoLj    = 2131689482;
  public static int idTwoLk    = 2131689483;
  public static int idTwoLl    = 2131689484;
  public static int idTwoLm    = 2131689485;
  public static int idTwoLn    = 2131689486;
  public static int idTwoLo    = 2131689487;
  public static int idTwoLp    = 2131689488;
  public static int idTwoLq    = 2131689489;
  public static int idTwoLr    = 2131689490;
  public static int idTwoLs    = 2131689491;
  public static int idTwoLt    = 2131689492;
  public static int idTwoLu    = 2131689493;
  public static int idTwoLv    = 2131689494;
  public static int idTwoLw    = 2131689495;
  public static int idTwoLx    = 2131689496;
  public static int idTwoLy    = 2131689497;
  public static int idTwoLz    = 2131689498;

  /**
   * These are read from R.menu, so they follow the generated menu resources, whereas the literals
   * above stay fixed.
   */
  public static int additionalMenu = R.menu.additional_menu;
  public static int dataExchangeMenu = R.menu.data_exchange_menu;
  public static int dataExchangePopup = R.menu.data_exchange_popup;
  public static int idMenu = R.menu.id_menu;
  public static int itemPopup = R.menu.item_popup;
  public static int kauforteMenu = R.menu.kauforte_menu;
  public static int lagerortMenu = R.menu.lagerort_menu;
  public static int menuKatreihenfolge = R.menu.menu_katreihenfolge;
  public static int menuKaufort = R.menu.menu_kaufort;
  public static int menuRename = R.menu.menu_rename;
  public static int menuSettings = R.menu.menu_settings;
  public static int menuUmlagern = R.menu.menu_umlagern;
  public static int menuVorrathistorie = R.menu.menu_vorrathistorie;
  public static int templatesMenu = R.menu.templates_menu;
}
