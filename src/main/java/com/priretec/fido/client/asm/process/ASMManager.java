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
    public final static int ASMListActivityReqCode = 1 << 11 /*2048*/ | 1 << 3 /*8*/;

    public static final int ASMRegisterReqCode = 16384;
    public static final int ASMDeRegisterReqCode = 4096;
    public static final int ASMAuthenticateReqCode = 8192;
    public static final int ASMGetRegistrationReqCode = 32768;
    public static final int ASMOpenSettingReqCode = 4112;


    static int authenticatorCount = 0;
    private static Vector<ASM> asmlist = null;

    static int currentAppRegisterCount;
    static int currentASMCount;
    public static int availableAppRegisterCount;
    public static int availableASMCount;

    public static ASM findAsmByInfo(AuthenticatorInfo paramAuthenticatorInfo) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        Iterator localIterator = getAsmList().iterator();
        while (localIterator.hasNext()) {
            ASM localASM = (ASM) localIterator.next();
            if (localASM.containsAuthenticator(paramAuthenticatorInfo.getIdentifier())) {
                return localASM;
            }
        }
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return null;
    }

    public static ASM findAsmByAppId(String paramString) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        Iterator localIterator = getAsmList().iterator();
        while (localIterator.hasNext()) {
            ASM localASM = (ASM) localIterator.next();
            if (localASM.containsAuthenticator(paramString)) {
                OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
                return localASM;
            }
        }
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return null;
    }

    public static boolean isAsmLimitReached() {
        return currentASMCount >= availableASMCount;
    }

    public static boolean isAppRegisterLimitReached() {
        return currentAppRegisterCount >= availableAppRegisterCount;
    }

    public static boolean isAsmListEmpty() {
        return getAsmList().size() == 0;
    }

    public static Vector<ASM> getAsmList() {
        return asmlist;
    }

    public static void initialize(Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        if (null == asmlist)
            asmlist = new Vector();
        ASMRequester.requestGetRegistrations(context);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static void initializeFromActivity(Activity paramActivity) throws UAFException {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        if (null == asmlist)
            asmlist = new Vector();
        ASMRequester.requestAsmInfos(paramActivity);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static void addAsm(int paramInt, Intent paramIntent) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode("") + paramInt);

        ASM asm = new ASM();
        asm.setIntent(paramIntent);
        Vector localVector = getAsmList();
        localVector.add(paramInt - 134217728, asm);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }

    public static AuthenticatorInfo[] getAllAuthenticatorInfos() {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        int k = 0;
        Iterator localIterator1 = getAsmList().iterator();
        while (localIterator1.hasNext()) {
            ASM localASM = (ASM) localIterator1.next();
            k += localASM.getAuthenticatorInfos().size();
        }
        int i = 0;
        AuthenticatorInfo[] arrayOfAuthenticatorInfo = new AuthenticatorInfo[k];
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM localASM = (ASM) localIterator2.next();
            Iterator localIterator3 = localASM.getAuthenticatorInfos().iterator();
            while (localIterator3.hasNext()) {
                AuthenticatorInfo localAuthenticatorInfo = (AuthenticatorInfo) localIterator3.next();
                arrayOfAuthenticatorInfo[i] = localAuthenticatorInfo;
                i++;
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return arrayOfAuthenticatorInfo;
    }

    public static AuthenticatorInfo[] getInfosByAppId(String paramString) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode("") + paramString);
        int j = 0;
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM localASM = (ASM) localIterator2.next();
            if (localASM != null)
                for (int i = 0; i < localASM.getAuthenticatorInfos().size(); i++)
                    if (localASM.getRegistrations(i) != null)
                        for (AppRegistration localAppRegistration : localASM.getRegistrations(i))
                            if (localAppRegistration.getAppId().equals(paramString))
                                j++;
        }
        AuthenticatorInfo[] arrayOfAuthenticatorInfo1 = null;
        if (0 < j) {
            int m = 0;
            arrayOfAuthenticatorInfo1 = new AuthenticatorInfo[j];
            Iterator localIterator3 = getAsmList().iterator();
            while (localIterator3.hasNext()) {
                ASM localASM = (ASM) localIterator3.next();
                if (localASM != null) {
                    Vector localVector = localASM.getAuthenticatorInfos();
                    for (int i = 0; i < localVector.size(); i++)
                        if (localASM.getRegistrations(i) != null)
                            for (AppRegistration localAppRegistration : localASM.getRegistrations(i))
                                if (localAppRegistration.getAppId().equals(paramString)) {
                                    ((AuthenticatorInfo) localVector.get(i)).setRegistrationData(localAppRegistration
                                            .getRegistrationData());
                                    arrayOfAuthenticatorInfo1[m] = ((AuthenticatorInfo) localVector.get(i));
                                    m++;
                                }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return arrayOfAuthenticatorInfo1;
    }

    public static AuthenticatorInfo[] getMatchedInfos(String paramString) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        Vector localVector1 = new Vector();
        Iterator localIterator2 = getAsmList().iterator();
        while (localIterator2.hasNext()) {
            ASM localASM = (ASM) localIterator2.next();
            if (localASM != null) {
                Vector localVector2 = localASM.getAuthenticatorInfos();
                for (int i = 0; i < localVector2.size(); i++)
                    if (localASM.getRegistrations(i) != null)
                        for (AppRegistration localAppRegistration : localASM.getRegistrations(i))
                            if (localAppRegistration.getAppId().equals(paramString)) {
                                ((AuthenticatorInfo) localVector2.get(i)).setRegistrationData(localAppRegistration
                                        .getRegistrationData());
                                localVector1.add(localVector2.get(i));
                            }
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return ((AuthenticatorInfo[]) localVector1.toArray(new AuthenticatorInfo[localVector1.size()]));
    }

    public static ASM getAsmForInfo(AuthenticatorInfo paramAuthenticatorInfo) {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        ASM localASM = findAsmByInfo(paramAuthenticatorInfo);
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        return localASM;
    }

    public static void reset() {
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
        currentAppRegisterCount = 0;
        currentASMCount = 0;
        authenticatorCount = 0;
        availableAppRegisterCount = 0;
        availableASMCount = 0;
        if (asmlist != null) {
            Iterator localIterator = asmlist.iterator();
            while (localIterator.hasNext()) {
                ASM localASM = (ASM) localIterator.next();
                localASM.clear();
            }
            asmlist.clear();
            asmlist = null;
        }
        ASMRequester.resetAllSendCounts();
        ASMResponder.clearState();
        OnePassLogger.d(CLASS_NAME, StatusReport.decode(""), SECP256K1.decode(""));
    }
}
