/*
 * Binds word records to list rows and handles taps on each row's meaning button and check box. A
 * row shows the word's number, text, meaning, part-of-speech icon, answer marks and check box.
 * getView paints a row from its WordListHolder and stores the row position in the tag of each
 * tappable view, and onClick reads that tag back to find the record. Each tap first changes the
 * record in memory, then redraws the list with notifyDataSetChanged, then writes the change
 * through DatabaseWriteAccesser, so the list and the database stay in step.
 */
package com.alvodex.BW4002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.db.WordListHolder;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 単語一覧ListView用Adapter
 *
 */
public class WordListAdapter extends ArrayAdapter<WordListHolder> implements View.OnClickListener {
	/** 動詞 */
	private static final String HINSHI_DOU = "dou";
	/** 名詞 */
	private static final String HINSHI_MEI = "mei";
	/** 副詞 */
	private static final String HINSHI_FUKU = "fuku";
	/** 形容詞 */
	private static final String HINSHI_KEI = "kei";
	/** 前置詞 */
	private static final String HINSHI_ZEN = "zen";
	/** 接続詞 */
	private static final String HINSHI_SETU = "setu";
	/** 代名詞 */
	private static final String HINSHI_DAI = "dai";

	/** 効果音 */
    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;

	/**
	 * Same list that is handed to the ArrayAdapter superclass; onClick edits its records in place,
	 * so getView sees each change on the next redraw.
	 */
	private ArrayList<WordListHolder> mWordList;
	private int mListTextViewResouceId;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean mSettingPlaySoundEffect;
	private boolean mLoadComplete;
	/**
	 * Used only when mSettingPlaySoundEffect is true; onClick plays the tap sounds through it.
	 */
	private SoundEffectPlay mSound;


	public WordListAdapter(Context context, int item_list, ArrayList<WordListHolder> items,
							SoundEffectPlay sound, boolean loadComplete, boolean settingSoundEffect) {
		super(context, item_list, items);

		mContext = context;
		mListTextViewResouceId = item_list;
		mWordList=items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSound = sound;
		mLoadComplete = loadComplete;
		mSettingPlaySoundEffect = settingSoundEffect;
	}


	/**
	 * position指定した位置のビュー取得
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Rows that scroll off come back as convertView, so every view below is set again on each
		// call; a field left unset would keep the previous word's value. Inflating with a null
		// parent drops the parent's layout params.
		if (view == null) {
			view = mInflater.inflate(mListTextViewResouceId, null);
		}

		WordListHolder holder = mWordList.get(position);
		// Pads the number to at least four digits: 7 becomes 0007, while 12345 keeps all five
		// digits.
		DecimalFormat decfmt = new DecimalFormat("0000");

		ImageView meanView = (ImageView)view.findViewById(R.id.word_list_mean_button);
		TextView word = (TextView)view.findViewById(R.id.word_list_mean);
		ImageView stateView       = (ImageView)view.findViewById(R.id.word_list_state);
		ImageView stateViewSecond = (ImageView)view.findViewById(R.id.word_list_state2);
		ImageView category        = (ImageView)view.findViewById(R.id.word_list_hinshi);
		CheckBox  myCheck         = (CheckBox)view.findViewById(R.id.word_list_my_check);
		RelativeLayout checkRelat = (RelativeLayout)view.findViewById(R.id.word_list_check_relat);

		((TextView)view.findViewById(R.id.word_list_word)).setText(holder.getWord());
		((TextView)view.findViewById(R.id.word_list_mean)).setText(holder.getMean());
		((TextView)view.findViewById(R.id.word_list_number)).setText(decfmt.format(holder.getNumber()));


		// ViewのTagとOnClickListenerの設定を行う
		meanView.setOnClickListener(this);
		// The position stored here is the only link from a tapped view back to its record in
		// onClick. It is rewritten on every call because a recycled row may now show another
		// position.
		meanView.setTag(position);
		myCheck.setTag(position);
		checkRelat.setTag(position);
		myCheck.setOnClickListener(this);
		checkRelat.setOnClickListener(this);

		//myCheckを表示させる
		myCheck.setChecked((holder.getLocal_my_chack() != 0));

		//reload時に状態を表示
		if( 0 == holder.getMean_state() ) {
			//意味の状態(0:未オープン,1:オープン)
	        meanView.setVisibility(View.VISIBLE);
	        // While the meaning is unopened, the button covers the meaning slot, and both the
	        // meaning text and the part-of-speech icon stay hidden until the first tap.
	        category.setVisibility(View.INVISIBLE);
			word.setVisibility(View.INVISIBLE);
		} else {
	        meanView.setVisibility(View.INVISIBLE);
	        category.setVisibility(View.VISIBLE);
			word.setVisibility(View.VISIBLE);
		}

		//reload時に状態を表示
		switch(holder.getLocal_my_state()) {
		// Each state from 0 to 3 sets both mark views, so a recycled row does not keep another
		// word's marks. State 3 shows two correct marks. A value outside 0 to 3 matches no case
		// and leaves both views as they were.
		case 0:	//回答の状態(0:未回答)

			stateView.setVisibility(View.INVISIBLE);
			stateViewSecond.setVisibility(View.INVISIBLE);

	        break;
		case 1:	//回答の状態(1:不正解マーク)

			stateView.setVisibility(View.VISIBLE);
			stateView.setImageResource(R.drawable.img_wrong_s);
			stateViewSecond.setVisibility(View.INVISIBLE);

	        break;
		case 2:	//回答の状態(2:正解マーク1つ)

			stateView.setVisibility(View.VISIBLE);
			stateView.setImageResource(R.drawable.img_correct_s);
			stateViewSecond.setVisibility(View.INVISIBLE);

	        break;
		case 3:	//回答の状態(3:正解マーク2つ)

			stateView.setVisibility(View.VISIBLE);
			stateView.setImageResource(R.drawable.img_correct_s);
			stateViewSecond.setVisibility(View.VISIBLE);
			stateViewSecond.setImageResource(R.drawable.img_correct_s);

	        break;
		}

		// equals is called on the constant, so a null code does not throw. An unknown or null code
		// matches no branch, and the icon keeps its previous image.
		if( HINSHI_DOU.equals(holder.getHinshi())){		//動詞
			category.setImageResource(R.drawable.ic_verb);
		} else if(HINSHI_MEI.equals(holder.getHinshi())){//名詞
			category.setImageResource(R.drawable.ic_noun);
		} else if(HINSHI_FUKU.equals(holder.getHinshi())){//副詞
			category.setImageResource(R.drawable.ic_adverb);
		} else if(HINSHI_KEI.equals(holder.getHinshi())){//形容詞
			category.setImageResource(R.drawable.ic_adjective);
		} else if(HINSHI_ZEN.equals(holder.getHinshi())){//前置詞
			category.setImageResource(R.drawable.ic_preposition);
		} else if(HINSHI_SETU.equals(holder.getHinshi())){//接続詞
			category.setImageResource(R.drawable.ic_conjunction);
		} else if(HINSHI_DAI.equals(holder.getHinshi())){//代名詞
			category.setImageResource(R.drawable.ic_pronoun);
		}

		// Any nonzero flag counts as checked, the same rule used when the check box was set above.
		if (0 == holder.getLocal_my_chack()) {
			myCheck.findViewById(R.id.word_list_my_check);
			myCheck.setChecked(false);
		} else {
			myCheck.findViewById(R.id.word_list_my_check);
			myCheck.setChecked(true);
		}

		return view;
	}


	/**
	 *  クリックリスナー
	 */
	@Override
	public void onClick(View v) {
		// The tag holds the position set in getView, and it is read back through its text form.
		int id = v.getId();
		int position = Integer.parseInt(v.getTag().toString());

		if (id == R.id.word_list_mean_button) {  //意味の表示
			if(mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			}

			// The record is marked open in memory first so that the redraw shows the meaning. The
			// database row is keyed by the word number, not by the list position.
			mWordList.get(position).setMean_state(1); //1:意味Open
			DatabaseWriteAccesser.updateMeanState(mContext, mWordList.get(position).getNumber());
			notifyDataSetChanged();

		} else if (id == R.id.word_list_my_check || id == R.id.word_list_check_relat) {  //mycheckの設定
			if(mSettingPlaySoundEffect){
				mSound.play(SE_TAP_03);
			}
			// Toggles the flag between 0 and 1. The list is redrawn before the database write, and
			// both branches write the new value for the same word number.
			if(mWordList.get(position).getLocal_my_chack() == 0) {
				mWordList.get(position).setLocal_my_chack(1);
				notifyDataSetChanged();

				//myCheckをtrueとして書き込む(全ての状態)
				DatabaseWriteAccesser.updateMyCheck(
						mContext, mWordList.get(position).getNumber(), true, true);
			} else {
				mWordList.get(position).setLocal_my_chack(0);
				notifyDataSetChanged();

				//myCheckをfalseとして書き込む(全ての状態)
				DatabaseWriteAccesser.updateMyCheck(
						mContext, mWordList.get(position).getNumber(), false, true);
			}
		}
	}
}
