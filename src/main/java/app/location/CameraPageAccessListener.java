package app.location;

import com.t11.skyview.view.settings.TutorialCameraPageFragment;

/**
 * Camera page listener: once the camera choice is made, moves the owning TutorialPagerAdapter on
 * one page.
 */
public final class CameraPageAccessListener implements TutorialCameraPageFragment.CameraAccessListener
{
	public final TutorialPagerAdapter owner;

	public CameraPageAccessListener(TutorialPagerAdapter aOwningPage)
	{
		owner = aOwningPage;
	}

	@Override
	public final void onCameraAccessChanged(boolean hasAccess)
	{
		owner.advance();
	}
}
