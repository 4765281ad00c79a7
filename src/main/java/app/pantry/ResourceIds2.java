/*
 * Holds integer values as public static fields of an abstract class, so callers read them by class
 * name without making an instance. Being abstract, the class cannot be created with new, and any
 * subclass reaches these same fields rather than copies. The first block gives each field a
 * literal whose digits also form the field's name. The second block copies each value from the
 * R.string member of the same name. No field is final and there are no methods, so any code can
 * read and reassign every value.
 */
package app.pantry;

/** Resource ids. */
public abstract class ResourceIds2 {
  /**
   * Each field in this block is named resId followed by its own literal, here 2131886151. Keep
   * that rule when adding or editing an entry. Java rejects two fields with the same name, so
   * while names track values, the compiler also stops two entries from holding the same number.
   * The literal fits in an int because it is below Integer.MAX_VALUE, 2147483647; a number past
   * that limit would need a long and would not compile as this initializer.
   */
  public static int resId2131886151 = 2131886151;
  
  /**
   * Within each run of entries the values rise: 2131886151, then 2131886290, 2131886370 and so on
   * up to 2131887062. The next run starts lower again at 2131886156. Declaration order therefore
   * tells nothing about numeric order, so find an entry by its name, never by its position in the
   * block.
   */
  public static int resId2131886290 = 2131886290;
  
  /**
   * This field is not final, so its value is not a compile-time constant. A switch case label
   * written as ResourceIds2.resId2131886370 does not compile. Each read fetches the field's
   * current value at run time rather than a number fixed into the calling class when it was
   * compiled.
   */
  public static int resId2131886370 = 2131886370;
  
  public static int resId2131886457 = 2131886457;
  
  /**
   * Java initializes the class once, and its static initial values are visible to every thread
   * after that. A later assignment to one of these plain, non-volatile fields has no such
   * guarantee: another thread may keep seeing the old number unless both sides synchronize.
   */
  public static int resId2131886511 = 2131886511;
  
  public static int resId2131886592 = 2131886592;
  
  public static int resId2131886800 = 2131886800;
  
  public static int resId2131886969 = 2131886969;
  
  public static int resId2131887062 = 2131887062;
  
  /**
   * A new run begins here with 2131886156, lower than the 2131887062 just before it. Every
   * initializer in this block is a plain literal, so the Java rule that static fields initialize
   * in textual order has no visible effect on these values. Reordering the entries changes nothing
   * a reader can observe.
   */
  public static int resId2131886156 = 2131886156;
  
  public static int resId2131886292 = 2131886292;
  
  public static int resId2131886371 = 2131886371;
  
  public static int resId2131886458 = 2131886458;
  
  public static int resId2131886514 = 2131886514;
  
  public static int resId2131886593 = 2131886593;
  
  public static int resId2131886801 = 2131886801;
  
  public static int resId2131886970 = 2131886970;
  
  public static int resId2131887064 = 2131887064;
  
  public static int resId2131886158 = 2131886158;
  
  public static int resId2131886293 = 2131886293;
  
  public static int resId2131886373 = 2131886373;
  
  public static int resId2131886459 = 2131886459;
  
  public static int resId2131886515 = 2131886515;
  
  public static int resId2131886594 = 2131886594;
  
  public static int resId2131886802 = 2131886802;
  
  public static int resId2131886971 = 2131886971;
  
  public static int resId2131887065 = 2131887065;
  
  public static int resId2131886159 = 2131886159;
  
  public static int resId2131886294 = 2131886294;
  
  public static int resId2131886374 = 2131886374;
  
  public static int resId2131886460 = 2131886460;
  
  public static int resId2131886516 = 2131886516;
  
  public static int resId2131886595 = 2131886595;
  
  public static int resId2131886804 = 2131886804;
  
  public static int resId2131886972 = 2131886972;
  
  public static int resId2131887066 = 2131887066;
  
  public static int resId2131886161 = 2131886161;
  
  public static int resId2131886295 = 2131886295;
  
  public static int resId2131886375 = 2131886375;
  
  public static int resId2131886461 = 2131886461;
  
  public static int resId2131886517 = 2131886517;
  
  public static int resId2131886596 = 2131886596;
  
  public static int resId2131886806 = 2131886806;
  
  public static int resId2131886973 = 2131886973;
  
  public static int resId2131887067 = 2131887067;
  
  public static int resId2131886163 = 2131886163;
  
  public static int resId2131886296 = 2131886296;
  
  public static int resId2131886376 = 2131886376;
  
  public static int resId2131886463 = 2131886463;
  
  public static int resId2131886518 = 2131886518;
  
  public static int resId2131886597 = 2131886597;
  
  public static int resId2131886807 = 2131886807;
  
  public static int resId2131886974 = 2131886974;
  
  public static int resId2131887068 = 2131887068;
  
  public static int resId2131886164 = 2131886164;
  
  public static int resId2131886297 = 2131886297;
  
  public static int resId2131886379 = 2131886379;
  
  public static int resId2131886464 = 2131886464;
  
  public static int resId2131886519 = 2131886519;
  
  public static int resId2131886598 = 2131886598;
  
  public static int resId2131886808 = 2131886808;
  
  public static int resId2131886975 = 2131886975;
  
  public static int resId2131887069 = 2131887069;
  
  public static int resId2131886166 = 2131886166;
  
  public static int resId2131886298 = 2131886298;
  
  public static int resId2131886385 = 2131886385;
  
  public static int resId2131886465 = 2131886465;
  
  public static int resId2131886520 = 2131886520;
  
  public static int resId2131886599 = 2131886599;
  
  public static int resId2131886809 = 2131886809;
  
  public static int resId2131886976 = 2131886976;
  
  public static int resId2131887070 = 2131887070;
  
  public static int resId2131886167 = 2131886167;
  
  public static int resId2131886299 = 2131886299;
  
  public static int resId2131886386 = 2131886386;
  
  public static int resId2131886466 = 2131886466;
  
  public static int resId2131886521 = 2131886521;
  
  public static int resId2131886600 = 2131886600;
  
  public static int resId2131886812 = 2131886812;
  
  public static int resId2131886977 = 2131886977;
  
  public static int resId2131887075 = 2131887075;
  
  public static int resId2131886172 = 2131886172;
  
  public static int resId2131886301 = 2131886301;
  
  public static int resId2131886387 = 2131886387;
  
  public static int resId2131886468 = 2131886468;
  
  public static int resId2131886522 = 2131886522;
  
  public static int resId2131886601 = 2131886601;
  
  public static int resId2131886822 = 2131886822;
  
  public static int resId2131886978 = 2131886978;
  
  public static int resId2131887076 = 2131887076;
  
  public static int resId2131886175 = 2131886175;
  
  public static int resId2131886302 = 2131886302;
  
  public static int resId2131886392 = 2131886392;
  
  public static int resId2131886469 = 2131886469;
  
  public static int resId2131886523 = 2131886523;
  
  public static int resId2131886628 = 2131886628;
  
  public static int resId2131886823 = 2131886823;
  
  public static int resId2131886979 = 2131886979;
  
  public static int resId2131887077 = 2131887077;
  
  public static int resId2131886176 = 2131886176;
  
  public static int resId2131886303 = 2131886303;
  
  public static int resId2131886399 = 2131886399;
  
  public static int resId2131886470 = 2131886470;
  
  public static int resId2131886527 = 2131886527;
  
  public static int resId2131886629 = 2131886629;
  
  public static int resId2131886824 = 2131886824;
  
  public static int resId2131886980 = 2131886980;
  
  public static int resId2131887079 = 2131887079;
  
  public static int resId2131886180 = 2131886180;
  
  public static int resId2131886304 = 2131886304;
  
  public static int resId2131886400 = 2131886400;
  
  public static int resId2131886471 = 2131886471;
  
  public static int resId2131886528 = 2131886528;
  
  public static int resId2131886630 = 2131886630;
  
  public static int resId2131886825 = 2131886825;
  
  public static int resId2131886981 = 2131886981;
  
  public static int resId2131887080 = 2131887080;
  
  public static int resId2131886181 = 2131886181;
  
  public static int resId2131886307 = 2131886307;
  
  public static int resId2131886401 = 2131886401;
  
  public static int resId2131886472 = 2131886472;
  
  public static int resId2131886529 = 2131886529;
  
  public static int resId2131886653 = 2131886653;
  
  public static int resId2131886826 = 2131886826;
  
  public static int resId2131886984 = 2131886984;
  
  public static int resId2131887083 = 2131887083;
  
  public static int resId2131886182 = 2131886182;
  
  public static int resId2131886309 = 2131886309;
  
  public static int resId2131886402 = 2131886402;
  
  public static int resId2131886473 = 2131886473;
  
  public static int resId2131886532 = 2131886532;
  
  public static int resId2131886659 = 2131886659;
  
  public static int resId2131886834 = 2131886834;
  
  public static int resId2131886986 = 2131886986;
  
  public static int resId2131887084 = 2131887084;
  
  public static int resId2131886183 = 2131886183;
  
  public static int resId2131886310 = 2131886310;
  
  public static int resId2131886403 = 2131886403;
  
  public static int resId2131886474 = 2131886474;
  
  public static int resId2131886536 = 2131886536;
  
  public static int resId2131886662 = 2131886662;
  
  public static int resId2131886837 = 2131886837;
  
  public static int resId2131886987 = 2131886987;
  
  public static int resId2131887087 = 2131887087;
  
  public static int resId2131886184 = 2131886184;
  
  public static int resId2131886311 = 2131886311;
  
  public static int resId2131886404 = 2131886404;
  
  public static int resId2131886475 = 2131886475;
  
  public static int resId2131886537 = 2131886537;
  
  public static int resId2131886663 = 2131886663;
  
  public static int resId2131886841 = 2131886841;
  
  public static int resId2131886988 = 2131886988;
  
  public static int resId2131887088 = 2131887088;
  
  public static int resId2131886186 = 2131886186;
  
  public static int resId2131886312 = 2131886312;
  
  public static int resId2131886405 = 2131886405;
  
  public static int resId2131886476 = 2131886476;
  
  public static int resId2131886543 = 2131886543;
  
  public static int resId2131886664 = 2131886664;
  
  public static int resId2131886845 = 2131886845;
  
  public static int resId2131886989 = 2131886989;
  
  public static int resId2131887089 = 2131887089;
  
  public static int resId2131886187 = 2131886187;
  
  public static int resId2131886319 = 2131886319;
  
  public static int resId2131886406 = 2131886406;
  
  public static int resId2131886477 = 2131886477;
  
  public static int resId2131886544 = 2131886544;
  
  public static int resId2131886666 = 2131886666;
  
  public static int resId2131886857 = 2131886857;
  
  public static int resId2131886990 = 2131886990;
  
  public static int resId2131887090 = 2131887090;
  
  public static int resId2131886188 = 2131886188;
  
  public static int resId2131886320 = 2131886320;
  
  public static int resId2131886407 = 2131886407;
  
  public static int resId2131886478 = 2131886478;
  
  public static int resId2131886548 = 2131886548;
  
  public static int resId2131886669 = 2131886669;
  
  public static int resId2131886858 = 2131886858;
  
  public static int resId2131886991 = 2131886991;
  
  public static int resId2131887092 = 2131887092;
  
  public static int resId2131886189 = 2131886189;
  
  public static int resId2131886321 = 2131886321;
  
  public static int resId2131886408 = 2131886408;
  
  public static int resId2131886479 = 2131886479;
  
  public static int resId2131886549 = 2131886549;
  
  public static int resId2131886670 = 2131886670;
  
  public static int resId2131886859 = 2131886859;
  
  public static int resId2131886996 = 2131886996;
  
  public static int resId2131887097 = 2131887097;
  
  public static int resId2131886190 = 2131886190;
  
  public static int resId2131886323 = 2131886323;
  
  public static int resId2131886409 = 2131886409;
  
  public static int resId2131886480 = 2131886480;
  
  public static int resId2131886550 = 2131886550;
  
  public static int resId2131886673 = 2131886673;
  
  public static int resId2131886861 = 2131886861;
  
  public static int resId2131887012 = 2131887012;
  
  public static int resId2131887098 = 2131887098;
  
  public static int resId2131886191 = 2131886191;
  
  public static int resId2131886324 = 2131886324;
  
  public static int resId2131886410 = 2131886410;
  
  public static int resId2131886481 = 2131886481;
  
  public static int resId2131886551 = 2131886551;
  
  public static int resId2131886676 = 2131886676;
  
  public static int resId2131886863 = 2131886863;
  
  public static int resId2131887013 = 2131887013;
  
  public static int resId2131887099 = 2131887099;
  
  public static int resId2131886192 = 2131886192;
  
  public static int resId2131886325 = 2131886325;
  
  public static int resId2131886411 = 2131886411;
  
  public static int resId2131886482 = 2131886482;
  
  public static int resId2131886552 = 2131886552;
  
  public static int resId2131886679 = 2131886679;
  
  public static int resId2131886864 = 2131886864;
  
  public static int resId2131887022 = 2131887022;
  
  public static int resId2131887100 = 2131887100;
  
  public static int resId2131886193 = 2131886193;
  
  public static int resId2131886326 = 2131886326;
  
  public static int resId2131886412 = 2131886412;
  
  public static int resId2131886483 = 2131886483;
  
  public static int resId2131886553 = 2131886553;
  
  public static int resId2131886682 = 2131886682;
  
  public static int resId2131886865 = 2131886865;
  
  public static int resId2131887023 = 2131887023;
  
  public static int resId2131887101 = 2131887101;
  
  public static int resId2131886194 = 2131886194;
  
  public static int resId2131886327 = 2131886327;
  
  public static int resId2131886413 = 2131886413;
  
  public static int resId2131886484 = 2131886484;
  
  public static int resId2131886554 = 2131886554;
  
  public static int resId2131886687 = 2131886687;
  
  public static int resId2131886866 = 2131886866;
  
  public static int resId2131887031 = 2131887031;
  
  public static int resId2131887103 = 2131887103;
  
  /**
   * This run holds ten entries rather than the nine of the runs above. 2131886080 is the smallest
   * literal in the whole block. Run length has no role in this class; only each name-and-value
   * pair counts.
   */
  public static int resId2131886080 = 2131886080;
  
  public static int resId2131886196 = 2131886196;
  
  public static int resId2131886332 = 2131886332;
  
  public static int resId2131886414 = 2131886414;
  
  public static int resId2131886485 = 2131886485;
  
  public static int resId2131886555 = 2131886555;
  
  public static int resId2131886698 = 2131886698;
  
  public static int resId2131886867 = 2131886867;
  
  public static int resId2131887032 = 2131887032;
  
  public static int resId2131887105 = 2131887105;
  
  public static int resId2131886081 = 2131886081;
  
  public static int resId2131886198 = 2131886198;
  
  public static int resId2131886333 = 2131886333;
  
  public static int resId2131886415 = 2131886415;
  
  public static int resId2131886486 = 2131886486;
  
  public static int resId2131886556 = 2131886556;
  
  public static int resId2131886699 = 2131886699;
  
  public static int resId2131886868 = 2131886868;
  
  public static int resId2131887033 = 2131887033;
  
  public static int resId2131887108 = 2131887108;
  
  public static int resId2131886082 = 2131886082;
  
  public static int resId2131886201 = 2131886201;
  
  public static int resId2131886334 = 2131886334;
  
  public static int resId2131886417 = 2131886417;
  
  public static int resId2131886487 = 2131886487;
  
  public static int resId2131886557 = 2131886557;
  
  public static int resId2131886700 = 2131886700;
  
  public static int resId2131886869 = 2131886869;
  
  public static int resId2131887034 = 2131887034;
  
  public static int resId2131887109 = 2131887109;
  
  public static int resId2131886083 = 2131886083;
  
  public static int resId2131886202 = 2131886202;
  
  public static int resId2131886338 = 2131886338;
  
  public static int resId2131886421 = 2131886421;
  
  public static int resId2131886488 = 2131886488;
  
  public static int resId2131886558 = 2131886558;
  
  public static int resId2131886701 = 2131886701;
  
  public static int resId2131886870 = 2131886870;
  
  public static int resId2131887035 = 2131887035;
  
  public static int resId2131887110 = 2131887110;
  
  public static int resId2131886085 = 2131886085;
  
  public static int resId2131886203 = 2131886203;
  
  public static int resId2131886340 = 2131886340;
  
  public static int resId2131886424 = 2131886424;
  
  public static int resId2131886489 = 2131886489;
  
  public static int resId2131886559 = 2131886559;
  
  public static int resId2131886702 = 2131886702;
  
  public static int resId2131886871 = 2131886871;
  
  public static int resId2131887036 = 2131887036;
  
  /**
   * 2131887114 is the largest literal in the block. Together with 2131886080 above, every literal
   * here lies between those two, a span of 1034. A new entry outside that span compiles without
   * complaint, because nothing in the class checks a range.
   */
  public static int resId2131887114 = 2131887114;
  
  public static int resId2131886086 = 2131886086;
  
  public static int resId2131886205 = 2131886205;
  
  public static int resId2131886341 = 2131886341;
  
  public static int resId2131886425 = 2131886425;
  
  public static int resId2131886490 = 2131886490;
  
  public static int resId2131886560 = 2131886560;
  
  public static int resId2131886703 = 2131886703;
  
  public static int resId2131886873 = 2131886873;
  
  public static int resId2131887037 = 2131887037;
  
  public static int resId2131886087 = 2131886087;
  
  public static int resId2131886206 = 2131886206;
  
  public static int resId2131886342 = 2131886342;
  
  public static int resId2131886426 = 2131886426;
  
  public static int resId2131886491 = 2131886491;
  
  public static int resId2131886561 = 2131886561;
  
  public static int resId2131886704 = 2131886704;
  
  public static int resId2131886875 = 2131886875;
  
  public static int resId2131887038 = 2131887038;
  
  public static int resId2131886088 = 2131886088;
  
  public static int resId2131886207 = 2131886207;
  
  public static int resId2131886343 = 2131886343;
  
  public static int resId2131886427 = 2131886427;
  
  public static int resId2131886492 = 2131886492;
  
  public static int resId2131886562 = 2131886562;
  
  public static int resId2131886705 = 2131886705;
  
  public static int resId2131886876 = 2131886876;
  
  public static int resId2131887041 = 2131887041;
  
  public static int resId2131886089 = 2131886089;
  
  public static int resId2131886208 = 2131886208;
  
  public static int resId2131886344 = 2131886344;
  
  public static int resId2131886428 = 2131886428;
  
  public static int resId2131886493 = 2131886493;
  
  public static int resId2131886565 = 2131886565;
  
  public static int resId2131886706 = 2131886706;
  
  public static int resId2131886877 = 2131886877;
  
  public static int resId2131887043 = 2131887043;
  
  public static int resId2131886090 = 2131886090;
  
  public static int resId2131886209 = 2131886209;
  
  public static int resId2131886346 = 2131886346;
  
  public static int resId2131886429 = 2131886429;
  
  public static int resId2131886494 = 2131886494;
  
  public static int resId2131886566 = 2131886566;
  
  public static int resId2131886707 = 2131886707;
  
  public static int resId2131886878 = 2131886878;
  
  public static int resId2131887044 = 2131887044;
  
  public static int resId2131886091 = 2131886091;
  
  public static int resId2131886210 = 2131886210;
  
  public static int resId2131886347 = 2131886347;
  
  public static int resId2131886430 = 2131886430;
  
  public static int resId2131886495 = 2131886495;
  
  public static int resId2131886567 = 2131886567;
  
  public static int resId2131886708 = 2131886708;
  
  public static int resId2131886879 = 2131886879;
  
  public static int resId2131887045 = 2131887045;
  
  public static int resId2131886092 = 2131886092;
  
  public static int resId2131886211 = 2131886211;
  
  public static int resId2131886348 = 2131886348;
  
  public static int resId2131886437 = 2131886437;
  
  public static int resId2131886496 = 2131886496;
  
  public static int resId2131886570 = 2131886570;
  
  public static int resId2131886709 = 2131886709;
  
  public static int resId2131886880 = 2131886880;
  
  public static int resId2131887046 = 2131887046;
  
  public static int resId2131886093 = 2131886093;
  
  public static int resId2131886212 = 2131886212;
  
  public static int resId2131886349 = 2131886349;
  
  public static int resId2131886441 = 2131886441;
  
  public static int resId2131886497 = 2131886497;
  
  public static int resId2131886571 = 2131886571;
  
  public static int resId2131886772 = 2131886772;
  
  public static int resId2131886881 = 2131886881;
  
  public static int resId2131887047 = 2131887047;
  
  public static int resId2131886094 = 2131886094;
  
  public static int resId2131886213 = 2131886213;
  
  public static int resId2131886351 = 2131886351;
  
  public static int resId2131886442 = 2131886442;
  
  public static int resId2131886498 = 2131886498;
  
  public static int resId2131886572 = 2131886572;
  
  public static int resId2131886773 = 2131886773;
  
  public static int resId2131886883 = 2131886883;
  
  public static int resId2131887049 = 2131887049;
  
  public static int resId2131886095 = 2131886095;
  
  public static int resId2131886226 = 2131886226;
  
  public static int resId2131886354 = 2131886354;
  
  public static int resId2131886445 = 2131886445;
  
  public static int resId2131886499 = 2131886499;
  
  public static int resId2131886573 = 2131886573;
  
  public static int resId2131886776 = 2131886776;
  
  public static int resId2131886954 = 2131886954;
  
  public static int resId2131887050 = 2131887050;
  
  public static int resId2131886096 = 2131886096;
  
  public static int resId2131886231 = 2131886231;
  
  public static int resId2131886356 = 2131886356;
  
  public static int resId2131886446 = 2131886446;
  
  public static int resId2131886500 = 2131886500;
  
  public static int resId2131886574 = 2131886574;
  
  public static int resId2131886779 = 2131886779;
  
  public static int resId2131886955 = 2131886955;
  
  public static int resId2131887051 = 2131887051;
  
  public static int resId2131886097 = 2131886097;
  
  public static int resId2131886238 = 2131886238;
  
  public static int resId2131886358 = 2131886358;
  
  public static int resId2131886447 = 2131886447;
  
  public static int resId2131886501 = 2131886501;
  
  public static int resId2131886576 = 2131886576;
  
  public static int resId2131886780 = 2131886780;
  
  public static int resId2131886957 = 2131886957;
  
  public static int resId2131887052 = 2131887052;
  
  public static int resId2131886098 = 2131886098;
  
  public static int resId2131886239 = 2131886239;
  
  public static int resId2131886359 = 2131886359;
  
  public static int resId2131886448 = 2131886448;
  
  public static int resId2131886502 = 2131886502;
  
  public static int resId2131886577 = 2131886577;
  
  public static int resId2131886781 = 2131886781;
  
  public static int resId2131886958 = 2131886958;
  
  public static int resId2131887053 = 2131887053;
  
  public static int resId2131886099 = 2131886099;
  
  public static int resId2131886241 = 2131886241;
  
  public static int resId2131886360 = 2131886360;
  
  public static int resId2131886449 = 2131886449;
  
  public static int resId2131886503 = 2131886503;
  
  public static int resId2131886578 = 2131886578;
  
  public static int resId2131886783 = 2131886783;
  
  public static int resId2131886961 = 2131886961;
  
  public static int resId2131887054 = 2131887054;
  
  public static int resId2131886127 = 2131886127;
  
  public static int resId2131886242 = 2131886242;
  
  public static int resId2131886361 = 2131886361;
  
  public static int resId2131886450 = 2131886450;
  
  public static int resId2131886504 = 2131886504;
  
  public static int resId2131886579 = 2131886579;
  
  public static int resId2131886784 = 2131886784;
  
  public static int resId2131886962 = 2131886962;
  
  public static int resId2131887055 = 2131887055;
  
  public static int resId2131886128 = 2131886128;
  
  public static int resId2131886246 = 2131886246;
  
  public static int resId2131886362 = 2131886362;
  
  public static int resId2131886451 = 2131886451;
  
  public static int resId2131886505 = 2131886505;
  
  public static int resId2131886580 = 2131886580;
  
  public static int resId2131886787 = 2131886787;
  
  public static int resId2131886963 = 2131886963;
  
  public static int resId2131887056 = 2131887056;
  
  public static int resId2131886131 = 2131886131;
  
  public static int resId2131886247 = 2131886247;
  
  public static int resId2131886363 = 2131886363;
  
  public static int resId2131886452 = 2131886452;
  
  public static int resId2131886506 = 2131886506;
  
  public static int resId2131886581 = 2131886581;
  
  public static int resId2131886788 = 2131886788;
  
  public static int resId2131886964 = 2131886964;
  
  public static int resId2131887057 = 2131887057;
  
  public static int resId2131886137 = 2131886137;
  
  public static int resId2131886248 = 2131886248;
  
  public static int resId2131886366 = 2131886366;
  
  public static int resId2131886453 = 2131886453;
  
  public static int resId2131886507 = 2131886507;
  
  public static int resId2131886583 = 2131886583;
  
  public static int resId2131886795 = 2131886795;
  
  public static int resId2131886965 = 2131886965;
  
  public static int resId2131887058 = 2131887058;
  
  public static int resId2131886142 = 2131886142;
  
  public static int resId2131886249 = 2131886249;
  
  public static int resId2131886367 = 2131886367;
  
  public static int resId2131886454 = 2131886454;
  
  public static int resId2131886508 = 2131886508;
  
  public static int resId2131886587 = 2131886587;
  
  public static int resId2131886797 = 2131886797;
  
  public static int resId2131886966 = 2131886966;
  
  public static int resId2131887059 = 2131887059;
  
  public static int resId2131886148 = 2131886148;
  
  public static int resId2131886250 = 2131886250;
  
  public static int resId2131886368 = 2131886368;
  
  public static int resId2131886455 = 2131886455;
  
  public static int resId2131886509 = 2131886509;
  
  public static int resId2131886588 = 2131886588;
  
  public static int resId2131886798 = 2131886798;
  
  public static int resId2131886967 = 2131886967;
  
  public static int resId2131887060 = 2131887060;
  
  public static int resId2131886150 = 2131886150;
  
  public static int resId2131886267 = 2131886267;
  
  public static int resId2131886369 = 2131886369;
  
  public static int resId2131886456 = 2131886456;
  
  public static int resId2131886510 = 2131886510;
  
  public static int resId2131886591 = 2131886591;
  
  public static int resId2131886799 = 2131886799;
  
  public static int resId2131886968 = 2131886968;
  
  /**
   * Last entry of the literal block. Below this line the fields take their values from R.string
   * instead, so, unlike the entries above, their names no longer show their values.
   */
  public static int resId2131887061 = 2131887061;

  /**
   * From here on each field copies the int held by the R.string member of the same name. Java
   * takes that copy when the class is initialized, on first active use such as the first read of
   * any static field here. If the R.string member is itself a constant, the compiler writes its
   * number straight into this initializer. Either way, assigning a new value to abbrechen later
   * leaves R.string.abbrechen as it was, and the two can then differ.
   */
  public static int abbrechen = R.string.abbrechen;
  public static int aboutText = R.string.aboutText;
  public static int additionalFieldsTitle = R.string.additionalFieldsTitle;
  public static int allProspekteLabel = R.string.allProspekteLabel;
  public static int amountPrompt = R.string.amountPrompt;
  /**
   * appName and appTitle read two different R.string members. Equal text is not implied, and
   * changing the field one caller reads leaves the other untouched.
   */
  public static int appName = R.string.appName;
  public static int appTitle = R.string.appTitle;
  /**
   * authority here and file_provider_auth further down copy two separate R.string members. Nothing
   * in this class ties them together, so any agreement between them depends on the two source
   * members being kept in step.
   */
  public static int authority = R.string.authority;
  public static int avlist = R.string.avlist;
  public static int backup_backup = R.string.backup_backup;
  public static int backup_error = R.string.backup_error;
  public static int backupfail = R.string.backupfail;
  public static int barcodeClipLabel = R.string.barcodeClipLabel;
  public static int barcodeNotSupported = R.string.barcodeNotSupported;
  public static int bookingsExportName = R.string.bookingsExportName;
  public static int buyDefault = R.string.buyDefault;
  public static int buyMark = R.string.buyMark;
  public static int cameraPermissionRationale = R.string.cameraPermissionRationale;
  /**
   * cancel, abbrechen above and g_cancel below each mirror a different R.string member, so their
   * values need not match. Reassigning one of these fields does not affect the others.
   */
  public static int cancel = R.string.cancel;
  public static int cancelLookupQuestion = R.string.cancelLookupQuestion;
  public static int changessaved = R.string.changessaved;
  /**
   * choiceNames and choiceValues are each a single int, not a list. Any pairing between entries
   * lies in whatever the two R.string members refer to, not in this class.
   */
  public static int choiceNames = R.string.choiceNames;
  public static int choiceValues = R.string.choiceValues;
  public static int clipboardLabel = R.string.clipboardLabel;
  public static int codeCopied = R.string.codeCopied;
  public static int column_category = R.string.column_category;
  public static int column_datentabelle = R.string.column_datentabelle;
  public static int column_einheit = R.string.column_einheit;
  public static int column_einkaufsliste = R.string.column_einkaufsliste;
  public static int column_einzukaufen = R.string.column_einzukaufen;
  public static int column_kategorie = R.string.column_kategorie;
  public static int column_laeden = R.string.column_laeden;
  public static int column_lagerorte = R.string.column_lagerorte;
  public static int column_rohdatentabelle = R.string.column_rohdatentabelle;
  public static int column_zielekartvoliste = R.string.column_zielekartvoliste;
  public static int confirmDelete = R.string.confirmDelete;
  public static int confirmDeleteGroup = R.string.confirmDeleteGroup;
  public static int confirmDeleteProduct = R.string.confirmDeleteProduct;
  public static int confirmDeleteTemplate = R.string.confirmDeleteTemplate;
  public static int confirmFormat = R.string.confirmFormat;
  public static int confirmRemoveLocation = R.string.confirmRemoveLocation;
  public static int confirmUpload = R.string.confirmUpload;
  /**
   * contactUri and webPageUrl, like every field here, hold an int copied from R.string, not text.
   * No address or page text is stored in this class.
   */
  public static int contactUri = R.string.contactUri;
  public static int dataExchangeTitle = R.string.dataExchangeTitle;
  /**
   * The four dateHint fields cover numeric and text forms, each with an Alt twin. They read their
   * own R.string members, separate from the four resIdExpiryHint fields further down, which follow
   * the same numeric and text split.
   */
  public static int dateHint = R.string.dateHint;
  public static int dateHintAlt = R.string.dateHintAlt;
  public static int dateHintNumeric = R.string.dateHintNumeric;
  public static int dateHintNumericAlt = R.string.dateHintNumericAlt;
  public static int defaultList = R.string.defaultList;
  public static int deleteQuestion = R.string.deleteQuestion;
  public static int downloadDone = R.string.downloadDone;
  public static int einkaufsliste = R.string.einkaufsliste;
  public static int emailsubject = R.string.emailsubject;
  public static int entryHint = R.string.entryHint;
  public static int errorInvalidName = R.string.errorInvalidName;
  public static int exportFileFailed = R.string.exportFileFailed;
  public static int file_provider_auth = R.string.file_provider_auth;
  public static int firstGroupNotice = R.string.firstGroupNotice;
  public static int formDisabledNotice = R.string.formDisabledNotice;
  /**
   * g_cancel, g_confirmMsg and g_ok form their own set, separate from cancel and ok elsewhere in
   * this block. Each reads its own R.string member, so the g_ and plain versions can hold
   * different values.
   */
  public static int g_cancel = R.string.g_cancel;
  public static int g_confirmMsg = R.string.g_confirmMsg;
  public static int g_ok = R.string.g_ok;
  public static int g_preis_samm_editname = R.string.g_preis_samm_editname;
  public static int groupCreated = R.string.groupCreated;
  public static int groupDeleted = R.string.groupDeleted;
  public static int groupJoined = R.string.groupJoined;
  public static int groupLeft = R.string.groupLeft;
  public static int groupNotCreated = R.string.groupNotCreated;
  public static int groupRenamed = R.string.groupRenamed;
  public static int groupUnknownOnServer = R.string.groupUnknownOnServer;
  public static int headerArticles = R.string.headerArticles;
  public static int headerItemStores = R.string.headerItemStores;
  public static int headerPrimaryStores = R.string.headerPrimaryStores;
  public static int headerProductItems = R.string.headerProductItems;
  public static int headerProductStores = R.string.headerProductStores;
  public static int headerSecondaryStores = R.string.headerSecondaryStores;
  public static int headerVariables = R.string.headerVariables;
  public static int helpAllTemplates = R.string.helpAllTemplates;
  public static int helpCategory = R.string.helpCategory;
  public static int helpDataExchange = R.string.helpDataExchange;
  public static int helpHistory = R.string.helpHistory;
  public static int helpLocation = R.string.helpLocation;
  public static int helpName = R.string.helpName;
  public static int helpProduct = R.string.helpProduct;
  public static int helpSelect = R.string.helpSelect;
  public static int helpShop = R.string.helpShop;
  public static int helpSlotOrder = R.string.helpSlotOrder;
  public static int helpSource = R.string.helpSource;
  public static int helpTemplates = R.string.helpTemplates;
  public static int helpUmlagern = R.string.helpUmlagern;
  public static int heute = R.string.heute;
  public static int hintRowText = R.string.hintRowText;
  public static int image_not_loaded = R.string.image_not_loaded;
  public static int invalidBarcode = R.string.invalidBarcode;
  public static int invalidCode = R.string.invalidCode;
  /**
   * invalidDate, invalidName, invalidBarcode and invalidCode each mirror their own R.string
   * member. resIdInvalidDate further down is a further, separate field with its own source, so a
   * caller must choose the one it actually needs.
   */
  public static int invalidDate = R.string.invalidDate;
  public static int invalidName = R.string.invalidName;
  public static int inviteCreated = R.string.inviteCreated;
  public static int inviteHint = R.string.inviteHint;
  public static int inviteLabel = R.string.inviteLabel;
  public static int inviteShareSubject = R.string.inviteShareSubject;
  public static int inviteShareText = R.string.inviteShareText;
  public static int inviteTitle = R.string.inviteTitle;
  public static int itemsDetailedExportName = R.string.itemsDetailedExportName;
  public static int itemsExportName = R.string.itemsExportName;
  public static int joinHint = R.string.joinHint;
  public static int joinLabel = R.string.joinLabel;
  public static int joinTitle = R.string.joinTitle;
  public static int kaufortListingEmpty = R.string.kaufortListingEmpty;
  public static int kaufortListingRow = R.string.kaufortListingRow;
  public static int kaufortModeHelp = R.string.kaufortModeHelp;
  public static int kaufortModeTitle = R.string.kaufortModeTitle;
  public static int kauforteHelp = R.string.kauforteHelp;
  public static int kauforteNotice = R.string.kauforteNotice;
  public static int kauforteTitle = R.string.kauforteTitle;
  public static int lagerortHelp = R.string.lagerortHelp;
  public static int lagerortTitle = R.string.lagerortTitle;
  public static int languageCode = R.string.languageCode;
  public static int limitedTo = R.string.limitedTo;
  public static int listUnavailable = R.string.listUnavailable;
  public static int matchCountMessage = R.string.matchCountMessage;
  public static int maybeemail = R.string.maybeemail;
  public static int memberInactive = R.string.memberInactive;
  public static int memberListHeader = R.string.memberListHeader;
  public static int menuClear = R.string.menuClear;
  public static int menuPlus = R.string.menuPlus;
  public static int menuUndo = R.string.menuUndo;
  public static int mergeDuplicateQuestion = R.string.mergeDuplicateQuestion;
  public static int missingColumn = R.string.missingColumn;
  public static int nameExists = R.string.nameExists;
  public static int nameMissing = R.string.nameMissing;
  public static int newLagerort = R.string.newLagerort;
  public static int newProductTitle = R.string.newProductTitle;
  /**
   * no and yes are two plain int fields with separate sources. Swapping them in a caller changes
   * only which number is read; nothing in this class checks that the right one is used.
   */
  public static int no = R.string.no;
  public static int noAppForShare = R.string.noAppForShare;
  public static int noCollection = R.string.noCollection;
  public static int noConnection = R.string.noConnection;
  public static int noData = R.string.noData;
  public static int noFileManager = R.string.noFileManager;
  public static int noGroup = R.string.noGroup;
  public static int noGroupSelected = R.string.noGroupSelected;
  public static int noInternetPermission = R.string.noInternetPermission;
  public static int noTemplateFound = R.string.noTemplateFound;
  public static int nomailapp = R.string.nomailapp;
  public static int notInStock = R.string.notInStock;
  public static int not_supported_capture = R.string.not_supported_capture;
  public static int not_supported_pick = R.string.not_supported_pick;
  public static int nothingToExport = R.string.nothingToExport;
  public static int ok = R.string.ok;
  public static int onlyOwner = R.string.onlyOwner;
  public static int ownNameHint = R.string.ownNameHint;
  public static int ownNameLabel = R.string.ownNameLabel;
  public static int ownNameTitle = R.string.ownNameTitle;
  public static int ownerCannotLeave = R.string.ownerCannotLeave;
  public static int photoLimit = R.string.photoLimit;
  public static int productHint = R.string.productHint;
  public static int productLimit = R.string.productLimit;
  public static int removeUserLabel = R.string.removeUserLabel;
  public static int removeUserTitle = R.string.removeUserTitle;
  public static int renameHint = R.string.renameHint;
  public static int renameLabel = R.string.renameLabel;
  public static int renameTitle = R.string.renameTitle;
  public static int renamedMessage = R.string.renamedMessage;
  public static int replaceNameQuestion = R.string.replaceNameQuestion;
  public static int requestConflict = R.string.requestConflict;
  public static int requestRefused = R.string.requestRefused;
  public static int resIdBarcodeLabel = R.string.resIdBarcodeLabel;
  /**
   * There are four resIdDateValue fields beside five resIdDateWord fields just below, so their
   * numbers do not pair one to one. resIdDateWord5 has no resIdDateValue5 in this class, and code
   * that walks both sets by index would find no value to match the fifth word.
   */
  public static int resIdDateValue1 = R.string.resIdDateValue1;
  public static int resIdDateValue2 = R.string.resIdDateValue2;
  public static int resIdDateValue3 = R.string.resIdDateValue3;
  public static int resIdDateValue4 = R.string.resIdDateValue4;
  public static int resIdDateWord1 = R.string.resIdDateWord1;
  public static int resIdDateWord2 = R.string.resIdDateWord2;
  public static int resIdDateWord3 = R.string.resIdDateWord3;
  public static int resIdDateWord4 = R.string.resIdDateWord4;
  public static int resIdDateWord5 = R.string.resIdDateWord5;
  /**
   * The four resIdExpiryHint fields read different R.string members from the four dateHint fields
   * near the top, even though both sets are split the same way into numeric and text forms with
   * Alt twins.
   */
  public static int resIdExpiryHintNumeric = R.string.resIdExpiryHintNumeric;
  public static int resIdExpiryHintNumericAlt = R.string.resIdExpiryHintNumericAlt;
  public static int resIdExpiryHintText = R.string.resIdExpiryHintText;
  public static int resIdExpiryHintTextAlt = R.string.resIdExpiryHintTextAlt;
  public static int resIdHelpText = R.string.resIdHelpText;
  public static int resIdInvalidDate = R.string.resIdInvalidDate;
  /**
   * resIdSpeechPrompt and speechPrompt read different R.string members. So do
   * resIdSpeechUnavailable, speechNotAvailable and speechUnavailable. Updating one of these fields
   * leaves the others at their own values.
   */
  public static int resIdSpeechPrompt = R.string.resIdSpeechPrompt;
  public static int resIdSpeechUnavailable = R.string.resIdSpeechUnavailable;
  /**
   * resIdStorageMissing and storageMissing are separate fields with separate sources, so either
   * can be reassigned without affecting the other.
   */
  public static int resIdStorageMissing = R.string.resIdStorageMissing;
  public static int scanCountInfo = R.string.scanCountInfo;
  public static int serverMessage = R.string.serverMessage;
  public static int shareChooserTitle = R.string.shareChooserTitle;
  public static int shareSubject = R.string.shareSubject;
  public static int shareText = R.string.shareText;
  public static int speechNotAvailable = R.string.speechNotAvailable;
  public static int speechPrompt = R.string.speechPrompt;
  public static int speechUnavailable = R.string.speechUnavailable;
  /**
   * The spokenValue and spokenWord sets have four members each, One to Four. Unlike the resIdDate
   * sets above, they match one to one by name.
   */
  public static int spokenValueFour = R.string.spokenValueFour;
  public static int spokenValueOne = R.string.spokenValueOne;
  public static int spokenValueThree = R.string.spokenValueThree;
  public static int spokenValueTwo = R.string.spokenValueTwo;
  public static int spokenWordFour = R.string.spokenWordFour;
  public static int spokenWordOne = R.string.spokenWordOne;
  public static int spokenWordThree = R.string.spokenWordThree;
  public static int spokenWordTwo = R.string.spokenWordTwo;
  /**
   * The five statistics fields are independent ints; this class defines no grouping or order among
   * them beyond their names.
   */
  public static int statisticsCount = R.string.statisticsCount;
  public static int statisticsGross = R.string.statisticsGross;
  public static int statisticsNet = R.string.statisticsNet;
  public static int statisticsNoPrice = R.string.statisticsNoPrice;
  public static int statisticsTotal = R.string.statisticsTotal;
  public static int storageMissing = R.string.storageMissing;
  public static int subtractHint = R.string.subtractHint;
  public static int syncDone = R.string.syncDone;
  public static int syncIncomplete = R.string.syncIncomplete;
  public static int templateListingEmpty = R.string.templateListingEmpty;
  public static int templateListingRow = R.string.templateListingRow;
  public static int template_heute = R.string.template_heute;
  public static int template_list = R.string.template_list;
  public static int textNotFound = R.string.textNotFound;
  public static int titleAllTemplates = R.string.titleAllTemplates;
  public static int titleCategory = R.string.titleCategory;
  public static int titleFormat = R.string.titleFormat;
  public static int titleHistory = R.string.titleHistory;
  public static int titleLocation = R.string.titleLocation;
  public static int titleName = R.string.titleName;
  public static int titleNewLocation = R.string.titleNewLocation;
  public static int titleSelect = R.string.titleSelect;
  public static int titleShop = R.string.titleShop;
  public static int titleSlotOrder = R.string.titleSlotOrder;
  public static int titleSource = R.string.titleSource;
  /**
   * There are five typeLabel fields. typeLabelLowerT and typeLabelT are two distinct fields that
   * read different R.string members, so the two can hold different values.
   */
  public static int typeLabelD = R.string.typeLabelD;
  public static int typeLabelK = R.string.typeLabelK;
  public static int typeLabelLowerT = R.string.typeLabelLowerT;
  public static int typeLabelN = R.string.typeLabelN;
  public static int typeLabelT = R.string.typeLabelT;
  public static int unknownColumn = R.string.unknownColumn;
  public static int uploadDone = R.string.uploadDone;
  public static int uploadNeedsGroup = R.string.uploadNeedsGroup;
  public static int userNotInGroup = R.string.userNotInGroup;
  public static int userRemoved = R.string.userRemoved;
  public static int webPageUrl = R.string.webPageUrl;
  public static int yes = R.string.yes;
  public static int zielekliste = R.string.zielekliste;
  // the labels AppState reads
  public static int link_liste = R.string.link_liste;
  /**
   * Values in this block are copied at class initialization, like the fields above. A caller that
   * stores one of them in its own variable keeps the old number if some other code later assigns a
   * new value to the field here.
   */
  public static int text_was = R.string.text_was;
  public static int text_menge = R.string.text_menge;
  public static int menge_einheit = R.string.menge_einheit;
  public static int text_datum = R.string.text_datum;
  public static int text_preis = R.string.text_preis;
  public static int button_menge = R.string.button_menge;
  public static int hinweis_markiert = R.string.hinweis_markiert;
  public static int text_wo = R.string.text_wo;
  public static int text_kaufort = R.string.text_kaufort;
  public static int text_kategorie = R.string.text_kategorie;
  public static int link_foto = R.string.link_foto;
  public static int text_anmerkung = R.string.text_anmerkung;
  public static int text_barcode = R.string.text_barcode;
  public static int text_haltbar = R.string.text_haltbar;
  public static int button_kaufen = R.string.button_kaufen;
  public static int text_verfuegbar = R.string.text_verfuegbar;
  public static int menge_sortierung = R.string.menge_sortierung;
  public static int menge_packung = R.string.menge_packung;
  public static int button_verbrauchen = R.string.button_verbrauchen;
  public static int link_wunsch = R.string.link_wunsch;
  public static int nachricht_wozielliste = R.string.nachricht_wozielliste;
  public static int error_ungueltig = R.string.error_ungueltig;
  public static int error_falsch = R.string.error_falsch;
  public static int link_aufsplitten = R.string.link_aufsplitten;
  public static int text_offen = R.string.text_offen;
  public static int link_min = R.string.link_min;
  public static int link_einkauf = R.string.link_einkauf;
  public static int wort_gruppe = R.string.wort_gruppe;
  public static int text_name = R.string.text_name;
  public static int text_id = R.string.text_id;
  public static int menge_laden = R.string.menge_laden;
  public static int button_laden = R.string.button_laden;
  public static int hinweis_keinpasswort = R.string.hinweis_keinpasswort;
  public static int frage_kennwort = R.string.frage_kennwort;
  public static int hinweis_ungueltig = R.string.hinweis_ungueltig;
  public static int link_backup = R.string.link_backup;
  public static int button_ioeffnen = R.string.button_ioeffnen;
  /**
   * Last field. Each initializer here names its R.string member directly, so adding a label means
   * declaring the matching R.string member first; without it the class does not compile.
   */
  public static int menu_hilfe = R.string.menu_hilfe;
}
