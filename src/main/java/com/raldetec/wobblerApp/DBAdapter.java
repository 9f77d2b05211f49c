/*
 * Keeps the app's local SQLite data in seven tables (user, device, friends, wobble history,
 * invites, ads and per-phone friend counts) behind static methods that share one DataBaseHelper.
 * init must run once with a Context before any other call, because every method reaches the
 * database through that helper, and the helper creates the tables on first open and runs onUpgrade
 * when the stored version is below DATABASE_VERSION. Add methods pass most text through
 * sqlEscapeString and insert with ContentValues. Update methods match rows by regid, phone or IMEI
 * and return the number of rows changed. Readers map cursor columns by position into Friend,
 * DeviceData, UserData, Ads or WobbleHistory objects. Every add method catches and logs any
 * Throwable, while most readers and updaters let failures reach the caller.
 */
package com.raldetec.wobblerApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldetec.lovemodel.Ads;
import com.raldetec.lovemodel.DeviceData;
import com.raldetec.lovemodel.Friend;
import com.raldetec.lovemodel.WobbleHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every field and method is static, so all callers share the same helper
 * and database.
 */
public class DBAdapter {
	// Switch on to turn on DEBUG mode

	public static final boolean DEBUG = true;

	// Constants
	public static final String LOG_TAG = "DBAdapter";

	/**
	 * File name handed to the helper, so all data lives in this one database file.
	 */
	public static final String DATABASE_NAME = "DB_sqllite";
	

	/**
	 * When this is higher than the number stored in the database file, the helper calls onUpgrade
	 * with the old number on next open. The switch there acts on old versions 1 and 2.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Table names are joined into SQL text by concatenation, so they have to stay plain
	 * identifiers with no spaces or quotes.
	 */
	public static final String USER_TABLE = "tbl_user";
	public static final String DEVICE_TABLE = "tbl_device";
	public static final String FRIEND_DATA_TABLE = "tbl_friend_data";
	public static final String WOBBLE_HISTORY_TABLE = "tbl_wobble_history";
	public static final String INVITE_DATA_TABLE = "tbl_invite_data";
	public static final String ADS_TABLE = "tbl_ads";
	public static final String FRIENDCOUNT_TABLE = "tbl_friend_cnt";
	
	
	// Public static final attributes (Fields)
	public static final String KEY_ID = "_id";

	/*USER_TABLE	Fields*/
	public static final String KEY_USER_NAME = "user_name";
	/**
	 * Columns of the user table, in the order USER_CREATE declares them after _id.
	 */
	public static final String KEY_USER_IMEI = "user_imei";
	public static final String KEY_USER_MESSAGE = "user_message";
	public static final String KEY_USER_REGID = "user_regid";
	/*Device Data Field*/
	public static final String KEY_DEVICE_NAME = "device_name";
	/**
	 * Device table columns. The getters below read them from whichever device row the cursor
	 * returns first.
	 */
	public static final String KEY_DEVICE_EMAIL = "device_email";
	public static final String KEY_DEVICE_REGID = "device_regid";
	public static final String KEY_DEVICE_IMEI = "device_imei";
	public static final String KEY_DEVICE_PHONE = "device_phone";
	public static final String KEY_DEVICE_FRIENDS_COUNT = "device_frcnt";
	public static final String KEY_DEVICE_DOB = "device_dob";
	public static final String KEY_DEVICE_GENDER = "device_gender";
	/*Friend data Table*/
	public static final String KEY_FRIEND_DATA_NAME = "friend_name";
	public static final String KEY_FRIEND_DATA_PERC = "friend_perc";
	public static final String KEY_FRIEND_DATA_REGID = "friend_regid";
	/**
	 * Both last-poke columns are nullable text. The add method fills them from escaped strings,
	 * and the update methods store them as given.
	 */
	public static final String KEY_FRIEND_DATA_LASTPOKEBYME = "lastpokebyme";
	public static final String KEY_FRIEND_DATA_LASTPOKEBYFRND = "lastpokebyfrnd";
	public static final String KEY_FRIEND_DATA_PHONE = "friend_phone";
	public static final String KEY_FRIEND_DATA_FRPERC = "friend_frperc";
	public static final String KEY_FRIEND_DATA_SRTTIME = "friend_srttime";
	public static final String KEY_FRIEND_DATA_POKEPERSEC = "pokepersec";
	public static final String KEY_FRIEND_DATA_POKESBYME = "npokebyme";
	public static final String KEY_FRIEND_DATA_POKEBYFRND = "npokebyfrnd";
	/**
	 * Written from a Java boolean, so the stored value is 1 or 0, and readers compare its text
	 * form against "1".
	 */
	public static final String KEY_FRIEND_DATA_ISBLOCKED = "isblocked";
	public static final String KEY_FRIEND_DATA_IMEI = "friend_imei";
	public static final String KEY_FRIEND_DATA_TOTALWOBBLE = "total_wobble";
	public static final String KEY_FRIEND_DATA_TOTALREWOBBLE = "total_rewobble";
	public static final String KEY_FRIEND_DATA_GENDER = "friend_gender";
	/*Friend History Table*/
	public static final String KEY_HISTORY_REGID = "his_regid";
	/**
	 * History columns. his_isbyme holds 1 or 0 from the boolean passed to addHistoryData.
	 */
	public static final String KEY_HISTORY_LASTWOBBLE = "his_lastwobble";
	public static final String KEY_HISTORY_ISBYME = "his_isbyme";
	public static final String KEY_INVITE_DATA_NAME = "contact_name";
	public static final String KEY_INVITE_DATA_NO = "contact_no";
	/*Ads Table*/
	public static final String KEY_ADS_TITLE="title";
	/**
	 * Ads columns. getAllAdListings reads title, message, image URL and action URL at positions 1
	 * to 4 of its query.
	 */
	public static final String KEY_ADS_MESSAGE="message";
	public static final String KEY_ADS_ACTION_URL="actionurl";
	public static final String KEY_ADS_IMAGE_URL="imageurl";
	/*Friend Count Table*/
	public static final String KEY_FRIENDCOUNT_PHONE = "phonenumber";
	/**
	 * The count is kept as text and parsed with Integer.parseInt by getFriendsFriendcnt.
	 */
	public static final String KEY_FRIENDCOUNT_COUNT = "frnd_cnt";
	
	
	/**
	 * Each wobble event gets its own row with an autoincrement id. BOOL gives the column numeric
	 * affinity, so booleans come back as the text "1" or "0".
	 */
	private static final String WOBBLE_HISTORY_CREATE = "create table "
			+ WOBBLE_HISTORY_TABLE + "(" + KEY_ID + " integer primary key autoincrement,"
			+ KEY_HISTORY_REGID + " text not null," + KEY_HISTORY_LASTWOBBLE
			+ " text ," + KEY_HISTORY_ISBYME + " BOOL " + ");";
	
	/**
	 * Column order matters for SELECT * readers. Positions run 0 _id, 1 name, 2 regid, 3 perc, 4
	 * and 5 last pokes, 6 phone, and getFriendPhoneData relies on phone being at position 6.
	 */
	private static final String FRIEND_DATA_CREATE = "create table "
			+ FRIEND_DATA_TABLE + "(" + KEY_ID + " integer primary key autoincrement,"
			+ KEY_FRIEND_DATA_NAME + " text not null," + KEY_FRIEND_DATA_REGID
			+ " text not null," + KEY_FRIEND_DATA_PERC + " text not null,"
			+ KEY_FRIEND_DATA_LASTPOKEBYME + " text ," + KEY_FRIEND_DATA_LASTPOKEBYFRND + " text ,"
			+ KEY_FRIEND_DATA_PHONE + " text not null,"
			+ KEY_FRIEND_DATA_FRPERC + " text not null,"
			+ KEY_FRIEND_DATA_SRTTIME + " text not null, " + KEY_FRIEND_DATA_POKEPERSEC + " DOUBLE , "
			+ KEY_FRIEND_DATA_POKESBYME + " INTEGER ," + KEY_FRIEND_DATA_POKEBYFRND + " INTEGER "
			+ "," + KEY_FRIEND_DATA_ISBLOCKED + " BOOL DEFAULT FALSE,"
			+ KEY_FRIEND_DATA_IMEI + " text not null,"
			+ KEY_FRIEND_DATA_TOTALWOBBLE + " INTEGER DEFAULT 0,"
			+ KEY_FRIEND_DATA_TOTALREWOBBLE + " INTEGER DEFAULT 0,"
			+ KEY_FRIEND_DATA_GENDER + " text not null"
			+ ");";

	/**
	 * Order _id, name, imei, message, regid, which getAllUserData and getUserData read back by
	 * position 0 to 4.
	 */
	private static final String USER_CREATE = "create table " + USER_TABLE
			+ "(" + KEY_ID + " integer primary key autoincrement, "
			+ KEY_USER_NAME + " text not null, " + KEY_USER_IMEI + " text not null, "
			+ KEY_USER_MESSAGE + " text not null,"+ KEY_USER_REGID + " text not null"
			+ ");";

	/**
	 * Every text column is NOT NULL. A null passed to addDeviceData is still stored, because
	 * sqlEscapeString turns null into "" and the name is replaced with "" when null.
	 */
	private static final String DEVICE_CREATE = "create table " + DEVICE_TABLE
			+ "(" + KEY_ID + " integer primary key autoincrement, "
			+ KEY_DEVICE_NAME + " text not null, " + KEY_DEVICE_EMAIL + " text not null, "
			+ KEY_DEVICE_REGID + " text not null, "+ KEY_DEVICE_IMEI + " text not null,"
			+ KEY_DEVICE_PHONE + " text not null,"
			+ KEY_DEVICE_FRIENDS_COUNT + " INTEGER,"
			+ KEY_DEVICE_GENDER + " text not null,"
			+ KEY_DEVICE_DOB + " text not null"
			+ ");";
	
	/**
	 * Invite rows hold a contact name and number. Only the number goes through sqlEscapeString.
	 */
	private static final String INVITE_DATA_CREATE = "create table "
			+ INVITE_DATA_TABLE + "(" + KEY_ID + " integer primary key autoincrement, "
			+ KEY_INVITE_DATA_NAME + " text not null, " + KEY_INVITE_DATA_NO
			+ " text not null" + ");";
	
	/**
	 * Uses "if not exists" so that both onCreate and onUpgrade case 2 can run it without failing
	 * when the table is already there. The image URL column declares no type, so SQLite applies no
	 * type affinity to it.
	 */
	private static final String ADS_CREATE = "create table if not exists "
			+ ADS_TABLE + "(" + KEY_ID + " integer primary key autoincrement, "
			+ KEY_ADS_TITLE + " text not null, " + KEY_ADS_MESSAGE
			+ " text not null, " + KEY_ADS_IMAGE_URL + " not null, " + KEY_ADS_ACTION_URL
			+ " text not null" + ");";
	
	/**
	 * Also uses "if not exists" for the same reason. Rows are upserted by phone in
	 * addFriendCountData.
	 */
	private static final String FRIENDCOUNT_CREATE = "create table if not exists "
			+ FRIENDCOUNT_TABLE + "(" + KEY_ID + " integer primary key autoincrement,"
			+ KEY_FRIENDCOUNT_PHONE + " text not null, " + KEY_FRIENDCOUNT_COUNT
			+ " text not null" + ");";
	
	/**
	 * Lists six tables. The friend count table is not among them, so clearAllData leaves its rows
	 * in place.
	 */
	private static final String[] ALL_TABLES={USER_TABLE,DEVICE_TABLE,FRIEND_DATA_TABLE,WOBBLE_HISTORY_TABLE,INVITE_DATA_TABLE,ADS_TABLE};

	/**
	 * The one shared helper. It stays null until init runs, so any data call made before init
	 * throws a NullPointerException.
	 */
	private static DataBaseHelper DBHelper = null;

	protected DBAdapter() {

	}

	/**
	 * Only the first call builds the helper. Later calls, with whatever Context they pass, change
	 * nothing.
	 */
	public static void init(Context context) {

		if (DBHelper == null) {
			Log.i(LOG_TAG, context.toString());
			DBHelper = new DataBaseHelper(context);
		}
	}
	
	/**
	 * Deletes the rows of each table in ALL_TABLES but keeps the tables, so later inserts work
	 * without recreating anything. It reaches the helper directly, so init must have run.
	 */
	public static void clearAllData() {
		SQLiteDatabase db=DBHelper.getWritableDatabase();
		for(String table:ALL_TABLES){
			db.execSQL("Delete From " + table);
		}
	}

	/**
	 * The only gateway to the database for the data methods. The helper caches the open database,
	 * so repeated calls are cheap. The first call can trigger onCreate or onUpgrade, and an
	 * unopenable database surfaces as SQLException.
	 */
	private static synchronized SQLiteDatabase open() throws SQLException {
		return DBHelper.getWritableDatabase();
	}

	/**
	 * Upsert keyed by phone: inserts a new row if the escaped phone is absent, otherwise replaces
	 * that row's count. Calling with ("555", "3") and then ("555", "4") leaves a single row
	 * holding "4".
	 */
	public static void addFriendCountData(String phone, String cnt) {

		try {
			SQLiteDatabase db = open();

			String phoneno = sqlEscapeString(phone);
			String count = sqlEscapeString(cnt);

			// The lookup is given the escaped phone, the same form the insert stores.
			if (!checkFriendcountExists(phoneno)) {
				ContentValues cVal = new ContentValues();
				cVal.put(KEY_FRIENDCOUNT_PHONE, phoneno);
				cVal.put(KEY_FRIENDCOUNT_COUNT, count);
				db.insert(FRIENDCOUNT_TABLE, null, cVal);
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_FRIENDCOUNT_COUNT, count);
				// Rewrites the count on every row whose phone equals the escaped value, and leaves
				// the phone itself unchanged.
				db.update(FRIENDCOUNT_TABLE, values, KEY_FRIENDCOUNT_PHONE + " = ?",
						new String[] { String.valueOf(phoneno) });
			}
		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}
	
	/**
	 * Returns true when at least one row carries the phone. It counts all matches rather than
	 * stopping at the first.
	 */
	private static boolean checkFriendcountExists(String phone) {
		String countQuery = "SELECT  * FROM " + FRIENDCOUNT_TABLE +" WHERE " +KEY_FRIENDCOUNT_PHONE+"='"+ phone + "'";
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		boolean fexists = false;
		if (cursor != null) {
			// The cursor is closed before the result is decided, so no cursor stays open whichever
			// way the check goes.
			int cnt = cursor.getCount();
			cursor.close();
			if (cnt > 0)
				fexists = true;
		}
		return fexists;
	}
	
	/**
	 * Inserts a new ad row on every call without checking for duplicates. The newest row is the
	 * one getAllAdListings later returns.
	 */
	public static void addAdsData(String title, String message, String imageurl,String actionurl) {

		try {
			SQLiteDatabase db = open();

			String atitle = sqlEscapeString(title);
			String amessage = sqlEscapeString(message);
			String aimageurl = sqlEscapeString(imageurl);
			String aactionurl = sqlEscapeString(actionurl);
			
			ContentValues cVal = new ContentValues();
			cVal.put(KEY_ADS_TITLE, atitle);
			cVal.put(KEY_ADS_MESSAGE, amessage);
			cVal.put(KEY_ADS_IMAGE_URL, aimageurl);
			cVal.put(KEY_ADS_ACTION_URL, aactionurl);
			
			db.insert(ADS_TABLE, null, cVal);
			

		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}
	
	/**
	 * An aggregate with no GROUP BY yields exactly one row, so the loop body runs once. With
	 * AUTOINCREMENT, ids are never reused: after seven inserts the result is 7 even if earlier ads
	 * were deleted.
	 */
	public static int getAdsLastId() {
		String countQuery = "SELECT MAX(_id) as latestid FROM " + ADS_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int id=0;
		int cnt = cursor.getCount();
		if(cnt>0){
			if (cursor.moveToFirst()) {
				do {
					
					id = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return id;
	}

	/**
	 * Returns only the latest ad. With MAX() in the select, SQLite takes the other columns from
	 * the row holding the largest _id. On an empty table the single result row is all nulls, so
	 * the Ads fields are set to null.
	 */
	public static Ads getAllAdListings() {
		Ads contactList = new Ads();
		String selectQuery = "SELECT MAX(_id) as lastupdatedid,"+KEY_ADS_TITLE+","+KEY_ADS_MESSAGE+","+KEY_ADS_IMAGE_URL+","+KEY_ADS_ACTION_URL+" FROM "
				+ ADS_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// The aggregate gives at most one row, so contactList ends as that single Ads object
		// rather than a collection.
		if (cursor.moveToFirst()) {
			do {
				Ads data = new Ads();
				data.setTitle(cursor.getString(1));
				data.setMessage(cursor.getString(2));
				data.setImageurl(cursor.getString(3));
				data.setActionurl(cursor.getString(4));
				contactList= data;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactList;
	}

	/**
	 * Counts by loading every row into a cursor and asking its size. The same pattern is used for
	 * the invite, friend, user and device counts.
	 */
	public static int getAdsCount() {
		String countQuery = "SELECT  * FROM " + ADS_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	
	/**
	 * Appends an invite with no duplicate check. A null name becomes "", which the NOT NULL column
	 * requires. The number is escaped, while the name is stored as given.
	 */
	public static void addInviteData(String Contactname, String ContactNo) {

		try {
			SQLiteDatabase db = open();

			String cname = Contactname == null ? "" : Contactname;
			String cno = sqlEscapeString(ContactNo);

			ContentValues cVal = new ContentValues();
			cVal.put(KEY_INVITE_DATA_NAME, cname);
			cVal.put(KEY_INVITE_DATA_NO, cno);

			db.insert(INVITE_DATA_TABLE, null, cVal);
			

		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}

	/**
	 * Builds lightweight Friend objects with only name (position 1) and phone (position 2) set, in
	 * the order the table returns its rows.
	 */
	public static ArrayList<Friend> getAllInviteData() {

		// a contacts list
		ArrayList<Friend> contactList = new ArrayList<Friend>();

		// select query
		String selectQuery = "SELECT  * FROM " + INVITE_DATA_TABLE;

		SQLiteDatabase db = open();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Friend data = new Friend();
				data.setName(cursor.getString(1));
				data.setPhone(cursor.getString(2));
				contactList.add(data);
			} while (cursor.moveToNext());
		}

		cursor.close();

		// return contacts list
		return contactList;
	}
	
	/**
	 * Empties the invite table, keeping its structure.
	 */
	public static void removeInviteData(){
		String countQuery = "Delete FROM " + INVITE_DATA_TABLE;
		SQLiteDatabase db = open();
		db.execSQL(countQuery);
	}
	/**
	 * Matches with LIKE '%phone%', so every invite whose number contains the argument anywhere is
	 * removed. For example, "123" also removes "0123456". A % or _ inside phone acts as a
	 * wildcard.
	 */
	public static void removeSpecificInviteData(String phone){
		String countQuery = "Delete FROM " + INVITE_DATA_TABLE+" where "+KEY_INVITE_DATA_NO+" like ?";
		SQLiteDatabase db = open();
		db.execSQL(countQuery, new Object[] { "%" + phone + "%" });
	}
	public static int getInviteCount() {
		String countQuery = "SELECT  * FROM " + INVITE_DATA_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	
	/**
	 * Each call adds one history row. The boolean is stored as 1 or 0 through ContentValues.
	 */
	public static void addHistoryData(String Regid, String Lastwobble,
			boolean isbyme) {

		try {
			SQLiteDatabase db = open();

			String regid = sqlEscapeString(Regid);
			String lastwobble = sqlEscapeString(Lastwobble);

			ContentValues cVal = new ContentValues();
			cVal.put(KEY_HISTORY_REGID, regid);
			cVal.put(KEY_HISTORY_LASTWOBBLE, lastwobble);
			cVal.put(KEY_HISTORY_ISBYME, isbyme);

			db.insert(WOBBLE_HISTORY_TABLE, null, cVal);
			Log.d("Laat", lastwobble);

		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}
	
	/**
	 * Reads every history row with no ORDER BY, turning the stored 1 or 0 back into a boolean for
	 * each WobbleHistory.
	 */
	public static ArrayList<WobbleHistory> getHistoryData() {
		SQLiteDatabase db = open();
		ArrayList<WobbleHistory> historyList = new ArrayList<WobbleHistory>();
		Cursor cursor = db.query(WOBBLE_HISTORY_TABLE, new String[] {
				KEY_HISTORY_REGID, KEY_HISTORY_LASTWOBBLE, KEY_HISTORY_ISBYME }, null,
				null, null, null, null, null);
        
		if(cursor.moveToFirst()){
			do{
		
			boolean val = false;

			// Only the text "1" counts as true. A stored 0 gives "0" and maps to false.
			if (cursor.getString(2).equals("1")) {
				val = true;
			}

			WobbleHistory data = new WobbleHistory(cursor.getString(0),
					cursor.getString(1), val);
			
			historyList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close();

		return historyList;
	}
	
	/**
	 * Collects the ids of every friend row carrying this IMEI, then deletes only the first id the
	 * cursor returned. With matches [4, 9], row 4 goes and row 9 stays. With three matches, two
	 * remain after one call.
	 */
	public static void deleteDuplicateIMEI(String IMEI){
		ArrayList<String> contactList = new ArrayList<String>();
		SQLiteDatabase db = open();

		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] {KEY_ID}, KEY_FRIEND_DATA_IMEI
				+ "=?", new String[] { String.valueOf(IMEI) }, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			do {
				String data = cursor.getString(0);
				contactList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
	
		Log.d("SIZE",""+IMEI);
		Log.d("SIZE",""+contactList.size());
		// A single match is kept, so a friend with one row is never removed here.
		if(contactList.size() > 1){
			String del_ID = contactList.get(0);
			String countQuery = "Delete FROM " + FRIEND_DATA_TABLE+" where "+KEY_ID+"="+del_ID;
			Log.d("Query:",""+countQuery);
			db.execSQL(countQuery);
		}
	}
	
	/**
	 * Deletes every friend row whose IMEI column holds the empty string, one DELETE per id, even
	 * when only one such row exists.
	 */
	public static void deleteDuplicateEmptyIMEI(){
		ArrayList<String> contactList = new ArrayList<String>();
		SQLiteDatabase db = open();

		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] {KEY_ID}, KEY_FRIEND_DATA_IMEI
				+ "=?", new String[] { String.valueOf("") }, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			do {
				String data = cursor.getString(0);
				contactList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
	
		Log.d("SIZE11",""+contactList.size());
		if(contactList.size() > 0){
			for(int x=0;x<contactList.size();x++) {
			  String del_ID = contactList.get(x);
			  String countQuery = "Delete FROM " + FRIEND_DATA_TABLE+" where "+KEY_ID+"="+del_ID;
			  Log.d("Query:",""+countQuery);
			  db.execSQL(countQuery);
			}
		}
	}
	
	/**
	 * Inserts a device row unconditionally. The getters read whichever row the cursor yields
	 * first, so a second insert does not necessarily change what they return.
	 */
	public static void addDeviceData(String DeviceName,String DeviceEmail,String DeviceRegID,
			String DeviceIMEI,String Phone,int frcnt,String Gender,String Dob) {

			try {
				SQLiteDatabase db = open();

				String imei = sqlEscapeString(DeviceIMEI);
				// The name skips escaping and only has null replaced with "". The other text
				// values go through sqlEscapeString.
				String  name = DeviceName == null ? "" : DeviceName;
				String  email = sqlEscapeString(DeviceEmail);
				String  regid = sqlEscapeString(DeviceRegID);
				String phone = sqlEscapeString(Phone);
				String gender = sqlEscapeString(Gender);
				String dob = sqlEscapeString(Dob);

				ContentValues cVal = new ContentValues();
				cVal.put(KEY_DEVICE_IMEI, imei);
				cVal.put(KEY_DEVICE_NAME, name);
				cVal.put(KEY_DEVICE_EMAIL, email);
				cVal.put(KEY_DEVICE_REGID, regid);
				cVal.put(KEY_DEVICE_PHONE, phone);
				cVal.put(KEY_DEVICE_FRIENDS_COUNT, frcnt);
				cVal.put(KEY_DEVICE_GENDER, gender);
				cVal.put(KEY_DEVICE_DOB, dob);

				db.insert(DEVICE_TABLE, null, cVal);
				

			} catch (Throwable t) {
				Log.i("Database", "Exception caught: " + t.getMessage(), t);

			}
		}
	
	/**
	 * Returns null when no device row exists, unlike getDeviceRegid and getDeviceImei, which
	 * return "".
	 */
	public static String getDevicename(){
		SQLiteDatabase db = open();
		String data=null;
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_DEVICE_NAME }, null,
				null, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns "" rather than null when the table is empty, so callers can compare without a null
	 * check.
	 */
	public static String getDeviceRegid(){
		SQLiteDatabase db = open();
		String data="";
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_DEVICE_REGID }, null,
				null, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
		}
		}
		cursor.close();
		return data;
	}
	/**
	 * Same pattern as getDeviceRegid: the IMEI of the first row, or "" when there is none.
	 */
	public static String getDeviceImei(){
		SQLiteDatabase db = open();
		String data="";
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_DEVICE_IMEI }, null,
				null, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
		}
		}
		cursor.close();
		return data;
	}
	/**
	 * Returns null when the device table is empty.
	 */
	public static String getDevicPhone(){
		SQLiteDatabase db = open();
		String data=null;
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_DEVICE_PHONE }, null,
				null, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns null when the device table is empty, like getDevicename.
	 */
	public static String getDeviceGender(){
		SQLiteDatabase db = open();
		String data=null;
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_DEVICE_GENDER }, null,
				null, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Rewrites name, gender and date of birth on every device row with this IMEI, storing the
	 * strings as given, and returns how many rows changed (0 for an unknown IMEI).
	 */
	public static int updateDeviceData(String name,String dob,String gender,String IMEI) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_DEVICE_NAME, name);
		values.put(KEY_DEVICE_GENDER, gender);
		values.put(KEY_DEVICE_DOB, dob);
		

		// updating row
		return db.update(DEVICE_TABLE, values, KEY_DEVICE_IMEI + " = ?",
				new String[] { String.valueOf(IMEI) });
	}
	
	
	/**
	 * Inserts a friend row with both wobble totals starting at 0. The name is only null-checked,
	 * while the other text values are escaped before storing.
	 */
	public static void addFriendData(String FrndName,String FrndPerc,String FrndRegID,
			String LstPkme,String Lstpkfrnd,String Srttime,String Phone,String Frperc,double avgsecperpoke,long npkbyme,long npkfrnd,boolean isblocked,String Imei,String Gender) {

		try {
			SQLiteDatabase db = open();

			String lstpkfrnd = sqlEscapeString(Lstpkfrnd);
			String lstPkme = sqlEscapeString(LstPkme);
			String  name = FrndName == null ? "" : FrndName;
			String  perc = sqlEscapeString(FrndPerc);
			String  regid = sqlEscapeString(FrndRegID);
			String phone = sqlEscapeString(Phone);
			String frperc = sqlEscapeString(Frperc);
			String  srttime = sqlEscapeString(Srttime);
			String imei = sqlEscapeString(Imei);
			String  gender = sqlEscapeString(Gender);
			

			ContentValues cVal = new ContentValues();
			cVal.put(KEY_FRIEND_DATA_NAME, name);
			cVal.put(KEY_FRIEND_DATA_REGID, regid);
			cVal.put(KEY_FRIEND_DATA_PERC, perc);
			cVal.put(KEY_FRIEND_DATA_LASTPOKEBYME, lstPkme);
			cVal.put(KEY_FRIEND_DATA_LASTPOKEBYFRND, lstpkfrnd);
			cVal.put(KEY_FRIEND_DATA_PHONE, phone);
			cVal.put(KEY_FRIEND_DATA_FRPERC, frperc);
			cVal.put(KEY_FRIEND_DATA_SRTTIME, srttime);
			cVal.put(KEY_FRIEND_DATA_POKEPERSEC, avgsecperpoke);
			cVal.put(KEY_FRIEND_DATA_POKESBYME, npkbyme);
			cVal.put(KEY_FRIEND_DATA_POKEBYFRND, npkfrnd);
			cVal.put(KEY_FRIEND_DATA_ISBLOCKED, isblocked);
			cVal.put(KEY_FRIEND_DATA_IMEI, imei);
			// Totals start at zero. The updatetotal methods later overwrite them with absolute
			// values.
			cVal.put(KEY_FRIEND_DATA_TOTALWOBBLE, 0);
			cVal.put(KEY_FRIEND_DATA_TOTALREWOBBLE, 0);
			cVal.put(KEY_FRIEND_DATA_GENDER, gender);
			
			db.insert(FRIEND_DATA_TABLE, null, cVal);
			

		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}
	
	/**
	 * Renames every row with this regid and returns the count changed, 0 when the regid is
	 * unknown.
	 */
	public static int updateFriendName(String name,String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_NAME, name);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}
	
	/**
	 * Finds rows by IMEI and rewrites name, gender and regid together. After this, regid-keyed
	 * methods must be called with the new regid to reach the row.
	 */
	public static int updateFriendName_IMEI(String name,String Gender,String regid,String IMEI) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_NAME, name);
		values.put(KEY_FRIEND_DATA_GENDER, Gender);
		values.put(KEY_FRIEND_DATA_REGID, regid);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_IMEI + " = ?",
				new String[] { String.valueOf(IMEI) });
	}
	
	/**
	 * Stores an absolute value rather than adding to the old one. A caller that reads 4 through
	 * gettotalwobble and wants one more must pass 5.
	 */
	public static int updatetotalwobble(long npokefr,String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_TOTALWOBBLE, npokefr);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}
	
	/**
	 * Same absolute overwrite as updatetotalwobble, but matched on friend_phone instead of regid.
	 */
	public static int updatetotalwobble_byphone(long npokefr,String phone) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_TOTALWOBBLE, npokefr);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_PHONE + " = ?",
				new String[] { String.valueOf(phone) });
	}
	
	/**
	 * Reads the total from the first row with this regid and returns 0 when none matches.
	 */
	public static long gettotalwobble(String regid){
		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] { KEY_FRIEND_DATA_TOTALWOBBLE }, KEY_FRIEND_DATA_REGID
				+ " = ?", new String[] { String.valueOf(regid) }, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Phone-keyed version of gettotalwobble, also returning 0 when no row matches.
	 */
	public static long gettotalwobble_byphone(String phone){
		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] { KEY_FRIEND_DATA_TOTALWOBBLE }, KEY_FRIEND_DATA_PHONE
				+ " = ?", new String[] { String.valueOf(phone) }, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Absolute overwrite of the rewobble total for rows with this regid.
	 */
	public static int updatetotalrewobble(long npokefr,String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_TOTALREWOBBLE, npokefr);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}
	
	/**
	 * Absolute overwrite of the rewobble total for rows with this phone.
	 */
	public static int updatetotalrewobble_byphone(long npokefr,String phone) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_TOTALREWOBBLE, npokefr);

		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_PHONE + " = ?",
				new String[] { String.valueOf(phone) });
	}
	
	/**
	 * First matching row's rewobble total, or 0 when the regid is not found.
	 */
	public static long gettotalrewobble(String regid){
		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] { KEY_FRIEND_DATA_TOTALREWOBBLE }, KEY_FRIEND_DATA_REGID
				+ " = ?", new String[] { String.valueOf(regid) }, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
		}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * First matching row's rewobble total by phone, or 0 when none matches.
	 */
	public static long gettotalrewobble_byphone(String phone){
		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] { KEY_FRIEND_DATA_TOTALREWOBBLE }, KEY_FRIEND_DATA_PHONE
				+ " = ?", new String[] { String.valueOf(phone) }, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
		}
		}
		cursor.close();
		return data;
	}

	/**
	 * Number of friend rows, duplicates by IMEI included.
	 */
	public static int getFriendsCount() {
		String countQuery = "SELECT  * FROM " + FRIEND_DATA_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Overwrites the count of pokes by me. The increment happens in the caller, which reads
	 * through getPokesbyme.
	 */
	public static int updatenumberpksme(long npokeme, String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_POKESBYME, npokeme);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * Returns 0 for an unknown regid, which is indistinguishable from a stored count of 0.
	 */
	public static long getPokesbyme(String regid) {

		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE, new String[] { KEY_FRIEND_DATA_POKESBYME }, KEY_FRIEND_DATA_REGID
				+ " = ?", new String[] { String.valueOf(regid) }, null, null, null, null);
       
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
		}
		}
		cursor.close();
		return data;
	}

	/**
	 * Overwrites the friend-poke count for rows with this regid.
	 */
	public static int updatenumberpksfrnd(long npokefr, String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_POKEBYFRND, npokefr);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * First matching row's friend-poke count, 0 when absent.
	 */
	public static long getPokesbyfrnd(String regid){
		SQLiteDatabase db = open();
		long data=0;
		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] {KEY_FRIEND_DATA_POKEBYFRND}, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) }, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = cursor.getLong(0);
			}
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Stores true as 1 and false as 0, the values getBlockedFriends and getUnblockedFriends filter
	 * on. Returns the number of rows changed.
	 */
	public static int setblockedFriend(boolean b,String fregid){
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		Log.d("b", ""+b);
		values.put(KEY_FRIEND_DATA_ISBLOCKED, b);
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(fregid) });
	}

	/**
	 * Stored as a double. The friend readers parse it back from its text form with
	 * Double.parseDouble.
	 */
	public static int updateAvgsecpks(double avgsecpks, String regid) {
		SQLiteDatabase db = open();

		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_POKEPERSEC, avgsecpks);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * Writes friend_perc, which the friend readers pass as the third Friend constructor argument.
	 */
	public static int updateFriendPerc(String Perc, String regid) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_PERC, Perc);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * Writes friend_frperc, the column getMyfriendLovePerc parses as an int, so the value should
	 * be integer text such as "75".
	 */
	public static int updateFriendLovePerc(String frndperc, String regid) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_FRPERC, frndperc);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}


	/**
	 * Overwrites the last-poke-by-me text for rows with this regid.
	 */
	public static int updateFriendlastpokebyme(String lstpoke, String regid) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_LASTPOKEBYME, lstpoke);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * Overwrites the last-poke-by-friend text for rows with this regid.
	 */
	public static int updateFriendlastpokebyfrnd(String lstpokefr, String regid) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_LASTPOKEBYFRND, lstpokefr);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}

	/**
	 * Overwrites the start-time text for rows with this regid.
	 */
	public static int updateFriendSrttime(String srttime, String regid) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_DATA_SRTTIME, srttime);
		// updating row
		return db.update(FRIEND_DATA_TABLE, values, KEY_FRIEND_DATA_REGID + " = ?",
				new String[] { String.valueOf(regid) });
	}
	
	/**
	 * Never returns null: no match yields new Friend(""). Projection positions run 1 name, 2 perc,
	 * 3 and 4 last pokes, 5 phone, 6 start time, 7 frperc, 8 to 10 numeric fields, 11 blocked, 12
	 * imei, 13 gender, and the regid argument is reused rather than read back.
	 */
	public static Friend getFriendData(String regid){
		SQLiteDatabase db = open();
		Friend data=null;

		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_GENDER},
				KEY_FRIEND_DATA_REGID + "=?",
				new String[] { String.valueOf(regid) }, null, null, null, null);
		if (cursor != null){
		    if(cursor.moveToFirst()){
		    	
		    	boolean val = false;
				
				// Only the text "1" marks the friend as blocked.
				if(cursor.getString(11).equals("1")){
					val = true;
				}
		    	
		    	// The numeric columns are read as text and parsed. Rows written by addFriendData
		    	// always carry these values, while a NULL in positions 8 to 10 would make parsing
		    	// throw.
		    	data = new Friend(cursor.getString(1),regid,
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)),val,cursor.getString(12),cursor.getString(13));
		    }
		}
		cursor.close();
		// Lets callers test the returned Friend's fields instead of checking for null.
		if (data==null)
			data = new Friend("");
		return data;
	}
	
	/**
	 * Same mapping as getFriendData, but keyed by IMEI. regid is read from position 13 and gender
	 * moves to position 14. The first matching row wins when duplicates exist.
	 */
	public static Friend getFriendData_IMEI(String IMEI){
		SQLiteDatabase db = open();
		Friend data=null;

		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_REGID,KEY_FRIEND_DATA_GENDER},
				KEY_FRIEND_DATA_IMEI + "=?",
				new String[] { String.valueOf(IMEI) }, null, null, null, null);
		if (cursor != null){
		    if(cursor.moveToFirst()){
		    	
		    	boolean val = false;
				
				if(cursor.getString(11).equals("1")){
					val = true;
				}
		    	
		    	data = new Friend(cursor.getString(1),cursor.getString(13),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)),val,cursor.getString(12),cursor.getString(14));
		    }
		}
		cursor.close();
		if (data==null)
			data = new Friend("");
		return data;
	}

	/**
	 * Returns every friend row in table order, without the wobble totals, using the same position
	 * mapping as getFriendData_IMEI.
	 */
	public static ArrayList<Friend> getAllUsersFromFriendData() {

		ArrayList<Friend> contactList = new ArrayList<Friend>();

		SQLiteDatabase db = open();
		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_REGID,KEY_FRIEND_DATA_GENDER}, null,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				boolean val = false;
				
				if(cursor.getString(11).equals("1")){
					val = true;
				}
				
				Friend data = new Friend(cursor.getString(1),cursor.getString(13),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)) , val,cursor.getString(12),cursor.getString(14));
				
				contactList.add(data);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return contactList;
	}
	
	/**
	 * Like getAllUsersFromFriendData, but also reads total wobble and rewobble at positions 14 and
	 * 15. Gender moves to 16, and the longer Friend constructor that takes the totals is used.
	 */
	public static ArrayList<Friend> getAllUsersFromFriendData_new() {

		ArrayList<Friend> contactList = new ArrayList<Friend>();

		SQLiteDatabase db = open();
		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_REGID,KEY_FRIEND_DATA_TOTALWOBBLE,KEY_FRIEND_DATA_TOTALREWOBBLE,
						KEY_FRIEND_DATA_GENDER}, null,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				boolean val = false;
				
				if(cursor.getString(11).equals("1")){
					val = true;
				}
				
				Friend data = new Friend(cursor.getString(1),cursor.getString(13),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)) , val,cursor.getString(12),Long.parseLong(cursor.getString(14)),Long.parseLong(cursor.getString(15)),cursor.getString(16));
				
				contactList.add(data);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return contactList;
	}
	
	/**
	 * The bound "1" is text, but isblocked's BOOL type gives the column numeric affinity, so
	 * SQLite converts the argument and matches rows stored as 1 by setblockedFriend or
	 * addFriendData.
	 */
	public static ArrayList<Friend> getBlockedFriends(){
		ArrayList<Friend> blockedList = new ArrayList<Friend>();

		SQLiteDatabase db = open();
		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_REGID ,KEY_FRIEND_DATA_GENDER }, KEY_FRIEND_DATA_ISBLOCKED + "=?",
				new String[] { String.valueOf("1") }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				boolean val = false;
				
				if(cursor.getString(11).equals("1")){
					val = true;
				}
				
				Friend data = new Friend(cursor.getString(1),cursor.getString(13),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)), val,cursor.getString(12),cursor.getString(14));
				
				blockedList.add(data);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return blockedList;
	}
	
	
	/**
	 * Matches rows stored with 0. The val computed below is therefore always false for rows
	 * returned here.
	 */
	public static ArrayList<Friend> getUnblockedFriends(){
		ArrayList<Friend> unblockedList = new ArrayList<Friend>();

		SQLiteDatabase db = open();
		Cursor cursor = db.query(FRIEND_DATA_TABLE,
				new String[] { KEY_ID, KEY_FRIEND_DATA_NAME,
						KEY_FRIEND_DATA_PERC, KEY_FRIEND_DATA_LASTPOKEBYME,
						KEY_FRIEND_DATA_LASTPOKEBYFRND, KEY_FRIEND_DATA_PHONE, KEY_FRIEND_DATA_SRTTIME,
						KEY_FRIEND_DATA_FRPERC,
						KEY_FRIEND_DATA_POKEPERSEC, KEY_FRIEND_DATA_POKESBYME,
						KEY_FRIEND_DATA_POKEBYFRND , KEY_FRIEND_DATA_ISBLOCKED , KEY_FRIEND_DATA_IMEI,
						KEY_FRIEND_DATA_REGID,KEY_FRIEND_DATA_GENDER }, KEY_FRIEND_DATA_ISBLOCKED + "=?",
				new String[] { String.valueOf("0") }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {

				boolean val = false;
				
				if(cursor.getString(11).equals("1")){
					val = true;
				}
				
				Friend data = new Friend(cursor.getString(1),cursor.getString(13),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						Double.parseDouble(cursor.getString(8)),
						Long.parseLong(cursor.getString(9)),
						Long.parseLong(cursor.getString(10)), val,cursor.getString(12),cursor.getString(14));
				
				unblockedList.add(data);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return unblockedList;
	}

	/**
	 * Joins every friend's phone with "^" between entries. Phones "111" and "222" give "111^222",
	 * one friend gives "111", and an empty table gives "". Position 6 in SELECT * is friend_phone.
	 */
	public static String getFriendPhoneData() {

		String selectQuery = "SELECT  * FROM " + FRIEND_DATA_TABLE;

		SQLiteDatabase db = open();

		Cursor cursor = db.rawQuery(selectQuery, null);

		String friendPhList = "";
		int counter = 0;
		if (cursor.moveToFirst()) {
			do {
				String friendPh = cursor.getString(6);

				if (counter > 0) {
					friendPhList = friendPhList + "^" + friendPh;
				} else {
					friendPhList = friendPhList + friendPh;
				}
				counter++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return friendPhList;
	}

	/**
	 * Parses the friend's frperc as an int. A missing row or non-numeric text is caught and
	 * logged, and 0 is returned.
	 */
	public static int getMyfriendLovePerc(String regid) {
		int fperc = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = open();
			cursor = db.query(FRIEND_DATA_TABLE,
					new String[] { KEY_ID, KEY_FRIEND_DATA_FRPERC },
					KEY_FRIEND_DATA_REGID + "=?",
					new String[] { String.valueOf(regid) }, null, null, null,
					null);

			if (cursor != null) {
				// When no row matches, moveToFirst fails and the read below throws. The catch
				// turns that into the default 0.
				cursor.moveToFirst();
				String d = cursor.getString(1);
				fperc = Integer.parseInt(d);
			}
			
		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return fperc;
	}

    /**
     * Escapes all four values before insert, so any single quote is stored doubled.
     */
    public static void addUserData(UserData uData) {

    	try {
			SQLiteDatabase db = open();

			String imei = sqlEscapeString(uData.getIMEI());
			String  name = sqlEscapeString(uData.getName());
			String  message = sqlEscapeString(uData.getMessage());
			String  regid = sqlEscapeString(uData.get_regid());

			ContentValues cVal = new ContentValues();
			cVal.put(KEY_USER_IMEI, imei);
			cVal.put(KEY_USER_NAME, name);
			cVal.put(KEY_USER_MESSAGE, message);
			cVal.put(KEY_USER_REGID, regid);

			db.insert(USER_TABLE, null, cVal);
						

		} catch (Throwable t) {
			Log.i("Database", "Exception caught: " + t.getMessage(), t);

		}
	}

	/**
	 * The id must exist. On an empty cursor the read below throws to the caller, because nothing
	 * here catches it.
	 */
	public static UserData getUserData(int id) {
		SQLiteDatabase db = open();

		Cursor cursor = db.query(USER_TABLE, new String[] { KEY_ID, KEY_USER_NAME,KEY_USER_IMEI,KEY_USER_MESSAGE,KEY_USER_REGID }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		UserData data = new UserData(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4));
		
		cursor.close();
		return data;
	}

	/**
	 * Newest first, by descending _id. Positions 0 to 4 follow USER_CREATE's column order.
	 */
	public static List<UserData> getAllUserData() {
		List<UserData> contactList = new ArrayList<UserData>();
		String selectQuery = "SELECT  * FROM " + USER_TABLE + " ORDER BY "
				+ KEY_ID + " desc";

		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				UserData data = new UserData(Integer.parseInt(cursor.getString(0)),
						cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4));
				contactList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactList;
	}
	
	/**
	 * Number of stored user rows.
	 */
	public static int getUserDataCount() {
		String countQuery = "SELECT  * FROM " + USER_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}
	
     /**
      * Returns the number of device rows: 0 until addDeviceData has run, or after clearAllData.
      */
     public static int validateDevice(){
		String countQuery = "SELECT  * FROM " + DEVICE_TABLE;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * DISTINCT applies to the whole imei and name pair despite the parentheses, so one IMEI stored
	 * under two names yields two entries.
	 */
	public static List<UserData> getDistinctUser() {
		List<UserData> contactList = new ArrayList<UserData>();
		String selectQuery = "SELECT  distinct("+KEY_USER_IMEI+"),"+KEY_USER_NAME+" FROM " + USER_TABLE + " ORDER BY "
				+ KEY_ID + " desc";

		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				UserData data = new UserData();
				data.setIMEI(cursor.getString(0));
				data.setName(cursor.getString(1));
				contactList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactList;
	}
	
	/**
	 * Normally the number of user rows with this IMEI, bound as a query argument. Any failure logs
	 * and returns 10, the same value the variable starts with.
	 */
	public static int validateNewMessageUserData(String IMEI){
		int data=10;
		try{
		String countQuery = "SELECT "+ KEY_ID +" FROM " + USER_TABLE+" WHERE "+KEY_USER_IMEI+"=?";
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(IMEI) });
		 data = cursor.getCount();
		cursor.close();
		}catch(Throwable t){
			data = 10;
			Log.i("Database", "Exception caught: " + t.getMessage(), t);
		}
		return data;
	}

	/**
	 * Escape a string as a SQL literal, without the enclosing quotes.
	 * 
	 * @param aString the string to escape
	 * @return the escaped string, or an empty string for null
	 */
	private static String sqlEscapeString(String aString) {
		// Null becomes an empty string. Otherwise DatabaseUtils wraps the value in single quotes
		// and doubles any inner quote, and the outer pair is then cut off. So "it's" is returned
		// as "it''s", and that doubled form is what the add methods store through ContentValues,
		// except the friend, device and invite names, which are stored as given.
		String aReturn = "";
		if (aString != null) {
			aReturn = DatabaseUtils.sqlEscapeString(aString);
			// Remove the enclosing single quotes ...
			aReturn = aReturn.substring(1, aReturn.length() - 1);
		}

		return aReturn;
	}
	
	/**
	 * Undoes the inner step of sqlEscapeString by collapsing each doubled single quote, so "it''s"
	 * becomes "it's". A null gives "".
	 */
	private static String sqlUnEscapeString(String aString) {
		String aReturn = "";
		if (aString != null) {
			aReturn = aString.replace("\'\'","\'");
		}

		return aReturn;
	}
	
	/**
	 * Positions run 1 imei, 2 email, 3 name, 4 regid, 5 phone, 6 friend count, 7 gender, 8 dob.
	 * They are passed to DeviceData as imei, name, regid, phone, count, gender, dob, email. An
	 * empty table gives a no-argument DeviceData.
	 */
	public static DeviceData getDevicedata() {
		SQLiteDatabase db = open();
		DeviceData data = null;
		Cursor cursor = db.query(DEVICE_TABLE, new String[] { KEY_ID,
				KEY_DEVICE_IMEI, KEY_DEVICE_EMAIL, KEY_DEVICE_NAME, KEY_DEVICE_REGID, 
				KEY_DEVICE_PHONE,KEY_DEVICE_FRIENDS_COUNT,KEY_DEVICE_GENDER,KEY_DEVICE_DOB }, null, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = new DeviceData(cursor.getString(1),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getInt(6),cursor.getString(7),cursor.getString(8),cursor.getString(2));
			}
		}
		cursor.close();
		if(data==null) data = new DeviceData();
			return data;
	}
	
	/**
	 * Passes no WHERE clause, so every device row gets the new count. Returns how many rows
	 * changed.
	 */
	public static  int setFriendCount(int friendsCount){
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(KEY_DEVICE_FRIENDS_COUNT, friendsCount); 
		return db.update(DEVICE_TABLE, values, null, null);
	}
	
 /**
  * Looks up the count text by phone and parses it, returning 0 when no row matches. Non-numeric
  * text throws NumberFormatException to the caller.
  */
 public static int getFriendsFriendcnt(String phone) {
		
    	 int count=0;
		String countQuery = "SELECT "+KEY_FRIENDCOUNT_COUNT+" FROM " + FRIENDCOUNT_TABLE+" WHERE "
				+KEY_FRIENDCOUNT_PHONE+"=?";
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(phone) });
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
		count = Integer.parseInt(cursor.getString(0));
			}
		}
		cursor.close();
		return count;
	}	
		/**
		 * Opens DATABASE_NAME at DATABASE_VERSION. SQLiteOpenHelper picks onCreate for a fresh
		 * file and onUpgrade for an older stored version.
		 */
		private static class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Creates all seven tables in one pass. If any statement throws, the exception is logged
		 * and the remaining statements in the block are skipped.
		 */
		@Override
		// Creates tables
		public void onCreate(SQLiteDatabase db) {
			Log.i(LOG_TAG, "new create");
			try {
				db.execSQL(USER_CREATE);
				
				db.execSQL(DEVICE_CREATE);
				db.execSQL(FRIEND_DATA_CREATE);
				db.execSQL(WOBBLE_HISTORY_CREATE);
				db.execSQL(INVITE_DATA_CREATE);
				db.execSQL(ADS_CREATE);
				db.execSQL(FRIENDCOUNT_CREATE);
				
			} catch (Exception e) {
				Log.i(LOG_TAG, "Exception onCreate() exception");
			}
		}

		/**
		 * An old version 1 database gets the gender column and then the two newer tables. An old
		 * version 2 database gets only the two tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(LOG_TAG, "Upgrading database from version" + oldVersion
					+ "to" + newVersion + "...");
			
			// Case 1 falls through into case 2, so an old database gets every later step too.
			switch (oldVersion) {
			case 1:
				// SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given, so
				// existing friend rows receive '' as their gender.
				db.execSQL("Alter Table " + FRIEND_DATA_TABLE + " ADD " +KEY_FRIEND_DATA_GENDER + " text not null default '' ");
				Log.w(LOG_TAG, "Table Friends Altered");
			case 2:
				// Both create statements use "if not exists", so rerunning them on a database that
				// already has these tables does not fail.
				db.execSQL(ADS_CREATE);
				db.execSQL(FRIENDCOUNT_CREATE);
				Log.w(LOG_TAG, "Table Ads Created");
				break;
			}

		}

	}
}
