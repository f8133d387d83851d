/* Stand-in for the shrunk support library's notification builder (ad.c_2); hands on to Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ad {

    public static class c_2 {
        private final Notification.Builder builder;

        public c_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public c_2 a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public c_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public c_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public c_2 b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public c_2 a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
