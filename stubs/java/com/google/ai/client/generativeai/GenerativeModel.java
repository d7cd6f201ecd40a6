// Stand-in for the Google AI client's GenerativeModel (com.google.ai.client.generativeai), which no registry
// serves here. A plain stand-in: no AI model can be had, so it only keeps the model name, key and settings
// that the chat stand-in (java.ChatFutures) answers with.
package com.google.ai.client.generativeai;

import com.google.ai.client.generativeai.type.GenerationConfig;
import com.google.ai.client.generativeai.type.SafetySetting;

import java.util.List;

public final class GenerativeModel {
    private final String modelName;
    private final String apiKey;
    /**
     * The config and safety settings are stored but never read, unlike the library, which sends
     * them with its requests.
     */
    private final GenerationConfig generationConfig;
    private final List<SafetySetting> safetySettings;

    public GenerativeModel(String modelName, String apiKey, GenerationConfig generationConfig,
                           List<SafetySetting> safetySettings) {
        this.modelName = modelName;
        this.apiKey = apiKey;
        this.generationConfig = generationConfig;
        this.safetySettings = safetySettings;
    }

    /** Read by the chat stand-in. */
    public String getModelName() {
        return modelName;
    }

    /** Read by the chat stand-in, which refuses a missing key as the service would. */
    public String getApiKey() {
        return apiKey;
    }
}
