package actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.announcements.Announcement;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.announcements.AnnouncementActivity;
import com.t11.skyview.view.store.TEStoreActivity;

/**
 * The announcement screen's buttons: 0 = dismiss, 1 = the call to action by the action type (web
 * page, the paid app in the market, the store, or select the body whose id is the action data).
 */
public final class AnnouncementButtonListener implements View.OnClickListener {
	private final AnnouncementActivity activity;
	private final int mode;

	public AnnouncementButtonListener(AnnouncementActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(View v) {
		if (mode == 1) {
			Announcement announcement = activity.announcement;
			switch (announcement.getActionType()) {
				case VisitWeb:
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(announcement.action.data)));
					break;
				case PurchaseApp:
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_skyview_paid))));
					break;
				case PurchaseProduct:
					activity.startActivity(new Intent(activity, TEStoreActivity.class));
					break;
				case SelectBody:
					SceneViewController.getInstance().selectBody(DBAccess.getBodyForBodyID(Integer.parseInt(announcement.action.data.trim())));
					// FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
					activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					break;
				default:
					break;
			}
		}
		activity.finish();
	}
}
