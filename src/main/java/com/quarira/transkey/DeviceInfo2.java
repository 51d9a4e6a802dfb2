/*
 * Measures the default display and classifies it. logDeviceInfo runs detectDisplay, which fills
 * the public fields with the screen size, orientation, densities and a parsed release number, maps
 * width and height to one of the RESOLUTION_ codes with a matching name, and then logs them. The
 * getters only read those fields, so they return zeros or null until logDeviceInfo has run;
 * updateScreenInfo likewise derives deviceType from fields filled there. A size and its rotation
 * map to the same code, e.g. 480x800 and 800x480 both give RESOLUTION_480X800.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.quarira.transkey.pattern.zhanghai.StringCodec;
import com.quarira.transkey.util.DebugLogger;

public class DeviceInfo2 {
    public static final int RESOLUTION_240X320 = 1;
    public static final int RESOLUTION_240X400 = 2;
    public static final int RESOLUTION_320X480 = 4;
    public static final int RESOLUTION_432X240 = 3;
    public static final int RESOLUTION_432X240_ALT = 3;
    public static final int RESOLUTION_480X800 = 5;
    public static final int RESOLUTION_480X854 = 6;
    public static final int RESOLUTION_540X960 = 7;
    public static final int RESOLUTION_600X1024 = 8;
    public static final int RESOLUTION_768X1024 = 11;
    public static final int RESOLUTION_800X1280 = 9;
    public static final int RESOLUTION_NONE = 0;
    public static final int RESOLUTION_UNKNOWN_LARGE = 10;
    private static final String LOG_TAG_DEVICE_PROPERTY = "DeviceProperty";
    private static final String LOG_TAG_TRANSKEY = "TransKey";
    public float densityDpi;
    public boolean isPortrait;
    public int resolutionCode;
    public String resolutionName;
    public float scaledDensity;
    public int screenHeight;
    public int screenWidth;
    /**
     * Starts at 2 and keeps its last value whenever the release string cannot be parsed.
     */
    public int sdkVersion = 2;
    /**
     * Set only by updateScreenInfo, so it stays 0 until that method runs.
     */
    public int deviceType;

    private void detectDisplay(Context context) {
        try {
            // Takes the leading piece of the release string, split by a decoded separator, as an
            // integer; a non-numeric piece throws NumberFormatException, which the catch only
            // logs, so display detection still runs.
            String[] split = new String(Build.VERSION.RELEASE).split(StringCodec.decode((Object) ""));
            if (split != null && split.length > 0) {
                this.sdkVersion = Integer.valueOf(split[0]);
            }
        } catch (Exception e) {
            DebugLogger.debug(RecycleUtils.decodeString(""), e.getStackTrace().toString());
        }
        // Width and height come from the default display in its current rotation, so turning the
        // device swaps them; the switch below accepts either order.
        Display defaultDisplay = ((WindowManager) context.getSystemService(StringCodec.decode((Object) ""))).getDefaultDisplay();
        this.screenWidth = defaultDisplay.getWidth();
        this.screenHeight = defaultDisplay.getHeight();
        this.isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Reset first so that a repeated call never keeps a stale code when the new size matches
        // no case.
        this.resolutionCode = RESOLUTION_NONE;
        // Each case checks the width and then accepts only the listed heights; a width whose
        // height is not listed breaks out with RESOLUTION_NONE.
        switch (this.screenWidth) {
            case 240:
                if (this.screenHeight == 400) {
                    this.resolutionCode = RESOLUTION_240X400;
                    break;
                } else if (this.screenHeight == 432) {
                    this.resolutionCode = RESOLUTION_432X240;
                    break;
                } else if (this.screenHeight == 320) {
                    this.resolutionCode = RESOLUTION_240X320;
                    break;
                }
                break;
            case 320:
                if (this.screenHeight == 480) {
                    this.resolutionCode = RESOLUTION_320X480;
                    break;
                } else if (this.screenHeight == 240) {
                    this.resolutionCode = RESOLUTION_240X320;
                    break;
                }
                break;
            case 400:
                if (this.screenHeight == 240) {
                    this.resolutionCode = RESOLUTION_240X400;
                    break;
                }
                break;
            case 432:
                if (this.screenHeight == 240) {
                    this.resolutionCode = RESOLUTION_432X240;
                    break;
                }
                break;
            case 480:
                if (this.screenHeight == 800) {
                    this.resolutionCode = RESOLUTION_480X800;
                    break;
                } else if (this.screenHeight == 854) {
                    this.resolutionCode = RESOLUTION_480X854;
                    break;
                } else if (this.screenHeight == 320) {
                    this.resolutionCode = RESOLUTION_320X480;
                    break;
                }
                break;
            case 540:
                if (this.screenHeight == 960) {
                    this.resolutionCode = RESOLUTION_540X960;
                    break;
                }
                break;
            case 600:
                if (this.screenHeight == 1024) {
                    this.resolutionCode = RESOLUTION_600X1024;
                    break;
                }
                break;
            // Widths 720, 768 and 800 share one branch, so 720x1280 gives RESOLUTION_800X1280 and
            // 800x1024 gives RESOLUTION_768X1024.
            case 720:
            case 768:
            case 800:
                if (this.screenHeight == 480) {
                    this.resolutionCode = RESOLUTION_480X800;
                    break;
                } else if (this.screenHeight == 1280 || this.screenHeight == 1232) {
                    this.resolutionCode = RESOLUTION_800X1280;
                    break;
                } else if (this.screenHeight == 1024) {
                    this.resolutionCode = RESOLUTION_768X1024;
                    break;
                }
                break;
            case 854:
                if (this.screenHeight == 480) {
                    this.resolutionCode = RESOLUTION_480X854;
                    break;
                }
                break;
            case 960:
                if (this.screenHeight == 540) {
                    this.resolutionCode = RESOLUTION_540X960;
                    break;
                }
                break;
            case 1024:
                if (this.screenHeight == 600) {
                    this.resolutionCode = RESOLUTION_600X1024;
                    break;
                } else if (this.screenHeight == 768) {
                    this.resolutionCode = RESOLUTION_768X1024;
                    break;
                }
                break;
            case 1280:
                // An unlisted height falls through into default, which sets RESOLUTION_NONE; e.g.
                // for 1280x768 the check below then turns this into RESOLUTION_UNKNOWN_LARGE
                // because the width exceeds 1024.
                if (this.screenHeight == 800 || this.screenHeight == 752 || this.screenHeight == 720) {
                    this.resolutionCode = RESOLUTION_800X1280;
                    break;
                }
            default:
                this.resolutionCode = RESOLUTION_NONE;
                break;
        }
        // An unmatched size with a side over 1024 becomes RESOLUTION_UNKNOWN_LARGE: 1080x1920 has
        // no case for width 1080, so the code is NONE, and 1080 > 1024 gives 10. An unmatched
        // 720x720 stays NONE.
        if (this.resolutionCode == RESOLUTION_NONE && (this.screenWidth > 1024 || this.screenHeight > 1024)) {
            this.resolutionCode = RESOLUTION_UNKNOWN_LARGE;
        }
        // RESOLUTION_NONE and RESOLUTION_UNKNOWN_LARGE have no case here, so both fall to the
        // default name.
        switch (this.resolutionCode) {
            case RESOLUTION_240X320:
                this.resolutionName = "RES 240x320 device(ex. Sony X10...)";
                return;
            case RESOLUTION_240X400:
                this.resolutionName = "";
                return;
            case RESOLUTION_432X240:
                this.resolutionName = "";
                return;
            case RESOLUTION_320X480:
                this.resolutionName = "RES 320x480 device(ex. Optimus One...)";
                return;
            case RESOLUTION_480X800:
                this.resolutionName = "RES 480x800 device(ex. Galaxy S...)";
                return;
            case RESOLUTION_480X854:
                this.resolutionName = "RES 480x854 device(ex. Motoroi...)";
                return;
            case RESOLUTION_540X960:
                this.resolutionName = "RES 540x960 device(ex. Atrix...)";
                return;
            case RESOLUTION_600X1024:
                this.resolutionName = "RES 600x1024 device(ex. Galaxy Tab...)";
                return;
            case RESOLUTION_800X1280:
                this.resolutionName = "RES 800x1280 device(ex. Motorola Xoom...)";
                return;
            case RESOLUTION_768X1024:
                this.resolutionName = "RES 768x1024 device(ex. Motorola Xoom...)";
                return;
            default:
                this.resolutionName = "unknown device";
                return;
        }
    }

    /**
     * Calls detectDisplay first, so every log line and every later getter reflects the display as
     * it is at this call; it is the only caller of detectDisplay in this class.
     */
    public void logDeviceInfo(Context context) {
        detectDisplay(context);
        DebugLogger.info(LOG_TAG_DEVICE_PROPERTY, new StringBuilder().insert(0, RecycleUtils.decodeString("")).append(this.resolutionName).toString());
        DebugLogger.info(LOG_TAG_DEVICE_PROPERTY, new StringBuilder().insert(0, StringCodec.decode((Object) "")).append(this.resolutionCode).toString());
        DebugLogger.info(LOG_TAG_DEVICE_PROPERTY, new StringBuilder().insert(0, RecycleUtils.decodeString("")).append(this.isPortrait).toString());
        DebugLogger.info(LOG_TAG_DEVICE_PROPERTY, new StringBuilder().insert(0, StringCodec.decode((Object) "")).append(this.screenWidth).append(RecycleUtils.decodeString("")).append(this.screenHeight).append(StringCodec.decode((Object) "")).toString());
        DebugLogger.info(LOG_TAG_DEVICE_PROPERTY, new StringBuilder().insert(0, RecycleUtils.decodeString("")).append(this.densityDpi).toString());
    }

    public float getDensityDpi() {
        return this.densityDpi;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * Derived from isPortrait, so a square or undefined orientation also counts as landscape.
     */
    public boolean isLandscapeMode() {
        return !this.isPortrait;
    }

    public boolean isPortraitMode() {
        return this.isPortrait;
    }

    public int getResolutionCode() {
        return this.resolutionCode;
    }

    public String getResolutionName() {
        return this.resolutionName;
    }

    public float getScaledDensity() {
        return this.scaledDensity;
    }

    /** deviceType 3 = tablet (smallest side at least 600dp), 1 = phone. */
    public void updateScreenInfo() {
        // Converts the shorter side from pixels to dp. For example, 1200 px at 320 dpi gives 600
        // dp and type 3, while 1080 px at 480 dpi gives 360 dp and type 1. Before logDeviceInfo
        // runs, both fields are 0, so 0/0 is NaN, the comparison is false and the type is 1.
        float dp = Math.min(this.screenWidth, this.screenHeight) * 160f / this.densityDpi;
        this.deviceType = dp >= 600f ? 3 : 1;
    }
}
