package axell.gradia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;

/**
 * A stand-in for Axell's Gradia image scaler (axell.gradia.Gradia), a proprietary native library
 * that no registry serves. It keeps the calls the BS reader makes (BSLib.initGradia and
 * drawGradiaImage): an instance remembers the source region given to prepare, and scale draws
 * that region into the destination rectangle with bilinear filtering. Return values follow the
 * reader's checks: an instance number of 0 or more, and a negative value on failure.
 */
public final class Gradia {

    private static final class Instance {
        Bitmap source;
        final Rect sourceRect = new Rect();
    }

    private static final HashMap<Integer, Instance> instances = new HashMap<>();
    private static int nextId = 0;

    private Gradia() {
    }

    public static synchronized int create(int mode) {
        int id = nextId++;
        instances.put(id, new Instance());
        return id;
    }

    public static synchronized int destroy(int id) {
        return instances.remove(id) != null ? 0 : -1;
    }

    /**
     * 1 when the running CPU is an ARM one (the only kind the reader asks about), else 0.
     */
    public static int isNEONsupport() {
        String arch = System.getProperty("os.arch", "");
        return arch.startsWith("arm") || arch.startsWith("aarch64") ? 1 : 0;
    }

    public static synchronized int prepare(int id, Bitmap src, int sx, int sy, int sw, int sh,
            int param1, int param2, int param3, int param4, int threshold, int flags) {
        Instance instance = instances.get(id);
        if (instance == null || src == null || sw <= 0 || sh <= 0) {
            return -1;
        }
        instance.source = src;
        instance.sourceRect.set(sx, sy, sx + sw, sy + sh);
        return 0;
    }

    public static synchronized int scale(int id, Bitmap dst, int x, int y, int w, int h) {
        Instance instance = instances.get(id);
        if (instance == null || instance.source == null || dst == null || !dst.isMutable()) {
            return -1;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(dst).drawBitmap(instance.source, instance.sourceRect, new Rect(x, y, x + w, y + h), paint);
        return 0;
    }
}
