/*
 * Column names for a parameter table: the standard _ID, then parameter and value.
 */
package com.lorvilor.bollaverdeliveapp.database;

import android.provider.BaseColumns;

public interface ParameterColumns extends BaseColumns {
    String[] COLUMNS = {_ID, "parameter", "value"};
}
