package com.km.shapes.collage.ui;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One photo layer of the collage: its position in the stack and a thumbnail for the layer dialog.
 * It travels in a Bundle, so the thumbnail is transient.
 */
public class Layer implements Serializable {

    private int position;
    private transient Bitmap thumb;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    /** The label shown in the layer dialog, counted from 1. */
    public String getText() {
        return "Layer " + (position + 1);
    }
}
