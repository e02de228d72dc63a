package com.ralsalia.calculator.utils.notification;

public interface TopicSubscriber<T> {
    /**
     * Always called on the main thread.
     */
    void onEvent(String topic, T value);
}
