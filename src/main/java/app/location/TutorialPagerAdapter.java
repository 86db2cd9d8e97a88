package app.location;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.TutorialActivity;
import com.t11.skyview.view.settings.TutorialCameraPageFragment;
import com.t11.skyview.view.settings.TutorialPageFragment;

/**
 * The tutorial's pages, in the order of tutorial_title_array: the slides, the camera page and the
 * location page. Each page's button moves the activity's pager on.
 */
public final class TutorialPagerAdapter extends FragmentPagerAdapter
{
	public final TutorialActivity activity;

	public TutorialPagerAdapter(TutorialActivity aActivity, FragmentManager fm)
	{
		super(fm);
		activity = aActivity;
	}

	@Override
	public final int getCount()
	{
		return activity.pageCount;
	}

	@Override
	public final Fragment getItem(int position)
	{
		int slideCount = activity.slideDrawables.size();
		if (position < slideCount)
		{
			TutorialPageFragment page = TutorialPageFragment.newInstance();
			page.setPageDrawable((Drawable) activity.slideDrawables.get(position));
			page.setTitleText((String) activity.titles.get(position));
			page.setSubtitleText((String) activity.subtitles.get(position));
			page.setNextButtonOnClickListener(new NextPageClickListener(this));
			return page;
		}
		if (position == slideCount)
		{
			TutorialCameraPageFragment page = TutorialCameraPageFragment.newInstance();
			page.setPageDrawable(activity.getResources().getDrawable(R.drawable.controls_ar_camera));
			page.setTitleText((String) activity.titles.get(position));
			page.setSubtitleText((String) activity.subtitles.get(position));
			page.addCameraAccessListener(new CameraPageAccessListener(this));
			return page;
		}
		TutorialLocationFragment page = new TutorialLocationFragment();
		// One image label per page; one button action per button (the location page has two).
		page.contentDescription = (String) activity.imageLabels.get(position);
		page.automaticLabel = (String) activity.buttonActions.get(position);
		page.manualLabel = (String) activity.buttonActions.get(position + 1);
		page.listeners.add(this);
		return page;
	}

	/** Shows the next page. */
	public final void advance()
	{
		activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
	}
}
