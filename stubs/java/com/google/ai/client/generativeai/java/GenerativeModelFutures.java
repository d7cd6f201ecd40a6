// Stand-in for the Google AI client's GenerativeModelFutures (com.google.ai.client.generativeai.java), which no
// registry serves here. A plain stand-in: it wraps the model and starts chats (see ChatFutures).
package com.google.ai.client.generativeai.java;

import com.google.ai.client.generativeai.GenerativeModel;

public final class GenerativeModelFutures {
    private final GenerativeModel model;

    private GenerativeModelFutures(GenerativeModel model) {
        this.model = model;
    }

    public static GenerativeModelFutures from(GenerativeModel model) {
        return new GenerativeModelFutures(model);
    }

    /**
     * No overload taking prior history, which the library's startChat also offers.
     */
    public ChatFutures startChat() {
        return new ChatFutures(model);
    }
}
