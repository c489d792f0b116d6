/*
 * Binds the video renderer to one UI view. bindVideoView() moves the touch and layout listeners
 * from the old view to the new one, then passes the view's size to updateLayout(): at once if it
 * is already laid out, and later on each size change.
 */
package com.cylara.acsdk.media.play;

import android.view.View;

/** The video renderer on a view of the UI: takes its touches and sends its size when it is laid out. */
public class VideoViewPlayer extends VideoPlayerBase implements View.OnLayoutChangeListener {

    public VideoViewPlayer() {
        super(VideoViewPlayer.class.getSimpleName());
    }

    @Override
    public void bindVideoView(View view) {
        if (videoView != null) {
            videoView.setOnTouchListener(null);
            videoView.removeOnLayoutChangeListener(this);
        }
        videoView = view;
        if (view != null) {
            view.setOnTouchListener(this);
            view.addOnLayoutChangeListener(this);
            // A view not yet laid out has size 0 and gets its size from onLayoutChange instead.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                updateLayout(view.getWidth(), view.getHeight());
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change counts; a move from 0..1080 to 100..1180 keeps width 1080 and sends
        // nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateLayout(right - left, bottom - top);
        }
    }
}
