/*
 * Keeps references to the activity and its field, score, predictor and words views, copied in
 * setActivity from fields the activity must already have set.
 */
package com.melteno.wordjigsaw;

import com.melteno.wordjigsaw.modes.ModeActivity;

public class GameManager {
    private ModeActivity activity;
    private PredictorView predictorView;
    private FieldView fieldView;
    private ScoreView scoreView;
    private WordsView wordsView;



    public void setActivity(ModeActivity activity) {
        this.activity = activity;
        fieldView = activity.fieldView;
        scoreView = activity.scoreView;
        predictorView = activity.predictorView;
        wordsView = activity.wordsView;

    }


}
