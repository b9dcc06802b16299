/*
 * A dialog for composing styled text that is returned as an image. The user types into an EditText
 * and can toggle bold, italic and underline, pick a colour, pick an asset font from a spinner, and
 * set the size with a 1–100 seek bar. Each icon click updates the matching flag and then rebuilds
 * the typeface from the bold and italic flags, so the styles combine. Done hides the cursor,
 * renders the EditText to a Bitmap through FunctionUtil.getViewBitmap, passes it to the OnResult
 * callback and dismisses. Cancel dismisses without a result.
 */
package com.pribera.flowerframes.stickers.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.SpinnerFontAdapter;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextBitmapViewDialog extends Dialog implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {
    Context context;
    OnResult onResult;
    ImageView ivUnderline, ivItalic, ivBold, ivTextColor;
    EditText editText;
    /**
     * Toggle states for the three style icons. Bold and italic feed the typeface rebuilt at the
     * end of onClick, and underline feeds the paint flags.
     */
    boolean bUnderline, bBold, bItalic;
    Spinner spinner;
    /**
     * The EditText's original paint flags, so underline can be removed by restoring them rather
     * than clearing bits one by one.
     */
    int iCurrentPaint;
    private DiscreteSeekBar discreteSeekBar;
    /**
     * Last colour confirmed in the picker; it is also the colour the picker opens with next time.
     */
    int currentColor = Color.WHITE;
    /**
     * Parallel to the spinner's name list: index 0 is null (meaning no font) and index i+1 is the
     * font at position i of FunctionUtil.getListFont.
     */
    ArrayList<Typeface> listTypeface;

    public TextBitmapViewDialog(Context context, OnResult onResult) {
        super(context);
        this.context = context;
        this.onResult = onResult;

        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_bitmap_view);

        this.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextBitmapViewDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is hidden first so that it is not drawn into the captured bitmap.
                editText.setCursorVisible(false);
                Bitmap b = FunctionUtil.getViewBitmap(editText);
                TextBitmapViewDialog.this.onResult.onBitmap(b);
                TextBitmapViewDialog.this.dismiss();
            }
        });
        View root = this.findViewById(R.id.llRootDialog);
        editText = root.findViewById(R.id.editText);
        ivBold = root.findViewById(R.id.ivBold);
        ivItalic = root.findViewById(R.id.ivItalic);
        ivUnderline = root.findViewById(R.id.ivUnderline);
        ivTextColor = root.findViewById(R.id.ivColor);

        spinner = root.findViewById(R.id.spinner);

        ivBold.setOnClickListener(this);
        ivItalic.setOnClickListener(this);
        ivUnderline.setOnClickListener(this);
        ivTextColor.setOnClickListener(this);

        // Black tint marks an icon as off; onClick switches it to white on the pressed background
        // when the icon is on.
        ivBold.setColorFilter(Color.BLACK);
        ivItalic.setColorFilter(Color.BLACK);
        ivUnderline.setColorFilter(Color.BLACK);

        iCurrentPaint = editText.getPaintFlags();

        discreteSeekBar = root.findViewById(R.id.discreteSeekBar);
        discreteSeekBar.setMax(100);
        discreteSeekBar.setMin(1);
        // The default text size is 20. Setting the listener afterwards means this initial value is
        // not sent through onProgressChanged.
        discreteSeekBar.setProgress(20);
        discreteSeekBar.setOnProgressChangeListener(this);
        ArrayList<String> listFont = FunctionUtil.getListFont(context);
        ArrayList<String> listTypefaceName = new ArrayList<>();
        listTypeface = new ArrayList<>();
        for (int i = 0; i < listFont.size(); i++) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + listFont.get(i));
            listTypeface.add(typeface);
            // The display name is the file name up to its first dot, e.g. "My.Font.ttf" becomes
            // "My"; a name without a dot makes indexOf return -1 and substring throw.
            String font = listFont.get(i).substring(0, listFont.get(i).indexOf("."));
            listTypefaceName.add(font);
        }
        // "None" and null are both inserted at index 0 so that spinner positions still line up
        // with listTypeface; null makes TextView fall back to its default typeface.
        listTypefaceName.add(0, "None");
        listTypeface.add(0, null);

        SpinnerFontAdapter spinnerFontAdapter = new SpinnerFontAdapter(context, R.layout.item_spinner_font, R.id.tvFontName, listTypefaceName, listTypeface);
        spinner.setAdapter(spinnerFontAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bold and italic toggles stay on the new font.
                editText.setTypeface(listTypeface.get(position), (bBold ? Typeface.BOLD : 0) | (bItalic ? Typeface.ITALIC : 0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * Handles the four style icons. After the switch, every click, including the colour icon,
     * rebuilds the typeface. Typeface.create(font, NORMAL) strips the current style from the
     * family, and the style is then reapplied from bBold and bItalic, e.g. both on gives
     * BOLD_ITALIC and both off gives NORMAL.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBold: {
                bBold = !bBold;

                if (bBold) {
                    // On the pressed background the icon is tinted white; off, the background is
                    // cleared and the tint returns to black.
                    v.setBackgroundResource(R.drawable.pressed);
                    ivBold.setColorFilter(Color.WHITE);
                } else {
                    v.setBackgroundResource(0);
                    ivBold.setColorFilter(Color.BLACK);
                }
            }
            break;
            case R.id.ivItalic: {
                bItalic = !bItalic;

                if (bItalic) {
                    v.setBackgroundResource(R.drawable.pressed);
                    ivItalic.setColorFilter(Color.WHITE);
                } else {
                    v.setBackgroundResource(0);
                    ivItalic.setColorFilter(Color.BLACK);
                }

            }
            break;
            case R.id.ivUnderline: {
                bUnderline = !bUnderline;
                if (bUnderline) {
                    ivUnderline.setColorFilter(Color.WHITE);
                    v.setBackgroundResource(R.drawable.pressed);
                    // The underline bit is ORed onto the saved original flags, so turning it off
                    // only needs the originals restored.
                    editText.setPaintFlags(iCurrentPaint | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    v.setBackgroundResource(0);
                    ivUnderline.setColorFilter(Color.BLACK);
                    editText.setPaintFlags(iCurrentPaint);
                }
            }
            break;
            case R.id.ivColor: {
                // Opens a colour picker seeded with currentColor; only the positive button applies
                // the colour, so live selection and cancel leave the text unchanged.
                ColorPickerDialogBuilder
                        .with(context)
                        .setTitle("Choose color")
                        .initialColor(currentColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                currentColor = selectedColor;
                                editText.setTextColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .lightnessSliderOnly()
                        .build()
                        .show();
            }
            break;
        }

        Typeface font = editText.getTypeface();
        // Resets the current family to its normal style so that an old bold or italic does not
        // stick when its flag has been turned off.
        font = Typeface.create(font, Typeface.NORMAL);
        if (bBold && bItalic) {
            editText.setTypeface(font, Typeface.BOLD_ITALIC);
        } else if (bBold) {
            editText.setTypeface(font, Typeface.BOLD);
        } else if (bItalic) {
            editText.setTypeface(font, Typeface.ITALIC);
        } else {
            editText.setTypeface(font, Typeface.NORMAL);
        }
        editText.invalidate();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // The seek bar value, from 1 to 100, goes straight to setTextSize, which treats it as
        // scaled (sp) units.
        editText.setTextSize(value);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Callback that receives the rendered text bitmap when Done is pressed.
     */
    public interface OnResult {
        void onBitmap(Bitmap bitmap);
    }
}
