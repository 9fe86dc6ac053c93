// Plain stand-in for the ad-attribution SDK's channel reader: no channel is written into this
// package, so it finds none.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
