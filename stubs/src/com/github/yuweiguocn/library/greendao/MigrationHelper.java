// Replacement of GreenDaoUpgradeHelper's MigrationHelper: migrates greenDAO tables to a new
// schema and keeps their rows (copy to a temporary table, drop and recreate all tables through
// the listener, copy the columns both schemas share back).
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schema migration for greenDAO tables that keeps existing rows.
 */
public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    /** Drops and recreates every table of the schema (normally through DaoMaster). */
    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    /**
     * Copies each DAO's table to a temporary table, lets the listener drop and recreate all
     * tables, then copies the rows back. Columns present in both the old and the new table keep
     * their values; new NOT NULL columns without a default get 0 (numbers) or '' (text).
     */
    @SafeVarargs
    public static void migrate(Database database, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> copiedTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(database, daoClass).tablename;
            if (!tableExists(database, table)) {
                continue;
            }
            String temp = table + TEMP_SUFFIX;
            database.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            database.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
            copiedTables.add(table);
        }
        if (listener != null) {
            listener.onDropAllTables(database, true);
            listener.onCreateAllTables(database, false);
        }
        for (String table : copiedTables) {
            String temp = table + TEMP_SUFFIX;
            Map<String, Column> oldColumns = columns(database, temp);
            StringBuilder insertColumns = new StringBuilder();
            StringBuilder selectValues = new StringBuilder();
            for (Column column : columns(database, table).values()) {
                String value;
                if (oldColumns.containsKey(column.name)) {
                    value = quote(column.name);
                } else if (column.notNull && column.defaultValue == null && !column.primaryKey) {
                    value = column.isText() ? "''" : "0";
                } else {
                    continue;
                }
                if (insertColumns.length() > 0) {
                    insertColumns.append(',');
                    selectValues.append(',');
                }
                insertColumns.append(quote(column.name));
                selectValues.append(value);
            }
            if (insertColumns.length() > 0) {
                database.execSQL("INSERT INTO " + quote(table) + " (" + insertColumns + ") SELECT "
                        + selectValues + " FROM " + quote(temp));
            }
            database.execSQL("DROP TABLE IF EXISTS " + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** The columns of a table, by name, in table order (PRAGMA table_info). */
    private static Map<String, Column> columns(Database db, String table) {
        Map<String, Column> result = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int defaultIndex = cursor.getColumnIndex("dflt_value");
            int pkIndex = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                Column column = new Column();
                column.name = cursor.getString(nameIndex);
                column.type = cursor.getString(typeIndex);
                column.notNull = cursor.getInt(notNullIndex) != 0;
                column.defaultValue = cursor.isNull(defaultIndex) ? null : cursor.getString(defaultIndex);
                column.primaryKey = cursor.getInt(pkIndex) != 0;
                result.put(column.name, column);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** One row of PRAGMA table_info. */
    private static final class Column {
        String name;
        String type;
        boolean notNull;
        String defaultValue;
        boolean primaryKey;

        boolean isText() {
            return type != null && type.toUpperCase().contains("TEXT");
        }
    }
}
