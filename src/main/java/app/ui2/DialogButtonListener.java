/*
 * Dialog button handler that closes its dialog: buttonAction 0 dismisses it and every other value
 * cancels it, which on Android also runs any cancel listener before the dialog is dismissed.
 */
package app.ui2;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public DialogButtonListener(int buttonAction, Object payload) {
        this.buttonAction = buttonAction;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.buttonAction) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.cancel();
                return;
            case 2:
                dialog.cancel();
                return;
            default:
                dialog.cancel();
                return;
        }
    }

    public final int buttonAction;
    public final Object payload;

}
