/*
 * Provides a one-shot gate: one thread waits in lock until another calls unlock, optionally
 * handing over a value through setContent and getContent. It is built on a CountDownLatch of count
 * one, so content set before unlock is visible once lock returns.
 */
package com.teltarix.permissions;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MutexLock<T> {
    private static final AtomicInteger LOCK_ID = new AtomicInteger();
    private T content;
    private volatile boolean lockFlag = true;
    private volatile boolean timeover = false;

    private final String TAG = "MutexLock#" + LOCK_ID.getAndIncrement();
    private final CountDownLatch latch = new CountDownLatch(1);

    private MutexLock() {
    }

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<T>();
    }

    public void lock() {
        lock(-1);
    }

    /**
     * A timeout of zero or less waits without limit; a positive one waits that many milliseconds
     * and sets timeover if not released. An interrupt is logged and ends the wait without setting
     * timeover.
     */
    public void lock(long timeout) {
        Log.d(TAG, "lock IN: " + timeout);

        if (lockFlag) {
            try {
                if (timeout > 0) {
                    timeover = !latch.await(timeout, TimeUnit.MILLISECONDS);
                } else {
                    latch.await();
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        } else {
            Log.w(TAG, "Lock is aleardy unlocked");
        }

        if(timeover)
        {
            Log.w(TAG, "Lock is timeout");
        }

        Log.d(TAG, "lock OUT: " + timeout);
    }

    /**
     * Only the first call releases the latch; the lock cannot be re-armed.
     */
    public void unlock() {
        Log.d(TAG, "unlock IN");
        if (lockFlag) {
            lockFlag = false;
            latch.countDown();
        } else {
            Log.w(TAG, "Lock is aleardy unlocked");
        }
        Log.d(TAG, "unlock OUT");
    }

    public boolean isLock() {
        return lockFlag;
    }

    public boolean isTimeout(){
        return timeover;
    }

    /**
     * Keeps the first non-null value; later calls are logged and ignored.
     */
    public void setContent(T content) {
        Log.d(TAG, "setContent");
        if(this.content == null)
        {
            this.content = content;
        } else {
            Log.e(TAG, "setContent already called : " + this.content + " : " + content);
        }
    }

    public T getContent() {
        return content;
    }
}
