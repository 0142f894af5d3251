package com.km.shapes.collage.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.shapes.collage.crop.CropImage;

/**
 * A photo or sticker on the StickerView, drawn at its centre, scale and angle, with its alpha and
 * an optional border along the outline of its shape.
 */
public class Image {

    /** Below this size on screen, in pixels, a new scale is refused so the image cannot vanish. */
    private static final float MIN_SIZE = 10;

    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mBorderPaint;
    private float mCenterX, mCenterY, mScaleX = 1, mScaleY = 1, mAngle;
    private boolean mSticker;
    private int mShape;
    private int mPosition;
    private boolean mBorder;
    private int mBorderSize = 12;
    private int mBorderColor = Color.WHITE;
    private int mAlpha = 255;

    public Image(Bitmap bitmap, Resources res) {
        mBitmap = bitmap;
    }

    /** Places the image at the centre of the screen, at scale 1 and angle 0. */
    public void load(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mCenterX = metrics.widthPixels / 2f;
        mCenterY = metrics.heightPixels / 2f;
        mScaleX = mScaleY = 1;
        mAngle = 0;
    }

    public void unload() {
        mPaint = null;
        mBorderPaint = null;
    }

    public void draw(Canvas canvas) {
        if (mPaint == null) {
            return;
        }
        float w = mBitmap.getWidth() / 2f;
        float h = mBitmap.getHeight() / 2f;
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.rotate((float) Math.toDegrees(mAngle));
        canvas.scale(mScaleX, mScaleY);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mBitmap, -w, -h, mPaint);
        if (mBorder) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setAlpha(mAlpha);
            // The canvas is scaled, so the stroke is divided by the scale to keep its size on screen.
            mBorderPaint.setStrokeWidth(mBorderSize / ((mScaleX + mScaleY) / 2));
            canvas.drawPath(CropImage.shapePath(mShape, new RectF(-w, -h, w, h)), mBorderPaint);
        }
        canvas.restore();
    }

    /** True when the screen point falls on the image as it is moved, scaled and rotated. */
    public boolean containsPoint(float x, float y) {
        double cos = Math.cos(-mAngle);
        double sin = Math.sin(-mAngle);
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double lx = (dx * cos - dy * sin) / mScaleX;
        double ly = (dx * sin + dy * cos) / mScaleY;
        return Math.abs(lx) <= mBitmap.getWidth() / 2f && Math.abs(ly) <= mBitmap.getHeight() / 2f;
    }

    /** Applies the new values, or returns false when the new scale would make it too small. */
    public boolean setPos(PositionAndScale pos) {
        float scaleX = mScaleX;
        float scaleY = mScaleY;
        if (pos.isUpdateScaleXY()) {
            scaleX = pos.getScaleX();
            scaleY = pos.getScaleY();
        } else if (pos.isUpdateScale()) {
            scaleX = scaleY = pos.getScale();
        }
        if (mBitmap.getWidth() * scaleX < MIN_SIZE || mBitmap.getHeight() * scaleY < MIN_SIZE) {
            return false;
        }
        mCenterX = pos.getXOff();
        mCenterY = pos.getYOff();
        mScaleX = scaleX;
        mScaleY = scaleY;
        if (pos.isUpdateAngle()) {
            mAngle = pos.getAngle();
        }
        return true;
    }

    /** Turns the border on with the current size and colour. */
    public void addBorder() {
        mBorder = true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean isSticker() {
        return mSticker;
    }

    public void setSticker(boolean sticker) {
        mSticker = sticker;
    }

    public int getShape() {
        return mShape;
    }

    public void setShape(int shape) {
        mShape = shape;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public boolean isBorder() {
        return mBorder;
    }

    public void setBorder(boolean border) {
        mBorder = border;
    }

    public int getBorderSize() {
        return mBorderSize;
    }

    public void setBorderSize(int borderSize) {
        mBorderSize = borderSize;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    /** New centre, scale and angle for an image, with which of them are to be applied. */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
                float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }
    }
}
