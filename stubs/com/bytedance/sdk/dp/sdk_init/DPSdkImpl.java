/*
 * Stand-in for the content plugin's SDK impl, which can't be had here. Its init succeeds at once,
 * and its draw widget stands for the video feed: a labelled placeholder per video; showing a video
 * tells the listener of the page change and of the play, and a tap moves to the next video.
 */
package com.bytedance.sdk.dp.sdk_init;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPPageState;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPSdk;
import com.bytedance.sdk.dp.IDPWidget;

import java.util.HashMap;
import java.util.Map;

public class DPSdkImpl implements IDPSdk {
    private static final DPSdkImpl INSTANCE = new DPSdkImpl();
    private boolean mInitSuccess;

    public static DPSdkImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void initDp(Context context, String configName, DPSdkConfig config) {
        mInitSuccess = true;
        config.getInitListener().onInitComplete(true);
    }

    @Override
    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        DrawWidget widget = new DrawWidget();
        widget.mListener = params.mListener;
        return widget;
    }

    public static class DrawWidget extends Fragment implements IDPWidget, View.OnClickListener {
        private IDPDrawListener mListener;
        private TextView mVideoView;
        private int mPosition;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mVideoView = new TextView(inflater.getContext());
            mVideoView.setBackgroundColor(Color.DKGRAY);
            mVideoView.setTextColor(Color.WHITE);
            mVideoView.setTextSize(24);
            mVideoView.setGravity(Gravity.CENTER);
            mVideoView.setOnClickListener(this);
            return mVideoView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            show(mPosition);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mListener != null) mListener.onDPPageStateChanged(DPPageState.ON_RESUME);
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mListener != null) mListener.onDPPageStateChanged(DPPageState.ON_PAUSE);
        }

        @Override
        public void onClick(View v) {
            show(mPosition + 1);
        }

        private void show(int position) {
            mPosition = position;
            mVideoView.setText("视频 " + (position + 1));
            if (mListener == null) return;
            mListener.onDPPageChange(position);
            Map<String, Object> data = new HashMap<>();
            data.put("position", position);
            mListener.onDPVideoPlay(data);
        }

        @Override
        public Fragment getFragment() {
            return this;
        }

        @Override
        public void destroy() {
            mListener = null;
        }
    }
}
