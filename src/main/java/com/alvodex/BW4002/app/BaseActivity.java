/*
 * Shared base for the app's screens. It reads the stored sound-effect setting at creation, builds
 * the common header, strips drawables from view trees, and resets the stored download and encode
 * status before returning to the top screen. Subclasses must call super.onCreate before reading
 * mSettingPlaySoundEffect. They must call setDefaultHeader only after setContentView, because it
 * looks up the header views in the current layout.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.settings.AppSettings;

/**
 * 基本のActivity
 * 各Activityのベース
 *
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 設定ファイル名 */
    public static final String PREFS_NAME = "AppSettingsPreferences";
    /** ダウンロード状態 */
    public static final String DL_STATUS  = "down_load_status";
    /** エンコード状態 */
    public static final String EN_STATUS  = "enco_load_status";
    /** 前回バージョン保存キー */
    public static final String BEFORE_VERSION = "before_version";

    /** mSettingPlaySoundEffect：効果音の再生設定 */
    public boolean mSettingPlaySoundEffect;

	/** 1行タイトル文字サイズ */
    private static final int ONE_LINE_TITLE_SIZE = 20;
	/** 1行タイトル文字サイズ（小文字） */
    private static final int ONE_LINE_TITLE_SMALL_SIZE = 15;
    /** 2行タイトル文字サイズ */
    private static final int TWO_LINE_TITLE_SIZE = 16;
    /** 2行サブタイトル文字サイズ */
    private static final int TWO_LINE_SUB_TITLE_SIZE = 14;

    /**
     * Preferences file opened in onCreate; showDialogWithWrongDataMsg opens its own handle to the
     * same file by name.
     */
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ボリュームボタンで音楽ストリームの音量を調整する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Sound effects are on unless false has been stored under this key.
        mSettingPlaySoundEffect = mSettings.getBoolean(AppSettings.SOUND_EFFECT.toString(), true);
    }

    /**
     * ヘッダーの設定
     * @param titleId タイトルResId
     * @param subTitleId サブタイトルResId
     * @param isOneLine 1行フラグ
     * @param isSmallTitle 1行タイトルの文字サイズフラグ(true:20, false:15)
     * @param listener リスナ
     */
    protected void setDefaultHeader(int titleId, int subTitleId, boolean isOneLine, boolean isSmallTitle, View.OnClickListener listener) {
    	TextView title    = (TextView)findViewById(R.id.header_title);
    	TextView subTitle = (TextView)findViewById(R.id.header_sub_title);

    	// One-line mode shows only the title. GONE removes the subtitle from the layout so it
    	// takes no space.
    	if(isOneLine){
        	if(isSmallTitle){
        		title.setTextSize(ONE_LINE_TITLE_SIZE);		//true:20 false:15
        	} else{
        		title.setTextSize(ONE_LINE_TITLE_SMALL_SIZE);
        	}

	    	title.setText(titleId);
	    	title.setVisibility(View.VISIBLE);		//表示
	    	subTitle.setVisibility(View.GONE);		//非表示
		} else{
			title.setTextSize(TWO_LINE_TITLE_SIZE);
			subTitle.setTextSize(TWO_LINE_SUB_TITLE_SIZE);

	    	//titleID
			if(titleId != 0){
		    	// An id of 0 stands for no resource, so the text from the layout is kept instead
		    	// of being replaced.
		    	title.setText(titleId);
			}

	    	//subTitleId
			if(subTitleId != 0){
				subTitle.setText(subTitleId);
			}

	    	title.setVisibility(View.VISIBLE);
	    	subTitle.setVisibility(View.VISIBLE);
		}

    	//listenerの設定
    	if (listener != null) {
	        // 左ボタンの設定
	    	ImageButton leftHeaderButton = (ImageButton)findViewById(R.id.header_btn_left);
	    	// Both header buttons share one listener, which tells them apart by view id
	    	// (header_btn_left or header_btn_right). When the listener is null, neither button is
	    	// set up here.
	    	leftHeaderButton.setBackgroundResource(R.drawable.selector_header_btn_back);
	    	leftHeaderButton.setOnClickListener(listener);
	    	leftHeaderButton.setVisibility(View.VISIBLE);

	        // 右ボタンの設定
	    	ImageButton rightHeaderButton = (ImageButton)findViewById(R.id.header_btn_right);
	    	rightHeaderButton.setBackgroundResource(R.drawable.selector_header_btn_top);
	    	rightHeaderButton.setOnClickListener(listener);
	    	rightHeaderButton.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * レイアウト開放
     */
    protected final void cleanupView(View view) {
        // Depth-first walk that drops image, progress, thumb and background drawables from a view
        // and from all of its descendants. Call it on the layout root when the screen is
        // destroyed.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
        	((SeekBar) view).setProgressDrawable(null);
        	((SeekBar) view).setThumb(null);
        } else if (view instanceof TextView) {
            ((TextView) view).setBackground(null);
        }

        view.setBackground(null);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            vg.setBackground(null);

            int childCount = vg.getChildCount();

            // childCount is read once; the loop does not add or remove children, so the count
            // stays valid.
            for (int i = 0; i < childCount; ++i) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    /**
     * 不正なデータダイアログを表示
     */
    protected void showDialogWithWrongDataMsg() {
    	// Sets both stored status values back to 0 and commits synchronously, so the reset is
    	// already stored when the top screen starts.
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();


		// dl statusをリセットする
		ed.putInt(DL_STATUS, 0);

		// enco statusをリセットする
		ed.putInt(EN_STATUS, 0);
		ed.commit();

    	// Opens TopActivity with isNotFile set to true. FLAG_ACTIVITY_CLEAR_TOP closes the screens
    	// above an existing TopActivity in the task, and finish closes this one as well.
    	Intent intent = new Intent(getApplicationContext(), TopActivity.class);
		intent.putExtra("isNotFile", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
