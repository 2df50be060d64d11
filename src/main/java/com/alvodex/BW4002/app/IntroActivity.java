/*
 * Runs an introduction slideshow in a ViewPager backed by IntroPageAdapter, with a row of dot
 * images marking the current page. onPageSelected greys the old dot and whitens the new one
 * through changeIndexBackground, and tapping a dot steps one page back or forward. The top button
 * plays a tap sound once it has loaded, opens TopActivity and closes this screen.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.adapter.IntroPageAdapter;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.model.SoundEffectPlay;

/**
 * イントロダクション
 */
public class IntroActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public final static String PREFS_NAME = "ApplicationInfoPreferences";

	/** イントロダクション用 ViewPagerAdapter */
	private IntroPageAdapter mAdapter;

	/** イントロダクション用 PagerView */
	private ViewPager mViewPager;

	/** ページ位置を示す画像が集まるレイアウト */
	private LinearLayout mIndexViewParant;

	/** 現在のページ */
	private int mCurrentPage;

	/** ページの総数 */
	private int mNumOfViews;

	private TextView mTitle;

	private MediaPlayer mMediaPlayer;

	/** 効果音 */
	private SoundEffectPlay mSound;

	private boolean loadComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		setDefaultHeader(R.string.header_title_intro, 0, true, true,
				null);

		initializeViewPager();

		mTitle = findViewById(R.id.header_title);
		ImageView toTop = findViewById(R.id.intro_btn_top);
		toTop.setOnClickListener(topClickListener);

		mIndexViewParant = findViewById(R.id.intro_img_position_parent);
		// Each dot's tag holds its position, which onClick reads back to choose a direction; the
		// row needs a child for every page index that gets selected.
		for (int i = 0; i < mIndexViewParant.getChildCount(); i++) {
			((ImageView) mIndexViewParant.getChildAt(i))
					.setImageResource(R.drawable.img_point_gray);
			((ImageView) mIndexViewParant.getChildAt(i)).setTag(i);
			((ImageView) mIndexViewParant.getChildAt(i)).setOnClickListener(this);
		}
		// Page 0 starts highlighted; all the dots are grey before this call.
		mCurrentPage = 0;
		changeIndexBackground(0, true);

		// 効果音設定
		if (mSettingPlaySoundEffect) {
			mSound = new SoundEffectPlay(this, 1);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

				@Override
				public void onLoadComplete() {
					loadComplete = true;
				}

			});
			mSound.load(CommonDefinition.SE_TAP_01);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses any playing media when the screen leaves the foreground, so it can resume from
		// the same point.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

	/**
	 * 表示(ViewPaper)イントロダクションViewPagerの初期化処理.
	 */
	private void initializeViewPager() {
		mAdapter = new IntroPageAdapter(this);
		mViewPager = findViewById(R.id.viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		// Cached page count, used by onClick to split the dots into a back half and a forward
		// half.
		mNumOfViews = mAdapter.getCount();
	}

	private void changeIndexBackground(int currentPage, boolean isDisplayed) {
		int id;

		// 表示中のときは白の画像を設定
		if (isDisplayed) {
			id = R.drawable.img_point_white;
		} else {
			id = R.drawable.img_point_gray;
		}

		((ImageView) mIndexViewParant.getChildAt(currentPage))
				.setImageResource(id);

		// Pages 0 to 2 reset the header to the intro title; later pages leave whatever title is
		// showing.
		if (currentPage <= 2) {
			mTitle.setText(getString(R.string.header_title_intro));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The old dot is greyed before mCurrentPage moves, then the new one is whitened; in the
		// reverse order the old index would already be lost.
		changeIndexBackground(mCurrentPage, false);
		mCurrentPage = position;
		changeIndexBackground(position, true);
	}

	@Override
	public void onClick(View v) {
		int index = Integer.parseInt(v.getTag().toString());

		// Dots left of the middle step back, the others step forward: with 5 pages, 5 / 2 = 2, so
		// dots 0 and 1 go back and dots 2 to 4 go forward, always by one page whichever dot is
		// tapped.
		if ((mNumOfViews / 2) > index) {
			mViewPager.setCurrentItem(mCurrentPage - 1, true);
		} else {
			mViewPager.setCurrentItem(mCurrentPage + 1, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		}
	}
	public void linkOnClick(View v) {
		// Opens the uri_toshin_business string through ACTION_VIEW.
		Uri uri = Uri.parse(getString(R.string.uri_toshin_business));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private View.OnClickListener topClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 二代押し防止のためのボタンを無効化
			v.setClickable(false);
			// Plays only once the sound has loaded; the button stays disabled because the activity
			// finishes right after.
			if (loadComplete) {
				if (mSettingPlaySoundEffect) {
					// 効果音
					mSound.play(CommonDefinition.SE_TAP_01);
				}
			}
			// TOPActivityへ
			Intent intent = new Intent(getApplicationContext(),
					TopActivity.class);
			startActivity(intent);

			// Finishing removes the intro from the back stack, so Back from TopActivity does not
			// return here.
			finish();
		}
	};
}
