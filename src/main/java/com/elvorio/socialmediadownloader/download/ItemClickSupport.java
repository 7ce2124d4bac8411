/*
 * Adds item click and long-click callbacks to a RecyclerView by setting view listeners on each
 * child as it attaches, then turning the clicked view back into its adapter position. One instance
 * is stored as a tag on the RecyclerView, and attach returns that instance on later calls.
 * Listeners must be set before children attach, since views already attached get the view
 * listeners only when they are next attached.
 */
package com.elvorio.socialmediadownloader.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvorio.socialmediadownloader.R;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Shared by all children; the position passed on can be RecyclerView.NO_POSITION while an
     * adapter update is pending.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    /**
     * Returns false when no long-click listener is set, so the event is not consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    // Hooks the click listeners onto each child view as it is attached
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }
    };

    /**
     * Private so that every instance goes through attach, which checks the tag first and keeps one
     * instance per RecyclerView.
     */
    private ItemClickSupport(RecyclerView view) {
        this.recyclerView = view;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport attach(RecyclerView view) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(view);
        }
        return itemClickSupport;
    }

    /**
     * Setting null stops callbacks, because both view listeners check for null, but the view
     * listeners stay on children that are already attached.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
