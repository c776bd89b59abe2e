/*
 * Holds public constant int arrays, one per field, that callers read by field name and index, so
 * the position of each value inside an array carries meaning. Within every array the values are in
 * ascending order, with the 0x0101 values before the 0x7f01 ones.
 */
package com.meldaro.mobile.zanlife;

public final class StyleableIds {

    /**
     * Holds 19 consecutive values, so index i is 0x7f010033 + i, and index 18 is 0x7f010045.
     */
    public static final int[] styleableAttrs1 = {
        0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045 };

    public static final int[] styleableAttrs2 = {
        0x010100b3 };

    public static final int[] styleableAttrs3 = {
        0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014 };

    public static final int[] styleableAttrs4 = {
        0x0101013f };

    /**
     * Has zero elements, so reading any index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableAttrs5 = {};

    /**
     * Each value here also appears in styleableAttrs1, at indexes 1, 5, 6, 10 and 12 there, so the
     * two arrays reach the same values at different indexes.
     */
    public static final int[] styleableAttrs6 = {
        0x7f010034, 0x7f010038, 0x7f010039, 0x7f01003d, 0x7f01003f };

    public static final int[] styleableAttrs7 = {
        0x7f010078, 0x7f010079 };

    public static final int[] styleableAttrs8 = {
        0x7f01007b };

    public static final int[] styleableAttrs9 = {
        0x7f010081, 0x7f010082, 0x7f010083 };

    public static final int[] styleableAttrs10 = {
        0x010100e0, 0x01010129, 0x010103a5, 0x7f010084 };

    public static final int[] styleableAttrs11 = {
        0x7f01003c, 0x7f010063, 0x7f010064 };

    public static final int[] styleableAttrs12 = {
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0 };

    /**
     * Holds 17 values and shares five of them, 0x0101000e through 0x010101df, with
     * styleableAttrs12, at indexes 0 to 4 there but at 1, 2, 4, 5 and 6 here.
     */
    public static final int[] styleableAttrs13 = {
        0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e };

    public static final int[] styleableAttrs14 = {
        0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x01010435 };

    /**
     * This is the only field not named styleableAttrsN, and the numbering skips 15, so there is no
     * styleableAttrs15.
     */
    public static final int[] roundedImageView = {
        0x0101011d, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080 };

    public static final int[] styleableAttrs16 = {
        0x0101011f, 0x01010220, 0x01010264, 0x7f010068, 0x7f010069 };

    /**
     * Holds 14 consecutive values, from 0x7f010000 at index 0 through 0x7f01000d at index 13.
     */
    public static final int[] styleableAttrs17 = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d };

    public static final int[] styleableAttrs18 = {
        0x010100af, 0x01010175, 0x01010176, 0x01010262, 0x010102ac, 0x010102ad, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062 };

    public static final int[] styleableAttrs19 = {
        0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a };

    public static final int[] styleableAttrs20 = {
        0x010100da, 0x7f010046, 0x7f010047 };

}
