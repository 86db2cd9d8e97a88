/*
 * Pairs an ImageTarget with a timer id: 0 for the five-second timer, 1 for the twenty-second one.
 */
package app.sightings.detail;

import support.CountdownListener;

public final class CountdownTick implements CountdownListener {
    public final int timerId;
    public final ImageTarget target;

    public CountdownTick(ImageTarget imageTarget, int id) {
        this.timerId = id;
        this.target = imageTarget;
    }
}
