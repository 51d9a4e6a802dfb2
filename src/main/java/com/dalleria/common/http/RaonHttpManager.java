package com.dalleria.common.http;

public class RaonHttpManager {
    private static int connectionTimeoutSec = 30;
    private static int readTimeoutSec = 30;

    public static void setConnectionTimeoutSec(int sec) {
        connectionTimeoutSec = sec;
    }

    public static void setReadTimeoutSec(int sec) {
        readTimeoutSec = sec;
    }

    static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    static int getReadTimeoutSec() {
        return readTimeoutSec;
    }
}
