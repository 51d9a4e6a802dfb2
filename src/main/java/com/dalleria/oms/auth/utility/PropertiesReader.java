/*
 * Loads key/value pairs from a file in the app's assets into one Properties object owned by each
 * reader, logging each step. That object is created once in the constructor and reused, so calling
 * loadProperties with several files merges them, with a later file's keys replacing earlier ones.
 * Every call returns that same instance.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.command.Version2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Asset 의 Properties 파일을 읽어오는 용도
 */
public class PropertiesReader {

    private static final String LOG_TAG = "PropertiesReader";

    private Context context;
    private Properties properties;

    public PropertiesReader(Context context) {
        OnePassLogger
                .d(LOG_TAG, "PropertiesReader", AppRegistration.decryptString(""));

        this.context = context;
        this.properties = new Properties();

        OnePassLogger
                .d(LOG_TAG, "PropertiesReader", Version2.decodeString(""));
    }

    public Properties loadProperties(String configFileName) {
        OnePassLogger
                .d(LOG_TAG, AppRegistration.decryptString(""), Version2.decodeString(""));
        OnePassLogger
                .i(LOG_TAG, AppRegistration.decryptString(""), Version2.decodeString("") + configFileName);

        try {
            InputStream inputStream = context.getAssets().open(configFileName);
            // On an IOException, from a missing asset or a failed read, the error is only logged
            // and the entries loaded so far are returned, possibly none.
            properties.load(inputStream);
        } catch (IOException e) {
            OnePassLogger
                    .e(LOG_TAG, AppRegistration.decryptString(""), Version2.decodeString("") + e.getMessage());
        }

        OnePassLogger
                .d(LOG_TAG, AppRegistration.decryptString(""), Version2.decodeString(""));
        return properties;
    }
}
