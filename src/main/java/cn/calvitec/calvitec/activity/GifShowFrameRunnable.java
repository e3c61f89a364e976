/*
 * Shows a still frame in place of the video. A playing ExoPlayer is paused, the player view is
 * made invisible, and the bitmap is set on thumbView if that view exists.
 */
package cn.calvitec.calvitec.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class GifShowFrameRunnable implements Runnable {
    public final GifActivity activity;
    public final Bitmap frame;

    public GifShowFrameRunnable(GifActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.frame = bitmap;
    }

    @Override
    public void run() {
        com.google.android.exoplayer2.ExoPlayer player = this.activity.exoPlayer;
        // exoPlayer may be null, so the check comes first; a player that exists but is not playing
        // is left as it is.
        if (player != null && player.isPlaying()) {
            this.activity.exoPlayer.setPlayWhenReady(false);
        }
        if (this.activity.playerView.getVisibility() != 4) {
            this.activity.playerView.setVisibility(View.INVISIBLE);
        }
        ImageView thumbView = this.activity.thumbView;
        if (thumbView != null) {
            thumbView.setImageBitmap(this.frame);
        }
    }
}
