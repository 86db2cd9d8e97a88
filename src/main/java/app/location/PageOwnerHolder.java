package app.location;

import android.view.View;

/**
 * Next button of a tutorial slide: moves the owning TutorialPageContext on one page.
 */
public final class PageOwnerHolder implements View.OnClickListener
{
	public final TutorialPageContext owner;

	public PageOwnerHolder(TutorialPageContext aOwningPage)
	{
		owner = aOwningPage;
	}

	@Override
	public final void onClick(View v)
	{
		owner.advance();
	}
}
