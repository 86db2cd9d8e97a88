package app.ui;

import app.ui2.InitFragment;
import app.ui2.InitStepResult;

/**
 * The results of the start chain's steps; each stays REQUIRED until its step has run.
 */
public final class InitStatus {
    public InitFragment host;
    public InitStepResult contextStep;
    public InitStepResult databaseStep;
    public InitStepResult tutorialStep;
    public InitStepResult locationStep;
    public InitStepResult sceneStep;
}
