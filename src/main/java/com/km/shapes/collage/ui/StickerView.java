package com.km.shapes.collage.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class StickerView extends View implements CustomTouch.CommonListener {
    // Member variables.
    private ArrayList<Layer> mLayers = new ArrayList<Layer>();
    private ArrayList<Image> mImages = new ArrayList<Image>();
    private Bitmap mbitmap;

    // For multi-touch support.
    private CustomTouch multiTouchController = new CustomTouch(this);
    private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

    // Constants that indicate the transform mode for the pinch operation.
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    private static final int UI_MODE_ROTATE = 1;

    private ClickListener mListener;

    // Debugging.
    private Paint mPaint = new Paint();
    private boolean mShowDebugInfo = true;

    private int UIMode = UI_MODE_ROTATE; // Mode for the pinch operation (one of the
    // UI_MODE_* constants above)

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickerView(Context context) {
        this(context, null);

        // Only this constructor sets a black background; the inflation constructors keep whatever
        // the attributes give.
        this.setBackgroundColor(Color.parseColor("#000000"));
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Background bitmap drawn behind the images.
    public void setBitmap(Bitmap bitmap) {
        mbitmap = bitmap;
    }

    /**
     * Adds an image to the StickerView. Stickers are appended; other images are inserted before
     * the first sticker and get a layer with a thumbnail.
     *
     * @param img The image to add.
     */
    public void init(Image img) {

        if (img.isSticker()) {
            mImages.add(img);
        }
        else {

            Layer layer = new Layer();

            // Inserts before the first sticker, keeping stickers above other images. With no
            // sticker, the image goes in at the last index, ahead of the current last image.
            for (int i = 0; i < mImages.size(); i++) {
                if (mImages.get(i).isSticker() || mImages.size() == i + 1) {
                    mImages.add(i, img);
                    break;
                }
            }
            // Only true when the list was empty, since the loop above does not run then.
            if (mImages.size() == 0) {
                mImages.add(img);
            }

            // The layer goes in at the image's index, so layers keep the images' order.
            int pos = mImages.indexOf(img);
            Bitmap bitmap = img.getBitmap();
            // Fixed 50x50 thumbnail with filtering, regardless of the source aspect ratio.
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            layer.setThumb(resized);
            getLayers().add(pos, layer);
            renumber();
        }
    }

    /**
     * Loads the resources of the most recently added image: the last sticker, or the image
     * placed before the first sticker otherwise.
     *
     * @param context A Context instance; used to get access to the resources.
     */
    public void loadImages(Context context, boolean fromStickers) {
        Resources resources = context.getResources();


        // Load the images.
        int currentstickers = mImages.size();
        if (!fromStickers) {
            // Uses the same scan as init to find the image it just placed: the one before the
            // first sticker, or index 0.
            for (int i = 0; i < mImages.size(); i++) {
                if (mImages.get(i).isSticker() || mImages.size() == i + 1) {
                    mImages.get(i == 0 ? i : i - 1).load(resources);
                    break;
                }
            }
        } else {
                // Stickers are always appended, so the newest one is last.
                mImages.get(currentstickers - 1).load(resources);
        }

        if (mImages.size() == 0) {
            mImages.get(currentstickers - 1).load(resources);
        }
    }

    @Deprecated
    public int getStickersCount() {
        return mImages.size();
    }

    public int getLayersCount() {
        return mLayers.size();
    }

    public void setOnLongClickListener(ClickListener listener) {
        mListener = listener;
    }

    /**
     * Unloads the images for the draggable and resizable objects.
     */
    public void unloadImages() {
        int num = mImages.size();
        for (int i = 0; i < num; i++) {
            mImages.get(i).unload();
        }
    }

    /**
     * Method invoked when the StickerView is asked to draw itself.  Draws the background bitmap
     * and then the images.
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        onFullDraw(canvas);
    }

    public void onFullDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mbitmap != null) {
            // Stretches the background to the whole view, ignoring its aspect ratio.
            final Rect rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mbitmap, null, rect, null);
        }

        // Draw the images.
        for (int i = 0; i < mImages.size(); i++) {
            mImages.get(i).draw(canvas);

        }

        // Draw debug information on the canvas.  Note that I have to do this after the rest
        // of the draw, otherwise the debug information may be obscured by the drawing of the
        // objects.
        if (mShowDebugInfo) {
            printOnScreen(canvas);
        }
    }

    /**
     * Cycles the selected "pinch mode" (one of the UI_MODE_* combinations) for the pinch
     * operation.
     */
    public void trackballClicked() {
        // Cycles the mode through 0, 1 and 2 only, so both bits are never set together: 0 is
        // uniform scale without rotation, 1 adds rotation, 2 is separate X and Y scale without
        // rotation.
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    /**
     * A trackball click cycles the pinch mode.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trackballClicked();
        }
        return true;
    }

    /**
     * Prints debug information on the canvas.
     */
    private void printOnScreen(Canvas canvas) {
        // If there are any pointers on the screen, draw a circle on each of them.
        if (currTouchPoint.isDown()) {
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);

            float xs[] = currTouchPoint.getXs();
            float ys[] = currTouchPoint.getYs();
            float pressures[] = currTouchPoint.getPressures();

            // How many touch points do I want to draw?  (One or two).
            int num = Math.min(currTouchPoint.getNumTouchPoints(), 2);

            // Draw the touch points; the circles get bigger as the pressure increases.
            for (int i = 0; i < num; i++) {
                float x = xs[i];
                float y = ys[i];
                // Radius is pressure times 40, so a pressure of 0.5 draws a circle of radius 20.
                float pressure = pressures[i] * 20;
                canvas.drawCircle(x, y, pressure * 2, mPaint);
            }

            // If we're pinching, draw a line between the two fingers.
            if (num == 2) {
                mPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
            }
        }
    }

    /**
     * Forwards the given touch event to the CustomTouch controller for processing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    /**
     * As part of the CustomTouch.CommonListener interface.
     */
    @Override
    public Image getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        int num = mImages.size();
        // Walks from the end because later images are drawn on top, so the topmost hit wins.
        // Returns null when no image contains the point.
        for (int i = num - 1; i >= 0; i--) {
            Image im = mImages.get(i);
            if (im.containsPoint(x, y)) {
                return im;
            }
        }
        return null;
    }

    /**
     * As part of the CustomTouch.CommonListener interface.
     */
    @Override
    public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        invalidate();
    }

    /**
     * As part of the CustomTouch.CommonListener interface.
     */
    @Override
    public void getPositionAndScale(Image img, Image.PositionAndScale objPosAndScaleOut) {
        // Uniform scale is the mean of both axes, so scaleX 1.0 and scaleY 2.0 give 1.5. Bit 2 of
        // the mode picks uniform or per-axis scale, and bit 1 enables rotation.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * As part of the CustomTouch.CommonListener interface.  This updates the image's position
     * and scale, and it invalidates the StickerView so that it redraws.
     */
    @Override
    public boolean setPositionAndScale(Image img, Image.PositionAndScale newImgPosAndScale,
            CustomTouch.PointInfo touchPoint) {
        // The touch point is recorded even when the image rejects the new values; a redraw happens
        // only when they are accepted.
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);

        if (ok) {
            invalidate();
        }
        return ok;
    }

    @Override
    public void onLongClick(Image img, CustomTouch.PointInfo touchPoint) {
        // A listener must be set before a long click arrives, or this call fails.
        mListener.onClickListener(img, touchPoint);
    }

    public void rearrange(int oldPos, int newPosition, Image currentObject) {

        mImages.remove(currentObject);
        mImages.add(newPosition, currentObject);

        renumber();

        invalidate();
    }

    /**
     * Arranges layers: each photo and its layer get their index as position.
     */
    private void renumber() {
        for (int i = 0; i < getLayers().size(); i++) {
            mImages.get(i).setPosition(i);
            getLayers().get(i).setPosition(i);
        }
    }

    public void delete(Image currentObject) {

        Log.e("View", "******delete********");
        mImages.remove(currentObject);
        Log.e("View", "removed from stickers also!");
        for (int i = 0; i < getLayers().size(); i++) {
            if (!currentObject.isSticker() && getLayers().get(i).getPosition() == (currentObject.getPosition())) {
                getLayers().remove(i);
                Log.e("View", "removed from layers also!");
            }
        }
        renumber();

        invalidate();

    }

    public Bitmap getBitmap() {
        return mbitmap;
    }

    /**
     * Returns the live list, so changes by callers change what is drawn and hit-tested.
     */
    public ArrayList<Image> getImages() {
        return mImages;
    }

    public ArrayList<Layer> getLayers() {
        return mLayers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        mLayers = layers;
    }

    public interface ClickListener {

        void onClickListener(Image img, CustomTouch.PointInfo touchPoint);

    }
}
