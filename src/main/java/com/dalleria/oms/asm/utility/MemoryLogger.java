/*
 * Logs memory figures tagged with a caller-supplied status: the JVM's maximum heap from Runtime
 * and the native heap allocated size from android.os.Debug. Both are divided by 1024 to give KiB
 * and are logged between two debug-level lines.
 */
package com.dalleria.oms.asm.utility;

import android.os.Debug;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;
import com.dalleria.oms.auth.utility.crypto.SealedEnvelope;

public class MemoryLogger {
    private static final String TAG = "ShowMemory";

    public static void logMemory(String status){
        OnePassLogger.d(TAG, CryptoBox.xorStringChars(""), SealedEnvelope.xorReverseChars(""));
        double mem;
        // maxMemory is the most the heap may grow to, not the amount currently in use.
        mem = Runtime.getRuntime().maxMemory() / 1024.0f;
        double allocated = Debug.getNativeHeapAllocatedSize()/ 1024.0f;
        OnePassLogger.i(TAG, CryptoBox.xorStringChars(""), status + SealedEnvelope.xorReverseChars("") + mem + CryptoBox.xorStringChars(""));
        OnePassLogger.i(TAG, SealedEnvelope.xorReverseChars(""), status + CryptoBox.xorStringChars("") + allocated + SealedEnvelope.xorReverseChars(""));
        OnePassLogger.d(TAG, CryptoBox.xorStringChars(""), SealedEnvelope.xorReverseChars(""));

    }
}
