/*
 * Per-account SQLite cache of a friend list: the database name is friends_ plus the account open
 * id, and it holds a groups table and an allfriends table. Writers replace groups wholesale,
 * upsert friends and drop friends missing from the latest sync, or patch icon fields. Readers get
 * cursors that this helper keeps and closes when the same query is asked for again. The public
 * query and bulk-write methods, except clearUserInfoByUin, are synchronized on the instance.
 */
package com.tq.tencent.android.sdk.viewutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Vector;

public class FriendsProvider extends SQLiteOpenHelper {

	private static final String TAG = "ProfileModeProvider";

	public static final String FRIEND_DB_BASE_NAME = "friends_";
	/**
	 * Any change of this value makes onUpgrade drop and recreate both tables, losing the cached
	 * data.
	 */
	public static final int FRIEND_DB_VERSION = 3;

	public static final String ID_COL = "_id";
	public static final String OPENID_COL = "open_id";
	public static final String NICK_COL = "nick";
	public static final String GROUP_NAME_COL = "group_name";
	public static final String GROUP_ID_COL = "group_id";
	public static final String ICON_TIME_COL = "icon_time"; // iIconTime
	public static final String ICON_URL_COL = "icon_url";
	public static final String GROUP_CHILD_COUNT_COL = "group_child_count";
	public static final String INFO_TIME_COL = "info_time";

	/**
	 * Indexes into GROUPS_COLUMS, the projection getGroupCursor uses.
	 */
	public static final int GROUPS_ID_INDEX = 0;
	public static final int GROUPS_GROUP_ID_COL_INDEX = 1;
	public static final int GROUPS_GROUP_NAME_COL_INDEX = 2;
	public static final int GROUP_CHILD_COUNT_COL_INDEX = 3;

	/**
	 * Indexes into ALLFRIENDS_COLUMS, so into cursors from getChildrenCursorByGroupId, not into
	 * the table's column order, where group_id is fourth.
	 */
	public static final int ALLFRIENDS_ID_INDEX = 0;
	public static final int ALLFRIENDS_OPENID_INDEX = 1;
	public static final int ALLFRIENDS_NICK_INDEX = 2;
	public static final int ALLFRIENDS_ICON_URL_INDEX = 3;
	public static final int ALLFRIENDS_ICON_TIME_INDEX = 4;
	public static final int ALLFRIENDS_GROUP_ID_INDEX = 5;

	public static final String[] GROUPS_COLUMS = {ID_COL, GROUP_ID_COL, GROUP_NAME_COL, GROUP_CHILD_COUNT_COL};

	public static final String[] ALLFRIENDS_COLUMS = {ID_COL, OPENID_COL, NICK_COL, ICON_URL_COL, ICON_TIME_COL,
			GROUP_ID_COL};

	private static final String TABLE_GROUPS = "groups";
	private static final String TABLE_ALL_FRIENDS = "allfriends";

	public FriendsProvider(Context context, SQLiteDatabase.CursorFactory factory, String accoutOpenId) {
		super(context, FRIEND_DB_BASE_NAME + accoutOpenId, factory, FRIEND_DB_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		String createTableSQL1 = "CREATE TABLE " + TABLE_GROUPS + " (" + ID_COL + " INTEGER PRIMARY KEY,"
				+ GROUP_ID_COL + " INTEGER," + GROUP_NAME_COL + " TEXT," + GROUP_CHILD_COUNT_COL + " INTEGER);";
		String createTableSQL2 = "CREATE TABLE " + TABLE_ALL_FRIENDS + " (" + ID_COL + " INTEGER PRIMARY KEY," + OPENID_COL + " TEXT,"
				+ NICK_COL + " TEXT," + GROUP_ID_COL + " INTEGER," + ICON_URL_COL + " TEXT," + ICON_TIME_COL
				+ " INTEGER," + INFO_TIME_COL + " INTEGER);";
		db.execSQL(createTableSQL1);
		db.execSQL(createTableSQL2);
	}

	/**
	 * Drops both tables in one transaction and rebuilds them through onCreate; nothing is
	 * migrated.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			String clearrTableSQL1 = "DROP TABLE IF EXISTS " + TABLE_GROUPS + ";";
			String clearrTableSQL2 = "DROP TABLE IF EXISTS " + TABLE_ALL_FRIENDS +";";
			
			db.beginTransaction();
			db.execSQL(clearrTableSQL1);
			db.execSQL(clearrTableSQL2);
			db.setTransactionSuccessful();
			db.endTransaction();
			onCreate(db);
		}
	}

	private Cursor groupCursor;
	/**
	 * One live cursor per group id; asking for a group again closes the cursor handed out before.
	 */
	private HashMap<Integer, Cursor> childCursorMap = new HashMap<Integer, Cursor>();

	/**
	 * Replaces and closes any previous group cursor, so a caller still holding the old one finds
	 * it closed. Rows come ordered by group_id.
	 */
	public synchronized Cursor getGroupCursor() {
		if (groupCursor != null && !groupCursor.isClosed()) {
			groupCursor.close();
		}
		SQLiteDatabase db = getReadableDatabase();
		groupCursor = db
				.query(TABLE_GROUPS, GROUPS_COLUMS, null, null, null, null, GROUP_ID_COL + " asc");
		return groupCursor;

	}

	public synchronized Cursor getChildrenCursorByGroupId(int groupId) {
		Cursor cursor = childCursorMap.get(groupId);
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		SQLiteDatabase db = getReadableDatabase();
		// Friends of one group in _id order; the id is bound as a string argument.
		cursor = db
				.query(TABLE_ALL_FRIENDS, ALLFRIENDS_COLUMS, GROUP_ID_COL + " = ?", new String[]{groupId + ""}, null,
						null, ID_COL + " asc");
		childCursorMap.put(groupId, cursor);
		return cursor;
	}

	/**
	 * Only changes rows that already exist, matched by open id. An empty icon URL or a
	 * non-positive icon time leaves the stored value as it is, and a friend with neither is skipped.
	 * Exceptions are printed and swallowed; the transaction is ended and the database closed either
	 * way.
	 */
	public synchronized void updateListUserInfo(Vector<UserInfo> friendsList) {
		if (friendsList == null || friendsList.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			int size = friendsList.size();
			for (int i = 0; i < size; i++) {
				UserInfo userInfo = friendsList.get(i);
				ContentValues cv = new ContentValues();
				if (userInfo.sIconUrl != null && userInfo.sIconUrl.length() > 0) {
					cv.put(ICON_URL_COL, userInfo.sIconUrl);
				}
				if (userInfo.iIconTime > 0) {
					cv.put(ICON_TIME_COL, userInfo.iIconTime);
				}
				if (cv.size() > 0) {
					db.update(TABLE_ALL_FRIENDS, cv, OPENID_COL + " = ?", new String[]{userInfo.sOpenId});
				}
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// endTransaction commits only if setTransactionSuccessful ran, so an exception midway
			// through the loop rolls back every update.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Upserts by open id. A null nick or icon URL and a non-positive icon time are left out, so an
	 * update keeps the stored values, while group id and info time are always written. Always
	 * returns true.
	 */
	private boolean addOrUpdateUserInfoWithDB(SQLiteDatabase db, UserInfo userInfo, long infoTime) {
		ContentValues cv = new ContentValues();
		cv.put(OPENID_COL, userInfo.sOpenId);
		if (userInfo.sNickName != null) {
			cv.put(NICK_COL, userInfo.sNickName);
		}
		cv.put(GROUP_ID_COL, userInfo.groupId);
		if (userInfo.sIconUrl != null) {
			cv.put(ICON_URL_COL, userInfo.sIconUrl);
		}
		if (userInfo.iIconTime > 0) {
			cv.put(ICON_TIME_COL, userInfo.iIconTime);
		}
		cv.put(INFO_TIME_COL, infoTime);
		Cursor cursor = db.query(TABLE_ALL_FRIENDS, null, OPENID_COL + " = ? ", new String[]{userInfo.sOpenId},
				null, null, null);
		// Any existing row with this open id is updated, duplicates included; otherwise a new row
		// is inserted.
		if (cursor.getCount() > 0) {
			db.update(TABLE_ALL_FRIENDS, cv, OPENID_COL + " = ?", new String[]{userInfo.sOpenId});
		}
		else {
			db.insert(TABLE_ALL_FRIENDS, null, cv);
		}
		cursor.close();
		return true;
	}

	public synchronized void addAllFriends(Vector<UserInfo> friendsList) {
		if (friendsList == null || friendsList.size() == 0) {
			return;
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			int size = friendsList.size();
			// One timestamp marks every row written in this sync.
			long infoTime = System.currentTimeMillis();
			for (int i = 0; i < size; i++) {
				UserInfo userInfo = friendsList.get(i);
				addOrUpdateUserInfoWithDB(db, userInfo, infoTime);
			}
			// Rows not touched above still carry an older info_time and are deleted, e.g. friends
			// A and B written with 1000 survive while C with 900 goes. An empty list returns
			// earlier, so it never clears the table.
			db.delete(TABLE_ALL_FRIENDS, INFO_TIME_COL + " <> ?", new String[]{infoTime + ""});
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void addAllGroups(Vector<GroupInfo> groups) {
		if (groups == null || groups.size() == 0) {
			return;
		}
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			// Groups are replaced wholesale rather than merged; the delete and the inserts share
			// one transaction.
			db.delete(TABLE_GROUPS, null, null);
			int size = groups.size();
			for (int i = 0; i < size; i++) {
				GroupInfo group = groups.get(i);

				ContentValues cv = new ContentValues();
				cv.put(GROUP_ID_COL, group.groupId);
				cv.put(GROUP_NAME_COL, group.groupName);
				cv.put(GROUP_CHILD_COUNT_COL, group.groupChildCount);
				db.insert(TABLE_GROUPS, null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Empties allfriends only; groups are kept.
	 */
	public void clearUserInfoByUin() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.delete(TABLE_ALL_FRIENDS, null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
