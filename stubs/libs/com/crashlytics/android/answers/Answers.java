package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Fabric's Answers kit (com.crashlytics.android.answers, not served): each event is only logged. */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Events are only written to the log; Answers would send them to its service.
     */
    private void log(String kind, AnswersEvent<?> event) {
        Log.i("Answers", kind + " " + event);
    }

    public void logCustom(CustomEvent event) {
        log("custom", event);
    }

    public void logContentView(ContentViewEvent event) {
        log("contentView", event);
    }

    public void logLogin(LoginEvent event) {
        log("login", event);
    }

    public void logRating(RatingEvent event) {
        log("rating", event);
    }

    public void logSignUp(SignUpEvent event) {
        log("signUp", event);
    }
}
