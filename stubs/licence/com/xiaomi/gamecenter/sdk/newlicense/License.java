// Stand-in for the game centre's licence check, whose SDK no registry serves. It answers for a
// licence server, so it always refuses: checkLicense() ends through onFinishApp(), never onLicensed().
package com.xiaomi.gamecenter.sdk.newlicense;

import android.app.Activity;

public class License {
    private static final int CODE_NOT_LICENSED = 1;

    private LicenseCallBack callBack;

    public License(Activity activity, boolean debug, LicenseCallBack callBack) {
        this.callBack = callBack;
    }

    public void checkLicense() {
        if (callBack != null) {
            callBack.onFinishApp(CODE_NOT_LICENSED);
        }
    }

    public void destroy() {
        callBack = null;
    }
}
