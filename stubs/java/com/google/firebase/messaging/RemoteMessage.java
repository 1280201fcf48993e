// Stand-in for Firebase's push message: built from the delivered extras. The keys
// notification_title and notification_body make the notification payload; every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String TITLE = "notification_title";
    public static final String BODY = "notification_body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        // Every extra other than the two title keys goes into data here, whereas Firebase leaves
        // its reserved keys, such as from and collapse_key, out.
        for (String key : extras.keySet()) {
            if (!key.equals(TITLE) && !key.equals(BODY)) data.put(key, String.valueOf(extras.get(key)));
        }
        notification = extras.containsKey(TITLE) || extras.containsKey(BODY)
                ? new Notification(extras.getString(TITLE), extras.getString(BODY)) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
