/*
 * Opens the question_data database, creating the history and question tables on first open and
 * filling question rows from the bundled TSV asset. inserTsvData is called directly to load every
 * line as a new row, while a raised DB_VERSION triggers onUpgrade, which rewrites the existing
 * rows whose number matches each line. Both loaders run in one transaction, skip stage and round,
 * and report each line to a CustomProgressDialog. The upgrade path uses the dialog given to the
 * two-argument constructor, so it needs that constructor.
 */
package com.alvodex.BW4002.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.RemoteException;
import android.util.Log;

import com.alvodex.BW4002.common.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private Context mContext;
    // インクリメントの必要がある場合はこの数字を変更
	public static final int DB_VERSION = 3;
	/**
	 * When true, the update loop and its finally block write info-level entries to
	 * android.util.Log.
	 */
	private static final Boolean LOG_SWITH = false;

	private static final String DB_NAME = "question_data";
	/**
	 * Set only by the two-argument constructor; updateTsvData calls setProgress on it for every
	 * line.
	 */
	private CustomProgressDialog mPd;

    /**
     * Running sum of rows changed by updateTsvData. It is never reset, so a second call adds to
     * the first count.
     */
    private int mUpdateRes = 0; 

	public DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;

	}

	public DatabaseOpenHelper(Context context, CustomProgressDialog pd) {
		super(context, DB_NAME, null, DB_VERSION);
		mPd = pd;
		mContext = context;
	}

	// 初回起動時に呼ばれる
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both CREATE TABLE statements run in one transaction: if the second throws,
		// endTransaction rolls back the first and the exception propagates out of onCreate.
		db.beginTransaction();
		try {
			String createHistory = "create table " + Database.TABLE_HISTORY_NAME + " ("
					+ Database.COLUM_HISTORY_ID + " integer primary key autoincrement not null,"
					+ Database.COLUM_JISSHI_DAY + " DATETIME NOT NULL,"
					+ Database.COLUM_KOSU_NO + " INTEGER NOT NULL,"
					+ Database.COLUM_TEST_TYPE + " TEXT NOT NULL,"
					+ Database.COLUM_TEST_TYPE_NM + " INTEGER NOT NULL,"
					+ Database.COLUM_Q_COUNT + " INTEGER NOT NULL,"
					+ Database.COLUM_RIGHT_COUNT + " INTEGER NOT NULL,"
					+ Database.COLUM_WRONG_COUNT + " INTEGER NOT NULL"
					+ ")";
			db.execSQL(createHistory);
			
			String createQuestion = "create table " + Database.TABLE_NAME + " ("
					  	+ Database.COLUM_ID + " integer primary key autoincrement not null,"
						+ Database.COLUM_QUESTION_ID + " INTEGER NOT NULL,"
                        + Database.COLUM_QUESTION_ID_SW + " INTEGER NOT NULL,"
						+ Database.COLUM_NUMBER + " INTEGER NOT NULL,"
						+ Database.COLUM_WORD + " TEXT NOT NULL,"
					    + Database.COLUM_KATAKANA + " TEXT,"
						+ Database.COLUM_CHOICE_1 + " TEXT NOT NULL,"
						+ Database.COLUM_HINSHI_1 + " TEXT NOT NULL,"
						+ Database.COLUM_CHOICE_2 + " TEXT NOT NULL,"
						+ Database.COLUM_HINSHI_2 + " TEXT NOT NULL,"
						+ Database.COLUM_CHOICE_3 + " TEXT NOT NULL,"
						+ Database.COLUM_HINSHI_3 + " TEXT NOT NULL,"
						+ Database.COLUM_CHOICE_4 + " TEXT NOT NULL,"
						+ Database.COLUM_HINSHI_4 + " TEXT NOT NULL,"
                        + Database.COLUM_CHOICE_5 + " TEXT,"
                        + Database.COLUM_HINSHI_5 + " TEXT,"
                        + Database.COLUM_CHOICE_6 + " TEXT,"
                        + Database.COLUM_HINSHI_6 + " TEXT,"
                        + Database.COLUM_CHOICE_7 + " TEXT,"
                        + Database.COLUM_HINSHI_7 + " TEXT,"
                        + Database.COLUM_CHOICE_8 + " TEXT,"
                        + Database.COLUM_HINSHI_8 + " TEXT,"
						+ Database.COLUM_MEANING + " TEXT NOT NULL,"
						+ Database.COLUM_HINSHI + " TEXT NOT NULL,"
						+ Database.COLUM_WORD_DETAIL + " TEXT NOT NULL,"
						+ Database.COLUM_EXANMLE + " TEXT NOT NULL,"
						+ Database.COLUM_EXPLANATION + " TEXT NOT NULL,"
						+ Database.COLUM_RELATION + " INTEGER NOT NULL DEFAULT 0,"
						+ Database.COLUM_LOCAL_LEANING_STATE + " INTEGER NOT NULL DEFAULT 0,"
						+ Database.COLUM_LOCAL_MY_CHECK + " INTEGER NOT NULL DEFAULT 0,"
						+ Database.COLUM_POS_LEANING_STATE + " INTEGER NOT NULL DEFAULT 0,"
						+ Database.COLUM_POS_MY_CHECK + " INTEGER NOT NULL DEFAULT 0,"
                        + Database.COLUM_MEAN_STATE + " INTEGER NOT NULL DEFAULT 0"
						+ ")";
			db.execSQL(createQuestion);

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	// DB_VERSIONが変更された時
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// oldVersion and newVersion are not read, so any version step runs the same full TSV
		// update. Rows are only changed here, never added or removed.
		updateTsv(db);

	}

	private void updateTsv(SQLiteDatabase db) {

		// Checked exceptions are printed and swallowed, so onUpgrade still returns. The
		// transaction was not marked successful, so any rows already updated are rolled back.
		try {
			updateTsvData(mContext, db);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	public void updateTsvData(Context context, SQLiteDatabase db) throws IOException, RemoteException, OperationApplicationException {

		AssetManager as = context.getResources().getAssets();
		ContentValues contentValues = new ContentValues();

		InputStream inputStream = as.open(Database.TSV_FILE_NAME);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String lineBuffer;
        String updateParams = null;
		try {
			// 全レコードを1トランザクションで更新
			db.beginTransaction();
            // Progress uses post-increment, so the first line reports 0; after 3 lines the dialog
            // shows 2, one behind inserTsvData's count.
            int i = 0;

			while( (lineBuffer = bufferedReader.readLine()) != null ) {

				// The limit of 29 keeps the field count at most 29, inside columArray's range. A
				// line with fewer than three fields makes data[2] throw
				// ArrayIndexOutOfBoundsException, which updateTsv does not catch.
				String[] data = lineBuffer.split("\t", 29);
                updateParams = data[2];


				for (int j = 0; j < data.length; j++) {
				    if ((!Database.columArray[j].equals(Database.COLUM_STAGE)
                            && !Database.columArray[j].equals(Database.COLUM_ROUND) )){
                        //stage・round以外の値を格納する
                        contentValues.put(Database.columArray[j], data[j]);
					}
				}
				// 問題Noが一致するレコードを1件ずつ更新
				mUpdateRes +=  db.update(Database.TABLE_NAME, contentValues, Database.COLUM_NUMBER+" = ?", new String[]{updateParams});
                // db.update above returns the number of rows matched by number, and that count is
                // added to mUpdateRes; if the number appears in several rows, each matched row is
                // counted.
                mPd.setProgress(i++);   // プログレスダイアログ進捗更新
				// contentValuesクリア
				contentValues.clear();

                if(LOG_SWITH == true) {
                    Log.i("update cnt", String.valueOf(i));
                    Log.i("update data[1]", String.valueOf(data[2]));
                    Log.i("update res", String.valueOf(mUpdateRes));
                }


			}

			// Reached only after every line has been processed, so all updates commit together.
			db.setTransactionSuccessful();
		} finally {
            if(LOG_SWITH == true) {
                Log.i("finally", "finally");
            }
			db.endTransaction();
			// Closing the BufferedReader also closes the wrapped reader and asset stream; the
			// database is left open for SQLiteOpenHelper.
			bufferedReader.close();
		}
	}

    public int getUpdateRes() {
        return mUpdateRes;
    }

	// TSVデータ挿入
	public boolean inserTsvData(Context context, SQLiteDatabase db, CustomProgressDialog pd) throws IOException, RemoteException, OperationApplicationException {

		// Inserts every TSV line as a new row and returns true, or returns false as soon as one
		// insert fails. The caller must own db, since it is closed before the method returns.
		AssetManager as = context.getResources().getAssets();

		ContentValues contentValues = new ContentValues();

		InputStream inputStream = as.open(Database.TSV_FILE_NAME);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String lineBuffer;

		try {
			// 全レコードを1トランザクションで挿入
			db.beginTransaction();

			int i = 0;
			while( (lineBuffer = bufferedReader.readLine()) != null ) {

				String[] data = lineBuffer.split("\t", 29);

				for (int j = 0; j < data.length; j++) {
                    if ((!Database.columArray[j].equals(Database.COLUM_STAGE)
                            && !Database.columArray[j].equals(Database.COLUM_ROUND) )){
                        //stage・round以外の値を格納する
                        contentValues.put(Database.columArray[j], data[j]);
					}
				}

				// DBに1レコードごと挿入
				long res = db.insert(Database.TABLE_NAME, null, contentValues);

				// insert returns -1 on failure. Returning here skips setTransactionSuccessful, so
				// finally rolls back every row inserted so far.
				if(res == -1) {
					return  false;
				}
				// Progress uses pre-increment, so after the 5th line the dialog shows 5.
				pd.setProgress(++i);	// プログレスダイアログ進捗更新
				// contentValuesクリア
				contentValues.clear();

			}

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			// Closes the caller's database in every outcome, success or failure.
			if(db != null && db.isOpen()){
				db.close();
			}
			bufferedReader.close();
		}
		return true;
	}

}
