/*
 * Keeps a map from each topic to its subscriber list behind one shared instance. subscriber and
 * unsubscribe change the map under the object's lock, and publish hands the value to the topic's
 * subscribers in the order they subscribed. A topic's list is created on its first subscribe and
 * dropped when its last subscriber leaves.
 */
package com.ralsalia.calculator.utils.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process publish/subscribe by topic name. Subscribers touch views, so events are delivered on
 * the main thread: at once when published there, otherwise posted to the main looper.
 */
public class NotificationCenter {

    private static final NotificationCenter DEFAULT_CENTER = new NotificationCenter();

    private final Map<String, CopyOnWriteArrayList<TopicSubscriber>> mSubscribers = new HashMap<>();

    public static NotificationCenter defaultCenter() {
        return DEFAULT_CENTER;
    }

    public synchronized void subscriber(String topic, TopicSubscriber subscriber) {
        CopyOnWriteArrayList<TopicSubscriber> list = mSubscribers.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mSubscribers.put(topic, list);
        }
        // addIfAbsent keeps one subscriber from being registered twice on the same topic, so it
        // gets each event once.
        list.addIfAbsent(subscriber);
    }

    public synchronized void unsubscribe(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mSubscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
            if (list.isEmpty()) {
                // Removing the emptied list keeps unused topics out of the map; a later subscribe
                // creates a fresh list.
                mSubscribers.remove(topic);
            }
        }
    }

    public void publish(final String topic, final Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(topic, value);
        } else {
            // The value is passed on by reference, so a posted event carries the object as it is
            // when the main thread runs it, not as it was at publish.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(topic, value);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String topic, Object value) {
        List<TopicSubscriber> list;
        synchronized (this) {
            // Only the map lookup holds the lock; the loop runs outside it, so other threads can
            // subscribe or unsubscribe while subscribers run.
            list = mSubscribers.get(topic);
        }
        // A topic with no subscribers drops the event; it is not kept for subscribers that come
        // later.
        if (list == null) {
            return;
        }
        // The copy-on-write list lets a subscriber unsubscribe while the event is delivered.
        for (TopicSubscriber subscriber : list) {
            subscriber.onEvent(topic, value);
        }
    }
}
