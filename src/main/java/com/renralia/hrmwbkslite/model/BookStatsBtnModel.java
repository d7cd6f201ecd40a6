/*
 * Declares an empty class that has no fields and no methods.
 */
package com.renralia.hrmwbkslite.model;

public class BookStatsBtnModel {
}
