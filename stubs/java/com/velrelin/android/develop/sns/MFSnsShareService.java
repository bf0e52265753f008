// Stand-in for the closed Mofang SNS SDK's share service (com.velrelin.android.develop.sns.MFSnsShareService):
// holds the share implementation the share panel uses.
package com.velrelin.android.develop.sns;

public class MFSnsShareService {

    private static MFSnsShare mfSnsShare;

    public static void setMfSnsShare(MFSnsShare share) {
        mfSnsShare = share;
    }
}
