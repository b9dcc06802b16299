/*
 * Shows a row of square image thumbnails from a list of image location strings and keeps one of
 * them marked as selected by inner padding. Binding sizes each cell from a dimension resource and
 * pads it only when its position matches the stored selection. It then loads the image through
 * Picasso with a downscaling transformation. A tap reports the item's string through the supplied
 * callback, clears padding on every inflated cell, pads the tapped cell and records its position.
 * The selection starts at position 0.
 */
package com.pribera.flowerframes.stickers.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.interfaces.DataInterface;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<String> mData;
    private LayoutInflater mLayoutInflater;
    private float itemSize;
    private int padding;
    private int iSelected;
    /**
     * Every item view inflated so far, kept so a tap can clear the highlight on all of them,
     * whatever position each is bound to.
     */
    private ArrayList<View> views;

    private DataInterface dataInterface;

    public BackgroundAdapter(Context context, ArrayList<String> data, DataInterface dataInterface) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Edge length in pixels, shared by the cells and the resize transformation; the dimension
        // is truncated to whole pixels before it is stored.
        itemSize = (int) context.getResources().getDimension(R.dimen.heightBackground);
        padding = FunctionUtil.convertDpToPixel(4, context);
        iSelected = 0;
        views = new ArrayList<>();
        this.dataInterface = dataInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_image, parent, false);
        views.add(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        String demoImage = mData.get(position);
        viewHolder.itemView.getLayoutParams().width = (int) itemSize;
        viewHolder.itemView.getLayoutParams().height = (int) itemSize;

        // The click handler later reads this tag to learn which position was tapped.
        viewHolder.itemView.setTag(position);

        // Padding is set on both branches because a recycled view keeps whatever padding its
        // previous position left.
        if (iSelected == position) {
            viewHolder.itemView.setPadding(padding, padding, padding, padding);
        } else {
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        }

        viewHolder.image.setImageBitmap(null);
        viewHolder.image.setTag(mData.get(position));
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                dataInterface.onResult(url);

                resetPadding();
                // The image's parent must be the cell carrying the position tag, so the cast and
                // the integer parse depend on item_image nesting the image directly inside it.
                ViewGroup vSelected = (ViewGroup) v.getParent();
                vSelected.setPadding(padding, padding, padding, padding);
                iSelected = Integer.parseInt(vSelected.getTag().toString());

            }
        });

        Picasso.with(mContext)
                .load(demoImage)
                .placeholder(R.color.colorEditor)
                .transform(new ResizeTransformation())
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.image);
        }

    }

    public class ResizeTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result;
            // Scales only when both sides exceed the cell size, so the shorter side becomes the
            // cell size and the ratio is kept; e.g. itemSize 200 and a 400x600 source give
            // 200x300. Smaller images pass through untouched.
            if ((int) itemSize < source.getWidth() && (int) itemSize < source.getHeight()) {

                int width;
                int height;
                if (source.getHeight() > source.getWidth()) {
                    width = (int) itemSize;
                    height = (width * source.getHeight()) / source.getWidth();
                } else {
                    height = (int) itemSize;
                    width = (height * source.getWidth()) / source.getHeight();
                }

                result = Bitmap.createScaledBitmap(source, width, height, true);
                // A replaced source is recycled as Picasso requires, but createScaledBitmap can
                // return the same object, which must stay alive.
                if (result != source) {
                    source.recycle();
                }

            } else {
                result = source;
            }

            return result;
        }

        @Override
        public String key() {
            return "resize()";
        }
    }

    private void resetPadding() {
        for (View v : views) {
            v.setPadding(0, 0, 0, 0);
        }
    }
}
