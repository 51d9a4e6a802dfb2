package com.priretec.onepass.motp.database;

import android.content.Context;

/** Holder of the site information database "raonsmartotptkey.db" (SiteInfoDbHelper makes its table). */
class SiteInfoStore {
    final SiteInfoDbHelper helper;

    SiteInfoStore(Context context) {
        helper = new SiteInfoDbHelper(this, context.getApplicationContext());
    }
}
