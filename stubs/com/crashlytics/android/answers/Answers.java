// Stand-in for the Answers analytics service (not reachable here): each event, with its
// attributes, is written to the Android log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", "levelStart " + event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i("Answers", "levelEnd " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom " + event);
    }
}
