/*
 * Fills list rows that show test results and lets the user toggle a per-word check flag. getView
 * writes the word, meaning, zero-padded number, part-of-speech icon and correct/wrong mark into
 * each row. It also shows zero to two small state marks, chosen from the item's learning state,
 * its correctness and two flags read from TestResultActivity. A click on the checkbox or its
 * surrounding layout flips the item's flag, redraws the list and stores the new value through
 * DatabaseWriteAccesser. setMyCheck loads the flags from a cursor into the same list the adapter
 * displays.
 */
package com.alvodex.BW4002.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.app.TestResultActivity;
import com.alvodex.BW4002.bean.TestResultData;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TestResultListAdapter extends ArrayAdapter<TestResultData> implements View.OnClickListener {

	private TestResultActivity mTestResultActivity;
	private int mLayoutId;
	private ArrayList<TestResultData> mResultList;
	private LayoutInflater mInflater;

	/**
	 * Codes compared with getHinshi in getView. A code that matches none of them sets no icon, so
	 * a recycled row keeps the icon it showed before.
	 */
	final static private String HINSHI_DOU  = "dou";
	final static private String HINSHI_MEI  = "mei";
	final static private String HINSHI_FUKU = "fuku";
	final static private String HINSHI_KEI  = "kei";
	final static private String HINSHI_ZEN  = "zen";
	final static private String HINSHI_SETU = "setu";
	final static private String HINSHI_DAI  = "dai";

	public TestResultListAdapter(TestResultActivity context, int layoutId, ArrayList<TestResultData> list) {
		super(context, layoutId, list);
		mTestResultActivity = context;
		mLayoutId = layoutId;
		mResultList = list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * リストアイテムを表示する設定をします。
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		// Rows are recycled, so every field below is set on every call to overwrite the previous
		// item's values.
		if (v == null) {
			
			v = mInflater.inflate(mLayoutId, null);
		}
		
		TestResultData test = mResultList.get(position);
		
		// Pads the number to at least four digits, so 7 shows as "0007" and 12345 shows in full.
		DecimalFormat df = new DecimalFormat("0000");
		
		TextView mean	= (TextView)v.findViewById(R.id.word_list_mean);
		ImageView armYellow   = (ImageView)v.findViewById(R.id.word_list_state);
		ImageView armYellow2   = (ImageView)v.findViewById(R.id.word_list_state2);
		ImageView hinshi   = (ImageView)v.findViewById(R.id.word_list_hinshi);

		CheckBox checkbox = (CheckBox)v.findViewById(R.id.word_list_my_check);
		RelativeLayout relat = (RelativeLayout)v.findViewById(R.id.word_list_check_relat);
		
		((TextView)v.findViewById(R.id.word_list_word)).setText(test.getWord());
		((TextView)v.findViewById(R.id.word_list_mean)).setText(test.getMean());
		((TextView)v.findViewById(R.id.word_list_number)).setText(df.format(test.getNumber()));

		checkbox.setChecked(test.isCheck());

		checkbox.setOnClickListener(this);
		// onClick reads this tag back through toString and parseInt to find the list item, and
		// both clickable views carry it.
		checkbox.setTag(position);
		relat.setOnClickListener(this);
		relat.setTag(position);

		// judge picks the state marks: 0 shows none, 1 one wrong mark, 2 one correct mark, 3 two
		// correct marks.
		int judge;
		if (mTestResultActivity.isLocal()) {

			if (mTestResultActivity.getIsTimeOver()) {

				// When local and timed out, the learning state is used directly as judge.
				judge = test.getLearningState();
			} else {

				// When local, a wrong answer always gives 1 and a right one gives 2 for states 0
				// and 1 or 3 for states 2 and 3; for example, state 2 answered correctly shows two
				// marks.
				switch (test.getLearningState()) {

				case 0:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 2;
					}
					break;

				case 1:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 2;
					}
					break;
						
				case 2:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 3;
					}
					break;

				case 3:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 3;
					}
					break;

				default:
					judge = 0;
					break;
				}
			}
		} else {

			if (mTestResultActivity.getIsTimeOver()) {

				// When not local and timed out, correctness is ignored: state 1 gives 3, state 2
				// gives 1, states 3 and 4 give 2, and the rest give 0.
				switch (test.getLearningState()) {

				case 0:
					judge = 0;
					break;

				case 1:
					judge = 3;
					break;
						
				case 2:
					judge = 1;
					break;

				case 3:
					judge = 2;
					break;

				case 4:
					judge = 2;
					break;

				default:
					judge = 0;
					break;
				}
			} else {

				// When not local and in time, a wrong answer gives 1; a right answer gives 3 for
				// states 1, 3 and 4, and 2 for states 0 and 2.
				switch (test.getLearningState()) {

				case 0:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 2;
					}
					break;

				case 1:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 3;
					}
					break;
						
				case 2:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 2;
					}
					break;

				case 3:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 3;
					}
					break;

				case 4:

					if (!test.isCorrect()) {
						judge = 1;
					} else {
						judge = 3;
					}
					break;

				default:
					judge = 0;
					break;
				}
			}
		}
		
		switch (judge) {
			
		case 0:
			
			armYellow.setVisibility(View.INVISIBLE);
			armYellow2.setVisibility(View.INVISIBLE);
			break;
		
		case 1://一回も正解してない
			
			armYellow.setVisibility(View.VISIBLE);
			armYellow2.setVisibility(View.INVISIBLE);
			armYellow.setImageResource(R.drawable.img_wrong_s);
			break;
		
		case 2://一回正解してる
			
			armYellow.setVisibility(View.VISIBLE);
			armYellow2.setVisibility(View.INVISIBLE);
			armYellow.setImageResource(R.drawable.img_correct_s);
			break;
		
		case 3://二回以上正解してる
			
			armYellow.setVisibility(View.VISIBLE);
			armYellow2.setVisibility(View.VISIBLE);
			armYellow.setImageResource(R.drawable.img_correct_s);
			armYellow2.setImageResource(R.drawable.img_correct_s);
			break;
		}//switch
		
		if (HINSHI_DOU.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_verb);//動詞の印画像を設定
		} else if (HINSHI_MEI.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_noun);//名詞の印画像を設定
		} else if (HINSHI_FUKU.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_adverb);//副詞の印画像を設定
		} else if (HINSHI_KEI.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_adjective);//形容詞の印画像を設定
		} else if (HINSHI_ZEN.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_preposition);//前置詞の印画像を設定
		} else if (HINSHI_SETU.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_conjunction);//接続詞の印画像を設定
		} else if (HINSHI_DAI.equals(test.getHinshi())) {
			
			hinshi.setImageResource(R.drawable.ic_pronoun);//代名詞の印画像を設定
		}
		
		// This large mark depends only on the current answer, not on judge.
		if (test.isCorrect()) {
			
			((ImageView)v.findViewById(R.id.mark_correct)).setImageResource(R.drawable.img_correct);
		} else {
			
			((ImageView)v.findViewById(R.id.mark_correct)).setImageResource(R.drawable.img_wrong);
		}

		if (!test.isCheck()) {
			
			checkbox = (CheckBox)v.findViewById(R.id.word_list_my_check);
			checkbox.setChecked(false);
		} else {
			
			checkbox = (CheckBox)v.findViewById(R.id.word_list_my_check);
			checkbox.setChecked(true);
		}
		
		return v;
	}

	public void onClick(View view) {//myチェックの処理、保存

		int id = view.getId();
		int position = Integer.parseInt(view.getTag().toString());

		// The checkbox and its surrounding layout both toggle the flag, so a tap anywhere in that
		// area acts the same.
		if (id == R.id.word_list_my_check || id == R.id.word_list_check_relat) {//myチェックが押されて時

			//タップ音再生 
			mTestResultActivity.playTap03();
			if (!mResultList.get(position).isCheck()) {//myチェックがついてなかったならばついた状態にする
				
				// The flag is changed in the list before notifyDataSetChanged so the redraw shows
				// the new state; the database is written afterwards.
				mResultList.get(position).setCheck(true);
				notifyDataSetChanged();
				DatabaseWriteAccesser.updateMyCheck(mTestResultActivity, mResultList.get(position).getNumber(), true, true);
			} else {//myチェックがついていたなら外す
				
				mResultList.get(position).setCheck(false);
				notifyDataSetChanged();
				DatabaseWriteAccesser.updateMyCheck(mTestResultActivity, mResultList.get(position).getNumber(), false, true);
			}
		}
	}

	/**
	 * For each entry, counts how many entries are strictly smaller, which gives its ascending
	 * rank; for example, [30, 10, 20] becomes [2, 0, 1], and equal numbers share a rank. Item i
	 * then reads its flag from the cursor row at rank i. This needs the cursor sorted ascending by
	 * number, checkNumbers in the same order as the result list, and at least as many entries as
	 * the list.
	 */
	public void setMyCheck(Cursor myCheckCursor, ArrayList<Integer> checkNumbers) {//myチェックを反映するメソッド
		
		// 各番号の昇順での順位を求め、カーソル位置として使う
		ArrayList<Integer> checkNum = new ArrayList<Integer>();
		
		for (int i = 0; i < checkNumbers.size(); i++) {
			
			checkNum.add(0);
			for (int j = 0; j < checkNumbers.size(); j++) {
				
				if (checkNumbers.get(i) > checkNumbers.get(j)) {
					
					checkNum.set(i, checkNum.get(i) + 1);
				}
			}
		}
		
		for (int i = 0; i < mResultList.size(); i++) {
			
			myCheckCursor.moveToPosition(checkNum.get(i));
			// Any nonzero stored value counts as checked.
			boolean check = (myCheckCursor.getInt(myCheckCursor.getColumnIndexOrThrow("local_my_check")) != 0);
			mResultList.get(i).setCheck(check);
		}
	}
}
