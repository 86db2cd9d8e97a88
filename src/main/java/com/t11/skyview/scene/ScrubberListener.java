package com.t11.skyview.scene;

/**
 * This listener is implemented by any object that wants to be notified when an object is selected
 * for display on the scrubber.
 */
public interface ScrubberListener {

    /**
     * This callback is invoked when the scrubber enters the track of a body.
     *
     * @param selectedBody the body whose track has been selected
     * @param timeOffsetMillis the millisecond offset from now for display on the scrubber
     */
    void onScrubberEnteredTrack(final BodyInfo selectedBody, final long timeOffsetMillis);

    /**
     * This callback is invoked when the scrubber marker is moved along the track.
     *
     * @param selectedBody the body whose track is on the scrubber
     * @param timeOffsetMillis the millisecond offset from now for display on the scrubber
     */
    void onScrubberMoved(final BodyInfo selectedBody, final long timeOffsetMillis);

    /**
     * This callback is invoked when an object has been removed from scrubber mode.
     *
     * @param selectedBody the body whose track is on the scrubber
     */
    void onScrubberExitedTrack(final BodyInfo selectedBody);
}
