/*
 * Drives the editor's tool panel for whichever canvas item has focus. CanvasPhotoView reports
 * focus through onFocusViewCanvas, which stores the item in editView and shows or hides the panel.
 * Two seek bars act on editView: one sets its alpha, the other, only for SmartPhotoView items,
 * scales it along X or Y in small steps. onHandleEvent reorders layers through the activity's
 * canvasPhotoView and opens sub-tool panels. Changing focus to another item closes those panels.
 */
package com.pribera.flowerframes.stickers.views;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.activities.EditorActivity;
import com.pribera.flowerframes.stickers.libs.photo.views.BubbleTextView;
import com.pribera.flowerframes.stickers.libs.photo.views.CanvasPhotoView;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ToolsView {
    private EditorActivity activity;
    /**
     * Currently focused canvas item, or null; it is replaced on each focus callback and read by
     * both seek bars and by onHandleEvent.
     */
    public View editView;
    private DiscreteSeekBar seekBarTransparent;
    private DiscreteSeekBar seekBarScale;
    private View rlContainerToolsView;
    private View rlToolTransparent;
    private View rlToolScale;

    /**
     * Last progress seen on the scale bar; each new value is compared with it to decide whether to
     * grow or shrink.
     */
    int valueScale;
    /**
     * Axis the scale bar acts on: false is X, true is Y; onChangeScaleXY flips it.
     */
    boolean isScaleY;

    public ToolsView(EditorActivity activity) {
        this.activity = activity;

        rlContainerToolsView = this.activity.findViewById(R.id.rlContainerToolsView);
        // The panel stays hidden until an item gains focus.
        rlContainerToolsView.setVisibility(View.GONE);

        rlToolTransparent = this.activity.findViewById(R.id.rlToolTransparent);
        rlToolScale = this.activity.findViewById(R.id.rlToolScale);

        seekBarTransparent = this.activity.findViewById(R.id.seekBarTransparent);
        seekBarScale = this.activity.findViewById(R.id.seekBarScale);

        seekBarTransparent.setOnProgressChangeListener(onTransparentProgressChangeListener);
        seekBarScale.setOnProgressChangeListener(onScaleProgressChangeListener);
    }

    private DiscreteSeekBar.OnProgressChangeListener onTransparentProgressChangeListener  = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            if (editView != null ) {
                // Progress is read as a percentage, e.g. 40 gives alpha 0.4.
                editView.setAlpha(value / 100.0f);
            }
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };


    /**
     * The scale bar works as a spring-back control centred on 50. Dragging scales the item by 2%
     * per step in the direction of travel, and releasing the thumb snaps it back to 50.
     */
    private DiscreteSeekBar.OnProgressChangeListener onScaleProgressChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            // The comparison starts from the centre, so the first move right grows the item and
            // the first move left shrinks it.
            valueScale = 50;
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // Value 50 is skipped; this also makes the snap-back from onStopTrackingTouch a no-op
            // instead of an extra scale step.
            if (value != 50) {
                try {
                    // For example, moving 50→51→52 applies ×1.02 twice, and then 52→51 applies
                    // ×0.98 once.
                    float delta = value > valueScale ? 1.02f : 0.98f;
                    valueScale = value;
                    if (editView != null && editView instanceof SmartPhotoView) {
                        SmartPhotoView smartPhotoView = (SmartPhotoView) editView;
                        int w = smartPhotoView.mBitmap.getWidth();
                        int h = smartPhotoView.mBitmap.getHeight();

                        // The pivot is the centre of the item's bitmap, with halves rounded down
                        // by integer division; the other axis is passed 1 so it is unchanged.
                        if (!isScaleY)
                            smartPhotoView.setScale(delta, 1, w / 2, h / 2);
                        else
                            smartPhotoView.setScale(1, delta, w / 2, h / 2);
                    }
                } catch (Exception ex)  {

                }
            }
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            seekBar.setProgress(50);
        }
    };

    /**
     * A focus change to a different item first closes the sub-tool panels. Null focus hides the
     * whole panel. An item that reports it is being deleted returns early and leaves the panel as
     * it was. Otherwise the panel is shown and the transparency bar is synced to the item's alpha,
     * e.g. 0.75 becomes 75.
     */
    public CanvasPhotoView.FocusView onFocusViewCanvas = new CanvasPhotoView.FocusView() {
        @Override
        public void onFocusViewChanged(View view) {
            if (editView != view) {
                hideAllSubTool();
            }
            editView = view;
            if (editView == null) {
                rlContainerToolsView.setVisibility(View.GONE);
                return;
            }
            if (editView instanceof SmartPhotoView) {
                if (((SmartPhotoView) editView).isDeleted()) { // being deleted
                    return;
                }
                rlContainerToolsView.setVisibility(View.VISIBLE);
                seekBarTransparent.setProgress((int) (view.getAlpha() * 100));
            } else if (editView instanceof BubbleTextView) {
                if (((BubbleTextView) editView).isDeleted()) { // being deleted
                    return;
                }
                rlContainerToolsView.setVisibility(View.VISIBLE);
                seekBarTransparent.setProgress((int) (view.getAlpha() * 100));
            }
            else {
                rlContainerToolsView.setVisibility(View.VISIBLE);
                seekBarTransparent.setProgress((int) (view.getAlpha() * 100));

            }
        }
    };


    /**
     * Flips the scale axis and gives the active axis label the focus colour while the other label
     * turns white.
     */
    public void onChangeScaleXY(View view) {
        isScaleY = !isScaleY;
        TextView tvX = activity.findViewById(R.id.tvScaleX);
        TextView tvY = activity.findViewById(R.id.tvScaleY);
        if (isScaleY) {
            tvX.setTextColor(Color.WHITE);
            tvY.setTextColor(activity.getResources().getColor(R.color.colorEditorFocus));
        } else {
            tvY.setTextColor(Color.WHITE);
            tvX.setTextColor(activity.getResources().getColor(R.color.colorEditorFocus));
        }
    }

    /**
     * Drop and rise change the layer order of SmartPhotoView items only, and other item types are
     * ignored. The transparency and scale buttons open their sub-tool panels.
     */
    public void onHandleEvent(View v) {
        switch (v.getId()) {
            case R.id.toolDrop: {
                if (editView != null && editView instanceof SmartPhotoView) {
                    activity.canvasPhotoView.dropView((SmartPhotoView) editView);
                }

                break;
            }

            case R.id.toolRise: {
                if (editView != null && editView instanceof SmartPhotoView) {
                    activity.canvasPhotoView.riseView((SmartPhotoView) editView);
                }

                break;
            }

            case R.id.toolTransparent: {
                showUpView(rlToolTransparent);
                break;
            }
            case R.id.toolScale: {
                showUpView(rlToolScale);
                break;
            }
        }
    }

    /**
     * Hides the clicked view's parent, so the close control must be a direct child of the panel it
     * closes.
     */
    public void onHideSubTool(View v) {
        ((ViewGroup) v.getParent()).setVisibility(View.GONE);
    }

    private void showUpView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void hideAllSubTool() {
        rlToolTransparent.setVisibility(View.GONE);
        rlToolScale.setVisibility(View.GONE);
    }
}
