package com.pelvera;

import android.graphics.Color;

/**
 * Stands in for the location-tips SDK's XoneTipStyle (served by no registry): how an XoneTip
 * banner looks, built as AutoTipper and BaseXoneManager build it.
 */
public final class XoneTipStyle {
    private final int mOffset;
    private final int mLocationNameColor;
    private final boolean mShowFromBottom;
    private final int mBackgroundColor;

    private XoneTipStyle(Builder builder) {
        mOffset = builder.offset;
        mLocationNameColor = builder.locationNameColor;
        mShowFromBottom = builder.showFromBottom;
        mBackgroundColor = builder.backgroundColor;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.offset = mOffset;
        builder.locationNameColor = mLocationNameColor;
        builder.showFromBottom = mShowFromBottom;
        builder.backgroundColor = mBackgroundColor;
        return builder;
    }

    int getOffset() {
        return mOffset;
    }

    int getLocationNameColor() {
        return mLocationNameColor;
    }

    boolean getShowFromBottom() {
        return mShowFromBottom;
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }

    public static final class Builder {
        private int offset = 0;
        private int locationNameColor = Color.WHITE;
        private boolean showFromBottom = false;
        private int backgroundColor = 0xE0202020;

        /** Distance in pixels of the banner from the top (or bottom) edge of the screen. */
        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLocationNameColor(int color) {
            this.locationNameColor = color;
            return this;
        }

        public Builder setShowFromBottom(boolean showFromBottom) {
            this.showFromBottom = showFromBottom;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public XoneTipStyle build() {
            return new XoneTipStyle(this);
        }
    }
}
