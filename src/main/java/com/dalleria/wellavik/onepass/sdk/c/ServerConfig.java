/*
 * Holds the server base address, request paths and UI and behaviour flags as static fields shared
 * across the process. Full URLs are rebuilt on every getter call by joining baseUrl and a path
 * with plain string concatenation, so a call to setBaseUrl or a path setter changes every later
 * result at once. Setters store values as given, without validation or synchronization.
 */
package com.dalleria.wellavik.onepass.sdk.c;

import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.metadata.StatusReport;
import com.dalleria.common.logger.OnePassLogger;

public class ServerConfig {
    /**
     * Empty until setBaseUrl is called, so the URL getters return just the path, for example
     * "/interfBiz/processRequest.do" from getBizUrl.
     */
    private static String baseUrl = "";

    /**
     * Each default path starts with "/", so a base URL ending in "/" produces "//" where the two
     * are joined.
     */
    private static String bizPath = "/interfBiz/processRequest.do";
    private static String tokenPath = "/interfToken/processRequest.do";
    private static String deviceBizPath = "/interfDeviceBiz/processRequest.do";
    private static String deviceUafPath = "/fido/deviceUaf/processUafRequest.do";
    private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";

    /**
     * Defaults: cancel popup and self-permission check on, back key and strict mode off, verbose
     * on.
     */
    private static boolean cancelPopupEnabled = true;
    private static boolean backKeyEnabled = false;
    private static boolean checkSelfPermission = true;
    private static boolean strictMode = false;
    private static boolean verbose = true;
    private static String serverName = null;
    /**
     * Public and mutable, so any class can read or change it directly without a setter.
     */
    public static int errorCode = 0;
    private static String verifyHostName = "";

    public static String getTokenUrl() {
        return baseUrl + tokenPath;
    }

    // Returns the path alone, without the base URL
    public static String getDeviceBizUrl() {
        return deviceBizPath;
    }

    public static String getUafRequestUrl() {
        return baseUrl + deviceUafPath;
    }

    public static String getUafResponseUrl() {
        return baseUrl + uafResponsePath;
    }

    /**
     * Reads the same path as getDeviceBizUrl but prefixes it with baseUrl.
     */
    public static String getDeviceUrl() {
        return baseUrl + deviceBizPath;
    }

    public static String getBizUrl() {
        return baseUrl + bizPath;
    }

    public static void setBaseUrl(String url) {
        // Logs the new value before storing it; a null argument makes every URL getter return text
        // that begins with "null", because string concatenation renders null that way.
        OnePassLogger.i(UAFContext.xorDecode(""), StatusReport.xorDecode(""), UAFContext.xorDecode("") + url);
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setVerifyHostName(String hostName) {
        verifyHostName = hostName;
    }

    public static String getVerifyHostName() {
        return verifyHostName;
    }

    public static void setUafRequestPath(String path) {
        // Changes only the path behind getUafRequestUrl; the response path has its own setter
        // below.
        deviceUafPath = path;
    }

    public static void setUafResponsePath(String path) {
        uafResponsePath = path;
    }

    public static void setDeviceBizPath(String path) {
        // Affects both getDeviceBizUrl and getDeviceUrl, since both read this path.
        deviceBizPath = path;
    }

    public static void setBizPath(String path) {
        bizPath = path;
    }

    public static void setTokenPath(String path) {
        tokenPath = path;
    }

    public static void setCancelPopupEnabled(boolean enabled) {
        cancelPopupEnabled = enabled;
    }

    public static boolean isCancelPopupEnabled() {
        return cancelPopupEnabled;
    }

    public static void setBackKeyEnabled(boolean enabled) {
        backKeyEnabled = enabled;
    }

    public static boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public static void setCheckSelfPermission(boolean checkSelfPermission) {
        ServerConfig.checkSelfPermission = checkSelfPermission;
    }

    public static boolean isCheckSelfPermission() {
        return checkSelfPermission;
    }

    public static void setStrictMode(boolean mode) {
        strictMode = mode;
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static void setServerName(String name) {
        serverName = name;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setVerbose(boolean val) {
        verbose = val;
    }

    public static boolean isVerbose() {
        return verbose;
    }
}
