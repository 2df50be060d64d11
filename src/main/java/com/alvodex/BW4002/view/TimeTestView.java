/*
 * A custom view that draws a circular progress dial. The constructor sets defaults, then overrides
 * them from unprefixed layout attributes: radius, weight, color, frame_color and base_color.
 * onMeasure keeps the view square and no larger than the radius's diameter. onDraw layers four
 * shapes: a filled base disc, a gradient pie slice sweeping clockwise from twelve o'clock in
 * proportion to progress/max, a black needle to the slice's end, and a stroked frame ring. The
 * setters clamp their input and redraw; setProgress clamps against the current max, so a new max
 * should be set before the progress.
 */
package com.alvodex.BW4002.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.alvodex.BW4002.common.Log;

public class TimeTestView extends View {

  private static final String STR_ATTR_RADIUS = "radius";
  private static final String STR_ATTR_WEIGHT = "weight";
  private static final String STR_ATTR_COLOR = "color";
  private static final String STR_ATTR_FRAME_COLOR = "frame_color";
  private static final String STR_ATTR_BASE_COLOR = "base_color";

  private Log mLog = Log.getLog("TimeTestView");

  private int mProgress;
  private int mMax;
  private int mWeight;
  private int mColor;
  private int mFrameColor;
  private int mBaseColor;
  private int mRadius;

  public TimeTestView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setProgress(0);
    setMax(30);
    setWeight(1);
    setColor(Color.WHITE);
    setFrameColor(Color.BLACK);
    setBaseColor(Color.GRAY);

    mRadius = 30;
    float screen_density = getContext().getResources().getDisplayMetrics().density;
    float scaled_density = getContext().getResources().getDisplayMetrics().scaledDensity;

    // A null namespace matches plain attributes such as radius="20dp" in the layout XML; a missing
    // attribute returns null and keeps its default.
    String attr_radius = attrs.getAttributeValue(null, STR_ATTR_RADIUS);
    String attr_weight = attrs.getAttributeValue(null, STR_ATTR_WEIGHT);
    String attr_color = attrs.getAttributeValue(null, STR_ATTR_COLOR);
    String attr_frame_color = attrs.getAttributeValue(null, STR_ATTR_FRAME_COLOR);
    String attr_base_color = attrs.getAttributeValue(null, STR_ATTR_BASE_COLOR);

    // radius may be given as "dip", "dp", "sp" or a plain pixel count
    if (attr_radius != null) {
      // Unit suffixes scale by screen density, e.g. "20dp" at density 2.0 gives 40 px; "sp" also
      // follows the font scale.
      if (attr_radius.indexOf("dip") >= 0) {
        mRadius = (int) (Float.valueOf(attr_radius.replace("dip", "")) * screen_density);
      } else if (attr_radius.indexOf("dp") >= 0) {
        mRadius = (int) (Float.valueOf(attr_radius.replace("dp", "")) * screen_density);
      } else if (attr_radius.indexOf("sp") >= 0) {
        mRadius = (int) (Float.valueOf(attr_radius.replace("sp", "")) * scaled_density);
      } else {
        try {
          // A plain number is read as pixels; an unparsable value leaves the default of 30.
          mRadius = Integer.valueOf(attr_radius);
        } catch (Exception e) {}
      }
    }
    if (attr_weight != null) {
      setWeight(Integer.valueOf(attr_weight));
    }
    if (attr_color != null) {
      // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws on text it cannot
      // read.
      setColor(Color.parseColor(attr_color));
    }
    if (attr_frame_color != null) {
      setFrameColor(Color.parseColor(attr_frame_color));
    }
    if (attr_base_color != null) {
      setBaseColor(Color.parseColor(attr_base_color));
    }
  }

  @Override
  protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
    // An UNSPECIFIED mode gives no size, so the diameter stands in for it.
    int wSize = MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.UNSPECIFIED ? mRadius*2 : MeasureSpec.getSize(wMeasureSpec);
    int hSize = MeasureSpec.getMode(hMeasureSpec) == MeasureSpec.UNSPECIFIED ? mRadius*2 : MeasureSpec.getSize(hMeasureSpec);

    // The side is the smallest of the diameter, width and height, e.g. radius 30 in 100 x 50 gives
    // 50. An unspecified width or height does not limit it.
    int size = Math.min(mRadius*2, wSize);
    size = Math.min(size, hSize);

    setMeasuredDimension(size, size);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    //여기서 그림 그린다
    Paint baseCircle = new Paint();
    Paint frameCircle = new Paint();
    Paint progressArc = new Paint();
    Paint lineQuantumArc = new Paint();

    //배경 원
    baseCircle.setAntiAlias(true);
    lineQuantumArc.setAntiAlias(true);
    progressArc.setAntiAlias(true);

    // The oval is inset by the weight on every side. The frame stroke, centred on this path, then
    // reaches at most weight/2 outward and stays inside the view.
    RectF oval = new RectF(
        0 + getWeight(),
        0 + getWeight(),
        getWidth() - getWeight(),
        getHeight() - getWeight()
    );

    baseCircle.setColor(getBaseColor());
    // Android angles start at three o'clock and run clockwise, so 270 is twelve o'clock.
    // useCenter=true fills a whole disc.
    canvas.drawArc(oval, 270, 360, true, baseCircle);

    progressArc.setColor(getColor());
    // Once the paint has a shader, the vertical gradient supplies the slice's colours instead of
    // getColor().
    progressArc.setShader(
        new LinearGradient(
            getWidth()/2,
            0,
            getWidth()/2,
            getHeight(),
            Color.parseColor("#506060"),
            Color.parseColor("#111411"),
            Shader.TileMode.CLAMP
        )
    );
    // The float 360.0f keeps the sweep from truncating. For example, progress 15 of max 30 gives
    // 180°, a half disc.
    canvas.drawArc(oval, 270, 360.0f * getProgress() / getMax(), true, progressArc);

    // 발사대 그리기.. 당당하게.
    int x = getWidth() / 2;
    int y = getHeight() / 2;
    // The view is measured square, so x and y usually match; the minimum guards against a
    // non-square layout.
    int r1 = Math.min(x, y);

    // The needle runs from the centre to 80% of the drawn half side, at the same angle as the arc's
    // end; progress 0 gives -90°, pointing straight up (a = x, b = y - 0.8 * r1).
    int a = (int) (x + (r1 - 0.2 * r1) * Math.cos(Math.toRadians((360.0f * getProgress() / getMax()) - 90)));
    int b = (int) (y + (r1 - 0.2 * r1) * Math.sin(Math.toRadians((360.0f * getProgress() / getMax()) - 90)));

    // 총신. 당당하게.
    lineQuantumArc.setColor(Color.BLACK);
    lineQuantumArc.setStrokeWidth(1);
    canvas.drawLine(x, y, a, b, lineQuantumArc);

    // 프레임 원
    frameCircle.setAntiAlias(true);
    frameCircle.setStyle(Paint.Style.STROKE);
    frameCircle.setStrokeWidth(getWeight());
    frameCircle.setColor(getFrameColor());

    // The ring is drawn last, so it covers the edges of both filled shapes.
    canvas.drawArc(oval, 270, 360, false, frameCircle);
  }

  public void setProgress(int progress) {
    // The local copy shadows the field. Clamping uses whatever max is set now; in the constructor
    // that is still 0 when setProgress(0) runs.
    final int mMax = getMax();
    if (progress > mMax) {
      progress = mMax;
    }
    if (progress < 0) {
      progress = 0;
    }

    mProgress = progress;
    invalidate();
  }

  public int getProgress() {
    return mProgress;
  }

  public void setMax(int max) {
    // A max of at least 1 keeps the divisions in onDraw away from zero.
    if (max <= 0) {
      max = 1;
    }

    // The stored progress is not re-clamped here, and no redraw is requested.
    mMax = max;
  }

  public int getMax() {
    return mMax;
  }

  public void setWeight(int weight) {
    // A weight of at least 1 keeps the oval inset and the frame stroke positive.
    if (weight < 1) {
      weight = 1;
    }

    mWeight = weight;
    invalidate();
  }

  public int getWeight() {
    return mWeight;
  }

  public void setColor(int color) {
    mColor = color;
    invalidate();
  }

  public int getColor() {
    return mColor;
  }

  public void setFrameColor(int frame_color) {
    mFrameColor = frame_color;
    invalidate();
  }

  public int getFrameColor() {
    return mFrameColor;
  }

  public void setBaseColor(int base_color) {
    mBaseColor = base_color;
    invalidate();
  }

  public int getBaseColor() {
    return mBaseColor;
  }
}
