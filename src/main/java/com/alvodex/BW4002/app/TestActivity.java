/*
 * Runs one timed vocabulary test. onCreate builds the question set from intent extras and saved
 * preferences, and sets a limit of six seconds per question. A "3, 2, 1, GO" fade animation then
 * blocks touches until its last step starts the Chronometer. Each tick advances the progress bar
 * and counts the remaining time down, past zero if needed. Page changes, the footer's detail
 * screen and its result, and the back dialog pause or restart that timer, while the isLoadComplete
 * flag gates every sound effect.
 */
package com.alvodex.BW4002.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.adapter.TestPagerAdapter;
import com.alvodex.BW4002.common.ActivitySwitcher;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.model.VoicePlay;
import com.alvodex.BW4002.view.TimeTestView;

import java.util.ArrayList;

/**
 * テスト画面Activity
 */
@SuppressWarnings("deprecation")
public class TestActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, Chronometer.OnChronometerTickListener, View.OnClickListener,
        TestPagerAdapter.WrongDataCallback {

    /**
     * カウントダウン表示時間
     */
    private static final int DURATION_COUNT_DOWN = 300;

    /**
     * カウントダウン終了時の表示時間
     */
    private static final int COUNT_DOWN_OUT_OFFSET = DURATION_COUNT_DOWN + 100;

    /**
     * ログ出力
     */
    private Log mLog = Log.getLog("TestActivity");

    /**
     * テストデータのCursor
     */
    Cursor mCursor;

    /**
     * ViewPager
     */
    ViewPager mViewPager;

    /**
     * Adapter
     */
    TestPagerAdapter mPagerAdapter;

    /**
     * カウントダウンImageView
     */
    private ImageView mImageCountDown;

    /**
     * タイトル背景色
     */
    private ImageView mBgColor;

    /**
     * TopDialog
     */
    private boolean isShowTopDialog = false;

    /**
     * テストスタートフラグ
     */
    private boolean isTestStart;

    /**
     * タイムアップフラグ
     */
    private boolean isTimeOver = false;

    /**
     * Timer
     */
    private TextView mTestTimerText;
    /**
     * Used only as a once-per-tick trigger for onChronometerTick; the time shown comes from
     * mTestTimerText and the counters below, not from the chronometer's own text.
     */
    private Chronometer mChronometer;

    /**
     * 残り時間表示用ProgressBar
     */
    private TimeTestView mTimeTestView;

    /**
     * 制限時間・経過時間・残り時間（秒）
     */
    private int mTestTime             = 0;
    /**
     * Counts up from zero to mTestTime and drives the progress bar; onChronometerTick stops
     * raising it at mTestTime.
     */
    private int mTestTimeProgress     = 0;
    /**
     * Counts down from mTestTime with no lower bound, so after time over it goes negative and
     * getTimerText shows the overrun as a positive time.
     */
    private int mTestTimeCountDown    = 0;

    /**
     * 問題数カウント
     */
    private int mQuestionCount = 0;

    /**
     * 現在の問題数表示
     */
    private TextView mQuestionCountText;

    /**
     * フッター
     */
    private LinearLayout mFooter;

    /**
     * 最大カウントダウン値
     */
    private static final int       MAX_COUNT_DOWN_INDEX = 3;

    /**
     * カウントダウン表示画像
     */
    private int[]                  mCountDownImg = new int[]{R.drawable.img_countdown_3, R.drawable.img_countdown_2,
                                                             R.drawable.img_countdown_1, R.drawable.img_countdown_go};
    /**
     * Comes from the "not_learning_count" extra and is used as the question count only when the
     * saved range (GROUP1) is 1 and the count choice is 3.
     */
    private int    mNotLearningCount;

    /**
     * カウントダウンIndex
     */
    private int  mCountDownIndex;

    /**
     * 再テストフラグ
     */
    private       boolean isReTest               = false;
    /**
     * RETESTのキー
     */
    public static final String RE_TEST_KEY       = "re_test";
    /**
     * Range選択はローカル？POSか？
     */
    private boolean isLocal;
    /**
     * リソースデコーダ
     */
    private ResourceEncoder mResourceEncoder;
    /**
     * サウンドプール
     */
    private SoundEffectPlay mSound;
    /**
     * 単語を喋る
     */
    private VoicePlay mWordPlay;
    /**
     * サウンドロードの完了フラグ
     */
    private boolean isLoadComplete = false;


    /**
     * true:次のページ選択時にタイマーを再開しない
     */
    private boolean isTestPass = false;

    /**
     * セレクション番号
     */
    private int mSelectRange;

    /**
     * セレクションステージNo
     */
    private int mSelectNum;

    /**
     * OnWindowFocusChangedが呼ばれたときのTestActivity　の共通処理
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * ステージ種別
     */
    private       int    mMode                   = CommonDefinition.PLAY_MODE_TEST;

    /**
     * 問題出題範囲
     */
    private int    mRange = 0;

    /**
     * onResumeの呼び出し回数
     */
    private int     mOnWindowFocusChangedCount = 0;

    // 復帰時に画面の表示アニメーションを行うかのフラグ
    private boolean mIsRotation        = false;

    /**
     * @see android.app.Activity#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: mSelectRange, mSelectNum, mNotLearningCount and mRange must be
        // set before getQuestionNum reads them, and isLocal before setHeader uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        isTestStart = false;
        mBgColor = (ImageView) findViewById(R.id.test_title_bg_color);

        int color = Color.rgb(0, 147, 128);
        mBgColor.setBackgroundColor(color);
        if (mSettingPlaySoundEffect) {
            // mSound exists only when sound effects are on; isLoadComplete can turn true only
            // through this listener, so each guarded play call never reaches a null mSound.
            mSound = new SoundEffectPlay(this, 2);
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                @Override
                public void onLoadComplete() {
                    isLoadComplete = true;
                }
            });
            mSound.load(   CommonDefinition.SE_COUNT
                         , CommonDefinition.SE_COUNT_END
                         , CommonDefinition.SE_TAP_01
                         , CommonDefinition.SE_TAP_03
                         , CommonDefinition.SE_CORRECT
                         , CommonDefinition.SE_INCORRECT
                         , CommonDefinition.SE_FADEOUT);
        }
        mResourceEncoder = new ResourceEncoder();
        mWordPlay = new VoicePlay(this);
        Intent intent = getIntent();
        // select_range 範囲 選択キー
        mSelectRange = intent.getIntExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
        // ステージ選択
        mSelectNum = intent.getIntExtra(getString(R.string.intent_extra_selected_num), 1);
        // A non-null list switches the screen to a retest of exactly these numbers, and the saved
        // count and order settings are then ignored.
        ArrayList<Integer> reTestNumArray = intent.getIntegerArrayListExtra(RE_TEST_KEY);
        mNotLearningCount = intent.getIntExtra("not_learning_count", 0);

        // 再テストフラグ
        if (reTestNumArray != null) {
            isReTest = true;
        }
        // Previous test settings: GROUP1 is the question range, GROUP2 picks the question count
        // through getQuestionNum, and GROUP3 is the order passed to the query.
        SharedPreferences pref = getSharedPreferences("PREVIOUS_RESULT",MODE_PRIVATE);

        mRange           = pref.getInt("GROUP1", 0);
        int num             = pref.getInt("GROUP2", 0);
        int order           = pref.getInt("GROUP3", 0);
        int count           = getQuestionNum(num);
        mMode = intent.getIntExtra(getString(R.string.intent_extra_stage_list), CommonDefinition.PLAY_MODE_TEST);
        // Any mode other than PLAY_MODE_POS counts as local, which changes the query source,
        // header icon, dialog message and what the dialog's OK button does.
        isLocal = (mMode != CommonDefinition.PLAY_MODE_POS);
        // 苦手単語テスト用の順位（各番号より小さい番号の個数）
        ArrayList<Integer> rankArray = new ArrayList<>();
        // Each rank is the number of retest numbers smaller than that entry, e.g. [30, 10, 20]
        // gives [2, 0, 1]; equal numbers get the same rank, and the nested loop is quadratic in
        // the list size.
        if (isReTest) {
            for (int i = 0; i < reTestNumArray.size(); i++) {
                rankArray.add(0);
                for (int j = 0; j < reTestNumArray.size(); j++) {
                    if (reTestNumArray.get(i) > reTestNumArray.get(j)) {
                        rankArray.set(i, rankArray.get(i) + 1);
                    }
                }
            }
        }

        setHeader();

        if (isReTest) {
            mLog.d(reTestNumArray.toString());
        }
        // The cursor's row count fixes the time limit set below at six seconds per row, e.g. 10
        // rows give 60 seconds, shown as "01:00" in both timer texts.
        if (!isReTest) {
            mCursor = DatabaseReadAccesser.getTestData(this, mSelectRange, mSelectNum,
                                                       mRange, order, count, isLocal);
        } else {
            mCursor = DatabaseReadAccesser.getReTestData(this, reTestNumArray, isLocal);
        }
        // 1問あたり6秒
        mTestTime = mTestTimeCountDown = mCursor.getCount() * 6;
        mTestTimerText = (TextView) findViewById(R.id.test_timer);
        mImageCountDown = (ImageView) findViewById(R.id.img_count_down);
        mChronometer = (Chronometer) findViewById(R.id.test_chronometer);
        mTimeTestView = (TimeTestView) findViewById(R.id.test_timetestview);
        mQuestionCountText = (TextView) findViewById(R.id.test_question_count);
        mFooter = (LinearLayout) findViewById(R.id.test_footer);

        // The countdown image stays hidden until startCountdownAnimation fades it in from
        // onResume.
        mImageCountDown.setVisibility(View.INVISIBLE);
        mChronometer.setOnChronometerTickListener(this);
        mTimeTestView.setMax(mTestTime);
        mTestTimerText.setText(getTimerText(mTestTimeCountDown));
        // Pre-increments so the first page shows 1; onPageSelected adds one for each later page.
        mQuestionCountText.setText(String.valueOf(++mQuestionCount));
        ((TextView)findViewById(R.id.test_question_max)).setText(mCursor.getCount() + "問中");
        findViewById(R.id.test_footer).setOnClickListener(this);
        findViewById(R.id.header_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_limit_time)).setText(getTimerText(mTestTime));

        mViewPager = ((ViewPager) findViewById(R.id.test_viewpager));
        mPagerAdapter = new TestPagerAdapter(this, mCursor, rankArray);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // This overlay swallows every touch during the countdown; countDownFinishListener sets it
        // to GONE when the test starts.
        findViewById(R.id.count_invisivle_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // カウントダウン中はタッチ操作を許可しない
                return true;
            }
        });
    }

    /**
     * ヘッダーのセット
     */
    private void setHeader() {
        String exam;
        String r;
        // Builds the header title and subtitle. Example for the stage range with mSelectNum 7: the
        // title is "ROUND 2" because (7 - 1) / 5 + 1 = 2, and the subtitle is "STAGE 07" with
        // numbers from 6 * MAX_STAGE_RANGE_DATA + 1. A round covers five stages, e.g. round 2
        // gives "STAGE 06-10". For the last round the end is the start offset plus 502, and for
        // the last stage it is the start offset plus 102, not plus the usual block size.
        switch (mSelectRange) {
            case CommonDefinition.SELECT_ROUND_RANGE:
                exam = "ROUND " + mSelectNum;
                r = "STAGE " + String.format("%1$02d", ((mSelectNum - 1)* 5 + 1))
                        + "-" + String.format("%1$02d", ((mSelectNum - 1)* 5 + 5))
                        + "（No." + String.format("%1$04d", ((mSelectNum - 1)* CommonDefinition.MAX_ROUND_RANGE_DATA) + 1) + "～"
                        + String.format("%1$04d", ((mSelectNum - 1)* CommonDefinition.MAX_ROUND_RANGE_DATA) + (mSelectNum == CommonDefinition.ROUND_NUM ? 502 : CommonDefinition.MAX_ROUND_RANGE_DATA)) + "）" ;
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                exam = "ROUND " + String.format("%1$01d", (mSelectNum -1) / 5 + 1);
                r = "STAGE " + String.format("%1$02d", mSelectNum)
                        + "（No." + String.format("%1$04d", ((mSelectNum - 1)* CommonDefinition.MAX_STAGE_RANGE_DATA) + 1) + "～"
                        + String.format("%1$04d", ((mSelectNum - 1)* CommonDefinition.MAX_STAGE_RANGE_DATA) + (mSelectNum == CommonDefinition.STAGE_NUM ? 102 : CommonDefinition.MAX_STAGE_RANGE_DATA)) + "）" ;
                break;
            case CommonDefinition.SELECT_ALL_RANGE:
                exam = "全範囲";
                r = "STAGE 01-40（No.0001～4002）";
                break;
            default:
                exam = "null";
                r = "null";
                break;
        }
        if (!isLocal) {
            ((ImageView)findViewById(R.id.header_icon)).setImageDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pos, null));
        }
        ((TextView)findViewById(R.id.header_title)).setText(exam);
        ((TextView)findViewById(R.id.header_sub_title)).setText(r);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFooter.setClickable(true);
        // While the test has not started, every resume restarts the countdown at "3", so leaving
        // in mid-countdown and returning replays it from the beginning.
        if (!isTestStart) {
            mCountDownIndex = 0;
            startCountdownAnimation();
        }
        // The counter actually counts onResume calls, so the first resume after onCreate skips
        // this. Later resumes either play the entry animation (result code 2 from the detail
        // screen) or clear what ActivitySwitcher.animationOut left on the root view in onClick.
        if (mOnWindowFocusChangedCount >= 1) {
            if (mIsRotation) {
                ActivitySwitcher.animationIn(
                        findViewById(R.id.test_activity), getWindowManager(), true);
                mIsRotation = false;
            } else {
                findViewById(R.id.test_activity).clearAnimation();
            }
        }
        mOnWindowFocusChangedCount++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the detail screen started from the footer returns. Its check flag is passed
        // to the adapter, result code 1 moves to the next page and hides the footer, and result
        // code 2 asks onResume to animate the screen back in.
        boolean isMyCheck = data.getExtras().getBoolean("key.isMyCheck");
        mPagerAdapter.setMyCheck(isMyCheck);
        if (resultCode == 1) {
            mPagerAdapter.setNextPage();
            footerSlideOut();
            mIsRotation = false;
        } else if (resultCode == 2) {
            mIsRotation = true;
        }
    }

    /**
     * カウントダウンアニメーション
     */
    private void startCountdownAnimation() {
        // Shows the image for mCountDownIndex (0 to 3: "3", "2", "1", "GO"). Each step fades in
        // over 300 ms, then 400 ms after the start of the step a second 300 ms animation begins,
        // so each step lasts about 700 ms and the whole countdown about 2.8 s.
        mImageCountDown.setImageResource(mCountDownImg[mCountDownIndex]);

        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation in = getAlphaAnimation(0f, 1f,
                                              DURATION_COUNT_DOWN, 0, null);
        in.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation out;
        // The last step keeps alpha at 1 so "GO" stays visible until countDownFinishListener ends
        // the countdown; earlier steps fade out and chain to the next image.
        if ( mCountDownIndex == MAX_COUNT_DOWN_INDEX   ) {
            out = getAlphaAnimation(1f, 1f,
                                    DURATION_COUNT_DOWN, COUNT_DOWN_OUT_OFFSET, countDownFinishListener);
        } else {
            out = getAlphaAnimation(1f, 0f,
                                    DURATION_COUNT_DOWN, COUNT_DOWN_OUT_OFFSET, countDownListener);
        }
        out.setInterpolator(new AccelerateInterpolator());

        animationSet.addAnimation(in);
        animationSet.addAnimation(out);

        // Keeps the final alpha of the set after it ends, so a faded-out step stays hidden until
        // the next one starts.
        animationSet.setFillAfter(true);

        mImageCountDown.startAnimation(animationSet);
    }

    /**
     * カウントダウン
     * @param   from            アルファ値のStart値
     * @param   to              アルファ値のEnd値
     * @param   duration        表示時間
     * @param   offset          開始までのオフセット（ミリ秒）
     * @param   listener        リスナーセット(nullも可)
     * @return  AlphaAnimation  カウントダウン用オブジェクト
     */
    private AlphaAnimation getAlphaAnimation(float from, float to, int duration, int offset, Animation.AnimationListener listener) {
        // Builds one alpha step. Fill before and after are turned off on the child so the
        // enclosing AnimationSet's fill setting decides what remains on screen.
        AlphaAnimation anime = new AlphaAnimation(from, to);
        anime.setDuration(duration);
        anime.setStartOffset(offset);
        if (listener != null) {
            anime.setAnimationListener(listener);
        }
        anime.setFillAfter(false);
        anime.setFillBefore(false);
        return anime;
    }

    /**
     * カウントアニメーション継続用Listener
     */
    private Animation.AnimationListener countDownListener = new Animation.AnimationListener() {
        // The index is advanced when the fade-out begins, so by the time onAnimationEnd calls
        // startCountdownAnimation it already points at the next image.
        @Override
        public void onAnimationStart(Animation animation) {
            mCountDownIndex++;
            if (isLoadComplete) {
                mSound.play(CommonDefinition.SE_COUNT);
            }
        }
        @Override
        public void onAnimationRepeat(Animation a) {
        }
        @Override
        public void onAnimationEnd(Animation a) {
            startCountdownAnimation();
        }
    };

    /**
     * カウントアニメーション終了用Listener
     */
    private Animation.AnimationListener countDownFinishListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (isLoadComplete) {
                mSound.play(CommonDefinition.SE_COUNT_END);
            }
        }
        @Override
        public void onAnimationRepeat(Animation a) {
        }
        // The countdown is over: both overlays go away, the test is marked started so onResume and
        // the dialog can restart the timer, and the first word is spoken if the adapter asks for
        // it.
        @Override
        public void onAnimationEnd(Animation a) {
            findViewById(R.id.contdown_view).setVisibility(View.GONE);
            findViewById(R.id.count_invisivle_view).setVisibility(View.GONE);
            isTestStart = true;
            setTimerStart();
            if (mPagerAdapter.isAutoWord()) {
                playWordVoice();
            }
        }
    };

    /**
     * ViewPage選択時Listenerの上書き
     *
     * @param position 新規選択されたページ位置
     */
    @Override
    public void onPageSelected(int position) {
        // isTestPass is a one-shot flag. When set through setTestPass, the next page change leaves
        // the timer stopped, and the flag is then cleared either way.
        mQuestionCountText.setText(String.valueOf(++mQuestionCount));
        if (!isTestPass) {
            setTimerStart();
        }
        isTestPass = false;
    }

    /**
     * ViewPager状態変更リスナ
     * 使用用途が無いためOverride
     */
    @Override
    public void onPageScrollStateChanged (int state) {

    }

    /**
     * ViewPageスクロール時Listener
     * 使用用途が無いためOverride
     */
    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Activity破棄時のDatabase破棄
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool exists only if sound effects were on in onCreate, hence the null check
        // before releasing it.
        DatabaseReadAccesser.closeDatabaseOpenHelper();
        DatabaseReadAccesser.closeSQLiteDatabase();
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }
    }

    public boolean isTestStart() {
        return isTestStart;
    }

    /**
     * Chronometerの時間数値変更Listener
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Each tick moves the bar one second (up to mTestTime) and counts the remaining time down
        // one second. At zero or below it turns the title red and shows the time-over text. The
        // ticks continue, so the countdown keeps going negative and the flag stays true.
        if (mTestTimeProgress < mTestTime) {
            mTimeTestView.setProgress(++mTestTimeProgress);
        }
        mTestTimerText.setText(getTimerText(--mTestTimeCountDown));
        if ((mTestTimeCountDown <= 0)) {
            isTimeOver = true;
            mBgColor.setBackgroundColor(0xFFE63655);
            ((TextView) findViewById(R.id.test_timeover_text)).setText("Time Over! ＋");
            ((TextView) findViewById(R.id.test_timeover_text)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * getTimerText タイマーフォーマット変換
     * @param count カウント数
     * @return フォーマットされた文字列
     */
    public String getTimerText(int count){
        // Formats seconds as two-digit minutes and seconds; a negative count is shown by its
        // absolute value, e.g. 125 gives "02:05" and -65 gives "01:05". From 100 minutes on, min10
        // has two digits, e.g. 6000 gives "100:00".
        String timerText = null;
        if (count >= 0) {
            int min = count / 60;
            int min10 = min / 10;
            int min1 = min % 10;
            int sec = count % 60;
            int sec10 = sec / 10;
            int sec1 = sec % 10;
            timerText = String.format("%d%d:%d%d", min10, min1, sec10, sec1);
        } else {
            // マイナス表示
            count *= -1;
            int min = count / 60;
            int min10 = min / 10;
            int min1 = min % 10;
            int sec = count % 60;
            int sec10 = sec / 10;
            int sec1 = sec % 10;
            timerText = String.format("%d%d:%d%d", min10, min1, sec10, sec1);
        }
        return timerText;
    }

    /**
     * タイマ再開
     */
    public void setTimerStart() {
        // Steps both counters back by one so the next onChronometerTick, which advances progress
        // and decreases the countdown, leaves them where they were when the timer stopped.
        mTestTimeProgress--;
        mTestTimeCountDown++;
        mChronometer.start();
    }

    /**
     * タイマー停止
     */
    public void setTimerStop() {
        mChronometer.stop();
    }
    /**
     * フッターをスライドインさせるだけ
     */
    public void footerSlideIn() {
        mFooter.setVisibility(View.VISIBLE);
        Animation anime = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        mFooter.startAnimation(anime);
        // Made clickable again because footerSlideOut disables it at the start of its animation.
        mFooter.setClickable(true);
    }
    /**
     * フッターをスライドアウトさせるだけ
     */
    public void footerSlideOut() {
        Animation anime = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks taps on the footer while it slides away; it is hidden when the animation
                // ends.
                mFooter.setClickable(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mFooter.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        mFooter.startAnimation(anime);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the detail screen for the current word only. Disabling the footer first stops a
        // second tap from starting it twice, and onResume makes it clickable again on return.
        if (id == R.id.test_footer) {
                playTap01();
                v.setClickable(false);
                int number = mPagerAdapter.getCurrentNumber();
                final ArrayList<Integer> targetNumbers = new ArrayList<>();
                targetNumbers.add(number);
                final Intent intent = new Intent(this, WordListDetailActivity.class);
                intent.putIntegerArrayListExtra("NUMBER_LIST", targetNumbers);
                intent.putExtra("is_one_page", true);
                intent.putExtra("is_local", isLocal);
                // テストからの遷移であることを渡す
                intent.putExtra("from_test", true);

                // 最終問題の場合はその旨を渡す
                if ((mPagerAdapter.getCount() == (mPagerAdapter.getCurrentPage() + 1))) {
                    intent.putExtra("is_final", true);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The detail screen starts only after the exit animation ends; its result comes
                // back through onActivityResult with request code 0.
                ActivitySwitcher.animationOut(findViewById(R.id.test_activity), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener(){
                    @Override
                    public void onAnimationFinished() {
                        startActivityForResult(intent, 0);
                    }
                }, true);
        } else if (id == R.id.header_btn) {
                playTap01();
                showDialog();
        }
    }

    public boolean isRetest() {
        return isReTest;
    }

    /**
     * ハードウェアキーイベントの上書き
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     *  KeyDown操作
     *  Back処理のみ機能させる
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen directly; it opens the same confirmation dialog as the
        // header button and consumes the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dialog表示
     */
    public void showDialog() {


        // Keeps a second back press or header tap from stacking another dialog while one is shown.
        if (isShowTopDialog) {
            return ;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.test_top_dialog, null);

        ((TextView) view.findViewById(R.id.test_top_dialog_message))
                .setText(
                        isLocal ?
                                getString(R.string.test_dialog_title) :
                                getString(R.string.test_pos_dialog_title)
                );

        final Dialog backTopDialog =
                new Dialog(this, R.style.DialogFullscreen);

        backTopDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        backTopDialog.setCancelable(false);
        backTopDialog.setContentView(view);

        CustomDialogFragment cdf = CustomDialogFragment.newInstance(backTopDialog);
        cdf.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowTopDialog = false;
                // The timer resumes on dismissal only once the countdown has started it, and only
                // while the adapter reports nothing selected.
                if (isTestStart && !mPagerAdapter.isSelected()) {
                    setTimerStart();
                }
            }
        });
        cdf.setCancelable(false);
        cdf.show(getSupportFragmentManager(), "BACK_TOP_DIALOG");
        // The timer is paused while the dialog is up, including during the countdown, where
        // stopping the not yet started chronometer has no visible effect.
        setTimerStop();
        isShowTopDialog = true;

        backTopDialog.findViewById(R.id.dialog_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadComplete) {
                    mSound.play(CommonDefinition.SE_TAP_03);
                }
                backTopDialog.cancel();
                // OK in local mode returns to TopActivity with CLEAR_TOP, which removes the
                // activities above it in the task; in POS mode it just finishes this screen.
                if (isLocal) {
                    Intent intent = new Intent(getApplicationContext(), TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        backTopDialog.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadComplete) {
                    mSound.play(CommonDefinition.SE_TAP_01);
                }
                backTopDialog.cancel();
            }
        });
    }

    public int getQuestionNum(int num) {
        // Maps the saved count choice (GROUP2) to a question count: 0 gives 10, 1 gives 20, 2
        // gives 50, and 3 depends on mRange (full block, not-learned count, or the count of own
        // words). Any other choice, or an unknown mRange, keeps the default of 10. The cap below
        // depends only on mSelectNum, e.g. choice 2 on the last stage stays 50, while a larger
        // count there is cut to 102.
        int count = 10;
        switch (num) {
            case 0:
                count = 10;
                break;
            case 1:
                count = 20;
                break;
            case 2:
                count = 50;
                break;
            case 3:
                switch (mRange) {
                    case 0:
                        if (mSelectRange == CommonDefinition.SELECT_STAGE_RANGE && mSelectNum == CommonDefinition.STAGE_NUM) {
                            count = 102;
                        } else {
                            count = CommonDefinition.MAX_STAGE_RANGE_DATA;
                        }
                        break;
                    case 1:
                        count = mNotLearningCount;
                        break;
                    case 2:
                        count = DatabaseReadAccesser.getCountMyWord(
                                this, mSelectRange, mSelectNum);
                        break;
                }
                break;
        }

        // 出題数の上限を設ける（どの範囲でも100、ステージ40は102。設定画面の表示と同じ）
        if (mSelectNum != CommonDefinition.STAGE_NUM) {
            if (count > CommonDefinition.MAX_STAGE_RANGE_DATA) {
                count = CommonDefinition.MAX_STAGE_RANGE_DATA;
            }
        } else {
            if (count > 102) {
                count = 102;
            }
        }
        return count;
    }

    /**
     * 範囲選択id取得
     * @return  範囲選択id
     */
    public int getSelectRange() {
        return mSelectRange;
    }

    /**
     * セクションNumber取得
     * @return  セクションNumber
     */
    public int getSelectNum() {
        return mSelectNum;
    }

    /**
     * 効果音再生
     */
    public void playTap01() {
        // Each play helper is silent until the sound pool reports that it has finished loading,
        // and also when sound effects are off.
        if (isLoadComplete) {
            mSound.play(CommonDefinition.SE_TAP_01);
        }
    }
    public void playTap03() {
        if (isLoadComplete) {
            mSound.play(CommonDefinition.SE_TAP_03);
        }
    }
    public void playCorrect() {
        if (isLoadComplete) {
            mSound.play(CommonDefinition.SE_CORRECT);
        }
    }
    public void playInCorrect() {
        if (isLoadComplete) {
            mSound.play(CommonDefinition.SE_INCORRECT);
        }
    }
    public void playFadeout() {
        if (isLoadComplete) {
            mSound.play(CommonDefinition.SE_FADEOUT);
        }
    }
    public void playTap3ToInCorrect() {
        playTap03();
        // Plays the tap sound at once and the incorrect sound 300 ms later, posted to the calling
        // thread's looper.
        Handler handler = new Handler(Looper.myLooper());
         Runnable incorrect = new Runnable() {
            @Override
            public void run() {
                playInCorrect();
            }
        };
        handler.postDelayed(incorrect, 300);

    }
    public boolean isTimeOver() {
        return isTimeOver;
    }
    public void playWordVoice() {

        // The file name joins the question id and the zero-padded word number, e.g. id 3 and
        // number 12 give "3_tango_0012.mp3" under the app's external files directory.
        byte[] data = mResourceEncoder.loadFile(
                getExternalFilesDir(null).toString()
                + "/.BW4002/ReSourceImage1/"
                + String.format("%d", mPagerAdapter.getCurrentQuestionId())
                + "_tango_"
                + String.format("%1$04d", mPagerAdapter.getCurrentNumber())
                + ".mp3");
        // 読み込めない場合は不正データ
        if (data.length == 0) {
            showDialogWithWrongDataMsg();
        } else {
            // Any word still playing is stopped before new data is loaded, so two words never
            // overlap.
            if (mWordPlay.isPlaying()) {
                mWordPlay.stop();
            }
            mWordPlay.setVoiceData(data);
            mWordPlay.play();
            mWordPlay.setOnAudioComletionListener(new VoicePlay.OnAudioComletionListener() {
                @Override
                public void onCompletion() {
                    mWordPlay.stop();
                }
            });

        }
    }

    /**
     * POSかLOCALかの選択判断
     * @return true : LOCAL / false : POS
     */
    public boolean isLocal() {
        return isLocal;
    }


    /**
     * @param isTestPass true:次のページ選択時にタイマーを再開しない
     */
    public void setTestPass(boolean isTestPass) {
        this.isTestPass = isTestPass;
    }

    @Override
    public void callbackWorngData() {
        // The adapter calls this when it finds bad question data; the handling is the same as an
        // unreadable voice file in playWordVoice.
        showDialogWithWrongDataMsg();
    }

}
