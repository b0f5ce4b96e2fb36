// Stand-in for the Answers analytics service: a named custom event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return eventName + " " + super.toString();
    }
}
