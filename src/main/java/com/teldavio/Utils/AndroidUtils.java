/*
 * Static helpers for an Android version check, price arithmetic and two-decimal formatting, text
 * shortening and splitting "HH:MM" times.
 */
package com.teldavio.Utils;

import android.os.Build;

import java.util.Random;

public final class AndroidUtils {
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Takes a percentage off a price string: value "10.00" with discount "20" gives 10 - 2.0 =
     * 8.0, returned as "8.00"; a discount of zero or less returns value unchanged and unformatted.
     */
    public static String calculateDiscountVal(String value,String discount){
        double discountVal = Double.parseDouble(discount);
        double item_price = Double.parseDouble(value);
        if(discountVal > 0){
            double val = (discountVal * item_price)/100;
            double total = item_price - val;
            value = priceFormat(total);
        }
        return value;
    }

    /**
     * Goes through float, so large or very precise values lose digits, then rounds to two
     * decimals; for example 7.5 becomes "7.50".
     */
    public static String priceFormat(double price) {
        String totalPrice = Double.toString(price);
        float floatPrice = Float.parseFloat(totalPrice);
        return String.format("%.02f", floatPrice);
    }

    public static String priceFormat(String price) {
        float floatPrice = Float.parseFloat(price);
        return String.format("%.02f", floatPrice);
    }

    /**
     * Texts longer than 40 characters are cut to 40 and get "..." appended, so a result is at most
     * 43 characters.
     */
    public static String txtLength(String txt){
        String str = txt;
        int length=40;
        if (txt.length() > length) {
            str = txt.substring(0, length) + "...";
        }
        return str;
    }

    /**
     * Multiplies quantity by unit price; for example 3 and "2.5" give "7.50".
     */
    public static String extraTotal(int qtv,String unitPrice){
        double price = Double.parseDouble(unitPrice);
        return priceFormat(qtv*price);
    }

    /**
     * For "14:30" this returns 14; getCurMin returns 30 for the same input.
     */
    public static int getCurHrs(String time){
        String cur_opt_time[] = time.split(":");
        return Integer.parseInt(cur_opt_time[0]);
    }

    public static int getCurMin(String time){
        String cur_opt_time[] = time.split(":");
        return Integer.parseInt(cur_opt_time[1]);
    }

    /**
     * Returns a value from 0 to 3 inclusive.
     */
    public static int getRandomNumber(){
        Random rand = new Random();
        return rand.nextInt(4);
    }

}
