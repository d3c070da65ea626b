package com.jalvofen.wideo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.wideo.R;
import com.pixplicity.sharp.Sharp;

import java.util.ArrayList;

/**
 * Shows a grid of resources by id, each either a Lottie animation or an SVG picture. Binding reads
 * the resource's file path through TypedValue and picks the view from its extension. ".json" goes
 * straight into the LottieAnimationView. Any other extension clears the views on a background
 * task, which parses only ".svg" with Sharp, and draws the result on the UI thread if the image's
 * tag still holds the same id. A tap reports the bound resource id and the current adapter
 * position to OnItemClickListener, an interface AdapterGridHand also accepts.
 */
public class AdapterGridSectioned extends RecyclerView.Adapter<AdapterGridSectioned.OriginalViewHolder> {

    public OnItemClickListener mOnItemClickListener;
    /**
     * Resource ids in display order; the constructor keeps the caller's list itself, so the
     * caller's later changes show once the adapter is notified.
     */
    public ArrayList<Integer> items = new ArrayList<>();
    public Context ctx;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterGridSectioned(Context ctx, ArrayList<Integer> items) {
        this.items = items;
        this.ctx = ctx;
    }

    @Override
    public OriginalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image_sectioned, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OriginalViewHolder originalViewHolder, final int position) {

        final int resourceId = items.get(position);
        // Marks the row the holder now shows, so a late task of an earlier row draws nothing.
        originalViewHolder.image.setTag(resourceId);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.string holds the resource's file path inside the APK.
        ctx.getResources().getValue(resourceId, typedValue, true);
        String file = typedValue.string.toString();
        // For a path such as res/raw/a.json the first dot is at index 9, giving ".json".
        String extF = file.substring(file.indexOf("."));

        if (extF.equals(".json")) {
            // The image is hidden so the animation shows; the other branch makes it visible again
            // when the holder is reused.
            originalViewHolder.image.setVisibility(View.GONE);
            originalViewHolder.animationView.setAnimation(resourceId);
        } else {
            new AsyncTask<Void, Void, Drawable>() {

                @Override
                protected void onPreExecute() {
                    originalViewHolder.image.setVisibility(View.VISIBLE);
                    originalViewHolder.image.setImageDrawable(null);
                    // Clears what the Lottie view showed for an earlier row, since this branch
                    // never sets an animation.
                    originalViewHolder.animationView.setImageDrawable(null);
                }

                @Override
                protected Drawable doInBackground(Void... params) {
                    // Only ".svg" files are drawn, and other extensions stay cleared. The picture
                    // is made here and set on the view in onPostExecute, on the UI thread.
                    if (extF.equals(".svg")) {
                        return Sharp.loadResource(ctx.getResources(), resourceId).getDrawable();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    // The tag holds the id of the row the holder shows now; a mismatch means the
                    // holder was rebound while parsing ran.
                    if (!Integer.valueOf(resourceId).equals(originalViewHolder.image.getTag()))
                        return;
                    // A picture is only drawn on a software layer.
                    originalViewHolder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // For a non-svg file the drawable is null, so the image stays empty.
                    originalViewHolder.image.setImageDrawable(drawable);
                }
            }.execute();
        }

        originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The id comes from the position captured at bind time, while the last
                    // argument is the holder's position at tap time.
                    mOnItemClickListener.onItemClick(view, items.get(position), originalViewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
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
        /**
         * id is the resource id of the tapped cell, and pos is its adapter position.
         */
        void onItemClick(View view, Integer id, int pos);
    }

}
