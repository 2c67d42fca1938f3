package com.brisatia.domain;

public final class ImageSize {
    final int mHeight;
    final int mWidth;

    public ImageSize(int heightArg,
                     int widthArg) {
        mHeight = heightArg;
        mWidth = widthArg;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        return "ImageSize{" +
                "mHeight=" + mHeight +
                ",mWidth=" + mWidth +
        "}";
    }
}
