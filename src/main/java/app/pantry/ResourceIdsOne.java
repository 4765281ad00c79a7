package app.pantry;

/**
 * The class is abstract and holds only static int fields, so it is used through its name rather
 * than an instance.
 */
public abstract class ResourceIdsOne {

  /**
   * None of these fields is final, so any code can reassign them at run time. They are also not
   * compile-time constants, so they cannot serve as case labels in a switch.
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
   * The values of this group lie below those of the group above, so order of declaration says
   * nothing about order of value.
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
   * Adjacent names do not always hold adjacent values, as the step after idOneB0 shows. No value
   * may be derived from another by adding an offset; read each field by name.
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

}
