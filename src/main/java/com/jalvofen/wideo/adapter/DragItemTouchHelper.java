/*
 * Connects RecyclerView's ItemTouchHelper to an adapter through two small interfaces. The adapter
 * does the actual reordering in onItemMove, and holders that implement TouchViewHolder get
 * highlight and clear calls. Holders that do not implement it are still dragged, just without
 * those calls.
 */
package com.jalvofen.wideo.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for drag-to-reorder: a long press (or the adapter's startDrag) picks a
 * row up, each step over another row is reported to the adapter's onItemMove, and the row's holder
 * is told when it is picked up and put down. Swiping is off.
 */
public class DragItemTouchHelper extends ItemTouchHelper.Callback {

    private final MoveHelperAdapter mAdapter;

    public DragItemTouchHelper(MoveHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, so rows can move in grids as well as lists; the swipe
        // flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer is passed back, and true tells ItemTouchHelper that the row now
        // sits at the target's place.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, this is called with the idle state and a null holder; the state check
        // and instanceof keep that case out.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends or is cancelled; super restores the view's drawn state before
        // the holder is told.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemClear();
        }
    }

    /**
     * The adapter whose rows are reordered.
     */
    public interface MoveHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    /**
     * A row that shows when it is being dragged.
     */
    public interface TouchViewHolder {
        void onItemSelected();

        void onItemClear();
    }
}
