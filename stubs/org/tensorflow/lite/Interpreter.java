/*
 * Stand-in for TensorFlow Lite's Interpreter, which is served only with Android's native library
 * and cannot run on this JVM. It does not read the model: run fills each output row (the first
 * index is the batch) from the input row of the same index, both flattened, output value k being
 * the mean of the k-th of equal consecutive runs of the input values.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter {
    public static class Options {
        public int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
    }

    public void run(Object input, Object output) {
        // Only nested arrays are taken; a ByteBuffer, which TensorFlow Lite's run accepts, fails
        // this cast.
        Object[] inputRows = (Object[]) input;
        Object[] outputRows = (Object[]) output;
        for (int b = 0; b < outputRows.length; b++) {
            float[] in = new float[walk(inputRows[b], null, 0, false)];
            walk(inputRows[b], in, 0, false);
            float[] out = new float[walk(outputRows[b], null, 0, false)];
            int run = in.length / out.length;
            for (int k = 0; k < out.length; k++) {
                float sum = 0;
                for (int i = k * run; i < (k + 1) * run; i++) {
                    sum += in[i];
                }
                out[k] = sum / run;
            }
            walk(outputRows[b], out, 0, true);
        }
    }

    /** Visits a nested float array in order, reading it into values or writing values into it. */
    private static int walk(Object array, float[] values, int pos, boolean write) {
        if (array instanceof float[]) {
            float[] row = (float[]) array;
            for (int i = 0; i < row.length; i++, pos++) {
                if (values == null) {
                    continue;
                }
                if (write) {
                    row[i] = values[pos];
                } else {
                    values[pos] = row[i];
                }
            }
            return pos;
        }
        for (Object item : (Object[]) array) {
            pos = walk(item, values, pos, write);
        }
        return pos;
    }
}
