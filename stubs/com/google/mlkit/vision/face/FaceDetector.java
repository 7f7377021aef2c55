/*
 * Stand-in for ML Kit's FaceDetector (face detection is not served, and no served package runs a
 * face model): it is the camera's view of a person. Each process call answers with the next list
 * of faces that a test or the example put in front of it with show, or with no face when none is
 * waiting. It makes up no readings.
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FaceDetector {
    public final FaceDetectorOptions options;
    private final Queue<List<Face>> waiting = new ConcurrentLinkedQueue<>();

    public FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public void show(List<Face> faces) {
        waiting.add(faces);
    }

    /**
     * The image is ignored here, unlike ML Kit, which looks for faces in it.
     */
    public Task<List<Face>> process(InputImage image) {
        List<Face> faces = waiting.poll();
        return Tasks.forResult(faces != null ? faces : new ArrayList<>());
    }
}
