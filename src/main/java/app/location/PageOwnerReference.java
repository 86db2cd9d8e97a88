package app.location;

/**
 * Holds the owning TutorialPageContext; the field is final and set once.
 */
public final class PageOwnerReference
{
	public final TutorialPageContext owner;

	public PageOwnerReference(TutorialPageContext aOwningPage)
	{
		owner = aOwningPage;
	}
}
