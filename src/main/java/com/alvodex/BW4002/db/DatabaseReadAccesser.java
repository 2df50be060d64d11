/*
 * Reads the word-quiz tables question_data and history from SQLite and turns them into cursors,
 * maps, holder lists, counts and flags. Most queries are SQL strings built from a range type plus
 * a group number: judgmentRound and judgmentStage turn the group into a BETWEEN clause,
 * getTestModeString adds a learning-state or my-check filter, and getOrder or getWordListOrder
 * supplies the ORDER BY term. Each method that returns a Cursor stores its helper and database in
 * the shared static fields mDatabaseOpenHelper and mSQLiteDatabase, replacing the previous pair.
 * The caller must therefore finish with the cursor before calling closeSQLiteDatabase and
 * closeDatabaseOpenHelper. Methods that return lists, counts or flags open their own database and
 * close it before returning.
 */
package com.alvodex.BW4002.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * データベースに対する読み取り操作を行うクラス
 * 下記の通りの定数を設定しておく
 * 順番　test_orderのvalue値
 * 0 = random
 * 1 = number asc
 * 2 = number desc
 * 3 = english word
 */
public class DatabaseReadAccesser {
    private static Database database = new Database();
    /**
     * Shared by getWordListDataByStageNum and getCountMyWord; each overwrites it with a freshly
     * opened writable database and closes it before returning.
     */
    private static SQLiteDatabase db;
    /**
     * Database behind the most recent cursor handed out by getVoiceData, getTestData,
     * getReTestData, getWordListDetailData or getMyCheck. It stays open so the caller can read
     * that cursor, and closeSQLiteDatabase closes whichever database was stored last.
     */
    private static SQLiteDatabase mSQLiteDatabase;
    /**
     * Helper paired with mSQLiteDatabase and replaced on each of the same calls, so closing
     * reaches only the latest helper.
     */
    private static DatabaseOpenHelper mDatabaseOpenHelper;

    /**
     * One query builder reused across calls; each user sets its table to question_data just before
     * querying, so no call depends on what an earlier call left in it.
     */
    private static SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    private static Log mLog = Log.getLog("DatabaseReadAccesser");

    //単語帳の順番に関する設定値
    public static final int WORD_LIST_ORDER_ASC = 0;
    /**
     * Word-list order codes read by getWordListOrder. They are numbered separately from the ORDER_
     * constants below, so 1 means alphabetical here but number ascending there.
     */
    public static final int WORD_LIST_ORDER_ABC = 1;
    public static final int WORD_LIST_ORDER_RANDOM = 2;

    //声単りの並び順に関する設定値
    public static final int ORDER_RANDOM = 0;
    /**
     * getOrder switches on these same values written as literals rather than through these names,
     * so changing a value here does not change its behaviour.
     */
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;
    public static final int ORDER_ABC = 3;

    /**
     * 履歴リスト表示用のデータを取得する
     * @param context コンテキスト
     * @return [0]=学習日時、[1]=講の番号、[2]=テストの種類No、[3]=テストの種類、
     * [4]=問題数、[5]=正解数、[6]=不正解、の順番にデータを持つmapの入ったリストを返す。
     */

    public static ArrayList<Map<String, String>> getHistoryData(Context context){

        // Reads every history row in table order and copies each into a string map keyed by its
        // column name, so callers receive text even for numeric columns. An empty table yields an
        // empty list.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context);

        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();

        Cursor cursor = null;
        ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

        //sqliteの読み込み用クエリ
        String sql = "select * from history";

        cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();


        if (cursor.moveToFirst()){
            do {

                Map<String, String> map = new HashMap<String, String>();
                // jisshi_day is stored as epoch milliseconds and is rendered in the device's
                // default time zone as year/month/day hours:minutes:seconds.
                long jissi =cursor.getLong(cursor.getColumnIndexOrThrow("jisshi_day"));
                Date date = new Date(jissi);
                map.put("jisshi_day", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                map.put("kosu_no", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("kosu_no"))));
                map.put("test_typ", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("test_typ"))));
                map.put("test_typ_nm", cursor.getString(cursor.getColumnIndexOrThrow("test_typ_nm")));
                map.put("q_count", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("q_count"))));
                map.put("right_count", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("right_count"))));
                map.put("wrong_count", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("wrong_count"))));

                mapList.add(map);

            } while (cursor.moveToNext());
        }

        //データベースをクローズする
        databaseOpenHelper.close();
        // The list has already been filled at this point, so nothing is read from the cursor after
        // the connection is closed.
        db.close();
        cursor.close();

        return mapList;
    }

    /**
     * お復習講義用データを取得する
     * @param context Context
     * @param type 声単りの種類
     * @param group 講義のグループ
     * @param test_mode テストのモード
     * @param orderNo 表示順番
     * @return Cursor
     */
    public static Cursor getVoiceData(Context context, int type, int group, int test_mode, int orderNo){

        // Opens a connection into the shared fields and returns its cursor unread, so the caller
        // owns the cursor and must close it before the shared database is closed. The type picks
        // the whole set, a round or a stage. A non-zero test_mode adds the filter from
        // getTestModeString with local fixed to true, so mode 1 is judged by local_learning_state.
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();

        StringBuilder sql = new StringBuilder();

        switch (type){
            case CommonDefinition.SELECT_ALL_RANGE:
                sql.append("select question_id,number,word,word_detail," +
                        "meaning,hinshi,example,local_my_check,local_learning_state from question_data ");
                if(test_mode != 0){
                    sql.append("where " + getTestModeString(test_mode, true) + " ");
                }
                // orderNo goes straight to getOrder, so 0 yields a new random order on every call.
                sql.append("order by " + getOrder("number",orderNo) + " ");
                sql.append("limit 4002");
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                sql.append("select question_id,number,word,word_detail," +
                        "meaning,hinshi,example,local_my_check,local_learning_state from question_data ");
                // For a round or a stage the WHERE clause starts with the number range, and any
                // mode filter is joined to it with and rather than where.
                sql.append("where number" + judgmentRound(group) + " ");

                if(test_mode !=0){
                    sql.append("and " + getTestModeString(test_mode, true) + " ");
                }
                sql.append("order by " + getOrder("number", orderNo) + " ");
                sql.append("limit 500" + ((group == 8)? 2: 0));
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                sql.append("select question_id,number,word,word_detail," +
                        "meaning,hinshi,example,local_my_check,local_learning_state from question_data ");
                sql.append("where number" + judgmentStage(group) + " ");

                if(test_mode != 0){
                    sql.append("and " + getTestModeString(test_mode, true) + " ");
                }

                sql.append("order by " + getOrder("number", orderNo) + " ");
                sql.append("limit 100" + ((group == 40)? 2: 0));
                break;
        }
        return mSQLiteDatabase.rawQuery(sql.toString(), null);
    }

    /**
     * 声単りのテストデータを取得する。
     * @param context Context
     * @param type 声単りの種類
     * @param group  講義グループ
     * @param test_mode モード
     * @param orderNo 表示順番
     * @param limit 制限数
     * @param local ローカルモードかどうか
     * @return Cursor
     */
	public static Cursor getTestData(Context context, int type, int group, int test_mode, int orderNo, int limit, boolean local){
	    // Builds a quiz of limit questions in up to four queries. First it samples up to limit
	    // rows at random from the range, filtered by the test mode; if that returns nothing, it
	    // samples again without the filter. The sampled numbers are then fetched again in the
	    // requested order. If fewer than limit came back, the shortfall is drawn at random from
	    // the rest of the range, and both sets are fetched together in the requested order.
	    mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        //0：全体、1：round、2：stage

        switch(type){
            case CommonDefinition.SELECT_ALL_RANGE:
                sql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                        "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                        "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                        "pos_learning_state from question_data ");

                if(test_mode != 0){
                    sql.append("where " + getTestModeString(test_mode, local) + " ");
                }
                // getOrder with 0 yields Random(), so this first query draws a random sample of at
                // most limit rows rather than the lowest numbers.
                sql.append("order by " + getOrder("number", 0) + " ");
                sql.append("limit " + limit);
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                sql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                        "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                        "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                        "pos_learning_state from question_data ");
                sql.append("where number" + judgmentRound(group) + " ");

                if(test_mode != 0){
                    sql.append("and " + getTestModeString(test_mode, local) + " ");
                }

                sql.append("order by " + getOrder("number", 0) + " ");
                sql.append("limit " + limit);
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                sql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                        "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                        "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                        "pos_learning_state from question_data ");
                sql.append("where number" + judgmentStage(group) + " ");

                if(test_mode != 0){
                    sql.append("and " + getTestModeString(test_mode, local) + " ");
                }

                sql.append("order by " + getOrder("number", 0) + " ");
                sql.append("limit " + limit);
                break;
        }
        mLog.d(sql.toString());
        // Only this cursor's count is used next; it decides whether the unfiltered fallback below
        // runs.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql.toString(), null);

        //初期で抽出されたデータ数が0だったら、間違えた問題だったりと問題数が足りないのでモードを制限せずに検索する
        if (cursor.getCount()==0){
            // The empty cursor is closed before being replaced, so only one result from this step
            // stays open.
            cursor.close();
            // The fallback keeps the range and the random order but drops the mode filter, so a
            // mode that matches nothing, such as having no checked words, still yields questions
            // from the range.
            StringBuilder sql2 = new StringBuilder();
            switch (type){
                case CommonDefinition.SELECT_ALL_RANGE:

                    sql2.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    sql2.append("order by " + getOrder("number", 0) + " ");
                    sql2.append("limit " + limit);
                    break;
                case CommonDefinition.SELECT_ROUND_RANGE:
                    sql2.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    sql2.append("where number" + judgmentRound(group) + " ");

                    sql2.append("order by " + getOrder("number", 0) + " ");
                    sql2.append("limit " + limit);
                    break;
                case CommonDefinition.SELECT_STAGE_RANGE:
                    sql2.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    sql2.append("where number" + judgmentStage(group) + " ");

                    sql2.append("order by " + getOrder("number", 0) + " ");
                    sql2.append("limit " + limit);
                    break;
            }
            cursor = mSQLiteDatabase.rawQuery(sql2.toString(), null);
            mLog.e(sql2.toString());
        }

        // Turns the sampled numbers into an OR list. With numbers 5, 9 and 12 the clause becomes
        // number = 5 or number = 9 or number = 12, which reselects exactly those rows so they can
        // be sorted in the caller's order.
        cursor.moveToFirst();
        StringBuilder rawtQuery = new StringBuilder();
        rawtQuery.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                "pos_learning_state from question_data where ");

        //初期のカーソルから問題数を変数に変換していく
        for(int i=0; i<cursor.getCount(); i++){
            mLog.d("" + cursor.getInt(cursor.getColumnIndexOrThrow("number")));
            rawtQuery.append("number = " + cursor.getInt(cursor.getColumnIndexOrThrow("number")) + " ");
            if(i+1 != cursor.getCount()){
                rawtQuery.append("or ");
            }
            cursor.moveToNext();
        }
        rawtQuery.append("order by " + getOrder("number", orderNo) + " ");
        // The reselect is capped at 100 rows regardless of limit.
        rawtQuery.append("limit " + 100);
        cursor.close();
        //モードを制限して取ってきたカーソルに対して問題数を制限後と同じ数にするように補完する
        Cursor tempCursor = mSQLiteDatabase.rawQuery(rawtQuery.toString(), null);
        //制限後の方が問題数が多ければ、何もせず返す
        if (limit>tempCursor.getCount()){
            //足りない問題数を探す
            int lackCount = limit-tempCursor.getCount();
            // Worked case: limit 20 with 12 rows kept gives lackCount 8, so eight more numbers are
            // needed. If 20 or more rows came back, this block is skipped and tempCursor is
            // returned as is.
            tempCursor.moveToFirst();
            StringBuilder noModeSql = new StringBuilder();
            switch (type){
                case CommonDefinition.SELECT_ALL_RANGE:
                    noModeSql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    if(tempCursor.getCount() > 0){
                        // Excludes the numbers already chosen so the top-up never repeats a
                        // question. The loop ends the list with a closing parenthesis after the
                        // last number, and the exclusion is left out entirely when nothing was
                        // chosen.
                        noModeSql.append("where number not in(");
                        for(int i=0; i<tempCursor.getCount(); i++){

                            if (i+1 == tempCursor.getCount()){
                                noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+")");
                                tempCursor.moveToNext();
                                break;
                            }
                            noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+",");
                            tempCursor.moveToNext();
                        }
                    }
                    // The top-up is random and ignores the mode filter, taking at most lackCount
                    // rows.
                    noModeSql.append("order by " + getOrder("number", 0) + " ");
                    noModeSql.append("limit " + lackCount);
                    break;
                case CommonDefinition.SELECT_ROUND_RANGE:
                    noModeSql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    // For rounds and stages the exclusion follows the range clause with and, so
                    // top-up questions stay inside the same group.
                    noModeSql.append("where number" + judgmentRound(group) + " ");
                    if(tempCursor.getCount() > 0){
                        noModeSql.append("and number not in(");
                        for(int i=0; i<tempCursor.getCount(); i++){

                            if (i+1 == tempCursor.getCount()){
                                noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+")");
                                break;
                            }
                            noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+",");
                            tempCursor.moveToNext();
                        }
                    }
                    noModeSql.append("order by " + getOrder("number", 0) + " ");
                    noModeSql.append("limit " + lackCount);
                    break;
                case CommonDefinition.SELECT_STAGE_RANGE:
                    noModeSql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                            "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                            "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                            "pos_learning_state from question_data ");
                    noModeSql.append("where number" + judgmentStage(group) + " ");
                    if(tempCursor.getCount() > 0){
                        noModeSql.append("and number not in(");
                        for(int i=0; i<tempCursor.getCount(); i++){

                            if (i+1 == tempCursor.getCount()){
                                noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+")");
                                break;
                            }
                            noModeSql.append(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number"))+",");
                            tempCursor.moveToNext();
                        }
                    }
                    noModeSql.append("order by " + getOrder("number", 0) + " ");
                    noModeSql.append("limit " + lackCount);
                    break;
            }

            mLog.d(noModeSql.toString());
            // This can return fewer than lackCount rows when the range has too few questions left,
            // so the final quiz can be shorter than limit.
            Cursor noModeCursor = mSQLiteDatabase.rawQuery(noModeSql.toString(), null);

            //受け取った二つのカーソルを一つにまとめる。

            tempCursor.moveToFirst();
            noModeCursor.moveToFirst();
            // Kept numbers are collected first and top-up numbers after them; the final ORDER BY
            // decides the returned order, not this list.
            ArrayList<Integer> numberArrayList = new ArrayList<Integer>();
            for(int i = 0; i<tempCursor.getCount(); i++){
                numberArrayList.add(tempCursor.getInt(tempCursor.getColumnIndexOrThrow("number")));
                tempCursor.moveToNext();
            }
            for (int k=0; k<noModeCursor.getCount(); k++){
                numberArrayList.add(noModeCursor.getInt(tempCursor.getColumnIndexOrThrow("number")));
                noModeCursor.moveToNext();
            }

            StringBuilder sql2 = new StringBuilder();
            // The final query has no limit, so every collected number is returned.
            sql2.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                    "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                    "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                    "pos_learning_state from question_data where ");

            for (int n=0; n<numberArrayList.size(); n++){
                sql2.append("number = " + numberArrayList.get(n) + " "  );
                if (n+1 != numberArrayList.size()) sql2.append("or ");
            }
            sql2.append("order by " + getOrder("number", orderNo) + " ");
            // Both working cursors are closed before returning; the returned cursor rests on the
            // shared database.
            tempCursor.close();
            noModeCursor.close();
            mLog.d(sql2.toString());
            return mSQLiteDatabase.rawQuery(sql2.toString(), null);

        }
        // Reached when the reselect already returned at least limit rows.
        return  tempCursor;
	}

    /**
     * 声単りの再試験用データを取得する
     * @param context Context
     * @param numberArrayList ナンバーの配列
     * @param local ローカルモードか
     * @return Cursor
     */
    public static Cursor getReTestData(Context context, ArrayList<Integer> numberArrayList, boolean local){

        // Fetches exactly the listed question numbers with their eight choices and state columns,
        // joined by or. No ORDER BY is given, so row order is left to SQLite, and the limit equals
        // the list size. A non-empty list is needed, because the where clause is built only from
        // its entries.
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("select question_id,number,word,choice1,hinshi1,choice2,hinshi2," +
                "choice3,hinshi3,choice4,hinshi4,choice5,hinshi5,choice6,hinshi6," +
                "choice7,hinshi7,choice8,hinshi8,local_my_check,pos_my_check,local_learning_state," +
                "pos_learning_state from question_data where ");

        for (int i=0; i<numberArrayList.size(); i++){
            sql.append("number = " + String.valueOf(numberArrayList.get(i)) + " "  );
            if (i+1 != numberArrayList.size()) sql.append("or ");
        }

        sql.append("limit " + numberArrayList.size());

        return mSQLiteDatabase.rawQuery(sql.toString(), null);
    }

    /**
     * 単語帳の詳細用データを取得する
     * @param context Context
     * @param wordNumberList ワードのナンバーの配列
     * @return Cursor
     */
    public static Cursor getWordListDetailData(Context context, ArrayList<Integer> wordNumberList){
        // Returns the detail columns for each listed number, joined by or, with no order or limit;
        // the cursor stays tied to the shared database.
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();

        StringBuilder rowQuery = new StringBuilder();
        rowQuery.append("select question_id,number,word,word_detail,example,relation," +
                "local_learning_state,pos_learning_state,local_my_check from question_data where ");

        for (int i=0; i<wordNumberList.size(); i++){
            rowQuery.append("number = " + String.valueOf(wordNumberList.get(i)) + " "  );
            if (i+1 != wordNumberList.size()) rowQuery.append("or ");
        }
        mLog.d(rowQuery.toString());
        return mSQLiteDatabase.rawQuery(rowQuery.toString(), null);
    }

    /**
     * 単語帳専用データをholderに格納しListとして返す
     * @param context Context
     * @param stageNum グループ名
     * @param order 並び順
     * @param allMode AllMode
     * @return ArrayList<WordListHolder>
     */
    public static ArrayList<WordListHolder> getWordListDataByStageNum(Context context, int stageNum, int order,Boolean allMode){
        // Opens its own writable database into the shared db field and reads through the shared
        // query builder.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context);
        db = databaseOpenHelper.getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // The selection is built on the id column, not number. A stage appends its BETWEEN range,
        // and stage 0 without allMode keeps ids 1 to 200. Stage 0 with allMode leaves the bare
        // column id, which SQLite treats as true for every row whose id is non-zero and not null.
        sql.append("id");

        qb.setTables("question_data");

        if (stageNum != 0){
            sql.append(judgmentStage(stageNum));
        }else{
            if(allMode == false) sql.append(" BETWEEN 1 AND 200");
        }

        String[] columns = {"id","number","word","meaning","hinshi","local_my_check","local_learning_state", "mean_state"};

        // Only the ORDER BY depends on order, taken from getWordListOrder on the number column.
        Cursor cursor = qb.query(db, columns, sql.toString(),
                null, null, null, getWordListOrder("number", order));

        // Every row is turned into a holder before the database is closed, so the returned list
        // does not depend on the cursor.
        ArrayList<WordListHolder> wordListHolders = readWordListData(context, cursor);

        cursor.close();
        db.close();
        return wordListHolders;
    }

    /***
     * 単語帳専用のデータをholderクラスに格納する
     * @param context Context
     * @param cursor Cursor
     * @return ArrayList<WordListHolder>
     */
    private static ArrayList<WordListHolder> readWordListData(Context context, Cursor cursor){
        // Copies each row into a WordListHolder in cursor order and closes the cursor; an empty
        // cursor gives an empty list.
        ArrayList<WordListHolder> holderArrayList = new ArrayList<WordListHolder>();

        if (cursor.moveToFirst()){
            // Column positions are looked up once before the loop. getColumnIndex returns -1 for a
            // missing column instead of throwing, unlike getColumnIndexOrThrow used elsewhere.
            int idindex = cursor.getColumnIndex("id");
            int numberindex = cursor.getColumnIndex("number");
            int wordindex = cursor.getColumnIndex("word");
            int meanindex = cursor.getColumnIndex("meaning");
            int hinsiindex = cursor.getColumnIndex("hinshi");
            int checkindex = cursor.getColumnIndex("local_my_check");
            int stateindex = cursor.getColumnIndex("local_learning_state");
            int meanstateindex = cursor.getColumnIndex("mean_state");

            do{
                WordListHolder holder = new WordListHolder();
                holder.setId(cursor.getInt(idindex));
                holder.setNumber(cursor.getInt(numberindex));
                holder.setWord(cursor.getString(wordindex));
                holder.setMean(cursor.getString(meanindex));
                holder.setHinshi(cursor.getString(hinsiindex));
                holder.setLocal_my_chack(cursor.getInt(checkindex));
                holder.setLocal_my_state(cursor.getInt(stateindex));
                holder.setMean_state(cursor.getInt(meanstateindex));
                //holderを格納
                holderArrayList.add(holder);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return holderArrayList;
    }


    /**
     * マイチェックが何個あるかを取得する
     * @param context Context
     * @param type 声単りの種類
     * @param group 講義のグループ
     * @return int
     */
    public static int getCountMyWord(Context context, int type, int group){
        // Counts checked questions in the chosen range by running the query and taking its row
        // count.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context);
        db = databaseOpenHelper.getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // The selection starts with the number column so a range can be appended. For the whole
        // set nothing is appended, giving number AND local_my_check = 1, which counts checked rows
        // whose number is non-zero.
        sql.append("number");

        qb.setTables("question_data");

        switch (type){
            case CommonDefinition.SELECT_ALL_RANGE:
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                sql.append(judgmentRound(group));
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                sql.append(judgmentStage(group));
        }

        sql.append(" AND local_my_check = 1");
        String[] column = {"number","local_my_check"};

        Cursor cursor = qb.query(db,column, sql.toString(),null,null,null,null);

        int count = cursor.getCount();
        databaseOpenHelper.close();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * 指定した番号の問題がマイチェックに登録されているかどうかをboolenで返す
     * @param context Context
     * @param question_number 問題番号
     * @return boolean
     */
    public static boolean isCheckNumber(Context context, int question_number){
        // Expects a row to exist for question_number; the first row's local_my_check counts as
        // checked for any non-zero value.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select local_my_check from question_data where number = " + question_number;
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        boolean isCheck = (cursor.getInt(cursor.getColumnIndexOrThrow("local_my_check"))!=0) ? true : false;

        cursor.close();
        helper.close();
        db.close();

        return isCheck;
    }

    /**
     * アップロード用のデータを取得する
     * @param context Context
     * @param isSecond 下の方のリストか否かを返す
     * @return ArrayList<Map<String, String>>
     */
    public ArrayList<Map<String, String>> getPosUploadData(Context context, boolean isSecond){
        // Unlike the rest of the class this is an instance method, so callers need an object. It
        // splits the upload into two pages of question_data in table order: the first page covers
        // the first 2000 rows, and the second uses LIMIT 2000,2002, which in SQLite skips 2000
        // rows and returns up to 2002 more.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context);

        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();

        ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        Cursor cursor = null;

        String sql = null;

        if(!isSecond){
            sql = "select question_id_sw,pos_learning_state from question_data limit 2000";
            cursor = db.rawQuery(sql, null);
        }else {
            sql = "select question_id_sw,pos_learning_state from question_data limit 2000,2002";
            cursor = db.rawQuery(sql, null);
        }

        cursor.moveToFirst();

        if (cursor.moveToFirst()){
            do {

                Map<String, String> map = new HashMap<String, String>();
                // Each map carries question_id_sw under no and pos_learning_state under flg, both
                // as text.
                map.put("no", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("question_id_sw"))));
                map.put("flg", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("pos_learning_state"))));

                mapList.add(map);

            } while (cursor.moveToNext());
        }
        cursor.close();
        databaseOpenHelper.close();
        db.close();

        return mapList;
    }

    /**
     * 声単りが全て終了したかどうかをboolで返す
     * @param context Context
     * @param type 声単りの種類
     * @param group グループナンバー
     * @param local ローカルモードかどうか
     * @return boolean
     */
    public static boolean getExplanationData(Context context, int type, int group, boolean local) {
        // Reports whether every question in a range is finished by counting the finished rows and
        // comparing that count with the expected size of the range.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();

        Cursor cursor = null;

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select local_learning_state,pos_learning_state from question_data ");

        switch (type){
            case CommonDefinition.SELECT_ALL_RANGE:
                // The row caps mirror the range sizes: round 8 and stage 40 each hold two extra
                // questions.
                sqlBuilder.append("limit 4002");
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                sqlBuilder.append("where number" + judgmentRound(group) + " ");
                sqlBuilder.append((group == 8)? "limit 502": "limit 500");
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                sqlBuilder.append("where number" + judgmentStage(group) + " ");
                sqlBuilder.append((group == 40)? "limit 102": "limit 100");
                break;
        }
        mLog.d(""+sqlBuilder.toString());
        cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), null);

        //問題数に対してlocal_状態が3、もしくはpos_状態が1になっていれば終了となる。カウントを使って問題数と一致しているかを見る。
        int count = 0;
        // A row counts as finished when local_learning_state is 3 in local mode, or when
        // pos_learning_state is 1 otherwise.
        if (cursor.moveToFirst()){
            do {
                int state =  0;
                if(local){
                    state = cursor.getInt(cursor.getColumnIndexOrThrow("local_learning_state"));
                    if(state == 3){
                        count++;
                    }
                }else{
                    state = cursor.getInt(cursor.getColumnIndexOrThrow("pos_learning_state"));
                    if(state == 1){
                        count++;
                    }
                }
            } while (cursor.moveToNext());
        }
        mLog.d("cursorCount" + cursor.getCount());
        mLog.d("count" + count);

        boolean isEnd = false;
        switch (type){
            case CommonDefinition.SELECT_ALL_RANGE:
                // The whole set must reach MAX_ALL_RANGE_DATA, round 8 must reach 502 and other
                // rounds 500, and stage 40 must reach 102 and other stages 100. For example, a
                // stage with 99 of 100 questions finished gives false.
                isEnd = (count == CommonDefinition.MAX_ALL_RANGE_DATA)? true : isEnd;
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                isEnd = (count == ((group == 8) ? 502 : 500))? true : isEnd;

                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                isEnd = (count == ((group == 40)? 102 : 100))? true : isEnd;
                break;
        }

        helper.close();
        sqLiteDatabase.close();
        cursor.close();
        return isEnd;
    }

//======================================================================================================================
//==　間違えた問題と楽勝の問題の数を取得する
//======================================================================================================================
    public static int[][] getLearningState(Context context, boolean local){
        // Builds a table of STAGE_NUM rows by 2 columns. Column 0 counts wrong or review-needed
        // questions and column 1 counts easy ones, with each row indexed by stage minus one.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();

        Cursor cursor = null;

        String sql = "";
        int localState = 0;
        int posState = 0;

        int[][] resultarrayList = new int[CommonDefinition.STAGE_NUM][2];

        sql = (local)?  "select number,local_learning_state from question_data limit 4002":
                        "select number,pos_learning_state from question_data limit 4002";
        cursor = sqLiteDatabase.rawQuery(sql, null);

        cursor.moveToFirst();
        // Loops MAX_ALL_RANGE_DATA times without checking for a next row, so the query must return
        // at least that many rows.
        for (int i=0; i<CommonDefinition.MAX_ALL_RANGE_DATA; i++){
            int number = cursor.getInt(cursor.getColumnIndexOrThrow("number"));
            if(local)localState = cursor.getInt(cursor.getColumnIndexOrThrow("local_learning_state"));
            else posState = cursor.getInt(cursor.getColumnIndexOrThrow("pos_learning_state"));

            if(local){
                // For local_learning_state, 2 counts as wrong and 3 as easy; any other state is
                // not counted.
                switch (localState){
                    case 2://間違い
                        // numberToStage returns stages starting at 1, so one is subtracted to get
                        // the array index.
                        resultarrayList[numberToStage(number)-1][0] += 1;
                        break;
                    case 3://楽勝
                        resultarrayList[numberToStage(number)-1][1] += 1;
                        break;
                }
            }else{
                // For pos_learning_state, 1 counts as easy while 3 and 4 both count as wrong; any
                // other value is skipped.
                switch (posState){
                    case 1://楽勝
                        resultarrayList[numberToStage(number)-1][1] += 1;
                        break;
                    case 3://要復習
                    case 4://キャッチアップ
                        resultarrayList[numberToStage(number)-1][0] += 1;
                        break;
                }
            }
            cursor.moveToNext();
        }

        cursor.close();
        helper.close();
        sqLiteDatabase.close();

        return resultarrayList;
    }

    private static int numberToStage(int number){
        // Maps a question number to its stage by rounding up, and puts anything above 4000 in the
        // last stage. With a stage size of 100, number 100 gives 199/100 = 1 and number 101 gives
        // 200/100 = 2.
        if( number > 4000) return CommonDefinition.STAGE_NUM;
        else {
            int stage = 0;
            stage = (number + CommonDefinition.MAX_STAGE_RANGE_DATA - 1) / CommonDefinition.MAX_STAGE_RANGE_DATA;
            return stage;
        }
    }

    /**
     * ステージナンバーから問題番号の範囲を表すBETWEEN句を返す
     * @param stageNum int
     * @return String
     */
    private static String judgmentStage (int stageNum) {
        // Gives the inclusive number range of a 1-based stage of size MAX_STAGE_RANGE_DATA,
        // extended by two at the end for stage STAGE_NUM. With size 100, stage 3 gives BETWEEN 201
        // AND 300. The text starts with a space so it can follow a column name directly.
        StringBuilder sql = new StringBuilder();
        sql.append(" BETWEEN ");
        sql.append((stageNum - 1) * CommonDefinition.MAX_STAGE_RANGE_DATA + 1);
        sql.append(" AND ");
        sql.append( stageNum * CommonDefinition.MAX_STAGE_RANGE_DATA + ((stageNum==CommonDefinition.STAGE_NUM)? 2: 0));
        return sql.toString();

    }

    /**
     * @param stageNum int
     * @return String
     */
    private static String judgmentRound(int stageNum) {
        // Works like judgmentStage but uses the round size MAX_ROUND_RANGE_DATA, and ROUND_NUM is
        // the round that gets the two extra numbers.
        StringBuilder sql = new StringBuilder();
        sql.append(" BETWEEN ");
        sql.append((stageNum - 1) * CommonDefinition.MAX_ROUND_RANGE_DATA + 1);
        sql.append(" AND ");
        sql.append( stageNum * CommonDefinition.MAX_ROUND_RANGE_DATA + ((stageNum==CommonDefinition.ROUND_NUM)? 2: 0));
        return sql.toString();

    }



//============================================================================================================
//　声単り専用ソート
//============================================================================================================
    /**
     * 声単りの順番を取得する
     * @param column 列名
     * @param orderNo test_orderのorderno
     * @return String
     */
    private static String getOrder(String column,int orderNo) {
        // Returns only the ORDER BY term. Case 3 sorts by word whatever column is passed, and
        // unknown codes fall back to the column in ascending order.
        StringBuilder order = new StringBuilder();
        switch(orderNo){
            case 1://number ASC
                order.append(column);
                break;
            case 2://number DESC
                order.append(column).append(" DESC");
                break;
            case 3://English word
                order.append("word");
                break;
            case 0://randam
                // SQLite's Random() gives a fresh shuffle on every query.
                order.append("Random()");
                break;
            default:
                order.append(column);
                break;
        }
        return order.toString();
    }

//============================================================================================================
//　単語帳専用ソート
//============================================================================================================
    /**
     * 単語帳並び替え用データを取得する
     * -asc = "0"
     * -abc = "1"
     * -random = "2"
     * @param column String
     * @param orderNo int
     * @return String
     */
    private static String getWordListOrder(String column, int orderNo) {
        // Only WORD_LIST_ORDER_ABC changes the result, to word; the random code, the ascending
        // code and unknown codes all sort by the column.
        StringBuilder order = new StringBuilder();
        switch(orderNo){
            case WORD_LIST_ORDER_RANDOM://random
                order.append(column);
                break;
            case WORD_LIST_ORDER_ASC://number ASC
                order.append(column);
                break;
            case WORD_LIST_ORDER_ABC://abc
                order.append("word");
                break;
            default:
                order.append(column);
        }
        return order.toString();
    }

    /**
     * DatabaseOpenHelperを閉じる
     */
    public static void closeDatabaseOpenHelper(){
        // Closes only the helper stored by the latest cursor-returning call, so call it after that
        // cursor is finished. It throws a NullPointerException if none of those methods has run
        // yet.
        mDatabaseOpenHelper.close();
    }
    /**
     * Closes the database stored by the latest cursor-returning call; cursors from that database
     * cannot be read afterwards.
     */
    public static void closeSQLiteDatabase(){
        mSQLiteDatabase.close();
    }

    /**
     * Returns number and local_my_check for each listed number, joined by or, on the shared
     * database.
     */
    public static Cursor getMyCheck(Context context, ArrayList<Integer>  numberList){

        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
        mSQLiteDatabase = mDatabaseOpenHelper.getReadableDatabase();

        StringBuilder sql = new StringBuilder();

        sql.append("select number,local_my_check from question_data where ");

        for (int i = 0; i<numberList.size(); i++){
            sql.append("number = " + String.valueOf(numberList.get(i)) + " "  );
            if (i+1 != numberList.size()) sql.append("or ");
        }
        // One row per number passed.
        sql.append("limit " + numberList.size());

        return mSQLiteDatabase.rawQuery(sql.toString(), null);
    }

    /**
     * 声単り各test_modeを文字列で取得する
     * 0 = 全部
     * 1 = わからなかった問題
     * 2 = マイチェック
     * @param mode int
     * @param local boolean
     * @return String
     */
    public static String getTestModeString(int mode, boolean local){

        // Returns a WHERE condition for a test mode. Mode 1 keeps the not-yet-mastered filter
        // chosen by local, and mode 0 gives an empty string. Mode 2 selects checked words by
        // local_my_check whatever local is, and any other mode returns null. Callers in this class
        // append the result only when the mode is non-zero.
        String testmodestr = (local)? "not local_learning_state = 3":
                "not pos_learning_state = 1";

        switch (mode) {
            case 0://全部
                testmodestr = "";
                break;
            case 1://わからなかった問題
                break;
            case 2://マイチェック
                testmodestr = "local_my_check = 1";
                break;
            default:
                testmodestr = null;
                break;
        }

        return testmodestr;
    }


}
