// Stand-in for the Google AI client's GenerationConfig (com.google.ai.client.generativeai.type), which no
// registry serves here. A plain stand-in: the Builder's public fields are kept as set.
package com.google.ai.client.generativeai.type;

public final class GenerationConfig {
    private final Float temperature;
    private final Integer topK;
    private final Float topP;

    private GenerationConfig(Builder builder) {
        temperature = builder.temperature;
        topK = builder.topK;
        topP = builder.topP;
    }

    /**
     * Lacks candidateCount, maxOutputTokens and stopSequences, which the library's Builder also
     * has.
     */
    public static final class Builder {
        public Float temperature;
        public Integer topK;
        public Float topP;

        public GenerationConfig build() {
            return new GenerationConfig(this);
        }
    }
}
