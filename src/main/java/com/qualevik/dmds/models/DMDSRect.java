package com.qualevik.dmds.models;

/**
 * A rectangle by its upper left corner and size, in view coordinates.
 */
public class DMDSRect {

    /**
     * These are a size, not far edges: the right edge is left + width, e.g. 10 + 200 = 210.
     */
    private float left;
    private float top;
    private float width;
    private float height;

    public DMDSRect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
