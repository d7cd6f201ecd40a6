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
            // Builds the candidate as the text that results from placing the new text over the
            // replaced range; with dest "1" and source "2" inserted at the end it tests 12.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(result);
            if (inRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returns "" to drop the typed text, including anything that fails to parse, such as "-" or
        // an overflowing number; a deletion has no typed text, so it always goes through.
        return "";
    }

    private boolean inRange(int a, int b, int c) {
        // Bounds may be given in either order; with a=10 and b=5 the range is still 5 to 10
        // inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
