/*
 * Gathers the app's shared constants: int codes for play modes, range kinds, learning states and
 * answer judgements; SharedPreferences names and keys; range sizes; a custom action name; string
 * keys per round and stage in two families; and raw sound resource ids. The three int code sets
 * overlap. For example, 1 is STATE_INCORRECT_NO_CHANGE, INCORRECT and POS_MASTER, so a stored int
 * only has meaning alongside the set it came from. The nine learning states use each value from 0
 * to 8 exactly once.
 */
package com.alvodex.BW4002.common;

import com.alvodex.BW4002.R;

/** 共通で使用する定数など */
public class CommonDefinition {

	/** ----- 設問種別定義 ----- */
	/** テスト 設問種別：テスト */
	public static final int PLAY_MODE_TEST = 0;
	/** テスト 設問種別：英単語 */
	public static final int PLAY_MODE_WORD = 1;
	/** テスト 設問種別：発音 */
	public static final int PLAY_MODE_VOICE = 2;
	/** テスト 設問種別：品詞 */
	public static final int PLAY_MODE_POS = 3;

	/** ----- 範囲選択種類定義 ----- */
	/** 範囲選択種類：全レンジ分 */
	public static final int SELECT_ALL_RANGE = 0;
	/** 範囲選択種類：ラウンド */
	public static final int SELECT_ROUND_RANGE = 1;
	/** 範囲選択種類：ステージ */
	public static final int SELECT_STAGE_RANGE = 2;
	

	/** 状態：未実施 */
	public static final int STATE_UNADMINISTERED = 0;
	/** 状態：不正解 未実施→不正解へ変化 */
	public static final int STATE_INCORRECT_BEFORE_UNADMINISTERED = 2;
	/** 状態：正解 未実施→正解へ変化 */
	public static final int STATE_CORRECT_BEFORE_UNADMINISTERED = 6;

	/** 状態：正解 */
	public static final int STATE_CORRECT = 5;
	/** 状態：不正解 正解→不正解へ変化 */
	public static final int STATE_INCORRECT_BEFORE_CORRECT = 3;
	/** 状態：不正解 習得→不正解へ変化 */
	public static final int STATE_INCORRECT_BEFORE_MASTER = 4;
	/** 状態：習得へ変化 */
	public static final int STATE_MASTER_CHANGE = 8;

	/** 状態：不正解のまま変化なし */
	public static final int STATE_INCORRECT_NO_CHANGE = 1;
	/** 状態：習得のまま変化なし */
	public static final int STATE_MASTER_NO_CHANGE = 7;
	

	/** 正誤判定：未解答 */
	public static final int UNADMINISTERED = 0;

	/** 正誤判定：不正解 */
	public static final int INCORRECT = 1;

	/** 正誤判定：正解 */
	public static final int CORRECT = 2;

	/** 正誤判定：習得 */
	public static final int MASTER = 3;

	/** 品詞テスト用：未解答 */
	public static final int POS_UNADMINISTERED = 0;
	
	/** 品詞テスト用：習得 */
	public static final int POS_MASTER = 1;
	
	/** 品詞テスト用：不正解 */
	public static final int POS_INCORRECT = 2;
	
	/** 品詞テスト用：正解 */
	public static final int POS_CORRECT = 3;
	
	/** 品詞テスト用：正解チェック済み */
	public static final int POS_CORRECT_CHECK = 4;

	
	/** 関連ファイル定義
	 */
	/** PreferenceFileName*/
	public static final String PREFS_NAME = "AppSettingsPreferences";

	/**
	 * Its value is lower-case with underscores like the key constants, unlike the CamelCase values
	 * of PREFS_NAME and APP_INFO_PREFS_NAME. Changing the string would leave anything already
	 * stored under the old one unreachable.
	 */
	public static final String ROUND_CLEAR_PREFS = "round_clear_decision";

	/** SharedPreferences ログイン成功判定 */
	public static final String POS_LOGIN_SUCCESS = "pref_pos_login_success";
	
	/**
	 * A second preferences name beside PREFS_NAME. A value written through one name is not visible
	 * through the other, so readers and writers of a setting must agree on which name they use.
	 */
	public static final String APP_INFO_PREFS_NAME = "ApplicationInfoPreferences";

	/** 定数 */
	public static final int ROUND_NUM = 8;
	/**
	 * Matches the forty numbered keys in each of the LOCAL_STAGE and POS_STAGE families below,
	 * just as ROUND_NUM matches their eight round keys. Changing either count means adding or
	 * removing key constants too.
	 */
	public static final int STAGE_NUM = 40;

	/** 定数 範囲ごとの最大データ数 */
	public static final int MAX_ALL_RANGE_DATA = 4002;
	/**
	 * Summing the smaller ranges does not give the whole: 8 rounds × 500 = 4000 and 40 stages ×
	 * 100 = 4000, while MAX_ALL_RANGE_DATA is 4002.
	 */
	public static final int MAX_ROUND_RANGE_DATA = 500;
	/**
	 * Five stages fill one round's maximum, since 5 × 100 = 500.
	 */
	public static final int MAX_STAGE_RANGE_DATA = 100;


	/** カスタムアクション */
	public static final String ACTION_CHANGE_SOUND_EFFECT_SETTING = "change_sound_effect_setting";

	/**
	 * The numbered keys below are 'local_round' or 'local_stage' followed by n, counting from 1,
	 * with no padding. So code that builds a key by concatenation, such as "local_stage" + 7, gets
	 * exactly LOCAL_STAGE7.
	 */
	public static final String LOCAL_ALL = "local_all";
	/**
	 * Also the shared prefix of LOCAL_ROUND1 to LOCAL_ROUND8, so any prefix match on it catches
	 * all of them as well.
	 */
	public static final String LOCAL_ROUND = "local_round";
	public static final String LOCAL_ROUND1 = "local_round1";
	public static final String LOCAL_ROUND2 = "local_round2";
	public static final String LOCAL_ROUND3 = "local_round3";
	public static final String LOCAL_ROUND4 = "local_round4";
	public static final String LOCAL_ROUND5 = "local_round5";
	public static final String LOCAL_ROUND6 = "local_round6";
	public static final String LOCAL_ROUND7 = "local_round7";
	/**
	 * The highest round key; its number equals ROUND_NUM.
	 */
	public static final String LOCAL_ROUND8 = "local_round8";

	/**
	 * Also the prefix of all forty stage keys. LOCAL_STAGE1 is itself a prefix of LOCAL_STAGE10 to
	 * LOCAL_STAGE19, so lookups must compare whole strings.
	 */
	public static final String LOCAL_STAGE = "local_stage";

	/**
	 * Stage numbering starts at 1, so stage n uses LOCAL_STAGEn and there is no stage 0 key.
	 */
	public static final String LOCAL_STAGE1 = "local_stage1";
	public static final String LOCAL_STAGE2 = "local_stage2";
	public static final String LOCAL_STAGE3 = "local_stage3";
	public static final String LOCAL_STAGE4 = "local_stage4";
	public static final String LOCAL_STAGE5 = "local_stage5";
	public static final String LOCAL_STAGE6 = "local_stage6";
	public static final String LOCAL_STAGE7 = "local_stage7";
	public static final String LOCAL_STAGE8 = "local_stage8";
	public static final String LOCAL_STAGE9 = "local_stage9";
	/**
	 * From here the suffixes have two digits without padding, so text sorting puts local_stage10
	 * before local_stage2.
	 */
	public static final String LOCAL_STAGE10 = "local_stage10";
	public static final String LOCAL_STAGE11 = "local_stage11";
	public static final String LOCAL_STAGE12 = "local_stage12";
	public static final String LOCAL_STAGE13 = "local_stage13";
	public static final String LOCAL_STAGE14 = "local_stage14";
	public static final String LOCAL_STAGE15 = "local_stage15";
	public static final String LOCAL_STAGE16 = "local_stage16";
	public static final String LOCAL_STAGE17 = "local_stage17";
	public static final String LOCAL_STAGE18 = "local_stage18";
	public static final String LOCAL_STAGE19 = "local_stage19";
	public static final String LOCAL_STAGE20 = "local_stage20";
	public static final String LOCAL_STAGE21 = "local_stage21";
	public static final String LOCAL_STAGE22 = "local_stage22";
	public static final String LOCAL_STAGE23 = "local_stage23";
	public static final String LOCAL_STAGE24 = "local_stage24";
	public static final String LOCAL_STAGE25 = "local_stage25";
	public static final String LOCAL_STAGE26 = "local_stage26";
	public static final String LOCAL_STAGE27 = "local_stage27";
	public static final String LOCAL_STAGE28 = "local_stage28";
	public static final String LOCAL_STAGE29 = "local_stage29";
	public static final String LOCAL_STAGE30 = "local_stage30";
	public static final String LOCAL_STAGE31 = "local_stage31";
	public static final String LOCAL_STAGE32 = "local_stage32";
	public static final String LOCAL_STAGE33 = "local_stage33";
	public static final String LOCAL_STAGE34 = "local_stage34";
	public static final String LOCAL_STAGE35 = "local_stage35";
	public static final String LOCAL_STAGE36 = "local_stage36";
	public static final String LOCAL_STAGE37 = "local_stage37";
	public static final String LOCAL_STAGE38 = "local_stage38";
	public static final String LOCAL_STAGE39 = "local_stage39";
	/**
	 * The highest stage key; its number equals STAGE_NUM.
	 */
	public static final String LOCAL_STAGE40 = "local_stage40";

	/**
	 * The POS_ family repeats the LOCAL_ layout with 'pos_' in place of 'local_': one all-range
	 * key, a round prefix, eight round keys, a stage prefix and forty stage keys. Its values share
	 * no text with the LOCAL_ ones, so the two families never collide with each other.
	 */
	public static final String POS_ALL = "pos_all";
	/**
	 * Also the prefix of POS_ROUND1 to POS_ROUND8, the same as LOCAL_ROUND in its family.
	 */
	public static final String POS_ROUND = "pos_round";
	public static final String POS_ROUND1 = "pos_round1";
	public static final String POS_ROUND2 = "pos_round2";
	public static final String POS_ROUND3 = "pos_round3";
	public static final String POS_ROUND4 = "pos_round4";
	public static final String POS_ROUND5 = "pos_round5";
	public static final String POS_ROUND6 = "pos_round6";
	public static final String POS_ROUND7 = "pos_round7";
	/**
	 * Last round key, numbered ROUND_NUM.
	 */
	public static final String POS_ROUND8 = "pos_round8";

	/**
	 * As with LOCAL_STAGE, POS_STAGE1 is a prefix of POS_STAGE10 to POS_STAGE19, so matching must
	 * be on whole strings.
	 */
	public static final String POS_STAGE = "pos_stage";
	public static final String POS_STAGE1 = "pos_stage1";
	public static final String POS_STAGE2 = "pos_stage2";
	public static final String POS_STAGE3 = "pos_stage3";
	public static final String POS_STAGE4 = "pos_stage4";
	public static final String POS_STAGE5 = "pos_stage5";
	public static final String POS_STAGE6 = "pos_stage6";
	public static final String POS_STAGE7 = "pos_stage7";
	public static final String POS_STAGE8 = "pos_stage8";
	public static final String POS_STAGE9 = "pos_stage9";
	/**
	 * Two-digit suffixes start here, again unpadded.
	 */
	public static final String POS_STAGE10 = "pos_stage10";
	public static final String POS_STAGE11 = "pos_stage11";
	public static final String POS_STAGE12 = "pos_stage12";
	public static final String POS_STAGE13 = "pos_stage13";
	public static final String POS_STAGE14 = "pos_stage14";
	public static final String POS_STAGE15 = "pos_stage15";
	public static final String POS_STAGE16 = "pos_stage16";
	public static final String POS_STAGE17 = "pos_stage17";
	public static final String POS_STAGE18 = "pos_stage18";
	public static final String POS_STAGE19 = "pos_stage19";
	public static final String POS_STAGE20 = "pos_stage20";
	public static final String POS_STAGE21 = "pos_stage21";
	public static final String POS_STAGE22 = "pos_stage22";
	public static final String POS_STAGE23 = "pos_stage23";
	public static final String POS_STAGE24 = "pos_stage24";
	public static final String POS_STAGE25 = "pos_stage25";
	public static final String POS_STAGE26 = "pos_stage26";
	public static final String POS_STAGE27 = "pos_stage27";
	public static final String POS_STAGE28 = "pos_stage28";
	public static final String POS_STAGE29 = "pos_stage29";
	public static final String POS_STAGE30 = "pos_stage30";
	public static final String POS_STAGE31 = "pos_stage31";
	public static final String POS_STAGE32 = "pos_stage32";
	public static final String POS_STAGE33 = "pos_stage33";
	public static final String POS_STAGE34 = "pos_stage34";
	public static final String POS_STAGE35 = "pos_stage35";
	public static final String POS_STAGE36 = "pos_stage36";
	public static final String POS_STAGE37 = "pos_stage37";
	public static final String POS_STAGE38 = "pos_stage38";
	public static final String POS_STAGE39 = "pos_stage39";
	/**
	 * Last stage key, numbered STAGE_NUM.
	 */
	public static final String POS_STAGE40 = "pos_stage40";
	
	/**
	 * Each of the 29 SE_ constants from here on names a different raw resource through R.raw. Its
	 * int is therefore an id generated by the Android build, not a number chosen in this file, and
	 * it may differ from one build to the next.
	 */
	public static final int SE_TAP_01 = R.raw.tap01;
	public static final int SE_TAP_02 = R.raw.tap02;
	public static final int SE_TAP_03 = R.raw.tap03;
	public static final int SE_TAP_04 = R.raw.tap04;
	/**
	 * Constant names need not match resource names: SE_COUNT refers to count_1.
	 */
	public static final int SE_COUNT = R.raw.count_1;
	public static final int SE_COUNT_END = R.raw.count_end;
	public static final int SE_CORRECT = R.raw.correct;
	public static final int SE_INCORRECT = R.raw.incorrect;
	public static final int SE_KACHI_04 = R.raw.kachi04;
	public static final int SE_KACHI_05 = R.raw.kachi05;
	public static final int SE_COMPUTER_01 = R.raw.computer_data01;
	public static final int SE_COMPUTER_02 = R.raw.computer_data02;
	public static final int SE_COMPUTER_03 = R.raw.computer_data03;
	public static final int SE_COMPUTER_04 = R.raw.computer_data04;
	public static final int SE_DRUM = R.raw.drum;
	public static final int SE_SLOT01 = R.raw.slot01;
	public static final int SE_SLOT02 = R.raw.slot02;
	public static final int SE_UP = R.raw.up;
	public static final int SE_DOWN = R.raw.down;
	public static final int SE_FANFARE_01 = R.raw.fanfare01;
	public static final int SE_TIMEOVER = R.raw.timeover;
	public static final int SE_PERFECT = R.raw.perfect;
	public static final int SE_BELL = R.raw.bell;
	public static final int SE_FANFARE_02 = R.raw.fanfare02;
	/**
	 * Order here carries no meaning: SE_KACHI_00 comes after SE_KACHI_04 and SE_KACHI_05.
	 */
	public static final int SE_KACHI_00 = R.raw.kachi00;
	public static final int SE_TIMEOVER_02 = R.raw.timeover02;
	public static final int SE_FADEOUT = R.raw.fadeout;
	public static final int SE_ROUND_CLEAR = R.raw.round_clear;
	/**
	 * Last of the sound ids. A new sound needs a matching file under res/raw so that R.raw has the
	 * entry a constant like this refers to.
	 */
	public static final int SE_FANFARE_11 = R.raw.fanfare11;
}
