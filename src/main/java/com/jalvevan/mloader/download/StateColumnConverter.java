/*
 * Converts xUtils HttpHandler.State to and from an INTEGER database column. Writing stores
 * state.value(); reading from a cursor maps that integer back with State.valueOf(int). A string
 * value is parsed by name with State.valueOf(String), and null stays null. DownloadManager
 * registers this converter in its constructor, which is how State fields of saved beans reach the
 * database.
 */
package com.jalvevan.mloader.download;

import android.database.Cursor;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.http.HttpHandler.State;

class StateColumnConverter implements ColumnConverter<State> {
	
	final DownloadManager downloadManager;
	
	StateColumnConverter(DownloadManager manager) {
		this.downloadManager = manager;
	}

	public State readStateFromCursor(Cursor cursor, int index) {
		return State.valueOf(cursor.getInt(index));
	}

	public State stateFromString(String value) {
		return value == null ? null : State.valueOf(value);
	}

	@Override
	public State getFieldValue(Cursor cursor, int index) {
		return readStateFromCursor(cursor, index);
	}

	public Object stateToColumnValue(State value) {
		// Unlike the string path, there is no null check here; value() on a null state throws
		// NullPointerException.
		return value.value();
	}

	@Override
	public Object fieldValue2ColumnValue(State fieldValue) {
		return stateToColumnValue(fieldValue);
	}

	@Override
	public State getFieldValue(String fieldStringValue) {
		return stateFromString(fieldStringValue);
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
