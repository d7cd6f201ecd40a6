// Stand-in for the Google AI client's HarmCategory (com.google.ai.client.generativeai.type), which no registry
// serves here. A plain stand-in: only the categories the app names.
package com.google.ai.client.generativeai.type;

public enum HarmCategory {
    HARASSMENT,
    HATE_SPEECH
}
