package com.alvodex.BW4002.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
	
	private Dialog mDialog = null;

	private OnDismissListener mOnDismissListener = null;
	
	public CustomDialogFragment() {
		//フラグメントの再生成で使われる
	}
	
	/**
	 * This is the only way to set mDialog; onCreateDialog hands back this same Dialog object
	 * rather than building one. A fragment the framework makes again has none and closes itself.
	 */
	public static CustomDialogFragment newInstance(Dialog aDialog) {
		CustomDialogFragment frag = new CustomDialogFragment();
		frag.mDialog = aDialog;
		return frag;
	}

	public void setOnDismissListener(OnDismissListener listener){
		mOnDismissListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mDialog == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return (mDialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Base dismissal runs before the listener; with no listener set, nothing more happens.
		super.onDismiss(dialog);
		if(mOnDismissListener != null) {
			mOnDismissListener.onDismiss();
		}
	}
	
	public interface OnDismissListener {
		void onDismiss();
	}
}
