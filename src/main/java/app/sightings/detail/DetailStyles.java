/*
 * Holds a two-entry array of attribute ids used for styled attribute lookup.
 */
package app.sightings.detail;

public abstract class DetailStyles {
    // Styleable attribute ids.
    public static final int[] styleAttrs = {
        2130968970,
        2130968973
    };
}
