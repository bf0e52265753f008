// Stand-in for the closed Mofang feedback SDK (com.velrelin.android.basic.feedback.MFFeedback): one
// feedback text, written by the user (type 0) or a developer reply (type 1).
package com.velrelin.android.basic.feedback;

public class MFFeedback {

    private final String feedback;
    private int userType;

    public MFFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
