/*
 * Turns a certificate issue or update result Bundle into the next protocol step: an error code
 * goes to op.notifyError, while success packs the public-key hash and certificate into a bio-cert
 * context and sends op.uafResponse to the server.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.common.OPHandler;

/**
 * Result of a certificate issue/update (what = 1000 issue, 1001 update; Bundle resultCode, resultMsg, pukHash,
 * certificate): on success the UAF response goes to the server with the new certificate.
 */
class CertHandler extends OPHandler {
    private final OPAuthentication op;

    CertHandler(OPAuthentication op) {
        this.op = op;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // A Bundle with no resultCode counts as failure 6039, so an empty message never reaches
        // the send.
        int code = data.getInt("resultCode", 6039);
        if (code != 1200) {
            op.notifyError(code, data.getString("resultMsg"));
            return;
        }
        AdditionalBioCertResponseContext bioCert = new AdditionalBioCertResponseContext();
        bioCert.setPukHash(data.getString("pukHash"));
        bioCert.setCertificate(data.getString("certificate"));
        // Issue (1000) and update (1001) are handled alike. Whatever op.uafResponse holds at this
        // point is sent, so it must be set before this message arrives.
        op.sendUafResponse(op.uafResponse, bioCert);
    }
}
