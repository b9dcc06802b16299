package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's ColorPickerView: a hue/saturation wheel of "density"
 * rings. The angle from the right (clockwise on screen) is the hue, the ring the saturation (the
 * centre white, the outer ring full), and the lightness (HSV value) is set apart, by the dialog's
 * slider. A touch picks the colour under the finger.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private int density = 8;
    private float hue;
    private float saturation;
    private float lightness = 1f;
    private OnColorSelectedListener listener;

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Number of saturation rings outside the white centre. */
    public void setDensity(int density) {
        this.density = Math.max(1, density);
        invalidate();
    }

    /** Selects the given colour, as it is (no ring rounding). */
    public void setInitialColor(int color) {
        float[] hsv = colorToHsv(color);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** HSV value of the selection, 0 to 1. */
    public float getLightness() {
        return lightness;
    }

    /** Changes the lightness of the chosen colour and tells the listener. */
    public void setLightness(float lightness) {
        this.lightness = Math.max(0f, Math.min(1f, lightness));
        invalidate();
        notifySelected();
    }

    /** The chosen colour, fully opaque. */
    public int getSelectedColor() {
        return hsvToColor(hue, saturation, lightness);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = getRadius();
        if (radius <= 0) {
            return;
        }
        float band = radius / (density + 1);
        // Outer ring first; each smaller disc covers the inside of the one before.
        for (int k = density; k >= 0; k--) {
            float s = k / (float) density;
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = hsvToColor(i * 60f, s, 1f);
            }
            Shader shader = new SweepGradient(cx, cy, colors, null);
            wheelPaint.setShader(shader);
            canvas.drawCircle(cx, cy, band * (k + 1), wheelPaint);
        }
        shadePaint.setColor(0xFF000000);
        shadePaint.setAlpha(Math.round((1f - lightness) * 255));
        canvas.drawCircle(cx, cy, radius, shadePaint);

        double angle = Math.toRadians(hue);
        float mx = cx + (float) (Math.cos(angle) * saturation * radius);
        float my = cy + (float) (Math.sin(angle) * saturation * radius);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(band / 4);
        markerPaint.setColor(0xFF000000);
        canvas.drawCircle(mx, my, band / 2, markerPaint);
        markerPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(mx, my, band / 2 - band / 4, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Picks the hue of the angle and the saturation of the ring at (x, y). */
    private void pick(float x, float y) {
        float radius = getRadius();
        if (radius <= 0) {
            return;
        }
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double r = Math.sqrt(dx * dx + dy * dy);
        int ring = Math.min(density, (int) (r / (radius / (density + 1))));
        saturation = ring / (float) density;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = ring == 0 ? 0f : (angle < 0 ? angle + 360f : angle);
        invalidate();
        notifySelected();
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onColorSelected(getSelectedColor());
        }
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - getResources().getDisplayMetrics().density * 4;
    }

    private static int hsvToColor(float h, float s, float v) {
        return Color.HSVToColor(new float[]{h, s, v});
    }

    private static float[] colorToHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }
}
