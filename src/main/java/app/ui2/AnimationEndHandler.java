package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.t11.skyview.MainActivity;

import android.widget.TextView;

public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public AnimationEndHandler(int mode, Object owner, Object payload) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Mode 0 needs a MainActivity owner and the RelativeLayout holding its overlay. Any other
        // mode needs a TextView owner and a String payload, or the casts throw.
        switch (this.mode) {
            case 0:
                ((RelativeLayout) this.payload).removeView(((MainActivity)this.owner).overlayView);
                ((MainActivity)this.owner).overlayView = null;
                return;
            default:
                TextView messageText = (TextView) this.owner;
                messageText.setVisibility(View.VISIBLE);
                messageText.setText((String)payload);
                return;
        }
    }

    public final int mode;
    public final Object owner;
    public final Object payload;
}
