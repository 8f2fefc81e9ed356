/*
 * Exposes four SQLite tables (latest, weekly, monthly, highlights) through content URIs under one
 * authority. Each table has an even collection code and an odd single-row code whose path ends in
 * a numeric id. The UriMatcher turns an incoming URI into that code and TablesMap turns the code
 * into a table name, so both static blocks must agree. Query, insert, update and delete share the
 * scheme: even codes act on the whole table, and odd codes add an _id condition taken from the
 * path. Delete and update notify observers of the request URI, and insert does so when it
 * succeeds. Query cursors watch that URI so observers can reload.
 */
package prireto.samsung.galaxy.noteii;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ArticlesContentProvider extends ContentProvider {

	private static final String AUTHORITY = "prireto.samsung.galaxy.noteii.data.ArticlesContentProvider";

	private static final String LATEST_BASE_PATH = ArticlesDatabase.TABLE_LATEST_ARTICLES;
	/**
	 * Each collection code is even and its single-row code is the next odd number; every operation
	 * tests uriType % 2 to choose its branch, so a new table needs a new even/odd pair added to
	 * both static blocks.
	 */
	public static final int LATEST_ARTICLES = 0;
	public static final int LATEST_ARTICLES_ID = 1;
	public static final Uri LATEST_ARTICLES_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + LATEST_BASE_PATH);

	private static final String WEEKLY_BASE_PATH = ArticlesDatabase.TABLE_WEEKLY_ARTICLES;
	public static final int WEEKLY_ARTICLES = 2;
	public static final int WEEKLY_ARTICLES_ID = 3;
	public static final Uri WEEKLY_ARTICLES_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + WEEKLY_BASE_PATH);

	private static final String MONTHLY_BASE_PATH = ArticlesDatabase.TABLE_MONTHLY_ARTICLES;
	public static final int MONTHLY_ARTICLES = 4;
	public static final int MONTHLY_ARTICLES_ID = 5;
	public static final Uri MONTHLY_ARTICLES_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + MONTHLY_BASE_PATH);

	private static final String HIGHLIGHTS_BASE_PATH = ArticlesDatabase.TABLE_HIGHLIGHTS_ARTICLES;
	public static final int HIGHLIGHTS_ARTICLES = 6;
	public static final int HIGHLIGHTS_ARTICLES_ID = 7;
	public static final Uri HIGHLIGHTS_ARTICLES_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + HIGHLIGHTS_BASE_PATH);

	public static final String LATEST_CONTENT_TYPE = "vnd.android.cursor.dir/android-latest-item";
	public static final String LATEST_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/latest-item";

	public static final String WEEKLY_CONTENT_TYPE = "vnd.android.cursor.dir/android-weekly-item";
	public static final String WEEKLY_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/weekly-item";

	public static final String MONTHLY_CONTENT_TYPE = "vnd.android.cursor.dir/android-monthly-item";
	public static final String MONTHLY_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/monthly-item";

	public static final String HIGHLIGHTS_CONTENT_TYPE = "vnd.android.cursor.dir/android-highlights-item";
	public static final String HIGHLIGHTS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/highlights-item";

	/**
	 * Maps every match code, collection and single-row alike, to its table name; it is made
	 * unmodifiable so the static setup cannot be changed later.
	 */
	private static final Map<Integer, String> TablesMap;

	static {
		HashMap<Integer, String> aMap = new HashMap<Integer, String>();
		aMap.put(LATEST_ARTICLES, LATEST_BASE_PATH);
		aMap.put(LATEST_ARTICLES_ID, LATEST_BASE_PATH);

		aMap.put(WEEKLY_ARTICLES, WEEKLY_BASE_PATH);
		aMap.put(WEEKLY_ARTICLES_ID, WEEKLY_BASE_PATH);

		aMap.put(MONTHLY_ARTICLES, MONTHLY_BASE_PATH);
		aMap.put(MONTHLY_ARTICLES_ID, MONTHLY_BASE_PATH);

		aMap.put(HIGHLIGHTS_ARTICLES, HIGHLIGHTS_BASE_PATH);
		aMap.put(HIGHLIGHTS_ARTICLES_ID, HIGHLIGHTS_BASE_PATH);

		TablesMap = Collections.unmodifiableMap(aMap);
	}


	private ArticlesDatabase mDB;

	// constant to identify the requested operation
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);



	static {
		// "#" matches a single numeric path segment, so latest_articles/12 gives
		// LATEST_ARTICLES_ID while latest_articles/abc gives NO_MATCH.
		sURIMatcher.addURI(AUTHORITY, LATEST_BASE_PATH, LATEST_ARTICLES);
		sURIMatcher.addURI(AUTHORITY, LATEST_BASE_PATH + "/#", LATEST_ARTICLES_ID);

		sURIMatcher.addURI(AUTHORITY, WEEKLY_BASE_PATH, WEEKLY_ARTICLES);
		sURIMatcher.addURI(AUTHORITY, WEEKLY_BASE_PATH + "/#", WEEKLY_ARTICLES_ID);

		sURIMatcher.addURI(AUTHORITY, MONTHLY_BASE_PATH, MONTHLY_ARTICLES);
		sURIMatcher.addURI(AUTHORITY, MONTHLY_BASE_PATH + "/#", MONTHLY_ARTICLES_ID);

		sURIMatcher.addURI(AUTHORITY, HIGHLIGHTS_BASE_PATH, HIGHLIGHTS_ARTICLES);
		sURIMatcher.addURI(AUTHORITY, HIGHLIGHTS_BASE_PATH + "/#", HIGHLIGHTS_ARTICLES_ID);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; SQLiteOpenHelper opens or creates the database file on
		// the first getWritableDatabase or getReadableDatabase call.
		mDB = new ArticlesDatabase(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsAffected;

		SQLiteDatabase sqlDB = mDB.getWritableDatabase();
		int uriType = sURIMatcher.match(uri);

		// This check has to come first: NO_MATCH is -1, and -1 % 2 is -1 in Java, so an unmatched
		// URI would otherwise reach the single-row branch with a null table name.
		if (uriType == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}

		if ((uriType % 2) == 0) {
			// all items
			rowsAffected = sqlDB.delete(TablesMap.get(uriType), selection, selectionArgs);
		} else {
			// specific item
			String id = uri.getLastPathSegment();
			// With no caller selection the row is chosen by _id alone; otherwise the clauses are
			// joined, e.g. selection "flag=1" on .../latest_articles/7 deletes where "flag=1 and
			// _id=7".
			if (TextUtils.isEmpty(selection)) {
				rowsAffected = sqlDB.delete(TablesMap.get(uriType),
						ArticlesDatabase.ID + "=" + id, null);
			} else {
				rowsAffected = sqlDB.delete(TablesMap.get(uriType), selection + " and "
						+ ArticlesDatabase.ID + "=" + id, selectionArgs);
			}
		}
		// Observers are notified even when rowsAffected is zero.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes map to vnd.android.cursor.dir types and single-row codes to
		// vnd.android.cursor.item types; an unmatched URI throws instead of returning null.
		switch (sURIMatcher.match(uri)) {

		case LATEST_ARTICLES:
			return LATEST_CONTENT_TYPE;
		case LATEST_ARTICLES_ID:
			return LATEST_CONTENT_ITEM_TYPE;

		case WEEKLY_ARTICLES:
			return WEEKLY_CONTENT_TYPE;
		case WEEKLY_ARTICLES_ID:
			return WEEKLY_CONTENT_ITEM_TYPE;

		case MONTHLY_ARTICLES:
			return MONTHLY_CONTENT_TYPE;
		case MONTHLY_ARTICLES_ID:
			return MONTHLY_CONTENT_ITEM_TYPE;

		case HIGHLIGHTS_ARTICLES:
			return HIGHLIGHTS_CONTENT_TYPE;
		case HIGHLIGHTS_ARTICLES_ID:
			return HIGHLIGHTS_CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		int uriType = sURIMatcher.match(uri);
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mDB.getWritableDatabase();
		// Inserts are accepted only on collection URIs (even codes); a row URI such as
		// .../weekly_articles/3 is rejected because the database assigns the new _id.
		if (uriType == UriMatcher.NO_MATCH || (uriType % 2) != 0)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long rowId = db.insert(TablesMap.get(uriType), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as success,
		// e.g. row 4 on .../monthly_articles returns .../monthly_articles/4; any other result
		// throws SQLException.
		if (rowId > 0) {
			Uri aUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return aUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Uisng SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set the table
		int uriType = sURIMatcher.match(uri);

		if (uriType == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI");

		queryBuilder.setTables(TablesMap.get(uriType));

		// For single-row codes the path id becomes a fixed WHERE term, which SQLiteQueryBuilder
		// combines with the caller's selection using AND.
		if ((uriType % 2) == 1)
			// adding the ID to the original query
			queryBuilder.appendWhere(ArticlesDatabase.ID + "=" + uri.getLastPathSegment());

		Cursor cursor = queryBuilder.query(mDB.getReadableDatabase(), projection, selection,
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		int uriType = sURIMatcher.match(uri);

		if (uriType == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count;

		if ((uriType % 2) == 0) {
			count = db.update(TablesMap.get(uriType), values, selection, selectionArgs);
		} else {
			// Single-row paths have exactly two segments, the table and the id, so
			// .../highlights_articles/9 gives "9".
			String itemId = uri.getPathSegments().get(1);
			// The caller's selection is wrapped in parentheses after the _id test, e.g. "_id=9 AND
			// (flag=0)", so any OR inside it stays grouped.
			count = db.update(TablesMap.get(uriType), values, ArticlesDatabase.ID + "=" + itemId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

}
