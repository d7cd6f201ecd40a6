// Stand-in for com.google.firebase.Timestamp (Cloud Firestore's point in time), used by the in-memory Firestore
// stand-in in stubs/. Millisecond precision, which is all the app reads through toDate().
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public static Timestamp now() {
        return new Timestamp(new Date());
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && ((Timestamp) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        // Prints the date, where the library prints seconds and nanoseconds.
        return "Timestamp(" + toDate() + ")";
    }
}
