/*
 * Runs a delayed step of the location tutorial page. Mode 0 applies the current location. Mode 1
 * is the lookup timeout: it closes the refreshing dialog and shows the error dialog. Any other
 * mode closes the success dialog if it is still showing and moves the tutorial on.
 */
package app.location;

public final class LocationRunnable implements Runnable
{
    public final int _mode;
    public final TutorialLocationFragment fragment;

    public LocationRunnable(TutorialLocationFragment fragment, int mode)
    {
        _mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        switch (_mode)
        {
            case 0:
                fragment.useCurrentLocation();
                break;
            case 1:
                fragment.toggleRefreshingDialog(false);
                fragment.showLocationError();
                break;

            default:
                if (fragment.successDialog.isShowing())
                {
                    fragment.successDialog.dismiss();
                }
                
                fragment.advanceTutorial();
                break;
        }
    }
}
