/*
 * Runs an action-based liveness check on camera frames. Each frame becomes a bitmap, a face is
 * found with the LivenessModel, cropped twice and squared, and the face crop goes either to the
 * subclass's processFrame or, in g_face_mode, to the ML Kit face detector. Detected faces drive a
 * two-step challenge of randomly chosen actions: per-frame readings pile up in collectedData until
 * a SignalPatterns check reports the action, which advances verificationProgress. Once both steps
 * pass, later frames skip the detector and go to processFrame. A countdown timer sets hasTimeout
 * when it finishes, and from then on processImage drops frames; status goes out as integer tip
 * codes through the callback.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.AI.FaceVerify.R;
import com.AI.FaceVerify.convert.DataConvertUtils;
import com.AI.FaceVerify.graphic.FaceTipsDrawable;
import com.AI.FaceVerify.graphic.FaceTipsOverlay;
import com.AI.FaceVerify.utils.AiUtil;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import detection.DetectedFace;
import detection.FaceCropper;
import detection.LivenessModel;
import face.similarity.FaceSimilarity;
import signal.ActionRecord;
import signal.SignalPatterns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class FaceActionVerifier {
    public Context context;
    /**
     * When true, initialize starts the timer and builds the ML Kit detector, and processBitmap
     * sends crops through detectFaces until both actions pass; when false, every crop goes
     * straight to processFrame.
     */
    public boolean g_face_mode = false;
    /**
     * Two distinct action codes in 1..5 from generateActions, indexed by verificationProgress.
     */
    public final int[] actionSequence = new int[2];
    /**
     * Count of completed actions; any value above 1 means the challenge is done, and
     * onFacesDetected then only reports tip 10086.
     */
    public int verificationProgress = 0;
    public LivenessModel livenessModel;
    public FaceProcessBuilder builder;
    /**
     * Readings for the current action only; cleared when an action completes and in initialize.
     */
    public List<ActionRecord> collectedData = new ArrayList<>();
    public ProcessCallBack callback;
    public FaceDetector detector;
    public CountDownTimer countDownTimer;
    /**
     * Set by the timer's onFinish and cleared only by initialize; while true, processImage ignores
     * frames.
     */
    public boolean hasTimeout = false;
    public FaceTipsOverlay faceTipsOverlay;
    public FaceSimilarity faceSimilarity;
    /**
     * Cleared by initialize and cancelTimeout; while true, processImage drops frames.
     */
    public boolean busy = false;

    public abstract void processFrame(final Bitmap bitmap);

    /**
     * Resets state for a fresh attempt with new actions; it reads context, builder and
     * g_face_mode, so those must be set first, as the constructor does.
     */
    public void initialize() {
        busy = false;
        hasTimeout = false;
        verificationProgress = 0;
        collectedData.clear();
        generateActions();
        // The package name, passed twice through AiUtil.encode, is looked up in a string-array
        // resource; when it is absent in g_face_mode, the code only shows a toast and logs, and
        // verification still goes on.
        List<String> adc = Arrays.asList(context.getResources().getStringArray(R.array.p_k_g_array_face));
        String imos = context.getPackageName();
        if (!adc.contains(AiUtil.encode(AiUtil.encode(imos)))){
            if (g_face_mode){
                String aos = "\n\n\n Alive Detection? Send Me Email  \n\n\n";
                Toast.makeText(context,"Alive Detection? Send Me Email"  ,Toast.LENGTH_SHORT).show();
                Log.e("ERROR",aos );
            }
        }else {
            // For some listed package names, the current Unix time in seconds is compared with a
            // fixed cutoff; past it, only a toast is shown and nothing is stopped.
            long time = System.currentTimeMillis() / 1000; // 获取当前时间戳，单位为秒
            String packageN = context.getPackageName();
            switch (packageN){
                case "com.jy.hz":
                    long expirationTimestamp = 1693684000;
                    if (time > expirationTimestamp) {
                        Toast.makeText(context,"免费试用期限已满，Send Me Email"  ,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "org.ismarter.jxazx":
                    long expirationTimestamp2 = 1681084000;
                    if (time > expirationTimestamp2) {
                        Toast.makeText(context, "免费试用期限已满，Send Me Email", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "com.adb.android":
                    break;
            }
        }
        // The detector is created only in this mode; otherwise it stays null and detectFaces
        // returns at once. processBitmap nulls the detector after success, so calling initialize
        // again rebuilds it.
        if (g_face_mode) {
            startTimeout(builder.getTimeoutSeconds());
            FaceDetectorOptions faceDetectorOptions =
                    new FaceDetectorOptions.Builder()
                            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                            .setMinFaceSize(0.5f)
                            .build();
            detector = FaceDetection.getClient(faceDetectorOptions);
        }
    }
    /**
     * Copies the settings from the builder before calling initialize, which reads them; if the
     * model fails to load, livenessModel stays null.
     */
    public FaceActionVerifier(FaceProcessBuilder builder) {
        this.builder = builder;
        this.faceTipsOverlay = builder.getFaceTipsOverlay();
        this.context = builder.getContext();
        this.g_face_mode = builder.isGFaceMode();
        this.callback = builder.getProcessCallBack();
        // Field initializers such as timeoutValue = 8f run before the constructor body, so the
        // builder's value replaces the default.
        this.timeoutValue = builder.getTimeoutValue();
        try {
            livenessModel = new LivenessModel(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        initialize();
    }

    /**
     * Stops the timer and clears busy, but leaves hasTimeout as it is.
     */
    public void cancelTimeout() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        busy = false;
    }

    public float timeoutValue = 8f;
    public boolean isProcessing = false;

    @ExperimentalGetImage

    public void processImage( ImageProxy image, int rotationDegrees) {
        // isProcessing is set and cleared around a synchronous call; ML Kit detection started
        // inside it finishes later, after the flag is already cleared.
        if (hasTimeout || busy || isProcessing) {
            Log.d("AI", "is ing?: " + hasTimeout + busy + isProcessing);
            return;
        }
        isProcessing = true; // 设置标志为正在处理中
        processBitmap(DataConvertUtils.imageProxy2Bitmap(image, rotationDegrees));
        isProcessing = false; // 处理完成后重置标志
    }

    public boolean isDetecting = false;

    /**
     * Passes rotation 0 because imageProxy2Bitmap already applied rotationDegrees; results arrive
     * asynchronously in onFacesDetected, and failures report tip 10.
     */
    public final void detectFaces(Bitmap bitmap) {
        if (detector == null) {
            return;
        }
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        detector.process(image).addOnSuccessListener(
                        faces -> {
                            onFacesDetected(faces);
                        })
                .addOnFailureListener(
                        e -> {
                            if (callback != null) {
                                callback.onProcessTips(10);
                            }
                            Log.d("AI", "G Face error:"+e.getMessage());
                            // Task failed with an exception
                        });
    }

    /**
     * interval is in seconds, for example 8 gives an 8000 ms timer with one-second ticks that do
     * nothing; on finish it reports tip -2 and sets hasTimeout.
     */
    public final void startTimeout(long interval) {
        // A restart replaces the running timer, so the old one must not time out the new attempt.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.callback != null) {
            this.callback.onTimeOutStart(interval);
        }
        countDownTimer = new CountDownTimer(interval * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (FaceActionVerifier.this.callback != null) {
                    FaceActionVerifier.this.callback.onProcessTips(-2);
                }
                FaceActionVerifier.this.hasTimeout = true;
            }
        };
        countDownTimer.start();
    }

    /**
     * 动作：1 张嘴，2 微笑，3 眨眼，4 摇头，5 点头
     */
    public final void generateActions() {
        // Each draw lies in 1..5; on a tie the second code moves to the next one with wrap-around,
        // so 3,3 becomes 3,4 and 5,5 becomes 5,1 (5 % 5 + 1).
        Random random = new Random();
        actionSequence[0] = random.nextInt(5) + 1;
        actionSequence[1] = random.nextInt(5) + 1;
        // 两个动作相同时，第二个换成下一个动作
        if (actionSequence[0] == actionSequence[1]) {
            actionSequence[1] = actionSequence[1] % 5 + 1;
        }
        for (int i = 0; i < actionSequence.length; i++) {
            Log.e("AI", "生成的随机活体步骤： " + actionSequence[i]);
        }
    }

    /**
     * Only the first face is evaluated; extra faces just show a toast. The early return on
     * progress above 1 keeps actionSequence from being read at index 2, and isDetecting skips
     * calls that overlap a run in progress.
     */
    public final void onFacesDetected(List<Face> faces) {
        if (faces.size() == 0) return;
        if (verificationProgress > 1 && callback != null) {
            callback.onProcessTips(10086);
            return;
        }
        if (isDetecting) return;
        isDetecting = true;
        if (faces.size() > 1) {
            Toast.makeText(context, "有多人入镜！", Toast.LENGTH_SHORT).show();
        }
        boolean actionCompleted = false;
        Face face = faces.get(0);
        FaceLandmark noseBase = face.getLandmark(FaceLandmark.NOSE_BASE);
        FaceLandmark mouthBottom = face.getLandmark(FaceLandmark.MOUTH_BOTTOM);
        FaceLandmark mouthLeft = face.getLandmark(FaceLandmark.MOUTH_LEFT);
        FaceLandmark mouthRight = face.getLandmark(FaceLandmark.MOUTH_RIGHT);
        FaceLandmark leftEye = face.getLandmark(FaceLandmark.LEFT_EYE);
        FaceLandmark rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE);
        // Missing landmarks only report tips 11, 13 or 12; the action check below still runs.
        if (noseBase == null) {
            Log.e("AI", "NO_NOSE");
            if (callback != null) {
                callback.onProcessTips(11);
            }
        }
        if (mouthBottom == null && mouthLeft == null && mouthRight == null) {
            Log.e("AI", "NO_MOUSE");
            if (callback != null) {
                callback.onProcessTips(13);
            }
        }
        if (leftEye == null || rightEye == null) {
            Log.e("AI", "NO_EYE");
            if (callback != null) {
                callback.onProcessTips(12);
            }
        }
        // The overlay is cleared and redrawn with a single drawable for this face on each
        // detection.
        if (faceTipsOverlay != null) {
            faceTipsOverlay.clear();
            final FaceTipsDrawable tipsDrawable = new FaceTipsDrawable(faceTipsOverlay);
            faceTipsOverlay.add(tipsDrawable);
            tipsDrawable.setFace(face);
        }
        // The tip code sent here equals the current action code, 1 to 5.
        int action = actionSequence[verificationProgress];
        if (callback != null) {
            callback.onProcessTips(action);
        } else {
            Log.d("AI", "  processCallBack==null");
        }
        switch (action) {
            // Mouth opening is the y gap between the middle points of the inner lip contours:
            // under 10 counts as closed (0), over 15.84 as open (1), and anything between, such as
            // 12, stays -1. A -1 is still recorded.
            case 1: {
                float mouthValue = -1f;
                FaceContour faceContourTop = null, faceContourBottom = null;
                for (FaceContour faceContour : face.getAllContours()) {
                    if (faceContour.getFaceContourType() == FaceContour.UPPER_LIP_BOTTOM) {
                        faceContourTop = faceContour;
                    }
                    if (faceContour.getFaceContourType() == FaceContour.LOWER_LIP_TOP) {
                        faceContourBottom = faceContour;
                    }
                }
                if (faceContourTop != null && faceContourBottom != null) {
                    // 识别张嘴闭嘴
                    float lipTopY = faceContourTop.getPoints().get(faceContourTop.getPoints().size() / 2).y;
                    float lipBottomY = faceContourBottom.getPoints().get(faceContourBottom.getPoints().size() / 2).y;
                    float distance = lipBottomY - lipTopY;
                    if (distance < 10f) {
                        mouthValue = 0f;
                    } else if (distance > 15.84) {
                        mouthValue = 1f;
                    }
                }
                collectedData.add(new ActionRecord(action, mouthValue));
                actionCompleted = SignalPatterns.hasRepeatedUnitSpike(collectedData);
                break;
            }
            case 2:
                // A null probability adds no reading, but the check still runs over the readings
                // gathered so far.
                if (face.getSmilingProbability() != null) {
                    collectedData.add(new ActionRecord(action, face.getSmilingProbability()));
                }
                actionCompleted = SignalPatterns.hasRepeatedHighReading(collectedData);
                break;
            case 3:
                // Adds two readings per frame, right eye then left; only the right probability is
                // checked for null.
                if (face.getRightEyeOpenProbability() != null) {
                    collectedData.add(new ActionRecord(action, face.getRightEyeOpenProbability()));
                    collectedData.add(new ActionRecord(action, face.getLeftEyeOpenProbability()));
                } else {
                    Log.d("AI", face.getRightEyeOpenProbability() + "  is ?");
                }
                Log.d("AI", face.getRightEyeOpenProbability() + "  is ?---");
                actionCompleted = SignalPatterns.hasLowReading(collectedData);
                break;
            case 4:
                // Yaw readings within ±1 degree are dropped so only turned-head frames count; 0.5
                // is skipped and -12 is kept.
                if ((face.getHeadEulerAngleY() < -1 || face.getHeadEulerAngleY() > 1)) {
                    collectedData.add(new ActionRecord(action, face.getHeadEulerAngleY()));
                }
                actionCompleted = SignalPatterns.hasWideSwing(collectedData);
                break;
            case 5:
                // The same ±1 degree filter applies to pitch for nodding.
                if ((face.getHeadEulerAngleX() < -1 || face.getHeadEulerAngleX() > 1)) {
                    collectedData.add(new ActionRecord(action, face.getHeadEulerAngleX()));
                }
                actionCompleted = SignalPatterns.hasSharpSwing(collectedData);
                break;
            default:
                break;
        }
        // Readings are cleared so the next action starts from nothing; after the second action,
        // completion is reported at once with tip 10086.
        if (actionCompleted) {
            verificationProgress += 1;
            collectedData.clear();
            if (verificationProgress > 1 && callback != null) {
                callback.onProcessTips(10086);
            }
        }
        isDetecting = false;
    }

    /**
     * Uses two detection passes: first on the full frame, then on a crop around the first box, and
     * the second box is squared and clamped before cutting out the face. Both passes pass a third
     * of the image width to detect. A null frame or no face reports tip -3.
     */
    public final void processBitmap(Bitmap img) {
        if (img == null) {
            Log.d("AI", "--未检测到摄像头数据 ---");
            if (callback != null) {
                callback.onProcessTips(-3);
            }
            return;
        }
        Vector<DetectedFace> results = livenessModel.detect(img, img.getWidth() / 3);
        if (results.size() == 0) {
            Log.d("AI", "实时图像数据没有检测到人脸");
            if (callback != null) {
                callback.onProcessTips(-3);
            }
            return;
        }
        if (results.size() > 1) {
            Log.d("AI", "实时图像数据检测到多人脸");
        }
        DetectedFace topFace = results.get(0);
        Bitmap faceCrop = FaceCropper.crop(img, topFace.box);
        Vector<DetectedFace> cropResults = livenessModel.detect(faceCrop, faceCrop.getWidth() / 3);
        // A failed second pass returns without any tip.
        if (cropResults.size() == 0) {
            Log.d("AI", "检测处理人脸失效");
            return;
        }
        DetectedFace cropFace = cropResults.get(0);
        // Squaring can push the box past the crop edges, so clamping follows to keep the rectangle
        // inside faceCrop before cropBitmap.
        cropFace.toSquare();
        cropFace.clamp(faceCrop.getWidth(), faceCrop.getHeight());

        Rect faceAreaRect = cropFace.getRect();
        // 模型处理
        Bitmap faceBitmap = AiUtil.cropBitmap(faceCrop, faceAreaRect);
        if (g_face_mode) {
            // After both actions, the timer is cancelled so it cannot time out the result, and
            // detector is nulled so detectFaces returns at once; every later frame also goes to
            // processFrame here.
            if (verificationProgress > 1) {
                if (countDownTimer != null) countDownTimer.cancel();
                detector = null;
                processFrame(faceBitmap);
            } else {
                detectFaces(faceBitmap);
            }
        } else {
            // Without g_face_mode there is no action challenge, and each face crop goes directly
            // to processFrame.
            processFrame(faceBitmap);
        }
    }

}
