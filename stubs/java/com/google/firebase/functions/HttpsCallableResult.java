// Stand-in for com.google.firebase.functions.HttpsCallableResult (Cloud Functions for Firebase SDK): not the
// real library. The app only checks that the call succeeded and never reads the returned value.
package com.google.firebase.functions;

/**
 * Has no getData, unlike the real result.
 */
public class HttpsCallableResult {
    HttpsCallableResult() {
    }
}
