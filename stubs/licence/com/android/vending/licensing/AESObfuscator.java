// Stand-in for the Play licence checker's obfuscator, which no registry serves: only as Main builds it.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
