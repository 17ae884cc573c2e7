/*
 * Holds two kinds of constants: small int positions and int arrays of larger numeric ids. A
 * position has meaning only when read against the array it was chosen for. The names do not show
 * which position belongs to which array, so any pairing must be checked against an array's length
 * and contents rather than assumed from a shared letter. Every int field is static final with a
 * constant initializer, so javac copies its value into each class that reads it. A changed value
 * therefore takes effect elsewhere only after those classes are recompiled. The arrays are reached
 * by reference at run time.
 */
package app.res;

/**
 * Styleable attribute arrays and the indices of attributes within them.
 */
public final class AttrResources
{
    /**
     * Positions are zero-based, and the same number recurs under many names, so a value such as 5
     * picks a slot only once an array is chosen. For example, slot 5 of styleableA holds
     * 2130969158, while slot 5 of styleableM holds 2130969274.
     */
    public static final int attrA = 5;
    public static final int attrA0 = 0;
    public static final int attrA1 = 7;
    /**
     * From 42 upward, as with 51 here and the top value 62 in attrJ5, a position lies past the end
     * of every array in this class except styleableA4. Its 63 entries allow positions 0 to 62, and
     * reading any shorter array at such a position throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrA5 = 51;
    public static final int attrB = 6;
    public static final int attrB0 = 1;
    public static final int attrB1 = 8;
    public static final int attrB2 = 0;
    /**
     * From attrB3/attrB4 down to attrI3/attrI4, the fields ending in 3 and 4 carry equal values in
     * pairs, 0 through 7. Each is still its own field, so changing one leaves its partner as it
     * was. The pairing stops at attrK3 = 0 against attrK4 = 9.
     */
    public static final int attrB3 = 0;
    public static final int attrB4 = 0;
    public static final int attrB5 = 52;
    public static final int attrC = 7;
    public static final int attrC0 = 2;
    public static final int attrC1 = 9;
    public static final int attrC2 = 1;
    public static final int attrC3 = 1;
    public static final int attrC4 = 1;
    /**
     * The suffix-5 values skip 53 and 54 between attrB5 = 52 and this field, and no constant in
     * this class holds either of those two positions.
     */
    public static final int attrC5 = 55;
    public static final int attrD = 8;
    public static final int attrD0 = 3;
    public static final int attrD1 = 10;
    public static final int attrD3 = 2;
    public static final int attrD4 = 2;
    public static final int attrD5 = 56;
    public static final int attrE = 9;
    public static final int attrE0 = 4;
    public static final int attrE1 = 11;
    public static final int attrE2 = 0;
    public static final int attrE3 = 3;
    public static final int attrE4 = 3;
    public static final int attrE5 = 57;
    public static final int attrF = 10;
    public static final int attrF0 = 5;
    public static final int attrF1 = 12;
    public static final int attrF2 = 1;
    public static final int attrF3 = 4;
    public static final int attrF4 = 4;
    public static final int attrF5 = 58;
    public static final int attrG = 11;
    public static final int attrG0 = 6;
    public static final int attrG1 = 13;
    public static final int attrG2 = 2;
    public static final int attrG3 = 5;
    public static final int attrG4 = 5;
    public static final int attrG5 = 59;
    public static final int attrH1 = 14;
    public static final int attrH3 = 6;
    public static final int attrH4 = 6;
    public static final int attrH5 = 60;
    public static final int attrI = 3;
    public static final int attrI0 = 0;
    public static final int attrI1 = 15;
    public static final int attrI2 = 0;
    public static final int attrI3 = 7;
    public static final int attrI4 = 7;
    public static final int attrI5 = 61;
    public static final int attrJ0 = 1;
    public static final int attrJ1 = 16;
    public static final int attrJ2 = 1;
    public static final int attrJ4 = 8;
    public static final int attrJ5 = 62;
    /**
     * attrK through attrZ count up from 0 to 15 without a gap. Position 15 needs an array of at
     * least 16 entries, which here means styleableK4, styleableR0, styleableS1, styleableN2,
     * styleableJ3Upper, styleableJUpper or styleableA4.
     */
    public static final int attrK = 0;
    public static final int attrK1 = 19;
    public static final int attrK2 = 2;
    public static final int attrK3 = 0;
    public static final int attrK4 = 9;
    public static final int attrL = 1;
    public static final int attrL0 = 0;
    public static final int attrL1 = 20;
    public static final int attrL3 = 1;
    public static final int attrL4 = 10;
    /**
     * attrL5, attrM5 and attrN5 hold 0, 1 and 2, far below the other suffix-5 names, which run
     * from 25 at attra5 to 62 at attrJ5. A shared suffix says nothing about a value's range.
     */
    public static final int attrL5 = 0;
    public static final int attrM = 2;
    public static final int attrM0 = 1;
    public static final int attrM2 = 0;
    public static final int attrM3 = 2;
    public static final int attrM4 = 11;
    public static final int attrM5 = 1;
    public static final int attrN = 3;
    public static final int attrN0 = 2;
    public static final int attrN1 = 0;
    public static final int attrN3 = 3;
    public static final int attrN4 = 12;
    public static final int attrN5 = 2;
    public static final int attrO = 4;
    public static final int attrO1 = 1;
    public static final int attrO2 = 0;
    public static final int attrO3 = 4;
    public static final int attrO4 = 13;
    public static final int attrP = 5;
    public static final int attrP0 = 0;
    public static final int attrP1 = 2;
    public static final int attrP2 = 1;
    public static final int attrP3 = 5;
    public static final int attrP4 = 14;
    public static final int attrQ = 6;
    public static final int attrQ0 = 1;
    public static final int attrQ2 = 2;
    public static final int attrQ3 = 6;
    public static final int attrQ4 = 15;
    public static final int attrR = 7;
    public static final int attrR1 = 1;
    public static final int attrR2 = 3;
    public static final int attrR3 = 7;
    public static final int attrR4 = 16;
    public static final int attrS = 8;
    public static final int attrS0 = 0;
    public static final int attrS1 = 2;
    public static final int attrS2 = 4;
    public static final int attrS3 = 8;
    public static final int attrS4 = 17;
    public static final int attrT = 9;
    public static final int attrT0 = 1;
    public static final int attrT1 = 3;
    public static final int attrT2 = 5;
    public static final int attrT3 = 9;
    public static final int attrT4 = 18;
    public static final int attrU = 10;
    public static final int attrU0 = 2;
    public static final int attrU1 = 4;
    public static final int attrU2 = 6;
    public static final int attrU3 = 10;
    public static final int attrU4 = 19;
    public static final int attrV = 11;
    public static final int attrV0 = 3;
    public static final int attrV1 = 6;
    public static final int attrV2 = 7;
    public static final int attrV3 = 11;
    public static final int attrV4 = 20;
    public static final int attrW = 12;
    public static final int attrW0 = 4;
    public static final int attrW1 = 7;
    public static final int attrW2 = 8;
    public static final int attrW3 = 12;
    public static final int attrW4 = 21;
    public static final int attrX = 13;
    public static final int attrX0 = 5;
    public static final int attrX1 = 8;
    public static final int attrX2 = 9;
    public static final int attrX3 = 13;
    public static final int attrX4 = 22;
    public static final int attrY = 14;
    public static final int attrY0 = 6;
    public static final int attrY1 = 9;
    public static final int attrY2 = 10;
    public static final int attrY3 = 14;
    public static final int attrY4 = 23;
    public static final int attrZ = 15;
    public static final int attrZ0 = 7;
    public static final int attrZ2 = 11;
    public static final int attrZ3 = 15;
    public static final int attrZ4 = 24;
    /**
     * attra0 through attrj0 and attra4 through attrj4 match letter by letter, 16 through 25; for
     * example, attre0 and attre4 are both 20. They remain separate fields, so editing one leaves
     * the other unchanged.
     */
    public static final int attra0 = 16;
    public static final int attra1 = 8;
    public static final int attra2 = 0;
    public static final int attra3 = 12;
    public static final int attra4 = 16;
    /**
     * The suffix-5 values rise by exactly one per lowercase letter, from 25 here to 50 at attrz5,
     * and continue at 51 with attrA5.
     */
    public static final int attra5 = 25;
    public static final int attrb = 0;
    public static final int attrb0 = 17;
    public static final int attrb1 = 9;
    public static final int attrb2 = 1;
    public static final int attrb3 = 13;
    public static final int attrb4 = 17;
    public static final int attrb5 = 26;
    public static final int attrc = 1;
    public static final int attrc0 = 18;
    public static final int attrc1 = 10;
    public static final int attrc2 = 2;
    public static final int attrc3 = 14;
    public static final int attrc4 = 18;
    public static final int attrc5 = 27;
    public static final int attrd = 2;
    public static final int attrd0 = 19;
    public static final int attrd1 = 11;
    public static final int attrd2 = 3;
    public static final int attrd3 = 15;
    public static final int attrd4 = 19;
    public static final int attrd5 = 28;
    public static final int attre = 3;
    public static final int attre0 = 20;
    public static final int attre1 = 12;
    public static final int attre2 = 4;
    public static final int attre3 = 16;
    public static final int attre4 = 20;
    public static final int attre5 = 29;
    public static final int attrf = 4;
    public static final int attrf0 = 21;
    public static final int attrf1 = 15;
    public static final int attrf2 = 5;
    public static final int attrf3 = 17;
    public static final int attrf4 = 21;
    public static final int attrf5 = 30;
    public static final int attrg = 5;
    public static final int attrg0 = 22;
    public static final int attrg1 = 16;
    public static final int attrg2 = 6;
    public static final int attrg3 = 18;
    public static final int attrg4 = 22;
    public static final int attrg5 = 31;
    public static final int attrh = 6;
    public static final int attrh0 = 23;
    public static final int attrh2 = 7;
    public static final int attrh3 = 19;
    public static final int attrh4 = 23;
    public static final int attrh5 = 32;
    public static final int attri = 7;
    public static final int attri0 = 24;
    public static final int attri1 = 0;
    public static final int attri2 = 8;
    public static final int attri3 = 20;
    public static final int attri4 = 24;
    public static final int attri5 = 33;
    public static final int attrj0 = 25;
    public static final int attrj2 = 9;
    public static final int attrj4 = 25;
    public static final int attrj5 = 34;
    /**
     * Several lowercase names without a digit hold 0 (attrb, attrk, attrn, attrv), as does attrK.
     * The value 0 cannot by itself show which slot or array a name is meant for.
     */
    public static final int attrk = 0;
    public static final int attrk0 = 26;
    public static final int attrk1 = 0;
    public static final int attrk3 = 0;
    public static final int attrk5 = 35;
    public static final int attrl = 1;
    public static final int attrl0 = 27;
    public static final int attrl1 = 1;
    public static final int attrl2 = 0;
    public static final int attrl4 = 0;
    public static final int attrl5 = 36;
    public static final int attrm0 = 28;
    public static final int attrm2 = 1;
    public static final int attrm3 = 0;
    public static final int attrm4 = 1;
    public static final int attrm5 = 37;
    public static final int attrn = 0;
    public static final int attrn0 = 29;
    public static final int attrn1 = 0;
    public static final int attrn2 = 2;
    public static final int attrn4 = 2;
    public static final int attrn5 = 38;
    public static final int attro = 1;
    public static final int attro0 = 30;
    public static final int attro1 = 1;
    public static final int attro2 = 3;
    public static final int attro3 = 0;
    public static final int attro4 = 3;
    public static final int attro5 = 39;
    public static final int attrp = 2;
    public static final int attrp0 = 31;
    public static final int attrp1 = 2;
    public static final int attrp2 = 4;
    public static final int attrp4 = 4;
    public static final int attrp5 = 40;
    public static final int attrq = 3;
    public static final int attrq0 = 32;
    public static final int attrq2 = 5;
    public static final int attrq3 = 0;
    public static final int attrq4 = 5;
    public static final int attrq5 = 41;
    public static final int attrr = 4;
    public static final int attrr0 = 33;
    public static final int attrr1 = 0;
    public static final int attrr2 = 6;
    public static final int attrr3 = 1;
    public static final int attrr4 = 6;
    public static final int attrr5 = 42;
    public static final int attrs = 5;
    public static final int attrs0 = 34;
    public static final int attrs2 = 10;
    public static final int attrs3 = 2;
    public static final int attrs4 = 7;
    public static final int attrs5 = 43;
    public static final int attrt = 6;
    public static final int attrt0 = 35;
    public static final int attrt1 = 0;
    public static final int attrt2 = 11;
    public static final int attrt3 = 3;
    public static final int attrt4 = 8;
    public static final int attrt5 = 44;
    public static final int attru0 = 36;
    public static final int attru1 = 1;
    public static final int attru3 = 4;
    public static final int attru4 = 9;
    public static final int attru5 = 45;
    public static final int attrv = 0;
    public static final int attrv0 = 37;
    public static final int attrv1 = 2;
    public static final int attrv2 = 0;
    public static final int attrv3 = 5;
    public static final int attrv4 = 10;
    public static final int attrv5 = 46;
    public static final int attrw = 1;
    /**
     * The suffix-0 values step from 37 at attrv0 to 39 here, so no suffix-0 name holds 38. The run
     * ends at 41 with attry0, a position that exists only in styleableJUpper and styleableA4.
     */
    public static final int attrw0 = 39;
    public static final int attrw1 = 3;
    public static final int attrw2 = 1;
    public static final int attrw3 = 6;
    public static final int attrw4 = 12;
    public static final int attrw5 = 47;
    public static final int attrx = 2;
    public static final int attrx0 = 40;
    public static final int attrx1 = 4;
    public static final int attrx3 = 7;
    public static final int attrx4 = 14;
    public static final int attrx5 = 48;
    public static final int attry = 3;
    public static final int attry0 = 41;
    public static final int attry1 = 5;
    public static final int attry2 = 0;
    public static final int attry3 = 8;
    public static final int attry5 = 49;
    public static final int attrz = 4;
    public static final int attrz1 = 6;
    public static final int attrz2 = 1;
    public static final int attrz3 = 9;
    public static final int attrz4 = 0;
    public static final int attrz5 = 50;
    /**
     * Every array in this class lists its values in ascending numeric order. The index constants
     * carry positions, not these values. This array has 8 entries, so only positions 0 to 7 are
     * valid, and slot 3 holds 2130968906.
     */
    public static final int[] styleableA = new int[] {16842964,16843919,16844096,2130968906,2130968926,2130969158,2130969159,2130969416};
    public static final int[] styleableJ = new int[] {2130969154,2130969155};
    public static final int[] styleableM = new int[] {2130968643,2130968653,2130968655,2130969008,2130969212,2130969274,2130969573};
    /**
     * The same value can sit at a different position in each array that holds it. 2130969369 is at
     * slot 11 here, at slot 0 in styleableA2, at slot 37 in styleableJUpper and at slot 53 in
     * styleableA4, so a position read from one array cannot be reused on another.
     */
    public static final int[] styleableU = new int[] {16843840,2130968651,2130968662,2130968663,2130968664,2130968665,2130968666,2130968668,2130968669,2130968670,2130968988,2130969369,2130969372};
    public static final int[] styleableH = new int[] {16843071,16843072,2130968706,2130968707,2130968708,2130968710,2130968711,2130968712,2130968823,2130968824,2130968826,2130968827,2130968829};
    /**
     * This array has 42 entries, positions 0 to 41. Its first value, 16842804, also opens
     * styleableH2 and styleableK5.
     */
    public static final int[] styleableJUpper = new int[] {16842804,16842901,16842904,16842923,16843039,16843087,16843237,2130968729,2130968730,2130968733,2130968734,2130968736,2130968737,2130968738,2130968740,2130968741,2130968742,2130968743,2130968744,2130968745,2130968746,2130968751,2130968752,2130968753,2130968755,2130968770,2130968771,2130968772,2130968773,2130968774,2130968775,2130968776,2130968917,2130968999,2130969011,2130969015,2130969351,2130969369,2130969372,2130969381,2130969496,2130969505};
    public static final int[] styleableZ0 = new int[] {2130968728,2130968747,2130968748,2130968749,2130969366,2130969387,2130969388};
    public static final int[] styleableH0 = new int[] {2130968766,2130968769};
    public static final int[] styleableK0 = new int[] {2130968767,2130969204,2130969367};
    public static final int[] styleableO0 = new int[] {2130968660,2130968661};
    /**
     * This array has 17 entries, so positions 0 to 16 are valid; slot 16 holds 2130969570.
     */
    public static final int[] styleableR0 = new int[] {16842766,2130968651,2130968652,2130968674,2130968906,2130968917,2130968942,2130968943,2130968999,2130969009,2130969214,2130969327,2130969351,2130969369,2130969372,2130969381,2130969570};
    /**
     * A single entry, so only position 0 is valid. Its value, 2130968660, is also the first entry
     * of styleableO0.
     */
    public static final int[] styleableH1 = new int[] {2130968660};
    public static final int[] styleableJ1 = new int[] {2130969061,2130969162};
    public static final int[] styleableM1 = new int[] {16843017,16843264,2130968985};
    public static final int[] styleableQ1 = new int[] {16843296};
    /**
     * This array has 21 entries, positions 0 to 20; its last two values, 2130969418 and
     * 2130969419, also close styleableK2.
     */
    public static final int[] styleableS1 = new int[] {16842964,16843191,16843192,16843193,16843194,16843237,2130968651,2130968652,2130968839,2130968906,2130969010,2130969012,2130969013,2130969014,2130969016,2130969017,2130969351,2130969369,2130969372,2130969418,2130969419};
    public static final int[] styleableM1Upper = new int[] {2130968727,2130969366,2130969388};
    public static final int[] styleableQ1Upper = new int[] {16843277,2130968864,2130968865,2130968866,2130968867,2130969257,2130969337,2130969599,2130969600,2130969601};
    public static final int[] styleableZ1 = new int[] {16843191,16843192,16843193,16843194,2130969045,2130969054,2130969055,2130969062,2130969063,2130969067};
    public static final int[] styleableK2 = new int[] {16843237,2130968709,2130968729,2130968731,2130968732,2130968733,2130969351,2130969369,2130969372,2130969412,2130969418,2130969419};
    /**
     * styleableU2 and styleableX2 hold the same two values in the same order but are separate
     * array objects. styleableU2 == styleableX2 is false, while java.util.Arrays.equals on them is
     * true.
     */
    public static final int[] styleableU2 = new int[] {2130968704,2130969571};
    public static final int[] styleableX2 = new int[] {2130968704,2130969571};
    public static final int[] styleableA2 = new int[] {2130969369,2130969372};
    public static final int[] styleableD2 = new int[] {16843958,16844159,2130969161};
    public static final int[] styleableH2 = new int[] {16842804,16844159,2130969161};
    public static final int[] styleableL2 = new int[] {2130969253};
    /**
     * This array has 23 entries, so positions 0 to 22 are valid, and slot 22 holds 2130969372.
     */
    public static final int[] styleableN2 = new int[] {16842964,16842973,16843039,2130968906,2130968992,2130969044,2130969046,2130969048,2130969049,2130969050,2130969051,2130969054,2130969055,2130969056,2130969057,2130969058,2130969059,2130969060,2130969064,2130969067,2130969220,2130969369,2130969372};
    public static final int[] styleableJ3 = new int[] {2130969204};
    public static final int[] styleableL3 = new int[] {2130969041};
    public static final int[] styleableN3 = new int[] {2130968667};
    public static final int[] styleableP3 = new int[] {2130968834,2130968835,2130968836,2130968837,2130968838,2130968840,2130968841,2130968842,2130968843,2130968844};
    public static final int[] styleableA3 = new int[] {16843039,2130968611,2130968627,2130968648,2130968651,2130968652,2130968906,2130969210};
    /**
     * This array has 26 entries. Its values run without a break from 2130969434 to 2130969456,
     * then leave out 2130969457 and finish with 2130969458 to 2130969460, so slots 23 to 25 sit
     * one value higher than an unbroken count would give.
     */
    public static final int[] styleableJ3Upper = new int[] {2130969434,2130969435,2130969436,2130969437,2130969438,2130969439,2130969440,2130969441,2130969442,2130969443,2130969444,2130969445,2130969446,2130969447,2130969448,2130969449,2130969450,2130969451,2130969452,2130969453,2130969454,2130969455,2130969456,2130969458,2130969459,2130969460};
    /**
     * With 16 entries, positions 0 to 15, this is the shortest array here that can take position
     * 15, the value of attrZ.
     */
    public static final int[] styleableK4 = new int[] {16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130968974,2130968983,2130969465,2130969500};
    public static final int[] styleableY4 = new int[] {2130969498};
    /**
     * This array has 63 entries, the longest in this class, and it is the only one that can take
     * positions 42 to 62. 2130969369 and 2130969372 sit at slots 53 and 54.
     */
    public static final int[] styleableA4 = new int[] {16842766,16842906,16843088,2130968680,2130968681,2130968682,2130968683,2130968684,2130968685,2130968686,2130968687,2130968688,2130968689,2130968690,2130968845,2130968846,2130968847,2130968848,2130968849,2130968850,2130968909,2130968910,2130968911,2130968912,2130968913,2130968914,2130968918,2130968919,2130968920,2130968921,2130968922,2130968923,2130968924,2130968927,2130968994,2130968995,2130968996,2130968997,2130969002,2130969003,2130969004,2130969005,2130969301,2130969302,2130969303,2130969304,2130969305,2130969314,2130969315,2130969316,2130969323,2130969324,2130969325,2130969369,2130969372,2130969404,2130969405,2130969406,2130969407,2130969408,2130969426,2130969427,2130969428};
    /**
     * This array has three entries, positions 0 to 2. It shares its first value, 16842804, with
     * styleableJUpper and styleableH2.
     */
    public static final int[] styleableK5 = new int[] {16842804,2130968915,2130968916};

}
