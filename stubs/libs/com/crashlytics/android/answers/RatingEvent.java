/*
 * Chains rating attributes under fixed keys via inherited put.
 */
package com.crashlytics.android.answers;

/** Stand-in for Answers' RatingEvent (not served): only logged. */
public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent putRating(int rating) {
        return put("rating", rating);
    }

    public RatingEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public RatingEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public RatingEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
