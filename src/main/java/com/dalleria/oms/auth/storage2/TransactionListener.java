/*
 * SQLiteTransactionListener tied to an AuthDbHelper. Its callbacks are empty, so attaching it to a
 * transaction changes neither the commit nor the rollback.
 */
package com.dalleria.oms.auth.storage2;

import android.database.sqlite.SQLiteTransactionListener;

/** Transaction listener of the authenticator database (nothing to do on begin/commit/rollback). */
class TransactionListener implements SQLiteTransactionListener {
    private final AuthDbHelper helper;

    TransactionListener(AuthDbHelper helper) {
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
