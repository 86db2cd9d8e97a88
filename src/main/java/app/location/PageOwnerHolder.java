package app.location;

/**
 * Holds the owning TutorialPageContext, fixed once at construction.
 */
public final class PageOwnerHolder
{
	public final TutorialPageContext owner;

	public PageOwnerHolder(TutorialPageContext aOwningPage)
	{
		owner = aOwningPage;
	}
}
