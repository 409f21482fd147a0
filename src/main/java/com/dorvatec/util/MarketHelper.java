/*
 * Builds app-store listing URIs by adding the calling app's package name to a fixed store prefix;
 * ActivityHelper's rating prompt opens the Google one.
 */
package com.dorvatec.util;

import android.content.Context;
import android.net.Uri;

public class MarketHelper {

    public static Uri getGoogleMarketURI(Context context) {
        String market = "market://details?id=";
        return Uri.parse(market + context.getPackageName());
    }

    public static Uri getAmazonMarketURI(Context context) {
        String market = "http://www.amazon.com/gp/mas/dl/android?p=";
        return Uri.parse(market + context.getPackageName());
    }

}
