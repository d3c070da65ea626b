/*
 * Backs a RecyclerView list of animation names: each row shows a name, highlights the one that
 * matches the current selection, and plays that animation on its own label as a preview. One
 * constructor fills the list with attention and entrance effects, the other with exit effects and
 * sets the drawing-page flag that makes finished or detached previews reset their label. Binding
 * looks the name up through GetAnimation, keeps the resulting animator on the holder, and
 * onViewDetachedFromWindow cancels it through the holder. Row clicks go to the listener registered
 * with setOnItemClickListener.
 */
package com.jalvofen.wideo.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;
import com.jalvofen.wideo.animationlib.Techniques;

import java.util.ArrayList;

public class AdapterListBasic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for a tapped row; receives the clicked view, the animation name at that position
     * and the position itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String item, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Row order follows insertion order in the constructor, so a row's position indexes straight
     * into this list and getItemCount is its size.
     */
    ArrayList<String> animationList = new ArrayList<>();
    /**
     * Name of the row to highlight; compared with equals against list entries, so case must match
     * exactly, and null highlights nothing.
     */
    String selectedAnimation;
    /**
     * False unless the three-argument constructor receives true; when set, previews call reset on
     * their label when they end and when the row is detached.
     */
    boolean isDrawingPage;
    Context context;

    /**
     * Builds the attention and entrance list of 32 names, starting with Default Animation, which
     * GetAnimation does not recognise, so that row shows no preview.
     */
    public AdapterListBasic(Context context, String selectedAnimation) {
        this.selectedAnimation = selectedAnimation;
        this.context = context;

        //add all animations
        animationList.add("Default Animation");
        animationList.add("Bounce");
        animationList.add("Flash");
        animationList.add("Pulse");
        animationList.add("Rubber Band");
        animationList.add("Shake");
        animationList.add("Stand Up");
        animationList.add("Swing");
        animationList.add("Tada");
        animationList.add("Wave");
        animationList.add("Wobble");
        animationList.add("Bounce In");
        animationList.add("Bounce In Down");
        animationList.add("Bounce In Left");
        animationList.add("Bounce In Right");
        animationList.add("Bounce In Up");
        animationList.add("Fade In");
        animationList.add("Fade In Down");
        animationList.add("Fade In Left");
        animationList.add("Fade In Right");
        animationList.add("Fade In Up");
        animationList.add("Flip In X");
        animationList.add("Flip In Y");
        animationList.add("Slide In Down");
        animationList.add("Slide In Left");
        animationList.add("Slide In Right");
        animationList.add("Slide In Up");
        animationList.add("Zoom In");
        animationList.add("Zoom In Down");
        animationList.add("Zoom In Left");
        animationList.add("Zoom In Right");
        animationList.add("Zoom In Up");
    }

    /**
     * Builds the exit list of 23 names and stores the flag; a null Boolean here throws
     * NullPointerException when unboxed into the boolean field.
     */
    public AdapterListBasic(Context context, String selectedAnimation, Boolean drawingPage) {
        this.selectedAnimation = selectedAnimation;
        this.isDrawingPage = drawingPage;
        this.context = context;

        //add all exit animations
        animationList.add("Fade Out");
        animationList.add("Fade Out Down");
        animationList.add("Fade Out Left");
        animationList.add("Fade Out Right");
        animationList.add("Fade Out Up");
        animationList.add("Flip Out X");
        animationList.add("Flip Out Y");
        animationList.add("Roll Out");
        animationList.add("Taking Off");
        animationList.add("Zoom Out");
        animationList.add("Zoom Out Down");
        animationList.add("Zoom Out Left");
        animationList.add("Zoom Out Right");
        animationList.add("Zoom Out Up");
        animationList.add("Rotate Out");
        animationList.add("Rotate Out Down Left");
        animationList.add("Rotate Out Down Right");
        animationList.add("Rotate Out Up Left");
        animationList.add("Rotate Out Up Right");
        animationList.add("Slide Out Down");
        animationList.add("Slide Out Left");
        animationList.add("Slide Out Right");
        animationList.add("Slide Out Up");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself; every
        // row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animation_list, parent, false);
        return new OriginalViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
        originalViewHolder.name.setText(animationList.get(holder.getAdapterPosition()));

        // Both branches set background and text colour because holders are reused: a row that was
        // highlighted before recycling would otherwise keep the accent colour and white text.
        if (selectedAnimation != null && selectedAnimation.equals(animationList.get(holder.getAdapterPosition()))) {

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent, context.getTheme()));
            originalViewHolder.name.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            originalViewHolder.name.setTextColor(Color.parseColor("#000000"));
        }

        // Lookup is by display name, e.g. Fade Out Left becomes fade out left and maps to
        // Techniques.FadeOutLeft; Default Animation matches no case and yields null, sending
        // control to the else branch below.
        final BaseViewAnimator animator = GetAnimation(animationList.get(holder.getAdapterPosition()));

        if (animator != null) {
            // Kept on the holder so clearAnimation can cancel it when the row leaves the window
            // and so a later rebind with no animator can reset it.
            originalViewHolder.animator = animator;
            animator.setTarget(originalViewHolder.name);
            // Each run lasts 2500 ms and restarts from its first frame, repeated by the count set
            // two lines down.
            animator.setDuration(2500);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatTimes(10);
            animator.start();

            animator.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only when the adapter was built for the drawing page is the finished
                    // animation reset on the label; on the entrance list the label is left at the
                    // animator's final frame.
                    if (isDrawingPage) {
                        animator.reset(originalViewHolder.name);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (originalViewHolder.animator != null) {
            // A recycled holder drops the animator of its earlier row and the frame it was
            // cancelled at.
            originalViewHolder.animator.reset(originalViewHolder.name);
            originalViewHolder.animator = null;
        }


        // A new listener is set on every bind, replacing the one from the holder's previous row;
        // it reports the name and position that this bind received.
        originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, animationList.get(position), position);
                }
            }
        });
    }

    /**
     * Stops the preview when a row scrolls off screen, so the animator does not keep driving a
     * label whose holder may be reused for another row.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((OriginalViewHolder) holder).clearAnimation();
    }

    @Override
    public int getItemCount() {
        return animationList.size();
    }

    /**
     * Maps a display name to an animator from the Techniques enum by lowercasing it and switching
     * on the result, so matching ignores case but spacing must be exact; a null name throws
     * NullPointerException at toLowerCase.
     */
    public static BaseViewAnimator GetAnimation(String animationName) {
        switch (animationName.toLowerCase()) {

            //attention
            case "bounce": {
                return Techniques.Bounce.getAnimator();
            }
            case "flash": {
                return Techniques.Flash.getAnimator();
            }
            case "pulse": {
                return Techniques.Pulse.getAnimator();
            }
            case "rubber band": {
                return Techniques.RubberBand.getAnimator();

            }
            case "shake": {
                return Techniques.Shake.getAnimator();

            }
            case "stand up": {
                return Techniques.StandUp.getAnimator();

            }
            case "swing": {
                return Techniques.Swing.getAnimator();

            }
            case "tada": {
                return Techniques.Tada.getAnimator();

            }
            case "wave": {
                return Techniques.Wave.getAnimator();

            }
            case "wobble": {
                return Techniques.Wobble.getAnimator();

            }
            //entrances
            case "bounce in": {
                return Techniques.BounceIn.getAnimator();

            }
            case "bounce in down": {
                return Techniques.BounceInDown.getAnimator();

            }
            case "bounce in left": {
                return Techniques.BounceInLeft.getAnimator();

            }
            case "bounce in right": {
                return Techniques.BounceInRight.getAnimator();

            }
            case "bounce in up": {
                return Techniques.BounceInUp.getAnimator();

            }
            case "fade in": {
                return Techniques.FadeIn.getAnimator();

            }
            case "fade in down": {
                return Techniques.FadeInDown.getAnimator();

            }
            case "fade in left": {
                return Techniques.FadeInLeft.getAnimator();

            }
            case "fade in right": {
                return Techniques.FadeInRight.getAnimator();

            }
            case "fade in up": {
                return Techniques.FadeInUp.getAnimator();

            }
            case "flip in x": {
                return Techniques.FlipInX.getAnimator();

            }
            case "flip in y": {
                return Techniques.FlipInY.getAnimator();

            }
            case "slide in down": {
                return Techniques.SlideInDown.getAnimator();

            }
            case "slide in left": {
                return Techniques.SlideInLeft.getAnimator();

            }
            case "slide in right": {
                return Techniques.SlideInRight.getAnimator();

            }
            case "slide in up": {
                return Techniques.SlideInUp.getAnimator();

            }

            case "zoom in": {
                return Techniques.ZoomIn.getAnimator();

            }
            case "zoom in down": {
                return Techniques.ZoomInDown.getAnimator();

            }
            case "zoom in left": {
                return Techniques.ZoomInLeft.getAnimator();

            }
            case "zoom in right": {
                return Techniques.ZoomInRight.getAnimator();

            }
            case "zoom in up": {
                return Techniques.ZoomInUp.getAnimator();

            }

            //exits
            case "slide out down": {
                return Techniques.SlideOutDown.getAnimator();

            }
            case "slide out left": {
                return Techniques.SlideOutLeft.getAnimator();

            }
            case "slide out right": {
                return Techniques.SlideOutRight.getAnimator();

            }
            case "slide out up": {
                return Techniques.SlideOutUp.getAnimator();

            }
            case "taking off": {
                return Techniques.TakingOff.getAnimator();

            }
            case "roll out": {
                return Techniques.RollOut.getAnimator();

            }

            case "zoom out": {
                return Techniques.ZoomOut.getAnimator();

            }
            case "zoom out down": {
                return Techniques.ZoomOutDown.getAnimator();

            }
            case "zoom out left": {
                return Techniques.ZoomOutLeft.getAnimator();

            }
            case "zoom out right": {
                return Techniques.ZoomOutRight.getAnimator();

            }
            case "zoom out up": {
                return Techniques.ZoomOutUp.getAnimator();

            }

            case "rotate out": {
                return Techniques.RotateOut.getAnimator();

            }
            case "rotate out down left": {
                return Techniques.RotateOutDownLeft.getAnimator();

            }
            case "rotate out down right": {
                return Techniques.RotateOutDownRight.getAnimator();

            }
            case "rotate out up left": {
                return Techniques.RotateOutUpLeft.getAnimator();

            }
            case "rotate out up right": {
                return Techniques.RotateOutUpRight.getAnimator();

            }
            case "flip out x": {
                return Techniques.FlipOutX.getAnimator();

            }
            case "flip out y": {
                return Techniques.FlipOutY.getAnimator();

            }

            //fading exits
            case "fade out": {
                return Techniques.FadeOut.getAnimator();

            }
            case "fade out down": {
                return Techniques.FadeOutDown.getAnimator();

            }
            case "fade out left": {
                return Techniques.FadeOutLeft.getAnimator();

            }
            case "fade out right": {
                return Techniques.FadeOutRight.getAnimator();

            }
            case "fade out up": {
                return Techniques.FadeOutUp.getAnimator();

            }
        }

        // Reached only when no case matched, as for Default Animation; onBindViewHolder treats
        // null as no preview.
        return null;
    }

    /**
     * Inner rather than static so clearAnimation can read the adapter's isDrawingPage flag.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public View lyt_parent;
        /**
         * Animator last started for the bound row, or null when none was started yet or it was
         * cleared during a rebind to a row without a preview.
         */
        public BaseViewAnimator animator;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder; the item layout must contain these ids,
            // otherwise the fields are null and binding fails on first use.
            name = itemView.findViewById(R.id.animationView);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
        }

        /**
         * Cancels the running preview and, on the drawing page, also resets it on the label so a
         * cancelled exit animation does not stay at the frame where it stopped.
         */
        public void clearAnimation() {
            if (animator != null) {
                animator.cancel();
                if (isDrawingPage) {
                    animator.reset(name);
                }
            }
        }
    }

}
