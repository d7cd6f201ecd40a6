// Stand-in for the Google AI client's BlockThreshold (com.google.ai.client.generativeai.type), which no registry
// serves here. A plain stand-in: only the thresholds the app names.
package com.google.ai.client.generativeai.type;

public enum BlockThreshold {
    MEDIUM_AND_ABOVE,
    ONLY_HIGH
}
