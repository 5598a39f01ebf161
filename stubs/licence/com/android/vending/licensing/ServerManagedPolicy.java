// Stand-in for the Play licence checker's policy, which no registry serves: only as Main builds it.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
