/*
 * Hands out fixed node and collection names and three settings read from system properties. Each
 * call reads its property afresh, so a value set with System.setProperty is seen on the next call,
 * with no restart needed.
 */
package com.renralia.hrmwbkslite.securityClass;

/**
 * Names of the database nodes and collections the app reads, and the account server, its key and
 * the AI key. The server and keys are settings (system properties hrmw.connectere.domain,
 * hrmw.connectere.key, hrmw.genai.key) and read as "" when unset.
 */
public class Helper {

    public String UsersRef() {
        return "users";
    }

    public String BlockedUsers() {
        return "blockedUsers";
    }

    public String NotificationCollection() {
        return "notifications";
    }

    public String BooksPath() {
        return "Books english";
    }

    public String BooksAnalytics() {
        return "bookStats";
    }

    public String AudioBooksPath() {
        return "Audio Books";
    }

    public String AudioBooksAnalytics() {
        return "audioBookStats";
    }

    /**
     * Gives an empty string, never null, when the property is unset.
     */
    public String ConnectereDomain() {
        return System.getProperty("hrmw.connectere.domain", "");
    }

    public String ConnectereKey() {
        return System.getProperty("hrmw.connectere.key", "");
    }

    public String GenAIKey() {
        return System.getProperty("hrmw.genai.key", "");
    }
}
