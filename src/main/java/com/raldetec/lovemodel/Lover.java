/*
 * String constants naming a table called lover and its columns for database code; LoverEntry also
 * inherits _ID and _COUNT from BaseColumns.
 */
package com.raldetec.lovemodel;

import android.provider.BaseColumns;

public final class Lover {
	public Lover() {
	}

	public static abstract class LoverEntry implements BaseColumns{
		public static final String TABLE_NAME = "lover";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_SUBTITLE = "subtitle";
		public static final String COLUMN_NAME_NULLABLE = null;
	}

}
