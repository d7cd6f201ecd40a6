/*
 * Delivers a partial response, an error message or the complete response through three separate
 * methods.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface GeminiResponseCallback {
    void onResponse(String response);
    void onError(String errorMessage);

    void onResponseComplete(String completeResponse);
}
