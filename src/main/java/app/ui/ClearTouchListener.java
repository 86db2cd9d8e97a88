package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

/**
 * The touch handler of a search box and of the dimmer behind it; the mode says whose view it
 * serves.
 */
public final class ClearTouchListener implements View.OnTouchListener
{
    public final int mode;
    public final Object owner;

    public ClearTouchListener(int mode, Object owner)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (mode) {
            case 2: {
                // A touch lifted over the clear button at the box's right end clears it; any
                // other touch goes on to the box.
                SearchClearableAutoCompleteTextView box = (SearchClearableAutoCompleteTextView) owner;
                if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > box.getWidth() - box.getPaddingRight() - box.clearButtonDrawable.getIntrinsicWidth()) {
                    box.clearListener.onClear();
                    return true;
                }
                return false;
            }
            case 3:
                ((SearchActivity) owner).toggleSearchBox(true);
                return true;
            case 4:
                ((LocationManualSelectionCityFragmentActivity) owner).setSearchHidden(true);
                return true;
            case 5:
                ((LocationManualSelectionCountryFragmentActivity) owner).setSearchHidden(true);
                return true;
            default:
                return false;
        }
    }
}
