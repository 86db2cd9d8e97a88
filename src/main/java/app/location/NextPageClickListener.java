package app.location;

import android.view.View;

/**
 * Next button of a tutorial slide: moves the owning TutorialPagerAdapter on one page.
 */
public final class NextPageClickListener implements View.OnClickListener
{
	public final TutorialPagerAdapter owner;

	public NextPageClickListener(TutorialPagerAdapter aOwningPage)
	{
		owner = aOwningPage;
	}

	@Override
	public final void onClick(View v)
	{
		owner.advance();
	}
}
