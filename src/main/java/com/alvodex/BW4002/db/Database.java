/*
 * Holds the column names, table names and asset file name shared by the SQLite schema and the TSV
 * loader in DatabaseOpenHelper; it has no instance state. The question_data table is created from
 * the COLUM_ constants, while columArray lists column names in the order fields appear on each
 * line of the TSV asset, so field index j is stored under columArray[j]. That array also names
 * stage and round, which the table lacks, and the loaders skip those two by name. The history
 * table uses the COLUM_HISTORY_ID to COLUM_WRONG_COUNT constants.
 */
package com.alvodex.BW4002.db;

import java.io.Serializable;

public class Database implements Serializable {

    /**
     * This is the autoincrement primary key of question_data. It is not in columArray, so SQLite
     * assigns it on insert. Its name equals COLUM_HISTORY_ID, each in its own table.
     */
    public static final String COLUM_ID = "id";				                        // 識別用ID
    /**
     * Both question IDs are INTEGER NOT NULL and are filled from TSV indexes 0 and 1.
     */
    public static final String COLUM_QUESTION_ID = "question_id";	                // 問題ID（工程数1）
    public static final String COLUM_QUESTION_ID_SW = "question_id_sw";	            // 問題ID(工程数1,/100)
    /**
     * This is the third TSV field (index 2). Updates match existing rows with WHERE number = ?, so
     * a line whose number matches no row changes nothing.
     */
    public static final String COLUM_NUMBER = "number";	                            // 問題No
    /**
     * Stage and round sit at TSV indexes 3 and 4 but have no column in question_data, so both
     * loaders leave them out of the ContentValues; including them would make the insert and update
     * statements name a column the table does not have.
     */
    public static final String COLUM_STAGE = "stage";	                            // ステージ
    public static final String COLUM_ROUND = "round";	                            // ラウンド
    public static final String COLUM_WORD = "word";			                        // 単語
    public static final String COLUM_KATAKANA = "katakana";			                // カタカナ語
    /**
     * Choices and parts of speech 1 to 4 are NOT NULL in the schema, while 5 to 8 may be null.
     */
    public static final String COLUM_CHOICE_1 = "choice1";	                        // 選択肢1
    public static final String COLUM_CHOICE_2 = "choice2";	                        // 選択肢2
    public static final String COLUM_CHOICE_3 = "choice3";	                        // 選択肢3
    public static final String COLUM_CHOICE_4 = "choice4";	                        // 選択肢4
    public static final String COLUM_CHOICE_5 = "choice5";	                        // 選択肢5
    public static final String COLUM_CHOICE_6 = "choice6";	                        // 選択肢6
    public static final String COLUM_CHOICE_7 = "choice7";	                        // 選択肢7
    public static final String COLUM_CHOICE_8 = "choice8";	                        // 選択肢8
    public static final String COLUM_HINSHI_1 = "hinshi1";	                        // 品詞（選択肢1）
    public static final String COLUM_HINSHI_2 = "hinshi2";	                        // 品詞（選択肢2）
    public static final String COLUM_HINSHI_3 = "hinshi3";	                        // 品詞（選択肢3）
    public static final String COLUM_HINSHI_4 = "hinshi4";	                        // 品詞（選択肢4）
    public static final String COLUM_HINSHI_5 = "hinshi5";	                        // 品詞（選択肢5）
    public static final String COLUM_HINSHI_6 = "hinshi6";	                        // 品詞（選択肢6）
    public static final String COLUM_HINSHI_7 = "hinshi7";	                        // 品詞（選択肢7）
    public static final String COLUM_HINSHI_8 = "hinshi8";	                        // 品詞（選択肢8）
    public static final String COLUM_MEANING = "meaning";	                        // 語義
    public static final String COLUM_HINSHI = "hinshi";	                            // 品詞
    public static final String COLUM_WORD_DETAIL = "word_detail";	                // 単語詳細
    public static final String COLUM_EXANMLE = "example";	                        // 例文
    public static final String COLUM_EXPLANATION = "explanation";	                // 解説
    /**
     * This is the last column the TSV loader can fill: lines are split with a limit of 29, so
     * index 28 maps here, and any further tabs stay inside this field's text.
     */
    public static final String COLUM_RELATION = "relation";	                        // 単語帳リスト保存
    /**
     * This column and the four after it lie past index 28, so the loaders never write them. An
     * insert gets the schema default 0, and an update keeps the stored value.
     */
    public static final String COLUM_LOCAL_LEANING_STATE = "local_learning_state";	// 単語帳状態
    public static final String COLUM_LOCAL_MY_CHECK = "local_my_check";	            // 〇×
    public static final String COLUM_POS_LEANING_STATE = "pos_learning_state";	    // 単語帳状態リアルタイム
    public static final String COLUM_POS_MY_CHECK = "pos_my_check";	                // 〇×リアルタイム
    public static final String COLUM_MEAN_STATE = "mean_state";	                    // 語義のみ単語帳状態

    // 履歴テーブル
    public static final String COLUM_HISTORY_ID = "id";				                // 識別用ID
    /**
     * In the history table, jisshi_day is DATETIME and the other columns are INTEGER except
     * test_typ, which is TEXT; all of them are NOT NULL.
     */
    public static final String COLUM_JISSHI_DAY = "jisshi_day";	                    // 実施年月日
    public static final String COLUM_KOSU_NO = "kosu_no";	                        // 工程数No
    public static final String COLUM_TEST_TYPE = "test_typ";	                    // テスト種類
    public static final String COLUM_TEST_TYPE_NM = "test_typ_nm";	                // テスト種類表記
    public static final String COLUM_Q_COUNT = "q_count";	                        // 問題数
    public static final String COLUM_RIGHT_COUNT = "right_count";	                // 正解数
    public static final String COLUM_WRONG_COUNT = "wrong_count";	                // 不正解数

    // TSVの列順に対応するカラム名
    public static final String[] columArray = {"question_id",	              // 問題ID（工程数1）
    "question_id_sw",	                                                      // 問題ID(工程数1,/100)
    "number",	                                                              // 問題No
    "stage",	                                                              // ステージ
    "round",	                                                              // ラウンド
    "word",			                                                          // 単語
    "katakana",			                                                      // カタカナ語
    "choice1",	                                                              // 選択肢1
    "hinshi1",	                                                              // 品詞（選択肢1）
    "choice2",	                                                              // 選択肢2
    "hinshi2",	                                                              // 品詞（選択肢2）
    "choice3",	                                                              // 選択肢3
    "hinshi3",	                                                              // 品詞（選択肢3）
    "choice4",	                                                              // 選択肢4
    "hinshi4",	                                                              // 品詞（選択肢4）
    "choice5",	                                                              // 選択肢5
    "hinshi5",	                                                              // 品詞（選択肢5）
    "choice6",	                                                              // 選択肢6
    "hinshi6",	                                                              // 品詞（選択肢6）
    "choice7",	                                                              // 選択肢7
    "hinshi7",	                                                              // 品詞（選択肢7）
    "choice8",	                                                              // 選択肢8
    "hinshi8",	                                                              // 品詞（選択肢8）
    "meaning",	                                                              // 語義
    "hinshi",	                                                              // 品詞
    "word_detail",	                                                          // 単語詳細
    "example",	                                                              // 例文
    "explanation",	                                                          // 解説
    "relation",                                                              // 単語帳リスト保存
    "local_learning_state",	                                                  // 単語帳状態
    "local_my_check",	                                                      // 〇×
    "pos_learning_state",	                                                  // 単語帳状態リアルタイム
    "pos_my_check",	                                                          // 〇×リアルタイム
    "mean_state"	                                                          // 語義のみの単語帳状態リアルタイム
    };

    /**
     * The asset is read as UTF-8, one record per line, with fields tab-separated in columArray
     * order.
     */
    public static final String TSV_FILE_NAME = "BW4002.tsv";
    /**
     * This is the same string as DatabaseOpenHelper's database file name.
     */
    public static final String TABLE_NAME = "question_data";
    public static final String TABLE_HISTORY_NAME = "history";
}
