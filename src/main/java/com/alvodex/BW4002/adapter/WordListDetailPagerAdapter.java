/*
 * Shows word entries from a database cursor as pages in a ViewPager that scrolls in both
 * directions: getCount reports a large fixed page count, and each page position is mapped,
 * relative to the middle page, onto an index into a rank list that picks the cursor row.
 * instantiateItem inflates a page, fills it from that row and records it in mViewList; destroyItem
 * drops it again. setPrimaryItem records the page being shown, which onClick, getCurrentNumber,
 * getCurrentQuestionId, getMyCheck and setHidingVisible all act on. The cursor is shared state:
 * building pages and the current-page lookups all move its position, and a check-box change closes
 * it and replaces it with a freshly queried one.
 */
package com.alvodex.BW4002.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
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
import com.alvodex.BW4002.app.WordListDetailActivity;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.settings.AppSettings;

import java.util.ArrayList;

/**
 * One adapter instance is the click listener for the clickable views of every page; onClick tells
 * them apart by view id.
 */
public class WordListDetailPagerAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * Image tags used inside Html.fromHtml text; the ImageGetter resolves each src as a drawable
	 * resource name in the app package. Most carry a trailing space to separate the icon from the
	 * following text.
	 */
	private static final String SPEAKER_IMG = "<img src=\"img_speaker_s\"> ";
	private static final String SUB_IC_RYAKU_GRAY = "<img src=\"ic_abbreviation_gray\"> ";
	private static final String SUB_IC_RUI = "<img src=\"ic_synonym\"> ";
	private static final String SUB_IC_TUI = "<img src=\"ic_antonym\"> ";
	private static final String SUB_IC_KEIMEI = "<img src=\"ic_an_gray\">";
	private static final String SUB_IC_MKFZ = "<img src=\"ic_naap_gray\">";
	private static final String SUB_IC_AV = "<img src=\"ic_av_gray\">";
	private static final String SUB_IC_MEIDOU = "<img src=\"ic_nv_gray\">";
	private static final String SUB_IC_ZYODOU = "<img src=\"ic_postposition_gray\">";
	private static final String SUB_HINSHI_SETSU_TOU_GRAY = "<img src=\"ic_prefix\"> ";
	private static final String SUB_HINSHI_MEI_GRAY = "<img src=\"ic_noun_gray\"> ";
	private static final String SUB_HINSHI_DOU_KU_GRAY = "<img src=\"ic_verb_phrase\"> ";
	private static final String SUB_HINSHI_DOU_GRAY = "<img src=\"ic_verb_gray\"> ";
	private static final String SUB_HINSHI_FUKU_KU_GRAY = "<img src=\"ic_adverv_phrase\"> ";
	private static final String SUB_HINSHI_FUKU_GRAY = "<img src=\"ic_adverb_gray\"> ";
	private static final String SUB_HINSHI_DAI_GRAY = "<img src=\"ic_pronoun_gray\"> ";
	private static final String SUB_HINSHI_KEI_GRAY = "<img src=\"ic_adjective_gray\"> ";
	private static final String SUB_HINSHI_SETSU_GRAY = "<img src=\"ic_conjunction_gray\"> ";
	private static final String SUB_HINSHI_ZEN_GRAY = "<img src=\"ic_preposition_gray\"> ";

	/**
	 * setExample swaps FONT_RED for SUB_FONT_RED, so red highlighting in examples is drawn in the
	 * hex colour instead.
	 */
	private static final String FONT_RED = "<Font Color=\"red\">";
	private static final String SUB_FONT_RED = "<Font Color=\"#eb6c74\">";

	/**
	 * Bracketed labels found in database strings. They are passed to replaceAll as regex patterns,
	 * but none of their characters are regex metacharacters, so each matches literally.
	 */
	private static final String IC_RYAKU = "【略】";
	private static final String IC_RUI = "【類】";
	private static final String IC_TUI = "【対】";
	private static final String IC_ZYODOU = "【助動詞】";
	private static final String IC_MEIDOU = "【名動】";
	private static final String IC_KEIMEI = "【形名】";
	private static final String IC_MKFZ = "【名形副前】";
	private static final String IC_AV = "【形動】";

	/**
	 * Each label includes its closing bracket, so 【動詞】 never matches inside 【動詞句】 and 【副詞】 never
	 * matches inside 【副詞句】; the replacement order in exampleChangeImage does not change the result
	 * for these pairs.
	 */
	private static final String HINSHI_DAI = "【代名詞】";
	private static final String HINSHI_SETSU_TOU = "【接頭辞】";
	private static final String HINSHI_KEI = "【形容詞】";
	private static final String HINSHI_SETSU = "【接続詞】";
	private static final String HINSHI_ZEN = "【前置詞】";
	private static final String HINSHI_FUKU = "【副詞】";
	private static final String HINSHI_FUKU_KU = "【副詞句】";
	private static final String HINSHI_DOU = "【動詞】";
	private static final String HINSHI_DOU_KU = "【動詞句】";
	private static final String HINSHI_MEI = "【名詞】";

	private Log mLog = Log.getLog(WordListDetailPagerAdapter.class.getSimpleName());
	/**
	 * Default page count; the constructor parameter with the same name shadows this constant.
	 */
	public static final int MAX_PAGE_NUM = 1000;

	/**
	 * Page count reported to the pager; position mMaxPageNum / 2 maps to rank index 0.
	 */
	private int mMaxPageNum = MAX_PAGE_NUM;

	private int mPosition = 0;
	private int mCurrentPosition = 0;
	/**
	 * Row count read once from the cursor at construction and used as the modulus in every
	 * position-to-row mapping; an empty cursor makes that modulus zero and the mapping throws
	 * ArithmeticException.
	 */
	private int mObjectNum = 0;

	/**
	 * Pages currently instantiated, in creation order; setHidingVisible relies on the newest pages
	 * being at the end.
	 */
	private ArrayList<LinearLayout> mViewList = new ArrayList<LinearLayout>();
	/**
	 * Word numbers used to re-query the cursor after a check change; only the five-argument
	 * constructor sets it.
	 */
	private ArrayList<Integer> mNumberList = null;

	/**
	 * Page last passed to setPrimaryItem; null until the pager calls it.
	 */
	private LinearLayout mCurrentItem;
	/**
	 * Part-of-speech icon view of the page being built; meanchangeImage writes to it, so it must
	 * be looked up before that call.
	 */
	private ImageView mHinshiView;

	float mDisplayDensity = 0;

	WordListDetailActivity mDetailActivity;

	private Cursor mCursor;
	private ResourceEncoder mResourceEncoder;
	/**
	 * The activity itself, told when a pronunciation image loads as an empty byte array.
	 */
	private WrongDataCallback mCallback;

	public static interface WrongDataCallback {
		void callbackWorngData();
	}

	/**
	 * Maps a page index in 0..mObjectNum-1 to the cursor row position to show.
	 */
	private ArrayList<Integer> mRankList;

	private WordListDetailActivity mWordListDetailActivity;

	/**
	 * Delegates to the four-argument constructor, then stores the number list the check-box
	 * listener needs to reload the cursor.
	 */
	public WordListDetailPagerAdapter(WordListDetailActivity wordListDetailActivity, Cursor cursor, ArrayList<Integer> rankList, ArrayList<Integer> numberList,
			int MAX_PAGE_NUM) {
		this(wordListDetailActivity, cursor, rankList, MAX_PAGE_NUM);
		this.mNumberList = numberList;
	}

	/**
	 * mObjectNum is taken from this cursor only; the replacement cursor created after a check
	 * change does not update it.
	 */
	public WordListDetailPagerAdapter(WordListDetailActivity wordListDetailActivity, Cursor cursor, ArrayList<Integer> rankList, int MAX_PAGE_NUM) {

		this.mWordListDetailActivity = wordListDetailActivity;
		this.mCallback = wordListDetailActivity;
		mCursor = cursor;
		mObjectNum = cursor.getCount();
		this.mRankList = rankList;
		this.mMaxPageNum = MAX_PAGE_NUM;
		mResourceEncoder = new ResourceEncoder();
		mDisplayDensity = mWordListDetailActivity.getResources().getDisplayMetrics().density;
	}

	/**
	 * A fixed count rather than the row count lets paging start in the middle and run either way;
	 * rows repeat every mObjectNum pages.
	 */
	@Override
	public int getCount() {
		return mMaxPageNum;
	}

	/**
	 * Each page object is the LinearLayout that instantiateItem returns.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Removes the page from mViewList before detaching it, so setHidingVisible only touches live
	 * pages.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		for (int i = 0; i < mViewList.size(); i++) {
			if (mViewList.get(i).equals(object)) {
				mViewList.remove(i);
				mLog.d("remove");

			}
		}
		((ViewPager) container).removeView((View) object);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	private int mAddCount = 0;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Map the virtual page position (centred on mMaxPageNum / 2) onto a cursor row
		int num = (position - mMaxPageNum / 2) % mObjectNum;
		// Java's % keeps the sign of the dividend, so negative offsets are wrapped here. With 1000
		// pages and 30 rows, position 495 gives (495 - 500) % 30 = -5, then 25; position 530 gives
		// 0.
		if (num < 0) {
			num += mObjectNum;
		}

		// Every cursor read below depends on this move.
		mCursor.moveToPosition(mRankList.get(num));

		LinearLayout linearLayout = (LinearLayout) mWordListDetailActivity.getLayoutInflater().inflate(R.layout.word_list_detail_item, null);

		TextView numberCheckbox = (TextView) linearLayout.findViewById(R.id.test_number);
		CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.my_check);
		ImageView state1 = (ImageView) linearLayout.findViewById(R.id.state1);
		ImageView state2 = (ImageView) linearLayout.findViewById(R.id.state2);
		TextView word = (TextView) linearLayout.findViewById(R.id.word_list_detail_word);
		TextView hatsuon_l = (TextView) linearLayout.findViewById(R.id.word_list_detail_hatsuon_l);
		TextView hatsuon_r = (TextView) linearLayout.findViewById(R.id.word_list_detail_hatsuon_r);

		ImageView hatsuon = (ImageView) linearLayout.findViewById(R.id.word_list_detail_hatsuon);
		TextView wordDetail = (TextView) linearLayout.findViewById(R.id.word_list_detail_word_detail);
		TextView exampleEng = (TextView) linearLayout.findViewById(R.id.word_list_detail_example_eng);
		TextView exampleJap = (TextView) linearLayout.findViewById(R.id.word_list_detail_example_jpn);
		TextView relation = (TextView) linearLayout.findViewById(R.id.word_list_detail_relation);
		mHinshiView = (ImageView) linearLayout.findViewById(R.id.word_list_detail_word_detail_hinshi);
		RelativeLayout detailHiding = (RelativeLayout) linearLayout.findViewById(R.id.detail_hiding);

		// Zero-padded to four digits, e.g. number 7 shows as "0007".
		numberCheckbox.setText(String.format("%1$04d", (mCursor.getInt(mCursor.getColumnIndexOrThrow("number")))));

		// A nonzero local_my_check means checked. The state is set before the listener is
		// attached, so restoring it does not trigger a database write.
		checkBox.setChecked((mCursor.getInt(mCursor.getColumnIndexOrThrow("local_my_check"))) == 0 ? false : true);
		// The tag carries the word number, which the listener parses back to an int for the
		// update.
		checkBox.setTag(mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mLog.d(buttonView.getTag().toString());
				if (isChecked) {
					DatabaseWriteAccesser.updateMyCheck(mWordListDetailActivity, Integer.parseInt(buttonView.getTag().toString()), true, true);
				} else {
					DatabaseWriteAccesser.updateMyCheck(mWordListDetailActivity, Integer.parseInt(buttonView.getTag().toString()), false, true);

				}
				// Closes and replaces the cursor so later pages and lookups read the stored check
				// state. The refresh uses mNumberList, which only the five-argument constructor sets.
				mCursor.close();
				mCursor = DatabaseReadAccesser.getWordListDetailData(mWordListDetailActivity, mNumberList);
			}
		});
		// Boolean tag: false while the cover has not been dismissed; onClick sets it to true and
		// setHidingVisible resets it.
		detailHiding.setTag(false);

		detailHiding.setOnClickListener(this);
		LinearLayout linearLayout1 = (LinearLayout) linearLayout.findViewById(R.id.word_list_detail_word_play);
		linearLayout1.setOnClickListener(this);
		LinearLayout linearLayout2 = (LinearLayout) linearLayout.findViewById(R.id.word_list_detail_example_play);
		linearLayout2.setOnClickListener(this);
		linearLayout.findViewById(R.id.number_checkbox).setOnClickListener(this);

		// Preferences are fetched per page and kept in a field that setHidingVisible also reads,
		// so that method needs at least one page built first.
		mSettingPref = mWordListDetailActivity.getSharedPreferences("AppSettingsPreferences", Activity.MODE_PRIVATE);

		// The cover shows only when the HIDDEN_DETAIL setting is on and the activity is not in
		// one-page mode; result mode hides it regardless.
		if (mSettingPref.getBoolean(AppSettings.HIDDEN_DETAIL.toString(), false) && !mWordListDetailActivity.isOnePage()) {
			detailHiding.setVisibility(View.VISIBLE);
		} else {
			detailHiding.setVisibility(View.INVISIBLE);
		}
		if (mWordListDetailActivity.isFormResult()) {
			detailHiding.setVisibility(View.INVISIBLE);
		}

		// The local and pos columns use different codes. Local: 1 shows one batsu, 2 one maru, 3
		// two maru. Pos: 1 two maru, 2 one batsu, 3 or 4 one maru. Any other value hides both
		// marks.
		if (mWordListDetailActivity.isLocal()) {

			switch (mCursor.getInt(mCursor.getColumnIndexOrThrow("local_learning_state"))) {
			case 0: {
				state1.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.INVISIBLE);
				break;
			}
			case 1: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_batsu_l);
				state2.setVisibility(View.INVISIBLE);
				break;
			}
			case 2: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_maru_l);
				state2.setVisibility(View.INVISIBLE);
				break;
			}
			case 3: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_maru_l);
				state2.setVisibility(View.VISIBLE);
				state2.setImageResource(R.drawable.img_maru_l);
				break;
			}
			default: {

				state1.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.INVISIBLE);
			}
			}
		} else {

			switch (mCursor.getInt(mCursor.getColumnIndexOrThrow("pos_learning_state"))) {

			case 0: {
				state1.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.INVISIBLE);
				break;
			}
			case 1: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_maru_l);
				state2.setVisibility(View.VISIBLE);
				state2.setImageResource(R.drawable.img_maru_l);
				break;
			}
			case 2: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_batsu_l);
				state2.setVisibility(View.INVISIBLE);
				break;
			}

			case 3:
			case 4: {
				state1.setVisibility(View.VISIBLE);
				state1.setImageResource(R.drawable.img_maru_l);
				state2.setVisibility(View.INVISIBLE);
				break;
			}
			default: {

				state1.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.INVISIBLE);
			}
			}
		}
		word.setText((mCursor.getString(mCursor.getColumnIndexOrThrow("word"))));

		// meanchangeImage also sets the page's part-of-speech icon as a side effect.
		wordDetail.setText(meanchangeImage(mCursor.getString(mCursor.getColumnIndexOrThrow("word_detail"))));
		// The example must contain "<BR>"; without it the split yields one element and example[1]
		// throws ArrayIndexOutOfBoundsException.
		String[] example = setExample((mCursor.getString(mCursor.getColumnIndexOrThrow("example"))));

		// The speaker tag is prepended so the English line starts with the speaker icon, resolved
		// by the ImageGetter below.
		Spanned engSp = Html.fromHtml(SPEAKER_IMG + example[0], 0, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int id = mWordListDetailActivity.getResources().getIdentifier(source, "drawable", mWordListDetailActivity.getPackageName());
				Drawable img = ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), id, null);
				img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				return img;
			}
		}, null);
		// The Japanese line carries no image tags, so no ImageGetter is passed.
		Spanned japSp = Html.fromHtml("▶" + example[1], 0);

		exampleEng.setText(engSp);
		exampleJap.setText(japSp);
		relation.setText(exampleChangeImage(mCursor.getString(mCursor.getColumnIndexOrThrow("relation"))));

		String path = mWordListDetailActivity.getExternalFilesDir(null).toString();
		String qnoId = String.format("%d", mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));

		// E.g. question id 12 and number 7 give "<external files
		// dir>/.BW4002/ReSourceImage4/12_hatsuon_0007.png".
		path = path + "/.BW4002/ReSourceImage4/" + qnoId + "_hatsuon_" + String.format("%1$04d", (mCursor.getInt(mCursor.getColumnIndexOrThrow("number")))) + ".png";
		byte[] bStr = mResourceEncoder.loadFile(path);

		// An empty result goes to the activity through the callback, and the image view is left as
		// inflated.
		if (bStr.length == 0) {

			mCallback.callbackWorngData();

		} else {
			// 画像生成
			Drawable dra;

			Bitmap bitmap = BitmapFactory.decodeByteArray(bStr, 0, bStr.length);
			dra = new BitmapDrawable(mWordListDetailActivity.getResources(), bitmap);

			int hatsuonHeight;
			int hatsuonWidth;

			// Scales the bitmap by 0.45 times the display density: a 200×40 bitmap at density 2.0
			// becomes 180×36 pixels.
			hatsuonHeight = (int) (bitmap.getHeight() * 0.45 * mDisplayDensity);
			hatsuonWidth = (int) (bitmap.getWidth() * 0.45 * mDisplayDensity);
			hatsuon.setLayoutParams(new LinearLayout.LayoutParams(hatsuonWidth, hatsuonHeight));
			hatsuon.setImageDrawable(dra);
		}

		mAddCount++;

		// The page remembers its pager position in its tag.
		linearLayout.setTag(position);

		mViewList.add(linearLayout);

		((ViewPager) container).addView(linearLayout, 0);

		return linearLayout;
	}

	/**
	 * Checks seven labels in a fixed order; the first one found sets the icon and every occurrence
	 * of it becomes a space, while other labels stay as text. "【動詞】走る" yields the verb icon and "
	 * 走る". If none match, the icon keeps its inflated default.
	 */
	private CharSequence meanchangeImage(String mean) {
		if (mean.indexOf(HINSHI_DOU) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_verb, null));
			mean = mean.replaceAll(HINSHI_DOU, " ");
		} else if (mean.indexOf(HINSHI_MEI) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_noun, null));
			mean = mean.replaceAll(HINSHI_MEI, " ");
		} else if (mean.indexOf(HINSHI_FUKU) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_adverb, null));
			mean = mean.replaceAll(HINSHI_FUKU, " ");
		} else if (mean.indexOf(HINSHI_ZEN) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_preposition, null));
			mean = mean.replaceAll(HINSHI_ZEN, " ");
		} else if (mean.indexOf(HINSHI_KEI) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_adjective, null));
			mean = mean.replaceAll(HINSHI_KEI, " ");
		} else if (mean.indexOf(HINSHI_SETSU) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_conjunction, null));
			mean = mean.replaceAll(HINSHI_SETSU, " ");
		} else if (mean.indexOf(HINSHI_DAI) != -1) {
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), R.drawable.ic_pronoun, null));
			mean = mean.replaceAll(HINSHI_DAI, " ");
		}

		return mean;

	}

	private CharSequence exampleChangeImage(String mean) {

		mean = mean.replaceAll(HINSHI_DOU, SUB_HINSHI_DOU_GRAY);
		mean = mean.replaceAll(HINSHI_MEI, SUB_HINSHI_MEI_GRAY);
		mean = mean.replaceAll(HINSHI_FUKU, SUB_HINSHI_FUKU_GRAY);
		mean = mean.replaceAll(HINSHI_ZEN, SUB_HINSHI_ZEN_GRAY);
		mean = mean.replaceAll(HINSHI_KEI, SUB_HINSHI_KEI_GRAY);
		mean = mean.replaceAll(HINSHI_DOU_KU, SUB_HINSHI_DOU_KU_GRAY);
		mean = mean.replaceAll(HINSHI_FUKU_KU, SUB_HINSHI_FUKU_KU_GRAY);
		mean = mean.replaceAll(HINSHI_SETSU, SUB_HINSHI_SETSU_GRAY);
		mean = mean.replaceAll(HINSHI_SETSU_TOU, SUB_HINSHI_SETSU_TOU_GRAY);
		mean = mean.replaceAll(IC_RUI, SUB_IC_RUI);
		mean = mean.replaceAll(IC_TUI, SUB_IC_TUI);
		mean = mean.replaceAll(IC_ZYODOU, SUB_IC_ZYODOU);
		mean = mean.replaceAll(IC_MEIDOU, SUB_IC_MEIDOU);
		mean = mean.replaceAll(IC_KEIMEI, SUB_IC_KEIMEI);
		mean = mean.replaceAll(IC_MKFZ, SUB_IC_MKFZ);
		mean = mean.replaceAll(IC_AV, SUB_IC_AV);
		mean = mean.replaceAll(HINSHI_DAI, SUB_HINSHI_DAI_GRAY);
		mean = mean.replaceAll(IC_RYAKU, SUB_IC_RYAKU_GRAY);

		return Html.fromHtml(mean + "<BR>\u3000", 0, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int id = mWordListDetailActivity.getResources().getIdentifier(source, "drawable", mWordListDetailActivity.getPackageName());

				Drawable img = ResourcesCompat.getDrawable(mWordListDetailActivity.getResources(), id, null);
				img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				return img;
			}
		}, null);
	}

	/**
	 * Splits on the literal "<BR>". Element 0 is the English example and element 1 the Japanese
	 * one; text after a second "<BR>" is never shown. split drops trailing empty strings, so
	 * "abc<BR>" returns a single element.
	 */
	private String[] setExample(String mean) {
		mean = mean.replaceAll(FONT_RED, SUB_FONT_RED);
		return mean.split("<BR>");
	}

	@Override
	public void onClick(final View view) {

		int id = view.getId();
		if (id == R.id.detail_hiding) {

			// The clicked view is the cover itself, and findViewById on a view returns that view
			// when the id matches, so this reads its own tag. Only the first tap acts, because the
			// tag is set to true right after the animation starts.
			if (!(boolean) ((RelativeLayout) view.findViewById(R.id.detail_hiding)).getTag()) {
				Animation animation = AnimationUtils.loadAnimation(mWordListDetailActivity, R.anim.feed_out);

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
						// The cover is made invisible as soon as the fade animation starts.
						mWordListDetailActivity.playFadeout();
						((RelativeLayout) view.findViewById(R.id.detail_hiding)).setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation anim) {

					}

					@Override
					public void onAnimationRepeat(Animation anim) {

					}
				});
				view.startAnimation(animation);
				((RelativeLayout) view.findViewById(R.id.detail_hiding)).setTag(true);
			}

		} else if (id == R.id.word_list_detail_word_play) {

			mWordListDetailActivity.playWordVoice();

		} else if (id == R.id.word_list_detail_example_play) {

			mWordListDetailActivity.playExampleVoice();

		} else if (id == R.id.number_checkbox) {
			mLog.d("numbercheckbox");
			mWordListDetailActivity.playTap03();
			// Toggles the check box on the page being shown rather than on the page whose view was
			// clicked. The toggle fires that box's change listener, which writes to the database
			// and reloads the cursor.
			CheckBox checkBox = (CheckBox) mCurrentItem.findViewById(R.id.my_check);
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	/**
	 * Applies the same position-to-row mapping as instantiateItem to the page being shown, and
	 * leaves the cursor on that row.
	 */
	public int getCurrentNumber() {

		int num = (mCurrentPosition - mMaxPageNum / 2) % mObjectNum;
		if (num < 0) {
			num = mObjectNum + num;
		}
		mCursor.moveToPosition(mRankList.get(num));

		return mCursor.getInt(mCursor.getColumnIndexOrThrow("number"));

	}

	/**
	 * Same mapping as getCurrentNumber, but returns the question id of the row.
	 */
	public int getCurrentQuestionId() {
		int num = (mCurrentPosition - mMaxPageNum / 2) % mObjectNum;
		if (num < 0) {
			num = mObjectNum + num;
		}
		mCursor.moveToPosition(mRankList.get(num));

		return mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id"));
	}

	/**
	 * The pager calls this with the page being shown; its object and position drive the
	 * current-page methods.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mCurrentItem = (LinearLayout) object;

		mCurrentPosition = position;
	}

	private SharedPreferences mSettingPref;

	/**
	 * Does nothing in one-page mode, in result mode, or when the HIDDEN_DETAIL setting is off.
	 * False re-covers every tracked page, including the current one. True re-covers the three
	 * newest tracked pages except the current one, which needs at least three entries in mViewList
	 * or indexing fails.
	 */
	public void setHidingVisible(boolean isVisible) {

		if (mWordListDetailActivity.isOnePage()) {
			return;
		}

		if (mWordListDetailActivity.isFormResult()) {
			return;
		}
		if (!mSettingPref.getBoolean(AppSettings.HIDDEN_DETAIL.toString(), false)) {
			return;
		}

		if (!isVisible) {

			mCurrentItem.findViewById(R.id.detail_hiding).setVisibility(View.VISIBLE);
			mCurrentItem.findViewById(R.id.detail_hiding).setTag(false);

			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).findViewById(R.id.detail_hiding).setVisibility(View.VISIBLE);
				mViewList.get(i).findViewById(R.id.detail_hiding).setTag(false);
			}

		} else {
			// Re-cover the last three instantiated pages except the one being shown
			if (!(mViewList.get(mViewList.size() - 1)).equals(mCurrentItem)) {
				mViewList.get(mViewList.size() - 1).findViewById(R.id.detail_hiding).setVisibility(View.VISIBLE);
				mViewList.get(mViewList.size() - 1).findViewById(R.id.detail_hiding).setTag(false);
			}

			if (!mViewList.get(mViewList.size() - 2).equals(mCurrentItem)) {
				mViewList.get(mViewList.size() - 2).findViewById(R.id.detail_hiding).setVisibility(View.VISIBLE);
				mViewList.get(mViewList.size() - 2).findViewById(R.id.detail_hiding).setTag(false);
			}

			if (!mViewList.get(mViewList.size() - 3).equals(mCurrentItem)) {
				mViewList.get(mViewList.size() - 3).findViewById(R.id.detail_hiding).setVisibility(View.VISIBLE);
				mViewList.get(mViewList.size() - 3).findViewById(R.id.detail_hiding).setTag(false);
			}
		}
	}

	/**
	 * Reads the check box on the page being shown; mCurrentItem must already be set by
	 * setPrimaryItem.
	 */
	public boolean getMyCheck() {
		return ((CheckBox) mCurrentItem.findViewById(R.id.my_check)).isChecked();
	}

	/**
	 * Returns whichever cursor is current, which after a check change is the re-queried one, not
	 * the one passed in.
	 */
	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages are
	 * filled again from the current cursor.
	 */
	@Override
	public int getItemPosition(Object item) {
		return POSITION_NONE;
	}

}
