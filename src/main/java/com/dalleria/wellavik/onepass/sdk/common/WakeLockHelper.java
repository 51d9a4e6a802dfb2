/*
 * Keeps one process-wide wake lock in a static field. acquireWakeLock creates and acquires it only
 * when the field is null, and releaseWakeLock releases it and clears the field so a later acquire
 * builds a new lock. Callers must pair acquire with release; while the field is set, another
 * acquire does nothing, and a different timeout is ignored.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;
import android.os.PowerManager;

import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.structs.OpStrings;

/**
 * wakelock 관련 동작 처리를 위한 클래스.
 */
public class WakeLockHelper{

    private static final String logTag = "SdkWakeLock";
    /**
     * WakeLock 객체.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * WakeLock 상태 정보.
     */
    private static boolean wakeLockHeld;

    /**
     * 주어진 활성화 시간만큼 활성화 상태를 유지하는 WakeLock 객체 설정 함수.
     * timeout 값이 0 이하이면 시간 제한 없이 획득한다.
     * @param context
     * @param timeout
     */
    public static void acquireWakeLock(Context context, long timeout) {
        OnePassLogger.d(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode(""));
        OnePassLogger.i(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode(""));
        OnePassLogger.i(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode("") + wakeLock);

        // The null field is the only guard: after a timed lock expires the field stays non-null,
        // so further acquires return here until releaseWakeLock clears it.
        if ( wakeLock != null ){
            OnePassLogger.d(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode(""));
            return;
        }

        // The service name comes from a decoded string, and the result is cast to PowerManager.
        PowerManager powerManager = (PowerManager)context.getSystemService(OpStrings.decode(""));
        // The flags ask for a full wake lock that turns the screen on when acquired and keeps it
        // on briefly after release; the tag is the caller's context class name.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, context.getClass().getName());
        // timeout is in milliseconds: 30000 holds the lock for 30 seconds, while 0 or a negative
        // value acquires it with no time limit.
        if ( timeout > 0) {
            wakeLock.acquire(timeout);
        } else {
            wakeLock.acquire();
        }

        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decode(""), OpStrings.decode(""));
    }

    public static void acquireWakeLock(Context context) {
        OnePassLogger.d(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode(""));
        // Passes 0, so the lock is held until releaseWakeLock is called.
        acquireWakeLock(context,0);
        OnePassLogger.d(logTag, OpStrings.decode(""), PatternAccuracyDescriptor.decode(""));
    }

    /**
     * WakeLock 객체 비활성화 함수.
     */
    public static void releaseWakeLock() {
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decode(""), OpStrings.decode(""));
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decode(""), OpStrings.decode(""));
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decode(""), OpStrings.decode("") + wakeLock);

        // Release runs only when a lock exists; clearing the field afterwards lets the next
        // acquire create and acquire a new lock.
        if ( wakeLock != null ){
            wakeLock.release();
            wakeLock = null;
        }

        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decode(""), OpStrings.decode(""));
    }
}
