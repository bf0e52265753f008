// Stand-in for the closed Mofang SNS SDK's settings (com.velrelin.android.develop.sns.MFSnsConfig):
// values the app sets for the SDK, and the look-up of the SDK screens' resources by name.
package com.velrelin.android.develop.sns;

import android.content.Context;

public class MFSnsConfig {

    /** The app's RenRen key and redirect URL; the app sets them before a RenRen sign-in. */
    public static String CONSUMER_KEY_RENREN = "";
    public static String CONSUMER_REDIRECT_URL_RENREN = "";

    /** Whether the SDK screens show in night mode; the app sets it with its own setting. */
    public static boolean NIGHTMODE = false;

    /**
     * The id of the app resource of that type ("layout", "id", "anim"...) and name, or 0 when there
     * is none.
     */
    public static int getIdByReflection(Context context, String resourceType, String name) {
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }
}
