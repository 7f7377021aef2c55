/*
 * A fragment that shows a CameraX preview and passes camera frames to a listener. Once the process
 * camera provider is ready, it binds a 16:9 preview and an image analysis use case to its own
 * lifecycle. Each YUV_420_888 frame reaches the listener on the analysis thread, either as the raw
 * ImageProxy or, after conversion through DataConvertUtils, as RGB bytes with their width and
 * height. cameraDataType, read from the arguments in onCreate, picks which form is sent. Screen
 * brightness is forced to full on resume and set back on stop to the value read when the view was
 * created.
 */
package com.AI.FaceVerify.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import util.BrightnessHelper;

import com.AI.FaceVerify.R;
import com.AI.FaceVerify.convert.DataConvertUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraXAnalyzeFragment extends Fragment {
    /**
     * Callback for frames; which overload runs depends on cameraDataType, and both run on
     * analysisExecutor rather than the main thread.
     */
    public interface onAnalyzeData {
        void analyze(@NonNull final ImageProxy image);
        void analyze(byte[] rgbBytes, int outWidth, int outHeight);
    }

    public static final String CAMERA_ORIGINAL = "CAMERA_ORIGINAL";
    public static final String CAMERA_RGB_BYTE = "CAMERA_RGB_BYTE";
    /**
     * Replaced in onCreate by the value stored under the bundle key; a value equal to neither
     * constant means the analyzer passes nothing to the listener.
     */
    public String cameraDataType = CAMERA_ORIGINAL; // output data type

    public Rect analysisRect = null;
    public int frameInterval = 15;
    public float savedBrightness;

    public ProcessCameraProvider cameraProvider;
    public CameraSelector cameraSelector;
    public onAnalyzeData analyzerListener;
    /** One analysis thread for every view and lens of this fragment, shut down in onDestroy. */
    public final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();

    public static CameraXAnalyzeFragment newInstance(String cameraDataType) {
        CameraXAnalyzeFragment fragment = new CameraXAnalyzeFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, or the default CAMERA_ORIGINAL stays in
        // place.
        args.putString("CAMERA_DATA_TYPE", cameraDataType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAnalyzerListener(onAnalyzeData listener) {
        this.analyzerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.cameraDataType = getArguments().getString("CAMERA_DATA_TYPE");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View internalView = inflater.inflate(R.layout.fragment_verify, container, false);
        initCamera(internalView);
        // Read here so onStop can restore it; onResume runs after view creation, so this is the
        // brightness before it is forced to 1.
        savedBrightness = BrightnessHelper.getBrightness(getActivity());
        return internalView;
    }

    /**
     * Replaces the selector and binds the camera again on the new lens. Before the provider
     * callback runs, cameraSelector is null and this throws.
     */
    public void switchCamera() {
        // Any lens other than the front one, including the back lens, is switched to the front
        // lens.
        final int facing = cameraSelector.getLensFacing();
        if (facing == CameraSelector.LENS_FACING_FRONT) {
            cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();
        } else {
            cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                    .build();
        }
        // Rebinding needs the current view for its PreviewView; requireView throws if the view is
        // gone.
        initCamera(requireView());
    }

    @Override
    public void onResume() {
        super.onResume();
        BrightnessHelper.setBrightness(getActivity(),1f);
    }

    @Override
    public void onStop() {
        super.onStop();
        BrightnessHelper.setBrightness(getActivity(), savedBrightness);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new frames, while a task already running is allowed to finish.
        analysisExecutor.shutdown();
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    @SuppressWarnings("deprecation")
    public final void initCamera(View internalView) {
        final PreviewView previewView = internalView.findViewById(R.id.previewView);
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());
        // The listener runs on the main executor, so cameraProvider and cameraSelector are written
        // on the main thread.
        cameraProviderFuture.addListener(()->{
            try {
                cameraProvider = cameraProviderFuture.get();
                Preview previewUseCase = new Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                        .build();
                // With KEEP_ONLY_LATEST, frames that arrive while analyze is busy are dropped
                // except the newest, so a slow listener does not build a queue.
                ImageAnalysis analysisUseCase = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                        .build();
                analysisUseCase.setAnalyzer(analysisExecutor, new ImageAnalysis.Analyzer() {
                    @SuppressLint("UnsafeOptInUsageError")
                    @Override
                    public void analyze(@NonNull ImageProxy image) {
                        int format = image.getFormat();
                        // only YUV_420_888 frames are accepted
                        if (format == ImageFormat.YUV_420_888) {
                            if (analyzerListener != null) {
                                if (cameraDataType.equals(CAMERA_ORIGINAL)) {
                                    // The same proxy is closed once this call returns, so the
                                    // listener must finish with it or copy it before returning.
                                    analyzerListener.analyze(image);
                                } else if (cameraDataType.equals(CAMERA_RGB_BYTE)) {
                                    // Y U V plane => RGB
                                    int destRotation = 0;
                                    Bitmap argbBitmap = DataConvertUtils.imageProxy2Bitmap(image, destRotation);
                                    // When conversion gives no bitmap, the frame is skipped and
                                    // only closed.
                                    if (argbBitmap != null) {
                                        byte[] rgbBytes = DataConvertUtils.bitmapToRgb(argbBitmap);
                                        analyzerListener.analyze(rgbBytes, argbBitmap.getWidth(), argbBitmap.getHeight());
                                    }
                                }
                            }
                        } else {
                            throw new IllegalArgumentException("Invalid image format");
                        }
                        // Closing releases the buffer so CameraX can deliver the next frame;
                        // without it analysis stops after the first few frames.
                        image.close();
                    }
                });

                // The front lens at first; a new view or switchCamera keeps the chosen one.
                if (cameraSelector == null) {
                    cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                            .build();
                }
                // The camera is bound to the fragment's lifecycle, so CameraX opens and closes it
                // as the fragment starts and stops. The use cases of an earlier view or lens are
                // unbound first.
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase, analysisUseCase);
                // The surface provider is attached after binding, so the preview shows the newly
                // bound camera.
                previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
            } catch (InterruptedException | ExecutionException e) {
                // errors from the provider future are ignored
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }
}
