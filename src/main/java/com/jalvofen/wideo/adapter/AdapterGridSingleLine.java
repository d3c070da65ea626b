package com.jalvofen.wideo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.fragments.DoodlyProjectFragment;
import com.jalvofen.wideo.fragments.DoodlyVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists files held by a host fragment in a grid of named cells. A plain file is treated as a video
 * whose thumbnail is made on a background task and set only if the image's tag still holds that
 * file. A directory shows the thumbnail.png inside it and hides the share button. Each cell
 * reports taps on its body to OnItemClickListener. Its share button sends the file to another app
 * through a FileProvider URI, and its delete button passes the file to the host fragment's delete
 * dialog.
 */
public class AdapterGridSingleLine extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener mOnItemClickListener;
    public List<File> items = new ArrayList<>();
    /**
     * Supplies the activity and context for sharing and receives delete requests; delete calls
     * DoodlyVideoFragment when it is one, and otherwise casts it to DoodlyProjectFragment.
     */
    private Fragment fragment;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        mOnItemClickListener = mItemClickListener;
    }

    public AdapterGridSingleLine(Fragment fragment, List<File> items) {
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image_single_line, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only makes OriginalViewHolder, so this check always passes here.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
            final File file = items.get(position);
            // Marks the file the holder now shows, so a late task of an earlier row sets nothing.
            originalViewHolder.image.setTag(file);

            if (!file.isDirectory()) {
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override protected void onPreExecute() {
                        originalViewHolder.image.setImageDrawable(null);
                    }

                    @Override protected Bitmap doInBackground(Void... params) {
                        // Returns null when no frame can be taken, and onPostExecute then leaves
                        // the image cleared.
                        return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    }

                    @Override protected void onPostExecute(Bitmap result) {
                        // File.equals compares paths, so only a holder still bound to this same
                        // file takes the bitmap.
                        if (result != null && file.equals(originalViewHolder.image.getTag())) {
                            originalViewHolder.image.setImageBitmap(result);
                        }
                    }
                }.execute();

            } else {
                // INVISIBLE keeps the button's space, so cells keep the same layout as video
                // cells.
                originalViewHolder.shareMovie.setVisibility(View.INVISIBLE);
                try {
                    String genPath = String.valueOf(file);
                    // For a directory named proj this reads proj/thumbnail.png inside it.
                    File imgFile = new File(genPath + "/" + "thumbnail" + ".png");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Unlike the video branch, this decode runs on the UI thread; it gives null
                    // when the file is missing or unreadable, and setImageBitmap(null) then clears
                    // the image.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    originalViewHolder.image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            originalViewHolder.name.setText(file.getName());
            // Selecting the TextView is what lets a marquee ellipsis scroll, if the layout sets
            // one.
            originalViewHolder.name.setSelected(true);

            originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Both the file and the position are the ones captured when the cell was
                        // bound.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });

            originalViewHolder.shareMovie.setOnClickListener(v -> {
                Intent videoIntent = ShareCompat.IntentBuilder.from(fragment.getActivity()).getIntent();
                videoIntent.setAction(Intent.ACTION_SEND);
                // The authority must match a FileProvider declared with the package name plus
                // ".provider", and the file must lie under its configured paths, or getUriForFile
                // throws.
                Uri videoURI = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".provider" , file);
                videoIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                videoIntent.setType("video/mp4");
                // Lets the receiving app read the content URI without storage permission of its
                // own.
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starts nothing when no installed app handles the intent, which avoids
                // ActivityNotFoundException.
                if (videoIntent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                    fragment.getActivity().startActivity(videoIntent);
                }
            });

            originalViewHolder.deleteMovie.setOnClickListener(v -> {
                // The file is passed as bound, and the fragment's dialog decides what is deleted.
                if (fragment instanceof DoodlyVideoFragment) {
                    ((DoodlyVideoFragment)fragment).showCustomDeleteDialog(file);
                } else {
                    ((DoodlyProjectFragment)fragment).showCustomDeleteDialog(file);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View lyt_parent;
        public ImageButton shareMovie;
        public ImageView deleteMovie;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            shareMovie = itemView.findViewById(R.id.shareMovie);
            deleteMovie = itemView.findViewById(R.id.deleteMovie);
        }
    }

    public interface OnItemClickListener {
        /**
         * file is the file the tapped cell was bound to, and pos is its bind-time position.
         */
        void onItemClick(View view, File file, int pos);
    }

}
