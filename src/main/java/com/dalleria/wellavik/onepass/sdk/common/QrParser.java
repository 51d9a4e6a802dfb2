/*
 * Parses QR JSON and resolves job labels from string resources.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;

import com.dalleria.common.error.OPException;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;

import org.json.JSONObject;

/**
 * Reads a OnePass QR code: a JSON object {@code {"topsUrl": server address, "request": transaction message}};
 * also a hidden-string decoder (decode returns its argument unchanged).
 */
public class QrParser {
    public static LogTexts parse(String qr) throws OPException {
        try {
            JSONObject o = new JSONObject(qr);
            LogTexts data = new LogTexts();
            // getString throws when either key is missing or null. Any such failure, like
            // malformed JSON, becomes OPException 6028.
            data.topsUrl = o.getString("topsUrl");
            data.request = o.getString("request");
            return data;
        } catch (Exception e) {
            throw new OPException("invalid QR code: " + e.getMessage(), 6028);
        }
    }

    /** The label shown for a main job: a string resource named {@code op_job_<job>} or the job name itself. */
    public static String getLabel(String job, Context context) {
        // A null job or context returns job unchanged, which can be null.
        if (job == null || context == null) {
            return job;
        }
        // For example, job "auth" looks up the resource op_job_auth. An id of 0 means no resource
        // exists, and the job name itself is shown.
        int id = context.getResources().getIdentifier("op_job_" + job, "string", context.getPackageName());
        return id == 0 ? job : context.getString(id);
    }

    /**
     * Identity pass-through.
     */
    public static String decode(String s) {
        return s;
    }
}
