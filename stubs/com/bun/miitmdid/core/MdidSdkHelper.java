// Plain stand-in for the device OAID service's SDK: this device gives no OAID, so InitSdk
// answers "device not supported" (1008612), for which the caller goes on without a callback.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return 1008612;
    }
}
