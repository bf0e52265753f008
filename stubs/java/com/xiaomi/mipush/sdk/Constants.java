// Stand-in for the closed Xiaomi push SDK's server choice (com.xiaomi.mipush.sdk.Constants). There
// is no Xiaomi push server here, so choosing the official one changes nothing.
package com.xiaomi.mipush.sdk;

public class Constants {

    public static void useOfficial() {
    }
}
