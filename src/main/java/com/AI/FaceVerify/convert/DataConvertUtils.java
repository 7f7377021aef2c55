package com.AI.FaceVerify.convert;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * Turns camera frames into bitmaps and bitmaps into packed RGB bytes.
 */
public final class DataConvertUtils {
    private DataConvertUtils() {
    }

    /**
     * Reads a YUV_420_888 frame from its three planes, each with its own row and pixel stride, into
     * an ARGB_8888 bitmap (full-range BT.601) rotated by rotationDegrees; null when the frame does
     * not hold three planes.
     */
    public static Bitmap imageProxy2Bitmap(ImageProxy image, int rotationDegrees) {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        if (planes == null || planes.length != 3) {
            return null;
        }
        // Each plane's buffer and strides are read once, not for every pixel.
        ByteBuffer[] buffers = new ByteBuffer[3];
        int[] rowStrides = new int[3], pixelStrides = new int[3];
        for (int p = 0; p < 3; p++) {
            buffers[p] = planes[p].getBuffer();
            rowStrides[p] = planes[p].getRowStride();
            pixelStrides[p] = planes[p].getPixelStride();
        }
        int width = image.getWidth(), height = image.getHeight();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float luma = buffers[0].get(y * rowStrides[0] + x * pixelStrides[0]) & 0xff;
                float u = (buffers[1].get(y / 2 * rowStrides[1] + x / 2 * pixelStrides[1]) & 0xff) - 128f;
                float v = (buffers[2].get(y / 2 * rowStrides[2] + x / 2 * pixelStrides[2]) & 0xff) - 128f;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344136f * u - 0.714136f * v);
                int b = clamp(luma + 1.772f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotationDegrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** R, G, B bytes per pixel, row by row. */
    public static byte[] bitmapToRgb(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
