/*
 * Declares an empty public class with no fields or methods.
 */
package com.renralia.hrmwbkslite.UtilityClass;

public class EncryptionClass {
}
