// Stand-in for the Google AI client's GenerateContentResponse (com.google.ai.client.generativeai.type), which no
// registry serves here. A plain stand-in: one streamed chunk of reply text.
package com.google.ai.client.generativeai.type;

public final class GenerateContentResponse {
    private final String text;

    /** Made by the chat stand-in for each chunk it streams. */
    public GenerateContentResponse(String text) {
        this.text = text;
    }

    /**
     * The library derives this from the first candidate instead.
     */
    public String getText() {
        return text;
    }
}
