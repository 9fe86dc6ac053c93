// Plain stand-in for the ad-attribution SDK's game events: each event becomes one AppLog line.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.log("purchase " + currencyAmount + currency + " success=" + isSuccess);
    }
}
