package com.valrilor.myprogress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates the two tables SQLController queries. AUTOINCREMENT keeps a
 * deleted curve's id from being reused, because deleteCurve leaves that curve's points behind.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context)
    {
        super(context, "MyProgress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE Curves (Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, GraphId INTEGER, "
                + "XTitle TEXT, YTitle TEXT, Prioriry INTEGER)");
        db.execSQL("CREATE TABLE Points (Id INTEGER PRIMARY KEY AUTOINCREMENT, CurveId INTEGER, XAxis TEXT, YAxis TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only schema so far.
    }
}
