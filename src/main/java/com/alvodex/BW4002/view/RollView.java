/*
 * Draws a slot-style roll: a background image with three columns of digit bitmaps that scroll
 * downward until each column is stopped on a chosen digit. initSetting decodes the images and
 * derives the sizes, column X positions and vertical range. setColor runs it again to swap the
 * digit colour. onDraw paints the background and then each column, moving or at its stop position,
 * and calls drawSetting. drawSetting advances the two scrolling digits and requests another frame
 * until the third column has stopped. setStopFirst, setStopSecond and setStopThird fix a column on
 * a digit and redraw.
 */
package com.alvodex.BW4002.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.alvodex.BW4002.R;

/**
 * スロットアニメーションのためのカスタムView
 *
 */
public class RollView extends View
{
    /** スロット枠の高さ */
    private int mRollHeight;
    /** スロット枠の幅 */
    private int mRollWidth;
    /** カウンターの高さ */
    private int mCounterHeight;
    /** カウンターの幅 */
    private int mCounterWidth;
    /** 描画スタートY座標 */
    private int mStartY;
    /** 描画終わりY座標 */
    private int mEndY;
    /** カウンター数 */
    private int COUNTER_ARRAY_MAX = 10;
    /** ドローするカウンター */
    private Bitmap[] mCounterBitmap = new Bitmap[COUNTER_ARRAY_MAX];
    /** 移動スピード */
    private static final int MOVE_SPEED = 10;
    /**
     * Per-column stop flags; nothing in this class clears them, so a stopped column stays stopped,
     * even across setColor.
     */
    private boolean isStopFirst = false;
    private boolean isStopSecond = false;
    private boolean isStopThird = false;
    /**
     * Set by onDraw once the third column is drawn stopped, whatever the other two are doing;
     * drawSetting then stops requesting frames.
     */
    private boolean isStopAll = false;
    private boolean isSlowStopFirst = false;
    private boolean isSlowStopSecond = false;
    private boolean isSlowStopThird = false;
    /**
     * Stop digits index mCounterBitmap, so each must be 0 to 9.
     */
    private int mStopFirstNum = 0;
    private int mStopSecondNum = 0;
    private int mStopThirdNum = 0;
    private int mStopY;
    private int mSecondX;
    private int mThirdX;
    /**
     * The two scrolling digits shared by every moving column: mCounterNum1 cycles through even
     * digits and mCounterNum2 through odd ones.
     */
    private int mCounterNum1;
    private int mCounterNum2;
    private int mStart2Y;
    private int mCurrentCounter1Y;
    private int mCurrentCounter2Y;
    private int mRollDrawableHeight;
    private int mRollDrawableWidth;
    /** カウンターの色 */
    private int mNumColor;
    /**
     * Selects the digit image set in initSetting; any other value falls back to gray.
     */
    public static final int NUM_COLOR_GRAY = 0;
    public static final int NUM_COLOR_RED = 1;
    public static final int NUM_COLOR_GREEN = 2;

    /** アンチエイリアス変数 */
    private Paint mPaint;
    /**
     * Read only for the roll's pixel size; drawing uses mRollDrawable.
     */
    private Bitmap mRollBitmap;

    /** ドローブルで貼る場合用の変数 */
    private int[] mCounterGrayId = {
            R.drawable.img_counter_gray_0,
            R.drawable.img_counter_gray_1,
            R.drawable.img_counter_gray_2,
            R.drawable.img_counter_gray_3,
            R.drawable.img_counter_gray_4,
            R.drawable.img_counter_gray_5,
            R.drawable.img_counter_gray_6,
            R.drawable.img_counter_gray_7,
            R.drawable.img_counter_gray_8,
            R.drawable.img_counter_gray_9,
    };
    private int[] mCounterGreenId = {
            R.drawable.img_counter_green_0,
            R.drawable.img_counter_green_1,
            R.drawable.img_counter_green_2,
            R.drawable.img_counter_green_3,
            R.drawable.img_counter_green_4,
            R.drawable.img_counter_green_5,
            R.drawable.img_counter_green_6,
            R.drawable.img_counter_green_7,
            R.drawable.img_counter_green_8,
            R.drawable.img_counter_green_9,
    };
    private int[] mCounterRedId = {
            R.drawable.img_counter_red_0,
            R.drawable.img_counter_red_1,
            R.drawable.img_counter_red_2,
            R.drawable.img_counter_red_3,
            R.drawable.img_counter_red_4,
            R.drawable.img_counter_red_5,
            R.drawable.img_counter_red_6,
            R.drawable.img_counter_red_7,
            R.drawable.img_counter_red_8,
            R.drawable.img_counter_red_9,
    };
    private Drawable mRollDrawable;
    private int mFirstX;

    /**
     * Every constructor runs initSetting, so images are decoded at construction with mNumColor
     * still 0, which is NUM_COLOR_GRAY.
     */
    public RollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initSetting();
    }
    public RollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSetting();
    }
    public RollView(Context context)
    {
        super(context);
        initSetting();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // サイズを指定
        setMeasuredDimension(mRollDrawableWidth, mRollDrawableHeight);
    }

    private void initSetting()
    {
        // Bitmap形式でつくる場合のセット
        mRollBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bg_roll);

        // ドローブルで作る場合のセット
        mRollDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_roll, null);
        // Bounds start at the origin, so the background fills the top-left of the view at its own
        // size.
        mRollDrawable.setBounds(0 , 0 , mRollDrawable.getIntrinsicWidth() , mRollDrawable.getIntrinsicHeight());
        // アンチエイリアスの設定
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        
        // Index i holds the bitmap for digit i, so a digit value can index the array directly.
        for(int i = 0; i < COUNTER_ARRAY_MAX; i++)
        {
            switch(mNumColor) {
                case NUM_COLOR_GRAY:
                    mCounterBitmap[i] = BitmapFactory.decodeResource(getContext().getResources(), mCounterGrayId[i]);
                    break;
                case NUM_COLOR_RED:
                    mCounterBitmap[i] = BitmapFactory.decodeResource(getContext().getResources(), mCounterRedId[i]);
                    break;
                case NUM_COLOR_GREEN:
                    mCounterBitmap[i] = BitmapFactory.decodeResource(getContext().getResources(), mCounterGreenId[i]);
                    break;
                default:
                    mCounterBitmap[i] = BitmapFactory.decodeResource(getContext().getResources(), mCounterGrayId[i]);
                    break;
            }
        }

        // サイズの取得
        mRollHeight = mRollBitmap.getHeight();
        mRollWidth = mRollBitmap.getWidth();
        // Digit 0's size is used for every digit.
        mCounterHeight = mCounterBitmap[0].getHeight();
        mCounterWidth = mCounterBitmap[0].getWidth();

        // ドローブルサイズセット
        mRollDrawableHeight = mRollDrawable.getIntrinsicHeight();
        mRollDrawableWidth = mRollDrawable.getIntrinsicWidth();

        // スタート、ゴール地点を決める
        mStartY = - mCounterHeight;
        mStart2Y = mStartY - mCounterHeight - (mCounterHeight/8);
        // A digit is recycled once its top passes the bottom of the roll.
        mEndY = mRollHeight;
        mCurrentCounter1Y = mStartY;
        mCurrentCounter2Y = mStart2Y;
        // 各X座標を決める
        mFirstX = mRollWidth / 3 / 2  -  mCounterWidth / 2;
        mSecondX = mRollWidth / 2 - mCounterWidth / 2;
        mThirdX = mRollWidth - mRollWidth / 3 / 2 - mCounterWidth / 2;

        // 停止地点を決める
        mStopY = mEndY / 2 - mCounterHeight / 2;
        mCounterNum1 = 0;
        mCounterNum2 = 1;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // ドローブルで実装する場合
        mRollDrawable.draw(canvas);
        // 移動するカウンターをドロー
        // 判断前一旦ドロー１と２をセットする
        // 各カウンターをドロー
        if(! isStopFirst) {
            // All moving columns use the same two digits and Y values, so they scroll in step.
            canvas.drawBitmap(mCounterBitmap[mCounterNum1], mFirstX, mCurrentCounter1Y, mPaint);
            canvas.drawBitmap(mCounterBitmap[mCounterNum2], mFirstX, mCurrentCounter2Y, mPaint);
        } else {
            canvas.drawBitmap(mCounterBitmap[mStopFirstNum], mFirstX, mStopY, mPaint);
        }
        if(! isStopSecond) {
            canvas.drawBitmap(mCounterBitmap[mCounterNum1], mSecondX, mCurrentCounter1Y, mPaint);
            canvas.drawBitmap(mCounterBitmap[mCounterNum2], mSecondX, mCurrentCounter2Y, mPaint);
        }
        else {
            canvas.drawBitmap(mCounterBitmap[mStopSecondNum], mSecondX, mStopY, mPaint);
        }
        if(! isStopThird) {
            canvas.drawBitmap(mCounterBitmap[mCounterNum1], mThirdX, mCurrentCounter1Y, mPaint);
            canvas.drawBitmap(mCounterBitmap[mCounterNum2], mThirdX, mCurrentCounter2Y, mPaint);
        }
        else {
            canvas.drawBitmap(mCounterBitmap[mStopThirdNum], mThirdX, mStopY, mPaint);
            // Read by drawSetting later in this same pass, so no further frame is requested.
            isStopAll = true;
        }

        // モジュール化
        drawSetting();
    }

    /**
     * ドロー設定のモジュール化
     *
     */
    private void drawSetting(){
        // Each frame moves both digits MOVE_SPEED (10) px down.
        mCurrentCounter1Y += MOVE_SPEED;
        mCurrentCounter2Y += MOVE_SPEED;
        // 突破した場合は座標リセットとカウンター足す
        if(mCurrentCounter1Y > mEndY) {
            // Steps by two to stay on even digits, wrapping 8 to 10 and then to 0.
            mCounterNum1 += 2;
            // 10以上になったら0に戻す
            if(mCounterNum1 >= 10){
                mCounterNum1 = 0;
            }
            mCurrentCounter1Y = mStartY;
        }
        if(mCurrentCounter2Y > mEndY) {
            // Steps by two to stay on odd digits, wrapping 9 to 11 and then to 1.
            mCounterNum2 += 2;
            // 10以上になったら1に戻す
            if(mCounterNum2 >= 10){
                mCounterNum2 = 1;
            }
            // Like the first digit, it restarts at mStartY; mStart2Y is used only for its starting
            // position.
            mCurrentCounter2Y = mStartY;
        }
        // 3つ目が停止したら再描画を止める
        if(! isStopAll) {
            // 再描画する
            invalidate();
        }
    }

    public void setSlowStopFirst(int num){
        isSlowStopFirst = true;
    }
    public void setSlowStopSecond(int num){
        isSlowStopSecond = true;
    }
    public void setSlowStopThird(int num){
        isSlowStopThird = true;
    }

    /**
     * num indexes mCounterBitmap and must be 0 to 9; invalidate shows the stopped digit on the
     * next draw.
     */
    public void setStopFirst(int num){
        isStopFirst = true;
        mStopFirstNum = num;
        invalidate();
    }
    public void setStopSecond(int num){
        isStopSecond = true;
        mStopSecondNum = num;
        invalidate();
    }
    public void setStopThird(int num){
        isStopThird = true;
        mStopThirdNum = num;
        invalidate();
    }
    /**
     * initSetting decodes the new colour's digits and also resets the scroll positions and the two
     * scrolling digits, but not the stop flags. Nothing here calls invalidate, so the new images
     * appear on the next draw.
     */
    public void setColor(int color){
        this.mNumColor = color;
        // set処理を通った時点で再生成
        initSetting();
    }
}
