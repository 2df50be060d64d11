/*
 * Lets the user choose the word list sort order and switch word meanings between shown and hidden.
 * The sort choice is stored in the WordList_Pref preferences as SORT_MODE 0, 1 or 2, and a fresh
 * RANDOM_SEED is written each time random order is picked. The meaning switches run a database
 * write on a worker thread behind a modal progress dialog, then post the cleanup back to the main
 * thread. An isClick flag, shared by the click handler, the worker callbacks, the dialog and the
 * back key, keeps a second action from starting while one is in progress.
 */
package com.alvodex.BW4002.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.util.Random;

public class WordListSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;

    /**
     * The application context, handed to the worker thread for the database write.
     */
    Context mContext;
    private SharedPreferences mPref;
    ImageButton mLeftButton;

    private SoundEffectPlay mSound;
    private BroadcastReceiver mChangeSoundEffectSettingReceiver;

    private boolean loadComplete;

    /**
     * A single dialog reused for every meaning change. setProgressDialog resets its content and
     * listeners each time.
     */
    private Dialog mProgressDialog;
    /**
     * A constant false, so the debug button block in onCreate is skipped.
     */
    private static final Boolean debug = false;
    Log mLog = Log.getLog("WordListActivity");
    /**
     * Set by every click and by the back key. Only the meaning-change paths clear it again,
     * through the posted runnable or the dialog's dismiss listener.
     */
    private Boolean isClick = false;
    /**
     * Source of the seed stored when random sort order is chosen.
     */
    Random mRandom = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_list_setting);
        mContext = getApplicationContext();

        mPref = getSharedPreferences("WordList_Pref", MODE_PRIVATE);

        mProgressDialog = new Dialog(this, R.style.DialogFullscreen);

        setDefaultHeader(R.string.header_title_word_list_setting, R.string.header_sub_title_word_list_setting, false, true, this);
        RadioGroup sortGroup = (RadioGroup) findViewById(R.id.word_list_setting_group);
        ((Button) findViewById(R.id.word_list_mean_invisible)).setOnClickListener(this);
        ((Button) findViewById(R.id.word_list_mean_visible)).setOnClickListener(this);
        (findViewById(R.id.word_list_set_Application)).setOnClickListener(this);
        // When enabled, shows a debug button that flips the stored login flag in
        // ApplicationInfoPreferences and relabels the button to match.
        if(debug) {
            (findViewById(R.id.word_list_debug)).setVisibility(View.VISIBLE);
            (findViewById(R.id.word_list_debug)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //アプリ設定の読み込み
                    SharedPreferences pref = getSharedPreferences("ApplicationInfoPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    //ログインしているかどうかをチェック
                    if(pref.getBoolean("pref_pos_login_success", false)){
                        // ログインが成功しているなら認証をOFFにする
                        ((Button) findViewById(R.id.word_list_debug)).setText("\u73fe\u5728\uff1a\u8a8d\u8a3cOFF");
                        editor.putBoolean("pref_pos_login_success", false);
                    }else{
                        // ログインが失敗しているなら認証をONする
                        ((Button) findViewById(R.id.word_list_debug)).setText("\u73fe\u5728\uff1a\u8a8d\u8a3cON");
                        editor.putBoolean("pref_pos_login_success", true);
                    }
                    editor.commit();

                }
            });

        }

        // Tap sounds are loaded only if the setting is on at start. Otherwise the receiver below
        // creates them later.
        if (mSettingPlaySoundEffect) {
            mSound = new SoundEffectPlay(this, 3);
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                }
            });
            mSound.load(SE_TAP_03, SE_TAP_01);
        }

        IntentFilter filter = new IntentFilter("change_sound_effect_setting");
        mChangeSoundEffectSettingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Updates the shared setting and builds the sound pool the first time sound is
                // turned on. Turning it off keeps any existing pool, and play calls check the
                // setting before playing.
                mSettingPlaySoundEffect = intent.getExtras().getBoolean(getString(R.string.intent_extra_change_sound_effect_setting));
                if(mSettingPlaySoundEffect && mSound == null){
                    mSound = new SoundEffectPlay(WordListSettingActivity.this, 3);
                    mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
                        @Override
                        public void onLoadComplete() {
                            loadComplete = true;
                        }
                    });
                    mSound.load(SE_TAP_03, SE_TAP_01);
                }
            }
        };
        // Unregistered in onDestroy so the receiver does not outlive the activity.
        registerReceiver(mChangeSoundEffectSettingReceiver, filter);

        mLeftButton = (ImageButton) findViewById(R.id.header_btn_left);

        // Restores the saved choice before the listener is attached. This way the initial check
        // does not play a tap, rewrite SORT_MODE or reseed.
        setSelectedRadio(sortGroup);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (loadComplete) {
                    if(mSettingPlaySoundEffect)mSound.play(SE_TAP_01);
                }
                // Two editors on the same preferences; each commit writes only its own change.
                SharedPreferences.Editor editor = mPref.edit();
                SharedPreferences.Editor seedEditor = mPref.edit();
                if (checkedId == R.id.word_list_setting_number) {
                    editor.putInt("SORT_MODE", 0);
                    editor.commit();
                } else if (checkedId == R.id.word_list_setting_abc) {
                    editor.putInt("SORT_MODE", 1);
                    editor.commit();
                } else if (checkedId == R.id.word_list_setting_random) {
                    editor.putInt("SORT_MODE", 2);
                    editor.commit();
                    // A new seed on every random selection gives a different random order each
                    // time it is chosen.
                    seedEditor.putInt("RANDOM_SEED", mRandom.nextInt());
                    seedEditor.commit();
                }
            }
        });
    }

    private void setSelectedRadio(RadioGroup sortGroup) {
        // A stored value other than 0, 1 or 2 leaves no radio button checked.
        int sort = mPref.getInt("SORT_MODE", 0);
        switch (sort) {
            case 0:
                sortGroup.check(R.id.word_list_setting_number);
                break;
            case 1:
                sortGroup.check(R.id.word_list_setting_abc);
                break;
            case 2:
                sortGroup.check(R.id.word_list_setting_random);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (isClick) return;
        isClick = true;
        int id = v.getId();
        if (id == R.id.word_list_mean_visible) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            mLeftButton = (ImageButton) findViewById(R.id.header_btn_left);
            // The handler is bound to the calling thread's looper, which is the main thread in
            // onClick, so the posted cleanup can touch views.
            final Handler visibleHandler = new Handler(Looper.myLooper()
            );
            setProgressDialog();
            // Hides the back button while the write runs so the user cannot leave mid-update.
            mLeftButton.setVisibility(View.INVISIBLE);

            Thread t1 = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Argument 1 is used for the show-meanings button, and the hide button passes
                    // 0.
                    DatabaseWriteAccesser.changeMeanState(mContext, 1);
                    visibleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling also dismisses the dialog, whose dismiss listener clears
                            // isClick as well.
                            mProgressDialog.cancel();
                            mLeftButton.setVisibility(View.VISIBLE);
                            isClick = false;
                        }
                    });
                }
            });
            t1.start();

        } else if (id == R.id.word_list_mean_invisible) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }

            mLeftButton = (ImageButton) findViewById(R.id.header_btn_left);
            final Handler invisibleHandler = new Handler(Looper.myLooper());

            setProgressDialog();
            mLeftButton.setVisibility(View.INVISIBLE);

            Thread t2 = new Thread(new Runnable() {

                @Override
                public void run() {
                    DatabaseWriteAccesser.changeMeanState(mContext, 0);
                    invisibleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.cancel();
                            mLeftButton.setVisibility(View.VISIBLE);
                            isClick = false;
                        }
                    });
                }
            });
            t2.start();

        } else if (id == R.id.header_btn_left) {
            finish();

        } else if (id == R.id.word_list_set_Application) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            finish();

        } else if (id == R.id.header_btn_right) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_03);
                }
            }
            //return TopActivity
            Intent intent = new Intent(getApplicationContext(), TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // キーコードの判定(header_back)
        // KEYCODE_BACK 押下後の動き
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Blocks further clicks while the activity finishes through the default back handling.
            isClick = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setProgressDialog() {
        View progressDialog = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        mProgressDialog.setContentView(progressDialog);
        // The key listener below consumes every key, including back, so the dialog closes only
        // when the worker's posted runnable cancels it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isClick = false;
            }
        });
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // Shown through a dialog fragment tagged "ALERT_DIALOG" on the support fragment manager.
        CustomDialogFragment dialog = CustomDialogFragment.newInstance(mProgressDialog);

        dialog.show(getSupportFragmentManager(), "ALERT_DIALOG");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulls the reference after unregistering so a second pass cannot unregister twice.
        if (mChangeSoundEffectSettingReceiver != null) {
            unregisterReceiver(mChangeSoundEffectSettingReceiver);
            mChangeSoundEffectSettingReceiver = null;
        }
        if (mSound != null) {
            mSound.unloadAllSound();
            mSound.release();
        }
    }
}
