/*
 * Maps a float input to one row of a fixed lookup table. The value is scaled by ten and truncated
 * to an int bucket. A switch over buckets 0 through 49, plus a catch-all, then writes ten named
 * Float values into one static HashMap and returns it. That shared map is the only state: every
 * call overwrites its ten entries, so a map reference a caller got earlier shows whatever the
 * latest call loaded. Each row holds five low/high pairs, and for every key the low of one bucket
 * equals the high of the bucket below it, so the rows join end to end from zero upward.
 */
package com.selmeria.auto.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state; all members are static, so callers work through loadParams and the shared
 * params map rather than by creating objects.
 */
public class CalcParamTable {
    /**
     * One map shared by every caller and every call; it is public and mutable, so any code can
     * read or change it directly. Each loadParams call puts the same ten keys (CalcKH, CalcKL,
     * CatAH, CatAL, CatBH, CatBL, CatA2H, CatA2L, CatB2H, CatB2L), replacing their old values, and
     * never removes entries, so any extra key put by other code stays. Values are boxed Float; put
     * autoboxes the float literals in the switch.
     */
    public static Map<String, Float>params = new HashMap<>();

    // Fills the shared table with the threshold set for the value's 0.1-wide bucket and returns it.
    public static Map loadParams(float kValue)
    {
        // Scaling by ten and casting truncates toward zero rather than rounding: 2.37f gives 23.7
        // and key 23, 0.99f gives 9.9 and key 9, and -0.05f gives -0.5 and key 0. The product is a
        // float, so an input written exactly at a bucket edge is placed by the rounded product.
        // NaN casts to 0 and loads bucket 0; the infinities and floats beyond int range clamp to
        // Integer.MIN_VALUE or Integer.MAX_VALUE and reach the default row.
        int key = (int)(kValue*10);
        // Every key from 0 through 49 has its own case, so inputs above -0.1 and below 5.0 each
        // get a distinct row. The cases are not written in key order (7 down to 3, then 1, 0 and 2
        // come after 49), but switch matching does not depend on that order. Any other key,
        // meaning inputs of 5.0 and above or of -0.1 and below, takes the default row.
        switch (key)
        {
            // Row for inputs 0.8 to under 0.9. Every row uses this layout: CalcKL and CalcKH are
            // the bucket's own edges, key/10 and (key+1)/10, and the four Cat pairs give the low
            // and high ends of a range for that bucket. CatA2 and CatB2 use a larger scale than
            // CatA and CatB. Here CatAL 0.68, CatBL 0.72, CatA2L 25.4 and CatB2L 26.4 equal the
            // highs of the key 7 row.
            case 8:
                params.put("CalcKH", 0.9f);
                params.put("CalcKL", 0.8f);
                params.put("CatAH", 0.76f);
                params.put("CatAL", 0.68f);
                params.put("CatBH", 0.79f);
                params.put("CatBL", 0.72f);
                params.put("CatA2H", 27.7f);
                params.put("CatA2L", 25.4f);
                params.put("CatB2H", 28.7f);
                params.put("CatB2L", 26.4f);
                // Without this break, execution would fall through into the next case, whose puts
                // would overwrite this row with the next bucket's values; every case relies on its
                // own break.
                break;

            // Inputs 0.9 to under 1.0. Its lows (0.76, 0.79, 27.7, 28.7) are the highs written by
            // case 8 just above, the same link each row keeps with the row for the key one lower.
            case 9:
                params.put("CalcKH", 1f);
                params.put("CalcKL", 0.9f);
                params.put("CatAH", 0.83f);
                params.put("CatAL", 0.76f);
                params.put("CatBH", 0.86f);
                params.put("CatBL", 0.79f);
                params.put("CatA2H", 29.9f);
                params.put("CatA2L", 27.7f);
                params.put("CatB2H", 30.9f);
                params.put("CatB2L", 28.7f);
                break;

            // Inputs 1.0 to under 1.1; for example 1.05f gives 10.5 and key 10, and CalcKL 1f and
            // CalcKH 1.1 bracket the input itself.
            case 10:
                params.put("CalcKH", 1.1f);
                params.put("CalcKL", 1f);
                params.put("CatAH", 0.9f);
                params.put("CatAL", 0.83f);
                params.put("CatBH", 0.93f);
                params.put("CatBL", 0.86f);
                params.put("CatA2H", 32.1f);
                params.put("CatA2L", 29.9f);
                params.put("CatB2H", 32.9f);
                params.put("CatB2L", 30.9f);
                break;

            case 11:
                params.put("CalcKH", 1.2f);
                params.put("CalcKL", 1.1f);
                params.put("CatAH", 0.97f);
                params.put("CatAL", 0.9f);
                params.put("CatBH", 1f);
                params.put("CatBL", 0.93f);
                params.put("CatA2H", 34.1f);
                params.put("CatA2L", 32.1f);
                params.put("CatB2H", 34.7f);
                params.put("CatB2L", 32.9f);
                break;
            // Inputs 1.2 to under 1.3. The CalcK pair moves by 0.1 per row, but the Cat pairs have
            // uneven widths, here 0.07 for CatA (0.97 to 1.04) and 0.06 for CatB (1.00 to 1.06),
            // so their values come from the table and not from the key.
            case 12:
                params.put("CalcKH", 1.3f);
                params.put("CalcKL", 1.2f);
                params.put("CatAH", 1.04f);
                params.put("CatAL", 0.97f);
                params.put("CatBH", 1.06f);
                params.put("CatBL", 1f);
                params.put("CatA2H", 36.0f);
                params.put("CatA2L", 34.1f);
                params.put("CatB2H", 36.5f);
                params.put("CatB2L", 34.7f);
                break;
            case 13:
                params.put("CalcKH", 1.4f);
                params.put("CalcKL", 1.3f);
                params.put("CatAH", 1.11f);
                params.put("CatAL", 1.04f);
                params.put("CatBH", 1.12f);
                params.put("CatBL", 1.06f);
                params.put("CatA2H", 37.9f);
                params.put("CatA2L", 36.0f);
                params.put("CatB2H", 38.1f);
                params.put("CatB2L", 36.5f);
                break;
            // Inputs 1.4 to under 1.5; this is the only row where the A and B highs coincide, with
            // CatAH and CatBH both 1.18 and CatA2H and CatB2H both 39.7. In rows 2 through 13 each
            // B high is larger than the matching A high, and from row 15 through row 49 each A
            // high is the larger one.
            case 14:
                params.put("CalcKH", 1.5f);
                params.put("CalcKL", 1.4f);
                params.put("CatAH", 1.18f);
                params.put("CatAL", 1.11f);
                params.put("CatBH", 1.18f);
                params.put("CatBL", 1.12f);
                params.put("CatA2H", 39.7f);
                params.put("CatA2L", 37.9f);
                params.put("CatB2H", 39.7f);
                params.put("CatB2L", 38.1f);
                break;
            // Inputs 1.5 to under 1.6. Because row 14 has equal A and B highs, this row's lows are
            // equal too: CatAL and CatBL are both 1.18, and CatA2L and CatB2L are both 39.7.
            case 15:
                params.put("CalcKH", 1.6f);
                params.put("CalcKL", 1.5f);
                params.put("CatAH", 1.25f);
                params.put("CatAL", 1.18f);
                params.put("CatBH", 1.23f);
                params.put("CatBL", 1.18f);
                params.put("CatA2H", 41.5f);
                params.put("CatA2L", 39.7f);
                params.put("CatB2H", 41.1f);
                params.put("CatB2L", 39.7f);
                break;
            case 16:
                params.put("CalcKH", 1.7f);
                params.put("CalcKL", 1.6f);
                params.put("CatAH", 1.31f);
                params.put("CatAL", 1.25f);
                params.put("CatBH", 1.29f);
                params.put("CatBL", 1.23f);
                params.put("CatA2H", 43.1f);
                params.put("CatA2L", 41.5f);
                params.put("CatB2H", 42.5f);
                params.put("CatB2L", 41.1f);
                break;
            case 17:
                params.put("CalcKH", 1.8f);
                params.put("CalcKL", 1.7f);
                params.put("CatAH", 1.38f);
                params.put("CatAL", 1.31f);
                params.put("CatBH", 1.34f);
                params.put("CatBL", 1.29f);
                params.put("CatA2H", 44.7f);
                params.put("CatA2L", 43.1f);
                params.put("CatB2H", 43.8f);
                params.put("CatB2L", 42.5f);
                break;
            case 18:
                params.put("CalcKH", 1.9f);
                params.put("CalcKL", 1.8f);
                params.put("CatAH", 1.45f);
                params.put("CatAL", 1.38f);
                params.put("CatBH", 1.39f);
                params.put("CatBL", 1.34f);
                params.put("CatA2H", 46.3f);
                params.put("CatA2L", 44.7f);
                params.put("CatB2H", 45.0f );
                params.put("CatB2L", 43.8f);
                break;
            case 19:
                params.put("CalcKH", 2f);
                params.put("CalcKL", 1.9f);
                params.put("CatAH", 1.51f);
                params.put("CatAL", 1.45f);
                params.put("CatBH", 1.44f);
                params.put("CatBL", 1.39f);
                params.put("CatA2H", 47.8f);
                params.put("CatA2L", 46.3f);
                params.put("CatB2H", 46.1f);
                params.put("CatB2L", 45.0f);
                break;
            // Inputs 2.0 to under 2.1; for example 2.05f gives 20.5 and key 20, which loads CatA
            // 1.51 to 1.58 and CatA2 47.8 to 49.2.
            case 20:
                params.put("CalcKH", 2.1f);
                params.put("CalcKL", 2f);
                params.put("CatAH", 1.58f);
                params.put("CatAL", 1.51f);
                params.put("CatBH", 1.49f);
                params.put("CatBL", 1.44f);
                params.put("CatA2H", 49.2f);
                params.put("CatA2L", 47.8f);
                params.put("CatB2H", 47.2f);
                params.put("CatB2L", 46.1f);
                break;
            case 21:
                params.put("CalcKH", 2.2f);
                params.put("CalcKL", 2.1f);
                params.put("CatAH", 1.64f);
                params.put("CatAL", 1.58f);
                params.put("CatBH", 1.53f);
                params.put("CatBL", 1.49f);
                params.put("CatA2H", 50.6f);
                params.put("CatA2L", 49.2f);
                params.put("CatB2H", 48.2f);
                params.put("CatB2L", 47.2f);
                break;
            case 22:
                params.put("CalcKH", 2.3f);
                params.put("CalcKL", 2.2f);
                params.put("CatAH", 1.71f);
                params.put("CatAL", 1.64f);
                params.put("CatBH", 1.58f);
                params.put("CatBL", 1.53f);
                params.put("CatA2H", 52.0f);
                params.put("CatA2L", 50.6f);
                params.put("CatB2H", 49.2f);
                params.put("CatB2L", 48.2f);
                break;
            case 23:
                params.put("CalcKH", 2.4f);
                params.put("CalcKL", 2.3f);
                params.put("CatAH", 1.77f);
                params.put("CatAL", 1.71f);
                params.put("CatBH", 1.62f);
                params.put("CatBL", 1.58f);
                params.put("CatA2H", 53.3f);
                params.put("CatA2L", 52.0f);
                params.put("CatB2H", 50.1f);
                params.put("CatB2L", 49.2f);
                break;
            case 24:
                params.put("CalcKH", 2.5f);
                params.put("CalcKL", 2.4f);
                params.put("CatAH", 1.84f);
                params.put("CatAL", 1.77f);
                params.put("CatBH", 1.66f);
                params.put("CatBL", 1.62f);
                params.put("CatA2H", 54.6f);
                params.put("CatA2L", 53.3f);
                params.put("CatB2H", 51.0f);
                params.put("CatB2L", 50.1f);
                break;
            case 25:
                params.put("CalcKH", 2.6f);
                params.put("CalcKL", 2.5f);
                params.put("CatAH", 1.9f);
                params.put("CatAL", 1.84f);
                params.put("CatBH", 1.7f);
                params.put("CatBL", 1.66f);
                params.put("CatA2H", 55.8f);
                params.put("CatA2L", 54.6f);
                params.put("CatB2H", 51.9f);
                params.put("CatB2L", 51.0f);
                break;
            case 26:
                params.put("CalcKH", 2.7f);
                params.put("CalcKL", 2.6f);
                params.put("CatAH", 1.96f);
                params.put("CatAL", 1.9f);
                params.put("CatBH", 1.74f);
                params.put("CatBL", 1.7f);
                params.put("CatA2H", 57.0f);
                params.put("CatA2L", 55.8f);
                params.put("CatB2H", 52.7f);
                params.put("CatB2L", 51.9f);
                break;
            case 27:
                params.put("CalcKH", 2.8f);
                params.put("CalcKL", 2.7f);
                params.put("CatAH", 2.03f);
                params.put("CatAL", 1.96f);
                params.put("CatBH", 1.78f);
                params.put("CatBL", 1.74f);
                params.put("CatA2H", 58.1f);
                params.put("CatA2L", 57.0f);
                params.put("CatB2H", 53.5f);
                params.put("CatB2L", 52.7f);
                break;
            case 28:
                params.put("CalcKH", 2.9f);
                params.put("CalcKL", 2.8f);
                params.put("CatAH", 2.09f);
                params.put("CatAL", 2.03f);
                params.put("CatBH", 1.82f);
                params.put("CatBL", 1.78f);
                params.put("CatA2H", 59.3f);
                params.put("CatA2L", 58.1f);
                params.put("CatB2H", 54.2f);
                params.put("CatB2L", 53.5f);
                break;
            case 29:
                params.put("CalcKH", 3f);
                params.put("CalcKL", 2.9f);
                params.put("CatAH", 2.15f);
                params.put("CatAL", 2.09f);
                params.put("CatBH", 1.86f);
                params.put("CatBL", 1.82f);
                params.put("CatA2H", 60.3f);
                params.put("CatA2L", 59.3f);
                params.put("CatB2H", 55.0f);
                params.put("CatB2L", 54.2f);
                break;
            // Inputs 3.0 to under 3.1. The pairs here are narrower than in the low rows: CatA2
            // spans 1.1 (60.3 to 61.4) against 2.9 in row 4, and CatB2 spans 0.7 against 3.1
            // there.
            case 30:
                params.put("CalcKH", 3.1f);
                params.put("CalcKL", 3f);
                params.put("CatAH", 2.21f);
                params.put("CatAL", 2.15f);
                params.put("CatBH", 1.89f);
                params.put("CatBL", 1.86f);
                params.put("CatA2H", 61.4f);
                params.put("CatA2L", 60.3f);
                params.put("CatB2H", 55.7f);
                params.put("CatB2L", 55.0f);
                break;
            case 31:
                params.put("CalcKH", 3.2f);
                params.put("CalcKL", 3.1f);
                params.put("CatAH", 2.28f);
                params.put("CatAL", 2.21f);
                params.put("CatBH", 1.93f);
                params.put("CatBL", 1.89f);
                params.put("CatA2H", 62.4f);
                params.put("CatA2L", 61.4f);
                params.put("CatB2H", 56.3f);
                params.put("CatB2L", 55.7f);
                break;
            case 32:
                params.put("CalcKH", 3.3f);
                params.put("CalcKL", 3.2f);
                params.put("CatAH", 2.34f);
                params.put("CatAL", 2.28f);
                params.put("CatBH", 1.97f);
                params.put("CatBL", 1.93f);
                params.put("CatA2H", 63.4f);
                params.put("CatA2L", 62.4f);
                params.put("CatB2H", 57.0f);
                params.put("CatB2L", 56.3f);
                break;
            case 33:
                params.put("CalcKH", 3.4f);
                params.put("CalcKL", 3.3f);
                params.put("CatAH", 2.4f);
                params.put("CatAL", 2.34f);
                params.put("CatBH", 2f);
                params.put("CatBL", 1.97f);
                params.put("CatA2H", 64.3f);
                params.put("CatA2L", 63.4f);
                params.put("CatB2H", 57.7f);
                params.put("CatB2L", 57.0f);
                break;
            case 34:
                params.put("CalcKH", 3.5f);
                params.put("CalcKL", 3.4f);
                params.put("CatAH", 2.46f);
                params.put("CatAL", 2.4f);
                params.put("CatBH", 2.04f);
                params.put("CatBL", 2f);
                params.put("CatA2H", 65.3f);
                params.put("CatA2L", 64.3f);
                params.put("CatB2H", 58.3f);
                params.put("CatB2L", 57.7f);
                break;
            case 35:
                params.put("CalcKH", 3.6f);
                params.put("CalcKL", 3.5f);
                params.put("CatAH", 2.52f);
                params.put("CatAL", 2.46f);
                params.put("CatBH", 2.07f);
                params.put("CatBL", 2.04f);
                params.put("CatA2H", 66.2f);
                params.put("CatA2L", 65.3f);
                params.put("CatB2H", 59.0f);
                params.put("CatB2L", 58.3f);
                break;
            case 36:
                params.put("CalcKH", 3.7f);
                params.put("CalcKL", 3.6f);
                params.put("CatAH", 2.58f);
                params.put("CatAL", 2.52f);
                params.put("CatBH", 2.11f);
                params.put("CatBL", 2.07f);
                params.put("CatA2H", 67.0f);
                params.put("CatA2L", 66.2f);
                params.put("CatB2H", 59.6f);
                params.put("CatB2L", 59.0f);
                break;
            case 37:
                params.put("CalcKH", 3.8f);
                params.put("CalcKL", 3.7f);
                params.put("CatAH", 2.64f);
                params.put("CatAL", 2.58f);
                params.put("CatBH", 2.15f);
                params.put("CatBL", 2.11f);
                params.put("CatA2H", 67.9f);
                params.put("CatA2L", 67.0f);
                params.put("CatB2H", 60.2f);
                params.put("CatB2L", 59.6f);
                break;
            case 38:
                params.put("CalcKH", 3.9f);
                params.put("CalcKL", 3.8f);
                params.put("CatAH", 2.7f);
                params.put("CatAL", 2.64f);
                params.put("CatBH", 2.18f);
                params.put("CatBL", 2.15f);
                params.put("CatA2H", 68.7f);
                params.put("CatA2L", 67.9f);
                params.put("CatB2H", 60.9f);
                params.put("CatB2L", 60.2f);
                break;
            case 39:
                params.put("CalcKH", 4.0f);
                params.put("CalcKL", 3.9f);
                params.put("CatAH", 2.76f);
                params.put("CatAL", 2.7f);
                params.put("CatBH", 2.22f);
                params.put("CatBL", 2.18f);
                params.put("CatA2H", 69.5f);
                params.put("CatA2L", 68.7f);
                params.put("CatB2H", 61.5f);
                params.put("CatB2L", 60.9f);
                break;
            // Inputs 4.0 to under 4.1; 4.0f times 10 is exactly 40, so the value 4.0 opens this
            // row rather than closing row 39.
            case 40:
                params.put("CalcKH", 4.1f);
                params.put("CalcKL", 4.0f);
                params.put("CatAH", 2.82f);
                params.put("CatAL", 2.76f);
                params.put("CatBH", 2.26f);
                params.put("CatBL", 2.22f);
                params.put("CatA2H", 70.3f);
                params.put("CatA2L", 69.5f);
                params.put("CatB2H", 62.1f);
                params.put("CatB2L", 61.5f);
                break;
            case 41:
                params.put("CalcKH", 4.2f);
                params.put("CalcKL", 4.1f);
                params.put("CatAH", 2.88f);
                params.put("CatAL", 2.82f);
                params.put("CatBH", 2.3f);
                params.put("CatBL", 2.26f);
                params.put("CatA2H", 71.0f);
                params.put("CatA2L", 70.3f);
                params.put("CatB2H", 62.7f);
                params.put("CatB2L", 62.1f);
                break;
            case 42:
                params.put("CalcKH", 4.3f);
                params.put("CalcKL", 4.2f);
                params.put("CatAH", 2.94f);
                params.put("CatAL", 2.88f);
                params.put("CatBH", 2.34f);
                params.put("CatBL", 2.3f);
                params.put("CatA2H", 71.8f);
                params.put("CatA2L", 71.0f);
                params.put("CatB2H", 63.4f);
                params.put("CatB2L", 62.7f);
                break;
            case 43:
                params.put("CalcKH", 4.4f);
                params.put("CalcKL", 4.3f);
                params.put("CatAH", 3f);
                params.put("CatAL", 2.94f);
                params.put("CatBH", 2.38f);
                params.put("CatBL", 2.34f);
                params.put("CatA2H", 72.5f);
                params.put("CatA2L", 71.8f);
                params.put("CatB2H", 64.0f);
                params.put("CatB2L", 63.4f);
                break;
            case 44:
                params.put("CalcKH", 4.5f);
                params.put("CalcKL", 4.4f);
                params.put("CatAH", 3.06f);
                params.put("CatAL", 3f);
                params.put("CatBH", 2.42f);
                params.put("CatBL", 2.38f);
                params.put("CatA2H", 73.2f);
                params.put("CatA2L", 72.5f);
                params.put("CatB2H", 64.6f);
                params.put("CatB2L", 64.0f);
                break;
            case 45:
                params.put("CalcKH", 4.6f);
                params.put("CalcKL", 4.5f);
                params.put("CatAH", 3.12f );
                params.put("CatAL", 3.06f);
                params.put("CatBH", 2.46f);
                params.put("CatBL", 2.42f);
                params.put("CatA2H", 73.8f);
                params.put("CatA2L", 73.2f);
                params.put("CatB2H", 65.3f);
                params.put("CatB2L", 64.6f);
                break;
            case 46:
                params.put("CalcKH", 4.7f);
                params.put("CalcKL", 4.6f);
                params.put("CatAH", 3.18f);
                params.put("CatAL", 3.12f);
                params.put("CatBH", 2.51f);
                params.put("CatBL", 2.46f);
                params.put("CatA2H", 74.5f);
                params.put("CatA2L", 73.8f);
                params.put("CatB2H", 65.9f);
                params.put("CatB2L", 65.3f);
                break;
            case 47:
                params.put("CalcKH", 4.8f);
                params.put("CalcKL", 4.7f);
                params.put("CatAH", 3.24f);
                params.put("CatAL", 3.18f);
                params.put("CatBH", 2.55f);
                params.put("CatBL", 2.51f);
                params.put("CatA2H", 75.1f);
                params.put("CatA2L", 74.5f);
                params.put("CatB2H", 66.6f);
                params.put("CatB2L", 65.9f);
                break;
            case 48:
                params.put("CalcKH", 4.9f);
                params.put("CalcKL", 4.8f);
                params.put("CatAH", 3.29f);
                params.put("CatAL", 3.24f);
                params.put("CatBH", 2.6f);
                params.put("CatBL", 2.55f);
                params.put("CatA2H", 75.8f);
                params.put("CatA2L", 75.1f);
                params.put("CatB2H", 67.3f);
                params.put("CatB2L", 66.6f);
                break;
            // Last regular row, for inputs 4.9 to under 5.0. Its highs (5f, 3.35, 2.65, 76.3,
            // 67.9) reappear as the lows of the default row, so the chain of joined ranges
            // continues into the catch-all.
            case 49:
                params.put("CalcKH", 5f);
                params.put("CalcKL", 4.9f);
                params.put("CatAH", 3.35f);
                params.put("CatAL", 3.29f);
                params.put("CatBH", 2.65f);
                params.put("CatBL", 2.6f);
                params.put("CatA2H", 76.3f);
                params.put("CatA2L", 75.8f);
                params.put("CatB2H", 67.9f);
                params.put("CatB2L", 67.3f);
                break;
            // Rows for keys 7 down to 3 sit here, after row 49, in descending order, but their
            // values still join the rows around them; for example CatA2H 25.4 here is CatA2L of
            // row 8.
            case 7:
                params.put("CalcKH", 0.8f);
                params.put("CalcKL", 0.7f);
                params.put("CatAH", 0.68f);
                params.put("CatAL", 0.61f);
                params.put("CatBH", 0.72f);
                params.put("CatBL", 0.64f);
                params.put("CatA2H", 25.4f);
                params.put("CatA2L", 23.0f);
                params.put("CatB2H", 26.4f);
                params.put("CatB2L", 23.9f);
                break;
            case 6:
                params.put("CalcKH", 0.7f);
                params.put("CalcKL", 0.6f);
                params.put("CatAH", 0.61f);
                params.put("CatAL", 0.53f);
                params.put("CatBH", 0.64f);
                params.put("CatBL", 0.56f);
                params.put("CatA2H", 23.0f);
                params.put("CatA2L", 20.4f);
                params.put("CatB2H", 23.9f);
                params.put("CatB2L", 21.2f);
                break;
            case 5:
                params.put("CalcKH", 0.6f);
                params.put("CalcKL", 0.5f);
                params.put("CatAH", 0.53f);
                params.put("CatAL", 0.46f);
                params.put("CatBH", 0.56f);
                params.put("CatBL", 0.47f);
                params.put("CatA2H", 20.4f);
                params.put("CatA2L", 17.7f);
                params.put("CatB2H", 21.2f);
                params.put("CatB2L", 18.3f);
                break;
            case 4:
                params.put("CalcKH", 0.5f);
                params.put("CalcKL", 0.4f);
                params.put("CatAH", 0.46f);
                params.put("CatAL", 0.38f);
                params.put("CatBH", 0.47f);
                params.put("CatBL", 0.39f);
                params.put("CatA2H", 17.7f);
                params.put("CatA2L", 14.8f);
                params.put("CatB2H", 18.3f);
                params.put("CatB2L", 15.2f);
                break;
            case 3:
                params.put("CalcKH", 0.4f);
                params.put("CalcKL", 0.3f);
                params.put("CatAH", 0.38f);
                params.put("CatAL", 0.29f);
                params.put("CatBH", 0.39f);
                params.put("CatBL", 0.3f);
                params.put("CatA2H", 14.8f);
                params.put("CatA2L", 11.8f);
                params.put("CatB2H", 15.2f);
                params.put("CatB2L", 11.9f);
                break;
            // Row 1 covers 0.1 to under 0.2 and is placed before rows 0 and 2. At this low end the
            // A highs exceed the B highs (0.21 against 0.2, 8.4 against 8.3), unlike rows 2
            // through 13.
            case 1:
                params.put("CalcKH", 0.2f);
                params.put("CalcKL", 0.1f);
                params.put("CatAH", 0.21f);
                params.put("CatAL", 0.12f);
                params.put("CatBH", 0.2f);
                params.put("CatBL", 0.11f);
                params.put("CatA2H", 8.4f);
                params.put("CatA2L", 4.8f);
                params.put("CatB2H", 8.3f);
                params.put("CatB2L", 4.3f);
                break;
            // Bottom row for inputs from 0.0 up to 0.1. It also serves inputs just below zero,
            // down to but not including -0.1, and NaN, since all of these truncate to key 0. Every
            // low here is 0.0, so the joined ranges start at zero.
            case 0:
                params.put("CalcKH", 0.1f);
                params.put("CalcKL", 0.0f);
                params.put("CatAH", 0.12f);
                params.put("CatAL", 0.0f);
                params.put("CatBH", 0.11f);
                params.put("CatBL", 0.0f);
                params.put("CatA2H", 4.8f);
                params.put("CatA2L", 0.0f);
                params.put("CatB2H", 4.3f);
                params.put("CatB2L", 0.0f);
                break;
            // Row 2 covers 0.2 to under 0.3; its lows 0.21, 0.2, 8.4 and 8.3 are the highs of row
            // 1, two cases earlier in the source.
            case 2:
                params.put("CalcKH", 0.3f);
                params.put("CalcKL", 0.2f);
                params.put("CatAH", 0.29f);
                params.put("CatAL", 0.21f);
                params.put("CatBH", 0.3f);
                params.put("CatBL", 0.2f);
                params.put("CatA2H", 11.8f);
                params.put("CatA2L", 8.4f);
                params.put("CatB2H", 11.9f);
                params.put("CatB2L", 8.3f);
                break;
            // Catch-all for keys outside 0 to 49: inputs of 5.0 or more, inputs of -0.1 or less,
            // and the infinities. Its lows continue from row 49, while its highs are 16 for
            // CalcKH, CatAH and CatBH and 100 for CatA2H and CatB2H, so one open-ended row covers
            // everything from 5.0 up. A negative input outside bucket 0 also loads this same top
            // row.
            default:
                params.put("CalcKH", 16f);
                params.put("CalcKL", 5f);
                params.put("CatAH", 16f);
                params.put("CatAL", 3.35f);
                params.put("CatBH", 16f);
                params.put("CatBL", 2.65f);
                params.put("CatA2H", 100f);
                params.put("CatA2L", 76.3f);
                params.put("CatB2H", 100f);
                params.put("CatB2L", 67.9f);
                break;

        }
        // Returns the shared map itself through the raw Map type, so callers must cast each value
        // to Float, and the contents they see change on the next loadParams call. The returned map
        // is never null and always holds the ten keys just written.
        return params;
    }
}
