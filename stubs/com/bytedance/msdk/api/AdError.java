// Stand-in for the GroMore (Pangle mediation) SDK's AdError: the error a failed ad load or show reports.
package com.bytedance.msdk.api;

public class AdError {
    /** Stand-in code: no ad network filled the request (this stand-in never fills one). */
    public static final int ERROR_CODE_NO_AD = 20005;

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
