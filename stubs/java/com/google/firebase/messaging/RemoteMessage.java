// Stand-in for Firebase Messaging's RemoteMessage, written from this app's callers. The real
// library is served only in AndroidX builds, which a support-library app cannot link. The host
// builds one with RemoteMessage.Builder; the address given to the Builder is what getFrom() reads.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {

        private final String address;
        private final Map<String, String> data = new HashMap<>();
        private String notificationBody = null;

        public Builder(String to) {
            this.address = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        /** Stand-in only: gives the message a notification with this body (none if never called). */
        public Builder setNotificationBody(String body) {
            this.notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(address, data, notificationBody);
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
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
