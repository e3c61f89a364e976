/*
 * Supplies a SimpleAdapter view binder that puts Bitmap values into image views directly and
 * leaves every other view and value to the adapter.
 */
package cn.calvitec.calvitec.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

/**
 * Binds the batch rows' bitmaps to their image views; other values keep the adapter's own binding.
 */
class BatchBitmapBinder implements SimpleAdapter.ViewBinder {
    public final BatchActivity owner;

    public BatchBitmapBinder(BatchActivity activity) {
        this.owner = activity;
    }

    @Override public boolean setViewValue(View view, Object obj, String text) {
        // Both instanceof tests always run, since & does not short-circuit; only a Bitmap bound to
        // an ImageView is handled here.
        if (view instanceof ImageView & obj instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) obj);
            return true;
        }
        if (view instanceof ProgressBar) {
            Log.d("BatchActivity", "view is ProgressBar.");
        }
        // Returning false hands the value back to SimpleAdapter's default binding, including for a
        // ProgressBar after its debug line.
        return false;
    }
}
