package com.alvodex.BW4002.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * テキストの大きさを表示枠に合わせて自動的に調整する自作「TextView」 <br>
 * テキストが表示枠に収まるように、テキストの大きさを調整する
 */
public class AutoResizeTextView extends TextView {
    /** テキストの最小サイズ */
    private static final float MIN_TEXT_SIZE = 10.0f;

    /** 呼び出し元のコンテキスト */
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context The context the view is running in, through which it can
     *   access the current theme, resources, etc.
     */
    public AutoResizeTextView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * コンストラクタ
     *
     * @param context The context the view is running in, through which it can
     *   access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Layoutが決まった時に呼び出される
     *
     * @param changed This is a new size or position for this view
     * @param left Left position, relative to parent
     * @param top Top position, relative to parent
     * @param right Right position, relative to parent
     * @param bottom Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Resizes after super.onLayout so that getWidth reflects the new layout.
        super.onLayout(changed, left, top, right, bottom);

        // ビューサイズを取得後呼ぶ
        resize();
    }

    /**
     * テキストのサイズを変更します。
     *
     * @param text テキスト
     */
    public void setTextResizeIfNeeded(String text) {
        // テキストを変更
        setText(text);

        // リサイズ
        resize();
    }

    /**
     * テキストが表示幅に収まるまでテキストのサイズを小さくします。
     */
    private void resize() {
        // getWidth is 0 before the first layout pass.
        int maxWidth = this.getWidth(); // TextViewの幅を取得

        // レイアウトが未確定で幅が0の場合は画面幅から算出する
        if (maxWidth == 0) {
            // 幅を取得
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int _width = 0;
            // getCurrentWindowMetrics exists only from API 30; older versions read the real
            // display size instead.
            if(Build.VERSION.SDK_INT >= 30){
            	_width = wm.getCurrentWindowMetrics().getBounds().width();
            }else{
            	Display display = wm.getDefaultDisplay();
            	Point p = new Point();
            	display.getRealSize(p);
            	_width = p.x;
            }
            // Assumes the parent gives MarginLayoutParams; other layout params make this cast
            // throw.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
            // Example: a 1080px window with 16px left and right margins gives maxWidth 1048.
            int marginRL = params.leftMargin + params.rightMargin;

            // 枠 - 左右マージンの値
            maxWidth = _width - marginRL;
        }

        // TextViewで指定しているテキストのサイズを取得
        float textSize = this.getTextSize();
        // TextViewで指定しているテキストを取得
        String text = this.getText().toString();

        // ペイントを取得
        Paint p = new Paint();

        // ペイントにテキストサイズを指定する
        p.setTextSize(textSize);

        // アンチエイリアスの設定
        p.setAntiAlias(true);

        // 指定したテキストとテキストサイズを元に描画初期幅を取得
        float w = p.measureText(text);

        // 描画する幅が、TextViewより大きい場合
        while (maxWidth < w) {
            // テキストのサイズ変更
            if(MIN_TEXT_SIZE >= textSize){
                // テキストサイズが小さくならないようにする(Min値に到達した)
                textSize = MIN_TEXT_SIZE;
                // At the minimum size the loop stops even if the text is still wider than
                // maxWidth.
                break;
            }
        	// テキストサイズを1下げる
            textSize--;
            // Steps down 1px at a time, measuring again each time. Going from 60px to 40px takes
            // 20 measurements.
            p.setTextSize(textSize);
            w = p.measureText(this.getText().toString());
        }
        // getTextSize returns pixels, so the unit must be PX; the plain setTextSize would read the
        // value as sp. Sizing starts from the current size, so a shorter text set later keeps the
        // smaller size.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
