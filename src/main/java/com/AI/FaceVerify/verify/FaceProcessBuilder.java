package com.AI.FaceVerify.verify;

import android.content.Context;

import com.AI.FaceVerify.graphic.FaceTipsOverlay;

/**
 * The settings a FaceActionVerifier is built from. The overlay may be null; with g-face mode off
 * no action is asked for.
 */
public class FaceProcessBuilder {
    private final Context context;
    private final FaceTipsOverlay faceTipsOverlay;
    private final boolean gFaceMode;
    private final ProcessCallBack processCallBack;
    private final long timeoutSeconds;

    public FaceProcessBuilder(Context context, FaceTipsOverlay faceTipsOverlay, boolean gFaceMode,
                              ProcessCallBack processCallBack, long timeoutSeconds) {
        this.context = context;
        this.faceTipsOverlay = faceTipsOverlay;
        this.gFaceMode = gFaceMode;
        this.processCallBack = processCallBack;
        this.timeoutSeconds = timeoutSeconds;
    }

    public Context getContext() {
        return context;
    }

    public FaceTipsOverlay getFaceTipsOverlay() {
        return faceTipsOverlay;
    }

    public boolean isGFaceMode() {
        return gFaceMode;
    }

    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public float getTimeoutValue() {
        return timeoutSeconds;
    }
}
