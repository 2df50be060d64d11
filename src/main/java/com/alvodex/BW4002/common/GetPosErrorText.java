/*
 * Supplies four lookup tables that turn a POS error code string into an Android string resource
 * ID: a title, a subtitle, a likely cause and a remedy. All four use the same thirteen codes, so
 * one code read from an error can index each table in turn, and the caller resolves each ID
 * through a Context's getString. Every call builds and returns a new HashMap, so a caller may
 * change its copy without affecting later calls. A code not in the table gives null from get, and
 * unboxing that null into an int throws NullPointerException.
 */
package com.alvodex.BW4002.common;

import android.app.Activity;

import com.alvodex.BW4002.R;

import java.util.HashMap;

/*
Posエラーの文字列を取得するクラス

 */
public class GetPosErrorText {
    static Activity mActivity = new Activity();

    /**
     * Posエラーメッセージのタイトル
     *
     * @return　Posエラーメッセージのタイトル
     */
    public static HashMap<String, Integer> posErrorTitle() {
        // Keys are exact, case-sensitive strings: "E0101" matches, but "e0101" or " E0101" gives
        // null.
        HashMap<String, Integer> posErrorTitle = new HashMap<>();

        posErrorTitle.put("E0101", R.string.pos_error_title_e0101);
        posErrorTitle.put("E0102", R.string.pos_error_title_e0102);
        posErrorTitle.put("E0103", R.string.pos_error_title_e0103);
        posErrorTitle.put("E0104", R.string.pos_error_title_e0104);
        posErrorTitle.put("E0105", R.string.pos_error_title_e0105);
        posErrorTitle.put("E0201", R.string.pos_error_title_e0201);
        posErrorTitle.put("E0202", R.string.pos_error_title_e0202);
        posErrorTitle.put("E0301", R.string.pos_error_title_e0301);
        posErrorTitle.put("E0302", R.string.pos_error_title_e0302);
        posErrorTitle.put("E0303", R.string.pos_error_title_e0303);
        posErrorTitle.put("E0401", R.string.pos_error_title_e0401);
        posErrorTitle.put("E0402", R.string.pos_error_title_e0402);
        posErrorTitle.put("E0403", R.string.pos_error_title_e0403);


        // The map holds 13 entries, and its key set matches that of posErrorSubTitle,
        // posCauseMessage and posMeasureMessage, so a code found here is found in all four.
        return posErrorTitle;
    }

    /**
     * Posエラーメッセージのサブタイトル
     *
     * @return　Posエラーメッセージのサブタイトル
     */
    public static HashMap<String, Integer> posErrorSubTitle() {
        // Like posErrorTitle, this map is built afresh on each call, so showing all four texts for
        // one error allocates four maps.
        HashMap<String, Integer> posErrorSubTitle = new HashMap<>();

        posErrorSubTitle.put("E0101", R.string.pos_error_subtitle_e0101);
        posErrorSubTitle.put("E0102", R.string.pos_error_subtitle_e0102);
        posErrorSubTitle.put("E0103", R.string.pos_error_subtitle_e0103);
        posErrorSubTitle.put("E0104", R.string.pos_error_subtitle_e0104);
        posErrorSubTitle.put("E0105", R.string.pos_error_subtitle_e0105);
        posErrorSubTitle.put("E0201", R.string.pos_error_subtitle_e0201);
        posErrorSubTitle.put("E0202", R.string.pos_error_subtitle_e0202);
        posErrorSubTitle.put("E0301", R.string.pos_error_subtitle_e0301);
        posErrorSubTitle.put("E0302", R.string.pos_error_subtitle_e0302);
        posErrorSubTitle.put("E0303", R.string.pos_error_subtitle_e0303);
        posErrorSubTitle.put("E0401", R.string.pos_error_subtitle_e0401);
        posErrorSubTitle.put("E0402", R.string.pos_error_subtitle_e0402);
        posErrorSubTitle.put("E0403", R.string.pos_error_subtitle_e0403);
        return posErrorSubTitle;
    }

    /**
     * 考えられる原因
     *
     * @return 考えられる原因
     */
    public static HashMap<String, Integer> posCauseMessage() {
        // Holds the cause text for a code, shown alongside its title; for example, "E0301" maps to
        // R.string.pos_error_cause_e0301.
        HashMap<String, Integer> posCauseMessage = new HashMap<>();

        posCauseMessage.put("E0101", R.string.pos_error_cause_e0101);
        posCauseMessage.put("E0102", R.string.pos_error_cause_e0102);
        posCauseMessage.put("E0103", R.string.pos_error_cause_e0103);
        posCauseMessage.put("E0104", R.string.pos_error_cause_e0104);
        posCauseMessage.put("E0105", R.string.pos_error_cause_e0105);
        posCauseMessage.put("E0201", R.string.pos_error_cause_e0201);
        posCauseMessage.put("E0202", R.string.pos_error_cause_e0202);
        posCauseMessage.put("E0301", R.string.pos_error_cause_e0301);
        posCauseMessage.put("E0302", R.string.pos_error_cause_e0302);
        posCauseMessage.put("E0303", R.string.pos_error_cause_e0303);
        posCauseMessage.put("E0401", R.string.pos_error_cause_e0401);
        posCauseMessage.put("E0402", R.string.pos_error_cause_e0402);
        posCauseMessage.put("E0403", R.string.pos_error_cause_e0403);

        return posCauseMessage;
    }

    /**
     * 対処方法
     *
     * @return 対処方法
     */
    public static HashMap<String, Integer> posMeasureMessage() {
        // Adding a code means adding one put to each of the four methods; if one is missed, that
        // map returns null for the code.
        HashMap<String, Integer> posMeasureMessage = new HashMap<>();
        posMeasureMessage.put("E0101", R.string.pos_error_measure_e0101);
        posMeasureMessage.put("E0102", R.string.pos_error_measure_e0102);
        posMeasureMessage.put("E0103", R.string.pos_error_measure_e0103);
        posMeasureMessage.put("E0104", R.string.pos_error_measure_e0104);
        posMeasureMessage.put("E0105", R.string.pos_error_measure_e0105);
        posMeasureMessage.put("E0201", R.string.pos_error_measure_e0201);
        posMeasureMessage.put("E0202", R.string.pos_error_measure_e0202);
        posMeasureMessage.put("E0301", R.string.pos_error_measure_e0301);
        posMeasureMessage.put("E0302", R.string.pos_error_measure_e0302);
        posMeasureMessage.put("E0303", R.string.pos_error_measure_e0303);
        posMeasureMessage.put("E0401", R.string.pos_error_measure_e0401);
        posMeasureMessage.put("E0402", R.string.pos_error_measure_e0402);
        posMeasureMessage.put("E0403", R.string.pos_error_measure_e0403);
        return posMeasureMessage;
    }

}
