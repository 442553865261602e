/*
 * Keeps one topic operation split into its operation and its topic. A valid topic has 1 to 900
 * characters from PATTERN's set, so "news" passes and "a b" fails on the space.
 */
package app.dispatch2;

import java.util.regex.Pattern;

/**
 * One pending topic operation of the messaging client, stored as "operation!topic".
 */
public final class ServiceHost {

    /** The names a messaging topic may have. */
    public static final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    public final String operation;
    public final String topic;

    public ServiceHost(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }
}
