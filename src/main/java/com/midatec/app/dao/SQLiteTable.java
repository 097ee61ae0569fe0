package com.midatec.app.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * Builds one table: every table starts with BaseColumns._ID as INTEGER PRIMARY KEY, then the
 * columns in the order they are added. Names are quoted, so a column may be called "like".
 */
public class SQLiteTable {
    String mTableName;

    ArrayList<Column> mColumnsDefinitions = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
        mColumnsDefinitions.add(new Column(BaseColumns._ID, Column.Constraint.PRIMARY_KEY,
                Column.DataType.INTEGER));
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        mColumnsDefinitions.add(new Column(columnName, null, dataType));
        return this;
    }

    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + mTableName + "\" (");
        for (int i = 0; i < mColumnsDefinitions.size(); i++) {
            Column column = mColumnsDefinitions.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(column.getColumnName()).append("\" ").append(column.getDataType().name());
            if (column.getConstraint() != null) {
                sql.append(' ').append(column.getConstraint().name().replace('_', ' '));
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }
}
