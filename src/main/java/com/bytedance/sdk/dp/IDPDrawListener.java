/*
 * Callbacks from the draw widget, covering clicks on an item's author, avatar, like, comment and
 * share, video playback steps, page moves, the request lifecycle, the page state, close and
 * refresh. Callbacks about one item receive that item's fields as a map.
 */
package com.bytedance.sdk.dp;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of the draw (full-screen video) widget.
 */
public interface IDPDrawListener {
    void onDPClickAuthorName(Map<String, Object> data);

    void onDPClickAvatar(Map<String, Object> data);

    void onDPClickLike(boolean like, Map<String, Object> data);

    void onDPClickComment(Map<String, Object> data);

    void onDPClickShare(Map<String, Object> data);

    void onDPVideoOver(Map<String, Object> data);

    void onDPVideoCompletion(Map<String, Object> data);

    void onDPVideoPlay(Map<String, Object> data);

    void onDPVideoPause(Map<String, Object> data);

    void onDPVideoContinue(Map<String, Object> data);

    /**
     * Index of the page the widget moved to.
     */
    void onDPPageChange(int position);

    /**
     * One map per item returned by a successful request.
     */
    void onDPRequestSuccess(List<Map<String, Object>> data);

    /**
     * A failure carries a code and a message; data may be null.
     */
    void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> data);

    void onDPPageStateChanged(DPPageState pageState);

    void onDPClose();

    void onDPRefreshFinish();

    void onDPRequestStart(@Nullable Map<String, Object> data);
}
