/*
 * Caches a body row's two text views; MultiListAdapter sets it as the row's tag.
 */
package app.search;

import android.widget.TextView;

public final class BodyRowHolder {

    public TextView title;
    public TextView subtitle;

    public BodyRowHolder() {
    }
}
