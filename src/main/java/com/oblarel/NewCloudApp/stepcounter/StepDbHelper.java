/*
 * Opens act_app_data.db at version 1 and creates one table, act_pedometer, whose columns are all
 * declared varchar, so SQLite stores them with text affinity. Callers pass full SQL strings:
 * savestepsInfo and dropStep each open a new helper, run one statement and close it, while
 * getStepsInfo queries through this helper and leaves its database open for the returned cursor.
 * dbHelper and db hold whichever helper and database the latest call used.
 */
package com.oblarel.NewCloudApp.stepcounter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StepDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "act_app_data.db";

    private static final int VERSION = 1;
    private Context context;
    private StepDbHelper dbHelper;
    private SQLiteDatabase db;

    public StepDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Each call opens and closes its own helper.
     */
    public void savestepsInfo(String sql, String[] bindArgs) {
        dbHelper = new StepDbHelper(context);
        //初始化一个可写的SQLite数据库，并返回一个SQLiteDatabase对象
        db = dbHelper.getWritableDatabase();
         // bindArgs fill the ? placeholders in order, so their count must match the statement.
         db.execSQL(sql, bindArgs);
        dbHelper.close();
        return ;
    }


    /**
     * Reads through this helper, so the returned cursor stays readable until the caller closes
     * the cursor and then this helper.
     */
    public Cursor getStepsInfo( String sql,String[] selectionArgs) {
        dbHelper = this;
        //初始化一个可读的SQLite数据库，并返回一个SQLiteDatabase对象
        db = dbHelper.getReadableDatabase();
        //读取当前数据库中的指定表的数据
        return db.rawQuery(sql,selectionArgs);
    }



    /**
     * Runs the statement with no bind arguments; the service uses it to delete every row of
     * act_pedometer.
     */
    public void dropStep(String sql){
        dbHelper = new StepDbHelper(context);
        //初始化一个可写的SQLite数据库，并返回一个SQLiteDatabase对象
        db = dbHelper.getWritableDatabase();
         db.execSQL(sql );
        dbHelper.close();
        return ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("abouttag","--创建");
        db.execSQL("CREATE TABLE  act_pedometer(uid  varchar(50), lat  varchar(200),lon  varchar(200),time varchar(200),total_step  varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
