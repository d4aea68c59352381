/*
 * Wraps a SQLite database holding one table of first name, last name and email. addUser clears the
 * table before inserting, so it holds at most one row. getUserDetails turns the first row into a
 * map keyed by column name, and an empty map is how callers tell that nobody is logged in.
 */
package my.first.marketplace.accountlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in user, at most one row, in the login table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "marketplace_account";
    private static final String TABLE_LOGIN = "login";

    public DatabaseHandler(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade, which drops the table and
        // with it the stored user.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (fname TEXT, lname TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        onCreate(db);
    }

    /**
     * Stores the user in place of any stored before.
     */
    public void addUser(String fname, String lname, String email) {
        ContentValues values = new ContentValues();
        values.put("fname", fname);
        values.put("lname", lname);
        values.put("email", email);
        // Deleting first is what keeps the table to one row; without it each login would add a row
        // and getUserDetails would keep returning the oldest.
        resetTables();
        getWritableDatabase().insert(TABLE_LOGIN, null, values);
    }

    /**
     * fname, lname and email of the stored user; empty when nobody is logged in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A null column list selects every column, so the map's keys are exactly the table's
        // column names: fname, lname and email.
        Cursor cursor = getReadableDatabase().query(TABLE_LOGIN, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                user.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return user;
    }

    /**
     * UserFunctions.logoutUser calls this to forget the user, which also makes getUserDetails
     * return an empty map.
     */
    public void resetTables() {
        getWritableDatabase().delete(TABLE_LOGIN, null, null);
    }
}
