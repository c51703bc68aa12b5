package com.crashlytics.android.answers;

/** Stand-in for Answers' CustomEvent (not served): a named event, only logged. */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        // A null name is kept here; Answers throws for it.
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName + attributes;
    }
}
