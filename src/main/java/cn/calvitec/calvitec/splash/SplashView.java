/*
 * Paints a white fill, then the splash image scaled to display width with its ratio kept, placed
 * so its bottom lands at the display height in view coordinates. Decoding and scaling repeat on
 * every draw.
 */
package cn.calvitec.calvitec.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import cn.calvitec.calvitec.R;

public class SplashView extends View {
    public SplashView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        Bitmap realImage = BitmapFactory.decodeResource(getResources(), R.drawable.calvitec_splash_background);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int bitmapWidth = realImage.getWidth();
        int bitmapHeight = realImage.getHeight();
        int scaledHeight = (int) ((width * 1.0 / bitmapWidth) * bitmapHeight);

        Bitmap bitmap = Bitmap.createScaledBitmap(realImage, width, scaledHeight, true);

        canvas.drawColor(Color.WHITE);
        // Example: display height 1920 and scaled height 1500 put the top at y = 420; a taller
        // image gets a negative y and loses its top.
        canvas.drawBitmap(bitmap, 0, height - scaledHeight, p);
    }
}
