/*
 * Stores an integer status per level number in one SQLite table whose primary key is _lv. The
 * constructor only creates the helper, so open() must run before any insert, query, update or
 * delete, because those methods use the db field that open() sets. close() closes the database
 * through the helper. Levels are concatenated into the WHERE text as numbers, and the returned
 * Cursors belong to the caller.
 */
package daldenix.themouse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//資料庫一個檔案
// 資料表一張表格(可以有很多行)
// 行:代表一個紀錄
// 列:代表紀錄的屬性

public class DBadapter {

  /**
   * Column names used in ContentValues and WHERE clauses; they must match the names written in
   * DATABASE_CREATE.
   */
  public static final String KEY_LV = "_lv";			//資料表的屬性
  public static final String KEY_STATUS = "status";		//資料表的屬性
  
	    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "TheMouse";		//資料庫的名字
    private static final String DATABASE_TABLE = "LvStatus";	//資料庫裡表格的名字
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards every stored
     * status.
     */
    private static final int DATABASE_VERSION = 1;				//資料庫的版本

    /**
     * Because _lv is the integer primary key, inserting the same level twice fails instead of
     * adding a second row.
     */
    private static final String DATABASE_CREATE =
        "create table "+DATABASE_TABLE+" (_lv integer primary key, "
        + "status integer not null);";
        
    private final Context context; 
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBadapter(Context ctx) 
    { 
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    private static class DatabaseHelper extends SQLiteOpenHelper     
    { //構造函數
    	// 把資料庫的名字和版本傳進去
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) { // 傳資料庫進去
            db.execSQL(DATABASE_CREATE); // 執行資料庫建立的東東
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, // 傳資料庫進去 和 版本資訊
        int newVersion) { 
            // Upgrading loses all rows, because the table is dropped before onCreate builds an
            // empty one.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);// 執行他 刪除表格
            onCreate(db);
        }        
    }    
    
    //---opens the database---
    public DBadapter open() throws SQLException
    { 
        // The first call may create or upgrade the database file. Returning this allows new
        // DBadapter(ctx).open() to be chained.
        db = DBHelper.getWritableDatabase(); 
        return this;
    }

    //---closes the database---    
    public void close() 
    { 
        // After this the db field still holds the closed database, so open() must be called again
        // before reuse.
        DBHelper.close(); 
    }
    
    //---insert a title into the database---
    public long insertTitle(int lv, int status)
    {
    	// 在表格中添加一行<LV,int> 以及 <STAT,int>
    	// 儲存在contentValues這個類型的東東
        ContentValues initialValues = new ContentValues(); 
        // db.insert returns the new row id, or -1 on failure, for example when the level already
        // exists.
        initialValues.put(KEY_LV, lv);
        initialValues.put(KEY_STATUS, status);
        //insert() 是要在table中插入一行的新的key-value值
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular title---
    public boolean deleteTitle(long lv) 
    {
    	//刪除 _lv 為指定值的那一行
        return db.delete(DATABASE_TABLE, KEY_LV + "=" + lv, null) > 0;
    }

    //---retrieves all the titles---
    public Cursor getAllTitles() 
    {
        // Returns every row in no set order. The cursor starts before the first row, so the caller
        // must move it before reading.
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_LV, KEY_STATUS },	// 查詢的條目名字
        null,							// 短句  
        null,							// 用？做引數
        null, 							// 分類
        null,
        null);							// 排序
    }

    //---retrieves a particular title---
    public Cursor getTitle(long rowId) throws SQLException 
    {
        // A distinct query filtered on the unique key yields at most one row.
        Cursor mCursor =
                db.query(true, // distinct
                		DATABASE_TABLE, // TABLE
                		new String[] {
                				KEY_LV, KEY_STATUS }, 	// 要查的欄位
                		KEY_LV + "=" + rowId, 		// 指出要在table中選取什麼rows
                		null,						// selectionArgs
                		null,						// groupBy
                		null,						// having
                		null,						// orderBy
                		null);						// limit
        if (mCursor != null) // 有結果的話 移到第一筆
        {						
            // moveToFirst returns false when no row matches. Callers should check that or
            // getCount() before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a title---
    public boolean updateTitle(int lv, int status) 
    {
        // Both columns are written, and _lv is set to its own value. The call returns false when
        // no row has that level; it never inserts, so insertTitle must run first for a new level.
        ContentValues args = new ContentValues();
        args.put(KEY_LV, lv);
        args.put(KEY_STATUS, status);
        return db.update(DATABASE_TABLE, args, 
        		KEY_LV + "=" + lv, null) > 0;
    }
    
    
    /**
     * Drops the table without recreating it. onCreate runs only for a new database file, so later
     * inserts, queries and updates on this file find no table.
     */
    public void deleteTable(){db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE+";");}
}
