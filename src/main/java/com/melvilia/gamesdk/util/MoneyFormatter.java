/*
 * Formats an amount in fen as yuan text, dropping trailing zeros after the decimal point.
 */
package com.melvilia.gamesdk.util;

public class MoneyFormatter {


    public static String formatFen(long fen){
        // Zero and negatives give "0". Whole amounts drop decimals (200 gives "2"), a zero last
        // digit gives one decimal (150 gives "1.5") and anything else gives two (155 gives
        // "1.55"). The separator follows the default locale.
        if (fen<=0) return "0";
        if (fen%100==0){
           return  String.format("%d",fen/100);
        }else {
            long fenDigit = fen%10;
            if (fenDigit==0){
                return String.format("%.1f",fen/100.0);
            }else {
                return String.format("%.2f",fen/100.0);
            }
        }
    }
}
