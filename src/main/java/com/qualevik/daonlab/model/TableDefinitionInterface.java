/*
 * Describes one table by its name, columns and key column, and maps cursor rows to entities and
 * entities back to column values.
 */
package com.qualevik.daonlab.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface TableDefinitionInterface {

    String ID = "id";

    String[] getColumnsName();
    String getColumnId();
    String getTableName();

    ModelEntityInterface parseEntity(Cursor cursor);

    ContentValues getContentValues(ModelEntityInterface modelEntityInterface);
}
