/*
 * Shows the detail pages for a list of words in a ViewPager that wraps around the data, plays word
 * and example audio, and reports back to its caller through result codes. onCreate reads the
 * number list and mode flags from the intent extras, queries the rows, builds the adapter and
 * starts the pager 500 pages in, so the user can swipe in both directions. onPageSelected folds
 * each page position back into a row index. Button clicks, the back key and page changes all write
 * the activity result, so the last setResult call before finish decides what the caller receives.
 */
package com.alvodex.BW4002.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.adapter.WordListDetailPagerAdapter;
import com.alvodex.BW4002.common.ActivitySwitcher;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.model.VoicePlay;

import java.util.ArrayList;

public class WordListDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        WordListDetailPagerAdapter.WrongDataCallback {

    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;

    ViewPager mViewPager;
    WordListDetailPagerAdapter mPagerAdapter;
    /**
     * Row index of the page on screen, derived from the page position in onPageSelected.
     */
    int mCurrentIndex;
    int mStartIndex;
    private SoundEffectPlay mSound;

    /**
     * Set by the sound load listener. That listener is only registered on mSound, so a true value
     * also means mSound exists.
     */
    private boolean loadComplete;
    private Log mLog = Log.getLog("WordListDetailActivity");
    /**
     * Once a click that leaves the screen sets this, later clicks are dropped. Nothing in this
     * class sets it back to false.
     */
    private boolean isClick = false;

    int mReadPostion = 0;

    private boolean isOnePage = false;
    private boolean isFormResult = false;
    private boolean isFormTest = false;
    private int mWidth = 0;
    private boolean isLocal =true;
    private boolean isLastPage = false;
    /**
     * Makes the entry animation in onResume run only once per activity instance, even after later
     * resumes.
     */
    private boolean isLotated = false;

    private ResourceEncoder mResourceEncoder;
    private VoicePlay mWordPlay;
    private VoicePlay mExamplePlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_list_detail);

        Bundle b = getIntent().getExtras();
        ArrayList<Integer> mNumberList = b.getIntegerArrayList("NUMBER_LIST");
        mStartIndex = b.getInt("SELECT_NUMBER");
        isOnePage = b.getBoolean("is_one_page", false);
        isLocal = b.getBoolean("is_local", true);
        isFormResult = b.getBoolean("from_result", false);
        isFormTest = b.getBoolean("from_test", false);
        isLastPage = b.getBoolean("is_final", false);

        // 各番号が昇順で何番目かを求める
        ArrayList<Integer> sortedIndexList = new ArrayList<Integer>();
        // Each entry's rank is the count of entries smaller than it. For example, [30, 10, 20]
        // gives [2, 0, 1], and equal numbers get equal ranks. The nested loop costs the square of
        // the list size.
        for(int i=0;i<mNumberList.size();i++){
            sortedIndexList.add(0);
            for (int ii = 0; ii < mNumberList.size(); ii++){
                if(mNumberList.get(i)>mNumberList.get(ii)){
                    sortedIndexList.set(i, sortedIndexList.get(i) + 1);
                }
            }
        }

        // Default result code, kept until a page selection or a footer button replaces it.
        setResult(0);
        setDefaultHeader(R.string.header_title_word_list_detail, 0, true, true, this);
        ImageButton home = (ImageButton)findViewById(R.id.header_btn_right);
        home.setVisibility(View.INVISIBLE);
        ImageButton left = (ImageButton)findViewById(R.id.header_btn_left);
        left.setVisibility(View.INVISIBLE);

        mResourceEncoder = new ResourceEncoder();
        mWordPlay = new VoicePlay(this);
        mExamplePlay = new VoicePlay(this);

        Cursor mCursor = DatabaseReadAccesser.getWordListDetailData(this, mNumberList);
        this.mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // One-page mode shows the test footer and passes 1 as the adapter's last argument instead
        // of 1000.
        if(isOnePage){
            LinearLayout footer = (LinearLayout)findViewById(R.id.footer_test_detail);
            footer.setVisibility(View.VISIBLE);
            mPagerAdapter = new WordListDetailPagerAdapter(this, mCursor, sortedIndexList, mNumberList, 1);
        }else {
            mPagerAdapter = new WordListDetailPagerAdapter(this, mCursor, sortedIndexList, mNumberList, 1000);
        }

        this.mViewPager.setAdapter(mPagerAdapter);
        this.mViewPager.addOnPageChangeListener(this);

        // mSound is only created when the setting is on, so every play call below is guarded by
        // that setting, by loadComplete, or by both.
        if (mSettingPlaySoundEffect) {
            mSound = new SoundEffectPlay(this, 2);
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                }
            });
            mSound.load(SE_TAP_01, SE_TAP_03, CommonDefinition.SE_FADEOUT);
        }

        ((ImageButton) findViewById(R.id.header_btn_left)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.header_btn_right)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.footer_l)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.footer_center)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.footer_r)).setOnClickListener(this);

        (findViewById(R.id.footer_test_detail_l)).setOnClickListener(this);
        (findViewById(R.id.footer_test_detail_r)).setOnClickListener(this);

        // Screen width is used for the drag edge thresholds in onPageScrollStateChanged. API 30
        // and later use the window bounds, and older versions use the real display size.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            mWidth = getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }else{
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getRealSize(size);
            mWidth = size.x;
        }

        // onPageSelected maps page 500 to row 0, so page 500 + mStartIndex opens on row
        // mStartIndex (modulo the row count), with room to swipe either way.
        mViewPager.setCurrentItem(mStartIndex + 500);
    }

    /**
     * アクティビティーが呼び出された時の処理です。
     */
    @Override
    protected void onResume() {
        // Plays the slide-in animation on the first resume only, and only in one-page mode.
        if(isOnePage && !isLotated){
            ActivitySwitcher.animationIn(findViewById(R.id.word_list_detail_activity), getWindowManager(), true);
            isLotated = true;
        }

        super.onResume();

    }

    /**
     * Unlike the other players, this checks only the setting and not loadComplete.
     */
    public void playMyCheckSound() {
        if (mSettingPlaySoundEffect) {
            mSound.play(SE_TAP_03);
        }
    }

    @Override
    public void onClick(View v) {
        if (isClick) return;

        int id = v.getId();
        if (id == R.id.header_btn_left) {
            isClick = true;

            if(isOnePage){
                ActivitySwitcher.animationOut(findViewById(R.id.word_list_detail_activity), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                    @Override
                    public void onAnimationFinished() {
                        finish();
                    }
                }, true);
            }else{
                finish();
            }
        } else if (id == R.id.header_btn_right) {
            // Returns to an existing TopActivity, clearing the activities above it. It does not
            // set isClick.
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_03);
                }
            }
            //return TopActivity
            Intent intent = new Intent(getApplicationContext(), TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.footer_l) {
            // mCurrentPosition holds the last selected page, so pre-decrementing scrolls one page
            // left. onPageSelected then stores the new position again.
            mViewPager.setCurrentItem(--mCurrentPosition, true);
            mPagerAdapter.setHidingVisible(false);
        } else if (id == R.id.footer_center) {
            isClick = true;
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            // Outside test mode, the result stays as the page index last written by
            // onPageSelected.
            if(isFormTest){
                setResult(2, myCheckData());
            }
            finish();
        } else if (id == R.id.footer_r) {
            mViewPager.setCurrentItem(++mCurrentPosition, true);
            mPagerAdapter.setHidingVisible(false);
        } else if (id == R.id.footer_test_detail_l) {
            isClick = true;
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            // Stops the example audio first so it does not keep playing after the screen closes.
            stopExampleVoice();
            if(isFormTest){
                setResult(2, myCheckData());
            }

            ActivitySwitcher.animationOut(findViewById(R.id.word_list_detail_activity), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                @Override
                public void onAnimationFinished() {
                    finish();
                }
            }, true);
        } else if (id == R.id.footer_test_detail_r) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            stopExampleVoice();
            // Result 1 carries the check state. The slide transition is skipped on the final page.
            setResult(1, myCheckData());
            finish();
            if(!isLastPage) {
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        }
    }

    /**
     * Page position last passed to onPageSelected, used as the base for the footer arrow moves.
     */
    int mCurrentPosition;

    @Override
    public void onPageScrollStateChanged(int p) {

        // The drag counts as "at an edge" when the offset is 0 or within 5 px of the width. For
        // example, with a width of 1080, any offset of 1075 or more turns the hiding area on.
        if( (p==ViewPager.SCROLL_STATE_DRAGGING && mOffsetPixels == 0) || mOffsetPixels >= (mWidth-5)){ //ページの端まで進んだ場合は，残像エリアを非表示に
            mPagerAdapter.setHidingVisible(true);
        }
        if( p == ViewPager.SCROLL_STATE_DRAGGING && (mOffsetPixels != 0 && mOffsetPixels < (mWidth-5))  ){
            mPagerAdapter.setHidingVisible(false);
        }
        if(p == ViewPager.SCROLL_STATE_DRAGGING){
            mLog.d("position:"+p+" offset:"+mOffsetPixels+" width"+mWidth);
        }

    }

    /**
     * Last pixel offset from onPageScrolled, read by onPageScrollStateChanged.
     */
    float mOffsetPixels = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mOffsetPixels = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int p) {

        if (loadComplete) {
            if (mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_01);

            }
        }
        int mColumnLength = 0;
        if(mPagerAdapter!=null) {
            Cursor c = mPagerAdapter.getCursor();
            if (c != null) mColumnLength = c.getCount();
        }

        // With no rows, the modulo below would divide by zero, so the page change is ignored.
        if(mColumnLength == 0) return;

        mCurrentPosition = p;
        // 中央(500)からのページ位置をデータのインデックスに変換
        int t = (p - 500 ) % mColumnLength;
        if(t < 0)  t += mColumnLength;
        mCurrentIndex = t;

        // The result code carries the row index of the page on screen.
        setResult(t);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the shared static database handles opened by the query in onCreate.
        DatabaseReadAccesser.closeDatabaseOpenHelper();
        DatabaseReadAccesser.closeSQLiteDatabase();
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }
        mLog.d("onDestroy()");
    }

    /**
     * The file name is built from the adapter's current question id and number, zero-padded to
     * four digits. Question 3, number 12 gives ".../ReSourceImage1/3_tango_0012.mp3".
     */
    public void playWordVoice(){
        byte[] temp = mResourceEncoder.loadFile(getExternalFilesDir(null).toString() + "/.BW4002/ReSourceImage1/" + String.format("%d" ,mPagerAdapter.getCurrentQuestionId()) + "_tango_" +String.format("%1$04d" ,mPagerAdapter.getCurrentNumber()) +".mp3");
        // An empty byte array is treated as missing or unreadable data and shows the error dialog
        // instead of playing.
        if (temp.length == 0){
            showDialogWithWrongDataMsg();
            return;
        }

        // Stops any playback in progress before replacing the voice data, so a repeated tap
        // restarts the clip.
        if (mWordPlay.isPlaying()) { mWordPlay.stop(); }
        mWordPlay.setVoiceData(temp);
        mWordPlay.play();

        mWordPlay.setOnAudioComletionListener(new VoicePlay.OnAudioComletionListener() {
            @Override
            public void onCompletion() {
                mWordPlay.stop();
            }
        });
    }

    public void playExampleVoice(){

        // Same naming scheme as playWordVoice, but with the example-sentence folder and infix.
        byte[] temp = mResourceEncoder.loadFile(getExternalFilesDir(null).toString() + "/.BW4002/ReSourceImage3/" + String.format("%d" , mPagerAdapter.getCurrentQuestionId()) + "_reibun_" +String.format("%1$04d" ,mPagerAdapter.getCurrentNumber()) +".mp3");
        if (temp.length == 0){
            showDialogWithWrongDataMsg();
            return;
        }

        if (mExamplePlay.isPlaying()) { mExamplePlay.stop(); }
        mExamplePlay.setVoiceData(temp);
        mExamplePlay.play();
        mExamplePlay.setOnAudioComletionListener(new VoicePlay.OnAudioComletionListener() {
            @Override
            public void onCompletion() {
                mExamplePlay.stop();
            }
        });
    }

    /**
     * Called on exit paths, so it tolerates a null player and a player that is not playing.
     */
    public void stopExampleVoice(){
        if (mExamplePlay != null) {
            if (mExamplePlay.isPlaying()) {
                mExamplePlay.stop();
            }
        }
    }

    /**
     * loadComplete implies mSound was created, so no null check is needed here.
     */
    public void playTap03(){
        if (loadComplete) {
            mSound.play(CommonDefinition.SE_TAP_03);
        }
    }

    public void playFadeout(){
        if(loadComplete){
            mSound.play(CommonDefinition.SE_FADEOUT);
        }
    }

    public boolean isOnePage(){
        return isOnePage;
    }

    public boolean isFormResult(){
        return isFormResult;
    }

    public boolean isLocal(){
        return isLocal;
    }

    /**
     * Packs the adapter's check state under "key.isMyCheck" for the caller's onActivityResult.
     */
    private Intent myCheckData() {
        Intent data = new Intent();
        Bundle e = new Bundle();
        e.putBoolean("key.isMyCheck",mPagerAdapter.getMyCheck());
        data.putExtras(e);
        return data;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // キーコードの判定(header_back)
        // KEYCODE_BACK 押下後の動き
        if ( keyCode == KeyEvent.KEYCODE_BACK && isFormTest) {
            setResult(2, myCheckData());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callbackWorngData() {
        showDialogWithWrongDataMsg();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity is reported as consumed. The cases return the same
        // value as the fallback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /* イベントを消費 */
                return true;
            case MotionEvent.ACTION_UP:
                /* イベントを消費 */
                return true;
            case MotionEvent.ACTION_MOVE:
                /* イベントを消費 */
                return true;

        }

        return true;
    }
}
