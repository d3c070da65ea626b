/*
 * Builds, shows and drives the five-star rating dialog. handleShowdialog sets one
 * RatingStarClickListener on all five stars, and that listener calls back into onStarClick with
 * the tapped view. A shared AtomicBoolean tells the leave buttons whether a star was tapped. Both
 * the rate button and the exit button leave the activity; only cancelling keeps it.
 */
package com.jalvofen.wideo.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvofen.wideo.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rating dialog shown when the user leaves the home screen. It finishes the given activity itself
 * when the user chooses to leave, so the caller does not finish on its own.
 */
public class LibHelper {

    public static void handleShowdialog(Activity activity) {
        // Inflated with no parent, so the dialog supplies the layout; every id looked up below
        // must exist in dialog_rating.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        ImageView star1 = view.findViewById(R.id.rateStar1);
        ImageView star2 = view.findViewById(R.id.rateStar2);
        ImageView star3 = view.findViewById(R.id.rateStar3);
        ImageView star4 = view.findViewById(R.id.rateStar4);
        ImageView star5 = view.findViewById(R.id.rateStar5);
        TextView title = view.findViewById(R.id.rateTitle);
        TextView message = view.findViewById(R.id.rateMessage);
        TextView btnRate = view.findViewById(R.id.btnRate);
        ImageView image = view.findViewById(R.id.rateImage);
        LinearLayout rateButtons = view.findViewById(R.id.rateButtons);
        // The anonymous listener cannot change a captured local boolean, so this AtomicBoolean
        // serves as the mutable flag that onStarClick sets.
        AtomicBoolean rated = new AtomicBoolean(false);

        View.OnClickListener starListener = new RatingStarClickListener(
                star1, star2, star3, star4, star5, rated, title, message, btnRate, image, activity, rateButtons);
        star1.setOnClickListener(starListener);
        star2.setOnClickListener(starListener);
        star3.setOnClickListener(starListener);
        star4.setOnClickListener(starListener);
        star5.setOnClickListener(starListener);

        // Cancelling (back or a tap outside) keeps the user in the app.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // One listener serves both buttons, so rate and exit behave the same; the toast appears
        // only once a star was tapped.
        View.OnClickListener leaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rated.get()) {
                    Toast.makeText(activity, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
                }
                // Dismissed before finish, so the dialog's window is not left attached to a
                // finishing activity.
                dialog.dismiss();
                activity.finish();
            }
        };
        btnRate.setOnClickListener(leaveListener);
        view.findViewById(R.id.btnRateExit).setOnClickListener(leaveListener);
        dialog.show();
    }

    /**
     * Star click: the tapped star and those before it fill, the rest empty. The first tap marks the
     * dialog as rated, and the texts, the image and the button row then follow the rating.
     */
    public static void onStarClick(ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5, AtomicBoolean rated, TextView title, TextView message, TextView btnRate, ImageView image, Activity activity, LinearLayout rateButtons, View view) {
        ImageView[] stars = {star1, star2, star3, star4, star5};
        // Stays 0 when the clicked view is none of the stars, which leaves every star empty.
        int rating = 0;
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] == view) {
                rating = i + 1;
            }
        }
        // Example: tapping star3 gives rating 3, so indices 0 to 2 fill and 3 to 4 empty.
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < rating ? R.drawable.rate_star_filled : R.drawable.rate_star_empty);
        }
        rated.set(true);
        title.setText(activity.getString(R.string.rate_title_done));
        // The rating is the format argument of rate_message_done.
        message.setText(activity.getString(R.string.rate_message_done, rating));
        // Ratings 4 and 5 get the rate text and the happy face; 1 to 3 get the submit text and the
        // sad face.
        btnRate.setText(activity.getString(rating >= 4 ? R.string.rate_button_rate : R.string.rate_button_submit));
        image.setImageResource(rating >= 4 ? R.drawable.rate_face_happy : R.drawable.rate_face_sad);
        rateButtons.setVisibility(View.VISIBLE);
    }
}
