/*
 * Gathers integer identifiers into public static int fields on one abstract class with no methods,
 * so callers read them as ResourceIds.name without creating an instance. The first 579 fields,
 * named by letter and suffix, hold numbers written directly in the source. The rest copy the value
 * of the same-named field of R.id when this class is initialized. None of the fields is final, so
 * together they form shared state that any code can reassign. None is a constant expression
 * either, so none of them can appear as a switch case label.
 */
package app.pantry;

/*
 * Resources IDs
 */
// Capital Letters A through Z
public abstract class ResourceIds {
	/**
	 * The capital-letter literals run from 2131361887 at A up to 2131361934 at Z. They rise with
	 * each letter but not always by one: C holds 2131361889 and D holds 2131361891, so 2131361890
	 * belongs to no field in this class. A starts one above resIdLowerZ (2131361886), which joins
	 * this run to the plain lowercase run declared further down in a single ascending stretch.
	 */
	public static int resIdA = 2131361887;
	/**
	 * Every one of the 579 literal fields holds a different number. Order the runs by suffix
	 * (none, then 0 through 9, then a), putting each lowercase run just before the capital run
	 * with the same suffix. The literals then form one rising sequence from 2131361799 to
	 * 2131362966, and the only number skipped between two neighbouring runs is 2131362298. A new
	 * literal can be checked against that sequence to catch a repeat.
	 */
	public static int resIdB = 2131361888;
	public static int resIdC = 2131361889;
	public static int resIdD = 2131361891;
	public static int resIdE = 2131361892;
	/**
	 * Steps between neighbours vary. E to F goes from 2131361892 to 2131361896, F to G jumps by 6
	 * to 2131361902, and G to H by 5 to 2131361907. A letter's value therefore cannot be computed
	 * from A's value plus the letter's position.
	 */
	public static int resIdF = 2131361896;
	public static int resIdG = 2131361902;
	public static int resIdH = 2131361907;
	public static int resIdI = 2131361910;
	/**
	 * From J at 2131361915 through U at 2131361926 the values rise by exactly one per letter. V
	 * then skips 2131361927 and resumes at 2131361928.
	 */
	public static int resIdJ = 2131361915;
	public static int resIdK = 2131361916;
	public static int resIdL = 2131361917;
	public static int resIdM = 2131361918;
	public static int resIdN = 2131361919;
	public static int resIdO = 2131361920;
	public static int resIdP = 2131361921;
	public static int resIdQ = 2131361922;
	/**
	 * Because these fields are public and not final, any class can assign resIdR a new number at
	 * runtime. Every later reader of ResourceIds.resIdR then sees that number instead of
	 * 2131361923.
	 */
	public static int resIdR = 2131361923;
	public static int resIdS = 2131361924;
	public static int resIdT = 2131361925;
	public static int resIdU = 2131361926;
	public static int resIdV = 2131361928;
	public static int resIdW = 2131361929;
	public static int resIdX = 2131361932;
	public static int resIdY = 2131361933;
	/**
	 * Z ends the plain capital run at 2131361934. The next number up, 2131361935, is resIdLowerA0,
	 * so this run sits between the plain lowercase run and the lowercase run with suffix 0.
	 */
	public static int resIdZ = 2131361934;
	
	// Capital Letters A through Z, with '0' affixed
	public static int resIdA0 = 2131361968;
	/**
	 * The suffix-0 capital run spans 2131361968 (A0) to 2131362009 (Z0) and opens one above
	 * resIdLowerZ0 (2131361967). Its widest step is the 12 between E0 at 2131361976 and F0 at
	 * 2131361988. From F0 to X0 the values then rise by exactly one per letter, and Y0 skips
	 * 2131362007.
	 */
	public static int resIdB0 = 2131361972;
	public static int resIdC0 = 2131361973;
	public static int resIdD0 = 2131361974;
	public static int resIdE0 = 2131361976;
	public static int resIdF0 = 2131361988;
	public static int resIdG0 = 2131361989;
	public static int resIdH0 = 2131361990;
	public static int resIdI0 = 2131361991;
	public static int resIdJ0 = 2131361992;
	public static int resIdK0 = 2131361993;
	public static int resIdL0 = 2131361994;
	public static int resIdM0 = 2131361995;
	public static int resIdN0 = 2131361996;
	public static int resIdO0 = 2131361997;
	public static int resIdP0 = 2131361998;
	public static int resIdQ0 = 2131361999;
	public static int resIdR0 = 2131362000;
	public static int resIdS0 = 2131362001;
	public static int resIdT0 = 2131362002;
	public static int resIdU0 = 2131362003;
	public static int resIdV0 = 2131362004;
	public static int resIdW0 = 2131362005;
	public static int resIdX0 = 2131362006;
	public static int resIdY0 = 2131362008;
	/**
	 * Z0 at 2131362009 is followed in value by resIdLowerA1 at 2131362010, not by resIdA1. The
	 * value of resIdA1, 2131362113, comes only after all 26 lowercase suffix-1 entries.
	 */
	public static int resIdZ0 = 2131362009;
	
	// Capital Letters A through Z, with '1' affixed
	public static int resIdA1 = 2131362113;
	/**
	 * The suffix-1 capital run covers 2131362113 to 2131362149. It is consecutive from A1 to R1
	 * and then skips to S1 at 2131362132, T1 at 2131362139 and W1 at 2131362146. The run is
	 * therefore 37 numbers wide for 26 letters.
	 */
	public static int resIdB1 = 2131362114;
	public static int resIdC1 = 2131362115;
	public static int resIdD1 = 2131362116;
	public static int resIdE1 = 2131362117;
	public static int resIdF1 = 2131362118;
	public static int resIdG1 = 2131362119;
	public static int resIdH1 = 2131362120;
	public static int resIdI1 = 2131362121;
	public static int resIdJ1 = 2131362122;
	public static int resIdK1 = 2131362123;
	public static int resIdL1 = 2131362124;
	public static int resIdM1 = 2131362125;
	public static int resIdN1 = 2131362126;
	public static int resIdO1 = 2131362127;
	public static int resIdP1 = 2131362128;
	public static int resIdQ1 = 2131362129;
	public static int resIdR1 = 2131362130;
	public static int resIdS1 = 2131362132;
	public static int resIdT1 = 2131362139;
	public static int resIdU1 = 2131362140;
	public static int resIdV1 = 2131362141;
	public static int resIdW1 = 2131362146;
	public static int resIdX1 = 2131362147;
	public static int resIdY1 = 2131362148;
	public static int resIdZ1 = 2131362149;
	
	// Capital Letters A through Z, with '2' affixed
	public static int resIdA2 = 2131362177;
	/**
	 * The suffix-2 capital run is one of only two capital runs, with suffix 7, that are fully
	 * consecutive. A2 is 2131362177 and each following letter adds one, reaching 2131362202 at Z2,
	 * which is 2131362177 plus 25.
	 */
	public static int resIdB2 = 2131362178;
	public static int resIdC2 = 2131362179;
	public static int resIdD2 = 2131362180;
	public static int resIdE2 = 2131362181;
	public static int resIdF2 = 2131362182;
	public static int resIdG2 = 2131362183;
	public static int resIdH2 = 2131362184;
	public static int resIdI2 = 2131362185;
	public static int resIdJ2 = 2131362186;
	public static int resIdK2 = 2131362187;
	public static int resIdL2 = 2131362188;
	public static int resIdM2 = 2131362189;
	public static int resIdN2 = 2131362190;
	public static int resIdO2 = 2131362191;
	public static int resIdP2 = 2131362192;
	public static int resIdQ2 = 2131362193;
	public static int resIdR2 = 2131362194;
	public static int resIdS2 = 2131362195;
	public static int resIdT2 = 2131362196;
	public static int resIdU2 = 2131362197;
	public static int resIdV2 = 2131362198;
	public static int resIdW2 = 2131362199;
	public static int resIdX2 = 2131362200;
	public static int resIdY2 = 2131362201;
	/**
	 * Z2 at 2131362202 sits directly below resIdLowerA3 at 2131362203, where the lowercase
	 * suffix-3 run begins.
	 */
	public static int resIdZ2 = 2131362202;
	
	// Capital Letters A through Z, with '3' affixed
	public static int resIdA3 = 2131362245;
	/**
	 * The suffix-3 capital run places 26 letters over 2131362245 to 2131362297, a width of 53
	 * numbers. Steps include 4 from I3 at 2131362256... rather, 3 from K3 at 2131362258 to L3 at
	 * 2131362261, 8 from N3 at 2131362266 to O3 at 2131362274, and 4 from Y3 at 2131362293 to Z3.
	 */
	public static int resIdB3 = 2131362246;
	public static int resIdC3 = 2131362247;
	public static int resIdD3 = 2131362248;
	public static int resIdE3 = 2131362249;
	public static int resIdF3 = 2131362251;
	public static int resIdG3 = 2131362254;
	public static int resIdH3 = 2131362255;
	public static int resIdI3 = 2131362256;
	public static int resIdJ3 = 2131362257;
	public static int resIdK3 = 2131362258;
	public static int resIdL3 = 2131362261;
	public static int resIdM3 = 2131362262;
	public static int resIdN3 = 2131362266;
	public static int resIdO3 = 2131362274;
	public static int resIdP3 = 2131362275;
	public static int resIdQ3 = 2131362276;
	public static int resIdR3 = 2131362282;
	public static int resIdS3 = 2131362283;
	public static int resIdT3 = 2131362284;
	public static int resIdU3 = 2131362285;
	public static int resIdV3 = 2131362286;
	public static int resIdW3 = 2131362291;
	public static int resIdX3 = 2131362292;
	public static int resIdY3 = 2131362293;
	/**
	 * Z3 at 2131362297 is the one place where two neighbouring runs do not meet. The lowercase
	 * suffix-4 run starts at 2131362299, leaving 2131362298 without a field.
	 */
	public static int resIdZ3 = 2131362297;
	
	// Capital Letters A through Z, with '4' affixed
	public static int resIdA4 = 2131362329;
	/**
	 * The suffix-4 capital run goes from 2131362329 to 2131362361. After C4 at 2131362331 it jumps
	 * by 7 to D4 at 2131362338, then climbs by one to U4 at 2131362355. It skips 2131362356 and
	 * ends with V4 to Z4 at 2131362357 through 2131362361.
	 */
	public static int resIdB4 = 2131362330;
	public static int resIdC4 = 2131362331;
	public static int resIdD4 = 2131362338;
	public static int resIdE4 = 2131362339;
	public static int resIdF4 = 2131362340;
	public static int resIdG4 = 2131362341;
	public static int resIdH4 = 2131362342;
	public static int resIdI4 = 2131362343;
	public static int resIdJ4 = 2131362344;
	public static int resIdK4 = 2131362345;
	public static int resIdL4 = 2131362346;
	public static int resIdM4 = 2131362347;
	public static int resIdN4 = 2131362348;
	public static int resIdO4 = 2131362349;
	public static int resIdP4 = 2131362350;
	public static int resIdQ4 = 2131362351;
	public static int resIdR4 = 2131362352;
	public static int resIdS4 = 2131362353;
	public static int resIdT4 = 2131362354;
	public static int resIdU4 = 2131362355;
	public static int resIdV4 = 2131362357;
	public static int resIdW4 = 2131362358;
	public static int resIdX4 = 2131362359;
	public static int resIdY4 = 2131362360;
	public static int resIdZ4 = 2131362361;
		
	// Capital Letters A through Z, with '5' affixed
	public static int resIdA5 = 2131362400;
	/**
	 * The suffix-5 capital run spans 2131362400 to 2131362456. Its largest step is the 27 between
	 * I5 at 2131362410 and J5 at 2131362437. The other gaps are 2 or 3 numbers wide, for example
	 * H5 at 2131362409 after G5 at 2131362406.
	 */
	public static int resIdB5 = 2131362401;
	public static int resIdC5 = 2131362402;
	public static int resIdD5 = 2131362403;
	public static int resIdE5 = 2131362404;
	public static int resIdF5 = 2131362405;
	public static int resIdG5 = 2131362406;
	public static int resIdH5 = 2131362409;
	public static int resIdI5 = 2131362410;
	public static int resIdJ5 = 2131362437;
	public static int resIdK5 = 2131362438;
	public static int resIdL5 = 2131362439;
	public static int resIdM5 = 2131362441;
	public static int resIdN5 = 2131362442;
	public static int resIdO5 = 2131362443;
	public static int resIdP5 = 2131362444;
	public static int resIdQ5 = 2131362445;
	public static int resIdR5 = 2131362446;
	public static int resIdS5 = 2131362447;
	public static int resIdT5 = 2131362449;
	public static int resIdU5 = 2131362450;
	public static int resIdV5 = 2131362451;
	public static int resIdW5 = 2131362452;
	public static int resIdX5 = 2131362454;
	public static int resIdY5 = 2131362455;
	/**
	 * Z5 at 2131362456 is one below resIdLowerA6 at 2131362457. The lowercase suffix-6 run itself
	 * then jumps straight to 2131362489 at resIdLowerB6.
	 */
	public static int resIdZ5 = 2131362456;
	
	// Capital Letters A through Z, with '6' affixed
	public static int resIdA6 = 2131362523;
	/**
	 * The suffix-6 capital run is the widest of the capital runs, covering 77 numbers for 26
	 * letters from 2131362523 to 2131362599. The step from Q6 at 2131362551 to R6 at 2131362590
	 * alone is 39.
	 */
	public static int resIdB6 = 2131362527;
	public static int resIdC6 = 2131362528;
	public static int resIdD6 = 2131362529;
	public static int resIdE6 = 2131362530;
	public static int resIdF6 = 2131362531;
	public static int resIdG6 = 2131362532;
	public static int resIdH6 = 2131362538;
	public static int resIdI6 = 2131362542;
	public static int resIdJ6 = 2131362543;
	public static int resIdK6 = 2131362544;
	public static int resIdL6 = 2131362545;
	public static int resIdM6 = 2131362546;
	public static int resIdN6 = 2131362547;
	public static int resIdO6 = 2131362548;
	public static int resIdP6 = 2131362550;
	public static int resIdQ6 = 2131362551;
	public static int resIdR6 = 2131362590;
	public static int resIdS6 = 2131362591;
	public static int resIdT6 = 2131362593;
	public static int resIdU6 = 2131362594;
	public static int resIdV6 = 2131362595;
	public static int resIdW6 = 2131362596;
	public static int resIdX6 = 2131362597;
	public static int resIdY6 = 2131362598;
	public static int resIdZ6 = 2131362599;
	
	// Capital Letters A through Z, with '7' affixed
	public static int resIdA7 = 2131362689;
	/**
	 * The suffix-7 capital literals are consecutive from A7 at 2131362689 to Z7 at 2131362714.
	 * Each letter's value equals 2131362689 plus its zero-based position; for example, M7 =
	 * 2131362689 + 12 = 2131362701.
	 */
	public static int resIdB7 = 2131362690;
	public static int resIdC7 = 2131362691;
	public static int resIdD7 = 2131362692;
	public static int resIdE7 = 2131362693;
	public static int resIdF7 = 2131362694;
	public static int resIdG7 = 2131362695;
	public static int resIdH7 = 2131362696;
	public static int resIdI7 = 2131362697;
	public static int resIdJ7 = 2131362698;
	public static int resIdK7 = 2131362699;
	public static int resIdL7 = 2131362700;
	public static int resIdM7 = 2131362701;
	public static int resIdN7 = 2131362702;
	public static int resIdO7 = 2131362703;
	public static int resIdP7 = 2131362704;
	public static int resIdQ7 = 2131362705;
	public static int resIdR7 = 2131362706;
	public static int resIdS7 = 2131362707;
	public static int resIdT7 = 2131362708;
	public static int resIdU7 = 2131362709;
	public static int resIdV7 = 2131362710;
	public static int resIdW7 = 2131362711;
	public static int resIdX7 = 2131362712;
	public static int resIdY7 = 2131362713;
	public static int resIdZ7 = 2131362714;
	
	// Capital Letters A through Z, with '8' affixed
	public static int resIdA8 = 2131362766;
	/**
	 * The suffix-8 capital run goes from 2131362766 to 2131362795. It is consecutive through Q8 at
	 * 2131362782 and then skips 2131362783, 2131362784, 2131362786 and 2131362793.
	 */
	public static int resIdB8 = 2131362767;
	public static int resIdC8 = 2131362768;
	public static int resIdD8 = 2131362769;
	public static int resIdE8 = 2131362770;
	public static int resIdF8 = 2131362771;
	public static int resIdG8 = 2131362772;
	public static int resIdH8 = 2131362773;
	public static int resIdI8 = 2131362774;
	public static int resIdJ8 = 2131362775;
	public static int resIdK8 = 2131362776;
	public static int resIdL8 = 2131362777;
	public static int resIdM8 = 2131362778;
	public static int resIdN8 = 2131362779;
	public static int resIdO8 = 2131362780;
	public static int resIdP8 = 2131362781;
	public static int resIdQ8 = 2131362782;
	public static int resIdR8 = 2131362785;
	public static int resIdS8 = 2131362787;
	public static int resIdT8 = 2131362788;
	public static int resIdU8 = 2131362789;
	public static int resIdV8 = 2131362790;
	public static int resIdW8 = 2131362791;
	public static int resIdX8 = 2131362792;
	public static int resIdY8 = 2131362794;
	public static int resIdZ8 = 2131362795;
	
	// Capital Letters A through Z, with '9' affixed
	public static int resIdA9 = 2131362924;
	/**
	 * The suffix-9 capital run spans 2131362924 to 2131362959. After C9 at 2131362926 it skips to
	 * D9 at 2131362935 and E9 at 2131362938. From E9 on, each letter adds exactly one up to Z9.
	 */
	public static int resIdB9 = 2131362925;
	public static int resIdC9 = 2131362926;
	public static int resIdD9 = 2131362935;
	public static int resIdE9 = 2131362938;
	public static int resIdF9 = 2131362939;
	public static int resIdG9 = 2131362940;
	public static int resIdH9 = 2131362941;
	public static int resIdI9 = 2131362942;
	public static int resIdJ9 = 2131362943;
	public static int resIdK9 = 2131362944;
	public static int resIdL9 = 2131362945;
	public static int resIdM9 = 2131362946;
	public static int resIdN9 = 2131362947;
	public static int resIdO9 = 2131362948;
	public static int resIdP9 = 2131362949;
	public static int resIdQ9 = 2131362950;
	public static int resIdR9 = 2131362951;
	public static int resIdS9 = 2131362952;
	public static int resIdT9 = 2131362953;
	public static int resIdU9 = 2131362954;
	public static int resIdV9 = 2131362955;
	public static int resIdW9 = 2131362956;
	public static int resIdX9 = 2131362957;
	public static int resIdY9 = 2131362958;
	/**
	 * Z9 at 2131362959 is the highest capital-letter literal. The lowercase entries with suffix a
	 * continue upward from 2131362960.
	 */
	public static int resIdZ9 = 2131362959;

	// Lowercase Letters a-z
	public static int resIdLowerA = 2131361799;
	/**
	 * The plain lowercase literals hold the smallest numbers in the class, starting at 2131361799
	 * for a. The step from b at 2131361800 to c at 2131361847 is 47, the largest inside this run.
	 * The run therefore covers 88 numbers for 26 letters.
	 */
	public static int resIdLowerB = 2131361800;
	public static int resIdLowerC = 2131361847;
	public static int resIdLowerD = 2131361848;
	public static int resIdLowerE = 2131361856;
	public static int resIdLowerF = 2131361857;
	public static int resIdLowerG = 2131361858;
	public static int resIdLowerH = 2131361861;
	public static int resIdLowerI = 2131361862;
	public static int resIdLowerJ = 2131361864;
	public static int resIdLowerK = 2131361865;
	public static int resIdLowerL = 2131361866;
	public static int resIdLowerM = 2131361867;
	public static int resIdLowerN = 2131361868;
	public static int resIdLowerO = 2131361869;
	public static int resIdLowerP = 2131361871;
	public static int resIdLowerQ = 2131361872;
	public static int resIdLowerR = 2131361873;
	public static int resIdLowerS = 2131361874;
	public static int resIdLowerT = 2131361877;
	public static int resIdLowerU = 2131361881;
	public static int resIdLowerV = 2131361882;
	public static int resIdLowerW = 2131361883;
	public static int resIdLowerX = 2131361884;
	public static int resIdLowerY = 2131361885;
	/**
	 * z at 2131361886 is the last plain lowercase value. The next number up, 2131361887, is
	 * resIdA, which starts the plain capital run.
	 */
	public static int resIdLowerZ = 2131361886;
	
	// Lowercase Letters a-z, with '0' affixed
	public static int resIdLowerA0 = 2131361935;
	/**
	 * The suffix-0 lowercase run covers 2131361935 to 2131361967 and starts one above resIdZ.
	 * Values rise by one from a0 to h0 and jump from 2131361942 to 2131361948 at i0. They then
	 * rise by one to x0 at 2131361963 and skip to y0 at 2131361966.
	 */
	public static int resIdLowerB0 = 2131361936;
	public static int resIdLowerC0 = 2131361937;
	public static int resIdLowerD0 = 2131361938;
	public static int resIdLowerE0 = 2131361939;
	public static int resIdLowerF0 = 2131361940;
	public static int resIdLowerG0 = 2131361941;
	public static int resIdLowerH0 = 2131361942;
	public static int resIdLowerI0 = 2131361948;
	public static int resIdLowerJ0 = 2131361949;
	public static int resIdLowerK0 = 2131361950;
	public static int resIdLowerL0 = 2131361951;
	public static int resIdLowerM0 = 2131361952;
	public static int resIdLowerN0 = 2131361953;
	public static int resIdLowerO0 = 2131361954;
	public static int resIdLowerP0 = 2131361955;
	public static int resIdLowerQ0 = 2131361956;
	public static int resIdLowerR0 = 2131361957;
	public static int resIdLowerS0 = 2131361958;
	public static int resIdLowerT0 = 2131361959;
	public static int resIdLowerU0 = 2131361960;
	public static int resIdLowerV0 = 2131361961;
	public static int resIdLowerW0 = 2131361962;
	public static int resIdLowerX0 = 2131361963;
	public static int resIdLowerY0 = 2131361966;
	public static int resIdLowerZ0 = 2131361967;
	
	// Lowercase Letters a-z, with '1' affixed
	public static int resIdLowerA1 = 2131362010;
	/**
	 * The suffix-1 lowercase run spans 2131362010 to 2131362112, 103 numbers for 26 letters. The
	 * width comes from steps such as g1 at 2131362016 to h1 at 2131362035, and q1 at 2131362087 to
	 * r1 at 2131362102.
	 */
	public static int resIdLowerB1 = 2131362011;
	public static int resIdLowerC1 = 2131362012;
	public static int resIdLowerD1 = 2131362013;
	public static int resIdLowerE1 = 2131362014;
	public static int resIdLowerF1 = 2131362015;
	public static int resIdLowerG1 = 2131362016;
	public static int resIdLowerH1 = 2131362035;
	public static int resIdLowerI1 = 2131362046;
	public static int resIdLowerJ1 = 2131362061;
	public static int resIdLowerK1 = 2131362062;
	public static int resIdLowerL1 = 2131362075;
	public static int resIdLowerM1 = 2131362076;
	public static int resIdLowerN1 = 2131362077;
	public static int resIdLowerO1 = 2131362078;
	public static int resIdLowerP1 = 2131362079;
	public static int resIdLowerQ1 = 2131362087;
	public static int resIdLowerR1 = 2131362102;
	public static int resIdLowerS1 = 2131362103;
	public static int resIdLowerT1 = 2131362106;
	public static int resIdLowerU1 = 2131362107;
	public static int resIdLowerV1 = 2131362108;
	public static int resIdLowerW1 = 2131362109;
	public static int resIdLowerX1 = 2131362110;
	public static int resIdLowerY1 = 2131362111;
	public static int resIdLowerZ1 = 2131362112;
	
	// Lowercase Letters a-z, with '2' affixed
	public static int resIdLowerA2 = 2131362150;
	/**
	 * The suffix-2 lowercase run is consecutive except for 2131362152, which is skipped between b2
	 * at 2131362151 and c2 at 2131362153. The run ends at 2131362176, one below resIdA2.
	 */
	public static int resIdLowerB2 = 2131362151;
	public static int resIdLowerC2 = 2131362153;
	public static int resIdLowerD2 = 2131362154;
	public static int resIdLowerE2 = 2131362155;
	public static int resIdLowerF2 = 2131362156;
	public static int resIdLowerG2 = 2131362157;
	public static int resIdLowerH2 = 2131362158;
	public static int resIdLowerI2 = 2131362159;
	public static int resIdLowerJ2 = 2131362160;
	public static int resIdLowerK2 = 2131362161;
	public static int resIdLowerL2 = 2131362162;
	public static int resIdLowerM2 = 2131362163;
	public static int resIdLowerN2 = 2131362164;
	public static int resIdLowerO2 = 2131362165;
	public static int resIdLowerP2 = 2131362166;
	public static int resIdLowerQ2 = 2131362167;
	public static int resIdLowerR2 = 2131362168;
	public static int resIdLowerS2 = 2131362169;
	public static int resIdLowerT2 = 2131362170;
	public static int resIdLowerU2 = 2131362171;
	public static int resIdLowerV2 = 2131362172;
	public static int resIdLowerW2 = 2131362173;
	public static int resIdLowerX2 = 2131362174;
	public static int resIdLowerY2 = 2131362175;
	public static int resIdLowerZ2 = 2131362176;
	
	// Lowercase Letters a-z, with '3' affixed
	public static int resIdLowerA3 = 2131362203;
	/**
	 * The lowercase suffix-3 values climb by one from a3 at 2131362203 to o3 at 2131362217 and
	 * then jump 14 to p3 at 2131362231. They finish at 2131362244, one below resIdA3.
	 */
	public static int resIdLowerB3 = 2131362204;
	public static int resIdLowerC3 = 2131362205;
	public static int resIdLowerD3 = 2131362206;
	public static int resIdLowerE3 = 2131362207;
	public static int resIdLowerF3 = 2131362208;
	public static int resIdLowerG3 = 2131362209;
	public static int resIdLowerH3 = 2131362210;
	public static int resIdLowerI3 = 2131362211;
	public static int resIdLowerJ3 = 2131362212;
	public static int resIdLowerK3 = 2131362213;
	public static int resIdLowerL3 = 2131362214;
	public static int resIdLowerM3 = 2131362215;
	public static int resIdLowerN3 = 2131362216;
	public static int resIdLowerO3 = 2131362217;
	public static int resIdLowerP3 = 2131362231;
	public static int resIdLowerQ3 = 2131362234;
	public static int resIdLowerR3 = 2131362235;
	public static int resIdLowerS3 = 2131362236;
	public static int resIdLowerT3 = 2131362238;
	public static int resIdLowerU3 = 2131362239;
	public static int resIdLowerV3 = 2131362240;
	public static int resIdLowerW3 = 2131362241;
	public static int resIdLowerX3 = 2131362242;
	public static int resIdLowerY3 = 2131362243;
	public static int resIdLowerZ3 = 2131362244;
	
	// Lowercase Letters a-z, with '4' affixed
	public static int resIdLowerA4 = 2131362299;
	/**
	 * The suffix-4 lowercase run starts at 2131362299, two above resIdZ3, and ends at 2131362328,
	 * one below resIdA4. Apart from 2131362300 and 2131362307 to 2131362309, every number in that
	 * span belongs to a letter.
	 */
	public static int resIdLowerB4 = 2131362301;
	public static int resIdLowerC4 = 2131362302;
	public static int resIdLowerD4 = 2131362303;
	public static int resIdLowerE4 = 2131362304;
	public static int resIdLowerF4 = 2131362305;
	public static int resIdLowerG4 = 2131362306;
	public static int resIdLowerH4 = 2131362310;
	public static int resIdLowerI4 = 2131362311;
	public static int resIdLowerJ4 = 2131362312;
	public static int resIdLowerK4 = 2131362313;
	public static int resIdLowerL4 = 2131362314;
	public static int resIdLowerM4 = 2131362315;
	public static int resIdLowerN4 = 2131362316;
	public static int resIdLowerO4 = 2131362317;
	public static int resIdLowerP4 = 2131362318;
	public static int resIdLowerQ4 = 2131362319;
	public static int resIdLowerR4 = 2131362320;
	public static int resIdLowerS4 = 2131362321;
	public static int resIdLowerT4 = 2131362322;
	public static int resIdLowerU4 = 2131362323;
	public static int resIdLowerV4 = 2131362324;
	public static int resIdLowerW4 = 2131362325;
	public static int resIdLowerX4 = 2131362326;
	public static int resIdLowerY4 = 2131362327;
	public static int resIdLowerZ4 = 2131362328;
	
	// Lowercase Letters a-z, with '5' affixed
	public static int resIdLowerA5 = 2131362362;
	/**
	 * The lowercase suffix-5 values run from 2131362362 to 2131362399 with small skips. The
	 * largest skip is the step of 8 from p5 at 2131362379 to q5 at 2131362387.
	 */
	public static int resIdLowerB5 = 2131362363;
	public static int resIdLowerC5 = 2131362364;
	public static int resIdLowerD5 = 2131362365;
	public static int resIdLowerE5 = 2131362366;
	public static int resIdLowerF5 = 2131362367;
	public static int resIdLowerG5 = 2131362369;
	public static int resIdLowerH5 = 2131362370;
	public static int resIdLowerI5 = 2131362371;
	public static int resIdLowerJ5 = 2131362372;
	public static int resIdLowerK5 = 2131362373;
	public static int resIdLowerL5 = 2131362374;
	public static int resIdLowerM5 = 2131362375;
	public static int resIdLowerN5 = 2131362376;
	public static int resIdLowerO5 = 2131362377;
	public static int resIdLowerP5 = 2131362379;
	public static int resIdLowerQ5 = 2131362387;
	public static int resIdLowerR5 = 2131362388;
	public static int resIdLowerS5 = 2131362391;
	public static int resIdLowerT5 = 2131362392;
	public static int resIdLowerU5 = 2131362394;
	public static int resIdLowerV5 = 2131362395;
	public static int resIdLowerW5 = 2131362396;
	public static int resIdLowerX5 = 2131362397;
	public static int resIdLowerY5 = 2131362398;
	public static int resIdLowerZ5 = 2131362399;
	
	// Lowercase Letters a-z, with '6' affixed
	public static int resIdLowerA6 = 2131362457;
	/**
	 * a6 at 2131362457 is followed by a step of 32 to b6 at 2131362489. From b6 to v6 the values
	 * rise by one to 2131362509, and w6 resumes at 2131362519.
	 */
	public static int resIdLowerB6 = 2131362489;
	public static int resIdLowerC6 = 2131362490;
	public static int resIdLowerD6 = 2131362491;
	public static int resIdLowerE6 = 2131362492;
	public static int resIdLowerF6 = 2131362493;
	public static int resIdLowerG6 = 2131362494;
	public static int resIdLowerH6 = 2131362495;
	public static int resIdLowerI6 = 2131362496;
	public static int resIdLowerJ6 = 2131362497;
	public static int resIdLowerK6 = 2131362498;
	public static int resIdLowerL6 = 2131362499;
	public static int resIdLowerM6 = 2131362500;
	public static int resIdLowerN6 = 2131362501;
	public static int resIdLowerO6 = 2131362502;
	public static int resIdLowerP6 = 2131362503;
	public static int resIdLowerQ6 = 2131362504;
	public static int resIdLowerR6 = 2131362505;
	public static int resIdLowerS6 = 2131362506;
	public static int resIdLowerT6 = 2131362507;
	public static int resIdLowerU6 = 2131362508;
	public static int resIdLowerV6 = 2131362509;
	public static int resIdLowerW6 = 2131362519;
	public static int resIdLowerX6 = 2131362520;
	public static int resIdLowerY6 = 2131362521;
	public static int resIdLowerZ6 = 2131362522;
	
	// Lowercase Letters a-z, with '7' affixed
	public static int resIdLowerA7 = 2131362600;
	/**
	 * The suffix-7 lowercase run, 2131362600 to 2131362688, is scattered. Its steps reach 25
	 * between v7 at 2131362641 and w7 at 2131362666, 10 from w7 to x7, and 11 between y7 at
	 * 2131362677 and z7 at 2131362688.
	 */
	public static int resIdLowerB7 = 2131362601;
	public static int resIdLowerC7 = 2131362602;
	public static int resIdLowerD7 = 2131362603;
	public static int resIdLowerE7 = 2131362604;
	public static int resIdLowerF7 = 2131362607;
	public static int resIdLowerG7 = 2131362608;
	public static int resIdLowerH7 = 2131362612;
	public static int resIdLowerI7 = 2131362614;
	public static int resIdLowerJ7 = 2131362618;
	public static int resIdLowerK7 = 2131362622;
	public static int resIdLowerL7 = 2131362624;
	public static int resIdLowerM7 = 2131362625;
	public static int resIdLowerN7 = 2131362630;
	public static int resIdLowerO7 = 2131362634;
	public static int resIdLowerP7 = 2131362635;
	public static int resIdLowerQ7 = 2131362636;
	public static int resIdLowerR7 = 2131362637;
	public static int resIdLowerS7 = 2131362638;
	public static int resIdLowerT7 = 2131362639;
	public static int resIdLowerU7 = 2131362640;
	public static int resIdLowerV7 = 2131362641;
	public static int resIdLowerW7 = 2131362666;
	public static int resIdLowerX7 = 2131362676;
	public static int resIdLowerY7 = 2131362677;
	public static int resIdLowerZ7 = 2131362688;
	
	// Lowercase Letters a-z, with '8' affixed
	public static int resIdLowerA8 = 2131362715;
	/**
	 * The lowercase suffix-8 values span 2131362715 to 2131362765. They jump 7 from d8 to e8, 13
	 * from g8 to h8 and 8 from h8 to i8. From i8 at 2131362748 to z8, each letter adds one.
	 */
	public static int resIdLowerB8 = 2131362716;
	public static int resIdLowerC8 = 2131362717;
	public static int resIdLowerD8 = 2131362718;
	public static int resIdLowerE8 = 2131362725;
	public static int resIdLowerF8 = 2131362726;
	public static int resIdLowerG8 = 2131362727;
	public static int resIdLowerH8 = 2131362740;
	public static int resIdLowerI8 = 2131362748;
	public static int resIdLowerJ8 = 2131362749;
	public static int resIdLowerK8 = 2131362750;
	public static int resIdLowerL8 = 2131362751;
	public static int resIdLowerM8 = 2131362752;
	public static int resIdLowerN8 = 2131362753;
	public static int resIdLowerO8 = 2131362754;
	public static int resIdLowerP8 = 2131362755;
	public static int resIdLowerQ8 = 2131362756;
	public static int resIdLowerR8 = 2131362757;
	public static int resIdLowerS8 = 2131362758;
	public static int resIdLowerT8 = 2131362759;
	public static int resIdLowerU8 = 2131362760;
	public static int resIdLowerV8 = 2131362761;
	public static int resIdLowerW8 = 2131362762;
	public static int resIdLowerX8 = 2131362763;
	public static int resIdLowerY8 = 2131362764;
	public static int resIdLowerZ8 = 2131362765;
	
	// Lowercase Letters a-z, with '9' affixed
	public static int resIdLowerA9 = 2131362796;
	/**
	 * The suffix-9 lowercase run is the widest in the class, 128 numbers from 2131362796 to
	 * 2131362923. It includes a step of 32 between o9 at 2131362863 and p9 at 2131362895, and one
	 * of 17 from i9 to j9.
	 */
	public static int resIdLowerB9 = 2131362797;
	public static int resIdLowerC9 = 2131362811;
	public static int resIdLowerD9 = 2131362812;
	public static int resIdLowerE9 = 2131362813;
	public static int resIdLowerF9 = 2131362814;
	public static int resIdLowerG9 = 2131362815;
	public static int resIdLowerH9 = 2131362816;
	public static int resIdLowerI9 = 2131362823;
	public static int resIdLowerJ9 = 2131362840;
	public static int resIdLowerK9 = 2131362843;
	public static int resIdLowerL9 = 2131362846;
	public static int resIdLowerM9 = 2131362850;
	public static int resIdLowerN9 = 2131362851;
	public static int resIdLowerO9 = 2131362863;
	public static int resIdLowerP9 = 2131362895;
	public static int resIdLowerQ9 = 2131362896;
	public static int resIdLowerR9 = 2131362899;
	public static int resIdLowerS9 = 2131362900;
	public static int resIdLowerT9 = 2131362901;
	public static int resIdLowerU9 = 2131362906;
	public static int resIdLowerV9 = 2131362910;
	public static int resIdLowerW9 = 2131362920;
	public static int resIdLowerX9 = 2131362921;
	public static int resIdLowerY9 = 2131362922;
	public static int resIdLowerZ9 = 2131362923;
	
	// Lowercase Letters a-g, with 'a' affixed
	public static int resIdLowerAa = 2131362960;
	/**
	 * Only a through g exist with suffix a. Their values run one apart from 2131362960 to
	 * 2131362966, continuing directly from resIdZ9 at 2131362959.
	 */
	public static int resIdLowerBa = 2131362961;
	public static int resIdLowerCa = 2131362962;
	public static int resIdLowerDa = 2131362963;
	public static int resIdLowerEa = 2131362964;
	public static int resIdLowerFa = 2131362965;
	/**
	 * 2131362966 is the largest literal in the class and lies 16,120,681 below Integer.MAX_VALUE
	 * (2147483647). Every literal is therefore a positive int, and none wraps to a negative
	 * number.
	 */
	public static int resIdLowerGa = 2131362966;
	

	/**
	 * From here on no number is written in the source. Each field is assigned from the field of
	 * the same name in R.id during this class's static initialization, so it carries whatever
	 * value R.id held at that moment. Each name must also exist in R.id, or the assignment does
	 * not compile.
	 */
	public static int adTextView = R.id.adTextView;
	/**
	 * The R.id-backed fields are listed in plain string order rather than grouped by prefix
	 * meaning. A new entry keeps that order by its spelling alone, which also makes a duplicate
	 * name easy to spot next to its twin.
	 */
	public static int addRowsButton = R.id.addRowsButton;
	/**
	 * Reading any field of ResourceIds for the first time triggers the class's initialization.
	 * That runs every assignment in the class, the literal ones included, in the order written.
	 * Until then R.id is not read on behalf of these fields.
	 */
	public static int addToList = R.id.addToList;
	public static int ageField = R.id.ageField;
	public static int allowPersonalizedAdsButton = R.id.allowPersonalizedAdsButton;
	public static int amount = R.id.amount;
	public static int amountField = R.id.amountField;
	/**
	 * Numbered names sort as text, so amountField1 is followed by amountField10 through
	 * amountField19 and only then by amountField2. The plain amountField above is a separate
	 * field, read from R.id.amountField.
	 */
	public static int amountField1 = R.id.amountField1;
	public static int amountField10 = R.id.amountField10;
	public static int amountField11 = R.id.amountField11;
	public static int amountField12 = R.id.amountField12;
	public static int amountField13 = R.id.amountField13;
	public static int amountField14 = R.id.amountField14;
	public static int amountField15 = R.id.amountField15;
	public static int amountField16 = R.id.amountField16;
	public static int amountField17 = R.id.amountField17;
	public static int amountField18 = R.id.amountField18;
	public static int amountField19 = R.id.amountField19;
	/**
	 * amountField2 and amountField20 sit together for the same reason. With amountField1 and
	 * amountField3 to amountField9, the suffixes cover every number from 1 to 20 exactly once.
	 */
	public static int amountField2 = R.id.amountField2;
	public static int amountField20 = R.id.amountField20;
	public static int amountField3 = R.id.amountField3;
	public static int amountField4 = R.id.amountField4;
	public static int amountField5 = R.id.amountField5;
	public static int amountField6 = R.id.amountField6;
	public static int amountField7 = R.id.amountField7;
	public static int amountField8 = R.id.amountField8;
	public static int amountField9 = R.id.amountField9;
	public static int appbar = R.id.appbar;
	public static int arrowDown = R.id.arrowDown;
	public static int arrowLeft = R.id.arrowLeft;
	public static int arrowRight = R.id.arrowRight;
	public static int arrowUp = R.id.arrowUp;
	public static int backupButton = R.id.backupButton;
	public static int buttonCategories = R.id.buttonCategories;
	public static int buttonCategory = R.id.buttonCategory;
	public static int buttonCategoryMenu = R.id.buttonCategoryMenu;
	public static int buttonLocation = R.id.buttonLocation;
	public static int buttonMarker = R.id.buttonMarker;
	public static int buttonMinus = R.id.buttonMinus;
	public static int buttonNewName = R.id.buttonNewName;
	public static int buttonOk = R.id.buttonOk;
	public static int buttonOldName = R.id.buttonOldName;
	public static int buttonPlace = R.id.buttonPlace;
	public static int buttonPlus = R.id.buttonPlus;
	public static int buttonRename = R.id.buttonRename;
	public static int buttonRenameType = R.id.buttonRenameType;
	public static int buttonSave = R.id.buttonSave;
	public static int buttonShoppingList = R.id.buttonShoppingList;
	public static int buttonStorage = R.id.buttonStorage;
	public static int buttonTemplates = R.id.buttonTemplates;
	public static int buttonUnit = R.id.buttonUnit;
	public static int checkBuy = R.id.checkBuy;
	public static int checkNote = R.id.checkNote;
	public static int checkOpened = R.id.checkOpened;
	public static int choiceButton = R.id.choiceButton;
	public static int choiceButtonOpen = R.id.choiceButtonOpen;
	public static int chooseButton = R.id.chooseButton;
	public static int coordinatorLayout = R.id.coordinatorLayout;
	public static int countField = R.id.countField;
	public static int countText = R.id.countText;
	public static int createButton = R.id.createButton;
	public static int declinePersonalizedAdsButton = R.id.declinePersonalizedAdsButton;
	public static int decrease = R.id.decrease;
	public static int deleteProduct = R.id.deleteProduct;
	public static int deleteTemplate = R.id.deleteTemplate;
	/**
	 * The edit-prefixed names keep the same text order among themselves, which puts
	 * editBarcodeHint and editBarcodeInput before editDate and editName before editNewName.
	 */
	public static int editAmount = R.id.editAmount;
	public static int editBarcodeHint = R.id.editBarcodeHint;
	public static int editBarcodeInput = R.id.editBarcodeInput;
	public static int editDate = R.id.editDate;
	public static int editName = R.id.editName;
	public static int editNewName = R.id.editNewName;
	public static int editOldName = R.id.editOldName;
	public static int editPrice = R.id.editPrice;
	public static int editProduct = R.id.editProduct;
	public static int editRemarks = R.id.editRemarks;
	public static int editTemplate = R.id.editTemplate;
	public static int editUnit = R.id.editUnit;
	/**
	 * extraFieldsLayout is followed by three sets, extraInput, extraLabel and extraRow, that each
	 * use the suffixes 1 to 20 once. That is the same suffix range as amountField, nameField and
	 * typeButton.
	 */
	public static int extraFieldsLayout = R.id.extraFieldsLayout;
	public static int extraInput1 = R.id.extraInput1;
	public static int extraInput10 = R.id.extraInput10;
	public static int extraInput11 = R.id.extraInput11;
	public static int extraInput12 = R.id.extraInput12;
	public static int extraInput13 = R.id.extraInput13;
	public static int extraInput14 = R.id.extraInput14;
	public static int extraInput15 = R.id.extraInput15;
	public static int extraInput16 = R.id.extraInput16;
	public static int extraInput17 = R.id.extraInput17;
	public static int extraInput18 = R.id.extraInput18;
	public static int extraInput19 = R.id.extraInput19;
	public static int extraInput2 = R.id.extraInput2;
	public static int extraInput20 = R.id.extraInput20;
	public static int extraInput3 = R.id.extraInput3;
	public static int extraInput4 = R.id.extraInput4;
	public static int extraInput5 = R.id.extraInput5;
	public static int extraInput6 = R.id.extraInput6;
	public static int extraInput7 = R.id.extraInput7;
	public static int extraInput8 = R.id.extraInput8;
	public static int extraInput9 = R.id.extraInput9;
	public static int extraLabel1 = R.id.extraLabel1;
	public static int extraLabel10 = R.id.extraLabel10;
	public static int extraLabel11 = R.id.extraLabel11;
	public static int extraLabel12 = R.id.extraLabel12;
	public static int extraLabel13 = R.id.extraLabel13;
	public static int extraLabel14 = R.id.extraLabel14;
	public static int extraLabel15 = R.id.extraLabel15;
	public static int extraLabel16 = R.id.extraLabel16;
	public static int extraLabel17 = R.id.extraLabel17;
	public static int extraLabel18 = R.id.extraLabel18;
	public static int extraLabel19 = R.id.extraLabel19;
	public static int extraLabel2 = R.id.extraLabel2;
	public static int extraLabel20 = R.id.extraLabel20;
	public static int extraLabel3 = R.id.extraLabel3;
	public static int extraLabel4 = R.id.extraLabel4;
	public static int extraLabel5 = R.id.extraLabel5;
	public static int extraLabel6 = R.id.extraLabel6;
	public static int extraLabel7 = R.id.extraLabel7;
	public static int extraLabel8 = R.id.extraLabel8;
	public static int extraLabel9 = R.id.extraLabel9;
	/**
	 * As with extraInput and extraLabel, extraRow10 through extraRow19 come before extraRow2. A
	 * set's fields therefore cannot be read off in numeric order by walking the lines.
	 */
	public static int extraRow1 = R.id.extraRow1;
	public static int extraRow10 = R.id.extraRow10;
	public static int extraRow11 = R.id.extraRow11;
	public static int extraRow12 = R.id.extraRow12;
	public static int extraRow13 = R.id.extraRow13;
	public static int extraRow14 = R.id.extraRow14;
	public static int extraRow15 = R.id.extraRow15;
	public static int extraRow16 = R.id.extraRow16;
	public static int extraRow17 = R.id.extraRow17;
	public static int extraRow18 = R.id.extraRow18;
	public static int extraRow19 = R.id.extraRow19;
	public static int extraRow2 = R.id.extraRow2;
	public static int extraRow20 = R.id.extraRow20;
	public static int extraRow3 = R.id.extraRow3;
	public static int extraRow4 = R.id.extraRow4;
	public static int extraRow5 = R.id.extraRow5;
	public static int extraRow6 = R.id.extraRow6;
	public static int extraRow7 = R.id.extraRow7;
	public static int extraRow8 = R.id.extraRow8;
	public static int extraRow9 = R.id.extraRow9;
	/**
	 * fab, fabAdd, fabBarcode and fabSpeech read four different R.id names. speechFab and
	 * resIdSpeechFab further down are further separate names, and nothing in this class ties their
	 * values together.
	 */
	public static int fab = R.id.fab;
	public static int fabAdd = R.id.fabAdd;
	public static int fabBarcode = R.id.fabBarcode;
	public static int fabSpeech = R.id.fabSpeech;
	public static int faqButton = R.id.faqButton;
	public static int footer = R.id.footer;
	public static int helpText = R.id.helpText;
	public static int hintText = R.id.hintText;
	public static int imageDate = R.id.imageDate;
	public static int imageLink = R.id.imageLink;
	public static int imageMinus = R.id.imageMinus;
	public static int imagePhoto = R.id.imagePhoto;
	public static int imagePhotoGallery = R.id.imagePhotoGallery;
	public static int imagePhotoLarge = R.id.imagePhotoLarge;
	public static int imagePlus = R.id.imagePlus;
	public static int imageTemplate = R.id.imageTemplate;
	public static int increase = R.id.increase;
	public static int infoText = R.id.infoText;
	public static int innenLayout = R.id.innenLayout;
	public static int inputLabel = R.id.inputLabel;
	public static int inputText = R.id.inputText;
	public static int inviteButton = R.id.inviteButton;
	public static int itemCheck = R.id.itemCheck;
	public static int itemCheckBox = R.id.itemCheckBox;
	public static int itemImage = R.id.itemImage;
	public static int itemPhoto = R.id.itemPhoto;
	public static int itemSubtitle = R.id.itemSubtitle;
	public static int itemText = R.id.itemText;
	public static int itemTitle = R.id.itemTitle;
	public static int levelMinus = R.id.levelMinus;
	public static int levelPlus = R.id.levelPlus;
	public static int levelZero = R.id.levelZero;
	public static int licenseHint = R.id.licenseHint;
	public static int licenseInfo = R.id.licenseInfo;
	public static int licenseNote = R.id.licenseNote;
	public static int listContainer = R.id.listContainer;
	public static int listTitle = R.id.listTitle;
	/**
	 * Each menu field, like its neighbours, exists only as a copy of its R.id counterpart. If R.id
	 * loses one of these names, this file stops compiling before any reader of the field is
	 * reached.
	 */
	public static int menuBarcodeLookup = R.id.menuBarcodeLookup;
	public static int menuBarcodeScan = R.id.menuBarcodeScan;
	public static int menuClear = R.id.menuClear;
	public static int menuCollection = R.id.menuCollection;
	public static int menuCollectionName = R.id.menuCollectionName;
	public static int menuCollectionSelect = R.id.menuCollectionSelect;
	public static int menuCollectionSelectFirst = R.id.menuCollectionSelectFirst;
	public static int menuCollectionSelectSecond = R.id.menuCollectionSelectSecond;
	public static int menuCopyCode = R.id.menuCopyCode;
	public static int menuDelete = R.id.menuDelete;
	public static int menuDeleteGroup = R.id.menuDeleteGroup;
	public static int menuExport = R.id.menuExport;
	public static int menuExportBackup = R.id.menuExportBackup;
	public static int menuExportDone = R.id.menuExportDone;
	public static int menuExportFile = R.id.menuExportFile;
	public static int menuExportFiltered = R.id.menuExportFiltered;
	public static int menuExportPrint = R.id.menuExportPrint;
	public static int menuGroupImage = R.id.menuGroupImage;
	public static int menuHelp = R.id.menuHelp;
	public static int menuHiddenFirst = R.id.menuHiddenFirst;
	public static int menuHiddenSecond = R.id.menuHiddenSecond;
	public static int menuHiddenThird = R.id.menuHiddenThird;
	public static int menuImportBackup = R.id.menuImportBackup;
	public static int menuInfo = R.id.menuInfo;
	public static int menuInviteDirect = R.id.menuInviteDirect;
	public static int menuLeaveGroup = R.id.menuLeaveGroup;
	public static int menuMark = R.id.menuMark;
	public static int menuMarkAll = R.id.menuMarkAll;
	public static int menuMove = R.id.menuMove;
	public static int menuOwnName = R.id.menuOwnName;
	public static int menuPhoto = R.id.menuPhoto;
	public static int menuProducts = R.id.menuProducts;
	public static int menuRemoveUser = R.id.menuRemoveUser;
	public static int menuRenameGroup = R.id.menuRenameGroup;
	public static int menuRestoreReset = R.id.menuRestoreReset;
	public static int menuSearch = R.id.menuSearch;
	public static int menuSearchProduct = R.id.menuSearchProduct;
	public static int menuSearchTemplate = R.id.menuSearchTemplate;
	public static int menuShare = R.id.menuShare;
	public static int menuShareFull = R.id.menuShareFull;
	public static int menuShareLayoutFull = R.id.menuShareLayoutFull;
	public static int menuShareLayoutShort = R.id.menuShareLayoutShort;
	public static int menuShareShort = R.id.menuShareShort;
	public static int menuSlotOrder = R.id.menuSlotOrder;
	public static int menuSort = R.id.menuSort;
	public static int menuSortCategory = R.id.menuSortCategory;
	public static int menuSortNone = R.id.menuSortNone;
	public static int menuSortShop = R.id.menuSortShop;
	public static int menuStatistics = R.id.menuStatistics;
	public static int menuSync = R.id.menuSync;
	public static int menuSyncDown = R.id.menuSyncDown;
	public static int menuTemplate = R.id.menuTemplate;
	public static int menuTemplates = R.id.menuTemplates;
	public static int menuToggleMarks = R.id.menuToggleMarks;
	public static int menuUnmarkAll = R.id.menuUnmarkAll;
	public static int menuUpload = R.id.menuUpload;
	/**
	 * modeGroup sits among modeNone, modeOne, modeTwo and modeThree only because of text order.
	 * The class records their ids, not any relation between them.
	 */
	public static int modeButton = R.id.modeButton;
	public static int modeGroup = R.id.modeGroup;
	public static int modeNone = R.id.modeNone;
	public static int modeOne = R.id.modeOne;
	public static int modeThree = R.id.modeThree;
	public static int modeTwo = R.id.modeTwo;
	/**
	 * nameField follows the amountField pattern: one unnumbered field plus nameField1 to
	 * nameField20 in text order, so nameField19 precedes nameField2.
	 */
	public static int nameField = R.id.nameField;
	public static int nameField1 = R.id.nameField1;
	public static int nameField10 = R.id.nameField10;
	public static int nameField11 = R.id.nameField11;
	public static int nameField12 = R.id.nameField12;
	public static int nameField13 = R.id.nameField13;
	public static int nameField14 = R.id.nameField14;
	public static int nameField15 = R.id.nameField15;
	public static int nameField16 = R.id.nameField16;
	public static int nameField17 = R.id.nameField17;
	public static int nameField18 = R.id.nameField18;
	public static int nameField19 = R.id.nameField19;
	public static int nameField2 = R.id.nameField2;
	public static int nameField20 = R.id.nameField20;
	public static int nameField3 = R.id.nameField3;
	public static int nameField4 = R.id.nameField4;
	public static int nameField5 = R.id.nameField5;
	public static int nameField6 = R.id.nameField6;
	public static int nameField7 = R.id.nameField7;
	public static int nameField8 = R.id.nameField8;
	public static int nameField9 = R.id.nameField9;
	public static int nameInput = R.id.nameInput;
	public static int noHelpButton = R.id.noHelpButton;
	public static int okButton = R.id.okButton;
	public static int openTemplate = R.id.openTemplate;
	public static int photoCamera = R.id.photoCamera;
	public static int photoDelete = R.id.photoDelete;
	public static int photoPick = R.id.photoPick;
	public static int photoRotateLeft = R.id.photoRotateLeft;
	public static int photoRotateRight = R.id.photoRotateRight;
	public static int photoShow = R.id.photoShow;
	public static int pinSwitch = R.id.pinSwitch;
	public static int productName = R.id.productName;
	public static int prospekteButton = R.id.prospekteButton;
	public static int putInStock = R.id.putInStock;
	public static int receiveButton = R.id.receiveButton;
	public static int recyclerView = R.id.recyclerView;
	public static int relocate = R.id.relocate;
	public static int remove = R.id.remove;
	public static int removeFromList = R.id.removeFromList;
	/**
	 * These resId-prefixed fields share a prefix with the literal block above but not its source.
	 * resIdAdd, resIdHeader and the rest take their value from R.id, while resIdA through
	 * resIdLowerGa hold fixed numbers. A change in R.id therefore reaches these fields but none of
	 * the literal ones.
	 */
	public static int resIdAdd = R.id.resIdAdd;
	public static int resIdAmount = R.id.resIdAmount;
	public static int resIdBarcode = R.id.resIdBarcode;
	public static int resIdCalendar = R.id.resIdCalendar;
	public static int resIdCategory = R.id.resIdCategory;
	public static int resIdDecrement = R.id.resIdDecrement;
	public static int resIdExpiry = R.id.resIdExpiry;
	public static int resIdHeader = R.id.resIdHeader;
	public static int resIdHelp = R.id.resIdHelp;
	public static int resIdIncrement = R.id.resIdIncrement;
	public static int resIdMarker = R.id.resIdMarker;
	public static int resIdNotes = R.id.resIdNotes;
	public static int resIdOpened = R.id.resIdOpened;
	public static int resIdPrice = R.id.resIdPrice;
	public static int resIdProductName = R.id.resIdProductName;
	public static int resIdQuantity = R.id.resIdQuantity;
	public static int resIdSpeechFab = R.id.resIdSpeechFab;
	public static int resIdStorage = R.id.resIdStorage;
	public static int resIdStore = R.id.resIdStore;
	public static int resIdToolbar = R.id.resIdToolbar;
	public static int resultText = R.id.resultText;
	public static int rowInput = R.id.rowInput;
	public static int rowList = R.id.rowList;
	public static int rowText = R.id.rowText;
	public static int saveButton = R.id.saveButton;
	public static int scannerFlashButton = R.id.scannerFlashButton;
	public static int scannerPreview = R.id.scannerPreview;
	public static int scannerZoomButton = R.id.scannerZoomButton;
	public static int selectButton = R.id.selectButton;
	public static int showPhoto = R.id.showPhoto;
	/**
	 * Like the mode names, sideGroup is listed beside sideLeft, sideNone, sideNoneChoice, sideOne,
	 * sideRight and sideTwo by spelling alone, with no grouping expressed in this class.
	 */
	public static int sideGroup = R.id.sideGroup;
	public static int sideLeft = R.id.sideLeft;
	public static int sideNone = R.id.sideNone;
	public static int sideNoneChoice = R.id.sideNoneChoice;
	public static int sideOne = R.id.sideOne;
	public static int sideRight = R.id.sideRight;
	public static int sideTwo = R.id.sideTwo;
	public static int slotButton = R.id.slotButton;
	public static int speechFab = R.id.speechFab;
	public static int statisticCode = R.id.statisticCode;
	public static int statisticKey = R.id.statisticKey;
	public static int statisticName = R.id.statisticName;
	public static int statisticNote = R.id.statisticNote;
	public static int statusButton = R.id.statusButton;
	public static int statusText = R.id.statusText;
	/**
	 * The switch-prefixed fields form the longest single-prefix run among the R.id-backed fields:
	 * 67 of them, from switchActionBar to switchWarnings. Each is read from R.id like its
	 * neighbours.
	 */
	public static int switchActionBar = R.id.switchActionBar;
	public static int switchAutoAdd = R.id.switchAutoAdd;
	public static int switchAutoBook = R.id.switchAutoBook;
	public static int switchBackgroundImage = R.id.switchBackgroundImage;
	public static int switchBranchCheck = R.id.switchBranchCheck;
	public static int switchCategories = R.id.switchCategories;
	public static int switchColors = R.id.switchColors;
	public static int switchCompactView = R.id.switchCompactView;
	public static int switchConfirmDelete = R.id.switchConfirmDelete;
	public static int switchConfirmExit = R.id.switchConfirmExit;
	public static int switchCoupled = R.id.switchCoupled;
	public static int switchDarkTheme = R.id.switchDarkTheme;
	public static int switchDate = R.id.switchDate;
	public static int switchDateWarning = R.id.switchDateWarning;
	public static int switchDetails = R.id.switchDetails;
	public static int switchEnglishUnits = R.id.switchEnglishUnits;
	public static int switchFavoriteEntries = R.id.switchFavoriteEntries;
	public static int switchFavorites = R.id.switchFavorites;
	public static int switchFlash = R.id.switchFlash;
	public static int switchForms = R.id.switchForms;
	public static int switchFullScreen = R.id.switchFullScreen;
	public static int switchGroupByCategory = R.id.switchGroupByCategory;
	public static int switchHints = R.id.switchHints;
	public static int switchImages = R.id.switchImages;
	public static int switchInvertAll = R.id.switchInvertAll;
	public static int switchInvertOrder = R.id.switchInvertOrder;
	public static int switchKeepScreenOn = R.id.switchKeepScreenOn;
	public static int switchLargeFont = R.id.switchLargeFont;
	public static int switchLocalProducts = R.id.switchLocalProducts;
	public static int switchLocations = R.id.switchLocations;
	public static int switchManual = R.id.switchManual;
	public static int switchMirror = R.id.switchMirror;
	public static int switchMultiCode = R.id.switchMultiCode;
	public static int switchMultiCodeConfirm = R.id.switchMultiCodeConfirm;
	public static int switchMultiCodeScan = R.id.switchMultiCodeScan;
	public static int switchMultiCodeSort = R.id.switchMultiCodeSort;
	public static int switchMultiCodeSum = R.id.switchMultiCodeSum;
	public static int switchNotes = R.id.switchNotes;
	public static int switchPhoto = R.id.switchPhoto;
	public static int switchPhotos = R.id.switchPhotos;
	public static int switchPrice = R.id.switchPrice;
	public static int switchProducts = R.id.switchProducts;
	public static int switchRememberFilter = R.id.switchRememberFilter;
	public static int switchRememberRow = R.id.switchRememberRow;
	public static int switchRememberTab = R.id.switchRememberTab;
	public static int switchRounding = R.id.switchRounding;
	public static int switchScan = R.id.switchScan;
	public static int switchScanAdd = R.id.switchScanAdd;
	public static int switchScanEdit = R.id.switchScanEdit;
	public static int switchScanEvaluate = R.id.switchScanEvaluate;
	public static int switchScanShopping = R.id.switchScanShopping;
	public static int switchScanSound = R.id.switchScanSound;
	public static int switchScanSubtract = R.id.switchScanSubtract;
	public static int switchScanView = R.id.switchScanView;
	public static int switchSearchField = R.id.switchSearchField;
	public static int switchShoppingList = R.id.switchShoppingList;
	public static int switchShowEmpty = R.id.switchShowEmpty;
	public static int switchShowHistory = R.id.switchShowHistory;
	public static int switchShowTotals = R.id.switchShowTotals;
	public static int switchSortAscending = R.id.switchSortAscending;
	public static int switchSortByName = R.id.switchSortByName;
	public static int switchSound = R.id.switchSound;
	public static int switchStar = R.id.switchStar;
	public static int switchStartScreen = R.id.switchStartScreen;
	public static int switchUnits = R.id.switchUnits;
	public static int switchVibrate = R.id.switchVibrate;
	public static int switchWarnings = R.id.switchWarnings;
	/**
	 * syncButton through writeButton close the list. A field added after writeButton would still
	 * compile, but it would break the text order the rest of this block follows.
	 */
	public static int syncButton = R.id.syncButton;
	public static int textBarcode = R.id.textBarcode;
	public static int textField = R.id.textField;
	public static int textFooter = R.id.textFooter;
	public static int textNumber = R.id.textNumber;
	public static int textTestOutput = R.id.textTestOutput;
	public static int toolbar = R.id.toolbar;
	/**
	 * typeButton1 to typeButton20 complete the sets of twenty. Like the extra sets, and unlike
	 * amountField and nameField, this set has no unnumbered field.
	 */
	public static int typeButton1 = R.id.typeButton1;
	public static int typeButton10 = R.id.typeButton10;
	public static int typeButton11 = R.id.typeButton11;
	public static int typeButton12 = R.id.typeButton12;
	public static int typeButton13 = R.id.typeButton13;
	public static int typeButton14 = R.id.typeButton14;
	public static int typeButton15 = R.id.typeButton15;
	public static int typeButton16 = R.id.typeButton16;
	public static int typeButton17 = R.id.typeButton17;
	public static int typeButton18 = R.id.typeButton18;
	public static int typeButton19 = R.id.typeButton19;
	public static int typeButton2 = R.id.typeButton2;
	public static int typeButton20 = R.id.typeButton20;
	public static int typeButton3 = R.id.typeButton3;
	public static int typeButton4 = R.id.typeButton4;
	public static int typeButton5 = R.id.typeButton5;
	public static int typeButton6 = R.id.typeButton6;
	public static int typeButton7 = R.id.typeButton7;
	public static int typeButton8 = R.id.typeButton8;
	public static int typeButton9 = R.id.typeButton9;
	public static int voiceButton = R.id.voiceButton;
	public static int webPageButton = R.id.webPageButton;
	/**
	 * writeButton is the last member, so the class holds nothing but static ints. It declares no
	 * constructor, and its abstract modifier stops direct instantiation while still allowing
	 * subclasses.
	 */
	public static int writeButton = R.id.writeButton;
}
