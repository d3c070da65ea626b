/*
 * Shows a grid of drawable images named by strings and marks the one whose resource id equals
 * selectedHand. Binding turns each name into a drawable id, colours the cell, decodes the bitmap
 * on a background task and sets it on the UI thread. The image's tag carries the bound id, so a
 * late decode for a recycled holder is dropped. A tap reports the resolved id and the holder's
 * current position to a listener typed as AdapterGridSectioned.OnItemClickListener.
 */
package com.jalvofen.wideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.wideo.R;

public class AdapterGridHand extends RecyclerView.Adapter<AdapterGridHand.OriginalViewHolder> {

    private AdapterGridSectioned.OnItemClickListener mOnItemClickListener;
    private String[] items = {};
    public Context ctx;
    /**
     * A drawable resource id compared against each resolved id; 0 means no cell is marked, which
     * also matches what getIdentifier returns for an unknown name.
     */
    private int selectedHand;

    public void setOnItemClickListener(final AdapterGridSectioned.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterGridHand(Context ctx, String[] items, int selectedHand) {
        this.items = items;
        this.ctx = ctx;
        this.selectedHand = selectedHand;
    }

    @Override
    public OriginalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image_sectioned, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OriginalViewHolder originalViewHolder, int position) {

        // Looks the name up among the app's drawables and yields 0 when no drawable has that name.
        final int identifier = ctx.getResources().getIdentifier(items[position] , "drawable", ctx.getPackageName());

        // If selectedHand holds the id resolved for items[3], only position 3 (and any other
        // position with the same name) gets the accent colour.
        if (selectedHand != 0) {
            if (selectedHand == identifier) {
                originalViewHolder.lyt_parent.setBackgroundColor(ctx.getColor(R.color.colorAccent));
            } else {
                originalViewHolder.lyt_parent.setBackgroundColor(ctx.getColor(R.color.colorPrimary));
            }
        } else {
            // Holders are recycled, so every bind must set the colour, or a cell could keep the
            // accent from an earlier row.
            originalViewHolder.lyt_parent.setBackgroundColor(ctx.getColor(R.color.colorPrimary));
        }


        // Marks the row the holder now shows, so a late task of an earlier row sets nothing.
        originalViewHolder.image.setTag(identifier);
        new AsyncTask<Void, Void, Bitmap>() {

            @Override protected void onPreExecute() {
                // Runs on the UI thread before decoding starts, so a recycled holder does not show
                // its old picture meanwhile.
                originalViewHolder.image.setImageDrawable(null);
            }

            @Override protected Bitmap doInBackground(Void... params) {
                // Decodes off the UI thread; the result goes to onPostExecute.
                return BitmapFactory.decodeResource(ctx.getResources(), identifier);
            }

            @Override protected void onPostExecute(Bitmap result) {
                if (result != null && Integer.valueOf(identifier).equals(originalViewHolder.image.getTag()))
                    originalViewHolder.image.setImageBitmap(result);
            }
        }.execute();

        originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects moves since binding,
                    // and is -1 if the row has been removed.
                    mOnItemClickListener.onItemClick(view, identifier, originalViewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Reports a caller-chosen id with the holder's current position, in the same way as a tap on
     * the cell.
     */
    public void handleItemClick(int id, OriginalViewHolder originalViewHolder, View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, id, originalViewHolder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View lyt_parent;
        public LottieAnimationView animationView;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            animationView = itemView.findViewById(R.id.lottie_animation);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Integer id, int pos);
    }


}
