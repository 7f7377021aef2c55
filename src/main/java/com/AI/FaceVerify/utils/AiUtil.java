package com.AI.FaceVerify.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the models and the verifier.
 */
public final class AiUtil {
    private AiUtil() {
    }

    /** Base64, without line breaks, of the text's UTF-8 bytes. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The asset's bytes in a direct buffer of the platform's byte order, ready to be read. */
    public static ByteBuffer loadModelFile(AssetManager assets, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(name)) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
        buffer.put(bytes.toByteArray());
        buffer.rewind();
        return buffer;
    }

    /** Scales each row in place to unit length; epsilon keeps a zero row from a division by zero. */
    public static void normalize(float[][] rows, double epsilon) {
        for (float[] row : rows) {
            double sum = 0;
            for (float v : row) {
                sum += v * v;
            }
            double norm = Math.max(Math.sqrt(sum), epsilon);
            for (int i = 0; i < row.length; i++) {
                row[i] = (float) (row[i] / norm);
            }
        }
    }

    /** The model input of a bitmap: [height][width][R, G, B], each as (v - 127.5) / 128. */
    public static float[][][] bitmapToInput(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[][][] input = new float[height][width][3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                input[y][x][0] = (((pixel >> 16) & 0xff) - 127.5f) / 128f;
                input[y][x][1] = (((pixel >> 8) & 0xff) - 127.5f) / 128f;
                input[y][x][2] = ((pixel & 0xff) - 127.5f) / 128f;
            }
        }
        return input;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }
}
