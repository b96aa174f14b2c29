/*
 * Lazily creates one process-wide SignInCache under a static lock, holding the application's
 * "com.google.android.gms.signin" preferences, and reads strings from them under a separate
 * per-instance lock.
 */
package signin.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import java.util.concurrent.locks.ReentrantLock;

public final class SignInCache {
    public static SignInCache instance;
    public static final ReentrantLock instanceLock = new ReentrantLock();
    public final ReentrantLock lock;
    public final SharedPreferences prefs;

    public SignInCache(Context context) {
        this.lock = new ReentrantLock();
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInCache getInstance(Context context) {
        // A null context fails here, before the static lock is taken.
        Objects.requireNonNull(context);
        ReentrantLock reentrantLock = instanceLock;
        reentrantLock.lock();
        try {
            if (instance == null) {
                // Keeping only the application context avoids holding a caller's Activity; later
                // calls with other contexts get this same first instance.
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            reentrantLock.unlock();
        }
    }

    public final String getString(String str) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // A missing key yields null.
            return this.prefs.getString(str, null);
        } finally {
            // Unlocking in finally releases the lock even if the read throws.
            reentrantLock.unlock();
        }
    }
}
