/*
 * Builds a screen in code that shows the base64url-decoded texts to be signed, with OK and Cancel
 * buttons. The user's choice is reported once through the ResultReceiver found in the launching
 * Intent. plainData comes first, then each plainDataList item, separated by blank lines. OK,
 * Cancel and Back all go through answer(), which closes the screen.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.Charset;

/**
 * Shows the data to be signed ("plainData" / "plainDataList", base64url) and hands the user's answer back through
 * the ResultReceiver of the caller: RESULT 1200 (OK) or 3 (cancelled). The receiver's extra name is hidden.
 */
public class OPPlainViewActivity extends Activity {
    private ResultReceiver receiver;
    private boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object r = getIntent().getExtras() == null ? null : getIntent().getExtras().get(Pkcs7Signer.decode(""));
        // An extra of another type, or no extras at all, leaves receiver null. The screen then
        // still closes on a choice but reports nothing.
        receiver = r instanceof ResultReceiver ? (ResultReceiver) r : null;

        StringBuilder text = new StringBuilder();
        String single = getIntent().getStringExtra("plainData");
        String[] list = getIntent().getStringArrayExtra("plainDataList");
        if (single != null) {
            text.append(decode(single));
        }
        if (list != null) {
            for (String item : list) {
                // The separator goes only between parts. For example, single "a" and list
                // ["b","c"] give "a\n\nb\n\nc".
                text.append(text.length() > 0 ? "\n\n" : "").append(decode(item));
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        TextView view = new TextView(this);
        view.setText(text);
        scroll.addView(view);
        // A height of 0 with weight 1 lets the scroll view take all the space left above the two
        // buttons.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> answer(1200));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> answer(3));
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
    }

    private static String decode(String base64url) {
        try {
            // URL_SAFE accepts '-' and '_', and the bytes are read as UTF-8. Input that fails to
            // decode is shown as the raw string.
            return new String(Base64.decode(base64url, Base64.URL_SAFE | Base64.NO_WRAP), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return base64url;
        }
    }

    private void answer(int result) {
        // answered blocks a second report, for example a Back press after OK. finish runs even
        // when there is no receiver.
        if (!answered && receiver != null) {
            answered = true;
            Bundle b = new Bundle();
            b.putInt("RESULT", result);
            b.putString(OnePassManager.RESULT_MSG, result == 1200 ? "OK" : "cancelled");
            // The receiver's result code is RESULT_OK or RESULT_CANCELED, while RESULT in the
            // Bundle carries 1200 or 3.
            receiver.send(result == 1200 ? RESULT_OK : RESULT_CANCELED, b);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel. super.onBackPressed is not called because answer already finishes
        // the screen.
        answer(3);
    }
}
