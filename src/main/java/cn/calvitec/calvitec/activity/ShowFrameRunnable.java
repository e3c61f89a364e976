/*
 * Shows a still frame in place of the player: it pauses playback if playing, hides playerView and
 * puts the bitmap into videoImageView when that view exists. It touches views, so it must run on
 * the UI thread.
 */
package cn.calvitec.calvitec.activity;

import android.graphics.Bitmap;
import android.view.View;

class ShowFrameRunnable implements Runnable {

    final EditorActivity owner;
    private final Bitmap bitmap;

    public ShowFrameRunnable(EditorActivity owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }


    @Override
    public void run() {
        if (owner.player != null && owner.player.isPlaying()) {
            owner.player.setPlayWhenReady(false);
        }

        // INVISIBLE keeps the player's layout space, unlike GONE.
        if (owner.playerView.getVisibility() != View.INVISIBLE) {
            owner.playerView.setVisibility(View.INVISIBLE);
        }

        if (owner.videoImageView != null)
            owner.videoImageView.setImageBitmap(bitmap);
    }
}
