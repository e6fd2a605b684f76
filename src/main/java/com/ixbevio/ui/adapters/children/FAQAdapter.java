/*
 * Lists questions with collapsible answers and remembers which rows are open by position, so the
 * state survives holder recycling. expandState starts with one false entry per item. Each bind
 * copies the entry into the expandable container and the arrow's rotation, and the container's
 * listener writes it back when a row opens or closes. A tap on the arrow button sizes the answer
 * from its line count before opening, then toggles the container while the arrow spins with a
 * bouncing animator.
 */
package com.ixbevio.ui.adapters.children;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.FAQ;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.widget.ExpandableLinearLayout;

public class FAQAdapter extends BaseRecyclerAdapter<FAQ, RecyclerView.ViewHolder> {

    // MARK: Variables

    private static boolean isClickable = true;

    /**
     * Keyed by adapter position; the value is true while that row's answer is open.
     * SparseBooleanArray returns false for keys it does not hold.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    // MARK: Constructor
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public FAQAdapter(@NonNull Context context, @NonNull FAQ[] items) {

        super(context, items);

        // Initialize state

        int totalItems = items.length;

        // One false entry per item, so every answer starts collapsed. An empty array leaves the
        // map empty.
        for(int i = 0; i < totalItems; i++)
            this.expandState.append(i, false);
    }


    // MARK: Inherited Methods
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One row layout serves every view type.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fragment_faqs_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position is passed along because the open state is stored per position, not on the
        // FAQ item.
        if(holder instanceof ViewHolder)
            ((ViewHolder) holder).update(this.getItem(position), position);
    }


    // MARK: Inner Classes
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // MARK: Variables

        public TextView txtTitle;
        public TextView txtDescription;

        RelativeLayout btnCollapse;
        ExpandableLinearLayout conExpandable;

        // MARK: Constructor

        ViewHolder(View view) {

            super(view);

            // Linking

            this.txtTitle = view.findViewById(R.id.txt_title);
            this.txtDescription = view.findViewById(R.id.txt_description);
            this.btnCollapse = view.findViewById(R.id.btn_collapse);
            this.conExpandable = view.findViewById(R.id.con_expandable);

            // Setup

            this.conExpandable.setInRecyclerView(true);
            this.conExpandable.setInterpolator(new BounceInterpolator());
            this.conExpandable.setExpanded(FAQAdapter.this.expandState.get(this.getAdapterPosition()));
            this.conExpandable.setListener(new HolderExpandableLayoutListenerAdapter());

            // 180 degrees marks an open row and 0 a closed one. update and both animators use the
            // same two angles.
            this.btnCollapse.setRotation(FAQAdapter.this.expandState.get(this.getAdapterPosition()) ? 180.0f : 0.0f);
            this.btnCollapse.setOnClickListener(this);
        }

        // MARK: Methods

        public void update(FAQ item, int position) {

            this.txtTitle.setText(item.getTitle());
            this.txtDescription.setText(item.getDescription());

            // A recycled holder may still show the previous row's open state. The stored state for
            // the new position is therefore reapplied on every bind, together with the arrow
            // angle.
            this.conExpandable.setExpanded(FAQAdapter.this.expandState.get(position));
            this.btnCollapse.setRotation(FAQAdapter.this.expandState.get(position) ? 180.0f : 0.0f);
        }

        // MARK: Events

        @Override
        public void onClick(View view) {

            int position = this.getAdapterPosition();

            FAQ faq = FAQAdapter.this.getItem(position);

            if(FAQAdapter.isClickable && faq != null) {

                FAQAdapter.isClickable = false;

                // A size is set only before opening; closing toggles with whatever size is already
                // set.
                if(!this.conExpandable.isExpanded()) {

                    int lines = this.txtDescription.getLineCount();

                    // Example: 4 lines with a line height of 30 px give 4 * 30 + 10 = 130 px. A
                    // description reporting 0 lines skips this step and keeps the earlier size.
                    if(lines> 0)
                        this.conExpandable.setLayoutSizeLazy((lines * this.txtDescription.getLineHeight()) + 10);

                    // Only openings are tracked, with the position in the event name, for example
                    // "faq-2" for the third row.
                    AppTracking.event("faq-" + position, "click");
                }

                // The flag is released right after toggle returns.
                this.conExpandable.toggle();

                FAQAdapter.isClickable = true;
            }
        }

        // MARK: Private Methods

        private ObjectAnimator createRotateAnimator(View target, float from, float to) {

            // Animates the view's rotation property for 300 ms, with a bounce at the end.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);

                animator.setDuration(300);
                animator.setInterpolator(new BounceInterpolator());

            return animator;
        }


        // MARK: Inner Classes
        // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████

        private final class HolderExpandableLayoutListenerAdapter extends ExpandableLinearLayout.ExpandableLayoutListenerAdapter {

            // MARK: Inherited Methods

            @Override
            public void onPreOpen() {

                // Runs before the answer opens: the arrow turns from 0 to 180 and this holder's
                // position is stored as open, so a later rebind keeps it open.
                ViewHolder.this.createRotateAnimator(ViewHolder.this.btnCollapse, 0f, 180f).start();
                FAQAdapter.this.expandState.put(ViewHolder.this.getAdapterPosition(), true);
            }

            @Override
            public void onPreClose() {

                // Mirror of onPreOpen: the arrow turns back from 180 to 0 and the position is
                // stored as closed.
                ViewHolder.this.createRotateAnimator(ViewHolder.this.btnCollapse, 180f, 0f).start();
                FAQAdapter.this.expandState.put(ViewHolder.this.getAdapterPosition(), false);
            }
        }
    }
}
