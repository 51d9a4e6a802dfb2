/*
 * SQLite transaction listener that keeps a reference to an AccountRegistry, but its begin, commit
 * and rollback hooks are all empty, so attaching it changes nothing.
 */
package com.priretec.onepass.motp.database;

import android.database.sqlite.SQLiteTransactionListener;

class AccountTransactionListener implements SQLiteTransactionListener {
    final AccountRegistry storage;

    AccountTransactionListener(AccountRegistry storage) {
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
