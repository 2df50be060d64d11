/*
 * Shows a list of news entries read from a remote RSS feed. onCreate builds the list and its
 * adapter, shows a spinner dialog and starts run() on a new thread. run() fetches the feed items
 * through GetNewsXml, splits each pubDate into year, month and day strings, stores the first
 * item's date in shared preferences, then messages the handler. The handler turns each item into a
 * NewsItem through addItem and dismisses the dialog. Tapping a row opens that item's link through
 * an ACTION_VIEW intent.
 */
package com.alvodex.BW4002.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomProgressDialog;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.model.GetNewsXml;
import com.alvodex.BW4002.model.NewsItem;
import com.alvodex.BW4002.model.PosXmlItem;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsActivity extends BaseActivity implements Runnable,
		View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private Log mLog = Log.getLog(NewsActivity.class.getSimpleName());
	CustomProgressDialog mProgressDialog = null;
	final static String XML_URL = "http://news.example/app_rss/toeic_tango_2000.xml";
	/**
	 * Pattern for the feed's pubDate values; it is parsed with Locale.US so the English day and
	 * month abbreviations are read whatever the device locale is.
	 */
	final static String PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	final static String PREF_KEY = "news_top_time";
	/**
	 * Fixed-width digits from year down to second, so the stored strings sort in time order.
	 */
	final static String NEWS_TOP_TIME_FORMAT = "yyyyMMddHHmmss";
	final static int REQUIRED_DEPTH = 4;
	/**
	 * Feed items in feed order, filled by run() on the worker thread and read later by the handler
	 * and onItemClick, where a list position indexes this array directly.
	 */
	PosXmlItem[] mXmlItem;
	ImportantInfoAdapter adapter;
	/**
	 * Rows shown by the adapter; addItem appends them in mXmlItem order, which keeps list
	 * positions equal to mXmlItem indexes.
	 */
	List<NewsItem> dataList = new ArrayList<NewsItem>();
	ListView listView;

	/**
	 * Date parts per feed item, each array as long as mXmlItem; an entry stays null when that
	 * item's pubDate could not be parsed.
	 */
	String[] mYear;
	String[] mMonth;
	String[] mDay;

	/**
	 * Set by the sound load callback; every play call checks it, so nothing plays before loading
	 * ends.
	 */
	private boolean loadComplete = false;

	private SoundEffectPlay mSound;
	private final static int SE_TAP_03 = CommonDefinition.SE_TAP_03;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);

		listView = (ListView) findViewById(R.id.important_info_list);
		adapter = new ImportantInfoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setDefaultHeader(R.string.info_title, 0, true, true, this);

		// The sound player is created only when sound effects are on, so mSound stays null
		// otherwise; each play call also checks mSettingPlaySoundEffect before touching it.
		if (mSettingPlaySoundEffect == true) {
			mSound = new SoundEffectPlay(this, 1);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				@Override
				public void onLoadComplete() {
					loadComplete = true;
				}
			});
			mSound.load(SE_TAP_03);
		}

		// 読み込み中ダイアログ
		mProgressDialog = new CustomProgressDialog();
		// ダイアログ中央に表示するメッセージをセット.
		mProgressDialog.setMessage("NowLoading・・・");
		// くるくるダイアログを設定
		mProgressDialog
				.setProgressStyle(CustomProgressDialog.STYLE_SPINNER);
		// ダイアログを生成
		mProgressDialog.doCreateDialog(this);
		mProgressDialog.show(getSupportFragmentManager(),
				"PROGRESS_DIALOG");

		// The network fetch runs off the UI thread; its results come back through handler.
		Thread th = new Thread(this);
		th.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.header_btn_right) {
			// Only the right header button gives click feedback; both buttons close the screen.
			if (loadComplete == true && mSettingPlaySoundEffect == true) {
				mSound.play(SE_TAP_03);
			}
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (loadComplete == true && mSettingPlaySoundEffect == true) {
			mSound.play(SE_TAP_03);
		}
		// Relies on dataList rows having been added in mXmlItem order, so the clicked position is
		// also the feed item's index.
		Uri uri = Uri.parse(mXmlItem[position].getLink());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void run() {
		GetNewsXml news = new GetNewsXml(XML_URL);

		mXmlItem = news.getData();
		// Even with no data the handler is signalled, so the spinner dialog is still dismissed.
		if (news.isNull(mXmlItem)) {
			handler.sendEmptyMessage(0);
			return;
		}

		mYear = new String[mXmlItem.length];
		mMonth = new String[mXmlItem.length];
		mDay = new String[mXmlItem.length];
		final DateFormat df = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.US);
		Date latest = null;
		for (int i = 0; i < mXmlItem.length; ++i) {
			try {
				latest = df.parse(mXmlItem[i].getPubDate());
			} catch (ParseException e) {
				// XMLのpubDateが変更された場合：この項目は日付なしで表示する
				continue;
			}
			// Only the first feed item's date, when it could be read, is saved under PREF_KEY.
			if (i == 0) {
				// The preferences file is named after this class; commit() writes synchronously,
				// here on the worker thread.
				SharedPreferences.Editor editor = getSharedPreferences(
						NewsActivity.class.getSimpleName(), MODE_PRIVATE)
						.edit();
				DateFormat putTimeStr = new SimpleDateFormat(
						NEWS_TOP_TIME_FORMAT);
				editor.putString(PREF_KEY, putTimeStr.format(latest));
				editor.commit();
				mLog.d("prefPutString:" + putTimeStr.format(latest));
			}

			// Month and day use unpadded patterns; addItem later pads them to two digits.
			final DateFormat yearFm = new SimpleDateFormat("yyyy");
			mYear[i] = yearFm.format(latest);
			final DateFormat monthFm = new SimpleDateFormat("M");
			mMonth[i] = monthFm.format(latest);
			final DateFormat dayFm = new SimpleDateFormat("d");
			mDay[i] = dayFm.format(latest);
		}
		// All date arrays are filled before this message, so the handler reads finished data.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
	 * and may touch views; the mXmlItem null check covers a fetch that returned nothing.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			for (int i = 0; mXmlItem != null && i < mXmlItem.length; i++) {
				addItem(i);
			}
			mProgressDialog.dismiss();
		}
	};

	protected void addItem(int count) {
		NewsItem data = new NewsItem();
		data.setTitle(mXmlItem[count].getTitle());
		data.setDescription(mXmlItem[count].getDescription());

		// An item whose pubDate could not be read has no date.
		if (mYear[count] != null) {
			data.setYear(mYear[count]);
			// A month string of "3" parses to 3 and formats as "03"; the day is padded the same
			// way.
			data.setMonth(String.format("%1$02d",
					Integer.parseInt(mMonth[count])));
			data.setDay(String.format("%1$02d", Integer.parseInt(mDay[count])));
		}

		dataList.add(data);
		// Notifying after each added item refreshes the list once per row.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over dataList; it reuses convertView when one is given and inflates news_item
	 * otherwise.
	 */
	private class ImportantInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.news_item, null);
			}

			NewsItem listManage;
			listManage = (NewsItem) getItem(position);

			if (listManage != null) {
				TextView tvYear = (TextView) view.findViewById(R.id.info_year);
				TextView tvMonth = (TextView) view
						.findViewById(R.id.info_month);
				TextView tvDay = (TextView) view.findViewById(R.id.info_day);
				TextView tvTitle = (TextView) view.findViewById(R.id.info_title);
				TextView tvDescription = (TextView) view
						.findViewById(R.id.info_description);

				// For undated items these getters give null, and a TextView shows null text as
				// empty, so the date fields stay blank.
				tvYear.setText(listManage.getYear());
				tvMonth.setText(listManage.getMonth());
				tvDay.setText(listManage.getDay());

				tvTitle.setText(listManage.getTitle());
				tvDescription.setText(listManage.getDescription());
			}
			return view;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSound is null when sound effects were off at creation.
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
	}

}
