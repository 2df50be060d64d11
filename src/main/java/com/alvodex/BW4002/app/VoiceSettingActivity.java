/*
 * Shows a voice-learning settings screen with five radio groups and a toggle, and restores their
 * last choices from the PREVIOUS_VOICE_RESULT preferences. On start it either warns that nothing
 * matches or saves the choices and opens VoiceLearningActivity. onCreate reads the range, number
 * and cleared-count array from the launching intent, sums the cleared counts through
 * setStageState, then restores each group and wires the listeners. onCheckedChanged and the toggle
 * branch of onClick keep the chosen indexes in fields, and the start branch writes them back to
 * the same keys onCreate reads. Tap sounds play only after the SoundEffectPlay load callback sets
 * loadComplete, and onDestroy frees that player.
 */
package com.alvodex.BW4002.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.model.SoundEffectPlay;

/**
 * Acts as the single listener for all five radio groups and for the start, header and toggle
 * clicks, telling them apart by group reference or view id.
 */
public class VoiceSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Radio ids per group in index order. A stored index N selects element N of the group's array,
     * so saved GROUP values must stay below each array's length (3, 3, 4, 4 and 3).
     */
    private int[] ids1 = new int[]{R.id.group0_radio0, R.id.group0_radio1, R.id.group0_radio2};
    private int[] ids2 = new int[]{R.id.group1_radio0, R.id.group1_radio1, R.id.group1_radio2};
    private int[] ids3 = new int[]{R.id.group2_radio0, R.id.group2_radio1, R.id.group2_radio2, R.id.group2_radio3};
    private int[] ids4 = new int[]{R.id.group3_radio0, R.id.group3_radio1, R.id.group3_radio2, R.id.group3_radio3};
    private int[] ids5 = new int[]{R.id.group4_radio0, R.id.group4_radio1, R.id.group4_radio2};

    // remember selected item
    private int mCheckItemNumber1;
    private int mCheckItemNumber2;
    private int mCheckItemNumber3;
    private int mCheckItemNumber4;
    private int mCheckItemNumber5;
    /**
     * Toggle state saved under FRASH; it defaults to true when nothing is stored yet.
     */
    private boolean mCheckCard;
    private boolean isChecked;

    /**
     * Range kind and 1-based number from the intent. Both choose which cleared counts
     * setStageState sums and are passed on to VoiceLearningActivity.
     */
    private int mSelectRange;
    private int mSelectNum;
    /**
     * Cleared count for the selected range, filled once by setStageState and subtracted from the
     * range total when the first group is at index 1.
     */
    private int mSumState;

    /**
     * Cleared counts from the intent extra, read by zero-based index in setStageState.
     */
    private int[] mStageClear;
    private RadioGroup mRadioGroup1;
    private RadioGroup mRadioGroup2;
    private RadioGroup mRadioGroup3;
    private RadioGroup mRadioGroup4;
    private RadioGroup mRadioGroup5;
    /**
     * Questions available for the start check, recomputed on each start click only for first-group
     * indexes 1 and 2.
     */
    private int mCount;
    /**
     * Created only when sound effects are on, so it stays null otherwise; every play call is also
     * guarded by mSettingPlaySoundEffect.
     */
    private SoundEffectPlay mSound;
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;
    private static final int SE_TAP_02 = CommonDefinition.SE_TAP_02;
    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    private static final int SE_TAP_04 = CommonDefinition.SE_TAP_04;

    private int mBtn_left;
    private int mBtn_center;
    private int mBtn_right;
    private int mCheckedId;
    /**
     * Set from the sound loader's callback; until then taps play no sound.
     */
    private boolean loadComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate, and setStageState later needs all three values
        // taken here.
        Intent i = getIntent();
        i.getStringExtra("Key_Setting");
        // Without these extras the range defaults to the stage range and the number to 1.
        mSelectRange = i.getIntExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
        mSelectNum = i.getIntExtra(getString(R.string.intent_extra_selected_num), 1);
        // The launching intent must carry this array, and for range 0 it needs at least 40
        // entries.
        mStageClear = i.getExtras().getIntArray("Sum_Untrained");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, as Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_setting);
        setDefaultHeader(R.string.header_title_voice_setting, R.string.header_sub_title_voice_setting, false, true, this);

        SharedPreferences preference = getSharedPreferences("PREVIOUS_VOICE_RESULT", MODE_PRIVATE);

        // Must follow the intent reads above, since it uses mSelectRange, mSelectNum and
        // mStageClear.
        setStageState();

        // Each group is restored the same way: read the stored index (0 if absent), check that
        // radio, then attach the listener. Checking before attaching keeps the restore from firing
        // onCheckedChanged and its tap sound.
        mCheckItemNumber1 = preference.getInt("GROUP1", 0);
        mRadioGroup1 = (RadioGroup) findViewById(R.id.radioGroup0);
        mRadioGroup1.check(ids1[mCheckItemNumber1]);
        mRadioGroup1.setOnCheckedChangeListener(this);
        // Colours the checked radio white and the rest grey 0xff7f7f7f, matching what
        // onCheckedChanged does. Every child of the group must be a RadioButton for the cast to
        // succeed.
        for (int i1 = 0; i1 < mRadioGroup1.getChildCount(); i1++) {
            if (((RadioButton) mRadioGroup1.getChildAt(i1)).getId() == ids1[mCheckItemNumber1]) {
                ((RadioButton) mRadioGroup1.getChildAt(i1)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) mRadioGroup1.getChildAt(i1)).setTextColor(0xff7f7f7f);
            }
        }

        mCheckItemNumber2 = preference.getInt("GROUP2", 0);
        mRadioGroup2 = (RadioGroup) findViewById(R.id.radioGroup1);
        mRadioGroup2.check(ids2[mCheckItemNumber2]);
        mRadioGroup2.setOnCheckedChangeListener(this);
        for (int i1 = 0; i1 < mRadioGroup2.getChildCount(); i1++) {
            if (((RadioButton) mRadioGroup2.getChildAt(i1)).getId() == ids2[mCheckItemNumber2]) {
                ((RadioButton) mRadioGroup2.getChildAt(i1)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) mRadioGroup2.getChildAt(i1)).setTextColor(0xff7f7f7f);
            }
        }

        mCheckItemNumber3 = preference.getInt("GROUP3", 0);
        mRadioGroup3 = (RadioGroup) findViewById(R.id.radioGroup2);
        mRadioGroup3.check(ids3[mCheckItemNumber3]);
        mRadioGroup3.setOnCheckedChangeListener(this);
        for (int i1 = 0; i1 < mRadioGroup3.getChildCount(); i1++) {
            if (((RadioButton) mRadioGroup3.getChildAt(i1)).getId() == ids3[mCheckItemNumber3]) {
                ((RadioButton) mRadioGroup3.getChildAt(i1)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) mRadioGroup3.getChildAt(i1)).setTextColor(0xff7f7f7f);
            }
        }

        // Groups 3 and 4 hold four radios, so their stored index may reach 3.
        mCheckItemNumber4 = preference.getInt("GROUP4", 0);
        mRadioGroup4 = (RadioGroup) findViewById(R.id.radioGroup3);
        mRadioGroup4.check(ids4[mCheckItemNumber4]);
        mRadioGroup4.setOnCheckedChangeListener(this);
        for (int i1 = 0; i1 < mRadioGroup4.getChildCount(); i1++) {
            if (((RadioButton) mRadioGroup4.getChildAt(i1)).getId() == ids4[mCheckItemNumber4]) {
                ((RadioButton) mRadioGroup4.getChildAt(i1)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) mRadioGroup4.getChildAt(i1)).setTextColor(0xff7f7f7f);
            }
        }

        mCheckItemNumber5 = preference.getInt("GROUP5", 0);
        mRadioGroup5 = (RadioGroup) findViewById(R.id.radioGroup4);
        mRadioGroup5.check(ids5[mCheckItemNumber5]);
        mRadioGroup5.setOnCheckedChangeListener(this);
        for (int i1 = 0; i1 < mRadioGroup5.getChildCount(); i1++) {
            if (((RadioButton) mRadioGroup5.getChildAt(i1)).getId() == ids5[mCheckItemNumber5]) {
                ((RadioButton) mRadioGroup5.getChildAt(i1)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) mRadioGroup5.getChildAt(i1)).setTextColor(0xff7f7f7f);
            }
        }

        // set CheckCard
        mCheckCard = preference.getBoolean("FRASH", true);
        // The toggle uses a click listener rather than a change listener, so setChecked here does
        // not reach onClick or alter mCheckCard.
        CheckBox checkBox = (CheckBox) findViewById(R.id.toggle_switch);
        checkBox.setOnClickListener(this);
        checkBox.setChecked(mCheckCard);

        // set Btn_start
        final ImageButton btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        // mSettingPlaySoundEffect is inherited; when it is false no player is made and every sound
        // call in this class is skipped.
        if (mSettingPlaySoundEffect) {
            mSound = new SoundEffectPlay(this, 4);

            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                }
            });

            // Loading is reported through the listener set above, and until it fires, taps stay
            // silent.
            mSound.load(SE_TAP_01, SE_TAP_02, SE_TAP_03, SE_TAP_04);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both flags are checked because mSound exists only when sound effects are on.
        if (loadComplete) {
            if (mSettingPlaySoundEffect) {
                mSound.play(SE_TAP_02);
            }
        }

        // Groups are matched by reference against the fields set in onCreate. An id outside the
        // group's list, such as -1 when a group is cleared, leaves the stored index unchanged.
        if (group == mRadioGroup1) {
            if (checkedId == R.id.group0_radio0) {
                mCheckItemNumber1 = 0;
            } else if (checkedId == R.id.group0_radio1) {
                mCheckItemNumber1 = 1;
            } else if (checkedId == R.id.group0_radio2) {
                mCheckItemNumber1 = 2;
            }
        } else if (group == mRadioGroup2) {
            if (checkedId == R.id.group1_radio0) {
                mCheckItemNumber2 = 0;
            } else if (checkedId == R.id.group1_radio1) {
                mCheckItemNumber2 = 1;
            } else if (checkedId == R.id.group1_radio2) {
                mCheckItemNumber2 = 2;
            }
        } else if (group == mRadioGroup3) {
            if (checkedId == R.id.group2_radio0) {
                mCheckItemNumber3 = 0;
            } else if (checkedId == R.id.group2_radio1) {
                mCheckItemNumber3 = 1;
            } else if (checkedId == R.id.group2_radio2) {
                mCheckItemNumber3 = 2;
            } else if (checkedId == R.id.group2_radio3) {
                mCheckItemNumber3 = 3;
            }
        } else if (group == mRadioGroup4) {
            if (checkedId == R.id.group3_radio0) {
                mCheckItemNumber4 = 0;
            } else if (checkedId == R.id.group3_radio1) {
                mCheckItemNumber4 = 1;
            } else if (checkedId == R.id.group3_radio2) {
                mCheckItemNumber4 = 2;
            } else if (checkedId == R.id.group3_radio3) {
                mCheckItemNumber4 = 3;
            }
        } else if (group == mRadioGroup5) {
            if (checkedId == R.id.group4_radio0) {
                mCheckItemNumber5 = 0;
            } else if (checkedId == R.id.group4_radio1) {
                mCheckItemNumber5 = 1;
            } else if (checkedId == R.id.group4_radio2) {
                mCheckItemNumber5 = 2;
            }
        }
        // Recolours the whole group on each change; with checkedId -1 no child matches and all of
        // them turn grey.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getId() == checkedId) {
                ((RadioButton) group.getChildAt(i)).setTextColor(Color.WHITE);
            } else {
                ((RadioButton) group.getChildAt(i)).setTextColor(0xff7f7f7f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Start disables the button first so a second tap cannot launch twice. It is enabled again
        // when the dialog is dismissed or in onResume.
        if (id == R.id.btn_start) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_04);
                }
            }
            final ImageButton btnStart = (ImageButton) v;
            btnStart.setClickable(false);
            btnStart.setEnabled(false);
            // First-group index 1 counts remaining questions as range total minus mSumState. Index
            // 2 takes the count from DatabaseReadAccesser.getCountMyWord for the range and number,
            // and index 0 computes nothing.
            if (mCheckItemNumber1 == 1) {
                if (mSelectRange == CommonDefinition.SELECT_ALL_RANGE) {
                    // The remaining count is the range total minus the cleared count. For example,
                    // range 1 with 120 cleared gives 500 - 120 = 380. Round 8 totals 502, stage 40
                    // 102 and every other stage 100.
                    mCount = CommonDefinition.MAX_ALL_RANGE_DATA - mSumState;
                } else if (mSelectRange == CommonDefinition.SELECT_ROUND_RANGE) {
                    // The round equal to ROUND_NUM uses 502 instead of the round maximum; for
                    // example, that round with 30 cleared leaves 502 - 30 = 472.
                    mCount = (mSelectNum != CommonDefinition.ROUND_NUM ? CommonDefinition.MAX_ROUND_RANGE_DATA : 502) - mSumState;
                } else {
                    // Likewise the stage equal to STAGE_NUM uses 102, so with 2 cleared it leaves
                    // 100.
                    mCount = (mSelectNum != CommonDefinition.STAGE_NUM ? CommonDefinition.MAX_STAGE_RANGE_DATA : 102) - mSumState;
                }
            } else if (mCheckItemNumber1 == 2) {
                mCount = DatabaseReadAccesser.getCountMyWord(getApplicationContext(), mSelectRange, mSelectNum);
            }
            // Only indexes 1 and 2 can stop the launch, by showing a message dialog when the count
            // is zero; index 0 always proceeds.
            if (mCheckItemNumber1 == 1 && mCount == 0 || mCheckItemNumber1 == 2 && mCount == 0) {

                AlertDialog dialog = new AlertDialog.Builder(VoiceSettingActivity.this)
                        .setMessage("条件と一致する問題が見つかりませんでした")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (loadComplete) {
                                    if (mSettingPlaySoundEffect) {
                                        mSound.play(SE_TAP_03);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).create();
                // While the dialog is shown, the volume keys adjust the music stream.
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                CustomDialogFragment fragment = CustomDialogFragment.newInstance(dialog);
                // Dismissal re-enables the start button, because no new activity starts on this
                // path and onResume will not run.
                fragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        btnStart.setClickable(true);
                        btnStart.setEnabled(true);
                    }
                });
                fragment.show(getSupportFragmentManager(), "DIALOG");
            } else {
                // Saves all five indexes and the toggle under the keys onCreate reads, so the
                // screen reopens with the same choices. commit writes synchronously, before
                // VoiceLearningActivity starts.
                final SharedPreferences preference = getSharedPreferences("PREVIOUS_VOICE_RESULT", MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("GROUP1", mCheckItemNumber1);
                editor.putInt("GROUP2", mCheckItemNumber2);
                editor.putInt("GROUP3", mCheckItemNumber3);
                editor.putInt("GROUP4", mCheckItemNumber4);
                editor.putInt("GROUP5", mCheckItemNumber5);
                editor.putBoolean("FRASH", mCheckCard);
                editor.commit();
                // Only the range and number travel in the intent.
                Intent intent = new Intent(VoiceSettingActivity.this, VoiceLearningActivity.class);
                intent.putExtra("select_range", mSelectRange);
                intent.putExtra(getString(R.string.intent_extra_selected_num), mSelectNum);
                startActivity(intent);
            }
        } else if (id == R.id.header_btn_left) {
            // The left header button closes this screen without a tap sound.
            finish();
        } else if (id == R.id.header_btn_right) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_03);
                }
            }
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing TopActivity in this task to the front and
            // finishes the activities above it, this one included.
            Intent returnSet = new Intent(getApplicationContext(), TopActivity.class);
            returnSet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(returnSet);
        } else if (id == R.id.toggle_switch) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            // Reads the state after the click has toggled it. The value is kept in memory and
            // saved only on start.
            CheckBox mSwitch = (CheckBox) v;
            mCheckCard = mSwitch.isChecked();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables start when the screen returns, for example back from VoiceLearningActivity
        // after the start tap disabled it.
        final ImageButton btnStart = (ImageButton) findViewById(R.id.btn_start);
        btnStart.setClickable(true);
        btnStart.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSound is null when sound effects were off at creation. Sounds are unloaded before the
        // player is released.
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }
    }

    // sums the cleared stage counts for the selected range
    private void setStageState() {
        // Range 0 sums entries 0 to 39, range 1 sums a block of five (mSelectNum 3 reads entries
        // 10 to 14), and range 2 takes the single entry mSelectNum - 1. Any other range leaves
        // mSumState at 0. Range 2 assigns rather than adds, so only ranges 0 and 1 rely on
        // mSumState starting at 0.
        switch (mSelectRange) {
            // Requires mStageClear to hold at least STAGE_NUM entries.
            case CommonDefinition.SELECT_ALL_RANGE:
                for (int i = 0; i < CommonDefinition.STAGE_NUM; i++) {
                    mSumState += mStageClear[i];
                }
                break;
            case CommonDefinition.SELECT_ROUND_RANGE:
                // mSelectNum must be at least 1 here, or the first index is negative.
                for (int i = mSelectNum * 5 - 5; i < mSelectNum * 5; i++) {
                    mSumState += mStageClear[i];
                }
                break;
            case CommonDefinition.SELECT_STAGE_RANGE:
                // Also 1-based, so stage 1 reads entry 0 and the array needs at least mSelectNum
                // entries.
                mSumState = mStageClear[mSelectNum - 1];
                break;
        }
    }
}
