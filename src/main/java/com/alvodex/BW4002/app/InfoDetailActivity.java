/*
 * Builds one information page as a vertical column of drawable images chosen by the InfoDetail
 * value passed in the intent. onCreate reads that value, sets the header and calls setContents.
 * setContents reads image sizes on a worker thread and posts each view to the main thread through
 * mHandler, so the column is appended in loop order. Per-page rules pick side margins, gap images
 * after pictures, a tappable image on the app page and a link button at the end of two pages.
 * onDestroy nulls mHandler so the worker stops posting, and releases the sound player.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.text.DecimalFormat;

/**
 * アプリ情報詳細を表示するActivity
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 表示する情報の種類 */
	protected enum InfoDetail {
		/**
		 * Each page lists an inclusive image number range, the header title string and the
		 * drawable name prefix; image i is looked up as the prefix plus i in two digits, so
		 * ABOUT_TOSHIN expects img_toshin_01 through img_toshin_06.
		 */
		ABOUT_APP(1, 7, R.string.header_title_about_app,
				"img_about_"), FEATURE_OF_APP(1, 3, R.string.header_title_feature_of_app,
						"img_strong_"), ABOUT_TOEIC(1, 2,
								R.string.header_title_about_toeic,
								"img_toeic_"), ABOUT_TOSHIN(1, 6,
										R.string.header_title_about_toshin,
				"img_toshin_");

		private int start;
		private int end;
		private int labelId;
		private String fileName;

		InfoDetail(int start, int end, int labelId, String fileName) {
			this.start = start;
			this.end = end;
			this.labelId = labelId;
			this.fileName = fileName;
		}

		public int getStartNumber() {
			return start;
		}

		public int getEndNumber() {
			return end;
		}

		public int getLabelId() {
			return labelId;
		}

		public String getFileName() {
			return fileName;
		}
	}

	/** 効果音 */
	private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;

	private SoundEffectPlay mSound;

	/**
	 * Created while the activity is constructed, which Android does on the main thread, so posted
	 * runnables touch views there; the worker rereads this field on each pass.
	 */
	private Handler mHandler = new Handler(Looper.myLooper());

	private boolean loadComplete = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail);

		Bundle extras = getIntent().getExtras();
		// Without extras only the bare layout is shown: the header title and the contents are set
		// only when an InfoDetail arrives.
		if (extras != null) {
			InfoDetail infoDetail;
			if (Build.VERSION.SDK_INT >= 33) { // 33 = Android13 (Tiramisu) Android13 以降は新メソッド利用
				infoDetail = extras
						.getSerializable(getString(
								R.string.intent_extra_key_info), InfoDetail.class);
			} else {
				infoDetail = (InfoDetail) extras
						.getSerializable(getString(
								R.string.intent_extra_key_info));
			}
			// ヘッダ設定
			setDefaultHeader(infoDetail.getLabelId(),
					0, true, false, this);
			// The ABOUT_TOEIC title gets the same BIG and small-superscript treatment as the menu
			// rows, replacing the text setDefaultHeader just set.
			if (infoDetail.getLabelId() == R.string.header_title_about_toeic) {
				TextView title = findViewById(R.id.header_title);
				title.setTextSize(13);
				title.setText(Html.fromHtml(
						"<BIG>" + getString(
								R.string.header_title_about_toeic)
								.replaceAll("®",
								"</BIG><SMALL><SUP>®</SUP></SMALL><BIG>")
						+ "</BIG>",
						Html.FROM_HTML_MODE_LEGACY));
			}

			// コンテンツ追加
			setContents(infoDetail);
		}

		// 効果音設定
		if (mSettingPlaySoundEffect) {
			mSound = new SoundEffectPlay(this, 1);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

				@Override
				public void onLoadComplete() {
					loadComplete = true;
				}

			});
			mSound.load(SE_TAP_03);
		}
	}

	/**
	 * コンテンツを設定する
	 */
	private void setContents(final InfoDetail infoDetail) {
		final LinearLayout parent = findViewById(R.id.parent);
		final int start = infoDetail.getStartNumber();
		final int end = infoDetail.getEndNumber();

		// Resource lookup and bounds decoding run off the main thread; every view insertion goes
		// through handler.post, whose runnables run in posting order, so the column keeps the
		// order of the loop.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Resources resources = getResources();
				// Two-digit pattern: 3 formats as "03".
				DecimalFormat format = new DecimalFormat("00");

				final int sideMargin = resources
						.getDimensionPixelSize(
						R.dimen.info_detail_img_margin_side);

				for (int i = start; i <= end; i++) {
					// onDestroy drops the handler: stop adding once the screen is gone
					final Handler handler = mHandler;
					if (handler == null) {
						break;
					}
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					if ((i == start) && (infoDetail != InfoDetail.ABOUT_APP)) { // アプリ紹介でない場合、最初に空行要素（ダミー）を挟む
						final LinearLayout.LayoutParams dummylayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						final ImageView dummy = new ImageView(getApplicationContext());
						dummy.setScaleType(ScaleType.CENTER_INSIDE);
						dummy.setAdjustViewBounds(true);
						handler.post(new Runnable() {

							@Override
							public void run() {
								dummy.setImageResource(
										R.drawable.img_dummy_margin);
								parent.addView(dummy, dummylayoutParams);
							}

						});

					} else if ((i == start) && (infoDetail == InfoDetail.ABOUT_APP)) { // 左右に余白を設ける
						// The first image of ABOUT_APP gets side margins and no leading gap; other
						// pages instead get a gap image above their first picture.
						layoutParams
								.setMargins(sideMargin, 0, sideMargin, 0);

					} else if ((i == 3) && (infoDetail == InfoDetail.ABOUT_TOSHIN)) { // 画像間の空白をサイズ調整する
						// ABOUT_TOSHIN image 3 gets a 3-pixel top margin (setMargins takes pixels)
						// in addition to the side margins.
						layoutParams.setMargins(sideMargin, 3, sideMargin, 0);

					} else if (((i == 5)
							&& (infoDetail == InfoDetail.ABOUT_APP))
							|| ((i == 6) && (infoDetail == InfoDetail.ABOUT_APP))
							|| ((i == 1) && (infoDetail == InfoDetail.ABOUT_APP))
							|| ((i == 2) && (infoDetail == InfoDetail.ABOUT_APP))
							|| ((i == 1) && (infoDetail == InfoDetail.ABOUT_TOEIC))
							|| ((i == 2) && (infoDetail == InfoDetail.ABOUT_TOEIC))
							|| ((i == 2) && (infoDetail == InfoDetail.ABOUT_TOSHIN))
							|| ((i == 3) && (infoDetail == InfoDetail.ABOUT_TOSHIN))
							|| ((i == 5) && (infoDetail == InfoDetail.ABOUT_TOSHIN))
							|| ((i == 6) && (infoDetail == InfoDetail.ABOUT_TOSHIN))) {
						// イメージ画像のサイドに余白を設ける
						layoutParams
								.setMargins(sideMargin, 0, sideMargin, 0);
					}
					// Copied to a final local because the posted runnable reads it later, after
					// the loop variable has moved on.
					final int index = i;
					// The name is built at run time, e.g. ABOUT_TOEIC with i = 2 looks up the
					// drawable img_toeic_02 in this package.
					final int imageId = resources.getIdentifier(infoDetail
							.getFileName()
							+ format.format(i), "drawable",
							getPackageName());
					final ImageView img = new ImageView(getApplicationContext());
					img.setAdjustViewBounds(true);
					img.setScaleType(ScaleType.CENTER_INSIDE);

					if ((i == 2)
							&& (infoDetail == InfoDetail.ABOUT_APP)) {
						// On ABOUT_APP the second image is tappable and opens the
						// uri_toshin_business string in a viewer.
						img.setClickable(true);
						img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse(getString(
										R.string.uri_toshin_business));
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}

						});
					}

					// 画像サイズを取得
					final BitmapFactory.Options opts = new BitmapFactory.Options();
					// inJustDecodeBounds fills only outWidth and outHeight, so the aspect ratio is
					// known without loading pixels.
					opts.inJustDecodeBounds = true;
					if ((i == 1)
							&& (infoDetail == InfoDetail.ABOUT_APP)) {
						// ABOUT_APP images 1 and 2 take their sizes from fixed drawables; for
						// image 2 the size comes from btn_about_02_off, not from the drawable
						// named by imageId.
						BitmapFactory.decodeResource(getResources(),
								R.drawable.img_about_01, opts);

					} else if ((i == 2)
							&& (infoDetail == InfoDetail.ABOUT_APP)) {
						BitmapFactory.decodeResource(getResources(),
								R.drawable.btn_about_02_off, opts);
					} else {
						BitmapFactory.decodeResource(getResources(), imageId, opts);
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							int width;
							WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
							// API 30 and later read the current window bounds; older releases read
							// the display's real size, which includes system decorations.
							if (Build.VERSION.SDK_INT >= 30) {
								Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
								width = bounds.width();
							} else {
								Display disp = windowManager.getDefaultDisplay();
								Point point = new Point();
								disp.getRealSize(point);
								width = point.x;
							}

							int imageWidth;
							if (((index == 3)
									&& (infoDetail == InfoDetail.ABOUT_TOSHIN))
									|| ((index == 5)
											&& (infoDetail == InfoDetail.ABOUT_APP))
											|| ((index == 6)
													&& (infoDetail == InfoDetail.ABOUT_APP))
													|| ((index == 1)
															&& (infoDetail == InfoDetail.ABOUT_APP))
															|| ((index == 2)
																	&& (infoDetail == InfoDetail.ABOUT_APP))
																	|| ((index == 1)
																			&& (infoDetail == InfoDetail.ABOUT_TOEIC))
																			|| ((index == 2)
																					&& (infoDetail == InfoDetail.ABOUT_TOEIC))
																					|| ((index == 2)
																							&& (infoDetail == InfoDetail.ABOUT_TOSHIN))
																							|| ((index == 5)
																									&& (infoDetail == InfoDetail.ABOUT_TOSHIN))
																									|| ((index == 6)
																											&& (infoDetail == InfoDetail.ABOUT_TOSHIN))) {
								// These images sit between the side margins, so their width is the
								// window width minus both margins.
								imageWidth = width
										- (sideMargin * 2);
							} else {
								imageWidth = width;
							}

							// 画像の表示サイズを計算
							int hight;
							if ((opts.outWidth <= 0)
									|| (opts.outHeight <= 0)) {
								// If the bounds decode produced no size, the view falls back to
								// MATCH_PARENT width and WRAP_CONTENT height.
								width = LinearLayout.LayoutParams.MATCH_PARENT;
								hight = LinearLayout.LayoutParams.WRAP_CONTENT;
							} else {
								// The height keeps the bitmap's aspect ratio at imageWidth,
								// rounded to nearest: a 1080 px window with 40 px margins gives
								// 1000, and a 500 x 300 bitmap then gives 1000 / 500 * 300 + 0.5 =
								// 600.
								hight = (int) (imageWidth * 1.0f / (opts.outWidth
										* 1.0f)
										* opts.outHeight + 0.5f);
							}

							// アプリ紹介のロゴ画像のScaleType
							if ((index == 1)
									&& (infoDetail == InfoDetail.ABOUT_APP)) {
								// The ABOUT_APP logo aligns to the end of its box and image 2 to
								// the start, and both keep the narrowed width.
								img.setScaleType(ScaleType.FIT_END);
							} else if ((index == 2)
									&& (infoDetail == InfoDetail.ABOUT_APP)) {
								img.setScaleType(ScaleType.FIT_START);
							} else {
								// For every other image the layout width becomes the window width,
								// or MATCH_PARENT from the fallback, after the height was already
								// computed; the side margins set earlier stay in layoutParams.
								imageWidth = width;
							}

							layoutParams.width = imageWidth;
							layoutParams.height = hight;
							img.setImageResource(imageId);
							parent.addView(img, layoutParams);
						}
					});

					// 各画像の後にダミー（隙間）要素を挟む
					final LinearLayout.LayoutParams dummylayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					final ImageView dummy = new ImageView(getApplicationContext());
					dummy.setScaleType(ScaleType.CENTER_INSIDE);
					dummy.setAdjustViewBounds(true);

					// A gap image follows the last picture of every page and a few chosen
					// pictures; on the last picture of ABOUT_TOEIC or ABOUT_TOSHIN the link button
					// is posted first, so it appears above that gap.
					if ((i == end)
							|| (((i == 5)
									&& (infoDetail == InfoDetail.ABOUT_APP)))
									|| ((i == 1)
											&& (infoDetail == InfoDetail.FEATURE_OF_APP))
											|| ((i == 2)
													&& (infoDetail == InfoDetail.FEATURE_OF_APP))
													|| ((i == 3)
															&& (infoDetail == InfoDetail.ABOUT_TOSHIN))) {
						if (((i == end)
								&& ((infoDetail == InfoDetail.ABOUT_TOEIC) || (infoDetail == InfoDetail.ABOUT_TOSHIN)))) { // TOEICかTOSHINのときだけ、リンクボタンを表示する
							// Inflated with no parent, so contentLayoutParams supplies its layout
							// when the main thread adds it.
							LinearLayout content = (LinearLayout) getLayoutInflater()
									.inflate(
											R.layout.info_with_link, null);
							final LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							contentLayoutParams.setMargins(sideMargin, 20,
									sideMargin, 0);

							ImageButton button = content
									.findViewById(R.id.info_img_bottom);
							switch (infoDetail) {
							case ABOUT_TOEIC:
								button.setBackgroundResource(
										R.drawable.btn_toeic);
								break;

							case ABOUT_TOSHIN:
								button.setBackgroundResource(
										R.drawable.btn_toshin);
								break;

							default:
								break;
							}
							button.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									switch (infoDetail) {
									case ABOUT_TOEIC:
										Uri uri = Uri.parse(getString(
												R.string.uri_toeic));
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(uri);
										startActivity(intent);
										break;

									case ABOUT_TOSHIN:
										uri = Uri.parse(getString(
												R.string.uri_toshin_business));
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(uri);
										startActivity(intent);
										break;

									default:
										break;
									}
								}

							});
							handler.post(new Runnable() {

								@Override
								public void run() {
									parent.addView(content, contentLayoutParams);
								}

							});
						}
						// 空白（隙間）を表示する
						handler.post(new Runnable() {

							@Override
							public void run() {
								dummy.setImageResource(R.drawable.img_dummy);
								parent.addView(dummy, dummylayoutParams);
							}

						});
					} else if ((i == 2)
							&& (infoDetail == InfoDetail.ABOUT_TOSHIN)) {
						// イメージ画像2の後の空白を小さくする
					} else if ((i == 1)
							&& (infoDetail == InfoDetail.ABOUT_APP)) {
						// イメージ画像1の後の空白を小さくする
					} else {
						// All other pictures are followed by the smaller img_dummy_margin gap,
						// while ABOUT_TOSHIN image 2 and ABOUT_APP image 1 get no gap at all.
						handler.post(new Runnable() {

							@Override
							public void run() {
								dummy.setImageResource(R.drawable.img_dummy_margin);
								parent.addView(dummy, dummylayoutParams);
							}

						});
					}

				}
			}

		}).start();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.header_btn_right) {
			// Plays only after the load callback; mSound exists only when sound effects were
			// enabled at creation.
			if (loadComplete) {
				if (mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_03);
				}
			}
			Intent intent = new Intent(
					getApplicationContext(), TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 全ての要素を開放
		cleanupView(findViewById(R.id.info_detail_root));
		if (mHandler != null) {
			// The worker's per-pass check sees this null and stops posting new views for the
			// destroyed screen.
			mHandler = null;
		}
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
		// Requests a garbage collection after the views and sounds are let go; the runtime may
		// ignore the request.
		System.gc();
	}

}
