/*
 * Owns the app's local SQLite database of four tables: title rows, location and comment rows that
 * point to a title through TITLE_ID, and bookmark rows. One helper is shared through getInstance,
 * and every operation goes through the single connection stored in mSQLiteDatabase. onCreate and
 * onUpgrade set that field before the table builders run. open() must succeed before execSql,
 * deleteTabiSQL or execSelect, and close() clears the field so the next open() reconnects.
 */
package t.hirata.tabilog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tabilog.db";
    private static final String DB_TABLE1 = "title_tb";
    private static final String DB_TABLE2 = "location_tb";
    private static final String DB_TABLE3 = "comment_tb";
    private static final String DB_TABLE4 = "bookmark_tb";
    /**
     * Raising this makes the framework call onUpgrade on existing databases, so each schema change
     * needs a matching step there.
     */
    private static final int DB_VERSION = 5;

    /**
     * Set by onCreate, onUpgrade and open(), and read by every other method; it is null before any
     * of them runs and after close().
     */
    private SQLiteDatabase mSQLiteDatabase;
    private static DatabaseHelper mDatabaseHelper = null;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mSQLiteDatabase = db;
        createTitleTable();
        createLocationTable();
        createCommentTable();
        createBookMarkTable();

    }

    /**
     * The version steps are not exclusive: upgrading from 2 to 5 skips the first block and runs
     * the next three in order, adding OPEN_FLAG, creating bookmark_tb, then adding AUTHOR.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // (int oldVersion, int newVersion)には、
        // onCreatなどで発生したDB_VERSIONの違いが入る。
        if (oldVersion <= 1 && newVersion >= 2) {
            mSQLiteDatabase = db;
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN TYPE integer");
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN AREA text");
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN THUMBNAIL text");
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN SERVER_ID integer");
        }
        if (oldVersion <= 2 && newVersion >= 3) {
            mSQLiteDatabase = db;
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN OPEN_FLAG integer");
        }

        if (oldVersion <= 3 && newVersion >= 4) {
            // The field must point at db before this call because createBookMarkTable writes
            // through mSQLiteDatabase and takes no parameter.
            mSQLiteDatabase = db;
            createBookMarkTable();
        }

        if (oldVersion <= 4 && newVersion >= 5) {
            mSQLiteDatabase = db;
            mSQLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE1 + " ADD COLUMN AUTHOR text");
        }

    }

    /**
     * The columns are the first-version ones plus every column the upgrade steps add, in the same
     * order, so a fresh install matches an upgraded database.
     */
    public void createTitleTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + DB_TABLE1 + "(");
        sb.append("_ID integer primary key autoincrement, TITLE text, DATE long, TYPE integer, AREA text, THUMBNAIL text, SERVER_ID integer, OPEN_FLAG integer, AUTHOR text)");
        // onCreateから呼びだす場合はmSQLiteDatabaseに値が入る。
        // アップグレード（バージョンが上がる場合）は、mSQLiteDatabaseにオブジェクトの参照代入→execSQLを呼び分けする必要あり。
        mSQLiteDatabase.execSQL(sb.toString());
    }

    public void createLocationTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + DB_TABLE2 + "(");
        sb.append("_ID integer primary key autoincrement, TITLE_ID integer, DATE long, LAT double, LNG double)");
        mSQLiteDatabase.execSQL(sb.toString());
    }

    public void createCommentTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + DB_TABLE3 + "(");
        sb.append("_ID integer primary key autoincrement, TITLE_ID integer, DATE long, LAT double, LNG double, COMMENT_TITLE text, COMMENT text, PIC_NAME text)");
        mSQLiteDatabase.execSQL(sb.toString());
    }

    public void createBookMarkTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + DB_TABLE4 + "(");
        sb.append("_ID integer primary key autoincrement, TITLE_ID integer)");
        mSQLiteDatabase.execSQL(sb.toString());
    }

    /**
     * Creates the helper lazily on the first call and returns that same instance afterwards; only
     * the first caller's context is kept.
     */
    public static DatabaseHelper getInstance(Context context) {

        if (mDatabaseHelper == null) {

            mDatabaseHelper = new DatabaseHelper(context);
        }
        return mDatabaseHelper;
    }

    /**
     * Reuses an open connection, otherwise opens a writable one, which is when the framework may
     * run onCreate or onUpgrade; any exception returns false.
     */
    public boolean open() {
        try {
            if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
                mSQLiteDatabase = getWritableDatabase();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void close() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
        }
        mSQLiteDatabase = null;
    }

    // SQLを実行するメソッド
    public boolean execSql(String sql) {
        boolean result = false;
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // statement back and false is returned.
        mSQLiteDatabase.beginTransaction();
        try {
            mSQLiteDatabase.execSQL(sql);
            mSQLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            // 例外発生

        } finally {
            mSQLiteDatabase.endTransaction();
        }
        return result;
    }

    // 比較的複雑な旅記録の削除SQLを実行するメソッド
    public boolean deleteTabiSQL(int titleID) {
        boolean result = false;
        mSQLiteDatabase.beginTransaction();
        try {

            // Comment and location rows go first, then the title row whose _ID equals titleID; all
            // three deletes share one transaction, so a failure in any of them undoes the others
            // and returns false.
            mSQLiteDatabase.execSQL("DELETE FROM " + DB_TABLE3 + " WHERE TITLE_ID='" + titleID + "'");
            mSQLiteDatabase.execSQL("DELETE FROM " + DB_TABLE2 + " WHERE TITLE_ID='" + titleID + "'");
            mSQLiteDatabase.execSQL("DELETE FROM " + DB_TABLE1 + " WHERE _ID='" + titleID + "'");

            mSQLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            // 例外発生

        } finally {
            mSQLiteDatabase.endTransaction();
        }

        return result;
    }
    //SELECT

    public Cursor execSelect(String sql) {
        Cursor c = null;
        try {
            // Returns null when the query throws, so callers must check for null and close any
            // cursor they get.
            c = mSQLiteDatabase.rawQuery(sql, null);
        } catch (Exception e) {
            // 例外発生
        }
        return c;
    }
}
