package cn.calvitec.calvitec.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Switches the preview from the player to a still bitmap. If thumbView is null, only the player
 * side changes.
 */
class GifActivity$29 implements Runnable {
    public final GifActivity this$0;
    public final Bitmap val$bitmap;

    public GifActivity$29(GifActivity activity, Bitmap bitmap) {
        this.this$0 = activity;
        this.val$bitmap = bitmap;
    }

    @Override
    public void run() {
        com.google.android.exoplayer2.ExoPlayer player = this.this$0.exoPlayer;
        if (player != null && player.isPlaying()) {
            this.this$0.exoPlayer.setPlayWhenReady(false);
        }
        // 4 is View.INVISIBLE, so the hidden player keeps its layout space.
        if (this.this$0.playerView.getVisibility() != 4) {
            this.this$0.playerView.setVisibility(View.INVISIBLE);
        }
        ImageView thumbView = this.this$0.thumbView;
        if (thumbView != null) {
            thumbView.setImageBitmap(this.val$bitmap);
        }
    }
}
