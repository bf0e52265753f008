// Stand-in for the closed Mofang SNS SDK's share image download (com.velrelin.android.develop.sns.DownloadTask):
// fetches the image URL into the share image cache and marks the share image ready when it is there.
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.os.AsyncTask;

public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public DownloadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        MFSnsUtil.saveImage(context, urls[0]);
        return MFSnsUtil.getCach(context, urls[0]);
    }

    @Override
    protected void onPostExecute(Boolean cached) {
        MFSnsShare.imageDownDone = cached;
    }
}
