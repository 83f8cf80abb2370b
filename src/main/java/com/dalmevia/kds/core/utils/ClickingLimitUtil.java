/*
 * Three independent debounce gates, each with its own static timestamp, return false and record
 * the time when enough milliseconds have passed since the last accepted call.
 */
package com.dalmevia.kds.core.utils;

public class ClickingLimitUtil {
    private static volatile long lastClickingTimestamp = 0;
    public static boolean isClickingTooFast() {
        long now = System.currentTimeMillis();
        // Rejected calls leave the timestamp unchanged, so taps at 0, 1000 and 1600 ms accept the
        // third, measured from 0.
        if (now - lastClickingTimestamp > 1500) {
            lastClickingTimestamp = now;
            return false;
        }
        return true;
    }

    private static volatile long lastAccountClickingTimestamp = 0;
    public static boolean isAccountClickingTooFast(){
        long now = System.currentTimeMillis();
        if(now - lastAccountClickingTimestamp>1500){
            lastAccountClickingTimestamp = now;
            return false;
        }
        return true;
    }


    /**
     * 支付，防誤觸
     */
    private static volatile long lastPaymentClickingTimestamp =0;
    public static boolean isPaymentClickingTooFast(){
        long now = System.currentTimeMillis();
        // Payments use a 3000 ms window instead of 1500.
        if(now - lastPaymentClickingTimestamp > 3000){
            lastPaymentClickingTimestamp = now;
            return false;
        }
        return true;
    }
}
