/*
 * Immutable width and height pair of ints, stored exactly as given; toString prints e.g.
 * ImageSize{mWidth=640,mHeight=480}.
 */
package com.brisatia.domain;

public final class ImageSize {
    final int mWidth;
    final int mHeight;

    public ImageSize(int widthArg,
                     int heightArg) {
        mWidth = widthArg;
        mHeight = heightArg;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "ImageSize{" +
                "mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                "}";
    }
}
