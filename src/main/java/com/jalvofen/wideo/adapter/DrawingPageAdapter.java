/*
 * Shows the pages of a DrawingBoard as a reorderable list and keeps one row highlighted as the
 * selected page. Each bind sets the page number and highlight, wires the row's click, delete,
 * animation and long-press handlers, and hands the row image to the page for its background. The
 * handlers read the row's current adapter position when they fire, so they stay right after moves
 * that don't rebind. selectedPosition is shared by bind, click, delete and move, and each of them
 * keeps it in step with the order of mPages.
 */
package com.jalvofen.wideo.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.view.DrawingBoard;
import com.jalvofen.wideo.view.DrawingPage;

import java.util.ArrayList;
import java.util.Collections;

public class DrawingPageAdapter extends RecyclerView.Adapter<DrawingPageAdapter.MyViewHolder> implements  DragItemTouchHelper.MoveHelperAdapter {
    /**
     * The board's page list as returned by getPages(); every adapter position indexes into it, and
     * onItemMove swaps its entries in place.
     */
    ArrayList<DrawingPage> mPages;
    public OnStartDragListener mDragStartListener=null;
    public OnClickListener onClickListener = null;
    MainActivity mContext;
    public AlertDialog animationDialog;
    /**
     * Index of the highlighted row; -1 only until the first bind, which turns it into 0.
     */
    int selectedPosition = -1;
    DrawingBoard board;

    public DrawingPageAdapter(MainActivity context, DrawingBoard currentBoard) {
        mPages = currentBoard.getPages();
        board = currentBoard;
        mContext = context;
    }

    public interface OnClickListener{

        /**
         * drawingPage is null when the clicked position is no longer inside mPages.
         */
        void onItemClick(View itemView, DrawingPage drawingPage, int position);

        void onItemLongClick(View view, DrawingPage drawingPage, int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }

    public void setDragListener(OnStartDragListener mDragListener){
        this.mDragStartListener = mDragListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_item_layout, parent, false),viewType);
    }

    /**
     * Listeners are made again on every bind and read holder.getAdapterPosition() when they fire,
     * not the bound position, because notifyItemMoved shifts rows without rebinding them.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        if(holder.pageNumber!=null){
            // Page numbers are 1-based, so row 0 shows "1".
            holder.pageNumber.setText(String.valueOf(holder.getAdapterPosition()+1));
        }

        // Before any click the first page is highlighted.
        if(selectedPosition==-1){
            selectedPosition=0;
        }

        boolean isSelected = selectedPosition==holder.getAdapterPosition();

        if (isSelected) {
            holder.itemView.setBackground(mContext.getDrawable(R.drawable.shapelay));
        } else {
            holder.itemView.setBackground(mContext.getDrawable(R.drawable.normal_item_shape));
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickListener!=null){

                    DrawingPage drawingPage = null;
                    try {
                        // The selection changes before the callback; notifyDataSetChanged then
                        // redraws every row so the old highlight is cleared. A row with no
                        // position gives -1, mPages.get(-1) throws, and the exception is only
                        // logged.
                        selectedPosition = holder.getAdapterPosition();

                        if(mPages.size()>holder.getAdapterPosition()){
                            drawingPage = mPages.get(holder.getAdapterPosition());
                        }
                        onClickListener.onItemClick(view, drawingPage, holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }catch (Exception e){
                        Log.d("DrawingPageAdapter", "Exception", e);
                    }
                }
            }
        });

        holder.deletePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A page can only be deleted while there are at least two, so the list never
                // becomes empty.
                if(mPages.size()>1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Delete page");
                    builder.setMessage("Are you sure you want to delete this page?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                int removed = holder.getAdapterPosition();
                                // Example with five pages: selected 2 and row 0 removed gives 1;
                                // selected 4 and row 4 removed leaves a size of 4, equal to the
                                // selection, so it becomes 3.
                                board.removePage(removed);
                                // The highlight stays on the selected page; a removed selected
                                // last page hands it to the one before, as the board does.
                                if (removed < selectedPosition || selectedPosition == mPages.size()) {
                                    selectedPosition--;
                                }

                                notifyDataSetChanged();
                            }catch (Exception e){
                                Log.d("DrawingPageAdapter", "Exception", e);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }else{
                    Toast.makeText(mContext, "At least one page must present in movie", Toast.LENGTH_LONG).show();
                }

            }
        });


        holder.addAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Guards against a position past the end of the list, for example while a
                    // removal is being applied.
                    if(mPages.size()>holder.getAdapterPosition()){
                        showAnimationDialog(mPages.get(holder.getAdapterPosition()));
                    }
                }catch (Exception e){
                    Log.d("DrawingPageAdapter", "exception", e);
                }
            }
        });


        // Long press only asks the listener to start a drag; returning false leaves the long click
        // unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mDragStartListener!=null){
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        // The page draws its background into the row image and gets the image as its hierarchy
        // listener; a failure is logged so the rest of the bind still takes effect.
        try{
            mPages.get(position).assignBackground(holder.pageBackground);
            mPages.get(position).setOnHierarchyChangeListener(holder.pageBackground);
        }catch (Exception e){
            Log.d("DrawingPageAdapter", "exception", e);
        }

    }

    @Override
    public int getItemCount() {
        return mPages.size();
    }

    /**
     * Adjacent swaps move one page and shift the pages in between. Example: from 1 to 3 swaps
     * (1,2) then (2,3), so the page ends at 3 and the old pages 2 and 3 move to 1 and 2. With
     * selection 2, the second branch turns it into 1.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition){
            for(int i = fromPosition;i< toPosition; i++){
                Collections.swap(mPages, i, i+1);
            }
        }else{
            for(int i = fromPosition;i> toPosition; i--){
                Collections.swap(mPages, i, i-1);
            }
        }
        // The highlight follows the selected page: the dragged one, or one the drag shifts by one.
        if(selectedPosition==fromPosition){
            selectedPosition = toPosition;
        } else if (fromPosition < selectedPosition && selectedPosition <= toPosition) {
            selectedPosition--;
        } else if (toPosition <= selectedPosition && selectedPosition < fromPosition) {
            selectedPosition++;
        }
        // Only the move is announced, which keeps the drag animation; page numbers stay stale
        // until onItemClear refreshes the rows.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Row views for a page; it also reacts when a drag picks the row up and puts it down.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements DragItemTouchHelper.TouchViewHolder{

        public TextView pageNumber;
        ImageView pageBackground;
        public TextView deletePage;
        public TextView addAnimation;
        public int viewType;

        public MyViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            viewType = type;
            pageNumber = itemView.findViewById(R.id.pageNumber);
            pageBackground = itemView.findViewById(R.id.pageBackground);
            deletePage = itemView.findViewById(R.id.deletePage);
            addAnimation = itemView.findViewById(R.id.addAnimation);

        }

        @Override
        public void onItemSelected() {
            // Tints the row with the accent colour while it is being dragged.
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent, mContext.getTheme()));
        }

        @Override
        public void onItemClear() {
            try{
                // A full refresh after the drop renumbers every row and redraws the highlight; the
                // tint is cleared at once, and the rebind that the refresh requests sets the shape
                // background again.
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }

            itemView.setBackgroundColor(Color.TRANSPARENT);
        }


    }

    /**
     * The dialog is kept in animationDialog so the list's item click can close it after storing the
     * chosen animation on the page.
     */
    public void showAnimationDialog(DrawingPage drawingPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = mContext.getLayoutInflater().inflate(R.layout.animation_layout, null);
        builder.setTitle("Select Animation");

        RecyclerView animationList = view.findViewById(R.id.animationList);
        animationList.setLayoutManager(new LinearLayoutManager(mContext));
        animationList.setHasFixedSize(true);
        AdapterListBasic adapter = new AdapterListBasic(mContext,drawingPage.getAnimationType(),true);
        animationList.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterListBasic.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String animationType, int position) {
                // Stores the choice on the page the dialog was opened for, then closes the dialog
                // through the field set below.
                drawingPage.setAnimationType(animationType);
                animationDialog.dismiss();
            }


        });

        builder.setView(view);
        // The field is set before show(), and the item listener reads it at click time, so it
        // closes this dialog.
        animationDialog = builder.create();
        animationDialog.show();
    }



    /**
     * Implemented by the host so a long press can start a drag for the row's holder.
     */
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
