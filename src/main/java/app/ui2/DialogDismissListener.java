/*
 * Click handler for the buttons of the host activity's permission dialog: actions 0 and 2 open the
 * app settings through MainActivity.openAppSettings and then dismiss the dialog, while 1 and any
 * other value only dismiss it.
 */
package app.ui2;

import android.view.View;

import com.t11.skyview.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public DialogDismissListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity.openAppSettings(this.activity);
                this.activity.permissionDialog.dismiss();
                return;
            case 1:
                // permissionDialog must be non-null whenever a button fires, or every case throws.
                this.activity.permissionDialog.dismiss();
                return;
            case 2:
                MainActivity.openAppSettings(this.activity);
                this.activity.permissionDialog.dismiss();
                return;
            default:
                this.activity.permissionDialog.dismiss();
                return;
        }
    }

    public final int action;
    public final MainActivity activity;
}
