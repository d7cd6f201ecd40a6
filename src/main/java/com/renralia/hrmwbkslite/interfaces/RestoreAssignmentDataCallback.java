/*
 * Reports whether assignment records were restored, as a boolean.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface RestoreAssignmentDataCallback {
    void AssignmentRecordRestored(boolean isRestored);
}
