// Stand-in for Firebase Messaging's RemoteMessage, written from this app's callers. The real
// library is served only in AndroidX builds, which a support-library app cannot link. A test
// builds one with RemoteMessage.Builder; the address given to the Builder is what getFrom() reads,
// and a notification body, when the host hands one in, is what getNotification().getBody() reads.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {

        private final String address;
        private final Map<String, String> data = new HashMap<>();
        private String body = null;

        public Builder(String to) {
            this.address = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setNotificationBody(String body) {
            this.body = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(address, data, body == null ? null : new Notification(body));
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
