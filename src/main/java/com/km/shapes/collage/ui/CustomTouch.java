package com.km.shapes.collage.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, pinches and long presses on the images of a CommonListener: one
 * finger drags the topmost image under it, a second finger scales and rotates it, and a finger
 * held still on an image for the long-press time reports a long click.
 */
public class CustomTouch {

    /** Below this distance in pixels between the fingers on an axis, that axis keeps its scale. */
    private static final float MIN_SPAN = 30;

    private final CommonListener listener;
    private final PointInfo currPt = new PointInfo();
    private final Image.PositionAndScale startPos = new Image.PositionAndScale();
    private final Image.PositionAndScale newPos = new Image.PositionAndScale();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Image selected;
    private int startCount;
    private float startX, startY, startDist, startSpanX, startSpanY, startAngle;
    private float downX, downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (selected != null) {
                listener.onLongClick(selected, currPt);
            }
        }
    };

    public CustomTouch(CommonListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifted finger is still in its POINTER_UP event, so it is skipped.
        currPt.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1,
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selected = listener.getDraggableObjectAtPoint(currPt);
                listener.selectObject(selected, currPt);
                anchor();
                downX = currPt.getX();
                downY = currPt.getY();
                if (selected != null) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                handler.removeCallbacks(longPress);
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(currPt.getX() - downX, currPt.getY() - downY)
                        > ViewConfiguration.getTouchSlop()) {
                    handler.removeCallbacks(longPress);
                }
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                selected = null;
                listener.selectObject(null, currPt);
                break;
            default:
                break;
        }
        return true;
    }

    /** Records where the fingers and the selected image are, as the start of the gesture. */
    private void anchor() {
        startCount = currPt.getNumTouchPoints();
        startX = currPt.getX();
        startY = currPt.getY();
        startDist = currPt.getDistance();
        startSpanX = currPt.getSpanX();
        startSpanY = currPt.getSpanY();
        startAngle = currPt.getAngle();
        if (selected != null) {
            listener.getPositionAndScale(selected, startPos);
        }
    }

    private void move() {
        float x = startPos.getXOff() + currPt.getX() - startX;
        float y = startPos.getYOff() + currPt.getY() - startY;
        float scale = startPos.getScale();
        float scaleX = startPos.getScaleX();
        float scaleY = startPos.getScaleY();
        float angle = startPos.getAngle();
        if (startCount == 2) {
            if (startDist > 0) {
                scale *= currPt.getDistance() / startDist;
            }
            if (startSpanX > MIN_SPAN) {
                scaleX *= currPt.getSpanX() / startSpanX;
            }
            if (startSpanY > MIN_SPAN) {
                scaleY *= currPt.getSpanY() / startSpanY;
            }
            angle += currPt.getAngle() - startAngle;
        }
        newPos.set(x, y, startPos.isUpdateScale(), scale, startPos.isUpdateScaleXY(), scaleX,
                scaleY, startPos.isUpdateAngle(), angle);
        listener.setPositionAndScale(selected, newPos, currPt);
    }

    /** The receiver of the gestures: it finds, selects, reads and moves the images. */
    public interface CommonListener {

        Image getDraggableObjectAtPoint(PointInfo touchPoint);

        void selectObject(Image img, PointInfo touchPoint);

        void getPositionAndScale(Image img, Image.PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(Image img, Image.PositionAndScale newImgPosAndScale,
                PointInfo touchPoint);

        void onLongClick(Image img, PointInfo touchPoint);
    }

    /** The fingers on the screen: up to two, with x and y at the one finger or their middle. */
    public static class PointInfo {
        private float[] xs = new float[2];
        private float[] ys = new float[2];
        private float[] pressures = new float[2];
        private int numPoints;
        private boolean down;

        public void set(PointInfo other) {
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            numPoints = other.numPoints;
            down = other.down;
        }

        void set(MotionEvent event, int skip, boolean isDown) {
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
                if (i != skip) {
                    xs[numPoints] = event.getX(i);
                    ys[numPoints] = event.getY(i);
                    pressures[numPoints] = event.getPressure(i);
                    numPoints++;
                }
            }
            down = isDown;
        }

        public float getX() {
            return numPoints == 2 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return numPoints == 2 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float getSpanX() {
            return numPoints == 2 ? Math.abs(xs[1] - xs[0]) : 0;
        }

        float getSpanY() {
            return numPoints == 2 ? Math.abs(ys[1] - ys[0]) : 0;
        }

        float getDistance() {
            return (float) Math.hypot(getSpanX(), getSpanY());
        }

        float getAngle() {
            return numPoints == 2 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public boolean isDown() {
            return down;
        }
    }
}
