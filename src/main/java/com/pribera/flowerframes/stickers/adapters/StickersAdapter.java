/*
 * Offers stickers as a grid of square cells, each a third of the screen wide, loaded through
 * Picasso, and returns the picked string to the caller. Each binding resets the view, sets its
 * size, keeps the string on the view and starts a width-limited load. A click puts the string in
 * the "result" extra with RESULT_OK and finishes the screen, which requires the context to be an
 * Activity.
 */
package com.pribera.flowerframes.stickers.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.views.SizeFitImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class StickersAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<String> mData;
    private LayoutInflater mLayoutInflater;
    private float itemWidth;

    public StickersAdapter(Context context, ArrayList<String> data) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        // The screen width is divided as an integer first, so 1080 pixels yields 360 and 1000
        // pixels yields 333.
        itemWidth = DataSingletonUtil.getInstance().getScreenWidth(mContext) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_size_fit_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        String demoImage = mData.get(position);

        // Clearing the previous bitmap prevents a reused view from showing another sticker until
        // the new load fills it.
        viewHolder.image.setImageBitmap(null);
        viewHolder.image.getLayoutParams().width = (int) itemWidth;
        viewHolder.image.getLayoutParams().height = (int) itemWidth;
        viewHolder.image.widthSize = itemWidth;

        // The click handler reads the value from the tapped view, so it stays correct after the
        // view is rebound.
        viewHolder.image.tagUrl = mData.get(position);

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ((SizeFitImageView) v).tagUrl;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", url);
                ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) mContext).finish();
            }
        });

        // The string is loaded as given, so it has to be a form Picasso accepts.
        Picasso.with(mContext)
                .load(demoImage)
                .placeholder(R.drawable.pic_loading)
                .transform(new ResizeTransformation())
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private SizeFitImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

    }

    public class ResizeTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int width = DataSingletonUtil.getInstance().getScreenWidth(mContext) / 3;
            // Scales down only when the sticker is wider than the cell, with the height kept in
            // proportion; e.g. 360 and a 540x720 source give 360x480. Filtering is disabled, and
            // the source is recycled when a new bitmap replaces it.
            if (width < source.getWidth()) {

                int height;
                height = (width * source.getHeight()) / source.getWidth();

                Bitmap result = Bitmap.createScaledBitmap(source, width, height, false);
                if (result != source) {
                    source.recycle();
                }
                source = result;

            }

            return source;
        }

        @Override
        public String key() {
            return "resize()";
        }
    }
}
