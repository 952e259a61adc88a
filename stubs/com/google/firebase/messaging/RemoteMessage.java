// Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase, which no registry here
// serves. It is not that library: it holds only the members that the app calls, and a public
// constructor to build a message from a title and body as the messaging host would hand it over.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /**
     * A message whose notification has this title and body; a message with neither has no
     * notification (a data message).
     */
    public RemoteMessage(String title, String body) {
        if (title != null || body != null) {
            notification = new Notification(title, body);
        } else {
            notification = null;
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
