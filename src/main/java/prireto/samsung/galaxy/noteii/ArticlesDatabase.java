/*
 * Defines the SQLite schema behind the articles provider: four tables share one column list, and
 * the latest table adds a widget column. SQLiteOpenHelper runs onCreate when the database is first
 * created and onUpgrade when the stored version is lower than DB_VERSION. The upgrade drops all
 * four tables and recreates them, so stored rows are lost.
 */
package prireto.samsung.galaxy.noteii;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArticlesDatabase extends SQLiteOpenHelper {


	public static final String TABLE_LATEST_ARTICLES = "latest_articles";
	public static final String TABLE_WEEKLY_ARTICLES = "weekly_articles";
	public static final String TABLE_MONTHLY_ARTICLES = "monthly_articles";
	public static final  String TABLE_HIGHLIGHTS_ARTICLES = "highlights_articles";
	/**
	 * The primary key the provider matches against single-row URIs; _id is the column name Android
	 * cursor adapters expect.
	 */
	public static final String ID = "_id";

	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes all four tables.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "articles_data";
	private static final String COMMON_TABLE_SCHEMA = " (" + ID
			+ " integer primary key autoincrement, link  text" + ",  desc text"
			+ ", data_encoded text" + ", item text" + ", fileName text" + ", post_id text"
			+ ", post_link text" + ", post_date text" + ", thumb_url text" + ", post_credit text"
			+ ", flag integer);";
	private static final String COMMON_TABLE_COLUMNS = ID
			+ " integer primary key autoincrement, link  text" + ",  desc text"
			+ ", data_encoded text" + ", item text" + ", fileName text" + ", post_id text"
			+ ", post_link text" + ", post_date text" + ", thumb_url text" + ", post_credit text"
			+ ", flag integer";

	/**
	 * Only this table appends the widget integer column after the shared columns.
	 */
	private static final String CREATE_TABLE_LATEST_ARTICLES = "create table "
			+ TABLE_LATEST_ARTICLES + " (" + COMMON_TABLE_COLUMNS + " , " + "widget integer "
			+ ")";
	private static final String CREATE_TABLE_WEEKLY_ARTICLES = "create table "
			+ TABLE_WEEKLY_ARTICLES + " ("
			+ COMMON_TABLE_COLUMNS + ");";
	private static final String CREATE_TABLE_MONTHLY_ARTICLES = "create table "
			+ TABLE_MONTHLY_ARTICLES + " ("
			+ COMMON_TABLE_COLUMNS + ");";
	private static final String CREATE_TABLE_HIGHLIGHTS_ARTICLES = "create table "
			+ TABLE_HIGHLIGHTS_ARTICLES + " ("
			+ COMMON_TABLE_COLUMNS + ");";

	public ArticlesDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LATEST_ARTICLES);
		db.execSQL(CREATE_TABLE_WEEKLY_ARTICLES);
		db.execSQL(CREATE_TABLE_MONTHLY_ARTICLES);
		db.execSQL(CREATE_TABLE_HIGHLIGHTS_ARTICLES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LATEST_ARTICLES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEEKLY_ARTICLES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONTHLY_ARTICLES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIGHLIGHTS_ARTICLES);
			// Recreating through onCreate keeps the schema in one place, so upgraded tables match
			// a fresh install.
			onCreate(db);
		}
	}
}
