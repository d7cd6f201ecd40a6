/*
 * Declares an empty class with no fields or methods.
 */
package com.renralia.hrmwbkslite.UtilityClass;

public class ChatRoomImageUploadHandler {
}
