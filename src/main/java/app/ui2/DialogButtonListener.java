package app.ui2;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public DialogButtonListener(int buttonAction, Object payload) {
        this.buttonAction = buttonAction;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dc, int i) {
        // Only action 0 dismisses. Every other value, including unknown ones, cancels, which also
        // triggers the dialog's cancel listener before it is dismissed.
        switch (this.buttonAction) {
            case 0:
                dc.dismiss();
                return;
            case 1:
                dc.cancel();
                return;
            case 2:
                dc.cancel();
                return;
            default:
                dc.cancel();
                return;
        }
    }

    public final int buttonAction;
    public final Object payload;

}
