/*
 * Shows the app-information menu: five rows whose labels come from the info_list string array,
 * each opening an InfoDetailActivity page or, for the last row, the privacy-policy URL in a
 * viewer. onCreate binds the rows in mLineIds order and starts loading tap sounds. onClick
 * dispatches by view id and is guarded by mIsClick, so one tap navigates until onResume clears the
 * flag again. Sounds play only after the load callback has set loadComplete, and onDestroy unloads
 * and releases them.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.model.SoundEffectPlay;

/**
 * アプリ情報（このアプリについて etc.）
 */
public class InfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set by the first handled tap and cleared in onResume, so repeated taps before the next
     * screen appears start only one activity.
     */
    private boolean mIsClick;

    /** 効果音 */
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;
    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    private SoundEffectPlay mSound;
    /**
     * Row ids in the same order as the info_list entries; row i gets label i, so the array needs
     * at least as many entries as this list has ids.
     */
    private int[] mLineIds = {
            R.id.info_about_app,
            R.id.info_feature_of_app,
            R.id.info_about_toeic,
            R.id.info_about_toshin,
            R.id.info_privacy_policy};

    /**
     * Set from the sound loader's callback; taps before that happen without a sound rather than
     * queuing one.
     */
    private boolean loadComplete = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        setDefaultHeader(R.string.header_title_info, 0, true, true, this);

        // 項目取得
        String[] lines = getResources().getStringArray(R.array.info_list);

        // 設定
        for (int i = 0; i < mLineIds.length; i++) {
            LinearLayout line = findViewById(mLineIds[i]);
            line.setOnClickListener(this);
            // Each label is wrapped in BIG and every ® closes the big run for a small superscript,
            // e.g. "A®B" becomes "<BIG>A</BIG><SMALL><SUP>®</SUP></SMALL><BIG>B</BIG>".
            lines[i] = "<BIG>" + lines[i] + "</BIG>";
            ((TextView) line.findViewById(R.id.txt_line))
                    .setTextSize(13);
            ((TextView) line.findViewById(R.id.txt_line))
                    .setText(Html.fromHtml(lines[i]
                            .replaceAll("®",
                                    "</BIG><SMALL><SUP>®</SUP></SMALL><BIG>"),
                            Html.FROM_HTML_MODE_LEGACY));
        }

        // 効果音設定
        if (mSettingPlaySoundEffect) {
            // The player exists only when sound effects are enabled; every play site also checks
            // loadComplete, which only this player's listener can set, so a null mSound is never
            // played.
            mSound = new SoundEffectPlay(this, 2);
            mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

                @Override
                public void onLoadComplete() {
                    loadComplete = true;
                }

            });
            mSound.load(SE_TAP_01, SE_TAP_03);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsClick = false;
    }

    @Override
    public void onClick(View v) {

        if (mIsClick) {
            return;
        }
        mIsClick = true;

        int id = v.getId();

        // One detail intent serves the four detail rows; only the InfoDetail extra differs, and
        // InfoDetailActivity reads it back as a Serializable under the same key.
        Intent intent = new Intent(getApplicationContext(), InfoDetailActivity.class);

        if (id == R.id.info_about_app) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            intent.putExtra(getString(R.string.intent_extra_key_info),
                    InfoDetailActivity.InfoDetail.ABOUT_APP);
            startActivity(intent);

        } else if (id == R.id.info_feature_of_app) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            intent.putExtra(getString(R.string.intent_extra_key_info),
                    InfoDetailActivity.InfoDetail.FEATURE_OF_APP);
            startActivity(intent);

        } else if (id == R.id.info_about_toeic) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            intent.putExtra(getString(R.string.intent_extra_key_info),
                    InfoDetailActivity.InfoDetail.ABOUT_TOEIC);
            startActivity(intent);

        } else if (id == R.id.info_about_toshin) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            intent.putExtra(getString(R.string.intent_extra_key_info),
                    InfoDetailActivity.InfoDetail.ABOUT_TOSHIN);
            startActivity(intent);

        } else if (id == R.id.info_privacy_policy) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_01);
                }
            }
            // The privacy-policy row leaves the app through ACTION_VIEW on a URL string resource
            // instead of opening the detail screen.
            Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
            Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentUri);

        } else if (id == R.id.header_btn_left) {
            // The left header button just closes this screen; mIsClick stays set because the
            // activity is finishing.
            finish();

        } else if (id == R.id.header_btn_right) {
            if (loadComplete) {
                if (mSettingPlaySoundEffect) {
                    mSound.play(SE_TAP_03);
                }
            }
            Intent topIntent = new Intent(getApplicationContext(),
                    TopActivity.class);
            // CLEAR_TOP finishes the activities above an existing TopActivity in the task, so the
            // user returns to the top screen.
            topIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(topIntent);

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
