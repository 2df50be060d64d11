/*
 * Shows the word list for one stage, or a search view when the launching intent carries stage 0,
 * filtered by a footer tab for all, untrained or "my" words. onCreate loads the stage's rows from
 * DatabaseReadAccesser into mWordList. Every redraw runs modeSelect, which filters that cached
 * list by the tab stored in SharedPreferences and, in search mode, by the typed prefix, then hands
 * the result to setAdapter. Tab taps write the chosen mode to preferences before redrawing, so the
 * choice persists across visits. Tapping a row opens the detail screen with the visible word
 * numbers, and returning from it or from the settings screen reloads the rows and redraws.
 */
package com.alvodex.BW4002.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.adapter.WordListAdapter;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.WordListHolder;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 単語一覧画面
 *
 */
public class WordListActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * 遷移先から戻ってきたとき用のリクエストコード
     */

    private static final int RESULT_WORD_LIST_DETAIL = 2;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode with
     * RESULT_LIST_VIEW_SETTING to tell that the settings screen returned.
     */
    private static final int RESULT_LIST_VIEW_SETTING = 1;
    // 検索モード判断用
    private static final int MODE_SERCH = 0;

    /** 出題ステージの数値を確かめるint変数 */
    private static int mStage;

    /**
     * Application context obtained in onCreate and passed to every database query here.
     */
    Context mContext;

    /** 単語一覧用Preference */
    private SharedPreferences mPref;
    /** Preference名 */
    public static final String PREF_NAME = "WordList_Pref";


    /**
     * Intent extra keys under which onItemClick sends the list of visible word numbers and the
     * tapped row's index within that list.
     */
    public static final String NUMBER_LIST_KEY = "NUMBER_LIST";
    public static final String SELECT_NUMBER = "SELECT_NUMBER";

    /** 並び替えモード保存先キー */
    public static final String SORT_MODE = "SORT_MODE";
    /** 表示モード保存先キー */
    public static final String SELECTED_MODE = "SELECTED_MODE";
    /** ランダム並び替え用のシード保存キー*/
    public static final String RANDOM_SEED = "RANDOM_SEED";

    Log mLog = Log.getLog("WordListActivity");
    /** 一覧データ */
    private ArrayList<WordListHolder> mWordList = new ArrayList<WordListHolder>();
    /** 番号だけのリスト */
    private ArrayList<Integer> mNumberList = new ArrayList<Integer>();
    /**ダブルタップ抑制のためのフラグ */
    private Boolean isClick = false;

    /** Random */
    Random mRandom = new Random();

    private BroadcastReceiver mChangeSoundEffectSettingReceiver;

    /**
     * Preference file and key holding a login flag; its value, false when absent, is passed to
     * every word list query.
     */
    public static final String APP_INFO_PREFS_NAME = "ApplicationInfoPreferences";
    public static final String POS_LOGIN_SUCCESS = "pref_pos_login_success";

    /**
     * Clear button of the search field; it is looked up only in search mode, so it stays null on
     * stage screens.
     */
    private ImageView mDeleteButton;
    // 音声読み込み終了したか否か
    private boolean loadComplete;
    /**
     * Created only when sound effects are enabled, so it is null otherwise; each play call is
     * guarded by loadComplete and mSettingPlaySoundEffect.
     */
    private SoundEffectPlay mSound;
    private SharedPreferences mPrefLoginSuccess;
    /**
     * Local aliases for the two tap sounds loaded in onCreate: SE_TAP_01 for tabs, settings and
     * rows, SE_TAP_03 for the home button.
     */
    private static final int SE_TAP_03	= CommonDefinition.SE_TAP_03;
    private static final int SE_TAP_01	= CommonDefinition.SE_TAP_01;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on entry, even though the search layout opens with a text
        // field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mContext = this.getApplicationContext();

        mPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        mPrefLoginSuccess = getSharedPreferences(APP_INFO_PREFS_NAME, MODE_PRIVATE);

        // Stage number from the launching intent; 0, also the default when the extra is absent,
        // selects the search layout and header and turns on prefix filtering in modeSelect.
        mStage = getIntent().getIntExtra(getString(R.string.intent_extra_selected_num), 0);

        // SEロード
        if (mSettingPlaySoundEffect) {
            mSound = new SoundEffectPlay(this, 2);
            // The listener marks loading as done and rebuilds the adapter, because adapters built
            // before this point received loadComplete as false.
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                    setAdapter(modeSelect(mStage));
                }
            });
            mSound.load(SE_TAP_01, SE_TAP_03);
        }

        if(mStage == 0)
        {
            setContentView(R.layout.word_list_seach);
            EditText inputForm = (EditText)findViewById(R.id.word_list_serch_form);
            inputForm.addTextChangedListener(this);
            mDeleteButton = (ImageView)findViewById(R.id.word_list_serch_close);
            mDeleteButton.setOnClickListener(this);
            mDeleteButton.setVisibility(View.INVISIBLE);
        }else {
            setContentView(R.layout.word_list_nomal);
        }

        setHeader();

        final ListView listView = (ListView) findViewById(R.id.word_list_View);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(false);

        // タブごとの初期化
        ((ImageView) findViewById(R.id.word_list_all)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.word_list_untrained)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.word_list_my_word)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.word_list_setting)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.header_btn_left)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.header_btn_right)).setOnClickListener(this);

        // データ設定
        SharedPreferences.Editor prefsEditor = mPref.edit();
        // A fresh seed each time the screen is created; storing it lets onActivityResult shuffle
        // the reloaded list with the same seed, and because java.util.Random is deterministic, a
        // list of the same size and order gets the same permutation, keeping the random order
        // stable while the screen lives.
        prefsEditor.putInt(RANDOM_SEED, mRandom.nextInt());
        prefsEditor.commit();
        // The stored sort mode, 0 by default, goes to the query; mode 2 is applied afterwards by
        // shuffling.
        mWordList = DatabaseReadAccesser.getWordListDataByStageNum(mContext, mStage, mPref.getInt(SORT_MODE, 0), mPrefLoginSuccess.getBoolean(POS_LOGIN_SUCCESS, false));
        if(mPref.getInt(SORT_MODE, 0)  == 2) Collections.shuffle(mWordList, new Random(mPref.getInt(RANDOM_SEED, 0)));

        // デフォルトでの表示
        setAdapter(modeSelect(mStage));
    }

    /**
     * Returns the words whose text starts with name, in their current order, using case-sensitive
     * String.startsWith; e.g. "ab" keeps "abandon" but drops "Abandon" and "cab". An empty name
     * yields an empty list, so search mode shows no rows until something is typed.
     */
    private ArrayList<WordListHolder> arrayCompared(ArrayList<WordListHolder> wordList, String name)
    {
        ArrayList<WordListHolder> nowArray = new ArrayList<WordListHolder>();

        if(!name.equals(""))
        {
            // 入力文字列で前方一致する単語のみ抽出
            for(int i = 0; i < wordList.size(); i++)
            {
                if(wordList.get(i).getWord().startsWith(name))
                {
                    nowArray.add(wordList.get(i));
                }
            }
        }

        return nowArray;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Registered only in search mode, so mDeleteButton is set whenever this runs. The clear button
     * shows while any text is present, and the redraw picks up the current field text inside
     * modeSelect.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(s.length() == 0){
            mDeleteButton.setVisibility(View.INVISIBLE);
        }else{
            mDeleteButton.setVisibility(View.VISIBLE);
        }

        //Adapterに再度セットする
        setAdapter(modeSelect(mStage));
    }


    /**
     * 　リストにセットするアダプターを設定する。
     *
     * @param wordListHolder
     *            表示するリスト
     */
    private void setAdapter(ArrayList<WordListHolder> wordListHolder) {

        // The adapter gets loadComplete as it is at this moment. When the sounds finish loading
        // later, the load listener sets a new adapter with the new value.
        final WordListAdapter adapter = new WordListAdapter(this,
                R.layout.word_list_item, wordListHolder, mSound, loadComplete, mSettingPlaySoundEffect);

        final ListView listView = (ListView) findViewById(R.id.word_list_View);

        listView.setAdapter(adapter);

    }

	/**
	 * モードの選択。ユーザが選択したモードにより表示するリストの内容を変える。
	 * Stage 00での検索モードでもここを通る。
	 *
	 * @param modeNum
	 *            ステージ番号（0は検索モード）
	 * @return 表示するリスト
	 */
    private ArrayList<WordListHolder> modeSelect(int modeNum) {

        // repeatList starts empty; in mode 0 it is replaced by mWordList itself, and arrayCompared
        // builds a new list, so search filtering does not alter the cache.
        ArrayList<WordListHolder> repeatList = new ArrayList<>();

        ImageView all = (ImageView) findViewById(R.id.word_list_all);
        ImageView untrained = (ImageView) findViewById(R.id.word_list_untrained);
        ImageView my_word = (ImageView) findViewById(R.id.word_list_my_word);

        // 現在のモードにあわせて表示を変え
        switch (mPref.getInt(SELECTED_MODE, 0)) {
            // ALL
            case 0:
            // Any stored mode other than 1 or 2 lands here and behaves as the all-words tab,
            // highlighting the first footer button.
            default:
                repeatList = mWordList;
                all.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_1_on, null));
                untrained.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_2, null));
                my_word.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_3, null));
                break;
            // 未学習単語
            case 1:

                for(int i = 0 ; i < mWordList.size(); i++)
                {
                    // Untrained keeps every word whose local state is anything other than 3.
                    if(mWordList.get(i).getLocal_my_state() != 3) repeatList.add(mWordList.get(i));
                }

                all.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_1, null));
                untrained.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_2_on, null));
                my_word.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_3, null));
                break;

            case 2:
                // マイ単語
                for(int i = 0 ; i < mWordList.size(); i++)
                {
                    // My words keeps only words whose check flag equals 1.
                    if(mWordList.get(i).getLocal_my_chack() == 1) repeatList.add(mWordList.get(i));
                }

                all.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_1, null));
                untrained.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_2, null));
                my_word.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_footer_3_on, null));

                break;
        }
        //検索から来た場合にはそれも折り込み済みとする
        if(modeNum == 0)
        {
            // Search mode applies the prefix filter after the tab filter, so a search runs within
            // the selected tab, e.g. the untrained tab with "ab" shows only untrained words
            // starting with "ab".
            repeatList = arrayCompared(repeatList, ((EditText)findViewById(R.id.word_list_serch_form)).getText().toString());
        }

        for(int i = 0; i < repeatList.size(); i++)
        {
            mNumberList.add(repeatList.get(i).getNumber());
        }

        mLog.d(""+repeatList.size());

        return repeatList;

    }


    /**
     * ヘッダーのセット
     *
     */
    private void setHeader() {

        TextView title = (TextView) findViewById(R.id.header_title);
        TextView sub_title = (TextView) findViewById(R.id.header_sub_title);
        ImageButton btnLeft = (ImageButton) findViewById(R.id.header_btn_left);
        ImageButton btnRight = (ImageButton) findViewById(R.id.header_btn_right);

        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setBackgroundResource(R.drawable.selector_header_btn_back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.selector_header_btn_top);

        title.setVisibility(View.VISIBLE);
        title.setTextSize(16.0F);

        sub_title.setVisibility(View.VISIBLE);

        if(mStage == 0)
        {
            title.setText(R.string.header_title_word_list_setting);
            sub_title.setText(R.string.header_sub_title_word_list_serch);

        } else {

            // Two-digit padding, so stage 3 shows "STAGE 03".
            title.setText("STAGE " + String.format("%1$02d", mStage));
            // Each stage covers MAX_STAGE_RANGE_DATA consecutive word numbers counting from 1;
            // writing N for that constant, stage 3 runs from 2N+1 to 3N, and the stage equal to
            // STAGE_NUM ends two numbers later.
            final int first = ((mStage - 1) * CommonDefinition.MAX_STAGE_RANGE_DATA) + 1;
            // STAGE40のみ最後が102になる
            int range = CommonDefinition.MAX_STAGE_RANGE_DATA;
            if(mStage == CommonDefinition.STAGE_NUM) range = range +2;

            int last = ((mStage - 1) * CommonDefinition.MAX_STAGE_RANGE_DATA) + range;
            // Both ends are zero-padded to four digits and joined by a full-width tilde, e.g. 21
            // and 40 become "No.0021", the tilde, then "0040".
            sub_title.setText("No."+String.format("%1$04d", first)
                    +"\uFF5E"+String.format("%1$04d", last));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final ListView listView = (ListView) findViewById(R.id.word_list_View);

        // 一度データを再取得する
        mWordList = DatabaseReadAccesser.getWordListDataByStageNum(mContext, mStage, mPref.getInt(SORT_MODE, 0), mPrefLoginSuccess.getBoolean(POS_LOGIN_SUCCESS, false));
        // Reloads with the current sort mode, which the settings screen may have changed, and
        // reuses the stored seed so a random order matches the one shown before leaving.
        if(mPref.getInt(SORT_MODE, 0)  == 2) Collections.shuffle(mWordList, new Random(mPref.getInt(RANDOM_SEED, 0)));

        // デフォルトでの表示
        setAdapter(modeSelect(mStage));
        // 設定画面から戻ってきた場合
        if (requestCode == RESULT_LIST_VIEW_SETTING) {
            // 戻って来た時の設定
            listView.setSelection(resultCode);
        }

        // The result code is used as the row index to scroll to after any return, not only from
        // settings.
        listView.setSelection(resultCode);

    }

    @Override
    public void onClick(View v) {

        if (isClick) {		// 連続タップ防止
            return;
        }
        // The tab and clear branches reset this flag at once, while settings, back and home leave
        // it set until onResume clears it, so a quick second tap cannot start another screen.
        isClick = true;

        // Read again from the same intent extra that filled mStage in onCreate.
        final int stageNum = getIntent().getIntExtra(getString(R.string.intent_extra_selected_num), 0);

        mPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = mPref.edit();

        final int id = v.getId();

        if (id == R.id.word_list_all) {
            // ALL
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_01);
            }

            prefsEditor.putInt(SELECTED_MODE, 0);
            isClick = false;
        } else if (id == R.id.word_list_untrained) {
            // 未学習単語
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_01);
            }

            prefsEditor.putInt(SELECTED_MODE, 1);
            isClick = false;
        } else if (id == R.id.word_list_my_word) {
            // マイ単語
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_01);
            }

            prefsEditor.putInt(SELECTED_MODE, 2);
            isClick = false;
        } else if (id == R.id.word_list_setting) {
            // 設定
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_01);
            }

            final Intent setting = new Intent(WordListActivity.this, WordListSettingActivity.class);
            startActivityForResult(setting, RESULT_LIST_VIEW_SETTING);

            // Returns before the commit and redraw; the list refreshes in onActivityResult once
            // settings closes.
            return;
        } else if (id == R.id.header_btn_left) {
            // ヘッダーボタン左（戻る）
            finish();
            return;
        } else if (id == R.id.header_btn_right) {
            // ヘッダ右（ルートに戻る)
            if (loadComplete && mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_03);
            }

            final Intent intent = new Intent(getApplicationContext(), TopActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing TopActivity in the
            // task, returning to it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        } else if (id == R.id.word_list_serch_close && mStage == 0) {
            EditText indputForm = (EditText)findViewById(R.id.word_list_serch_form);
            // Clearing the text fires onTextChanged, which already hides the button and redraws;
            // the lines below then repeat both steps.
            indputForm.setText("");
            final ImageView deliteButton = (ImageView)findViewById(R.id.word_list_serch_close);
            deliteButton.setVisibility(View.INVISIBLE);
            isClick = false;
        }

        //プリファレンスを設定する。
        prefsEditor.commit();

        // Redraws after the commit so modeSelect reads the new tab value and switches the footer
        // icons.
        setAdapter(modeSelect(stageNum));

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        if (isClick) {		// 連続タップ防止
            return;
        }
        isClick = true;

        if (loadComplete && mSettingPlaySoundEffect) {
            mSound.play(SE_TAP_01);
        }

        final ListView listView = (ListView) findViewById(R.id.word_list_View);


        // 表示中リストの番号一覧を作成
        ArrayList<Integer> numberList = new ArrayList<>();

        // Collects the numbers of the rows currently shown, in display order, so position indexes
        // the same word in the list sent to the detail screen.
        for(int i = 0; i < listView.getAdapter().getCount(); i++){
            numberList.add(((WordListHolder)listView.getAdapter().getItem(i)).getNumber());
        }

        final Intent intent = new Intent(this, WordListDetailActivity.class);

        intent.putIntegerArrayListExtra(NUMBER_LIST_KEY, numberList);
        intent.putExtra(SELECT_NUMBER, position);

        // isClick stays set here; onResume clears it when this screen comes back.
        startActivityForResult(intent, RESULT_WORD_LIST_DETAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables taps blocked by onClick or onItemClick after another screen was opened.
        isClick = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when sound effects were off at creation; otherwise the loaded sounds are unloaded
        // and the player released.
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }

    }
}
