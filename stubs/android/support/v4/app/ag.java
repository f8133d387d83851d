/* Stand-in for the shrunk support library's notification manager; hands on to NotificationManager. */
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;

public class ag {
    private final NotificationManager manager;

    private ag(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ag a(Context context) {
        return new ag(context);
    }

    public void a(int id) {
        manager.cancel(id);
    }
}
