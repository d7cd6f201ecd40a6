// Stand-in for the Google AI client's ChatFutures (com.google.ai.client.generativeai.java), which no registry
// serves here. A plain stand-in: an AI model can't be had, so sendMessageStream streams back, in a few chunks on
// a background thread and only as far as the subscriber has requested, a reply made from the prompt. A missing
// API key or an empty prompt ends the stream with onError, as the service would refuse them.
package com.google.ai.client.generativeai.java;

import com.google.ai.client.generativeai.GenerativeModel;
import com.google.ai.client.generativeai.type.Content;
import com.google.ai.client.generativeai.type.GenerateContentResponse;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the streaming call exists here; the library's ChatFutures also has sendMessage returning a
 * ListenableFuture, getChat and a static from(Chat).
 */
public final class ChatFutures {
    private static final int CHUNKS = 3;

    private final GenerativeModel model;
    private final List<Content> history = new ArrayList<>();

    ChatFutures(GenerativeModel model) {
        this.model = model;
    }

    public Publisher<GenerateContentResponse> sendMessageStream(Content prompt) {
        return subscriber -> {
            ReplySubscription subscription = new ReplySubscription(subscriber, prompt);
            subscriber.onSubscribe(subscription);
            Thread worker = new Thread(subscription::run, "genai-stream");
            worker.setDaemon(true);
            worker.start();
        };
    }

    /**
     * The history only counts turns here, while the library sends the whole history to the model
     * with each prompt.
     */
    private String reply(String promptText) {
        int turn;
        synchronized (history) {
            turn = history.size() / 2 + 1;
        }
        int words = promptText.split("\\s+").length;
        return "You asked: \"" + promptText + "\". "
                + (turn > 1 ? "This is message " + turn + " of this chat. " : "")
                + "This reply comes from a local stand-in for " + model.getModelName()
                + ", which has no AI model behind it, so it can only return your question of "
                + words + (words == 1 ? " word." : " words.");
    }

    /** Splits the text at spaces into about CHUNKS parts that join back to the whole text. */
    private static List<String> chunks(String text) {
        List<String> parts = new ArrayList<>();
        int size = Math.max(1, text.length() / CHUNKS);
        int start = 0;
        while (start < text.length()) {
            int space = text.indexOf(' ', Math.min(text.length() - 1, start + size));
            int end = space < 0 ? text.length() : space + 1;
            parts.add(text.substring(start, end));
            start = end;
        }
        return parts;
    }

    private final class ReplySubscription implements Subscription {
        private final Subscriber<? super GenerateContentResponse> subscriber;
        private final Content prompt;
        private long demand;
        private boolean cancelled;
        private Throwable badRequest;

        ReplySubscription(Subscriber<? super GenerateContentResponse> subscriber, Content prompt) {
            this.subscriber = subscriber;
            this.prompt = prompt;
        }

        @Override
        public synchronized void request(long n) {
            if (n <= 0) {
                badRequest = new IllegalArgumentException("request must be positive, was " + n);
            } else {
                demand = demand + n < 0 ? Long.MAX_VALUE : demand + n;
            }
            notifyAll();
        }

        @Override
        public synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        void run() {
            String key = model.getApiKey();
            String promptText = prompt == null ? "" : String.join(" ", prompt.getTexts()).trim();
            if (key == null || key.isEmpty()) {
                // Plain JDK exception types here, where the library reports service errors as
                // GoogleGenerativeAIException subclasses.
                fail(new IllegalStateException("API key not valid. Please pass a valid API key."));
                return;
            }
            if (promptText.isEmpty()) {
                fail(new IllegalArgumentException(
                        "Unable to submit request because it has an empty text parameter."));
                return;
            }
            String text = reply(promptText);
            for (String chunk : chunks(text)) {
                Throwable error;
                synchronized (this) {
                    while (demand == 0 && !cancelled && badRequest == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (cancelled) {
                        return;
                    }
                    error = badRequest;
                    if (error == null) {
                        demand--;
                    }
                }
                if (error != null) {
                    fail(error);
                    return;
                }
                subscriber.onNext(new GenerateContentResponse(chunk));
            }
            synchronized (this) {
                if (cancelled) {
                    return;
                }
            }
            synchronized (history) {
                history.add(prompt);
                history.add(new Content.Builder().setRole("model").addText(text).build());
            }
            subscriber.onComplete();
        }

        private void fail(Throwable error) {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                cancelled = true;
            }
            subscriber.onError(error);
        }
    }
}
