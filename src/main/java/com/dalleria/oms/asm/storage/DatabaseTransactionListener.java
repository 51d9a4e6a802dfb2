/*
 * SQLiteTransactionListener bound to an AuthenticatorDbHelper. Its begin, commit and rollback
 * callbacks do no work, so a transaction it is attached to behaves as if no listener were set.
 */
package com.dalleria.oms.asm.storage;

import android.database.sqlite.SQLiteTransactionListener;

/** Transaction listener of the ASM database (nothing to do on begin/commit/rollback). */
class DatabaseTransactionListener implements SQLiteTransactionListener {
    private final AuthenticatorDbHelper helper;

    DatabaseTransactionListener(AuthenticatorDbHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }
}
