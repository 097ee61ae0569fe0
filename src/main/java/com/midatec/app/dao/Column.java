/*
 * Keeps a column definition fixed from construction, with no setters; SQLiteTable.create writes
 * these enum names directly into its CREATE TABLE text.
 */
package com.midatec.app.dao;

/**
 * One column of an SQLiteTable: its name, its SQLite type and an optional constraint.
 */
public class Column {

    /**
     * SQLiteTable turns the underscore into a space, giving PRIMARY KEY; a null constraint writes
     * nothing.
     */
    public enum Constraint {
        PRIMARY_KEY
    }

    public enum DataType {
        NULL, INTEGER, REAL, TEXT, BLOB
    }

    private String mColumnName;

    private Constraint mConstraint;

    private DataType mDataType;

    public Column(String columnName, Constraint constraint, DataType dataType) {
        mColumnName = columnName;
        mConstraint = constraint;
        mDataType = dataType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public Constraint getConstraint() {
        return mConstraint;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
