/*
 * Pairs a title fixed at construction with a public, reassignable emoji list. The list is kept as
 * given, so the adapter and this object share it.
 */
package com.renralia.hrmwbkslite.model;

import java.util.List;

/**
 * One tab of the emoji picker: its title and its emojis.
 */
public class EmojiCategory {
    private final String title;
    // read directly by EmojiAdapter
    public List<String> emojis;

    public EmojiCategory(String title, List<String> emojis) {
        this.title = title;
        this.emojis = emojis;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getEmojis() {
        return emojis;
    }
}
