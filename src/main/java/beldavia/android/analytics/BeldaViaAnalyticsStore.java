package beldavia.android.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Manages the storage and upload of analytics hits. Hits are stored in a
 * SQLiteDatabase and sent through a {@link SimpleNetworkDispatcher}; after a
 * successful upload {@link #deleteHits(Collection)} removes the uploaded hits.
 */
public class BeldaViaAnalyticsStore {
    private final Context mContext;
    private final AnalyticsDatabaseHelper mDbHelper;
    private SimpleNetworkDispatcher mDispatcher;

    /* Timestamp of last deleteStaleHits call, in ms */
    private long mLastDeleteStaleHitsTime;

    BeldaViaAnalyticsStore(Context ctx, String appId, String baseUrl) {
        mContext = ctx.getApplicationContext();
        mDbHelper = new AnalyticsDatabaseHelper(mContext);
        mDispatcher = new SimpleNetworkDispatcher(mContext, appId, baseUrl);
        mLastDeleteStaleHitsTime = 0;
    }

    public void putHit(Hit hit) {
        // Delete old hits, and make room if the database is full.
        deleteStaleHits();
        removeOldHitIfFull();
        writeHitToDatabase(hit);
    }

    /**
     * If there isn't enough room to add the hit, delete enough hits to make room.
     */
    private void removeOldHitIfFull() {
        // The store holds at most 2000 rows, and the +1 frees a slot for the hit about to be
        // inserted. With 2000 stored, one row is deleted; with 1999 stored, none is.
        int hitsOverLimit = (getNumStoredHits() - 2000) + 1;
        if (hitsOverLimit > 0) {
            // Ids come back lowest first, so the oldest rows are evicted, whatever their type or
            // delay flag.
            List<String> hitsToDelete = peekHitIds(hitsOverLimit);
            if (Fields.DEBUG) {
                Log.v("Store full, deleting " + hitsToDelete.size() + " hits to make room.");
            }
            deleteHits(hitsToDelete.toArray(new String[0]));
        }
        if(Fields.DEBUG){
            Log.i("removeOldHitIfFull");
        }
    }

    private void writeHitToDatabase(Hit hit) {
        final SQLiteDatabase db = getWritableDatabase("Error opening database for putHit");
        if (db == null) {
            return;
        }

        ContentValues content = new ContentValues();
        // Empty or null fields are left out of the insert rather than stored as empty strings.
        if (!TextUtils.isEmpty(hit.category)) {
        	content.put("hit_category", hit.category);
		}
        
        if (!TextUtils.isEmpty(hit.action)) {
        	content.put("hit_action", hit.action);
		}
        
        if (!TextUtils.isEmpty(hit.label)) {
        	content.put("hit_label", hit.label);
		}
        
        content.put("hit_type", hit.mHitType);
        
        content.put("hit_time", hit.mHitTime);
        
        // The realTime flag is stored as 1 or 0; peekHits only reads rows with 0.
        content.put("hit_delay", hit.realTime ? 1 : 0);
        
        try {
            long count = db.insert("analytics", null, content);
            if (Fields.DEBUG) {
            	if (count == -1l) {
                    Log.w("storing hit failure " + count);
                }else if (count == 1l) {
                    Log.w("storing hit success " + count);
                }
            }
        } catch (SQLiteException e) {
            if (Fields.DEBUG) {
                Log.w("storing hit Error");
            }
        }
    }

    /**
     * Returns up to the specified number of hitIds. Hits are sorted by age,
     * oldest first.
     *
     * @param maxHits - maximum number of hits to return
     */
    List<String> peekHitIds(int maxHits) {
        List<String> hitIds = new ArrayList<String>();
        // A non-positive limit returns an empty list without opening the database.
        if (maxHits <= 0) {
            if (Fields.DEBUG) {
                Log.w("Invalid maxHits specified. Skipping");
            }
            return hitIds;
        }

        SQLiteDatabase db = getWritableDatabase("Error opening database for peekHitIds.");
        if (db == null) {
            return hitIds;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("analytics", new String[]{"hit_id"}, null,
                    null, null, null, "hit_id ASC",
                    Integer.toString(maxHits));

            if (cursor.moveToFirst()) {
                do {
                    // Ids are kept as strings so deleteHits(String[]) can bind them directly as
                    // query arguments.
                    hitIds.add(String.valueOf(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            if (Fields.DEBUG) {
                Log.w("Error in peekHits fetching hitIds: " + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hitIds;
    }

    /**
     * Returns up to maxHits Hits from the store. Hits are returned oldest
     * first.
     *
     * @param maxHits The maximum number of Hits to return.
     */
    public List<Hit> peekHits(int maxHits) {
        List<Hit> hits = new ArrayList<Hit>();
        SQLiteDatabase db = getWritableDatabase("Error opening database for peekHits");
        if (db == null) {
            return hits;
        }

        Cursor cursor = null;
        try {
        	// Do not get the hits with hit_delay = 1
            String selection = "hit_delay= 0 AND hit_type = 0";
            cursor = db.query("analytics", null, selection , null,
                    null, null, "hit_id ASC",
                    Integer.toString(maxHits));

            if (cursor.moveToFirst()) {
                do {
                    int intStoredId = cursor.getInt(cursor.getColumnIndexOrThrow("hit_id"));
                    long hit_time = cursor.getLong(cursor.getColumnIndexOrThrow("hit_time"));
                    int hit_type = cursor.getInt(cursor.getColumnIndexOrThrow("hit_type"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("hit_category"));
                    String action = cursor.getString(cursor.getColumnIndexOrThrow("hit_action"));
                    String label = cursor.getString(cursor.getColumnIndexOrThrow("hit_label"));
                    int hit_delay = cursor.getInt(cursor.getColumnIndexOrThrow("hit_delay"));
                    // A stored hit_delay of 1 maps back to realTime true.
                    Hit hit = new Hit(category, action, label, intStoredId, hit_time, hit_type, hit_delay == 1);
                    hits.add(hit);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            if (Fields.DEBUG) {
                Log.w("Error in peekHits fetching hitIds: " + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hits;
    }

    /**
     * Deletes hits older than a week from the store, at most once a day.
     */
    int deleteStaleHits() {
        long now = System.currentTimeMillis();
        int rowsDeleted = 0;
        // Runs at most once a day. The first call always runs because the last time starts at 0.
        if (now > mLastDeleteStaleHitsTime + DateUtils.DAY_IN_MILLIS) {
            // The time is recorded before the database is opened, so a failed open still waits a
            // full day before the next try.
            mLastDeleteStaleHitsTime = now;
            SQLiteDatabase db = getWritableDatabase("Error opening database for deleteStaleHits.");
            if (db == null) {
                return rowsDeleted;
            }
            // Rows whose hit_time is older than a week are deleted, so hit_time must be in
            // wall-clock milliseconds.
            long lastGoodTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
            rowsDeleted = db.delete("analytics", "HIT_TIME < ?",
                    new String[]{Long.toString(lastGoodTime)});
            if(Fields.DEBUG){
                Log.i("deleteStaleHits");
            }
        }
        return rowsDeleted;
    }


	/**
	 * Deletes a set of hits. Generally called once the hits have been
	 * successfully uploaded.
	 * 
	 * @param hits
	 *            The collection of hits to delete.
	 */
	@Deprecated
	void deleteHits(Collection<Hit> hits) {
		if (hits == null || hits.isEmpty()) {
			if (Fields.DEBUG) {
				Log.w("Empty/Null collection passed to deleteHits.");
			}
			return;
		}

		String[] hitIds = new String[hits.size()];
		int i = 0;
		for (Hit hit : hits) {
			hitIds[i++] = String.valueOf(hit.mHitId);
		}
		deleteHits(hitIds);
	}

    /**
     * Deletes a set of hits. Generally called once the hits have been
     * successfully uploaded.
     *
     * @param hitIds The hitids of the hits to delete.
     */
    void deleteHits(String[] hitIds) {
        if (hitIds == null || hitIds.length == 0) {
            if (Fields.DEBUG) {
                Log.w("Empty hitIds passed to deleteHits.");
            }
            return;
        }

        SQLiteDatabase db = getWritableDatabase("Error opening database for deleteHits.");
        if (db == null) {
            return;
        }

        // One placeholder per id, e.g. 3 ids give "HIT_ID in (?,?,?)", with the ids bound as
        // arguments.
        String whereClause = String.format("HIT_ID in (%s)",
                TextUtils.join(",", Collections.nCopies(hitIds.length, "?")));

        try {
        	long rows = db.delete("analytics", whereClause, hitIds);
           if (Fields.DEBUG) {
        	Log.w("delete " + rows + " hits " );
                }
        } catch (SQLiteException e) {
            if (Fields.DEBUG) {
                Log.w("Error deleting hits " + hitIds);
            }
        }
    }

    /**
     * Returns the number of hits stored in the database.
     */
    int getNumStoredHits() {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase("Error opening database for getNumStoredHits.");
        if (db == null) {
            // If the database cannot be opened the count is 0, so removeOldHitIfFull evicts
            // nothing.
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) from analytics", null);
            if (cursor.moveToFirst()) {
                // COUNT(*) is read as a long and narrowed to int.
                result = (int) cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            if (Fields.DEBUG) {
                Log.w("Error getting numStoredHits");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void dispatch() {
    	if(Fields.DEBUG){
            Log.i("Dispatch running...");
        }

        if (mDispatcher.okToDispatch()) {
            // 40 is the batch size per dispatch, and the same bound limits the sublist that is
            // deleted below.
            List<Hit> hits = peekHits(40);  //Get up to the max dispatch size from the SQLite DB
            if (hits.isEmpty()) {
                if (Fields.DEBUG) {
                    Log.i("...nothing to dispatch");
                }
                return;
            }

            boolean success = mDispatcher.dispatchHits(hits);
            if (Fields.DEBUG) {
                Log.i("post analytics status: " + success);
            }
            if (success) {
            	if (Fields.DEBUG) {
                    Log.i("delete db data");
                }
            	// The hits were posted successfully, so delete them
                deleteHits(hits.subList(0, Math.min(40, hits.size())));
            }
        }
    }
    
    public void dispatchRealTime(Hit hit){
    	mDispatcher.dispatchRealTime(hit);
    }

    /**
     * Returns null instead of throwing; every caller treats null as nothing to do.
     */
    private SQLiteDatabase getWritableDatabase(String error) {
        try {
            return mDbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.w(error);
            return null;
        }
    }
}
