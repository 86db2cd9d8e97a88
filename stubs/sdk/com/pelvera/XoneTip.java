package com.pelvera;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in for the location-tips SDK's XoneTip (served by no registry): a banner naming the
 * current place, laid over the activity's content in the given style. show and dismiss post to
 * the UI thread, since AutoTipper calls them from the service thread too.
 */
public final class XoneTip {
    private final Activity mActivity;
    private final LocationContext mContext;
    private final XoneTipStyle mStyle;
    private TextView mBanner;

    public XoneTip(Activity activity, LocationContext context, XoneTipStyle style) {
        mActivity = activity;
        mContext = context;
        mStyle = style;
    }

    public void show(final boolean animated, final XoneTipListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = mActivity.findViewById(android.R.id.content);
                if (content == null || mBanner != null) {
                    return;
                }
                mBanner = new TextView(mActivity);
                mBanner.setText(mContext.getLocationName());
                mBanner.setTextColor(mStyle.getLocationNameColor());
                mBanner.setBackgroundColor(mStyle.getBackgroundColor());
                mBanner.setPadding(24, 16, 24, 16);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, mStyle.getShowFromBottom() ? Gravity.BOTTOM : Gravity.TOP);
                if (mStyle.getShowFromBottom()) {
                    params.bottomMargin = mStyle.getOffset();
                } else {
                    params.topMargin = mStyle.getOffset();
                }
                if (animated) {
                    mBanner.setAlpha(0f);
                    mBanner.animate().alpha(1f);
                }
                content.addView(mBanner, params);
            }
        });
    }

    public void dismiss(final boolean animated) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBanner != null && mBanner.getParent() != null) {
                    ((ViewGroup) mBanner.getParent()).removeView(mBanner);
                }
                mBanner = null;
            }
        });
    }

    /** Handed to show(); the SDK's callers only pass it along. */
    public interface XoneTipListener {
    }
}
