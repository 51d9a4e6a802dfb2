/*
 * Keeps a process-wide, static list of ASM objects and answers lookups across all of them.
 * initialize or initializeFromActivity creates the list if needed and then hands off to
 * ASMRequester. addAsm places each ASM at a slot derived from its request code. Queries walk the
 * ASMs in list order, matching either authenticator identifiers or the AppRegistration entries
 * held per authenticator. reset clears each ASM, discards the list and resets ASMRequester and
 * ASMResponder. The list is null before initialization and after reset, so every lookup needs a
 * prior initialize call.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priretec.fido.client.asm.protocol.AppRegistration;
import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.StatusReport;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Iterator;
import java.util.Vector;

public class ASMManager {
    private static final String CLASS_NAME = "ASMManager";

    public static final int ASMGetInfoReqCode = 134217728; // 0x08000000
    /**
     * Evaluates to 2048 | 8 = 2056.
     */
    public final static int ASMListActivityReqCode = 1 << 11 /*2048*/ | 1 << 3 /*8*/;

    public static final int ASMRegisterReqCode = 16384;
    public static final int ASMDeRegisterReqCode = 4096;
    public static final int ASMAuthenticateReqCode = 8192;
    public static final int ASMGetRegistrationReqCode = 32768;
    public static final int ASMOpenSettingReqCode = 4112;


    /**
     * Zeroed by reset together with the counters below.
     */
    static int authenticatorCount = 0;
    /**
     * Created lazily by the initialize methods and set back to null by reset.
     */
    private static Vector<ASM> asmlist = null;

    /**
     * The current counters are compared against the available ones by the two limit checks below.
     */
    static int currentAppRegisterCount;
    static int currentASMCount;
    public static int availableAppRegisterCount;
    public static int availableASMCount;

    public static ASM findAsmByInfo(AuthenticatorInfo authenticatorInfo) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        // ASMs are scanned in list order and the first one whose authenticator identifiers contain
        // this identifier as a substring is returned.
        Iterator iterator = getAsmList().iterator();
        while (iterator.hasNext()) {
            ASM asm = (ASM) iterator.next();
            if (asm.containsAuthenticator(authenticatorInfo.getIdentifier())) {
                return asm;
            }
        }
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return null;
    }

    public static ASM findAsmByAppId(String aaid) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        Iterator iterator = getAsmList().iterator();
        while (iterator.hasNext()) {
            ASM asm = (ASM) iterator.next();
            // Same substring rule as containsAuthenticator, so an empty aaid matches the first ASM
            // that holds any authenticator.
            if (asm.containsAuthenticator(aaid)) {
                OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
                return asm;
            }
        }
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return null;
    }

    public static boolean isAsmLimitReached() {
        // After reset both values are 0, and 0 >= 0 reports the limit as reached.
        return currentASMCount >= availableASMCount;
    }

    public static boolean isAppRegisterLimitReached() {
        return currentAppRegisterCount >= availableAppRegisterCount;
    }

    public static boolean isAsmListEmpty() {
        // Throws NullPointerException if called before initialize or after reset, because the list
        // is then null.
        return getAsmList().size() == 0;
    }

    public static Vector<ASM> getAsmList() {
        return asmlist;
    }

    public static void initialize(Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        // Creation is lazy, so calling initialize again keeps ASMs that were already added.
        if (null == asmlist)
            asmlist = new Vector();
        ASMRequester.requestGetRegistrations(context);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static void initializeFromActivity(Activity activity) throws UAFException {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        if (null == asmlist)
            asmlist = new Vector();
        ASMRequester.requestAsmInfos(activity);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static void addAsm(int requestCode, Intent intent) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode("") + requestCode);

        ASM asm = new ASM();
        asm.setIntent(intent);
        Vector asmList = getAsmList();
        // The slot is the request code minus ASMGetInfoReqCode: a code of ASMGetInfoReqCode + 2
        // inserts at index 2. Vector.add(index, e) throws when the index exceeds the current size,
        // and it shifts later entries up by one.
        asmList.add(requestCode - ASMGetInfoReqCode, asm);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static AuthenticatorInfo[] getAllAuthenticatorInfos() {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        // The first pass sums the info counts so that the array can be sized exactly. The second
        // pass fills it ASM by ASM, keeping each ASM's own order. No ASMs gives a zero-length
        // array.
        int infoCount = 0;
        Iterator localIterator1 = getAsmList().iterator();
        while (localIterator1.hasNext()) {
            ASM asm = (ASM) localIterator1.next();
            infoCount += asm.getAuthenticatorInfos().size();
        }
        int i = 0;
        AuthenticatorInfo[] authenticatorInfos = new AuthenticatorInfo[infoCount];
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM asm = (ASM) localIterator2.next();
            Iterator localIterator3 = asm.getAuthenticatorInfos().iterator();
            while (localIterator3.hasNext()) {
                AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) localIterator3.next();
                authenticatorInfos[i] = authenticatorInfo;
                i++;
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return authenticatorInfos;
    }

    public static AuthenticatorInfo[] getInfosByAppId(String appId) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode("") + appId);
        // Counts one hit per matching AppRegistration, so an authenticator with two registrations
        // for the same appId is counted twice.
        int matchCount = 0;
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM asm = (ASM) localIterator2.next();
            // Registration slots are read for every info index, so each ASM's registration slots
            // must already be sized by initRegistrations.
            if (asm != null)
                for (int i = 0; i < asm.getAuthenticatorInfos().size(); i++)
                    if (asm.getRegistrations(i) != null)
                        for (AppRegistration appRegistration : asm.getRegistrations(i))
                            if (appRegistration.getAppId().equals(appId))
                                matchCount++;
        }
        AuthenticatorInfo[] authenticatorInfos = null;
        // No match leaves the result null, whereas getMatchedInfos returns an empty array in that
        // case.
        if (0 < matchCount) {
            int m = 0;
            authenticatorInfos = new AuthenticatorInfo[matchCount];
            Iterator localIterator3 = getAsmList().iterator();
            while (localIterator3.hasNext()) {
                ASM asm = (ASM) localIterator3.next();
                if (asm != null) {
                    Vector infos = asm.getAuthenticatorInfos();
                    for (int i = 0; i < infos.size(); i++)
                        if (asm.getRegistrations(i) != null)
                            for (AppRegistration appRegistration : asm.getRegistrations(i))
                                if (appRegistration.getAppId().equals(appId)) {
                                    ((AuthenticatorInfo) infos.get(i)).setRegistrationData(appRegistration
                                            .getRegistrationData());
                                    authenticatorInfos[m] = ((AuthenticatorInfo) infos.get(i));
                                    m++;
                                }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return authenticatorInfos;
    }

    public static AuthenticatorInfo[] getMatchedInfos(String appId) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        // Single pass into a Vector; returns an empty array rather than null when nothing matches.
        Vector matchedInfos = new Vector();
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM asm = (ASM) localIterator2.next();
            if (asm != null) {
                Vector infos = asm.getAuthenticatorInfos();
                for (int i = 0; i < infos.size(); i++)
                    if (asm.getRegistrations(i) != null)
                        for (AppRegistration appRegistration : asm.getRegistrations(i))
                            if (appRegistration.getAppId().equals(appId)) {
                                ((AuthenticatorInfo) infos.get(i)).setRegistrationData(appRegistration
                                        .getRegistrationData());
                                matchedInfos.add(infos.get(i));
                            }
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return ((AuthenticatorInfo[]) matchedInfos.toArray(new AuthenticatorInfo[matchedInfos.size()]));
    }

    public static ASM getAsmForInfo(AuthenticatorInfo authenticatorInfo) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        // Same result as findAsmByInfo, including null when no ASM matches.
        ASM asm = findAsmByInfo(authenticatorInfo);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return asm;
    }

    public static void reset() {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        currentAppRegisterCount = 0;
        currentASMCount = 0;
        authenticatorCount = 0;
        availableAppRegisterCount = 0;
        availableASMCount = 0;
        // Each ASM is cleared before the list is dropped. Nulling the list makes the next
        // initialize build a fresh Vector.
        if (asmlist != null) {
            Iterator iterator = asmlist.iterator();
            while (iterator.hasNext()) {
                ASM asm = (ASM) iterator.next();
                asm.clear();
            }
            asmlist.clear();
            asmlist = null;
        }
        // The requester and responder state is reset after the local state, so all three start
        // clean together.
        ASMRequester.resetAllSendCounts();
        ASMResponder.clearState();
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }
}
