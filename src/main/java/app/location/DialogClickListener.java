/*
 * Handles the buttons of the permission dialog reached through the listener's fragment. Mode 0
 * opens the app settings screen through MainActivity and then dismisses the dialog; any other mode
 * only dismisses it.
 */
package app.location;

import android.view.View;

import com.t11.skyview.MainActivity;

public final class DialogClickListener implements View.OnClickListener
{
    public final int _mode;
    public final LocationClickListener listener;

    public DialogClickListener(LocationClickListener listener, int mode)
    {
        _mode = mode;
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (_mode)
        {
            case 0:
                MainActivity.openAppSettings(listener.fragment.getActivity());
                listener.fragment.permissionDialog.dismiss();
                break;
            default:
                listener.fragment.permissionDialog.dismiss();
                break;
        }
    }
}
