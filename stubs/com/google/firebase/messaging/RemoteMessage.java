// Stand-in for Firebase Cloud Messaging (not available here): a push message is only its data
// map. Tests deliver one with
// service.onMessageReceived(new RemoteMessage(data)).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
