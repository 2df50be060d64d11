/*
 * Lists eight rounds of five stages with learned counts, word ranges and progress bars, and opens
 * the quiz, word list or voice setting screen for a chosen stage, round or the whole range. The
 * mode from the launching intent decides the header buttons, which rows can be tapped and which
 * screen a tap opens. onCreate turns per-stage database counts into percentages and wires the
 * views; setBar sizes the bars on first window focus, once widths exist. In POS mode the header
 * button and back key open chained dialogs whose buttons run the POS calls on a worker thread and
 * post the result, kept in mPosResCode, back to the UI thread.
 */
package com.alvodex.BW4002.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.common.GetPosErrorText;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.PosConnect;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements OnClickListener only for the header buttons; stage, round and all-range taps use
 * their own anonymous listeners created in onCreate.
 */
public class StageListActivity extends BaseActivity implements OnClickListener {

    private Log mLog = Log.getLog("StageListActivity");
    //ラウンド数、ステージ数、問題数
    final static int ROUND_NUM = 8;
    /**
     * Stages per round; with ROUND_NUM this gives 40 stage slots, addressed everywhere as round
     * index * 5 + stage index.
     */
    final static int ROUND_STAGE_NUM = 5;
    /**
     * Words in one stage: used for the range labels and as the upper cap on each stage's gray
     * count.
     */
    final static int STAGE_PROBLEM_NUM = 100;
    /**
     * Words in one round (5 stages of 100), used as the offset of a round's first word in the
     * range labels.
     */
    final static int ROUND_PROBLEM_NUM = 500;
    /**
     * Denominator for the overall percentages: 39 stages of 100 words plus a last stage of 102
     * gives 3900 + 102 = 4002.
     */
    final static int ALL_PROBLEM_NUM = 4002;

    /** ダイアログ番号（POS終了処理完了） */
    private static final int POS_END_DIALOG = 0;
    /** ダイアログ番号（進捗表示） */
    private static final int PROGRESS_DIALOG = 2;
    /** ダイアログ番号（POS失敗表示） */
    private static final int POS_FAILED_DIALOG = 3;
    /** ダイアログ番号（POS失敗原因詳細表示） */
    private static final int POS_CAUSE_DIALOG = 4;
    /** ダイアログ番号（POS終了時未アップロード有表示） */
    private static final int POS_UP_END_DIALOG = 5;
    /** ダイアログ番号（RBT） */
    private static final int POS_RBT_DIALOG = 6;

    //モード
    static final int PLAY_MODE_TEST = 0;
    /**
     * Mode values come from the intent extra in onCreate; word mode opens WordListActivity and
     * disables the round images and the all-range row.
     */
    static final int PLAY_MODE_WORD = 1;
    /**
     * Voice mode opens VoiceSettingActivity instead of TestSettingActivity but otherwise follows
     * the test-mode rules for enabling stages.
     */
    static final int PLAY_MODE_VOICE = 2;
    /**
     * POS mode enables all 40 stages whatever the login flag, hides the back button and turns the
     * right header button into logout, which starts the dialog chain.
     */
    static final int PLAY_MODE_POS = 3;

    //プロパティ
    private SoundEffectPlay mSound;
    /**
     * Sound ids loaded into mSound in onCreate; SE_TAP_03 plays on launch taps and SE_TAP_02 on
     * dialog buttons.
     */
    private static final int SE_TAP_02 = CommonDefinition.SE_TAP_02;
    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    /**
     * Activity reference kept for code inside anonymous listeners and worker threads, such as
     * database reads and the toasts posted from posUpLoad.
     */
    private Context mThis;
    /**
     * Set by the sound load callback; every play call checks it, so a tap made before loading
     * finishes is silent rather than playing an unloaded sound.
     */
    private boolean loadComplete;
    private int mMode = PLAY_MODE_TEST;
    /**
     * Created once at the end of onCreate and reused: each PROGRESS_DIALOG request swaps in fresh
     * content, and the worker result runnables cancel it.
     */
    private Dialog mProgressDialog;
    /**
     * Written on the worker thread and read on the UI thread in the posted runnables, in
     * showPosErrorDialog and in the failed and cause dialogs, which look up their texts by its
     * status.
     */
    private PosResponseCode mPosResCode = new PosResponseCode();
    /**
     * mPosPref holds the POS token, lockId and clearCount; mPrefLoginSuccess holds the login flag
     * read into isLoginSuccess.
     */
    private SharedPreferences mPosPref, mPrefLoginSuccess;
    /**
     * Outside POS mode this decides whether stages 3 to 40, the round images and the all-range row
     * can be tapped.
     */
    private boolean isLoginSuccess;
    
    //バーのレイアウト
    LinearLayout mBarRedLayout;
    /**
     * Filled in the onCreate stage loop at index round * 5 + stage and resized in setBar; they
     * stay null until onCreate has run that loop.
     */
    LinearLayout[] mStageColorBarLayout = new LinearLayout[CommonDefinition.STAGE_NUM];
    LinearLayout[] mStageGrayBarLayout = new LinearLayout[CommonDefinition.STAGE_NUM];
    
    //ステージ,全範囲の達成度
    private double mAllRangeBarColor = 0.0;
    /**
     * Overall percentages from 0 to 100: the color value counts learned words, the gray value
     * learned words plus the other counted state.
     */
    private double mAllRangeBarGray = 0.0;
    /**
     * Per-stage percentages, derived from the counts below and applied to the bars in setBar.
     */
    private double mStageBarColor[] = new double[CommonDefinition.STAGE_NUM];
    private double mStageBarGray[] = new double[CommonDefinition.STAGE_NUM];
    
    //ステージごとの学習済み数と学習範囲
    int mStageClearNumColor[] = new int[CommonDefinition.STAGE_NUM];
    int mStageClearNumGray[] = new int[CommonDefinition.STAGE_NUM];
    
    //多重クリックしないようにするためのフラグ
    private boolean isClick = false;
    /**
     * Makes setBar run only on the first focus gain: it scales each bar from its current width, so
     * a second run would shrink it again, for example 50% of a bar already at 50% leaves 25%.
     */
    private boolean isSetBar = false;
    
    //toastを使うためのハンドラ
    private Handler mToastHandler = new Handler(Looper.getMainLooper());

    /**
     * Result of the last POS step: sequenceNo records which step ran and status holds the status
     * string it returned. Each step overwrites both fields, so after a chain the object describes
     * the step that stopped it, or the final step if all passed.
     */
    private class PosResponseCode {

        /**
         * SEQUENCE_NO_NON means no step has run; showPosErrorDialog has no message for it and uses
         * the others to pick the error text for the step that failed.
         */
        static final int SEQUENCE_NO_NON = 0;
        static final int SEQUENCE_NO_LOGIN = 1;
        static final int SEQUENCE_NO_ACQUIRED = 2;
        static final int SEQUENCE_NO_EXAM = 3;
        static final int SEQUENCE_NO_RBT_LOCK_OFF = 4;
        static final int SEQUENCE_NO_LOGOUT = 5;

        /**
         * Starts as "0", so a new object counts as success until a step stores its own status.
         */
        String status = "0";
        int sequenceNo = SEQUENCE_NO_NON;
        /**
         * Set by posUpLoad and posLogout when the final status is null or empty; it picks the
         * alternate message in showPosErrorDialog.
         */
        boolean perthError = false;

        /**
         * Success needs both no perthError and a status equal to "0"; a null status fails through
         * the null check even when perthError was never set.
         */
        public boolean isSuccess() {
            return (!perthError && (status != null && status.equals("0")));
        }
    }

    /**
     * Builds the whole screen in one pass: reads the mode and login flag, picks header and stage
     * enablement, loads sounds, computes counts and percentages, then wires the all-range row, the
     * eight round images and the 40 stage buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 親クラス処理
        super.onCreate(savedInstanceState);
        // XMLレイアウトを指定
        setContentView(R.layout.stage_list);

        // Activityを保持（コンテキスト）
        mThis = this;
        // SharedPreferences取得
        mPosPref = getSharedPreferences("PosSettingsPreferences", MODE_PRIVATE);

        // extraの取得。モードを取得する。
        Intent intent = getIntent();
        // Expects the launching intent to carry extras; Intent.getExtras returns null when there
        // are none, and the next line would then fail.
        Bundle extra = intent.getExtras();
        // Bundle.getInt returns 0 when the key is missing, so a missing mode falls back to
        // PLAY_MODE_TEST.
        mMode = extra.getInt(getString(R.string.intent_extra_stage_list));
        // False only in POS mode; passed to getLearningState to choose which learning counts are
        // read.
        boolean isAll = (mMode != PLAY_MODE_POS);
        mPrefLoginSuccess = getSharedPreferences("ApplicationInfoPreferences", MODE_PRIVATE);
        // Holds per-stage clear flags keyed "local_stage1" to "local_stage40" and "pos_stage1" to
        // "pos_stage40", read for the all-range row and the round images.
        SharedPreferences pref = getSharedPreferences("round_clear_decision", MODE_PRIVATE);
        isLoginSuccess = mPrefLoginSuccess.getBoolean("pref_pos_login_success", false);

        //ビューの作成
        //ステージの有効，無効を格納する．trueが有効.
        boolean[] enabledStage;

        int headerTitle;
        int headerSubTitle;
        // Picks header texts and a 40-entry enablement array indexed by stage number minus one.
        // Outside POS the first two stages are always open and the other 38 follow isLoginSuccess;
        // POS opens all 40.
        switch (mMode) {
            case PLAY_MODE_TEST:
                headerTitle = R.string.header_title_contents_test;
                headerSubTitle = R.string.header_sub_title_contents_test;
                enabledStage = new boolean[]{true, true,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess};
                break;
            case PLAY_MODE_WORD:
                headerTitle = R.string.header_title_contents_word;
                headerSubTitle = R.string.header_sub_title_contents_word;
                enabledStage = new boolean[]{true, true,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess};
                break;
            case PLAY_MODE_VOICE:
                headerTitle = R.string.header_title_contents_voice;
                headerSubTitle = R.string.header_sub_title_contents_voice;
                enabledStage = new boolean[]{true, true,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess};
                break;
            case PLAY_MODE_POS:
                headerTitle = R.string.header_title_contents_pos_test;
                headerSubTitle = R.string.header_sub_title_contents_pos_test;
                enabledStage = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
                break;
            // Any unknown mode value gets the POS header texts but the login-gated enablement of
            // the other modes.
            default:
                headerTitle = R.string.header_title_contents_pos_test;
                headerSubTitle = R.string.header_sub_title_contents_pos_test;
                enabledStage = new boolean[]{true, true,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess, isLoginSuccess,
                        isLoginSuccess, isLoginSuccess, isLoginSuccess};
                break;
        }
        // The header is first set with no listener; TEST and VOICE set it again below with this
        // activity as listener, while WORD and POS wire their header buttons directly.
        setDefaultHeader(headerTitle, headerSubTitle, false, true, null);
        //辞書の時のヘッダーボタン
        switch (mMode) {
            // In word mode the left button finishes the activity and the right one opens
            // WordListActivity with selected number 0, both through onClick.
            case PLAY_MODE_WORD:
                ImageButton homeButton = (ImageButton) findViewById(R.id.header_btn_left);
                homeButton.setBackgroundResource(R.drawable.selector_header_btn_back);
                homeButton.setOnClickListener(this);
                homeButton.setVisibility(View.VISIBLE);
                ImageButton searchButton = (ImageButton) findViewById(R.id.header_btn_right);
                searchButton.setBackgroundResource(R.drawable.selector_header_btn_search);
                searchButton.setOnClickListener(this);
                searchButton.setVisibility(View.VISIBLE);
                break;
            // POS replaces the header with a logout button whose tap, in onClick, shows the end or
            // upload dialog depending on stored history.
            case PLAY_MODE_POS:
                // 「戻る」ボタン非表示
                ((ImageButton) findViewById(R.id.header_btn_left)).setVisibility(View.INVISIBLE);
                // ログアウトボタン表示
                ImageButton logoutButton = (ImageButton) findViewById(R.id.header_btn_right);
                logoutButton.setBackgroundResource(R.drawable.selector_btn_logout);
                logoutButton.setOnClickListener(this);
                logoutButton.setVisibility(View.VISIBLE);
                break;
            default:
                setDefaultHeader(headerTitle, headerSubTitle, false, true, this);
                break;
        }

        // Create & load SE.
        if (mSettingPlaySoundEffect) {
            mSound = new SoundEffectPlay(this, 2);
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                }
            });
            // Loads both tap sounds; the completion listener above flips loadComplete when they
            // are ready.
            mSound.load(SE_TAP_02, SE_TAP_03);
        }

        //各ステージの達成度のパーセンテージを取得
        int [][] clearNum = DatabaseReadAccesser.getLearningState(this, isAll);
        for (int j = 0; j < mStageClearNumColor.length; j++) {
            //そのステージ範囲での学習済み数
            mStageClearNumColor[j] = clearNum[j][1];
            //そのステージ範囲で未学習以外の数
            mStageClearNumGray[j] = clearNum[j][1] + clearNum[j][0];
            // Caps the gray count at 100 so a bar never passes full width, for example 70 learned
            // plus 40 others gives 110, stored as 100.
            if (mStageClearNumGray[j] > STAGE_PROBLEM_NUM) {
                mStageClearNumGray[j] = STAGE_PROBLEM_NUM;
            }
        }
        
        //達成度を取得
        double clearCount = 0, clearCountGray = 0;
        // Sums kept as doubles so the overall percentages below use real division instead of
        // integer division.
        for (int i = 0; i < mStageClearNumColor.length; i++) {
            clearCount = clearCount + mStageClearNumColor[i];
        }
        for (int i = 0; i < mStageClearNumGray.length; i++) {
            clearCountGray = clearCountGray + mStageClearNumGray[i];
        }
        // Integer arithmetic runs before assigning to double, so each stage percentage is a whole
        // number. For the 102-word last stage (index 39), 51 learned gives 5100 / 102 = 50; for
        // the others dividing by 100 after multiplying by 100 leaves the count itself as the
        // percent.
        for (int i = 0; i < CommonDefinition.STAGE_NUM; i++) {
            if (i == 39) {
                mStageBarColor[i] = mStageClearNumColor[i]*100/102;
                mStageBarGray[i] = mStageClearNumGray[i]*100/102;
            } else {
                mStageBarColor[i] = mStageClearNumColor[i]*100/100;
                mStageBarGray[i] = mStageClearNumGray[i]*100/100;
            }
        }
        // Real division over 4002, for example 2001 learned gives 200100 / 4002 = 50.0, shown as
        // "50.0" by the rate text below.
        mAllRangeBarColor = clearCount*100/ALL_PROBLEM_NUM;
        mAllRangeBarGray = clearCountGray*100/ALL_PROBLEM_NUM;

        //全範囲選択ボタンの活性化
        boolean roundCheckResult = true;
        // Only test mode requires every stage's local clear flag before enabling the all-range
        // row; the loop stops at the first false flag, and other modes keep the initial true.
        if (mMode == PLAY_MODE_TEST) {
            for (int i = 0; i < CommonDefinition.STAGE_NUM; i++) {
                roundCheckResult = pref.getBoolean("local_stage" + (i + 1), false);
                if (!roundCheckResult) {
                    roundCheckResult = false;
                    break;
                }
            }
        }
        
        ////全範囲
        //学習済み数
        TextView clearNumText = (TextView) findViewById(R.id.stage_list_clear_count);
        // Four-digit zero padding, for example 37 learned is shown as "0037".
        clearNumText.setText(String.format("%1$04d", (int)clearCount));
        clearNumText = (TextView) findViewById(R.id.stage_list_clear_rate);
        //学習済み率
        clearNumText.setText(String.format("%.1f",mAllRangeBarColor));
        // This layout is the all-range row; its click listener, when attached, launches with
        // selected number 0 and SELECT_ALL_RANGE.
        LinearLayout allRoundLayout = (LinearLayout) findViewById(R.id.stage_list_all_round);
        //全範囲選択ボタンの活性化
        if ((mMode != PLAY_MODE_WORD) && (roundCheckResult)) {
            if (mMode != PLAY_MODE_POS) {
                if (!isLoginSuccess) {
                    allRoundLayout.setEnabled(false);
                } else {
                    // Sets isClick before starting the next screen so a second tap during the
                    // transition is dropped; onResume clears it when the user comes back.
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isClick) {
                                return;
                            }
                            isClick = true;

                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.intent_extra_selected_num), 0);
                            intent.putExtra("select_range", CommonDefinition.SELECT_ALL_RANGE);
                            if (loadComplete && mSettingPlaySoundEffect) {
                                mSound.play(SE_TAP_03);
                            }

                            // Chooses the target screen by mode; TEST and POS share
                            // TestSettingActivity and also pass the mode back on, while VOICE goes
                            // to VoiceSettingActivity without the mode extra.
                            switch(mMode)
                            {
                                //検索ボタンなども含む
                                case PLAY_MODE_WORD:
                                    intent.setClass(getApplicationContext(), WordListActivity.class);
                                    startActivity(intent);
                                    break;
                                //クイズと音声の設定が一緒
                                case PLAY_MODE_TEST:
                                case PLAY_MODE_POS:
                                    // Sends the per-stage learned counts along with the range so
                                    // the settings screen receives them.
                                    intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                    intent.setClass(getApplicationContext(), TestSettingActivity.class);
                                    intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
                                    startActivity(intent);
                                    break;
                                //音声だけ違う
                                case PLAY_MODE_VOICE:
                                    intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                    intent.setClass(getApplicationContext(), VoiceSettingActivity.class);
                                    startActivity(intent);
                                    break;

                            }
                        }
                    };
                    allRoundLayout.setOnClickListener(onClickListener);
                }
            } else {
                // Same launch logic as the branch above, attached without any login check because
                // POS mode does not require the login flag.
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClick) {
                            return;
                        }
                        isClick = true;

                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.intent_extra_selected_num), 0);
                        intent.putExtra("select_range", CommonDefinition.SELECT_ALL_RANGE);
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_03);
                        }

                        switch(mMode)
                        {
                            //検索ボタンなども含む
                            case PLAY_MODE_WORD:
                                intent.setClass(getApplicationContext(), WordListActivity.class);
                                startActivity(intent);
                                break;
                            //クイズと音声の設定が一緒
                            case PLAY_MODE_TEST:
                            case PLAY_MODE_POS:
                                intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                intent.setClass(getApplicationContext(), TestSettingActivity.class);
                                intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
                                startActivity(intent);
                                break;
                            case PLAY_MODE_VOICE:
                                intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                intent.setClass(getApplicationContext(), VoiceSettingActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                };
                allRoundLayout.setOnClickListener(onClickListener);
            }
        } else {
            // With no listener attached and the layout disabled, the all-range row cannot be
            // tapped.
            allRoundLayout.setEnabled(false);
        }

        ////各ラウンド，ステージのIDを用意
        int [] roundLayoutIdList = {
                R.id.stage_list_round_1, R.id.stage_list_round_2,
                R.id.stage_list_round_3, R.id.stage_list_round_4,
                R.id.stage_list_round_5, R.id.stage_list_round_6,
                R.id.stage_list_round_7, R.id.stage_list_round_8
        };
        // Stage layout ids reused inside every round: the loop below searches them in roundLayout,
        // so the same id yields a different stage per round.
        int [] stageLayoutIdList = {
                R.id.stage_list_stage_1, R.id.stage_list_stage_2,
                R.id.stage_list_stage_3, R.id.stage_list_stage_4,
                R.id.stage_list_stage_5
        };

        //ステージボタンの画像idを用意.
        int [] stageImg = new int[] {
                R.drawable.ic_stage01, R.drawable.ic_stage02, R.drawable.ic_stage03, R.drawable.ic_stage04, R.drawable.ic_stage05,
                R.drawable.ic_stage06, R.drawable.ic_stage07, R.drawable.ic_stage08, R.drawable.ic_stage09, R.drawable.ic_stage10,
                R.drawable.ic_stage11, R.drawable.ic_stage12, R.drawable.ic_stage13, R.drawable.ic_stage14, R.drawable.ic_stage15,
                R.drawable.ic_stage16, R.drawable.ic_stage17, R.drawable.ic_stage18, R.drawable.ic_stage19, R.drawable.ic_stage20,
                R.drawable.ic_stage21, R.drawable.ic_stage22, R.drawable.ic_stage23, R.drawable.ic_stage24, R.drawable.ic_stage25,
                R.drawable.ic_stage26, R.drawable.ic_stage27, R.drawable.ic_stage28, R.drawable.ic_stage29, R.drawable.ic_stage30,
                R.drawable.ic_stage31, R.drawable.ic_stage32, R.drawable.ic_stage33, R.drawable.ic_stage34, R.drawable.ic_stage35,
                R.drawable.ic_stage36, R.drawable.ic_stage37, R.drawable.ic_stage38, R.drawable.ic_stage39, R.drawable.ic_stage40
        };

        ////各ラウンドの画像idを用意
        int [] roundImg;
        // One flag per round; TEST and POS set a round's flag false when the user is logged in and
        // any of its five stages lacks its clear flag.
        Boolean[] roundCheck = new Boolean[]{ true, true, true, true, true, true, true, true };
        // Chooses round images. Word mode uses one of two image sets by login state; TEST and POS
        // start from the btn_round set and, when logged in, swap in the img_round image for each
        // round not yet cleared; other modes keep the btn_round set.
        switch (mMode) {
            case PLAY_MODE_WORD:
                if (isLoginSuccess) {
                    roundImg = new int[]{
                            R.drawable.img_round_1, R.drawable.img_round_2, R.drawable.img_round_3, R.drawable.img_round_4,
                            R.drawable.img_round_5, R.drawable.img_round_6, R.drawable.img_round_7, R.drawable.img_round_8
                    };
                } else {
                    roundImg = new int[]{
                            R.drawable.btn_round1, R.drawable.btn_round2, R.drawable.btn_round3, R.drawable.btn_round4,
                            R.drawable.btn_round5, R.drawable.btn_round6, R.drawable.btn_round7, R.drawable.btn_round8
                    };
                }
                break;
            case PLAY_MODE_TEST:
            case PLAY_MODE_POS:
                roundImg = new int[]{
                        R.drawable.btn_round1, R.drawable.btn_round2, R.drawable.btn_round3, R.drawable.btn_round4,
                        R.drawable.btn_round5, R.drawable.btn_round6, R.drawable.btn_round7, R.drawable.btn_round8
                };
                if (isLoginSuccess) {
                    int[] negativeRoundImg = new int[]{
                            R.drawable.img_round_1, R.drawable.img_round_2, R.drawable.img_round_3, R.drawable.img_round_4,
                            R.drawable.img_round_5, R.drawable.img_round_6, R.drawable.img_round_7, R.drawable.img_round_8
                    };

                    // Round i covers stage keys i * 5 + 1 to i * 5 + 5, for example i = 2 checks
                    // stages 11 to 15; POS reads the pos_stage keys and TEST the local_stage keys.
                    for (int i = 0; i < 8; i++) {
                        boolean roundClear = true;
                        if (mMode == PLAY_MODE_POS) {
                            for (int j = i * 5; j < (i * 5) + 5; j++) {
                                if (!pref.getBoolean("pos_stage" + (j + 1), false)) {
                                    roundClear = false;
                                    break;
                                }
                            }
                        } else {
                            for (int j = i * 5; j < (i * 5) + 5; j++) {
                                if (!pref.getBoolean("local_stage" + (j + 1), false)) {
                                    roundClear = false;
                                    break;
                                }
                            }
                        }
                        if (!roundClear) {
                            roundCheck[i] = false;
                            roundImg[i] = negativeRoundImg[i];
                        }
                    }
                }
                break;
            default:
                roundImg = new int[]{
                        R.drawable.btn_round1, R.drawable.btn_round2, R.drawable.btn_round3, R.drawable.btn_round4,
                        R.drawable.btn_round5, R.drawable.btn_round6, R.drawable.btn_round7, R.drawable.btn_round8
                };
                break;
        }

        ////ビューを取得
        for(int i = 0; i < ROUND_NUM; i++) {
            //ラウンドを指定
            LinearLayout roundLayout = (LinearLayout) findViewById(roundLayoutIdList[i]);
            //そのラウンドの画像を指定
            ImageView roundImage = (ImageView) roundLayout.findViewById(R.id.stage_list_round_img);
            // Round images are set before enablement is decided, so a disabled round still shows
            // its image.
            roundImage.setImageResource(roundImg[i]);

            // Word mode disables every round image. In other modes a round with its flag true
            // becomes clickable in POS or when logged in, and is disabled otherwise; a round with
            // its flag false gets no listener and keeps its default enabled state.
            if (mMode == PLAY_MODE_WORD) {
                roundImage.setEnabled(false);
            } else {
                if (roundCheck[i]) {
                    if ((mMode == PLAY_MODE_POS) || (isLoginSuccess)) {
                        roundImage.setEnabled(true);
                        // The tag carries the 1-based round number, read back in the listener with
                        // Integer.parseInt on its string form.
                        roundImage.setTag(i + 1);
                        roundImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isClick) {
                                    return;
                                }
                                isClick = true;

                                // Gives the round number 1 to 8 sent as the selected number with
                                // SELECT_ROUND_RANGE.
                                int roundNum = Integer.parseInt(v.getTag().toString());
                                Intent intent = new Intent();
                                intent.putExtra(getString(R.string.intent_extra_selected_num), roundNum);
                                intent.putExtra("select_range", CommonDefinition.SELECT_ROUND_RANGE);
                                if (loadComplete && mSettingPlaySoundEffect) {
                                    mSound.play(SE_TAP_03);
                                }

                                switch (mMode) {
                                    //検索ボタンなども含む
                                    case PLAY_MODE_WORD:
                                        intent.setClass(getApplicationContext(), WordListActivity.class);
                                        startActivity(intent);
                                        break;
                                    //クイズと音声の設定が一緒
                                    case PLAY_MODE_TEST:
                                    case PLAY_MODE_POS:
                                        intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                        intent.setClass(getApplicationContext(), TestSettingActivity.class);
                                        intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
                                        startActivity(intent);
                                        break;
                                    //音声だけ違う
                                    case PLAY_MODE_VOICE:
                                        intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                        intent.setClass(getApplicationContext(), VoiceSettingActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                    } else {
                        roundImage.setEnabled(false);
                    }
                }
            }

            //各ラウンド内のステージビューを指定
            for(int j = 0; j < ROUND_STAGE_NUM; j++) {
                // Looks the stage layout up inside this round's container, since the stage ids
                // repeat in every round.
                LinearLayout stageLayout = (LinearLayout) roundLayout.findViewById(stageLayoutIdList[j]);

                //ステージのボタン部を指定
                LinearLayout stageButton = (LinearLayout)stageLayout.findViewById(R.id.stage_list_stage_layout);

                //バーの部分を指定
                LinearLayout barLayout = (LinearLayout)stageLayout.findViewById(R.id.stage_list_stage_bar_layout);
                LinearLayout barLayoutGray = (LinearLayout)stageLayout.findViewById(R.id.stage_list_stage_bar_gray_layout);
                // Flattens round and stage into one index, for example round index 1 and stage
                // index 2 give 2 + 5 = 7.
                mStageColorBarLayout[j+i*5] = barLayout;
                mStageGrayBarLayout[j+i*5] = barLayoutGray;

                //範囲のテキストを取得
                TextView stageRange = (TextView) stageLayout.findViewById(R.id.stage_list_stage_range_text);
                int addText = 0;
                //最後のステージだけ2語追加
                if (i == 7 && j == 4) {
                    TextView stageRangeMax = (TextView) stageLayout.findViewById(R.id.stage_list_stage_learned_max);
                    stageRangeMax.setText("／102語");
                    addText = 2;
                }
                // Start is 500 * i + 100 * j + 1 and end is start + 99 + addText; round index 1,
                // stage index 2 gives "0601 - 0700", and the last stage gives "3901 - 4002".
                stageRange.setText(String.format("%1$04d", (ROUND_PROBLEM_NUM*i)+(STAGE_PROBLEM_NUM*j) + 1) + " - " + String.format("%1$04d", (ROUND_PROBLEM_NUM*i)+(STAGE_PROBLEM_NUM*j) + 1 + STAGE_PROBLEM_NUM - 1 + addText));

                //学習済み数を指定
                TextView stageLearnedCount = (TextView) stageLayout.findViewById(R.id.stage_list_stage_learned_count);
                // Three-digit zero padding, for example 7 learned is shown as "007".
                stageLearnedCount.setText(String.format("%1$03d", mStageClearNumColor[j + (i * 5)]));

                //ステージの画像を取得
                ImageView stageImageView = (ImageView) stageLayout.findViewById(R.id.stage_list_stage_no_img);
                // Stage images are indexed by the flattened stage index, so stageImg needs all 40
                // entries in order.
                stageImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), stageImg[j + (i * 5)], null) );

                // Enabled stages get a listener and a 1-based stage number tag from 1 to 40, sent
                // as the selected number with SELECT_STAGE_RANGE; disabled stages get no listener.
                if (enabledStage[j + (i * 5)]) {
                    stageButton.setTag(j + (i * 5) + 1);
                    stageButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isClick) {
                                return;
                            }
                            isClick = true;

                            Intent intent = new Intent();
                            // Reads the stage number from the tapped view's tag rather than
                            // capturing the loop variables.
                            intent.putExtra(getString(R.string.intent_extra_selected_num), Integer.parseInt(view.getTag().toString()));
                            intent.putExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
                            if (loadComplete && mSettingPlaySoundEffect) {
                                mSound.play(SE_TAP_03);
                            }

                            switch (mMode) {
                                //検索ボタンなども含む
                                case PLAY_MODE_WORD:
                                    intent.setClass(getApplicationContext(), WordListActivity.class);
                                    startActivity(intent);
                                    break;
                                //クイズと音声の設定が一緒
                                case PLAY_MODE_TEST:
                                case PLAY_MODE_POS:
                                    intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                    intent.setClass(getApplicationContext(), TestSettingActivity.class);
                                    intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
                                    startActivity(intent);
                                    break;
                                //音声だけ違う
                                case PLAY_MODE_VOICE:
                                    intent.putExtra("Sum_Untrained", mStageClearNumColor);
                                    intent.setClass(getApplicationContext(), VoiceSettingActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
                } else {
                    stageButton.setEnabled(false);
                }
            }
        }

        // 進捗ダイアログの生成
        mProgressDialog = new Dialog(this, R.style.DialogFullscreen);
        // Hardware volume keys adjust the music stream while this dialog is on top.
        mProgressDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Bars are sized here instead of in onCreate because views have zero width until layout has
     * run; the first focus gain comes after layout.
     */
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isSetBar) {
          //レイアウトのサイズをロード後に取得しないとバーの幅が取れない
          setBar();
          isSetBar = true;
        }
    }
    
    /**
     * Sets each bar's width to its laid-out width times its percentage over 100, so the full-width
     * bar stands for 100%.
     */
    void setBar() {
        //バーの設定　赤バー
        mBarRedLayout = (LinearLayout) findViewById(R.id.bar_red_layout);
        ViewGroup.LayoutParams params = mBarRedLayout.getLayoutParams();
        // width - width * (100 - p) / 100 equals width * p / 100; for a 300-pixel bar at 25% this
        // gives 300 - 225 = 75.
        params.width = (int) (mBarRedLayout.getWidth() - (mBarRedLayout.getWidth() * ((double)(100 - mAllRangeBarColor)/100)));
        mBarRedLayout.setLayoutParams(params);
        
        //灰色バー
        LinearLayout barGrayLayout = (LinearLayout) findViewById(R.id.bar_gray_layout);
        ViewGroup.LayoutParams params1 = barGrayLayout.getLayoutParams();
        params1.width = (int) (barGrayLayout.getWidth() - (barGrayLayout.getWidth() * ((double)(100 -mAllRangeBarGray)/100)));
        barGrayLayout.setLayoutParams(params1);
        
        //ステージごとの設定
        for (int i = 0; i < CommonDefinition.STAGE_NUM; i++) {
            //赤
            params = mStageColorBarLayout[i].getLayoutParams();
            // The same scaling per stage, using the stage percentages from onCreate that are
            // already whole numbers.
            params.width = (int) (mStageColorBarLayout[i].getWidth() - (mStageColorBarLayout[i].getWidth() *  ((double)(100 - mStageBarColor[i])/100)));
            mStageColorBarLayout[i].setLayoutParams(params);
            //灰色
            params1 = mStageGrayBarLayout[i].getLayoutParams();
            // Here the division applies after the multiplication rather than inside the cast,
            // which gives the same width as the red bar formula.
            params1.width = (int) (mStageGrayBarLayout[i].getWidth() - (mStageGrayBarLayout[i].getWidth() *  (double)(100 - mStageBarGray[i])/100));
            mStageGrayBarLayout[i].setLayoutParams(params1);
        }
    }
    
    /**
     * Builds and shows an error dialog for a failed POS step: sequenceNo picks the step's message
     * and perthError picks the alternate text for that step. Returns the dialog, or null when no
     * result object is given.
     */
    private Dialog showPosErrorDialog(PosResponseCode posResCode) {
        Dialog dialog = null;

        if (posResCode != null) {
            int message = 0;
            // Step values other than the five listed leave message at 0 before it is passed to
            // setText.
            switch (posResCode.sequenceNo) {
                case PosResponseCode.SEQUENCE_NO_LOGIN:
                    message = (!posResCode.perthError) ? R.string.dialog_pos_error_login : R.string.dialog_pos_purse_error_login;
                    break;
                case PosResponseCode.SEQUENCE_NO_ACQUIRED:
                    message = (!posResCode.perthError) ? R.string.dialog_pos_error_acquired : R.string.dialog_pos_purse_error_acquired;
                    break;
                case PosResponseCode.SEQUENCE_NO_EXAM:
                    message = (!posResCode.perthError) ? R.string.dialog_pos_error_exam : R.string.dialog_pos_purse_error_exam;
                    break;
                case PosResponseCode.SEQUENCE_NO_RBT_LOCK_OFF:
                    message = (!posResCode.perthError) ? R.string.dialog_pos_error_rbt_lock_off : R.string.dialog_pos_purse_error_rbt_lock_off;
                    break;
                case PosResponseCode.SEQUENCE_NO_LOGOUT:
                    message = (!posResCode.perthError) ? R.string.dialog_pos_error_logout : R.string.dialog_pos_purse_error_logout;
                    break;
                default:
                    break;
            }
            
            // 表示
            LayoutInflater factory = LayoutInflater.from(this);
            // Inflated with no parent because the view becomes the dialog's whole content below.
            final View view = factory.inflate(R.layout.pos_error_dialog, null);
            TextView textViewDialogMessage = (TextView) view.findViewById(R.id.text_dialog_message);
            textViewDialogMessage.setText(message);
            
            dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The anonymous listener can only capture effectively final locals, and dialog is
            // assigned twice, so a final copy is made for the No button.
            final Dialog finalDialog = dialog;

            dialog.setContentView(view);
            // The dialog is wrapped in a CustomDialogFragment and shown through the support
            // fragment manager under its own tag.
            final CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(dialog);
            customDialogFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            customDialogFragment.show(getSupportFragmentManager(), "POS_ERROR_DIALOG");

            // 「はい」ボタン
            Button btnYes = (Button) dialog.findViewById(R.id.pos_yes_button);
            btnYes.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (loadComplete && mSettingPlaySoundEffect) {
                        mSound.play(SE_TAP_02);
                    }

                    // Yes closes the whole screen, not only the dialog.
                    StageListActivity.this.finish();
                }
            });
            
            // 「いいえ」ボタン
            Button btnNo = (Button) dialog.findViewById(R.id.pos_no_button);
            btnNo.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (loadComplete && mSettingPlaySoundEffect) {
                        mSound.play(SE_TAP_02);
                    }

                    // No only cancels the dialog and leaves the screen open.
                    finalDialog.cancel();
                }
            });
        }
        
        return dialog;
    }

    /**
     * Builds and shows the dialog for one id and always returns null. The dialogs chain: END runs
     * login, lock-off and logout; UP_END uploads and then shows END; FAILED leads to CAUSE, to
     * RBT, or back to END or UP_END; CAUSE returns to FAILED.
     */
    private Dialog showCustomDialog(int dialogId) {
        Dialog dialog;
        LayoutInflater factory;
        switch (dialogId) {
            case POS_END_DIALOG:
                // ダイアログ表示
                factory = LayoutInflater.from(this);
                final View v = factory.inflate(R.layout.pos_dialog_end, null);

                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.setContentView(v);
                // Final copy so the worker's posted runnable can cancel this dialog once the POS
                // calls finish.
                final Dialog dialogE = dialog;

                CustomDialogFragment customDialogFragmentEnd = CustomDialogFragment.newInstance(dialog);
                customDialogFragmentEnd.show(getSupportFragmentManager(), "POS_END_DIALOG");
                
                // 「トップに戻る」ボタンのクリックイベント
                Button btnTop = (Button) dialog.findViewById(R.id.pos_top_button);
                btnTop.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // SE
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // 進捗ダイアログ表示
                        showCustomDialog(PROGRESS_DIALOG);
    
                        // ログイン、LOCKOFF、ログアウト処理を直列で実行
                        final Handler handler = new Handler(Looper.myLooper());
                        // The POS calls run on a separate thread; the UI is touched only inside
                        // handler.post.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh result object per attempt so an earlier attempt's status
                                // cannot be mistaken for this one.
                                mPosResCode = new PosResponseCode();
    
                                // 接続先設定
                                PosConnect pos = new PosConnect();
                                
                                // ログイン
                                Context context = getApplicationContext();
                                // 復号化
                                String uId = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_id_key), "");
                                String uPass = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_pw_key), "");
                                // The response is a raw Map; a missing "status" entry gives null,
                                // which isSuccess treats as failure.
                                Map busResult = pos.login(uId, uPass);
                                String status = (String) busResult.get("status");
                                mPosResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGIN;
                                mPosResCode.status = status;
                                // POS処理結果取得
                                if (mPosResCode != null && mPosResCode.isSuccess()) {
                                    SharedPreferences.Editor editor = mPosPref.edit();
                                    editor.putString("token", (String) busResult.get("token"));
                                    // The token is written before posLogout runs, since posLogout
                                    // reads it back from the same preferences.
                                    editor.commit();
    
                                    // LOCKOFF、ログアウト
                                    mPosResCode = posLogout();
                                }
                                
                                // 進捗ダイアログ閉じる
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both dialogs are closed first; then success finishes the
                                        // screen and failure shows the error dialog for the step
                                        // held in mPosResCode.
                                        mProgressDialog.cancel();
                                        dialogE.cancel();
                                        
                                        // POS処理成功
                                        if (mPosResCode != null && mPosResCode.isSuccess()) {
                                            // POS画面終了
                                            StageListActivity.this.finish();
                                        // POS処理失敗
                                        } else {
                                            // エラーダイアログ表示
                                            showPosErrorDialog(mPosResCode);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });
                
                break;
            // Reuses the single progress dialog: new content each time, outside touches ignored,
            // and a key listener returning true that consumes every key including back, so only
            // the worker's posted runnables close it.
            case PROGRESS_DIALOG:
                // ダイアログ表示
                factory = LayoutInflater.from(this);
                final View viewP = factory.inflate(R.layout.progress_dialog, null);

                // 作成済みのdialog中身だけ差し替え
                mProgressDialog.setContentView(viewP);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                CustomDialogFragment.newInstance(mProgressDialog).show(getSupportFragmentManager(), "PROGRESS＿DIALOG");

                break;
            // Offers the upload when stored history exists; on dismiss the header_btn_left view is
            // made clickable.
            case POS_UP_END_DIALOG:
                // ダイアログ表示
                factory = LayoutInflater.from(this);
                final View viewUE = factory.inflate(R.layout.pos_dialog_end_upload, null);

                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.setContentView(viewUE);
                final Dialog dialogUE = dialog;

                CustomDialogFragment customDialogFragmentUpEnd = CustomDialogFragment.newInstance(dialog);
                customDialogFragmentUpEnd.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ImageButton logoutButton = (ImageButton) findViewById(R.id.header_btn_left);
                        logoutButton.setClickable(true);
                    }
                });
                customDialogFragmentUpEnd.show(getSupportFragmentManager(), "POS_UP_NO_END_DIALOG");

                // pos_yes_buttonのクリックイベント
                Button btnUETop = (Button) dialog.findViewById(R.id.pos_yes_button);
                btnUETop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SE
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // 進捗ダイアログ表示
                        showCustomDialog(PROGRESS_DIALOG);

                        // アップロード処理を別スレッドで実行
                        final Handler handler = new Handler(Looper.myLooper());
                        // posUpLoad runs the full login and upload chain on this thread; its
                        // result is read back on the UI thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // アップロード処理
                                mPosResCode = posUpLoad();

                                // 進捗ダイアログ閉じる
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.cancel();
                                        dialogUE.cancel();

                                        // On success clearCount is reset to 0 and the END dialog
                                        // follows, so the user still goes through the login,
                                        // lock-off and logout round; on failure the error dialog
                                        // is shown.
                                        if (mPosResCode != null && mPosResCode.isSuccess()) {
                                            mPosPref = getSharedPreferences("PosSettingsPreferences", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = mPosPref.edit();
                                            editor.putInt("clearCount", 0);
                                            editor.commit();

                                            // 完了
                                            showCustomDialog(POS_END_DIALOG);
                                        } else {
                                            // エラーダイアログ表示
                                            showPosErrorDialog(mPosResCode);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });

                // pos_no_buttonのクリックイベント
                Button btnUECause = (Button) dialog.findViewById(R.id.pos_no_button);
                // The No button only closes this dialog without uploading.
                btnUECause.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        dialogUE.cancel();
                    }
                });

                break;
            // Failure dialog whose title and subtitle are looked up by mPosResCode.status; an
            // unknown status shows the generic title with the raw status on a second line and the
            // generic subtitle.
            case POS_FAILED_DIALOG:
                // ダイアログ表示
                factory = LayoutInflater.from(this);
                final View viewF = factory.inflate(R.layout.pos_dialog_failed, null);

                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.setContentView(viewF);
                final Dialog dialogF = dialog;

                CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(dialog);
                customDialogFragment.show(getSupportFragmentManager(), "POS_FAILED_DIALOG");
                
                // 「タイトル」を設定
                TextView txtFTitle = (TextView) dialog.findViewById(R.id.pos_failed_dialog_title);
                Integer titleId = GetPosErrorText.posErrorTitle().get(mPosResCode.status);
                if (titleId != null) {
                    txtFTitle.setText(getString(titleId));
                } else {
                    String unknownTitle = getString(R.string.pos_error_title_unknown)
                            + "\n"
                            + mPosResCode.status;
                    txtFTitle.setText(unknownTitle);
                }

                // 「サブタイトル」を設定
                TextView txtFSubTitle = (TextView) dialog.findViewById(R.id.pos_failed_dialog_sub_title);
                Integer subTitleId = GetPosErrorText.posErrorSubTitle().get(mPosResCode.status);
                if (subTitleId != null) {
                    txtFSubTitle.setText(getString(subTitleId));
                } else {
                    txtFSubTitle.setText(getString(R.string.pos_error_subtitle_unknown));
                }

                // 「もう一回」ボタンのクリックイベント処理
                Button btnReTry = (Button) dialog.findViewById(R.id.pos_retry_button);
                // Retry follows the same history check as the logout button: END when no history
                // is stored, UP_END otherwise.
                btnReTry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // 履歴データの有無で表示するダイアログを切り替え
                        ArrayList<Map<String, String>> history = DatabaseReadAccesser.getHistoryData(mThis);
                        if (history.isEmpty()) {
                            showCustomDialog(POS_END_DIALOG);
                        } else {
                            showCustomDialog(POS_UP_END_DIALOG);
                        }

                        dialogF.cancel();
                    }
                });

                // 「戻る」ボタンのクリックイベント処理
                Button btnRePosClose = (Button) dialog.findViewById(R.id.pos_close_button);
                // Back closes this dialog and opens the RBT dialog instead.
                btnRePosClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "戻る"ボタン
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        dialogF.cancel();

                        // RBTダイアログ表示
                        showCustomDialog(POS_RBT_DIALOG);
                    }
                });

                // 「原因と対処」ボタンのクリックイベント処理
                Button btnCause = (Button) dialog.findViewById(R.id.pos_cause_button);
                btnCause.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // Opens the cause dialog for the same status, which returns here through
                        // its own back button.
                        showCustomDialog(POS_CAUSE_DIALOG);
                        dialogF.cancel();
                    }
                });

                break;
            // Explains the current status: cause and measure texts come from lookup maps keyed by
            // status, with generic texts, and the raw status for the cause, when the status has no
            // entry.
            case POS_CAUSE_DIALOG:
                // カスタムウィンドウロード
                LayoutInflater factoryC = LayoutInflater.from(this);
                View viewC = factoryC.inflate(R.layout.pos_dialog_cause, null);

                // 表示
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.setContentView(viewC);
                final Dialog dialogC = dialog;

                CustomDialogFragment.newInstance(dialog).show(getSupportFragmentManager(), "POS_CAUSE_DIALOG");

                // 「考えられる原因」表示
                Integer stringCode = GetPosErrorText.posCauseMessage().get(mPosResCode.status);
                if (stringCode != null) {
                    TextView txtCause = (TextView) dialog.findViewById(R.id.pos_cause_message);
                    // The Integer resource id is unboxed into setText(int), which loads the string
                    // resource.
                    txtCause.setText(stringCode);
                } else {
                    TextView txtCause = (TextView) dialog.findViewById(R.id.pos_cause_message);
                    String xmlText = getString(R.string.pos_error_cause_unknown)
                            + "\n"
                            + mPosResCode.status;
                    txtCause.setText(xmlText);
                }

                // 「対応方法」表示
                stringCode = GetPosErrorText.posMeasureMessage().get(mPosResCode.status);
                if (stringCode != null) {
                    TextView txtMeasure = (TextView) dialog.findViewById(R.id.pos_measure_message);
                    txtMeasure.setText(stringCode);
                } else {
                    TextView txtCause = (TextView) dialog.findViewById(R.id.pos_measure_message);
                    txtCause.setText(R.string.pos_error_measure_unknown);
                }

                // 「前画面に戻る」ボタンのクリックイベント処理
                Button btnCauseBack = (Button) dialog.findViewById(R.id.pos_cause_close_button);
                btnCauseBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // 表示
                        dialogC.cancel();
                        // Reopening FAILED reads mPosResCode again, so it shows the same status as
                        // before.
                        showCustomDialog(POS_FAILED_DIALOG);
                    }
                });

                break;

            // Offers lock-off and logout; on dismiss the header_btn_left view is made clickable.
            case POS_RBT_DIALOG:
                // カスタムウィンドウロード
                LayoutInflater factoryD = LayoutInflater.from(this);
                View viewRBT = factoryD.inflate(R.layout.pos_dialog_rbt, null);

                // 表示
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.setContentView(viewRBT);
                final Dialog dialogD = dialog;

                CustomDialogFragment customDialogFragmentRBT = CustomDialogFragment.newInstance(dialog);
                customDialogFragmentRBT.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ImageButton logoutButton = (ImageButton) findViewById(R.id.header_btn_left);
                        logoutButton.setClickable(true);
                    }
                });
                customDialogFragmentRBT.show(getSupportFragmentManager(), "RBT_DIALOG");

                // pos_yes_buttonのクリックイベント
                Button btnRBTTop = (Button) dialog.findViewById(R.id.pos_yes_button);
                btnRBTTop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SE
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        // 進捗ダイアログ表示
                        showCustomDialog(PROGRESS_DIALOG);

                        // LOCKOFF、ログアウト処理を直列で実行
                        final Handler handler = new Handler(Looper.myLooper());
                        // posLogout runs here; its result is stored but not checked before moving
                        // on.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // ログアウト処理
                                mPosResCode = posLogout();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.cancel();
                                        dialogD.cancel();

                                        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if TopActivity is already
                                        // in the task the activities above it, this one included,
                                        // are finished; this happens whether or not logout
                                        // succeeded.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });

                // pos_no_buttonのクリックイベント
                Button btnRBTCause = (Button) dialog.findViewById(R.id.pos_no_button);
                // The No button only closes this dialog.
                btnRBTCause.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadComplete && mSettingPlaySoundEffect) {
                            mSound.play(SE_TAP_02);
                        }

                        dialogD.cancel();
                    }
                });

                break;
            default:
                break;
        }
        
        return null;
    }

    /**
     * Runs on a worker thread: login, two rbtChishikidanaUl uploads with the false and then true
     * data sets, then the history upload when history exists. Each step stores its sequence and
     * status and the chain stops at the first status other than "0", so the returned object names
     * the step that failed.
     */
    private PosResponseCode posUpLoad() {
        PosResponseCode posResCode = new PosResponseCode();

        // 接続先設定
        PosConnect pos = new PosConnect();

        // ログイン
        Context context = getApplicationContext();
        // 復号化
        String uId = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_id_key), "");
        String uPass = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_pw_key), "");
        Map busResult = pos.login(uId, uPass);
        String status = (String) busResult.get("status");
        posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGIN;
        posResCode.status = status;
        // Same test as isSuccess minus the perthError flag, which is not set until the end of this
        // method.
        if (posResCode.status != null && posResCode.status.equals("0")) {
            SharedPreferences.Editor editor = mPosPref.edit();
            editor.putString("token", (String) busResult.get("token"));
            editor.commit();

            // 修得状況アップロード
            // ローカルDBから取得
            DatabaseReadAccesser dbReadAccesser = new DatabaseReadAccesser();
            ArrayList<Map<String, String>> rbtData = dbReadAccesser.getPosUploadData(mThis, false);
            // The token just committed is read back; lockId falls back to 0 when it was never
            // stored.
            status = (String) pos.rbtChishikidanaUl(mPosPref.getString("token", ""), mPosPref.getInt("lockId", 0), rbtData)
                                    .get("status");
            posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_ACQUIRED;
            posResCode.status = status;

            if (posResCode.status != null && posResCode.status.equals("0")) {
                // ローカルDBから取得
                rbtData = dbReadAccesser.getPosUploadData(mThis, true);
                status = (String) pos.rbtChishikidanaUl(mPosPref.getString("token", ""), mPosPref.getInt("lockId", 0), rbtData)
                        .get("status");
                posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_ACQUIRED;
                posResCode.status = status;
                if (posResCode.status != null && posResCode.status.equals("0")) {
                    // ログアップロード
                    ArrayList<Map<String, String>> posLogData = DatabaseReadAccesser.getHistoryData(mThis);
                    // With no history the result stays at the second upload's "0", which callers
                    // treat as success.
                    if (!posLogData.isEmpty()) {
                        // 復号化
                        String userId = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_id_key), "0");
                        status = (String) pos.rbtHistoryUl(mPosPref.getString("token", "0"), userId, posLogData)
                                .get("status");
                        posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_EXAM;
                        posResCode.status = status;

                        if (posResCode.status != null && posResCode.status.equals("0")) {
                            DatabaseWriteAccesser allDeleteDBLog = new DatabaseWriteAccesser();
                            // History is deleted only after its upload returns "0", so a failed
                            // upload keeps the records for the next attempt.
                            allDeleteDBLog.allDeleteHistoryData(mThis);
                        }
                    }
                } else {
                    // A failed upload shows a toast through mToastHandler, which runs on the main
                    // looper, because this method runs off the UI thread; a failed login shows no
                    // toast.
                    final String errorStatus = status;
                    mToastHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mThis, "修得状況アップロードに失敗しました。" + "\n" + "ErrorCode:" + errorStatus, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                final String errorStatus = status;
                mToastHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mThis, "修得状況アップロードに失敗しました。" + "\n" + "ErrorCode:" + errorStatus, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // A null or empty final status sets perthError, making isSuccess false and choosing the
        // alternate error text.
        if (TextUtils.isEmpty(posResCode.status)) {
            posResCode.perthError = true;
        }
        
        return posResCode;
    }

    /**
     * Runs lock-off, then logout only if lock-off returned "0"; the result names the lock-off step
     * on its failure, otherwise the logout step with its status.
     */
    private PosResponseCode posLogout() {
        PosResponseCode posResCode = new PosResponseCode();

        // 接続先設定
        PosConnect pos = new PosConnect();
        // LOCKOFF
        String status = (String) pos.rbtLockoff(mPosPref.getString("token", "0"), mPosPref.getInt("lockId", 0))
                    .get("status");
        posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_RBT_LOCK_OFF;
        posResCode.status = status;
        if (posResCode.status != null && posResCode.status.equals("0")) {
            // ログアウト
            status = (String) pos.logout(mPosPref.getString("token", "0"))
                    .get("status");
            posResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGOUT;
            posResCode.status = status;
        }
        
        // As in posUpLoad, a null or empty status marks the result with perthError.
        if (TextUtils.isEmpty(posResCode.status)) {
            posResCode.perthError = true;
        }
        
        return posResCode;
    }
    
    /**
     * Every launch listener sets isClick and none clears it, so coming back to this screen is what
     * makes taps work again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isClick = false;
    }
    
    @Override
    protected void onDestroy() {
        // Frees the sound pool only when it was created, that is when the sound setting was on in
        // onCreate.
        super.onDestroy();
        //  Release sound pool
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }
    }
    
    /**
     * Handles the header buttons under the same isClick guard as the launch listeners.
     */
    @Override
    public void onClick(View v) {
        if (isClick) {
            return;
        }
        isClick = true;

        int id = v.getId();
        // The left button, wired only in word mode, closes the screen.
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.header_btn_right) {
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_03);
            }

            // The right button: word mode opens the word list with selected number 0, POS starts
            // the logout dialogs, and TEST and VOICE close the screen; other modes do nothing and
            // leave isClick set until onResume.
            switch (mMode) {
                case PLAY_MODE_WORD:
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.intent_extra_selected_num), 0);
                    intent.setClass(getApplicationContext(), WordListActivity.class);
                    startActivity(intent);
                    break;
                case PLAY_MODE_POS:
                    // Cleared at once because POS opens dialogs instead of a new screen, so
                    // onResume would not run to clear it.
                    isClick = false;
                    // Stored history decides whether the user is first offered the upload (UP_END)
                    // or goes straight to logout (END).
                    ArrayList<Map<String, String>> history = DatabaseReadAccesser.getHistoryData(mThis);
                    if (history.isEmpty()) {
                        showCustomDialog(POS_END_DIALOG);
                    } else {
                        showCustomDialog(POS_UP_END_DIALOG);
                    }

                    break;
                //そのほかのモードでは戻るメソッド
                case PLAY_MODE_TEST:
                case PLAY_MODE_VOICE:
                    finish();
                    break;
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
        
    /**
     * In POS mode back opens the same dialogs as the logout button; in other modes it finishes the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            //戻るキーがタップされたときの処理
            if (mMode == PLAY_MODE_POS) {
                ArrayList<Map<String, String>> history = DatabaseReadAccesser.getHistoryData(mThis);
                if (history.isEmpty()) {
                    showCustomDialog(POS_END_DIALOG);
                } else {
                    showCustomDialog(POS_UP_END_DIALOG);
                }
            } else {
                finish();
            }

        }
        
        // Every key event, back included after the branch above, is also passed to the superclass.
        return super.onKeyDown(keyCode, event);
    }
}
