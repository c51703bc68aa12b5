package com.crashlytics.android.answers;

/** Stand-in for Answers' SignUpEvent (not served): only logged. */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
