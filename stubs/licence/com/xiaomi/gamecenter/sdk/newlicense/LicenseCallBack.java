// Stand-in for the game centre SDK's licence callback, which no registry serves.
package com.xiaomi.gamecenter.sdk.newlicense;

public interface LicenseCallBack {
    void onLicensed();

    void onFinishApp(int code);
}
