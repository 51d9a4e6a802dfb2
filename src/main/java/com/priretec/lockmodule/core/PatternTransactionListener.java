/*
 * SQLite transaction listener tied to a PatternDbManager; all three callbacks are empty, so
 * beginning, committing or rolling back triggers nothing here.
 */
package com.priretec.lockmodule.core;

import android.database.sqlite.SQLiteTransactionListener;

class PatternTransactionListener implements SQLiteTransactionListener {
    final PatternDbManager manager;

    PatternTransactionListener(PatternDbManager manager) {
        this.manager = manager;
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
