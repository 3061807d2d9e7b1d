/*
 * Creates, when beldavia_analytics.db is first opened, the one table where hits wait for upload:
 * each row gets an autoincrement id, and type, time and delay must be set, while category, action
 * and label may be null.
 */
package beldavia.android.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the analytics table that {@link BeldaViaAnalyticsStore} reads and writes.
 */
class AnalyticsDatabaseHelper extends SQLiteOpenHelper {

	AnalyticsDatabaseHelper(Context context) {
		super(context, "beldavia_analytics.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE analytics (hit_id INTEGER PRIMARY KEY AUTOINCREMENT, hit_category TEXT,"
				+ " hit_action TEXT, hit_label TEXT, hit_type INTEGER NOT NULL, hit_time INTEGER NOT NULL,"
				+ " hit_delay INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
