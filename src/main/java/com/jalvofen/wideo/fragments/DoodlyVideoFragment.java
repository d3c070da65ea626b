/*
 * Lists the files in a Doodly folder at the root of external storage as a two-column grid, newest
 * first, and offers to open the tapped file in an external video player. Setup and refresh follow
 * the same path as the project grid: onCreateView, then initComponent, then CreateDataSource, and
 * onResume and the delete dialog rebuild the adapter from disk. A tap wraps the file in a
 * FileProvider content URI and sends it through an app chooser with a read grant. The delete
 * dialog removes a single file rather than a folder tree.
 */
package com.jalvofen.wideo.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.adapter.AdapterGridSingleLine;
import com.jalvofen.wideo.utility.RecyclerViewEmptySupport;
import com.jalvofen.wideo.utility.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DoodlyVideoFragment extends Fragment {
    /**
     * Stays null until initComponent runs, and CreateDataSource returns without doing anything
     * while it is null.
     */
    private RecyclerViewEmptySupport recyclerView;
    public AdapterGridSingleLine mAdapter;

    public static DoodlyVideoFragment newInstance() {
        return new DoodlyVideoFragment();
    }

    /**
     * Replaced by a new list on every rebuild and handed to the new adapter.
     */
    List<File> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doodle_movie_layout, parent, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setEmptyView(view.findViewById(R.id.toDoEmptyView));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The spacing span of 2 matches the two grid columns, and 3dp becomes 6px at density 2.0.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, dpToPx(3), true));
        recyclerView.setHasFixedSize(true);
        CreateDataSource();
    }

    public int dpToPx(int dp) {
        // Scales by display density and rounds to the nearest pixel, so 3dp at density 1.5 gives
        // 4.5, which becomes 5.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return Math.round(px);
    }

    public void CreateDataSource() {
        if (recyclerView != null) {
            items = new ArrayList<>();
            // Shared external storage root. If the folder can't be listed, files is null and no
            // adapter is set.
            String path = String.valueOf(Environment.getExternalStorageDirectory());
            File file = new File(path + "/Doodly");
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] files = file.listFiles();
            if (files != null) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        return (object2.lastModified() > object1.lastModified() ? 1 : (object2.lastModified() == object1.lastModified() ? 0 : -1));
                    }
                });
                // Every entry is copied, whatever its type or extension.
                for (int i = 0; i < files.length; i++) {
                    items.add(files[i]);
                }
                mAdapter = new AdapterGridSingleLine(this, items);
                mAdapter.setOnItemClickListener(new AdapterGridSingleLine.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, File obj, int position) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider declared for the app whose paths cover this folder, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri data = FileProvider.getUriForFile
                                (
                                        getContext(),
                                        getContext().getPackageName() + ".provider",
                                        obj
                                );
                        // Every entry is offered as video/mp4, whatever its actual format.
                        intent.setDataAndType(data, "video/mp4");
                        // setFlags replaces all flags, so it must come before addFlags. In the
                        // reverse order the read grant would be wiped.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // Gives the chosen player temporary read access to the content URI;
                        // without it the player can't open the file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If no app can handle the intent, the tap silently does nothing.
                        try {
                            startActivity(Intent.createChooser(intent, "Open Movie"));
                        } catch (ActivityNotFoundException ex) {
                            // no app available to play the movie
                        }
                    }
                });
                recyclerView.setAdapter(mAdapter);

            }
        }
    }

    public void showCustomDeleteDialog(File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure want to delete this movie?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // File.delete returns false on failure, for example on a non-empty directory. The
                // result is ignored and the list is rebuilt regardless.
                file.delete();
                CreateDataSource();
                mAdapter.notifyItemInserted(items.size() - 1);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    public void refreshData() {
        CreateDataSource();
        // The adapter is still null if no folder listing has succeeded yet.
        if (mAdapter != null) {
            mAdapter.notifyItemInserted(items.size() - 1);

        }
    }


}
