/*
 * SQLite transaction listener that keeps a reference to a SiteInfoStore, but its begin, commit and
 * rollback hooks are all empty, so attaching it changes nothing.
 */
package com.priretec.onepass.motp.database;

import android.database.sqlite.SQLiteTransactionListener;

class SiteInfoTransactionListener implements SQLiteTransactionListener {
    final SiteInfoStore storage;

    SiteInfoTransactionListener(SiteInfoStore storage) {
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
