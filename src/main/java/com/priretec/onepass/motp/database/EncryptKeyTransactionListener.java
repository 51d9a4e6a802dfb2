/*
 * SQLite transaction listener that keeps a reference to an EncryptKeyStore, but its begin, commit
 * and rollback hooks are all empty, so attaching it changes nothing.
 */
package com.priretec.onepass.motp.database;

import android.database.sqlite.SQLiteTransactionListener;

class EncryptKeyTransactionListener implements SQLiteTransactionListener {
    final EncryptKeyStore storage;

    EncryptKeyTransactionListener(EncryptKeyStore storage) {
        this.storage = storage;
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
