/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
