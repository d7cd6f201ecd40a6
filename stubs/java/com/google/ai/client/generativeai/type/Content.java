// Stand-in for the Google AI client's Content (com.google.ai.client.generativeai.type), which no registry
// serves here. A plain stand-in: a role and the text parts added to it.
package com.google.ai.client.generativeai.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Content {
    private final String role;
    private final List<String> texts;

    private Content(String role, List<String> texts) {
        this.role = role;
        this.texts = Collections.unmodifiableList(new ArrayList<>(texts));
    }

    /** Read by the chat stand-in. */
    public String getRole() {
        return role;
    }

    /** The text parts, read by the chat stand-in. */
    public List<String> getTexts() {
        // Plain strings here; the library's Content holds Part objects read through getParts.
        return texts;
    }

    public static final class Builder {
        private String role = "user";
        private final List<String> texts = new ArrayList<>();

        public Builder setRole(String role) {
            this.role = role;
            return this;
        }

        public Builder addText(String text) {
            texts.add(text);
            return this;
        }

        public Content build() {
            return new Content(role, texts);
        }
    }
}
