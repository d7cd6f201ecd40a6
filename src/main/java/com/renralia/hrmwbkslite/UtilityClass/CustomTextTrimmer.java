package com.renralia.hrmwbkslite.UtilityClass;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextTrimmer {
    /**
     * Counts the words in the field as the user types and writes the count followed by str into
     * toSendValue. The view must be an EditText and toSendValue a TextView, or the casts throw.
     */
    public void TextTrimmer(View view, View toSendValue, int MAX_WORDS, String str){
        // Add a TextWatcher to the EditText to monitor changes to the text
        ((EditText)view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Get the text entered by the user and split it into words
                String text = s.toString().trim();
                String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");

                // Check if the number of words entered is greater than max
                if (words.length > MAX_WORDS) {
                    // Typed words past MAX_WORDS are cut off; text set whole, such as a stored post opened for
                    // editing, is kept. An InputFilter then stops the text from growing any further
                    boolean typed = count > 0 && count < s.length();
                    int keep = typed ? keepWords((EditText) view, s, MAX_WORDS) : s.length();
                    ((EditText) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter(keep)});
                    if (typed) return;
                } else {
                    // Reset the InputFilter to allow all words to be entered
                    ((EditText) view).setFilters(new InputFilter[]{});
                }
                String wordLength = words.length + str;

                ((TextView) toSendValue).setText(wordLength);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    /** Deletes everything after the first maxWords words of the field and returns the length kept. */
    private static int keepWords(EditText editText, CharSequence s, int maxWords) {
        Matcher wordMatcher = Pattern.compile("\\S+").matcher(s);
        int keep = 0;
        for (int i = 0; i < maxWords && wordMatcher.find(); i++) keep = wordMatcher.end();
        editText.getText().delete(keep, editText.length());
        return keep;
    }

    /**
     * Keeps the first 50 whitespace-separated words and adds "..." to the end. Runs of whitespace
     * collapse to single spaces only when text is cut; shorter text is returned trimmed but
     * otherwise unchanged.
     */
    public static String shortenText(String text){
        String[] words = text.trim().split("\\s+");
        if (words.length>50){
            StringBuilder stringBuilder = new StringBuilder();
            for(int i = 0; i < 50; i++ ){
                stringBuilder.append(words[i]).append(" ");
            }
            String formattedString = stringBuilder.toString().trim()+"...";
            return formattedString;
        }else {
            return text.trim();
        }
    }

    /**
     * Same word cap as TextTrimmer, without the live counter.
     */
    public void LimitOnEditText(EditText editText, int MAX_WORDS){
        // Add a TextWatcher to the EditText to monitor changes to the text
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Get the text entered by the user and split it into words
                String text = s.toString().trim();
                String[] words = text.split("\\s+");

                // Check if the number of words entered is greater than max
                if (words.length > MAX_WORDS) {
                    // Typed words past MAX_WORDS are cut off, text set whole is kept; an InputFilter then
                    // stops the text from growing any further
                    int keep = count > 0 && count < s.length() ? keepWords(editText, s, MAX_WORDS) : s.length();
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(keep)});
                } else {
                    // Reset the InputFilter to allow all words to be entered until they are up to max
                    editText.setFilters(new InputFilter[]{});
                }

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Same word cap for a TextInputEditText; replacing the filters here also drops any length
     * filter set in XML.
     */
    public void LimitOnTextInputEditText(TextInputEditText textInputLayout, int MAX_WORDS){
        // Add a TextWatcher to the TextInputEditText to monitor changes to the text
        textInputLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Get the text entered by the user and split it into words
                String text = s.toString().trim();
                String[] words = text.split("\\s+");

                // Check if the number of words entered is greater than max
                if (words.length > MAX_WORDS) {
                    // Typed words past MAX_WORDS are cut off, text set whole is kept; an InputFilter then
                    // stops the text from growing any further
                    int keep = count > 0 && count < s.length() ? keepWords(textInputLayout, s, MAX_WORDS) : s.length();
                    textInputLayout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(keep)});
                } else {
                    // Reset the InputFilter to allow all words to be entered until they are up to max
                    textInputLayout.setFilters(new InputFilter[]{});
                }

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Abbreviates with at most two decimals, for example 1500 -> "1.5k", 2345678 -> "2.35m", 999
     * -> "999". Negative numbers are never abbreviated.
     */
    public String formatNumber(int number) {
        DecimalFormat df = new DecimalFormat("#.##");

        if (number >= 1000000) {
            double result = number / 1000000.0;
            String formattedResult = df.format(result);
            return formattedResult+"m";
        } else if (number >= 1000) {
            double result = number / 1000.0;
            String formattedResult = df.format(result);
            return formattedResult+"k";
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Keeps ASCII letters and digits only, so spaces and accented letters are removed as well;
     * null returns "".
     */
    public String sanitizeText(String inputText) {
        if (inputText == null || inputText.isEmpty()) {
            return "";
        }

        // Use a regular expression to remove all non-alphabetic and non-numeric characters
        return inputText.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Styles inline markers in the text and shows it: ^x^ bold italic, *x* bold, _x_ italic, `x`
     * strikethrough, ~x~ yellow highlight. The markers stay in the text, and the spans cover only
     * the characters between them. Each block has its own try, so a failure in one style does not
     * stop the others.
     */
    public void insertTextFromDb(View textTextView, String extractedString) {
        SpannableStringBuilder spannable = null;
        try {
                 spannable = new SpannableStringBuilder(extractedString);
                 ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);

                // Non-greedy matching pairs each marker with the next one, so "^a^ ^b^" gives two
                // spans instead of one covering both.
                String pattern = "(\\^(.+?)\\^)";// Regular expression to match ^text^

                // Create a pattern object
                Pattern regex = Pattern.compile(pattern);

                // Match the pattern against the input text
                Matcher matcher = regex.matcher(extractedString);
                while (matcher.find()) {
                    // Get the indices of the matched text between ^
                    int start = matcher.start();
                    int end = matcher.end();

                    // Apply bold italic style to the matched text
                    spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start + 1, end - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

        } catch (Exception e) {
           Log.e("text format error", e.getMessage());
        }
        try {
            String bolditalicPattern = "(\\*(.+?)\\*)";// Regular expression to match *text*

            // Create a pattern object
            Pattern regexBoldItalic = Pattern.compile(bolditalicPattern);

            // Match the pattern against the input text
            Matcher matcherBoldItalic = regexBoldItalic.matcher(extractedString);
            while (matcherBoldItalic.find()){
                int start = matcherBoldItalic.start() + 1;
                int end = matcherBoldItalic.end() - 1;

                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

        } catch (Exception e) {
           Log.e("text format error", e.getMessage());
        }
        try {
            String pattern = "_(.+?)_";// Regular expression to match _text_

            // Create a pattern object
            Pattern regex = Pattern.compile(pattern);

            // Match the pattern against the input text
            Matcher matcher = regex.matcher(extractedString);
            while (matcher.find()){
                int start = matcher.start() + 1;
                int end = matcher.end() - 1;


                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

        } catch (Exception e) {
           Log.e("text format error", e.getMessage());
        }
      try {
                String strikethroughPattern = "`(.+?)`";// Regular expression to match `text`
            try {
                // Create a pattern object
                Pattern regexBoldItalic = Pattern.compile(strikethroughPattern);

                // Match the pattern against the input text
                Matcher matcherBoldItalic = regexBoldItalic.matcher(extractedString);
                while (matcherBoldItalic.find()){
                    int start = matcherBoldItalic.start() +1;
                    int end = matcherBoldItalic.end() - 1;

                    spannable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

            } catch (Exception e) {
               Log.e("text format error", e.getMessage());
            }
        } catch (Exception e) {
           Log.e("text format error", e.getMessage());
        }
        try {
            String pattern = "~(.+?)~";// Regular expression to match ~text~

            // Create a pattern object
            Pattern regex = Pattern.compile(pattern);

            // Match the pattern against the input text
            Matcher matcher = regex.matcher(extractedString);
            while (matcher.find()){
                int start = matcher.start() +1;
                int end = matcher.end() - 1;
                int highlightColor = Color.YELLOW; // Highlight color
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(highlightColor);
                spannable.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            }

        } catch (Exception e) {
           Log.e("text format error", e.getMessage());
        }

        ((TextView)textTextView).setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
