package billing;

import java.util.ArrayList;

/**
 * Holds the screens waiting for purchase results. No billing service is built, so nothing here
 * records a purchase.
 */
public final class PurchaseTracker
{
	public static final PurchaseTracker purchases = new PurchaseTracker();

	public final ArrayList<ActivityResultListener> activities = new ArrayList<ActivityResultListener>();
}
