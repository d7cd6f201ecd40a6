// Stand-in for the Google AI client's SafetySetting (com.google.ai.client.generativeai.type), which no registry
// serves here. A plain stand-in: it keeps the category and threshold it is given.
package com.google.ai.client.generativeai.type;

/**
 * No getters, unlike the library, which exposes both values.
 */
public final class SafetySetting {
    private final HarmCategory harmCategory;
    private final BlockThreshold threshold;

    public SafetySetting(HarmCategory harmCategory, BlockThreshold threshold) {
        this.harmCategory = harmCategory;
        this.threshold = threshold;
    }
}
