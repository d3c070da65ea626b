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
public final class _$$Lambda$LibHelper$Q_LLX6PDLsHRa_8ADWWGAvyXDvo implements View.OnClickListener {
    public final ImageView f$0;
    public final ImageView f$1;
    public final ImageView f$2;
    public final ImageView f$3;
    public final ImageView f$4;
    public final AtomicBoolean f$5;
    public final TextView f$6;
    public final TextView f$7;
    public final TextView f$8;
    public final ImageView f$9;
    public final Activity f$10;
    public final LinearLayout f$11;

    public _$$Lambda$LibHelper$Q_LLX6PDLsHRa_8ADWWGAvyXDvo(ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, AtomicBoolean atomicBoolean, TextView textView, TextView textView2, TextView textView3, ImageView imageView6, Activity activity, LinearLayout linearLayout) {
        this.f$0 = imageView;
        this.f$1 = imageView2;
        this.f$2 = imageView3;
        this.f$3 = imageView4;
        this.f$4 = imageView5;
        this.f$5 = atomicBoolean;
        this.f$6 = textView;
        this.f$7 = textView2;
        this.f$8 = textView3;
        this.f$9 = imageView6;
        this.f$10 = activity;
        this.f$11 = linearLayout;
    }

    /**
     * The arguments must stay in the same order as the parameters of _lambda$handleShowdialog$0,
     * followed by the clicked view.
     */
    public final void onClick(View view) {
        LibHelper._lambda$handleShowdialog$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
