/*
 * Shows the project folders saved in the app's private files directory as a two-column grid,
 * newest first, and opens the tapped project in MainActivity. onCreateView inflates the layout,
 * and initComponent sets up the RecyclerView before calling CreateDataSource. CreateDataSource
 * lists the doodly_project folder, sorts it and builds a new AdapterGridSingleLine over a new
 * items list. onResume and the delete dialog both call CreateDataSource again, so the grid is
 * rebuilt from disk each time instead of being edited in place. CreateDataSource does nothing
 * until initComponent has set recyclerView.
 */
package com.jalvofen.wideo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jalvofen.wideo.Helpers.AdsBuilder.IntersHelper;
import com.jalvofen.wideo.R;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.adapter.AdapterGridSingleLine;
import com.jalvofen.wideo.utility.RecyclerViewEmptySupport;
import com.jalvofen.wideo.utility.SpacingItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DoodlyProjectFragment extends Fragment {
    /**
     * Stays null until initComponent runs, which is what the null check in CreateDataSource relies
     * on.
     */
    private RecyclerViewEmptySupport recyclerView;
    /**
     * Replaced by a new adapter on every successful rebuild, and null until the first folder
     * listing succeeds.
     */
    public AdapterGridSingleLine mAdapter;

    public static DoodlyProjectFragment newInstance() {
        return new DoodlyProjectFragment();
    }
    /**
     * Reassigned to a fresh list on each rebuild, so the current adapter always holds the list
     * from its own rebuild.
     */
    List<File> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doodle_project_layout, parent, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setEmptyView(view.findViewById(R.id.toDoEmptyView));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The span of 2 matches the GridLayoutManager column count, and the 3dp gap is converted
        // to pixels first: at density 2.0 that is 6px.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, dpToPx(3), true));
        recyclerView.setHasFixedSize(true);
        CreateDataSource();
    }

    public void CreateDataSource() {
        if (recyclerView != null) {
            items = new ArrayList<>();
            // Uses app-private storage, so getActivity() must be non-null, which means the
            // fragment must be attached.
            String path = String.valueOf(getActivity().getFilesDir());
            File file = new File(path + "/doodly_project");
            // Creating the folder on first run lets listFiles return an empty array, so an empty
            // adapter is set instead of none.
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] files = file.listFiles();
            // listFiles gives null when the folder can't be read, and in that case the previous
            // adapter stays in place.
            if (files != null) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        // Sorts in descending order of modification time: with times 100 and 200,
                        // the compare returns 1 for the entry at 200, so it sorts first. The
                        // explicit comparisons avoid casting a long difference to int.
                        return (object2.lastModified() > object1.lastModified() ? 1 : (object2.lastModified() == object1.lastModified() ? 0 : -1));
                    }
                });
                // Every entry is copied, including plain files as well as directories.
                for (int i = 0; i < files.length; i++) {
                    items.add(files[i]);
                }
                mAdapter = new AdapterGridSingleLine(this, items);
                mAdapter.setOnItemClickListener(new AdapterGridSingleLine.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, File obj, int position) {
                        // Only the folder name is passed on, not its full path.
                        startDoodleActivity(obj.getName());
                    }
                });
                recyclerView.setAdapter(mAdapter);

            }
        }
    }

    public void startDoodleActivity(String movieName) {
        // MainActivity receives the same name under both the "FileName" and "movieName" keys.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("FileName", movieName);
        intent.putExtra("movieName", movieName);
        // Launches with request code 42 through IntersHelper's startActivityForResultLib, not
        // through startActivityForResult directly.
        IntersHelper.getInstance().startActivityForResultLib(getActivity(),intent,42);
    }

    public int dpToPx(int dp) {
        // applyDimension scales dp by the screen density, and the result is rounded: 3dp at
        // density 1.5 gives 4.5, which rounds to 5.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return Math.round(px);
    }


    /**
     * Asks for confirmation before removing a project folder and everything in it; Cancel leaves
     * the disk and the list unchanged.
     */
    public void showCustomDeleteDialog(File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure want to delete this Project?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a directory is removed, recursively. An IOException is printed, and the
                // list is rebuilt from disk whether or not the delete worked.
                if (file.isDirectory())
                    try {
                        FileUtils.deleteDirectory(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
        // Rebuilding on every resume lets projects saved in MainActivity show up when the user
        // returns.
        refreshData();
    }

    public void refreshData() {
        CreateDataSource();
        // Needed because CreateDataSource creates an adapter only when the folder listing
        // succeeds.
        if (mAdapter != null) {
            mAdapter.notifyItemInserted(items.size() - 1);

        }
    }


}
