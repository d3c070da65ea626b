/*
 * Home screen activity that swaps the projects list and the movies list in one fragment container.
 * The button for the list on screen stays disabled, so only the other one can be tapped. A new
 * movie gets a name and a canvas preset in a dialog and then opens in MainActivity through
 * IntersHelper, with both values as intent extras. The ad-free button opens show_ads_reward, and
 * back opens the rating dialog instead of leaving at once.
 */
package com.jalvofen.wideo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvofen.wideo.Helpers.AdsBuilder.IntersHelper;
import com.jalvofen.wideo.Helpers.Executor;
import com.jalvofen.wideo.Helpers.LibHelper;
import com.jalvofen.wideo.Helpers.show_ads_reward;
import com.jalvofen.wideo.R;
import com.jalvofen.wideo.fragments.DoodlyProjectFragment;
import com.jalvofen.wideo.fragments.DoodlyVideoFragment;

/**
 * Home screen: switches between the saved projects and the rendered movies, starts a new movie in
 * the editor and leads to the ad-free reward screen.
 */
public class DoodleMainActivity extends AppCompatActivity {
    /** Intent extra with the movie name; DoodlyProjectFragment writes the same key literally. */
    public static final String moiveName = "movieName";
    /** Intent extra with the canvas preset name, as MainActivity.getCanvasSize knows it. */
    public static final String canvasSize = "canvasSize";

    private Button mBtnProjects, mBtnMovies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle_main);

        mBtnProjects = findViewById(R.id.btnProjects);
        mBtnMovies = findViewById(R.id.btnMovies);
        mBtnProjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProjects();
            }
        });
        mBtnMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMovies();
            }
        });
        findViewById(R.id.btnNewMovie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewMovieDialog();
            }
        });
        findViewById(R.id.btnAdFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DoodleMainActivity.this, show_ads_reward.class));
            }
        });

        // After a re-creation the fragment manager restores the list that was shown.
        if (savedInstanceState == null) {
            showProjects();
        }
    }

    /**
     * Disables this list's button and enables the other, so tapping the list already shown cannot
     * rebuild it.
     */
    private void showProjects() {
        showList(DoodlyProjectFragment.newInstance());
        mBtnProjects.setEnabled(false);
        mBtnMovies.setEnabled(true);
    }

    private void showMovies() {
        showList(DoodlyVideoFragment.newInstance());
        mBtnProjects.setEnabled(true);
        mBtnMovies.setEnabled(false);
    }

    /**
     * replace drops whatever fragment is in the container and adds no back-stack entry, so back
     * never returns to the previous list. commit applies the change later on the main thread.
     */
    private void showList(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    /**
     * Asks for a movie name and a canvas preset. An empty name keeps the dialog open; otherwise the
     * editor starts, and the dialog closes once the editor is on its way.
     */
    private void showNewMovieDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_movie, null);
        final EditText nameText = view.findViewById(R.id.newMovieName);
        final RadioGroup presets = view.findViewById(R.id.canvasPresets);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_movie)
                .setView(view)
                .create();

        view.findViewById(R.id.btnCreateMovie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is refused; the text is not trimmed.
                String name = nameText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(DoodleMainActivity.this, R.string.movie_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checked preset is looked up in the dialog's own view, and its label text,
                // not its id, becomes the canvasSize extra.
                RadioButton preset = view.findViewById(presets.getCheckedRadioButtonId());
                Intent intent = new Intent(DoodleMainActivity.this, MainActivity.class);
                intent.putExtra(moiveName, name);
                intent.putExtra(canvasSize, preset.getText().toString());
                // The dialog is dismissed only from this callback, so it stays on screen until the
                // callback runs.
                IntersHelper.getInstance().startActivityLibCallBack(DoodleMainActivity.this, intent, new Executor() {
                    @Override
                    public void execute() {
                        dialog.dismiss();
                    }
                });
            }
        });
        view.findViewById(R.id.btnCancelNewMovie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is started.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Leaving goes through the rating dialog, which finishes this activity itself.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays open until the user picks a leave button in
        // the dialog.
        LibHelper.handleShowdialog(this);
    }
}
