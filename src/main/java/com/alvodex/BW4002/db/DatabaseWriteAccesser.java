/*
 * Writes learning progress, check marks, meaning-display flags and test history into the local
 * SQLite database through DatabaseOpenHelper. Each method opens its own writable database, runs
 * its update, insert or delete, and closes the helper and the database before returning, so no
 * connection outlives a call. The handle sits in one static field that every method overwrites, so
 * calls share that field rather than a connection. Bulk updates run inside a transaction that is
 * marked successful only after the loop finishes. Where an update method loops, it returns the row
 * count of the last statement only.
 */
package com.alvodex.BW4002.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvodex.BW4002.bean.HistoryData;
import com.alvodex.BW4002.bean.TestResultData;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class DatabaseWriteAccesser {
	
	/**
	 * Every method assigns this from a fresh helper and closes it before returning.
	 */
	private static SQLiteDatabase db;
	
	Log mLog = Log.getLog(DatabaseWriteAccesser.class.getSimpleName());
	
	public DatabaseWriteAccesser() {
		
	}
	
	/**
	 * マイチェック状態を変更する
	 * 
	 * @param number
	 * @param isCheck
	 * @param isDuringTest
	 * @return
	 */
	public static int updateMyCheck(Context context, int number, boolean isCheck, boolean isDuringTest) {
		// Sets local_my_check to 1 or 0 on the row whose number matches, and returns the number of
		// rows changed, which is 0 when no row has that number.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		int ret = 0;
		values.put("local_my_check", isCheck ? 1 : 0);
		ret = db.update("question_data", values, "number = ?", new String[]{String.valueOf(number)});
		helper.close();
		db.close();
		return ret;
	}

	/**
	 * Sets mean_state to 1 for one question number and returns the affected row count, 0 when
	 * nothing matches.
	 */
	public static int updateMeanState(Context context, int number) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		int ret = 0;
		values.put("mean_state", 1);
		ret = db.update("question_data", values, "number = ?", new String[]{String.valueOf(number)});
		helper.close();
		db.close();
		return ret;
	}
	
	/**
	 * 意味表示状態をすべて変更する
	 *
	 * @param flg
	 * @return
	 */
	public static int changeMeanState(Context context, int flg) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		int ret = 0;
		ContentValues values = new ContentValues();
		// flg is written as-is into every matched row, and ret receives the total count of those
		// rows.
		values.put("mean_state", flg);
		// numberが0でない行を対象にする
		ret = db.update("question_data", values, "number", null);
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		db.close();
		return ret;
	}
	
	/**
	 * ローカルDBにあるテスト実施後のデータの一部を更新する。
	 * @param context
	 * @param dataList
	 * @param inTest
	 * @return
	 */
	public static int updateTestResult(Context context, ArrayList<TestResultData> dataList, boolean inTest) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		StringBuilder selection = new StringBuilder();
		int ret = 0;
		selection.append("number = ?");
		ContentValues values = new ContentValues();
		// 該当しない学習状態の場合は直前の値を引き継ぐ
		int posLearningState = 0;
		for (TestResultData data : dataList) {
			if (inTest) {
				// In a test, states 0 and 1 become 2 when correct and 1 when wrong, and states 2
				// and 3 become 3 or 1; e.g. state 2 answered correctly gives 3. Any other state
				// writes 0.
				int learningState = 0;
				switch (data.getLearningState()) {
				case 0:
				case 1:
					learningState = data.isCorrect() ? 2 : 1;
					break;
				case 2:
				case 3:
					learningState = data.isCorrect() ? 3 : 1;
					break;
				default:
					break;
				}
				values.put("local_learning_state", learningState);
			} else {
				// Outside a test, states 0 and 2 become 3 when correct and 2 when wrong, while
				// states 1, 3 and 4 become 1 or 2; e.g. state 4 answered wrongly gives 2.
				switch (data.getLearningState()) {
				case 0:
					posLearningState = data.isCorrect() ? 3 : 2;
					break;
				case 1:
				case 3:
				case 4:
					posLearningState = data.isCorrect() ? 1 : 2;
					break;
				case 2:
					posLearningState = data.isCorrect() ? 3 : 2;
					break;
				default:
					break;
				}
				values.put("pos_learning_state", posLearningState);
			} 
			// Written in both modes, so the check mark from the result always replaces the stored
			// one.
			values.put("local_my_check", data.isCheck());
			ret = db.update("question_data", values, selection.toString(), new String[]{String.valueOf(data.getNumber())});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		helper.close();
		return ret;
	}
	
	/**
	 * ダウンロードした学習状態を更新する
	 * 
	 * @param dataList
	 */
	public int savePosDownloadData(Context context, ArrayList<Map<String, String>> dataList) {
		// Each map's "no" value selects rows by question_id_sw, and its "flg" value is stored as
		// pos_learning_state; ret stays -1 for an empty list and is otherwise the row count of the
		// last update.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		StringBuilder selection = new StringBuilder();
		int ret = -1;
		selection.append("question_id_sw = ?");
		ContentValues values = new ContentValues();
		for (Map<String, String> data : dataList) {
			values.put("pos_learning_state", data.get("flg"));
			ret = db.update("question_data", values, selection.toString(), new String[]{data.get("no")});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		db.close();
		return ret;
	}
	
	// 履歴データ追加
	public static long saveHistroyData(Context context, HistoryData historyData) {
		// Copies the seven history fields into one new row and returns its row id, which
		// SQLiteDatabase.insert reports as -1 on failure.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		long id = -1;
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("jisshi_day", Long.valueOf(historyData.getJisshiDay()));
		values.put("kosu_no", historyData.getKosuNo());
		values.put("test_typ", historyData.getTestTyp());
		values.put("test_typ_nm", historyData.getTestTypeNm());
		values.put("q_count", historyData.getqCount());
		values.put("right_count", historyData.getRightCount());
		values.put("wrong_count", historyData.getWrongCount());
		id = db.insert("history", "1", values);
		helper.close();
		db.close();
		return id;
	}
	
	/**
	 * 履歴テーブルに保存されている受験データを削除する
	 * @param context
	 */
	public void allDeleteHistoryData(Context context) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		// Removes every history row with no WHERE clause; nothing is returned, so the caller
		// cannot tell how many rows were removed.
		String query = "delete from history";
		db.execSQL(query);
		db.close();
		helper.close();
	}
	
	/**
	 * 学習状態更新 テスト用 
	 *
	 */
	public static int updateLearning(Context context) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		StringBuilder selection = new StringBuilder();
		int ret = 0;
		selection.append("number = ?");
		ContentValues values = new ContentValues();
		// Gives question numbers 1 through MAX_ALL_RANGE_DATA a random local_learning_state from 0
		// to 3, all in one transaction; only the last row's count is returned.
		Random rad = new Random();
		for(int i=0; i < CommonDefinition.MAX_ALL_RANGE_DATA; i++) {
			int learningState = rad.nextInt(4);
			values.put("local_learning_state", learningState);
			ret = db.update("question_data", values, selection.toString(), new String[]{String.valueOf(i+1)});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		db.close();
		return ret;
	}
}
