/*
 * Content URI for the hotfix_info table, matched as code 5 by SAUProvider.
 */
package com.coloros.sau.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class HotfixInfoContract implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.coloros.sau.db/hotfix_info");
}
