/*
 * Gathers device, build, telephony, network and app-package details for the SDK, reading each one
 * from Android system services, Build constants or the package manager through the Context it is
 * given. The phone number, the carrier name and the Base64-encoded Wi-Fi MAC are kept in static
 * fields. One lookup is therefore shared by every instance and returned by later calls until
 * clearCache resets it. Failures in the telephony and package lookups are caught and logged, and
 * the method returns null, zero or a fallback string instead of throwing.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.dalleria.common.logger.OnePassLogger;

public class PhoneInfo {
    private static final String logTag = "ExamplePhoneInfo";
    
    private static final String imeiPrefKey = "onepass_sdk_imei";
    
    Context context;
    
    /**
     * These static caches last for the whole process and are shared by all instances. A null or
     * empty value counts as not cached, so only a non-empty result skips the lookup on a later
     * call.
     */
    private static String tCache;
    
    private static String macAddressCache;

    private static String imeiCache;
    
    private static String phoneNumberCache;
    
    private static String carrierName;

    /**
     * The context is held for the life of this object and is used for every system-service lookup
     * the instance methods make. The static methods take their own Context or Activity instead.
     */
    public PhoneInfo(Context context) {
        this.context = context;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    /**
     * A build ID string meant for displaying to the user
     */
    public String getDisplay() {
        return Build.DISPLAY;
    }

    public String getHost() {
        return Build.HOST;
    }

    /**
     * The manufacturer of the product/hardware
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The end-user-visible name for the end product.
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * The time the build was created
     */
    public long getBuildTime() {
        // Build.TIME is in milliseconds since the epoch.
        return Build.TIME;
    }

    /**
     * The user that built
     */
    public String getUser() {
        return Build.USER;
    }

    /**
     * Either a changelist number, or a label like "M4-rc20".
     */
    public String getBuildId() {
        return Build.ID;
    }

    /**
     * this method needs permission "android.permission.READ_PHONE_STATE"
     */
    public String getPhoneNumber() {
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        // When a number is already held, it is returned without touching the TelephonyManager.
        if(phoneNumberCache!=null && !phoneNumberCache.isEmpty()) {
            OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
            return phoneNumberCache;
        }
        OnePassLogger.i(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        String phoneNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(SECP256K1.decodeString(""));
            // getLine1Number may return null. The startsWith call on the next line then throws,
            // and the catch sets null. That null is cached, but the check above treats it as
            // absent, so the next call queries again.
            phoneNumber = telephonyManager.getLine1Number();
            if(phoneNumber.startsWith(AuthPubKey.decodeString(""))) {
                // String.replace removes every occurrence of the decoded text, not only a leading
                // one.
                phoneNumber = phoneNumber.replace(SECP256K1.decodeString(""), "");
            }
        } catch (Exception e) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString("") + e.getMessage());
            phoneNumber = null;
        }
        phoneNumberCache = phoneNumber;
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        return phoneNumber;
    }
    
    public String getImsi() {
        return "";
    }

    /**
     * Unlike the carrier name, this result is not cached. Each call queries the TelephonyManager
     * again and returns null on any exception, including a null service.
     */
    public String getNetworkOperatorName() {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        try{
            TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
            return telManager.getNetworkOperatorName();
        }catch (Exception e) {
            OnePassLogger.e(logTag, SECP256K1.decodeString("") , AuthPubKey.decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
            return null;
        }
    }
    
    public String getCarrierName() {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        if(carrierName!=null && !carrierName.isEmpty()) {
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
            return carrierName;
        }
        OnePassLogger.i(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        String carrierName = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(AuthPubKey.decodeString(""));
            String operator = telephonyManager.getNetworkOperator();
            
            int mcc;
            
            // The whole operator string is parsed as one integer and matched against the codes
            // below. An empty or non-numeric operator makes parseInt throw NumberFormatException,
            // which the catch logs, leaving carrierName null.
            mcc = Integer.parseInt(operator);
            // Several codes share one branch. Any numeric code that is not listed falls to
            // default, so every operator that parses gets a non-null name.
            switch(mcc){
                case 45002:
                case 45004:
                case 45008:
                    carrierName = "";
                    break;
                case 45003:
                case 45005:
                case 45011:
                    carrierName = "";
                    break;
                case 45006:
                    carrierName = "";
                    break;
                    default:
                        carrierName = "";
            }
            
        } catch (Exception e) {
            OnePassLogger.e(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + e.getMessage());
        }
        // The local carrierName shadows the static field, so this.carrierName is needed to write
        // the cache. The stored value is shared by all instances.
        this.carrierName = carrierName;
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        return carrierName;
    }
    
    public String getAndroidId(){
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        // The result is returned as is and not cached. It is null when the setting is absent.
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), AuthPubKey.decodeString(""));
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        return androidId;
    }
    
    public int getRingerMode(){
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        // There is no try/catch here, so a failed lookup or a null manager reaches the caller as
        // an exception instead of being logged.
        AudioManager manager = (AudioManager) this.context.getSystemService(SECP256K1.decodeString(""));
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        return manager.getRingerMode();
    }
    
    public String getAppVersionName(){
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        String versionName;
        try {
            // Flags 0 request no extra package data, and only versionName is read. A
            // NameNotFoundException returns a decoded fallback string instead.
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
            return SECP256K1.decodeString("");
        }
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        return versionName;
    }

    public static String getVersionName(Activity activity) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        String versionName;
        try {
            // GET_META_DATA requests metadata that is never read here; only versionName is taken
            // from the result.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString("") + e.getMessage());
            return AuthPubKey.decodeString("");
        }
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        return versionName;
    }

    public static int getVersionCode(Activity activity) {
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        // Callers get 0 when the package lookup fails, because the catch leaves this value
        // unchanged.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        return versionCode;
    }
    
    public static String getMacAddress2(Context context) {
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        
        // A cache hit returns the Base64 form stored below, not the raw address.
        if(macAddressCache!=null && !macAddressCache.isEmpty()) {
            OnePassLogger.i(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + macAddressCache);
            OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
            return macAddressCache;
        }
        OnePassLogger.i(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        
        WifiManager wifiManager = (WifiManager) context.getSystemService(SECP256K1.decodeString(""));

        // The connection info is used directly. Only a null address is handled: it returns an
        // empty string that is not cached, so later calls try again.
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        
        if(macAddress == null){
            OnePassLogger.w(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
            return "";
        }
        
        // getBytes uses the platform default charset, and Base64.DEFAULT appends a line break. The
        // cached value therefore ends with a newline, which callers comparing it must allow for.
        byte[] encode = Base64.encode(macAddress.getBytes(), Base64.DEFAULT);
        macAddressCache = new String(encode);
     
        OnePassLogger.i(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString("") + macAddressCache);
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SECP256K1.decodeString(""));
        
        return macAddressCache;
    }
    
    /**
     * Delegates fully to RaonUtil and neither reads nor fills any cache here.
     */
    public static String getDeviceId(Context context){
        return RaonUtil.getDeviceID(context);
    }
    
    private static void saveImei(String imei, Context context){ 
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + imei);
        
        // The value is stored in the app's default shared preferences under imeiPrefKey. commit
        // writes synchronously and blocks until the value is saved.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(imeiPrefKey, imei);
        edit.commit();

        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
    }
    
    private static String loadImei(Context context){
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        String imei = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without the key, the empty string set above is returned, so callers cannot tell a
        // missing entry from a saved empty one.
        if(sharedPreferences.contains(imeiPrefKey)){
            imei = sharedPreferences.getString(imeiPrefKey, "");
        }
        
        OnePassLogger.i(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString("") + imei);
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        return imei;
    }
    
    public static void clearCache() {
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
        // Nulling these makes the next getPhoneNumber, getCarrierName and getMacAddress2 call
        // query the system again. Because the fields are static, this affects every instance.
        tCache = null;
        macAddressCache = null;
        imeiCache = null;
        phoneNumberCache = null;
        
        carrierName = null;
        
        OnePassLogger.d(logTag, SECP256K1.decodeString(""), AuthPubKey.decodeString(""));
    }
   
    
}
