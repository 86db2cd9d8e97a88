package app.ui2;

/**
 * Describes the result of an initialization step completing.
 */
public enum InitStepResult {
    INIT_STEP_RESULT_REQUIRED, // Still working on step
    INIT_STEP_RESULT_NO_USE, // step was not necessary due to user preferences, etc
    INIT_STEP_RESULT_PASSED, // step completed successfully
    /**
     * The step ran but could not complete, as when location access is unavailable.
     */
    INIT_STEP_RESULT_FAILED;
}
