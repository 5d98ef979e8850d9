/*
 * Four distinct int codes, 0 to 3, held as static constants with no behavior of their own.
 */
package com.melteno.wordjigsaw.settings;

public class GameErrors {

    public static final int MAIN = 0;
    public static final int HINTS = 1;

    public static final int YANDEX_AD = 2;
    public static final int AD_MOB = 3;

}
