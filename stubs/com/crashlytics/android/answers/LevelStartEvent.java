// Stand-in for the Answers analytics service: a level start event.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    public LevelStartEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }
}
