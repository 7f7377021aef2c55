package com.AI.FaceVerify.verify;

/**
 * Implemented by the library's caller: receives the verifier's tips (an action code, 10086 when
 * both actions are done, negative codes and 10 to 13 for problems) and the start of the time-out.
 */
public interface ProcessCallBack {
    void onProcessTips(int code);

    void onTimeOutStart(long seconds);
}
