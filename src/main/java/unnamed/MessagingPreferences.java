package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class MessagingPreferences {
    public static SharedPreferences getPreferences(Context context) {
        // Uses the application context when there is one, and falls back to the given context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        return applicationContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
