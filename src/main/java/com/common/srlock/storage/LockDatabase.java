/*
 * Keeps the set of locked app titles and numbered password texts in a SQLite database opened
 * through a nested SQLiteOpenHelper. open() must run before any other query or write, because db
 * stays null until then. The three single-value lookups share one pattern: they return the first
 * column of the first matching row, or an empty string when nothing matches or the query throws.
 * App inserts run inside transactions, while deletes report whether any row was removed.
 */
package com.common.srlock.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class LockDatabase {
  protected final Context context;
  protected DatabaseHelper helper;
  protected SQLiteDatabase db;

  /**
   * apptitle is the primary key, so a title can be stored only once and a second insert of it
   * fails.
   */
  private static String createLockAppTableSql = "CREATE TABLE lockapplist (apptitle TEXT NOT NULL, primary key(apptitle));";

  /**
   * pwno is the primary key, so each password number holds one text; insertPin cannot overwrite
   * it, and updatePinText is the way to change it.
   */
  private static String createPasswordTableSql = "CREATE TABLE password (pwno TEXT NOT NULL, pwtext TEXT NOT NULL, primary key(pwno));";

  private String selectAppQuery = "SELECT apptitle FROM lockapplist where apptitle = ?;";

  private String countAppQuery = "SELECT count(*) FROM lockapplist";

  private String selectPwNoQuery = "SELECT pwno FROM password where pwno = ?;";

  private String selectPwTextQuery = "SELECT pwtext FROM password where pwno = ?;";

  private static class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
      // Version 2. Opening an older database file runs onUpgrade, and a new file runs onCreate
      // instead.
      super(context, "locklist", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(createLockAppTableSql);
      db.execSQL(createPasswordTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The upgrade only removes one stored title and changes no table schema.
      db.delete("lockapplist", KEY_APPTITLE + "= 'com.android.packageinstaller'", null);
    }
  }

  public LockDatabase(Context ctx) {
    this.context = ctx;
    helper = new DatabaseHelper(context);
  }

  /**
   * The first call creates or upgrades the database file, and returns this so calls can be chained
   * after the constructor.
   */
  public LockDatabase open() {
    db = helper.getWritableDatabase();
    return this;
  }

  public static final String KEY_APPTITLE = "apptitle";

  public static final String KEY_PWNO = "pwno";
  public static final String KEY_PWTEXT = "pwtext";

  /**
   * args fills the single placeholder. A result equal to the argument means the title is locked;
   * an empty string means it is absent.
   */
  public String queryAppTitle(String[] args) {
    String ret = new String();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(selectAppQuery, args);
      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
        ret = cursor.getString(0);
      }
    } catch (Exception e) {
      Log.e("selectLockApp", args[0]);
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return ret;
  }

  /**
   * A duplicate title makes executeInsert throw, so setTransactionSuccessful is skipped and
   * endTransaction rolls the insert back before the exception reaches the caller.
   */
  public void insertLockApp(String apptitle) {
    db.beginTransaction();
    try {
      SQLiteStatement stmt = db.compileStatement("insert into lockapplist values (?)");
      stmt.bindString(1, apptitle);
      stmt.executeInsert();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * On a duplicate pwno, insert returns -1 instead of throwing, so the existing text stays and
   * only a log line records it.
   */
  public void insertPin(String no, String text) {
    ContentValues args = new ContentValues();
    args.put(KEY_PWNO, no);
    args.put(KEY_PWTEXT, text);

    if (db.insert("password", null, args) == -1) {
      Log.e("DBAdapter", "PIN Insert fail");
    } else
      Log.e("DBAdapter", "PIN Insert success");
  }

  /**
   * Every title shares one transaction and one compiled statement. A single duplicate in the list
   * throws and rolls back the whole batch, including titles inserted before it.
   */
  public void insertLockApps(ArrayList<String> apptitleList) {
    db.beginTransaction();
    try {
      SQLiteStatement stmt = db.compileStatement("insert into lockapplist values (?)");
      for (String apptitle : apptitleList) {
        stmt.bindString(1, apptitle);
        stmt.executeInsert();
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * args[0] selects the row by pwno. A missing number updates nothing and does not insert a new
   * row.
   */
  public void updatePinText(String[] args, String text) {
    ContentValues updateValues = new ContentValues();
    updateValues.put(KEY_PWTEXT, text);
    db.update("password", updateValues, "pwno = ?", args);
  }

  public String selectPwNo(String[] args) {
    String ret = new String();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(selectPwNoQuery, args);
      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
        ret = cursor.getString(0);
      }

    } catch (Exception e) {
      Log.e(args[0], "selectPwNo");
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return ret;
  }

  public void close() {

    helper.close();

  }

  /**
   * Returns true only when a row was removed. A null title becomes the literal string "null"
   * through String.valueOf.
   */
  public boolean deleteLockApp(String title) {
    return db.delete("lockapplist", KEY_APPTITLE + "= ?", new String[] { String.valueOf(title) }) > 0;
  }

  public String selectPwText(String[] args) {
    String ret = new String();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(selectPwTextQuery, args);
      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
        ret = cursor.getString(0);
      }
    } catch (Exception e) {
      Log.e("selectPwText", args[0]);
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return ret;
  }

  /**
   * Returns every stored title in query order. An empty table or a read error yields the list
   * gathered so far, possibly empty.
   */
  public ArrayList<String> listLockedApps() {
    ArrayList<String> lockedApps = new ArrayList<String>();
    Cursor cursor = db.query("lockapplist", null, null, null, null, null, null);
    try {
      if (cursor.moveToFirst()) {
        do {
          lockedApps.add(cursor.getString(cursor.getColumnIndex(KEY_APPTITLE)));
        } while (cursor.moveToNext());
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return lockedApps;
  }

  public boolean deletePin(String no) {
    return db.delete("password", KEY_PWNO + "= ?", new String[] { String.valueOf(no) }) > 0;
  }

  /**
   * Returns false when the table was already empty.
   */
  public boolean clearLockApps() {
    return db.delete("lockapplist", null, null) > 0;
  }

}
