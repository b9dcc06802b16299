/*
 * Lets the user pick a photo, lay a movable, scalable shape from ShapeActivity over it, and cut
 * the photo to that shape. The cut runs in two chained background tasks. CropPhotoBackground1
 * masks a snapshot of the photo view with a snapshot of the shape view. CropPhotoBackground2
 * optionally adds a tinted rim, trims transparent edges and saves. The fields bitmapMark,
 * bitmapBorder and bitmapResult carry state between the pickers and both stages. ivShape stays
 * null until a shape is chosen, so cropping needs a shape first.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;
import com.pribera.flowerframes.stickers.utils.SaveBitmapUtil;
import com.pribera.flowerframes.stickers.views.FreePhotoView;
import com.startapp.android.publish.StartAppAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PhotoShapeCropActivity extends AppCompatActivity implements DiscreteSeekBar.OnProgressChangeListener {
	/**
	 * Request codes by which onActivityResult tells the two picks apart.
	 */
	public static int RESULT_LOAD_IMAGE = 10001;
	public static int RESULT_LOAD_SHAPE = 10002;
	private RelativeLayout regionScreen;
	private RelativeLayout regionEditor;
	private RelativeLayout regionNoneEditor;
	private ImageView ivPhoto;
	private FreePhotoView ivShape;
	private RotateLoading rotateLoading;
	/**
	 * Tint for the border image; it is kept across shape changes, and onActivityResult applies it
	 * to each newly loaded border.
	 */
	private int currentColor = Color.WHITE;
	private DiscreteSeekBar seekBarScale;
	private int screenWidth;
	private CheckBox checkBoxBorder;
	/**
	 * Read from the "addMore" extra; if true the saved path is returned to the caller, otherwise
	 * EditorActivity is opened.
	 */
	private boolean isAddMore;
	/**
	 * Plain shape image from assets; ivShape shows it only during cropping, where it acts as the
	 * mask.
	 */
	private Bitmap bitmapMark;
	/**
	 * Border variant of the shape, loaded from the "/shapes_border" path and tinted with
	 * currentColor; this is what ivShape normally shows.
	 */
	private Bitmap bitmapBorder;
	/**
	 * Written by stage one, then reworked and saved by stage two.
	 */
	private Bitmap bitmapResult;
	private StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_shape_crop);

		screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);

		regionNoneEditor = findViewById(R.id.regionNoneEditor);
		regionScreen = findViewById(R.id.regionScreen);
		regionEditor = findViewById(R.id.regionEditor);
		ivPhoto = findViewById(R.id.ivPhoto);
		rotateLoading = findViewById(R.id.rotateLoading);
		checkBoxBorder = findViewById(R.id.checkBoxBorder);
		// The preview starts square at screen width; loadPhoto resizes it to the photo's aspect
		// ratio.
		regionScreen.getLayoutParams().height = screenWidth;

		((ImageView) findViewById(R.id.ivCrop)).setColorFilter(0xFF00FF1E);
		// Stays hidden until loadShape shows it, because the scale bar only acts on ivShape.
		findViewById(R.id.llScaleTool).setVisibility(View.GONE);
		isAddMore = getIntent().getBooleanExtra("addMore", false);

		// The photo picker opens right away; a recreated screen opens none again and gets the result
		// of the one it opened. If it is cancelled before any photo is shown, onActivityResult
		// leaves the screen.
		if (savedInstanceState == null) choicePhoto(null);

		seekBarScale = findViewById(R.id.seekBarScale);
		seekBarScale.setOnProgressChangeListener(this);

		startAppAd = new StartAppAd(this);
		startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
	}

	/**
	 * Any image type may be picked; the Uri comes back in onActivityResult under
	 * RESULT_LOAD_IMAGE.
	 */
	public void choicePhoto(View v) {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * ShapeActivity's pick arrives as an asset path in the "result" extra, handled in
	 * onActivityResult.
	 */
	public void choiceShape(View v) {
		Intent intent = new Intent(this, ShapeActivity.class);
		startActivityForResult(intent, RESULT_LOAD_SHAPE);
	}

	public void choiceColor(View v) {

		ColorPickerDialogBuilder
				.with(this)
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
					public void onClick(DialogInterface dialog, int selectedColor,
										Integer[] allColors) {
						// Only OK changes the colour. Before any shape exists, the colour is just
						// stored and gets applied when a shape loads.
						currentColor = selectedColor;
						if (bitmapBorder == null) return;
						bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
						ivShape.setImageBitmap(bitmapBorder);
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).lightnessSliderOnly()
				.build()
				.show();
	}

	/**
	 * Only the shape is checked here; the photo view is snapshotted whatever it shows.
	 */
	public void cropPhoto(View v) {
		if (ivShape == null) {
			Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
		} else {
			new CropPhotoBackground1().execute();
		}
	}

	/**
	 * Second crop stage: runs on the main thread after stage one, so bitmapResult is already set.
	 */
	private class CropPhotoBackground2 extends AsyncTask<Void, Void, Void> {
		private boolean isBorder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The checkbox is read once on the UI thread; doInBackground then uses the cached
			// flag.
			isBorder = checkBoxBorder.isChecked();
			if (isBorder) {
				// The tinted solid shape replaces the plain mask in ivShape, so the snapshot below
				// becomes the coloured backdrop for the rim.
				bitmapMark = FunctionUtil.changeColor(bitmapMark, currentColor);
				ivShape.setImageBitmap(bitmapMark);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (isBorder) {
				Bitmap maskBitmap = FunctionUtil.getViewBitmap(ivShape);
				// Border width in pixels passed to addWhiteBorder.
				int bW = 20;
				// Both images are trimmed to their opaque bounds and the result is padded. The
				// mask is stretched to whatever size the padded result has, then drawn behind it
				// (DST_OVER), so the tinted shape shows only around the photo's edge.
				bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
				maskBitmap = FunctionUtil.cropBitmapTransparency(maskBitmap);
				bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, bW);
				maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
				bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, maskBitmap, PorterDuff.Mode.DST_OVER);
			}
			// Runs with or without a border, so the saved image never keeps empty margins.
			bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
				@Override
				public void onResult(boolean isSuccess, File file) {
					if (isSuccess) {
						// EditorActivity and other screens read the saved file from the singleton.
						DataSingletonUtil.getInstance().selectedFile = file;
						if (!isAddMore) {
							Intent intent = new Intent(PhotoShapeCropActivity.this,
									EditorActivity.class);
							startActivity(intent);
						} else {
							String filePath = file.getPath();
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result", filePath);
							setResult(RESULT_OK, returnIntent);
						}
						// The screen closes on success in both branches; on failure it stays for
						// another try.
						PhotoShapeCropActivity.this.finish();
					} else {
						Toast.makeText(PhotoShapeCropActivity.this,
								"Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
					}
					// The spinner stops and hides, and the crop tools hidden in stage one come
					// back, on failure too.
					rotateLoading.stop();
					findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
					findViewById(R.id.viewLoading).setVisibility(View.GONE);
				}
			}).execute();
		}
	}


	/**
	 * First crop stage: the photo is kept only where the plain shape is opaque.
	 */
	private class CropPhotoBackground1 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Tools are hidden and the spinner shown until stage two's save callback restores
			// them.
			rotateLoading.start();
			findViewById(R.id.toolCrop).setVisibility(View.GONE);
			findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
			// The border image is swapped for the plain mask before snapshotting, so the mask has
			// the shape's own outline.
			ivShape.setImageBitmap(bitmapMark);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Both views are snapshotted as drawn, so the shape's drag and scale carry into the
			// crop. DST_IN keeps photo pixels only where the mask has alpha. Mutable copies go to
			// getMaskedBitmap, and the snapshots are recycled afterwards.
			Bitmap background = FunctionUtil.getViewBitmap(ivPhoto);
			Bitmap mask = FunctionUtil.getViewBitmap(ivShape);
			bitmapResult = FunctionUtil.getMaskedBitmap(background.copy(background.getConfig(), true),
					mask.copy(mask.getConfig(), true), PorterDuff.Mode.DST_IN);
			background.recycle();
			mask.recycle();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Stage two starts only from here, so it always sees stage one's bitmapResult.
			new CropPhotoBackground2().execute();
		}
	}

	/**
	 * Sets a region's height to screenWidth × ratio, capped at the container's height. Example:
	 * width 1080, ratio 1.5 gives 1620; in a 1400-high container the height becomes 1400.
	 */
	private class AutoFitSize {
		private View regionNoneEditor;
		private View regionEditor;

		public AutoFitSize(View regionNoneEditor, View regionEditor) {
			this.regionNoneEditor = regionNoneEditor;
			this.regionEditor = regionEditor;
		}

		public void generate(final float ratio) {
			// A height under 1 means the container is not laid out yet. The fit then waits for the
			// first layout change, and the listener removes itself so it runs once.
			if (this.regionNoneEditor.getHeight() < 1) {
				this.regionNoneEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top, int right,
											   int bottom, int oldLeft, int oldTop, int oldRight,
											   int oldBottom) {
						regionNoneEditor.removeOnLayoutChangeListener(this);
						autoFit(ratio);
					}
				});
			} else {
				autoFit(ratio);
			}
		}

		private void autoFit(float ratio) {
			if (screenWidth * ratio > regionNoneEditor.getHeight()) {
				regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
			} else {
				regionEditor.getLayoutParams().height = (int) (screenWidth * ratio);
			}
		}
	}

	/**
	 * The ratio is height over width; for example, 3000×4000 gives 1.333. A null bitmap throws on
	 * getHeight and ends as the toast.
	 */
	private void loadPhoto(Bitmap bitmap) {
		try {
			float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
			new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);
			ivPhoto.setImageBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadShape(final Bitmap bitmap) {
		findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
		// The previous shape view is removed so only one overlay sits in regionEditor.
		if (ivShape != null && ivShape.getParent() != null) {
			ViewGroup viewGroup = (ViewGroup) ivShape.getParent();
			viewGroup.removeView(ivShape);
		}

		ivShape = new FreePhotoView(this);
		ivShape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ivShape.setImageBitmap(bitmap);
		ivShape.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so centering and scaling run once, on the
						// first layout after adding.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ivShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							ivShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						Drawable drawable = ivShape.getDrawable();
						Rect rectDrawable = drawable.getBounds();
						// This is the offset that moves the drawable's top-left so it sits
						// centred. Example: a 1080×1080 view with a 500×400 drawable gives dx 290
						// and dy 340.
						float dx = (ivShape.getMeasuredWidth() - rectDrawable.width()) / 2f;
						float dy = (ivShape.getMeasuredHeight() - rectDrawable.height()) / 2f;

						// Simulated drag that moves the shape drawable to the center of the view
						MotionEvent meBegin = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
						MotionEvent meUp = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
						MotionEvent meEnd = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
								MotionEvent.ACTION_MOVE, dx, dy, 0);
						// Events go down, move, up in that order, so the move is read as one drag
						// by (dx, dy).
						ivShape.onTouch(ivShape, meBegin);
						ivShape.onTouch(ivShape, meEnd);
						ivShape.onTouch(ivShape, meUp);

						float bmW = bitmap.getWidth();
						float bmH = bitmap.getHeight();
						float ivW = ivShape.getWidth();
						float ivH = ivShape.getHeight();

						// The shape is scaled to fit half the view. Example: a 1080×1080 view with
						// a 500×400 bitmap gives scaleW 1.08 and scaleH 1.35, and the smaller,
						// 1.08, is used about the centre.
						float scaleW = ivW / 2f / bmW;
						float scaleH = ivH / 2f / bmH;

						if (!(scaleW < scaleH)) {
							scaleW = scaleH;
						}

						ivShape.setScale(scaleW, scaleW, ivW / 2f, ivH / 2f);
					}
				});
		// Adding the view triggers the layout that fires the listener above.
		regionEditor.addView(ivShape);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			loadPhoto(FunctionUtil.getBitmap(this, selectedImage));
		} else if (requestCode == RESULT_LOAD_SHAPE && resultCode == RESULT_OK && null != data) {
			String url = data.getStringExtra("result");
			// The border asset path is the shape path with "/shapes" replaced by "/shapes_border".
			bitmapMark = FunctionUtil.getAssetBitmap(this, url);
			bitmapBorder = FunctionUtil.getAssetBitmap(this,
					url.replace("/shapes", "/shapes_border"));
			bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
			loadShape(bitmapBorder);
		}

		if (requestCode == RESULT_LOAD_IMAGE && resultCode != RESULT_OK
				&& ivPhoto.getDrawable() == null) {
			onBackPressed();
		}
	}

	/**
	 * Seek bar value at the last change during the current drag; reset to 50 when a drag starts.
	 */
	int valueScale;

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
		// The bar works as a nudge, not an absolute scale: each change scales by 2% up or down,
		// depending on its direction from the previous value. Example: 50→51→52→53 gives about
		// 1.02³ ≈ 1.061. The value 50 is ignored, so the reset on release does not rescale. The
		// pivot is (screenWidth/2, screenWidth/2).
		if (value == 50) return;
		float scale = value > valueScale ? 1.02f : 0.98f;
		valueScale = value;
		if (ivShape != null) ivShape.setScale(scale, scale, screenWidth / 2, screenWidth / 2);
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
		valueScale = 50;
	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
		// The bar springs back to centre, so the next drag starts nudging from 50 again.
		seekBarScale.setProgress(50);
	}
}
