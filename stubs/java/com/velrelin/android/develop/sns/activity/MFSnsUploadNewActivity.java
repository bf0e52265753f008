// Stand-in for the closed Mofang SNS SDK's newer Weibo share screen
// (com.velrelin.android.develop.sns.activity.MFSnsUploadNewActivity): it is the Weibo share screen
// of the tree, MFSnsUploadActivity, including its setShareListener.
package com.velrelin.android.develop.sns.activity;

public class MFSnsUploadNewActivity extends MFSnsUploadActivity {
}
