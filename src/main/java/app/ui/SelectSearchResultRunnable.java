/*
 * Finishes the pick of a search result. The listener's target must be a SearchActivity. The body
 * is selected in the shared SceneViewController, and the pager reads out its short name for
 * accessibility. Then MainActivity is brought back to the front. The fields are set once in the
 * constructor, and run does not read type.
 */
package app.ui;

import android.content.Intent;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.search.SearchActivity;

/**
 * Runs on the UI thread after a search suggestion is picked (type 28): selects the body, announces
 * it, and returns to the sky.
 */
public final class SelectSearchResultRunnable implements Runnable
{
    public final int type;
    public final MultiItemClickListener listener;
    public final BodyInfo body;

    public SelectSearchResultRunnable(int type, MultiItemClickListener listener, BodyInfo body)
    {
        this.type = type;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void run()
    {
        // The cast throws ClassCastException if the listener's target is some other screen.
        SearchActivity searchActivity = (SearchActivity) listener.target;
        SceneViewController.getInstance().selectBody(body);
        // The string resource is a format with one argument, which is filled with the body's short
        // name.
        String announcement = String.format(searchActivity.getResources().getString(R.string.search_accessibility_selected_body), body.getDisplayShortName());
        searchActivity.viewPager.announceForAccessibility(announcement);
        Intent intent = new Intent(searchActivity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the search screen above an existing MainActivity and
        // hands the intent to that same instance through onNewIntent, instead of making a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        searchActivity.startActivity(intent);
    }
}
