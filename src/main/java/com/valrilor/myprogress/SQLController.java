/*
 * Wraps the app's SQLite database, reached through DbHelper, with queries and edits for curves and
 * their points. Callers must call open before any query or edit, because open creates the helper
 * and fetches the writable database, and they must call close afterwards. Each open builds a new
 * helper. Query methods return cursors already moved to their first row. Points link to curves
 * through Points.CurveId matching Curves.Id, and XAxis dates are compared through SQLite's
 * DATETIME.
 */
package com.valrilor.myprogress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class SQLController {
    private DbHelper dbHelper;
    private Context thisCtxt;
    private SQLiteDatabase sqlDB;

    public SQLController(Context c)
    {
        thisCtxt = c;
    }

    /**
     * Returns this so a query can follow in the same expression.
     */
    public SQLController open() throws SQLException
    {
        dbHelper = new DbHelper(thisCtxt);
        sqlDB = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing before open would throw, because dbHelper is still null then.
     */
    public void close()
    {
        dbHelper.close();
    }

    /**
     * Joins each curve with its points, one row per point, so a curve without points is left out.
     * The curve id is renamed C_Id so the filter can exclude id 0, and rows are sorted by curve
     * id.
     */
    public Cursor selectAll()
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Curves C INNER JOIN Points P ON C.Id=P.CurveId");

        String[] columns = new String[] {"C.Id AS C_Id", "Title", "GraphId",
                "XTitle", "YTitle", "Prioriry",
                "XAxis", "YAxis"};
        String sortOrder = "C.Id ASC";

        Cursor c = qb.query(sqlDB, columns, "C_Id != ?", new String[] {"0"}, null, null, sortOrder,null);
        if(c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor selectCurves()
    {
        String[] cols = new String[] {"Id", "Title", "GraphId",
        "XTitle", "YTitle", "Prioriry"};
        // This column order is the one Progress.BuildCurves reads by index.
        Cursor c = sqlDB.query("Curves", cols, null, null, null, null, "Id ASC", null);

        if (c!= null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor selectPoints(String curveId)
    {
        String[] cols = new String[] {"Id", "XAxis", "YAxis"};
        String where = "CurveId LIKE ?";
        String[] whereArgs = new String[] {String.valueOf(curveId)};
        // Points come newest first, ordered by XAxis read as a date.
        Cursor p = sqlDB.query("Points", cols, where, whereArgs,null, null, "DATETIME(XAxis) DESC");

        if (p!= null)
        {
            p.moveToFirst();
        }
        return p;
    }

    public Cursor selectPointsWithStartEndDates(String curveId, String startDate, String endDate)
    {
        String[] cols = new String[] {"XAxis", "YAxis"};
        // Both bounds are inclusive and compared as dates. Points come oldest first, and a bound
        // that DATETIME cannot parse becomes NULL, so no rows match.
        String where = "CurveId LIKE ? AND DATETIME(XAxis) >= DATETIME(?) AND DATETIME(XAxis) <= DATETIME(?)";
        String[] whereArgs = new String[] {curveId,startDate,endDate};
        Cursor p = sqlDB.query("Points", cols, where, whereArgs,null, null, "DATETIME(XAxis) ASC");

        if (p!= null)
        {
            p.moveToFirst();
        }
        return p;
    }

    /**
     * GraphId is always stored as 1. The return is the new row id as text, or "-1" when SQLite
     * reports a failed insert.
     */
    public String insertCurve(String title, String xTitle, String yTitle, int prior)
    {
        ContentValues cv = new ContentValues();
        cv.put("Title", title);
        cv.put("GraphId", 1);
        cv.put("XTitle", xTitle);
        cv.put("YTitle",yTitle);
        cv.put("Prioriry",prior);
        long newRowId = sqlDB.insert("Curves", null,cv);
        return String.valueOf(newRowId);
    }

    public String insertPoint(int CurveId, String xAxis,String yAxis)
    {
        ContentValues cv = new ContentValues();
        cv.put("CurveId",CurveId);
        cv.put("XAxis",xAxis);
        cv.put("YAxis",yAxis);
        long newRowId = sqlDB.insert("Points", null,cv);
        return String.valueOf(newRowId);
    }

    /**
     * GraphId is left unchanged; the row is matched by its id text.
     */
    public void updateCurve(String id, String title, String xTitle, String yTitle, int prior)
    {
        String where = "Id LIKE ?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("Title", title);
        cv.put("XTitle", xTitle);
        cv.put("YTitle",yTitle);
        cv.put("Prioriry",prior);
        sqlDB.update("Curves", cv, where, whereArgs);
    }

    public void updatePoint(String id, String xAxis, String yAxis)
    {
        String where = "Id LIKE ?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("XAxis", xAxis);
        cv.put("YAxis", yAxis);
        sqlDB.update("Points", cv, where,whereArgs);
    }

    public void deleteCurve(String id)
    {
        String where = "Id LIKE ?";
        String[] whereArgs = new String[] {id};
        // VACUUM rebuilds the database file to reclaim the space freed by the delete.
        sqlDB.delete("Curves", where, whereArgs);//vacuum database
        sqlDB.execSQL("VACUUM");
    }

    /**
     * Takes ids joined by commas: "4,7,9" runs three deletes, one per id, and then a single VACUUM
     * after the loop.
     */
    public void deletePoint(String ids)
    {
        String[] idColl = ids.split(",");
        for (int j = 0; j < idColl.length; j++)
        {
            String id = idColl[j];
            String where = "Id LIKE ?";
            String[] whereArgs = new String[] {id};
            sqlDB.delete("Points", where, whereArgs);
        }
        sqlDB.execSQL("VACUUM");
    }


}
