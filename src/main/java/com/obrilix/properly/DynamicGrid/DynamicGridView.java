package com.obrilix.properly.DynamicGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose cells can be dragged to a new place. startEditMode picks up the cell under the
 * finger; while the finger moves the cell follows it and the adapter's items are reordered; lifting
 * the finger ends the drag and calls the OnDropListener. The adapter must implement
 * DynamicGridAdapterInterface.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDropListener onDropListener;
    // Position of the dragged cell, INVALID_POSITION when no drag is active.
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    // Last finger position, and where the finger holds the dragged cell.
    private float touchX, touchY;
    private float offsetX, offsetY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    /**
     * Cells never wobble in this grid; the only caller turns wobbling off.
     */
    public void setWobbleInEditMode(boolean wobble) {
    }

    /**
     * Starts dragging the cell at position from where the finger is now.
     */
    public void startEditMode(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(dragBitmap));
        offsetX = touchX - cell.getLeft();
        offsetY = touchY - cell.getTop();
        dragPosition = position;
        cell.setVisibility(INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    /**
     * Ends the drag and shows every cell again. Calling it when no drag is active does nothing.
     */
    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        dragBitmap = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }

        // While dragging the grid keeps the whole touch stream, so a drop is not also a click.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) touchX, (int) touchY);
                DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
                if (target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
                    adapter.reorderItems(dragPosition, target);
                    dragPosition = target;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the grid's pending press and long-press state.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();

                stopEditMode();
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                break;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells are rebound after each reorder, so the hidden one is chosen again by position.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
