package cn.calvitec.calvitec.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the system's density.
 */
public class DensityUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
