/*
 * Settings for a draw widget, filled in by chained calls. obtain returns a fresh object with Java
 * defaults (nulls, 0 and false), and each setter stores its value and returns this so calls can be
 * chained. The fields are public, so whatever builds the widget reads them directly.
 */
package com.bytedance.sdk.dp;

import android.view.View;

/**
 * Settings of a draw widget, built by chained calls.
 */
public class DPWidgetDrawParams {
    /**
     * Ad code ids, kept exactly as given; each stays null unless its setter is called.
     */
    public String mLiveAdCodeId;
    public String mLiveNativeAdCodeId;
    /**
     * Stored as given, with no range check; 0 when never set.
     */
    public int mAdOffset;
    public boolean mHideClose;
    public View.OnClickListener mCloseListener;
    public boolean mHideChannelName;
    public boolean mHideFollow;
    /**
     * Channel and content types are plain ints with no validation; both default to 0.
     */
    public int mDrawChannelType;
    public int mDrawContentType;
    /**
     * Receives the widget's callbacks; null unless listener is called.
     */
    public IDPDrawListener mListener;

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams liveAdCodeId(String liveAdCodeId) {
        mLiveAdCodeId = liveAdCodeId;
        return this;
    }

    public DPWidgetDrawParams liveNativeAdCodeId(String liveNativeAdCodeId) {
        mLiveNativeAdCodeId = liveNativeAdCodeId;
        return this;
    }

    public DPWidgetDrawParams adOffset(int adOffset) {
        mAdOffset = adOffset;
        return this;
    }

    /**
     * Sets the flag and the close listener together, so a call with a null listener also drops any
     * listener set earlier.
     */
    public DPWidgetDrawParams hideClose(boolean hideClose, View.OnClickListener closeListener) {
        mHideClose = hideClose;
        mCloseListener = closeListener;
        return this;
    }

    public DPWidgetDrawParams hideChannelName(boolean hideChannelName) {
        mHideChannelName = hideChannelName;
        return this;
    }

    public DPWidgetDrawParams hideFollow(boolean hideFollow) {
        mHideFollow = hideFollow;
        return this;
    }

    public DPWidgetDrawParams drawChannelType(int drawChannelType) {
        mDrawChannelType = drawChannelType;
        return this;
    }

    public DPWidgetDrawParams drawContentType(int drawContentType) {
        mDrawContentType = drawContentType;
        return this;
    }

    public DPWidgetDrawParams listener(IDPDrawListener listener) {
        mListener = listener;
        return this;
    }
}
