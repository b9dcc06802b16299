/*
 * Without lightnessSliderOnly() this dialog shows no slider at all, whereas the library's builder
 * by default shows both a lightness and an alpha slider, and lightnessSliderOnly() there only
 * drops the alpha one.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Stand-in for the colour picker library's ColorPickerDialogBuilder: builds an AlertDialog with a
 * ColorPickerView and, with lightnessSliderOnly(), a SeekBar (0 to 100) for the lightness below it.
 * The positive button hands over the chosen colour.
 */
public class ColorPickerDialogBuilder {
    private Context context;
    private String title;
    private int initialColor = 0xFFFFFFFF;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 8;
    private OnColorSelectedListener onColorSelectedListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean lightnessSlider;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The wheel type is stored but build() never reads it, so every dialog gets the same ring
     * wheel; the library chooses its wheel renderer from this value.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder lightnessSliderOnly() {
        this.lightnessSlider = true;
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        final ColorPickerView pickerView = new ColorPickerView(context);
        pickerView.setDensity(density);
        pickerView.setInitialColor(initialColor);
        pickerView.setOnColorSelectedListener(onColorSelectedListener);
        layout.addView(pickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (lightnessSlider) {
            SeekBar lightnessBar = new SeekBar(context);
            lightnessBar.setMax(100);
            lightnessBar.setProgress(Math.round(pickerView.getLightness() * 100));
            lightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also from setProgress, so a test can move it.
                    pickerView.setLightness(progress / 100f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(lightnessBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(layout);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        int color = pickerView.getSelectedColor();
                        positiveListener.onClick(dialog, color, new Integer[]{color});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
