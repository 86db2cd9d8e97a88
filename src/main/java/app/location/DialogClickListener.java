package app.location;

import android.view.View;

import com.t11.skyview.MainActivity;

/**
 * Mode 0 opens the app settings and then dismisses the permission dialog. Any other mode only
 * dismisses it.
 */
public final class DialogClickListener implements View.OnClickListener
{
    public final int _mode;
    public final LocationClickListener fragment;

    public DialogClickListener(LocationClickListener listener, int mode)
    {
        _mode = mode;
        this.fragment = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (_mode)
        {
            case 0:
                MainActivity.openAppSettings(fragment.fragment.getActivity());
                // Both branches need permissionDialog to have been created already.
                fragment.fragment.permissionDialog.dismiss();
                break;
            default:
                fragment.fragment.permissionDialog.dismiss();
                break;
        }
    }
}
