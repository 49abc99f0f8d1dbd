// Stand-in for Firebase Cloud Messaging topics (a Google service not available here): keeps the set of
// topics this device is subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Only recorded locally; Firebase's call registers the subscription with its server, and the
     * Task completes later.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<>(null);
    }

    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
