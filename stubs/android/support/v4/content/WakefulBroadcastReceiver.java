/*
 * Stand-in for the support library's WakefulBroadcastReceiver, which no registry here serves:
 * startWakefulService starts the service while a partial wake lock is held, and the service's
 * completeWakefulIntent releases it.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "wakeLockId";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            if (component == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + component.flattenToShortString());
            wakeLock.setReferenceCounted(false);
            // Held here with no timeout; the support library acquires it for at most 60 seconds.
            wakeLock.acquire();
            wakeLocks.put(id, wakeLock);
            return component;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                // Returns false for an unknown id, while the support library returns true whenever
                // the intent carries an id.
                return false;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
