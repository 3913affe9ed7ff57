/*
 * Stores and reads app data in a local SQLite database reached through DataBaseHelper: a VPN
 * remaining-time row, user bookmarks, fixed-price locations, deal titles per language region and
 * the deal lines under each title. An instance's open() builds the helper, runs createDataBase and
 * then openDataBase. From then on every static method uses that one static helper. Each static
 * method gets a database, runs a query through a Cursor, maps rows onto entity objects and closes
 * what it opened in a finally block. Most methods catch failures and return null, false or a
 * possibly partial collection, but getBookmarks lets exceptions propagate.
 */
package com.pribenor.userapp.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.entity.FixedLocations;
import com.pribenor.userapp.entity.VpnInfo;
import com.pribenor.userapp.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * DataBaseAdapter Database creation and query.
 */
@SuppressLint("UseSparseArrays")
public class DataBaseAdapter implements Constants {

  /**
   * Log tag for this class, taken from the simple class name.
   */
  private static final String TAG = DataBaseAdapter.class.getSimpleName();

  /**
   * Shared by every static method, so open() must run before any of them. Otherwise dbHelper is
   * null and the call fails. Each method closes the shared database when done, so the bookmark and
   * deal methods, called from the screens' loading threads too, run one at a time.
   */
  private static DataBaseHelper dbHelper;

  /**
   * Held only so open() can build the helper from it; the constructor sets it.
   */
  private Context context = null;

  /**
   * Table and column names for the VPN time row; ID resolves to BaseColumns._ID, which is "_id",
   * the column updateVpnInfo matches in its where clause.
   */
  interface VpnTime {
    String TABLE_NAME = "VpnInfo";

    String ID = BaseColumns._ID;

    String TIME_REMAIN = "time_remain";

    String PREVIOUS_DATE = "previous_date";
  }

  /**
   * Bookmark columns; ADDRESS is the key that isBookMarkExist and deleteBookmark match on, not ID.
   */
  interface BookmarkTable {
    String TABLE_NAME = "Bookmarks";

    String ID = BaseColumns._ID;

    String LATITUDE = "latitude";

    String LONGITUDE = "longitude";

    String ADDRESS = "address";
  }

  /**
   * Column names read by getFxedLocations to build FixedLocations objects.
   */
  interface FixedPriceLocationTable {
    String TABLE_NAME = "FixedPriceLocation";

    String ID = BaseColumns._ID;

    String LATITUDE = "latitude";

    String LONGITUDE = "longitude";

    String NAME = "name";

    String DISTRICT = "district";

    String USER_ID = "userid";
  }

  /**
   * The region ids 1, 2 and 3 chosen in getFixedPriceLocationTitles are compared against region_id
   * in FixedPriceDealTitle.
   */
  interface FixedPriceDealRegionTable {
    String TABLE_NAME = "FixedPriceDealRegion";

    String ID = BaseColumns._ID;

    String REGION = "region";
  }

  /**
   * A title belongs to a region through region_id, and its _id is what FixedPriceDealArea.title_id
   * refers to.
   */
  interface FixedPriceDealTitleTable {
    String TABLE_NAME = "FixedPriceDealTitle";

    String ID = BaseColumns._ID;

    String TITLE = "title";

    String REGION_ID = "region_id";
  }

  /**
   * Deal lines belong to one title through title_id; getFixedPriceLocationDeals reads DESCRIPTION
   * by that id.
   */
  interface FixedPriceDealAreaTable {
    String TABLE_NAME = "FixedPriceDealArea";

    String ID = BaseColumns._ID;

    String DESCRIPTION = "description";

    String TITLE_ID = "title_id";
  }

  /**
   * Constructor
   *
   * @param _context
   * ApplicationContext
   */
  public DataBaseAdapter(Context _context) {
    this.context = _context;
  }

  /**
   * Open the database to read
   *
   * @return this DataBaseAdapter
   * @throws SQLException
   * @throws IOException
   */
  public DataBaseAdapter open() throws SQLException, IOException {

    // Each call replaces the static helper, so all static methods use the helper from the most
    // recent open().
    dbHelper = new DataBaseHelper(context);

    try {
      // Must run before openDataBase. An IOException here is rethrown as an Error, so a caller
      // catching the declared IOException will not see it.
      dbHelper.createDataBase();
    } catch (IOException ioe) {
      throw new Error("Unable to Create database");
    }
    dbHelper.openDataBase();
    return this;
  }

  /**
   * Close the database
   */
  public void close() {
    // Closes the static helper, the same one every static method reads from.
    dbHelper.close();
  }

  /**
   * Read the Remaining time of the user
   *
   * @return VpnInfo object
   */
  public static VpnInfo getVpnRemainingTime() {
    // Returns null both when the table has no row and when anything throws, so callers must
    // null-check the result.
    SQLiteDatabase db = null;
    Cursor cursor = null;
    VpnInfo vpnInfo = new VpnInfo();
    try {
      db = dbHelper.getReadableDatabase();

      // Execute the query
      cursor = db.rawQuery("SELECT * FROM VpnInfo", null);

      // moveToFirst is false on an empty result, which is the case that yields null.
      if (cursor != null && cursor.moveToFirst()) {
        // Columns are looked up by name, so the column order of SELECT * does not matter.
        vpnInfo.setPrevious_date(cursor.getString(cursor
            .getColumnIndex(VpnTime.PREVIOUS_DATE)));
        vpnInfo.setRemaining_time(cursor.getString(cursor
            .getColumnIndex(VpnTime.TIME_REMAIN)));
      } else {
        vpnInfo = null;
      }

    } catch (Exception ex) {
      vpnInfo = null;
    } finally {
      if (cursor != null)
        cursor.close();

      if (db != null)
        db.close();
    }

    return vpnInfo;

  }

  /**
   * insert the VPN Info from the user.
   *
   * @param vpnInfo
   * VpnInfo object.
   */
  public static Boolean addVpnInfo(VpnInfo vpnInfo) {
    // Adds a new row on each call. Any exception, such as a null argument, is printed and turns
    // into false.
    Log.d(TAG, "Add VpnInfo.");
    SQLiteDatabase db = null;
    Boolean bResult = false;

    try {

      db = dbHelper.getReadableDatabase();

      // Insert the data into the table.
      ContentValues values = new ContentValues();
      values.put(VpnTime.TIME_REMAIN, vpnInfo.getRemaining_time());
      values.put(VpnTime.PREVIOUS_DATE, vpnInfo.getPrevious_date());

      // insert row
      long vpnInfo_id = db.insert(VpnTime.TABLE_NAME, null, values);
      // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
      if (vpnInfo_id != -1) {
        Log.e(TAG, "successfully VpnInfo inserted at row--" + vpnInfo_id);
        bResult = true;
      } else {
        Log.e(TAG, "Error in inserting VpnInfo");
        bResult = false;
      }

    } catch (Exception ex) {
      bResult = false;
      System.err.println(ex);
    } finally {
      if (db != null)
        db.close();
    }

    return bResult;
  }

  /**
   * update the VPN Info from the user.
   *
   * @param vpnInfo
   * VpnInfo object.
   */
  public static Boolean updateVpnInfo(VpnInfo vpnInfo) {
    Log.d(TAG, "update VpnInfo.");
    SQLiteDatabase db = null;
    Boolean bResult = false;

    try {

      // The insert-or-update split is up to callers; this method only rewrites an existing row.
      db = dbHelper.getReadableDatabase();

      // Values to update in the table.
      ContentValues values = new ContentValues();
      values.put(VpnTime.TIME_REMAIN, vpnInfo.getRemaining_time());
      values.put(VpnTime.PREVIOUS_DATE, vpnInfo.getPrevious_date());

      // update row.
      String strWhere = "_id = ?";
      String[] strWhereArgs = new String[1];
      // Only the row with _id 1 is targeted. The id is bound as the string "1" through the ?
      // placeholder; if no such row exists, nothing changes.
      strWhereArgs[0] = "1";
      int uid = db.update(VpnTime.TABLE_NAME, values, strWhere,
          strWhereArgs);
      if (uid != -1) {
        // The logged number comes from update, which gives the count of rows changed, not a row
        // id.
        Log.e(TAG, "successfully update VpnInfo at row--" + uid);
        bResult = true;
      } else {
        Log.e(TAG, "Error in inserting VpnInfo");
        bResult = false;
      }

    } catch (Exception ex) {
      bResult = false;
      System.err.println(ex);
    } finally {
      if (db != null)
        db.close();
    }

    return bResult;
  }

  /**
   * Get bookmark location of users
   *
   * @return bookmark location list
   */
  public static synchronized List<AddressInfo> getBookmarks() {
    // Returns every bookmark row, or an empty list when the table is empty, never null. There is
    // no catch, so an exception reaches the caller after the finally block closes the cursor and
    // database.
    AddressInfo addressInfo;
    ArrayList<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = dbHelper.getReadableDatabase();
      String[] columns = {BookmarkTable.ID, BookmarkTable.LONGITUDE,
          BookmarkTable.LATITUDE, BookmarkTable.ADDRESS};
      cursor = db.query(BookmarkTable.TABLE_NAME, columns, null, null,
          null, null, null);
      if (cursor.getCount() > 0) {
        // A fresh cursor sits before the first row, so moveToNext visits each row once.
        while (cursor.moveToNext()) {
          addressInfo = new AddressInfo();
          addressInfo.setId(cursor.getLong(cursor
              .getColumnIndex(BookmarkTable.ID)));
          addressInfo.setLat(cursor.getDouble(cursor
              .getColumnIndex(BookmarkTable.LATITUDE)));
          addressInfo.setLng(cursor.getDouble(cursor
              .getColumnIndex(BookmarkTable.LONGITUDE)));
          addressInfo.setAddress(cursor.getString(cursor
              .getColumnIndex(BookmarkTable.ADDRESS)));
          addressInfoList.add(addressInfo);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return addressInfoList;
  }

  /**
   * Get Fixed price locations list from the Database
   *
   * @return fixedlocations list
   */
  public static synchronized List<FixedLocations> getFxedLocations(FragmentActivity activity) {
    // Exceptions are printed and the list built so far is returned, so a failure partway through
    // gives a partial list.
    List<FixedLocations> fixedPriceLocationList = new ArrayList<FixedLocations>();
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getReadableDatabase();
      String[] columns = {FixedPriceLocationTable.LONGITUDE,
          FixedPriceLocationTable.LATITUDE,
          FixedPriceLocationTable.NAME, FixedPriceLocationTable.ID,
          FixedPriceLocationTable.DISTRICT};
      cursor = db.query(FixedPriceLocationTable.TABLE_NAME, columns,
          null, null, null, null, null);
      if (cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          FixedLocations fixedLocation = new FixedLocations();
          fixedLocation.setLng(cursor.getDouble(cursor
              .getColumnIndex(FixedPriceLocationTable.LONGITUDE)));
          fixedLocation.setLat(cursor.getDouble(cursor
              .getColumnIndex(FixedPriceLocationTable.LATITUDE)));
          fixedLocation.setName(cursor.getString((cursor
              .getColumnIndex(FixedPriceLocationTable.NAME))));
          fixedLocation.setId(cursor.getLong(cursor
              .getColumnIndex(FixedPriceLocationTable.ID)));
          fixedLocation
              .setDistrict(cursor.getString((cursor
                  .getColumnIndex(FixedPriceLocationTable.DISTRICT))));
          fixedPriceLocationList.add(fixedLocation);
        }
      }
    } catch (Exception ex) {
      System.err.println(ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return fixedPriceLocationList;
  }

  /**
   * Checking if the book mark value is there
   *
   * @param address
   * Address of the Location
   * @return status
   */
  public static synchronized boolean isBookMarkExist(String address) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = dbHelper.getReadableDatabase();
      String columns[] = {BookmarkTable.ADDRESS};
      // Exact match on the full address string. Binding it as an argument keeps quotes in the
      // address from breaking the SQL.
      String selection = BookmarkTable.ADDRESS + "=?";
      cursor = db.query(BookmarkTable.TABLE_NAME, columns, selection,
          new String[]{address}, null, null, null);
      // A query error also returns false, so "not found" and "failed" look the same to the caller.
      return cursor.getCount() > 0 ? true : false;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    } finally {
      if (db != null) {
        // If getReadableDatabase threw, db is null and no cursor was ever made, so skipping both
        // closes is enough.
        if (cursor != null) cursor.close();
        db.close();
      }
    }
  }

  /**
   * Adding the bookmark location to DataBase.
   *
   * @param addressInfo
   * pickup location
   */
  public static synchronized Boolean addBookmark(AddressInfo addressInfo) {
    // Duplicates are not checked here; isBookMarkExist can be called first to avoid a second row
    // with the same address.
    Log.d(TAG, "Add Bookmark.");
    SQLiteDatabase db = null;
    Boolean bResult = false;
    try {

      db = dbHelper.getReadableDatabase();

      // Insert the data into the table.
      ContentValues values = new ContentValues();
      // Latitude and longitude are stored as doubles and read back with getDouble in getBookmarks.
      values.put(BookmarkTable.LATITUDE, addressInfo.getLat());
      values.put(BookmarkTable.LONGITUDE, addressInfo.getLng());
      values.put(BookmarkTable.ADDRESS, addressInfo.getAddress());

      // insert row
      long locationId = db.insert(BookmarkTable.TABLE_NAME, null,
          values);
      if (locationId != -1) {
        Log.e(TAG, "successfully bookmark inserted at row--" + locationId);
        bResult = true;
      } else {
        Log.e(TAG, "Error in inserting bookmark");
        bResult = false;
      }

    } catch (Exception ex) {
      bResult = false;
      System.err.println(ex);
    } finally {
      if (db != null)
        db.close();
    }

    return bResult;
  }

  /**
   * Delete bookmark from the DataBase
   *
   * @param addressInfo
   * Address to be removed
   */
  public static synchronized void deleteBookmark(AddressInfo addressInfo) {
    // Removes every row whose address equals the given one, so duplicate bookmarks for one address
    // all go at once. Nothing is reported back, and exceptions are only logged.
    Log.d(TAG, "Delete Bookmark if exist");
    SQLiteDatabase db = null;
    Cursor cursor = null;
    boolean bResult = false;
    try {
      db = dbHelper.getReadableDatabase();

      String selection = BookmarkTable.ADDRESS + " = ?";
      String[] selectionArgs = {addressInfo.getAddress()};

      db.delete(BookmarkTable.TABLE_NAME, selection, selectionArgs);

    } catch (Exception ex) {
      Log.e(TAG, "Exception while deleting bookmark");
      bResult = false;
    } finally {
      if (bResult) {
        cursor.close();
      }

      if (db != null)
        db.close();
    }

    return;
  }

  /**
   * Getting the Fixed Price Deal titles
   *
   * @param regionType
   * Current region
   * @return deal titles by title id
   */
  public static synchronized Map<Integer, String> getFixedPriceLocationTitles(REGIONS regionType) {
    // Returns deal titles for one language region, keyed by title _id.
    SQLiteDatabase db = null;
    Cursor cursor = null;
    String regionId = "1";
    // A TreeMap keeps its keys sorted, so iteration is by ascending title id whatever order the
    // rows arrive in.
    SortedMap<Integer, String> dealsTitle = new TreeMap<Integer, String>();
    try {
      db = dbHelper.getReadableDatabase();
      // ENGLISH maps to 1, TRADITIONAL_CHINESE to 2, SIMPLIFIED_CHINESE to 3 and any other value
      // to 1. For example, SIMPLIFIED_CHINESE selects titles with region_id 3.
      switch (regionType) {
        case ENGLISH:
          regionId = "1";
          break;
        case TRADITIONAL_CHINESE:
          regionId = "2";
          break;
        case SIMPLIFIED_CHINESE:
          regionId = "3";
          break;
        default:
          regionId = "1";
          break;
      }
      String orderBy = FixedPriceDealTitleTable.ID + " ASC";
      String selection = FixedPriceDealTitleTable.REGION_ID + "=?";
      String[] selectionArgs = new String[1];
      selectionArgs[0] = "" + regionId;
      // Passing null for columns selects every column of the table.
      cursor = db.query(FixedPriceDealTitleTable.TABLE_NAME, null,
          selection, selectionArgs, null, null, orderBy);
      if (cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          int titleId = cursor.getInt(cursor
              .getColumnIndex(FixedPriceDealTitleTable.ID));
          String title = cursor.getString(cursor
              .getColumnIndex(FixedPriceDealTitleTable.TITLE));
          dealsTitle.put(titleId, title);
        }
      }

    } catch (Exception ex) {
      // The finally block still closes the cursor and database before this return, and the caller
      // gets the titles gathered up to the failure.
      return dealsTitle;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }

    return dealsTitle;
  }

  /**
   * Get the Deal line based on the Deal Title ID.
   *
   * @param dealTitleId
   * Id of the deal title
   * @return deal line
   */
  public static synchronized List<String> getFixedPriceLocationDeals(int dealTitleId) {
    // Returns the description lines for one title. For example, dealTitleId 5 binds "5" and
    // matches rows with title_id 5. The result is empty when there are none.
    Log.d(TAG, "Retrieve fixed price location deals");
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<String> dealArea = new ArrayList<String>();
    try {
      db = dbHelper.getReadableDatabase();
      String selection = FixedPriceDealAreaTable.TITLE_ID + "=?";
      String[] selectionArgs = new String[1];
      // The int is turned into a string because selection arguments are bound as strings.
      selectionArgs[0] = "" + dealTitleId;

      cursor = db.query(FixedPriceDealAreaTable.TABLE_NAME, null,
          selection, selectionArgs, null, null, null);

      if (cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          String des = cursor.getString(cursor
              .getColumnIndex(FixedPriceDealAreaTable.DESCRIPTION));
          dealArea.add(des);
        }

      }

    } catch (Exception ex) {
      Log.e(TAG, "Exception while deleting bookmark");
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      // The database is closed on every path, including after an exception in the query.
      if (db != null)
        db.close();
    }

    return dealArea;
  }

}
