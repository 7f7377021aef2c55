/*
 * Scores how alike two face images are with a TensorFlow Lite model read from the asset
 * mfn.tflite. Both bitmaps are scaled to 112x112, stacked into one batch of two, and run to give
 * two 192-value feature vectors, which are passed through AiUtil.normalize and turned into a score
 * from their squared distance. The constructor loads the model, so compare depends on that load
 * having succeeded.
 */
package face.similarity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.AI.FaceVerify.utils.AiUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.tensorflow.lite.Interpreter;

public abstract class FaceSimilarity {
    public Interpreter interpreter;
    public Interpreter.Options options;
    public ByteBuffer modelBuffer;

    public FaceSimilarity( AssetManager assets) {
        loadModel(assets);
    }

    /**
     * Reads the model file into modelBuffer and creates the interpreter from it, with four threads
     * set in options; if reading fails, the stack trace is printed and both keep their old values.
     */
    public void loadModel( AssetManager assets) {
        options = new Interpreter.Options();
        options.setNumThreads(4);
        try {
            modelBuffer = AiUtil.loadModelFile(assets, "mfn.tflite");
            interpreter = new Interpreter(modelBuffer, options);
        } catch ( IOException e) {
            e.printStackTrace();
        }
    }


    public float compare( Bitmap bmp, Bitmap checkBmp) {
        bmp = Bitmap.createScaledBitmap(bmp, 112, 112, true);
        checkBmp = Bitmap.createScaledBitmap(checkBmp, 112, 112, true);
        float[][][][] input = preprocess(bmp, checkBmp);

        // One 192-value row per input image, matching the batch of two built by preprocess.
        float[][] featArr = new float[2][192];
        interpreter.run(input, featArr);
        AiUtil.normalize(featArr, 1e-10);
        return score(featArr);
    }

    /**
     * Sums squared differences over 192 values, then adds 0.0025 for each threshold above the
     * distance; a distance of 1.0 passes 300 thresholds (1.01 to 4.00) and scores about 0.75, 0
     * scores about 1, and 4 or more scores 0.
     */
    public final float score( float[][] featArr) {
        int featSize = 192;
        float[] arr1 = featArr[0];
        float[] arr2 = featArr[1];
        float dist = 0.0f;
        for (int i = 0; i < featSize; i++) {
            dist += Math.pow(arr1[i] - arr2[i], 2);
        }
        float similarity = 0.f;
        // 0.01 到 4.00 共 400 个阈值中，距离小于阈值的比例
        for (float i = 0; i < 400; i++) {
            float threshold = (i + 1) * 0.01f;
            if (dist < threshold) {
                similarity += 0.0025;
            }
        }
        return similarity;
    }

    /**
     * Only shape[0] is used here, as the outer length; the inner 112x112x3 layout comes from
     * AiUtil.bitmapToInput.
     */
    public final float[][][][] preprocess( Bitmap bmp, Bitmap checkBmp) {
        Bitmap[] bitmaps = new Bitmap[]{bmp, checkBmp};
        int[] shape = new int[]{2, 112, 112, 3};
        float[][][][] out = new float[shape[0]][][][];
        for (int i = 0; i < shape[0]; i++) {
            out[i] = AiUtil.bitmapToInput(bitmaps[i]);
        }
        return out;
    }
}
