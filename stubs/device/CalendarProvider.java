/*
 * Stand-in for the device's calendar, a part of the device that the app only reads. The start
 * and the tests register it for the authority com.android.calendar, as a device has it; the app
 * never does. Insert keeps a row (title, dtstart, dtend, allDay); a query of
 * instances/when/START/END returns the rows that overlap that range, ordered by dtstart.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalendarProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		long start = Long.parseLong(path.get(2));
		long end = Long.parseLong(path.get(3));
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			long dtstart = row.getAsLong("dtstart");
			Long dtend = row.getAsLong("dtend");
			if (dtstart <= end && (dtend == null ? dtstart : dtend) >= start)
				found.add(row);
		}
		Collections.sort(found, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues a, ContentValues b) {
				return a.getAsLong("dtstart").compareTo(b.getAsLong("dtstart"));
			}
		});
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
