// Stand-in for the closed Mofang SNS SDK's share implementation (com.velrelin.android.develop.sns.MFSnsShare),
// with the state of the share image: whether it is a network image and whether it is in the cache.
package com.velrelin.android.develop.sns;

public class MFSnsShare {

    public static boolean isHttpImage = false;
    public static boolean imageDownDone = false;
}
