/*
 * Provides helper routines for an authenticator module: hashing for key-handle access tokens,
 * digests of the calling package's signing certificate, a reflective call into an optional class,
 * AES wrap and unwrap through CryptoHelper, and a chain of device identifiers. The identifier
 * methods share the default SharedPreferences as a cache. getDeviceID returns a stored value when
 * one exists. Otherwise it builds one, from getImei, GetSimSerial and the secure-settings ID on
 * older API levels or from getDeviceUUID on newer ones, then stores the Base64 result so later
 * calls return the same bytes. GetRealWrapKey prefers the IMEI and falls back to getDeviceID. Most
 * failures are logged and reported as a null return rather than thrown.
 */
package com.dalleria.oms.asm.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import static com.priretec.fido.util.StringDecoder.decodeString;
import static com.dalleria.oms.asm.core.XorDecoder.xorDecode;

public class ASMUtility {
    private static final String TAG = "ASMUtility";

    /**
     * Preference keys for the identifier cache. OMS_IMEI_KEY is read by getImei but never written
     * by this class; the other four are both read and written here.
     */
    private static final String OMS_IMEI_KEY = "onepass_oms_imei";
    private static final String SIM_SERIAL_KEY = "onepass_sdk_simserail";
    private static final String IMEI_KEY = "onepass_sdk_imei";
    private static final String ANDROID_ID_KEY = "onepass_sdk_androidid";
    private static final String DEVICE_ID_KEY = "onepass_sdk_deviceid";

    /**
     * Set once the reflective class lookup in isLoadedSamsungPass succeeds, and never reset, so
     * later calls in the same process skip the lookup. A failed lookup leaves it false, and the
     * lookup is retried on the next call.
     */
    private static boolean samsungPassLoaded = false;

    /**
     * Derives the token in two stages: ByteArrayUtil.hashSha256Chain combines the four inputs,
     * then hashWithSHA256 hashes that result once more. It returns null only when the second hash
     * throws TlvException.
     */
    public static byte[] generateKHAccessToken(byte[] merkeKey, byte[] key, byte[] rpId, byte[] username) {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        byte[] khAccessToken = null;
        final byte[] mergedKey = ByteArrayUtil.hashSha256Chain(merkeKey, key, rpId, username);

        try {
            khAccessToken = hashWithSHA256(mergedKey);
        } catch (TlvException e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return khAccessToken;
    }

    /**
     * Resolves the UID of this context's own package and takes the first package registered under
     * that UID. It parses that package's first signing certificate as X.509 and returns a digest
     * of the certificate's encoded form. A lookup failure, a null package list or any parsing or
     * digest error returns null instead of throwing.
     */
    public static byte[] getCallerID(Context context) {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        int uid;
        String packageName = "";
        try {
            packageName = context.getPackageName();
            // The UID is needed only to reach getPackagesForUid below; the application info itself
            // is discarded.
            uid = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return null;
        } catch (Exception e)
        {
            OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());

            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return null;
        }

        // PackageManager may return null here, which is handled by the else branch. With a shared
        // UID only the first entry is used, in whatever order the platform returns.
        String[] callingPackages = context.getPackageManager().getPackagesForUid(uid);

        if (callingPackages != null) {

            try {
                X509Certificate sign;
                // Only signatures[0] is hashed, so for a package with several signers the result
                // depends on the first one alone.
                byte[] theCert = context.getPackageManager().getPackageInfo(callingPackages[0], PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
                InputStream certstream = new ByteArrayInputStream(theCert);
                sign = (X509Certificate) CertificateFactory.getInstance(
                        xorDecode("")).generateCertificate(certstream);
                final MessageDigest digest = MessageDigest.getInstance(decodeString(""));
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                // getEncoded yields the certificate's DER bytes, so the digest covers the whole
                // certificate and not just its public key.
                return digest.digest(sign.getEncoded());

            } catch (Exception e) {
                OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                return null;
            }
        } else {
            OnePassLogger.w(TAG, xorDecode(""), decodeString(""));
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return null;
        }
    }

    /**
     * Follows the same steps as getCallerID but starts from an Activity. Here only
     * NameNotFoundException is caught around getApplicationInfo, so other exceptions from that
     * call reach the caller.
     */
    public static byte[] getASMFacetID(Activity activity) {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        int uid;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return null;
        }
        String[] callingPackages = activity.getPackageManager().getPackagesForUid(uid);
        if (callingPackages != null) {
            try {
                X509Certificate sign;
                byte[] theCert = activity.getPackageManager().getPackageInfo(callingPackages[0], PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
                InputStream certstream = new ByteArrayInputStream(theCert);
                sign = (X509Certificate) CertificateFactory.getInstance(
                        xorDecode("")).generateCertificate(certstream);
                final MessageDigest digest = MessageDigest.getInstance(decodeString(""));
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                return digest.digest(sign.getEncoded());

            } catch (Exception e) {
                OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                return null;
            }
        } else {
            OnePassLogger.w(TAG, xorDecode(""), decodeString(""));
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return null;
        }
    }

    /**
     * The Context is not used; the result is the platform-default-charset bytes of a decoded
     * constant, so every call returns equal content.
     */
    public static byte[] getPersonaId(Context context) {
        return decodeString("").getBytes();
    }

    /**
     * Loads a class by a decoded name and creates it through its no-argument constructor. It then
     * looks up a public method taking two Strings and invokes it with plainChallenge and
     * finalChallengeParam, casting the result to String. A missing class, a missing method or an
     * exception inside the invoked method is caught, and retObj is returned, which is still null
     * in those cases.
     */
    public static String getNewFinalChallengeParmas(String plainChallenge, String finalChallengeParam) {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        Object retObj = null;

        try {
            final Class<?> cls = Class.forName(decodeString(""));
            if (cls == null) {
                OnePassLogger.w(TAG, xorDecode(""), decodeString(""));
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                return null;
            }
            final Object callerUtilityClass = cls.newInstance();
            if (callerUtilityClass == null) {
                OnePassLogger.w(TAG, xorDecode(""), decodeString(""));
                OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
                return null;
            }
            final Method callerMethod = callerUtilityClass.getClass().getMethod(xorDecode(""), String.class, String.class);
            if (callerMethod == null) {
                OnePassLogger.w(TAG, decodeString(""), xorDecode(""));
                OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
                return null;
            }
            retObj = callerMethod.invoke(callerUtilityClass, plainChallenge, finalChallengeParam);
            OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
            return (String) retObj;

        } catch (Exception e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
            return (String) retObj;
        }
    }

    /**
     * The argument order differs from Resources.getIdentifier, which takes the name first. For
     * example, getResourceID("string", "app_name", ctx) looks up R.string.app_name in the caller's
     * own package. The result is 0 when nothing matches.
     */
    public static int getResourceID(final String defType, final String defName, final Context context) {
        return context.getResources().getIdentifier(defName, defType, context.getPackageName());
    }


    /**
     * Tests whether a class is present by calling Class.forName. ClassNotFoundException is caught
     * and logged, and the method returns false.
     */
    public static boolean isLoadedSamsungPass() {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        if (samsungPassLoaded) {
            OnePassLogger.i(TAG, xorDecode(""), decodeString(""));
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return true;
        }

        try {
            final Class<?> cls = Class.forName(xorDecode(""));
            if (cls != null) {
                OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
                samsungPassLoaded = true;
                OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
                return true;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return false;
    }

    /**
     * Performs a single-shot SHA-256, so a non-null result is always 32 bytes. data must not be
     * null. The checked NoSuchAlgorithmException is rethrown as TlvException, which callers such
     * as generateKHAccessToken handle.
     */
    public static byte[] hashWithSHA256(byte[] data) throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        byte[] digestValue = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");

            digest.update(data);

            digestValue = digest.digest();
            OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
            return digestValue;
        } catch (final NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
            throw new TlvException(decodeString(""));
        }
    }

    /**
     * Delegates the AES work to CryptoHelper. Data is recovered only by decryptwithWrapKey with
     * the same key bytes, for example the same GetRealWrapKey output.
     */
    public static byte[] encryptwithWrapKey(byte[] rawdata, byte[] wrapKey) throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return CryptoHelper.encryptAes(rawdata, wrapKey);
    }

    public static byte[] decryptwithWrapKey(byte[] encData, byte[] wrapKey) throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return CryptoHelper.decryptAes(encData, wrapKey);
    }

    /**
     * Returns true when either the brand or the manufacturer matches its decoded name, ignoring
     * case. If either build field is null, the result is false without any comparison.
     */
    public static boolean isSamsungDevice() {

        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        final String BRAND = Build.BRAND;
        final String MANUFACTURER = Build.MANUFACTURER;

        OnePassLogger.i(TAG, decodeString(""), xorDecode("") + BRAND);
        OnePassLogger.i(TAG, decodeString(""), xorDecode("") + MANUFACTURER);
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        if (BRAND != null && MANUFACTURER != null) {
            return (BRAND.compareToIgnoreCase(decodeString("")) == 0) ||
                    (MANUFACTURER.compareToIgnoreCase(xorDecode("")) == 0);
        }
        return false;
    }

    /**
     * Looks up the IMEI in order: OMS_IMEI_KEY, then IMEI_KEY, then TelephonyManager.getDeviceId.
     * Only the device query's result is written, under IMEI_KEY. If the query throws, imei is
     * still the empty string from getPref. That empty string is stored, so the next call queries
     * the device again.
     */
    private static String getImei(Context context) {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));

        // A previously stored IMEI is reused before querying the device.
        String imei = ASMUtility.getPref(OMS_IMEI_KEY, context);
        if (imei != null && !imei.isEmpty()) {
            OnePassLogger.i(TAG, xorDecode(""), decodeString(""));
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return imei;
        }

        imei = ASMUtility.getPref(IMEI_KEY, context);
        if (imei != null && !imei.isEmpty()) {
            OnePassLogger.i(TAG, xorDecode(""), decodeString(""));
            OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
            return imei;
        }

        try {
            // String concatenation turns a null device ID into the four-character text "null".
            // That text is non-empty, so it is cached and returned on later calls.
            imei = "" + ((TelephonyManager) context.getSystemService(xorDecode(""))).getDeviceId();
        } catch (Exception e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
        }
        OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
        ASMUtility.putPref(IMEI_KEY, imei, context);
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return imei;
    }

    /**
     * Uses the IMEI's bytes unless the IMEI is empty or equals either decoded sentinel, ignoring
     * case; otherwise it uses the Base64 device ID. The key length therefore depends on the
     * source. A 15-digit IMEI gives 15 bytes, while a 36-character UUID string encoded in Base64
     * gives 48 bytes.
     */
    public static byte[] GetRealWrapKey(Context context) {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        byte[] realWrapKey;

        final String imei = getImei(context);
        if (imei != null && !imei.isEmpty() && !xorDecode("").equalsIgnoreCase(imei) && !decodeString("").equalsIgnoreCase(imei)) {
            realWrapKey = imei.getBytes();
        } else {
            realWrapKey = getDeviceID(context);
        }

        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        return realWrapKey;
    }

    /**
     * Uses the same cache-then-query pattern as getImei under SIM_SERIAL_KEY. A failed query
     * stores an empty string, so the query is retried next time. A null serial is stored as the
     * text "null".
     */
    public static String GetSimSerial(Context context) {
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));

        String simSerialNumber = ASMUtility.getPref(SIM_SERIAL_KEY, context);
        if (simSerialNumber != null && !simSerialNumber.isEmpty()) {
            return simSerialNumber;
        }
        try {
            simSerialNumber =
                    "" + ((TelephonyManager) context.getSystemService(xorDecode(""))).getSimSerialNumber();
        } catch (Exception e) {
            OnePassLogger.e(TAG, decodeString(""), xorDecode("") + e.getMessage());
        }
        OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
        ASMUtility.putPref(SIM_SERIAL_KEY, simSerialNumber, context);
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return simSerialNumber;
    }

    public static byte[] getDeviceID(Context context) {
        // Passing null makes the two-argument overload fetch the IMEI itself through getImei.
        return getDeviceID(null, context);
    }

    /**
     * A cached value is returned as-is because it was stored after Base64 encoding, so the first
     * and later calls yield equal bytes. Any exception while building the ID falls back to a
     * random UUID. That random value is cached too, so it becomes the device's permanent ID from
     * then on.
     */
    public static byte[] getDeviceID(String imei, Context context) {

        byte[] id = null;
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));

        String uniqueId = ASMUtility.getPref(DEVICE_ID_KEY, context);
        OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
        if (uniqueId != null && !uniqueId.isEmpty()) {
            OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
            OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
            return uniqueId.getBytes();
        }
        try {
            // VERSION_CODES.P is API level 28. Devices at or below it use the hash-built UUID;
            // newer ones use getDeviceUUID.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (imei == null) {
                    imei = getImei(context);
                }
                OnePassLogger.i(TAG, decodeString(""), xorDecode(""));

                String simSerial = GetSimSerial(context);
                OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
                String androidID =
                        "" + Settings.Secure.getString(context.getContentResolver(), decodeString(""));
                OnePassLogger.i(TAG, xorDecode(""), decodeString(""));
                // The high 64 bits are androidID's hash widened to a long. The low 64 bits put the
                // IMEI hash in the upper half and OR in the SIM serial hash. For example, an IMEI
                // hash of 1 and a SIM hash of 2 give low bits of 0x0000000100000002.
                UUID deviceUuid =
                        new UUID(androidID.hashCode(), ((long) imei.hashCode()) << 32 | simSerial.hashCode());
                uniqueId = deviceUuid.toString();
            } else {
                uniqueId = getDeviceUUID(context);
            }

            // NO_WRAP keeps newlines out of the output, so the stored string and the returned
            // bytes match exactly.
            id = Base64.encode(uniqueId.getBytes(), Base64.NO_WRAP);
        } catch (final Exception e) {
            OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
            id = Base64.encode(UUID.randomUUID().toString().getBytes(), Base64.NO_WRAP);
        }
        ASMUtility.putPref(DEVICE_ID_KEY, new String(id), context);
        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        return id;
    }

    /**
     * Returns the cached UUID string when present. That cached value must parse with
     * UUID.fromString, or an IllegalArgumentException escapes. Otherwise it builds a name-based
     * (MD5, version 3) UUID from the secure-settings ID, unless that ID equals a decoded sentinel.
     * In that case it uses the TelephonyManager device ID, or a random UUID when that ID is null.
     * Any exception also yields a random UUID, and the result is cached so it stays fixed
     * afterwards.
     */
    public static String getDeviceUUID(Context context) {

        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));

        UUID deviceUuid = null;
        String androidID = ASMUtility.getPref(ANDROID_ID_KEY, context);
        if (androidID != null && !androidID.isEmpty()) {
            deviceUuid = UUID.fromString(androidID);
        } else {
            androidID = Settings.Secure.getString(context.getContentResolver(), decodeString(""));
            try {
                if (!xorDecode("").equals(androidID)) {
                    deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes(decodeString("")));
                } else {
                    final String deviceId =
                            ((TelephonyManager) context.getSystemService(xorDecode(""))).getDeviceId();
                    if (deviceId != null) {
                        deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes(decodeString("")));
                    } else {
                        deviceUuid = UUID.randomUUID();
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, xorDecode(""), decodeString("") + e.getMessage());
                deviceUuid = UUID.randomUUID();
            }
            // The stored value is the derived UUID, not the raw secure-settings ID, even though
            // the key name suggests otherwise.
            ASMUtility.putPref(ANDROID_ID_KEY, deviceUuid.toString(), context);
        }

        OnePassLogger.d(TAG, xorDecode(""), decodeString(""));
        return deviceUuid.toString();
    }

    /**
     * commit writes to the default preferences file synchronously, so the value is on disk before
     * the method returns.
     */
    private static void putPref(String key, String value, Context ctx) {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        OnePassLogger.i(TAG, decodeString(""), xorDecode("") + key);
        OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
    }

    /**
     * A missing key yields the empty string. Every caller in this class treats an empty value as
     * "not cached".
     */
    private static String getPref(String key, Context ctx) {
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        OnePassLogger.i(TAG, decodeString(""), xorDecode("") + key);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String value = "";
        if (pref.contains(key)) {
            value = pref.getString(key, "");
        }
        OnePassLogger.i(TAG, decodeString(""), xorDecode(""));
        OnePassLogger.d(TAG, decodeString(""), xorDecode(""));
        return value;
    }

    /**
     * Scans ASMConst.aaidsPrivAuthnr with String.equals, so matching is exact and case-sensitive.
     * A null aaid never equals an entry.
     */
    public static boolean isPrivateCertAuthnr(String aaid) {
        for (String authnrMatch : ASMConst.aaidsPrivAuthnr) {
            if (authnrMatch.equals(aaid)) return true;
        }
        return false;
    }
}
