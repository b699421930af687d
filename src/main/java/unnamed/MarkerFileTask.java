package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

/**
 * Either stores a task's string result and releases a latch, or creates a marker file,
 * depending on what it was built with.
 */
public final class MarkerFileTask implements OnCompleteListener {
    /**
     * Holds a String[] result slot in listener mode, or a marker file name in marker mode. A
     * mismatched type fails the cast.
     */
    public final Serializable payload;
    /**
     * CountDownLatch in listener mode, the marker directory (a File) in marker mode.
     */
    public final Object target;

    @Override
    public void onComplete(@NonNull Task task) {
        // The latch is released even on failure or a null result, so a waiter is not left blocked.
        // In those cases the slot keeps its earlier value.
        if (task.isSuccessful() && null != task.getResult()) {
            ((String[])this.payload)[0] = (String)task.getResult();
        }
        ((CountDownLatch)this.target).countDown();
    }

    public MarkerFileTask(Serializable payload, Object target) {
        this.payload = payload;
        this.target = target;
    }

    public void createMarkerFile() {
        String marker = (String)this.payload;
        try {
            (new File((File)this.target, marker)).createNewFile();
        } catch (IOException e) {
            // An existing file is not an error, because createNewFile then returns false. Only an
            // IOException is logged.
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(marker), e);
        }
    }
}
