package com.crashlytics.android.answers;

/** Stand-in for Answers' ContentViewEvent (not served): only logged. */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentId(String contentId) {
        // This shares the custom attributes' map here; Answers keeps predefined attributes apart.
        return put("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
