/*
 * Builds a Gemini model client with fixed sampling and safety settings, and streams one chat reply
 * to a callback. getGenerativeModelFutures wraps the model in the futures-based Java layer, from
 * which a ChatFutures is made and passed to getAiResponse. getAiResponse sends the prompt as a
 * user message and subscribes to the streamed reply. It reports the text built up so far after
 * every chunk, then the full text when the stream completes, or the error message if the stream
 * fails.
 */
package com.renralia.hrmwbkslite.aiclasses;

import android.util.Log;

import com.renralia.hrmwbkslite.interfaces.GeminiResponseCallback;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.ai.client.generativeai.GenerativeModel;
import com.google.ai.client.generativeai.java.ChatFutures;
import com.google.ai.client.generativeai.java.GenerativeModelFutures;
import com.google.ai.client.generativeai.type.BlockThreshold;
import com.google.ai.client.generativeai.type.Content;
import com.google.ai.client.generativeai.type.GenerateContentResponse;
import com.google.ai.client.generativeai.type.GenerationConfig;
import com.google.ai.client.generativeai.type.HarmCategory;
import com.google.ai.client.generativeai.type.SafetySetting;

import java.util.Arrays;
import java.util.concurrent.Executor;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class GeminiProConfig {
    /**
     * Each call builds a new model instance, so no settings or state are shared between calls; the
     * key is read from Helper at call time.
     */
    public GenerativeModelFutures getGenerativeModelFutures(){
        String ApiKey = new Helper().GenAIKey();
        // Set the safety settings, temperature, top-K, and top-P
        SafetySetting harassmentSafety = new SafetySetting(HarmCategory.HARASSMENT,
                BlockThreshold.ONLY_HIGH);
        SafetySetting hateSpeechSafety = new SafetySetting(HarmCategory.HATE_SPEECH,
                BlockThreshold.MEDIUM_AND_ABOVE);
        // A temperature of 0.9 gives varied sampling, while topK 16 and topP 0.1 narrow the
        // candidates at each step to the 16 most likely tokens and then to the smallest set whose
        // probabilities add up to 0.1.
        GenerationConfig.Builder configBuilder = new GenerationConfig.Builder();
        configBuilder.temperature = 0.9f;
        configBuilder.topK = 16;
        configBuilder.topP = 0.1f;
        GenerationConfig generationConfig = configBuilder.build();

        // Specify a Gemini model appropriate for your use case
        GenerativeModel gm = new GenerativeModel("gemini-1.5-pro", ApiKey, generationConfig,
                Arrays.asList(harassmentSafety, hateSpeechSafety));

        // Use the GenerativeModelFutures Java compatibility layer which offers
        // support for ListenableFuture and Publisher APIs
        return GenerativeModelFutures.from(gm);
    }

    public static void getAiResponse(ChatFutures chat, String prompt, GeminiResponseCallback callback){
        // Provide a prompt that contains text
        Content.Builder userContentBuilder = new Content.Builder();
        userContentBuilder.setRole("user");
        userContentBuilder.addText(prompt);
        Content userContent = userContentBuilder.build();

        Executor executor = Runnable::run;

        StringBuilder chunkResponse = new StringBuilder();
        Publisher<GenerateContentResponse> streamingResponse =
                chat.sendMessageStream(userContent);

        streamingResponse.subscribe(new Subscriber<GenerateContentResponse>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requests unlimited chunks up front, so the publisher can push every chunk
                // without waiting for further demand.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(GenerateContentResponse generateContentResponse) {
                // Append each streamed chunk and pass on the accumulated text
                String aiResponse = generateContentResponse.getText();
                // If a chunk has no text, getText may return null, so such a chunk adds nothing.
                if (aiResponse != null) {
                    chunkResponse.append(aiResponse);
                }
                // The callback gets the whole text so far, not just the new chunk: chunks "Hel"
                // and "lo" give onResponse("Hel") and then onResponse("Hello"), and onComplete
                // passes "Hello" once more.
                String result = String.valueOf(chunkResponse);
                callback.onResponse(result);
            }


            @Override
            public void onError(Throwable t) {
                callback.onError(t.getMessage());
                Log.e("GeminiPro", "Error: " + t.getMessage());
            }

            @Override
            public void onComplete() {
                callback.onResponseComplete(String.valueOf(chunkResponse));
            }
        });
    }
}
