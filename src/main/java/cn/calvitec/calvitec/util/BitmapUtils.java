/*
 * Static helpers that transform or compare Android bitmaps. They crop to a circle with an alpha
 * mask, check pixel by pixel for a single colour or for identical images, and rotate or scale with
 * a Matrix, recycling the source whenever a new bitmap is produced.
 */
package cn.calvitec.calvitec.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap工具类
 */

public class BitmapUtils {
    
    /**
     * 裁剪成圆形图片
     * @param bitmap       要处理的图片bitmap原文件
     * @param width        要绘制的图片的宽
     * @param height       要绘制的图片的高
     * @return 圆形处理的图片bitmap
     */
    public static Bitmap cropCircle(Bitmap bitmap, int width, int height) {
        // The source is first stretched to exactly width by height, so its aspect ratio is not
        // kept: a 200x100 source asked for 100x100 is squashed before masking.
        Bitmap originBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // The circle fits the shorter side: for 120x80 the radius is 40, so a non-square output
        // keeps transparent strips beside the circle.
        int radius = Math.min(width, height) / 2;
        //创建输出的图片的bitmap
        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //创建绘图"画布"
        final Canvas canvas = new Canvas(outBitmap);
        //创建画笔
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);


        paint.setAntiAlias(true);
        //先绘制一圆
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque circle is the mask whose alpha SRC_IN uses in the next draw; everything
        // outside it stays transparent from the drawARGB clear.
        canvas.drawCircle(width / 2, height / 2, radius, paint);

        //再绘制处理图片, 设置只显示与前面圆重叠的部分, 即前景为原文件图片, 背景是设定背景中的图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originBitmap, rect, rect, paint);
        return outBitmap;
    }
    
    /**
     * 判断是不是纯色的图片
     */
    public static boolean isSingleColor(Bitmap b)
    {
        int nPixel = -1;
        // Bitmaps narrower or shorter than 5 pixels count as single-coloured without any pixel
        // being read.
        if(b.getWidth() < 5 || b.getHeight() < 5)
            return true;
        for (int i = 0; i < b.getWidth(); i ++)
        {
            for(int j = 0; j < b.getHeight(); j ++)
            {
                // The top-left pixel is the reference; the scan runs column by column and stops at
                // the first pixel with a different ARGB value.
                if(i == 0 && j == 0)
                    nPixel = b.getPixel(i, j);
                else if (b.getPixel(i, j) != nPixel)
                    return false;
            }
        }
        return  true;
    }

    /**
     * 判断是不是相同的图片
     */
    public static boolean isSameImage(Bitmap b0, Bitmap b1)
    {
        // Differing sizes mean different images; otherwise pixels are compared as packed ARGB
        // values, so a difference in alpha alone also counts.
        if(b0.getHeight() != b1.getHeight() || b0.getWidth() != b1.getWidth())
            return false;
        for (int i = 0; i < b0.getWidth(); i ++)
        {
            for(int j = 0; j < b0.getHeight(); j ++)
            {
                if (b0.getPixel(i, j) != b1.getPixel(i, j))
                    return false;
            }
        }
        return  true;
    }

    public static Bitmap rotate(Bitmap b, float degrees) {
        if (b != null) {
            Matrix m = new Matrix();
            int b_w = b.getWidth();
            int b_h = b.getHeight();
            m.setRotate(degrees);
            Bitmap bmp = Bitmap.createBitmap(b, 0, 0, b_w, b_h, m, false);
            // createBitmap can return the source object itself when the matrix changes nothing,
            // for example at 0 degrees, and recycling it would destroy the result. After a real
            // rotation the caller's bitmap is recycled and must not be used again.
            if(bmp.equals(b))
                return bmp;
            b.recycle();
            return bmp;
        }

        return null;
    }
    /*
    * 缩放图片
    * @param bitmap
    * @param fSclae
    * @return Bitmap
    */
    public static Bitmap scale(Bitmap bitmap, float fSclae){
        int b_w = bitmap.getWidth();
        int b_h = bitmap.getHeight();
        //缩放图片 动作
        Matrix matrix = new Matrix();
        // One factor applies to both axes: 0.5 turns 640x480 into 320x240.
        matrix.preScale(fSclae, fSclae);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                b_w, b_h, matrix, false);
        // As in rotate, a factor of 1 can return the input object, which is therefore only
        // recycled when a new bitmap was made.
        if(resizedBitmap.equals(bitmap))
            return resizedBitmap;
        bitmap.recycle();
        return resizedBitmap;
    }
}
