// Stand-in for the closed Mofang SNS SDK's newer share panel (com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformNewActivity).
// It does what the older panel's stand-in does: the share is reported as failed and the panel closes.
package com.velrelin.android.develop.sns.activity;

public class MFSnsSelectPlatformNewActivity extends MFSnsSelectPlatformActivity {
}
