package com.alvodex.BW4002.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvodex.BW4002.R;

/**
 * DialogFragment whose dialog is built ahead of time by doCreateDialog; onCreateDialog only hands
 * back that instance, or closes the fragment when there is none.
 */
public class CustomProgressDialog extends DialogFragment {

	//表示スタイル
	private int mProgressStyle = STYLE_SPINNER;

	//表示タイトル
	private String mTitle = null;

	//表示メッセージ
	private String mMessgae = null;

	//プログレスバー（STYLE_HORIZONTAL時）
	private ProgressBar mProgressBar = null;

	//表示最大値
	private int mMax = 0;

	//表示進捗
	private int mProgress = 0;

	//ダイアログ
	private Dialog mDialog = null;

	//キャンセルフラグ
	private boolean mCanceled = false;

	//-------------------------------------------------------------------------
	// スタイル定数（円スタイル）
	//-------------------------------------------------------------------------
	public static final int STYLE_SPINNER = 0;

	//-------------------------------------------------------------------------
	// スタイル定数（横スタイル）
	//-------------------------------------------------------------------------
	public static final int STYLE_HORIZONTAL = 1;

	/**
	 * 表示値最大値を設定する.
	 *
	 * @param max 最大値
	 */
	public void setMax(final int max) {

		// Stored even before the dialog exists, so a later doCreateDialog starts the bar from this
		// value.
		mMax = max;

		// Views may only be touched on the main thread. Other threads post the same update to the
		// main looper instead.
		if (Thread.currentThread()
				  .equals(Looper.getMainLooper()
						  	    .getThread())) {
			// UIスレッドの場合
			if (mProgressBar != null) {
				mProgressBar.setMax(max);
			}
			if (mDialog != null) {
				// progress_number shows the maximum, not the current value.
				TextView progress_number = mDialog.findViewById(R.id.progress_number);
				progress_number.setText(Integer.toString(max));
			}
		}
		else {
			// UIスレッドではない場合
			Handler handler = new Handler(Looper.getMainLooper());

			// The runnable reads mProgressBar and mDialog when it runs, not when it is posted.
			handler.post(new Runnable() {
				public void run() {
					if (mProgressBar != null) {
						mProgressBar.setMax(max);
					}
					if (mDialog != null) {
						TextView progress_number = mDialog.findViewById(R.id.progress_number);
						progress_number.setText(Integer.toString(max));
					}
				}
			});
		}
	}

	/**
	 * 表示値進捗を設定する.
	 *
	 * @param progress 進捗
	 */
	public void setProgress(final int progress) {

		mProgress = progress;

		if (Thread.currentThread()
				  .equals(Looper.getMainLooper()
						  	    .getThread())) {
			// UIスレッドの場合
			if (mProgressBar != null) {
				mProgressBar.setProgress(progress);
			}
			if (mDialog != null) {
				// progress_percent shows the raw progress value, not a ratio of the maximum:
				// progress 30 with max 200 shows "30".
				TextView progress_percent = mDialog.findViewById(R.id.progress_percent);
				progress_percent.setText(Integer.toString(progress));
			}
		}
		else {
			// UIスレッドではない場合
			Handler handler = new Handler(Looper.getMainLooper());

			handler.post(new Runnable() {
				public void run() {
					if (mProgressBar != null) {
						mProgressBar.setProgress(progress);
					}
					if (mDialog != null) {
						TextView progress_percent = mDialog.findViewById(R.id.progress_percent);
						progress_percent.setText(Integer.toString(progress));
					}
				}
			});
		}
	}

	/**
	 * 現在の表示値進捗を取得する.
	 *
	 * @return 現在の表示値進捗
	 */
	public int getProgress() {

		// Returns 0 while no horizontal bar exists, even after setProgress stored a value, so
		// spinner style always reports 0.
		int ret = 0;
		if (mProgressBar != null) {
			ret = mProgressBar.getProgress();
		}

		return ret;
	}

	/**
	 * 表示キャンセルする.
	 */
	public void cancel() {

		// The flag stays true once set; dismiss still runs on every call.
		if (!mCanceled) {
			// キャンセルフラグをTRUEにする
			mCanceled = true;
		}

		// ダイアログを閉じる
		dismiss();
	}

	/**
	 * 表示スタイルを設定する.
	 *
	 * @param style 表示スタイル
	 */
	public void setProgressStyle(final int style) {

		// Any value other than the two style constants falls back to the spinner.
		if ((style == STYLE_SPINNER) ||
			(style == STYLE_HORIZONTAL)) {
			mProgressStyle = style;
		}
		else {
			mProgressStyle = STYLE_SPINNER;
		}
	}

	/**
	 * 表示タイトルをセットする.
	 *
	 * @param title 表示タイトル
	 */
	public void setTitle(final String title) {

		mTitle = title;

		if (Thread.currentThread()
				  .equals(Looper.getMainLooper()
						  	    .getThread())) {
			// UIスレッドの場合
			if (mDialog != null) {
				// ダイアログにタイトルをセットする
				mDialog.setTitle(title);
			}
		}
		else {
			// UIスレッドではない場合
			Handler handler = new Handler(Looper.getMainLooper());

			handler.post(new Runnable() {
				public void run() {
					if (mDialog != null) {
						// ダイアログにタイトルをセットする
						mDialog.setTitle(title);
					}
				}
			});
		}
	}

	/**
	 * 表示メッセージをセットする.
	 *
	 * @param message メッセージ
	 */
	public void setMessage(final String message) {

		// Read only in doCreateDialog, so a message set after that call does not reach the built
		// dialog.
		mMessgae = message;
	}


	/**
	 * 表示ダイアログを表示する.
	 *
	 * @param fragmentManager フラグメントマネージャー
	 * @param tag タグ
	 */
	@Override
	public void show(final FragmentManager fragmentManager, final String tag) {

		super.show(fragmentManager, tag);
	}

	/**
	 * 表示ダイアログを表示する.
	 *
	 * @param fragmentTransaction フラグメントトランザクション
	 * @param tag タグ
	 * @return 実行コード
	 */
	@Override
	public int show(final FragmentTransaction fragmentTransaction, final String tag) {

		return super.show(fragmentTransaction, tag);
	}

	/**
	 * 指定したアクティビティ上にダイアログを生成する準備を行う.
	 *
	 * @param activity アクティビティ
	 */
	public void doCreateDialog(final Activity activity) {

		// Call after the style, title, message, max and progress setters and before show. The
		// title is applied only in horizontal style; the spinner layout shows just the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();

		View view;
		if (mProgressStyle == STYLE_HORIZONTAL) {

			// No parent is given because AlertDialog attaches the view through setView.
			view	= inflater.inflate(R.layout.dialog_progress_bar, null, false);

			//進捗表示ビュー
			TextView progressNumber = view.findViewById(R.id.progress_number);

			//進捗パーセント表示
			TextView progressPercent = view.findViewById(R.id.progress_percent);

			builder.setTitle(mTitle);
			builder.setMessage(mMessgae);

			//プログレスバー
			mProgressBar = view.findViewById(R.id.progress);
			mProgressBar.setMax(mMax);
			mProgressBar.setProgress(mProgress);

			progressNumber.setText(Integer.toString(mMax));
			progressPercent.setText(Integer.toString(mProgress));
		}
		else {

			view	= inflater.inflate(R.layout.dialog_progress, null, false);

			TextView message = view.findViewById(R.id.message);
			message.setText(mMessgae);
		}

		builder.setView(view);

		mDialog = builder.create();
	}

	/**
	 * ダイアログを取得する.
	 *
	 * @return ダイアログ
	 */
	@Override
	public Dialog getDialog() {
		return super.getDialog();
	}

	/**
	 * ダイアログを生成する.
	 *
	 * @param savedInstanceState ステートバンドル
	 * @return ダイアログ
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Returns the instance from doCreateDialog unchanged; later changes reach it only through
		// setMax, setProgress and setTitle. Made again by the framework, without doCreateDialog,
		// it has no dialog and closes itself.
		if (mDialog == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return mDialog;
	}

	/**
	 * ダイアログを閉じる.
	 */
	@Override
	public void dismiss() {

		super.dismiss();
	}
}
