package com.renralia.hrmwbkslite;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that accepts an edit only when the resulting text parses as an integer within min
 * and max, in either order.
 */
public class messageLimit implements InputFilter {
    private int min, max;

    public messageLimit(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public messageLimit(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the candidate by appending the new text to the existing text, ignoring where
            // the edit is placed; with dest "1" and source "2" it tests 12.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (inRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returns "" to reject the input, including anything that fails to parse, such as "-" or
        // an overflowing number.
        return "";
    }

    private boolean inRange(int a, int b, int c) {
        // Bounds may be given in either order; with a=10 and b=5 the range is still 5 to 10
        // inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
