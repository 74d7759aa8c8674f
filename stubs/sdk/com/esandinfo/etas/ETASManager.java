/*
 * Stand-in (stubs/): the IFAA biometric SDK. The supported biometric types come from the device's
 * features (fingerprint, face).
 */
package com.esandinfo.etas;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ETASManager {
    public static void IFAAInit(Context context) {
        BiometricSensor.keys(context);
    }

    public static List<IfaaBaseInfo.IFAAAuthTypeEnum> getSupportBIOTypes(Context context) {
        PackageManager pm = context.getPackageManager();
        List<IfaaBaseInfo.IFAAAuthTypeEnum> types = new ArrayList<>();
        if (pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            types.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_FACE)) {
            types.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
        }
        return types;
    }
}
