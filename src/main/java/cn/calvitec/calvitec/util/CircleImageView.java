/*
 * Draws its image cropped into a circle inside an optional ring border. Each image set is turned
 * into a Bitmap and wrapped in a clamped BitmapShader, which updateShader scales center-crop style
 * through shaderMatrix. updateShader runs on every size, image or border-width change, so onDraw
 * only fills two circles with the prepared paints. Border width and color come from the
 * civ_border_width and civ_border_color attributes, and the scale type is fixed at CENTER_CROP.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.calvitec.calvitec.R;

public class CircleImageView extends AppCompatImageView {
    public static final ImageView.ScaleType SCALE_TYPE;
    public static final Bitmap.Config BITMAP_CONFIG;
    public Bitmap bitmap;
    /**
     * Radius of the border stroke's centre line, inset by half the stroke so the ring fits inside
     * the view.
     */
    public float borderRadius;
    public float imageRadius;
    /**
     * False while the superclass constructor runs, when this class's fields are not yet assigned.
     */
    public boolean initialized;
    /**
     * Set when updateShader is called before initialized; the constructor then runs the update
     * once.
     */
    public boolean setupPending;
    public int borderColor;
    public BitmapShader bitmapShader;
    public int borderWidth;
    public final RectF imageRect;
    public final RectF viewRect;
    public int bitmapWidth;
    public int bitmapHeight;
    public final Matrix shaderMatrix;
    public final Paint imagePaint;
    public final Paint borderPaint;

    /**
     * Rebuilds the shader, both paints and the circle geometry from the current bitmap, view size
     * and border. Image setters and onSizeChanged call it, and it invalidates the view so onDraw
     * uses the new values.
     */
    public final void updateShader() {
        if (!this.initialized) {
            this.setupPending = true;
        } else {
            // With no bitmap the paints keep their previous state.
            if (this.bitmap == null) {
                return;
            }

            Shader.TileMode tma = Shader.TileMode.CLAMP;
            this.bitmapShader = new BitmapShader(this.bitmap, tma, tma);
            this.imagePaint.setAntiAlias(true);
            this.imagePaint.setShader(this.bitmapShader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setDither(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float)this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            this.viewRect.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
            // For a 100x80 view with a 4 px border: min((80-4)/2, (100-4)/2) = 38.
            this.borderRadius = Math.min((this.viewRect.height() - (float)this.borderWidth) / 2.0F, (this.viewRect.width() - (float)this.borderWidth) / 2.0F);
            // The image area is inset by the full border on each side: that 100x80 view gives a
            // 92x72 rect at (4,4) and an image radius of 36.
            this.imageRect.set((float)this.borderWidth, (float)this.borderWidth, this.viewRect.width() - (float)this.borderWidth, this.viewRect.height() - (float)this.borderWidth);
            this.imageRadius = Math.min(this.imageRect.height() / 2.0F, this.imageRect.width() / 2.0F);
            this.shaderMatrix.set((Matrix)null);
            float dx = 0.0F;
            float dy = 0.0F;
            float scale;
            // Compares aspect ratios by cross-multiplying. A bitmap wider than the rect is scaled
            // to the rect's height and centred horizontally, otherwise it is scaled to the width
            // and centred vertically.
            if ((float)this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * (float)this.bitmapHeight) {
                scale = this.imageRect.height() / (float)this.bitmapHeight;
                // Example: a 200x100 bitmap in a 100x100 rect gives scale 1 and dx = (100-200)*0.5
                // = -50, cropping 50 px from each side.
                dx = (this.imageRect.width() - (float)this.bitmapWidth * scale) * 0.5F;
            } else {
                scale = this.imageRect.width() / (float)this.bitmapWidth;
                dy = (this.imageRect.height() - (float)this.bitmapHeight * scale) * 0.5F;
            }
            this.shaderMatrix.setScale(scale, scale);
            // Offsets are rounded by adding 0.5 and truncating toward zero (-50 becomes -49), then
            // shifted by the border into the image rect.
            this.shaderMatrix.postTranslate((float)((int)(dx + 0.5F)) + (float)this.borderWidth, (float)((int)(dy + 0.5F)) + (float)this.borderWidth);
            this.bitmapShader.setLocalMatrix(this.shaderMatrix);
            this.invalidate();
        }
    }

    public CircleImageView(Context context) {
        super(context);
        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.shaderMatrix = new Matrix();
        this.imagePaint = new Paint();
        this.borderPaint = new Paint();
        this.borderColor = Color.BLACK;
        this.borderWidth = 0;
        // Setters called from the superclass constructor are caught up here by running the
        // deferred update.
        this.initialized = true;
        if (this.setupPending) {
            this.updateShader();
            this.setupPending = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.shaderMatrix = new Matrix();
        this.imagePaint = new Paint();
        this.borderPaint = new Paint();
        this.borderColor = Color.BLACK;
        this.borderWidth = 0;
        // Calls the superclass setter directly, since this class's setScaleType only validates and
        // stores nothing.
        super.setScaleType(SCALE_TYPE);
        // Border width defaults to 0 and color to black when the attributes are absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        this.borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        this.borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        a.recycle();
        this.initialized = true;
        if (this.setupPending) {
            this.updateShader();
            this.setupPending = false;
        }

    }

    /**
     * Converts a drawable to a Bitmap for the shader, returning null when it cannot.
     */
    public final Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;
                if (drawable instanceof ColorDrawable) {
                    // A ColorDrawable is drawn into a single pixel, which the clamped shader then
                    // stretches over the whole circle.
                    bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                } else {
                    // A drawable with no intrinsic size reports -1, which makes createBitmap throw
                    // IllegalArgumentException, caught below as null.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError | IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * The border circle is drawn after the image so the ring overlaps the image edge; nothing is
     * drawn without a drawable.
     */
    public void onDraw(Canvas canvas) {
        if (this.getDrawable() != null) {
            canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.imageRadius, this.imagePaint);
            canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.borderRadius, this.borderPaint);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateShader();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * Only the paint color changes, so no geometry rebuild is needed.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Width changes both radii and the image inset, so the full update runs.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.updateShader();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.updateShader();
    }

    /**
     * Also reached from the superclass constructor when an image is set from XML, where
     * updateShader only marks setup as pending.
     */
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = this.getBitmapFromDrawable(drawable);
        this.updateShader();
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = this.getBitmapFromDrawable(this.getDrawable());
        this.updateShader();
    }

    public ImageView.ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    /**
     * Any scale type other than CENTER_CROP throws IllegalArgumentException; CENTER_CROP itself is
     * accepted and ignored.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported", scaleType));
        }
    }

    static {
        SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
        BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    }
}
