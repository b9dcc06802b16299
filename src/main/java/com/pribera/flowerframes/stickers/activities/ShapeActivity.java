/*
 * Lists shape images in a three-column staggered grid through ShapeAdapter, using the asset list
 * named by the "type" extra or the default shape list. When SHOW_TOOL_BORDER_SETTING is set, a
 * border checkbox and colour picker appear, seeded from the SQUARE_WITH_BORDER and
 * SQUARE_BORDER_COLOR extras. The border choice and colour are not put in a result intent. They
 * are written into DataSingletonUtil as they change, for the caller to read.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.ShapeAdapter;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.utils.DataUtil;

import java.util.ArrayList;

public class ShapeActivity extends AppCompatActivity {
	private RecyclerView recyclerShape;
	/**
	 * Stays 0 unless the border tools are shown, so the picker otherwise opens on colour 0.
	 */
	private int currentColor;
	private ArrayList<String> dataShapes;
	private View rlSubToolControl;
	private CheckBox checkBoxBorder;
	/**
	 * Intent extra keys a caller uses to show and seed the border controls.
	 */
	public static final String SHOW_TOOL_BORDER_SETTING = "SHOW_TOOL_BORDER_SETTING";
	public static final String SQUARE_WITH_BORDER = "SQUARE_WITH_BORDER";
	public static final String SQUARE_BORDER_COLOR = "SQUARE_BORDER_COLOR";
	public static final int COL_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape);

		rlSubToolControl = findViewById(R.id.rlSubToolControl);
		recyclerShape = findViewById(R.id.recyclerShape);
		checkBoxBorder = findViewById(R.id.checkBoxBorder);

		rlSubToolControl.setVisibility(View.GONE);

		// A non-empty type selects an asset list through DataUtil.loadAsset; null or empty falls
		// back to DataUtil.loadShape.
		String type = getIntent().getStringExtra("type");
		if(getIntent().getBooleanExtra(SHOW_TOOL_BORDER_SETTING,false)){
			rlSubToolControl.setVisibility(View.VISIBLE);
			checkBoxBorder.setChecked(getIntent().getBooleanExtra(SQUARE_WITH_BORDER, false));
			currentColor = getIntent().getIntExtra(SQUARE_BORDER_COLOR, Color.WHITE);
			// The caller reads the border back from DataSingletonUtil, so it starts as shown.
			DataSingletonUtil.getInstance().currentCheckedBorder = checkBoxBorder.isChecked();
			DataSingletonUtil.getInstance().currentColor = currentColor;
		}

		// The listener is attached after the initial setChecked, so seeding does not fire it; that
		// is why the singleton is written directly above.
		checkBoxBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataSingletonUtil.getInstance().currentCheckedBorder = isChecked;
			}
		});

		if (type != null && type.length() > 0) {
			dataShapes = DataUtil.loadAsset(this, type);
		} else {
			dataShapes = DataUtil.loadShape(this);
		}

		ShapeAdapter mDataAdapter = new ShapeAdapter(this, dataShapes);
		recyclerShape.setAdapter(mDataAdapter);
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT, StaggeredGridLayoutManager.VERTICAL);
		recyclerShape.setLayoutManager(manager);
	}

	/**
	 * Only OK stores the colour, in both the field and the singleton; cancel leaves both
	 * unchanged.
	 */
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
						currentColor = selectedColor;
						DataSingletonUtil.getInstance().currentColor = currentColor;
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).lightnessSliderOnly()
				.build()
				.show();
	}

}
