/*
 * Builds one quiz page per cursor row for a ViewPager and runs the answer flow on the page that is
 * showing. instantiateItem inflates a page and fills it with the word, its learning-state marks, a
 * pronunciation image and four shuffled choices. setPrimaryItem records the visible page and its
 * cursor row. onClick handles taps on that page: a choice is marked right or wrong, then after a
 * delay mAfterSelect either shows a detail arrow or calls setNextPage. setNextPage appends a
 * TestResultData record and, once the last page is passed, starts TestResultActivity with all
 * records; the getCurrent* readers share the one cursor with page building, so each repositions it
 * to mPosition first.
 */
package com.alvodex.BW4002.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.app.TestActivity;
import com.alvodex.BW4002.app.TestResultActivity;
import com.alvodex.BW4002.bean.TestResultData;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.settings.AppSettings;
import com.alvodex.BW4002.view.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The adapter is also the click listener for every tappable view on a page, and onClick tells them
 * apart by view id.
 */
public class TestPagerAdapter extends PagerAdapter implements View.OnClickListener{
/**
 * Adapter Testで使用するViewPager用のアダプター
 */

	private TestActivity mTestActivity;
	private Log mLog = Log.getLog("TestPagerAdapter");
	/**
	 * Holds one row per question, and both page building and the getCurrent* readers move it. Rows
	 * map to pages directly, or through mRankList when that list is not empty.
	 */
	private Cursor mCursor;
	private ViewPager mViewPager;
	/**
	 * Set in instantiateItem so the mAfterSelect runnable can register this adapter as a listener
	 * from inside its anonymous class.
	 */
	private TestPagerAdapter mThis;
	/**
	 * mCurrentItem is the page last passed to setPrimaryItem, and every onClick lookup uses it.
	 * mTestItem is the page being built in instantiateItem, and initOfSelect reads it.
	 * mCurrentItem stays null until the pager first calls setPrimaryItem.
	 */
	LinearLayout mCurrentItem,mTestItem;
	SharedPreferences mPreferences;
	/**
	 * One record is appended per finished question, in answer order, and the whole list is sent to
	 * the result screen as an intent extra.
	 */
	private ArrayList<TestResultData> mTestResultData = new ArrayList<TestResultData>();
	/**
	 * Fixed at construction from the cursor's row count, so a later change to the cursor does not
	 * change the page count.
	 */
	private int mMaxPageNum = 0;
	/**
	 * Counts the advances made by setNextPage, which also serve as the target page index. Reaching
	 * mMaxPageNum ends the test.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Cursor row of the visible page, already mapped through mRankList. The getCurrent* readers
	 * use it.
	 */
	private int mPosition = 0;
	private boolean isSelected = false;
	/**
	 * Screen density, used to scale the pronunciation bitmap into layout pixels.
	 */
	float mDisplayDensity = 0;
	private WrongDataCallback mCallback;
	private ResourceEncoder mResourceEncoder;
	/**
	 * An empty list means the cursor order is used. Otherwise entry i is the cursor row for page
	 * i, so the list needs at least getCount() entries.
	 */
	ArrayList<Integer> mRankList;
	/**
	 * Result of the last answered or passed question. setNextPage reads it when it records the
	 * result.
	 */
	private boolean isCorrect = false;
	/**
	 * Tap throttle: onClick clears it, and mClickRunnable sets it again 200 ms later.
	 */
	private boolean isClick = true;
	/**
	 * Bound to the looper of the thread that built the adapter, so the re-enable runnable runs on
	 * that thread.
	 */
	private Handler mClickHandler = new Handler(Looper.myLooper());
	/**
	 * Delay in milliseconds between picking a choice and showing the detail arrow or moving on.
	 */
	public static final int AFTER_SELECT_TIME = 600;
	/**
	 * Set once the result screen has been launched, so a later setNextPage call does not launch it
	 * again.
	 */
	private boolean isActivityStarted = false;


	/**
	 * <p>TestPagerAdapterを作成</p>
	 * @param activity 表示元のTestActivity
	 * @param c カーソル
	 * @param rankList ランダム順列
	 */
	public TestPagerAdapter(TestActivity activity, Cursor c, ArrayList<Integer> rankList) {
		mTestActivity= activity;
		// The activity must implement WrongDataCallback, because it is stored as that type to
		// report a missing pronunciation image.
		mCallback = activity;
		mCursor = c;
		mMaxPageNum = c.getCount();
		mRankList = rankList;
		// Every is* setting method below reads its boolean from this preferences file.
		mPreferences  = mTestActivity.getSharedPreferences("AppSettingsPreferences", Context.MODE_PRIVATE);
		mResourceEncoder = new ResourceEncoder();
		isClick = true;
		mDisplayDensity = mTestActivity.getResources().getDisplayMetrics().density;

	}

	/**
	 * ページ数を返す
	 */
	@Override
	public int getCount() {
		// One page per cursor row, counted at construction.
		return mMaxPageNum;
	}



    /**
     * パラメータの2つのビューを比較することによってビューが特定のキーと関連しているかを調べるために呼び出される。
     * @param view パラメータ1
     * @param object パラメータ2
     */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is also its own key object, so identity comparison is enough.
		return view.equals(object);
	}

    /**
     * 渡されたビューを削除
     */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		// Removes the page view that instantiateItem added to the pager.
		pager.removeView((View) object);
	}

/**
 * 渡されたビューを作成して表示させる
 */

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Keeps the pager so setNextPage can move it later.
		ViewPager pager = mViewPager = (ViewPager) container;
		mThis = this;
		mLog.d("instantiateItem:" + position);
		// カーソルを移動する
		if (mRankList.size() == 0) {
			// ランダムで行わない設定の時は選択されたpositionと一致するカーソル位置になります。
			mCursor.moveToPosition(position);
		} else {
			// ランダムの時は一度ランダムで並べ替えしたリストからpositionの位置を取り出す
			mCursor.moveToPosition(mRankList.get(position));
		}


		// inflaterを使ってレイアウトファイルから1つ分の項目を読み込みます
		LayoutInflater inflater = mTestActivity.getLayoutInflater();
		// Inflated without a parent; the page is attached by hand with addView at the end of this
		// method.
		mTestItem = (LinearLayout) inflater.inflate(R.layout.test_item, null);

		// 読み込んだレイアウトの中からレイアウトやバーの情報を取得します
		TextView number_text = (TextView) mTestItem.findViewById(R.id.test_number);
		CheckBox my_check = (CheckBox) mTestItem.findViewById(R.id.my_check);
		ImageView iv_state1 = (ImageView) mTestItem.findViewById(R.id.state1);
		ImageView iv_state2 = (ImageView) mTestItem.findViewById(R.id.state2);
		AutoResizeTextView test_word = (AutoResizeTextView) mTestItem.findViewById(R.id.test_word);
		TextView test_hatsuon_l = (TextView) mTestItem.findViewById(R.id.test_hatsuon_l);
		TextView test_hatsuon_r = (TextView) mTestItem.findViewById(R.id.test_hatsuon_r);
		ImageView test_hatsuon =(ImageView)mTestItem.findViewById(R.id.test_hatsuon);
		RelativeLayout test_hiding ;

		// 番号バーに問題番号をセットします
		number_text.setText(String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number"))));

		// 番号バーに私のメモのチェックの値をセットします
		my_check.setChecked(mCursor.getInt(mCursor.getColumnIndexOrThrow("local_my_check"))!=0);
		// Tags the checkbox with the question number so the listener can update the right row
		// without reading the cursor, which may have moved by then.
		my_check.setTag(mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
		// Writes to the database right away, whether the box is checked or unchecked. It also
		// fires when setMyCheck or the number-bar tap toggles the box from code.
		my_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					DatabaseWriteAccesser.updateMyCheck(mTestActivity, Integer.parseInt(buttonView.getTag().toString()), true, true);
				}else{
					DatabaseWriteAccesser.updateMyCheck(mTestActivity, Integer.parseInt(buttonView.getTag().toString()), false, true);
				}

			}

		});



		// ローカル
		if(mTestActivity.isLocal()){
			// Local mode marks: 0 shows none, 1 one wrong mark, 2 one correct mark, 3 two correct
			// marks; any other value hides both.
			switch (mCursor.getInt(mCursor.getColumnIndexOrThrow("local_learning_state"))) {
			// 未学習
			case 0:
				iv_state1.setVisibility(View.INVISIBLE);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			// 不正解
			case 1:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_wrong_s);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			// 正解
			case 2:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_correct_s);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			// 2回目以降の正解
			case 3:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_correct_s);
				iv_state2.setVisibility(View.VISIBLE);
				iv_state2.setImageResource(R.drawable.img_correct_s);
				break;
			default:
				iv_state1.setVisibility(View.INVISIBLE);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			}
		}else {
			// This mode uses a different mapping: 1 shows two correct marks, 2 one wrong mark, 3
			// and 4 one correct mark, and 0 or any other value shows none.
			switch (mCursor.getInt(mCursor.getColumnIndexOrThrow("pos_learning_state"))) {
			// 未学習
			case 0:
				iv_state1.setVisibility(View.INVISIBLE);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			// 正解マーク2つ
			case 1:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_correct_s);
				iv_state2.setVisibility(View.VISIBLE);
				iv_state2.setImageResource(R.drawable.img_correct_s);
				break;
			// 不正解
			case 2:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_wrong_s);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			// 正解
			case 3:
			case 4:
				iv_state1.setVisibility(View.VISIBLE);
				iv_state1.setImageResource(R.drawable.img_correct_s);
				iv_state2.setVisibility(View.INVISIBLE);
				break;

			default:
				iv_state1.setVisibility(View.INVISIBLE);
				iv_state2.setVisibility(View.INVISIBLE);
				break;
			}
		}
		// 英単語を表示するかしないか
		if (isShowEnWord()) {
			// The English word is shown only when the setting is on; otherwise the placeholder
			// text below is used.
			test_word.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("word")));
		}
		else {
			test_word.setText("（英単語非表示）");
			test_word.setTextColor(Color.rgb(128, 128, 128));
			// Shrinks the placeholder to 55% of the layout's text size. For example, 40 px becomes
			// 22 px.
			test_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(test_word.getTextSize() * 0.55));
		}

		// パスアイコンにクリックリスナとタグを設定
		((ImageView)mTestItem.findViewById(R.id.test_pass)).setOnClickListener(this);
		((ImageView)mTestItem.findViewById(R.id.test_pass)).setTag(false);

		// The cover panel's tag starts false, meaning not yet revealed. onClick fades it out once
		// and then sets the tag to true.
		if(isHiddenWord()){
			test_hiding = (RelativeLayout)mTestItem.findViewById(R.id.test_hiding);
			test_hiding.setOnClickListener(this);
			test_hiding.setVisibility(View.VISIBLE);
			test_hiding.setTag(false);
		}else{
			test_hiding = (RelativeLayout)mTestItem.findViewById(R.id.test_hiding);
			test_hiding.setVisibility(View.INVISIBLE);
		}
		((LinearLayout)mTestItem.findViewById(R.id.test_tap_voice)).setOnClickListener(this);
		// A tap anywhere on the number bar is routed through onClick, which toggles the check.
		mTestItem.findViewById(R.id.number_checkbox).setOnClickListener(this);
		// Must run after the cursor is moved and mTestItem is inflated, because it fills the
		// choices from the current row into that page.
		initOfSelect();
		// 発音記号
		String ext = mTestActivity.getExternalFilesDir(null).toString();
		String id = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
		String num = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
		// Builds the file name from the question id and the zero-padded number. For example, id 12
		// and number 7 give ".../12_hatsuon_0007.png".
		String imageName = ext + "/.BW4002/ReSourceImage4/"+id+"_hatsuon_"+num+".png";
    	byte[] imageData = mResourceEncoder.loadFile(imageName);
		// Empty data or bytes that do not decode both go to the activity callback. The page is
		// still added, just without the image.
		if(imageData.length==0){
			mCallback.callbackWorngData();
		}else{
			Bitmap bMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			if(bMap==null){
				mCallback.callbackWorngData();
			}else{
				BitmapDrawable drawable = new BitmapDrawable(mTestActivity.getResources(),bMap);
				// Sizes the view to 45% of the bitmap's pixels times density. For example, a
				// 200x60 bitmap at density 2.0 gives 180x54.
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(bMap.getWidth() * 0.45 *mDisplayDensity), (int)(bMap.getHeight() * 0.45 * mDisplayDensity));
				test_hatsuon.setLayoutParams(imageParams);
				test_hatsuon.setImageDrawable(drawable);
			}
		}


		// When pronunciation display is off, the image and its two side texts are hidden, but the
		// image has still been loaded above.
		if(!isShowSay()){
			test_hatsuon.setVisibility(View.INVISIBLE);
			test_hatsuon_l.setVisibility(View.INVISIBLE);
			test_hatsuon_r.setVisibility(View.INVISIBLE);
		}

		// 発音記号ここまで

		mTestItem.setTag(false);

		// Inserted at index 0 of the pager, and the same view is returned as the key object.
		pager.addView(mTestItem,0);
		return mTestItem;
	}



	@Override
	public void onClick(View view) {
		// Taps are ignored until the activity reports that the test has started.
		if(!mTestActivity.isTestStart()){
			return;
		}
		// Drops taps made within 200 ms of the last one. These early returns post no re-enable, so
		// the flag stays as it was.
		if(!isClick){
			return;
		}
		isClick = false;



		// All lookups use mCurrentItem, the visible page, not the page the tapped view belongs to.
		LinearLayout select1=(LinearLayout)mCurrentItem.findViewById(R.id.test_select1);
		LinearLayout select2=(LinearLayout)mCurrentItem.findViewById(R.id.test_select2);
		LinearLayout select3=(LinearLayout)mCurrentItem.findViewById(R.id.test_select3);
		LinearLayout select4=(LinearLayout)mCurrentItem.findViewById(R.id.test_select4);
		ImageView correct = (ImageView)mCurrentItem.findViewById(R.id.test_correct);

		int viewId = view.getId();
		// 単語音声を再生する領域をクリックした場合
		if (viewId == R.id.test_tap_voice) {
			mTestActivity.playWordVoice();

		// 選択肢1
		} else if (viewId == R.id.test_select1) {
			// Tag 1 marks the correct slot and 0 the others. A wrong pick is re-tagged 2, so
			// setSelectBackground can color both the pick and the right answer.
			setSelected(true);
			mTestActivity.setTimerStop();
			((ImageView)mCurrentItem.findViewById(R.id.test_correct)).setVisibility(View.VISIBLE);
			// A wrong pick also ticks the my-check box when auto registration is on, and through
			// its listener that is saved to the database.
			if((Integer)select1.getTag()==1){
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_correct_l, null));
				isCorrect = true;
				mTestActivity.playCorrect();
			}
			else{
				select1.setTag(2);
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_wrong_l, null));
				isCorrect = false;
				mTestActivity.playInCorrect();
				if(isAutoRegistration()) setMyCheck(true);
			}
			setSelectBackground();
			// Disables the four choices and the pass icon on this page, so a second answer cannot
			// be given while mAfterSelect is pending.
			setSelectClickable(false);
			Handler handler = new Handler(Looper.myLooper());
			// After AFTER_SELECT_TIME ms, mAfterSelect either shows the detail arrow or advances.
			handler.postDelayed(mAfterSelect, AFTER_SELECT_TIME);

		// 選択肢2
		} else if (viewId == R.id.test_select2) {
			setSelected(true);
			mTestActivity.setTimerStop();
			((ImageView)mCurrentItem.findViewById(R.id.test_correct)).setVisibility(View.VISIBLE);
			if((Integer)select2.getTag()==1){
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_correct_l, null));
				isCorrect = true;
				mTestActivity.playCorrect();
			}
			else{
				select2.setTag(2);
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_wrong_l, null));
				isCorrect = false;
				mTestActivity.playInCorrect();
				if(isAutoRegistration()) setMyCheck(true);
			}
			setSelectBackground();
			setSelectClickable(false);
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(mAfterSelect, AFTER_SELECT_TIME);

		// 選択肢3
		} else if (viewId == R.id.test_select3) {
			setSelected(true);
			mTestActivity.setTimerStop();
			((ImageView)mCurrentItem.findViewById(R.id.test_correct)).setVisibility(View.VISIBLE);
			if((Integer)select3.getTag()==1){
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_correct_l, null));
				isCorrect = true;
				mTestActivity.playCorrect();
			}
			else{
				select3.setTag(2);
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_wrong_l, null));
				isCorrect = false;
				mTestActivity.playInCorrect();
				if(isAutoRegistration()) setMyCheck(true);
			}
			setSelectBackground();
			setSelectClickable(false);
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(mAfterSelect, AFTER_SELECT_TIME);

		// 選択肢4
		} else if (viewId == R.id.test_select4) {
			setSelected(true);
			mTestActivity.setTimerStop();
			((ImageView)mCurrentItem.findViewById(R.id.test_correct)).setVisibility(View.VISIBLE);
			if((Integer)select4.getTag()==1){
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_correct_l, null));
				isCorrect = true;
				mTestActivity.playCorrect();
			}
			else{
				select4.setTag(2);
				correct.setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), R.drawable.img_wrong_l, null));
				isCorrect = false;
				mTestActivity.playInCorrect();
				if(isAutoRegistration()) setMyCheck(true);
			}
			setSelectBackground();
			setSelectClickable(false);
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(mAfterSelect, AFTER_SELECT_TIME);

		// パスボタン
		} else if (viewId == R.id.test_pass) {
			// The pass icon's tag blocks a second pass on the same page. A pass counts as
			// incorrect and advances at once, with no delay.
			if(!(boolean)view.getTag()){
				mTestActivity.playTap3ToInCorrect();
				mTestActivity.setTestPass(true);
				isCorrect = false;
				if(isAutoRegistration()) setMyCheck(true);
				setNextPage();
				view.setTag(true);
			}

		// 正解か不正解かのアイコン
		} else if (viewId == R.id.test_correct) {
			// Reachable only after mAfterSelect has turned the result icon into an arrow and given
			// it this listener.
			mTestActivity.playTap03();
			mTestActivity.footerSlideOut();
			setNextPage();

		// 単語を隠すパネル
		} else if (viewId == R.id.test_hiding) {
			// Fades the cover panel only the first time it is tapped. The panel becomes invisible
			// as soon as the animation starts.
			if(!(boolean)((RelativeLayout)mCurrentItem.findViewById(R.id.test_hiding)).getTag()){
				Animation outAnimation = AnimationUtils.loadAnimation(mTestActivity, R.anim.feed_out);
				outAnimation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						mTestActivity.playFadeout();
						((RelativeLayout)mCurrentItem.findViewById(R.id.test_hiding)).setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationEnd(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
				view.startAnimation(outAnimation);
				((RelativeLayout)mCurrentItem.findViewById(R.id.test_hiding)).setTag(true);
			}

		// 番号バーのチェックボックス
		} else if (viewId == R.id.number_checkbox) {
			mLog.d("numbercheckbox");
			// Toggling the box fires its change listener, so the new state is written to the
			// database.
			mTestActivity.playTap03();
			CheckBox check = ((CheckBox) mCurrentItem.findViewById(R.id.my_check));
			check.setChecked(!check.isChecked());
		}

		// Every tap that gets past both guards re-enables taps 200 ms later.
		mClickHandler.postDelayed(mClickRunnable, 200);
	}

	/**
	 * Ends the tap throttle by setting isClick again.
	 */
	private final Runnable mClickRunnable = new Runnable() {

		public void run() {
			isClick = true;
		}
	};

	/**
	 * With detail display on, the result icon becomes a next arrow and the footer slides in, and
	 * the test waits for a tap on the arrow. Otherwise it advances at once.
	 */
	private final Runnable mAfterSelect = new Runnable() {
		public void run() {
			if (isShowDetail()) {
				((ImageView) mCurrentItem.findViewById(R.id.test_correct)).setImageResource(R.drawable.img_right_arrow);
				((ImageView) mCurrentItem.findViewById(R.id.test_correct)).setOnClickListener(mThis);
				mTestActivity.footerSlideIn();
			} else {
				setNextPage();
			}
		}
	};

	// 次の問題に移動する
	public void setNextPage(){
		// The result is recorded before the page moves, while mPosition still names the answered
		// question's row.
		setTestResultData(isCorrect);
		// 選択フラグをfalseに
		setSelected(false);
		// ViewPagerのページを一つ移動 setCurrentItemはページ数を変化させるメソッド
		mViewPager.setCurrentItem(++mCurrentPosition);
		// 最後の問題を過ぎた場合
		if(mCurrentPosition >= mMaxPageNum){
			// リザルトに移動する
			if(isActivityStarted){
				// The result screen has already been launched, so nothing more is done.
				return;
			}
			// Sends the range, the selection count, all results, the time-over and retest flags,
			// and the play mode chosen by isLocal().
			Intent intent = new Intent(mTestActivity.getApplicationContext() , TestResultActivity.class);
			intent.putExtra("select_range", mTestActivity.getSelectRange());
			intent.putExtra(mTestActivity.getString(R.string.intent_extra_selected_num), mTestActivity.getSelectNum());
			intent.putExtra("test_result_data", mTestResultData);
			intent.putExtra("is_time_over",mTestActivity.isTimeOver());
			intent.putExtra("is_retest", mTestActivity.isRetest());
        	intent.putExtra(mTestActivity.getString(R.string.intent_extra_stage_list), mTestActivity.isLocal() ? CommonDefinition.PLAY_MODE_TEST : CommonDefinition.PLAY_MODE_POS);
			mTestActivity.startActivity(intent);
			// After launching, the activity finishes, taps are blocked, and any pending re-enable
			// is cancelled so no tap reaches the closing page.
			isActivityStarted = true;
			mTestActivity.finish();
			isClick = false;
			if(mClickHandler != null){
				mClickHandler.removeCallbacks(mClickRunnable);
			}
		}else{
			// まだ次に進める場合
			if(isAutoWord()){
				// If there is a next question, its word is spoken when auto voice is on.
				mTestActivity.playWordVoice();
			}
		}
	}


	// 選択肢はランダムに選ぶ
	private void initOfSelect(){

		// 選択肢のビューを取得します
		ImageView test_hinshi1=(ImageView)mTestItem.findViewById(R.id.test_hinshi1);
		TextView test_choice1=(TextView)mTestItem.findViewById(R.id.test_choice1);
		ImageView test_hinshi2=(ImageView)mTestItem.findViewById(R.id.test_hinshi2);
		TextView test_choice2=(TextView)mTestItem.findViewById(R.id.test_choice2);
		ImageView test_hinshi3=(ImageView)mTestItem.findViewById(R.id.test_hinshi3);
		TextView test_choice3=(TextView)mTestItem.findViewById(R.id.test_choice3);
		ImageView test_hinshi4=(ImageView)mTestItem.findViewById(R.id.test_hinshi4);
		TextView test_choice4=(TextView)mTestItem.findViewById(R.id.test_choice4);
		LinearLayout test_select1=(LinearLayout)mTestItem.findViewById(R.id.test_select1);
		LinearLayout test_select2=(LinearLayout)mTestItem.findViewById(R.id.test_select2);
		LinearLayout test_select3=(LinearLayout)mTestItem.findViewById(R.id.test_select3);
		LinearLayout test_select4=(LinearLayout)mTestItem.findViewById(R.id.test_select4);

		// Listeners are set and tags reset to 0 before one slot is marked correct below.
		test_select1.setOnClickListener(this);
		test_select2.setOnClickListener(this);
		test_select3.setOnClickListener(this);
		test_select4.setOnClickListener(this);
		test_select1.setTag(0);
		test_select2.setTag(0);
		test_select3.setTag(0);
		test_select4.setTag(0);
		Random random = new Random();

		// 選択肢の位置
		int no_index_correct = random.nextInt(4);
		int no_index_wrong1 = random.nextInt(4);
		while(no_index_correct == no_index_wrong1){
			no_index_wrong1 = random.nextInt(4);
		}
		int no_index_wrong2 = random.nextInt(4);
		while(no_index_correct == no_index_wrong2 || no_index_wrong1 == no_index_wrong2){
			no_index_wrong2 = random.nextInt(4);
		}
		int no_index_wrong3 = random.nextInt(4);
		while(no_index_correct == no_index_wrong3 || no_index_wrong1== no_index_wrong3 || no_index_wrong2 == no_index_wrong3){
			no_index_wrong3 = random.nextInt(4);
		}

		// 選択肢のナンバー
		int wrong_select_number_head = random.nextInt(3) + 2;
		int wrong_select_number_middle = random.nextInt(3) + 2;
		while(wrong_select_number_head == wrong_select_number_middle){
			wrong_select_number_middle = random.nextInt(3) + 2;
		}
		int wrong_select_number_tail = random.nextInt(3) + 2;
		while(wrong_select_number_head == wrong_select_number_tail || wrong_select_number_middle == wrong_select_number_tail){
			wrong_select_number_tail = random.nextInt(3) + 2;
		}

		LinearLayout[] selectArray = {test_select1,test_select2,test_select3,test_select4};
		TextView[] choiceArray = {test_choice1,test_choice2,test_choice3,test_choice4};
		ImageView[] hinshiArray = {test_hinshi1,test_hinshi2,test_hinshi3,test_hinshi4};

		// The correct slot always shows choice1 and gets tag 1, which onClick checks.
		selectArray[no_index_correct].setTag(1);
		choiceArray[no_index_correct].setText(getSelectChoice(1));
		// Text longer than 13 characters is set to 16 sp so it fits the button.
		if(choiceArray[no_index_correct].getText().toString().length() > 13){
			choiceArray[no_index_correct].setTextSize(16);
		}
		String selectHinshi = getSelectHinshi(1);
		hinshiArray[no_index_correct].setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), hinshiToRId(selectHinshi), null));

		choiceArray[no_index_wrong1].setText(getSelectChoice(wrong_select_number_head));
		if(choiceArray[no_index_wrong1].getText().toString().length() > 13){
			choiceArray[no_index_wrong1].setTextSize(16);
		}
		choiceArray[no_index_wrong2].setText(getSelectChoice(wrong_select_number_middle));
		if(choiceArray[no_index_wrong2].getText().toString().length() > 13){
			choiceArray[no_index_wrong2].setTextSize(16);
		}
		choiceArray[no_index_wrong3].setText(getSelectChoice(wrong_select_number_tail));
		if(choiceArray[no_index_wrong3].getText().toString().length() > 13){
			choiceArray[no_index_wrong3].setTextSize(16);
		}

		selectHinshi = getSelectHinshi(wrong_select_number_head);
		hinshiArray[no_index_wrong1].setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), hinshiToRId(selectHinshi), null));
		selectHinshi = getSelectHinshi(wrong_select_number_middle);
		hinshiArray[no_index_wrong2].setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), hinshiToRId(selectHinshi), null));
		selectHinshi = getSelectHinshi(wrong_select_number_tail);
		hinshiArray[no_index_wrong3].setImageDrawable(ResourcesCompat.getDrawable(mTestActivity.getResources(), hinshiToRId(selectHinshi), null));
	}

	// 指定番号の選択肢の文字列を取得する
	public String getSelectChoice(int selectNumber){
		// Maps 1 to 8 to columns choice1 to choice8 of the cursor's current row; any other number
		// gives an empty string. The caller must have moved the cursor first.
		String selectChoice="";
        switch (selectNumber) {
        case 1:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice1"));
            break;
        case 2:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice2"));
        	break;
        case 3:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice3"));
        	break;
        case 4:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice4"));
        	break;
        case 5:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice5"));
        	break;
        case 6:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice6"));
        	break;
        case 7:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice7"));
        	break;
        case 8:
        	selectChoice = mCursor.getString(mCursor.getColumnIndexOrThrow("choice8"));
        	break;
        }

		return selectChoice;
	}

	// 指定番号の選択肢の品詞を取得する
	public String getSelectHinshi(int selectNumber){
		// Works like getSelectChoice, but returns the part-of-speech code from columns hinshi1 to
		// hinshi8.
		String selectHinshi="";
        switch (selectNumber) {
        case 1:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi1"));
            break;
        case 2:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi2"));
        	break;
        case 3:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi3"));
        	break;
        case 4:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi4"));
        	break;
        case 5:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi5"));
        	break;
        case 6:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi6"));
        	break;
        case 7:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi7"));
        	break;
        case 8:
        	selectHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi8"));
        	break;
        }

		return selectHinshi;
	}

	/**
	 * Acts on the visible page only. Passing false also blocks the pass icon.
	 */
	public void setSelectClickable(boolean b) {
		((LinearLayout)mCurrentItem.findViewById(R.id.test_select1)).setClickable(b);
		((LinearLayout)mCurrentItem.findViewById(R.id.test_select2)).setClickable(b);
		((LinearLayout)mCurrentItem.findViewById(R.id.test_select3)).setClickable(b);
		((LinearLayout)mCurrentItem.findViewById(R.id.test_select4)).setClickable(b);
		((ImageView)mCurrentItem.findViewById(R.id.test_pass)).setClickable(b);
	}

	/**
	 * Only touched slots change color: a wrongly picked slot (tag 2) gets the pressed background,
	 * and the correct slot (tag 1) always gets the correct background.
	 */
	public void setSelectBackground() {
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select1)).getTag()==2)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select1)).setBackgroundResource(R.drawable.btn_select_on);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select2)).getTag()==2)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select2)).setBackgroundResource(R.drawable.btn_select_on);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select3)).getTag()==2)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select3)).setBackgroundResource(R.drawable.btn_select_on);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select4)).getTag()==2)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select4)).setBackgroundResource(R.drawable.btn_select_on);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select1)).getTag()==1)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select1)).setBackgroundResource(R.drawable.btn_select_correct);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select2)).getTag()==1)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select2)).setBackgroundResource(R.drawable.btn_select_correct);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select3)).getTag()==1)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select3)).setBackgroundResource(R.drawable.btn_select_correct);
		if((Integer)((LinearLayout)mCurrentItem.findViewById(R.id.test_select4)).getTag()==1)
			((LinearLayout)mCurrentItem.findViewById(R.id.test_select4)).setBackgroundResource(R.drawable.btn_select_correct);
	}

	// 品詞名に対応する画像のリソースIDを取得するメソッドです
	private int hinshiToRId(String hinshi){
		// Maps each of seven codes to an icon. A string that matches none of them returns 0.
		int id=0;
		if(hinshi.equals("mei")){
			id = R.drawable.ic_noun;
		}
		if(hinshi.equals("dou")){
			id = R.drawable.ic_verb;
		}
		if(hinshi.equals("kei")){
			id = R.drawable.ic_adjective;
		}
		if(hinshi.equals("fuku")){
			id = R.drawable.ic_adverb;
		}
		if(hinshi.equals("zen")){
			id = R.drawable.ic_preposition;
		}
		if(hinshi.equals("setu")){
			id = R.drawable.ic_conjunction;
		}
		if(hinshi.equals("dai")){
			id = R.drawable.ic_pronoun;
		}
		return id;
	}

/**
 * アクティブになっているページの通知を受ける
 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Called by the pager for the shown page. The mapping matches instantiateItem, so
		// mPosition is the cursor row behind that page.
		mCurrentItem = (LinearLayout)object;
		if (mRankList.size() == 0) {
			// ランダムで行わない設定の時は選択されたpositionと一致するカーソル位置になります。
			mPosition = position;
		} else {
			// ランダムの時は一度ランダムで並べ替えしたリストからpositionの位置を取り出す
			mPosition = mRankList.get(position);
		}
	}

	public int getCurrentQuestionId(){
		// Every getCurrent* reader moves the shared cursor back to the visible row, because
		// instantiateItem may have moved it to build a nearby page.
		mCursor.moveToPosition(mPosition);
		return mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id"));
	}

	public int getCurrentNumber(){
		mCursor.moveToPosition(mPosition);
		return mCursor.getInt(mCursor.getColumnIndexOrThrow("number"));
	}

	/**
	 * Reads the same state column that instantiateItem chose for the marks, based on local mode.
	 */
	public int getCurrentLearningState(){
		int learningState;
		mCursor.moveToPosition(mPosition);
		if(mTestActivity.isLocal()){
			learningState = mCursor.getInt(mCursor.getColumnIndexOrThrow("local_learning_state"));
		} else {
			learningState = mCursor.getInt(mCursor.getColumnIndexOrThrow("pos_learning_state"));
		}
		return learningState;

	}
	public String getCurrentWord(){
		mCursor.moveToPosition(mPosition);
		return mCursor.getString(mCursor.getColumnIndexOrThrow("word"));
	}

	public String getCurrentHinshi(){
		mCursor.moveToPosition(mPosition);
		return mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi1"));
	}

	/**
	 * The meaning recorded is choice1, which initOfSelect always uses as the correct answer.
	 */
	public String getCurrentMean(){
		mCursor.moveToPosition(mPosition);
		return mCursor.getString(mCursor.getColumnIndexOrThrow("choice1"));
	}

	public boolean isCurrentCheck(){
		mCursor.moveToPosition(mPosition);
		// The check state comes from the checkbox on the visible page, not from the cursor, so
		// toggles made during the test are included.
		boolean ret = ((CheckBox)mCurrentItem.findViewById(R.id.my_check)).isChecked();
		if(ret){
			mLog.d("true");
		}else{
			mLog.d("false");
		}
		return ret;
	}
	public void setTestResultData(boolean isCorrect){
		// Builds one result row for the visible question and appends it to the list that goes to
		// the result screen.
		TestResultData resultData = new TestResultData();
		resultData.setNumber(getCurrentNumber());
		resultData.setWord(getCurrentWord());
		resultData.setMean(getCurrentMean());
		resultData.setHinshi(getCurrentHinshi());
		resultData.setCorrect(isCorrect);
		resultData.setLearningState(getCurrentLearningState());
		resultData.setCheck(isCurrentCheck());
		mTestResultData.add(resultData);
	}


	public boolean isAutoWord() {
		// The defaults when a key is missing are true for every setting except HIDDEN_WORD, which
		// defaults to false.
		return mPreferences.getBoolean(AppSettings.AUTO_WORD.toString(), true);
	}

	public boolean isShowDetail() {
		return mPreferences.getBoolean(AppSettings.SHOW_DETAIL.toString(), true);
	}

	public boolean isAutoRegistration() {
		return mPreferences.getBoolean(AppSettings.AUTO_REGISTRATION.toString(), true);
	}

	public boolean isShowEnWord() {
		return mPreferences.getBoolean(AppSettings.SHOW_EN_WORD.toString(), true);
	}

	public boolean isShowSay() {
		return mPreferences.getBoolean(AppSettings.SHOW_SAY.toString(), true);
	}

	public boolean isHiddenWord() {
		return mPreferences.getBoolean(AppSettings.HIDDEN_WORD.toString(), false);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Changes the visible page's checkbox, whose listener then saves the value.
	 */
	public void setMyCheck(boolean b) {
		((CheckBox)mCurrentItem.findViewById(R.id.my_check)).setChecked(b);

	}

	public int getCurrentPage() {
		// Returns the pager's own current index, which can differ from mCurrentPosition, the count
		// that setNextPage keeps.
		return mViewPager.getCurrentItem();
	}


    /**
     * Implemented by the test activity. It is called when a page's pronunciation image is empty or
     * cannot be decoded.
     */
    public interface WrongDataCallback {
        public void callbackWorngData();
    }
}
