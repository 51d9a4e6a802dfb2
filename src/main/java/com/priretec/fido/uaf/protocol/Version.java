/*
 * Protocol version with short major and minor parts, both 0 until set.
 */
package com.priretec.fido.uaf.protocol;

public class Version {

    private short major;
    private short minor;

    public Version() {
    }

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Example: major 1 and minor 0 give "1.0".
        return major + "." + minor;
    }
}
