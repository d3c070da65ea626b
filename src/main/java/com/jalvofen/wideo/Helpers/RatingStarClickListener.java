/*
 * Carries the rating dialog's views, the rated flag and the activity from handleShowdialog to
 * LibHelper.onStarClick. One instance is set on all five stars. The clicked view passed to onClick
 * is what tells onStarClick which star was tapped. It holds only these final references and no
 * state of its own.
 */
package com.jalvofen.wideo.Helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Click listener that holds twelve captured views, a flag and the activity, and hands them to
 * LibHelper on each click.
 */
public final class RatingStarClickListener implements View.OnClickListener {
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;
    public final AtomicBoolean rated;
    public final TextView title;
    public final TextView message;
    public final TextView btnRate;
    public final ImageView image;
    public final Activity activity;
    public final LinearLayout rateButtons;

    /**
     * The five stars must be passed first to last, because onStarClick ranks them by this order to
     * count the rating.
     */
    public RatingStarClickListener(ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5, AtomicBoolean rated, TextView title, TextView message, TextView btnRate, ImageView image, Activity activity, LinearLayout rateButtons) {
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.rated = rated;
        this.title = title;
        this.message = message;
        this.btnRate = btnRate;
        this.image = image;
        this.activity = activity;
        this.rateButtons = rateButtons;
    }

    /**
     * The arguments must stay in the same order as the parameters of onStarClick,
     * followed by the clicked view.
     */
    public final void onClick(View view) {
        // The same star views are handed over on every click, so a later tap simply redraws the
        // stars for the newer rating.
        LibHelper.onStarClick(this.star1, this.star2, this.star3, this.star4, this.star5, this.rated, this.title, this.message, this.btnRate, this.image, this.activity, this.rateButtons, view);
    }
}
