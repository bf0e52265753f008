// Stand-in for the closed Mofang feedback SDK (com.velrelin.android.basic.feedback.MFFeedbackService).
// The feedback server cannot be had: what the user submits is kept on the device (a JSON array in
// the app's preferences) and read back as the local record; no developer reply ever arrives.
package com.velrelin.android.basic.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFFeedbackService {

    private static final String PREFERENCES = "mf_feedback";
    private static final String KEY_RECORDS = "records";

    /**
     * Adds the feedback to the local record and answers onSubmitSucceeded with it, or
     * onSubmitFailed when it could not be written.
     */
    public static synchronized void submit(Context context, MFFeedback feedback, MFFeedbackSubmitListener listener) {
        JSONArray records = readRecords(context);
        boolean saved;
        try {
            records.put(new JSONObject()
                    .put("feedback", feedback.getFeedback())
                    .put("userType", feedback.getUserType()));
            saved = preferences(context).edit().putString(KEY_RECORDS, records.toString()).commit();
        } catch (JSONException e) {
            saved = false;
        }
        if (listener == null) {
            return;
        }
        if (saved) {
            listener.onSubmitSucceeded(feedback);
        } else {
            listener.onSubmitFailed();
        }
    }

    /**
     * Every kept feedback, oldest first.
     */
    public static synchronized List<MFFeedback> getLocalAllReply(Context context) {
        JSONArray records = readRecords(context);
        List<MFFeedback> feedbacks = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null) {
                MFFeedback feedback = new MFFeedback(record.optString("feedback"));
                feedback.setUserType(record.optInt("userType"));
                feedbacks.add(feedback);
            }
        }
        return feedbacks;
    }

    /**
     * Replies come only from the feedback server, so there are never new ones.
     */
    public static void update(Context context, MFFeedbackReplyListener listener) {
        listener.onDetectedNothing();
    }

    /**
     * Replies come only from the feedback server, so there are never new ones.
     */
    public static void getNewMsgNum(Context context, MFFeedbackReplyListener listener) {
        listener.onDetectedNothing();
    }

    private static JSONArray readRecords(Context context) {
        String json = preferences(context).getString(KEY_RECORDS, null);
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
