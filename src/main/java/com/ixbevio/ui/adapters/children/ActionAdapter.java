/*
 * Lists actions as an icon and a description and, on tap, opens the app section tied to the action
 * type. The type is a drawable resource id. update draws it as the icon, and pushDetails switches
 * on the same id to pick the fragment or main menu entry to open in the hosting MainActivity.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.Action;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsGamesFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.utils.ResourcesUtils;

public class ActionAdapter extends BaseRecyclerAdapter<Action, RecyclerView.ViewHolder>
{
    /**
     * Static, so the flag is shared by every ActionAdapter instance; each new adapter resets it to
     * true.
     */
    private static boolean isClickable;

    public ActionAdapter(Context context, @NonNull Action[] items)
    {
        super(context, items);
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_action, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ViewHolder)
        {
            ((ViewHolder) holder).update(getItem(position));
        }
    }

    /**
     * Holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ImageView imgType;
        private final TextView txtDescription;

        /**
         * Construct.
         *
         * @param view
         */
        ViewHolder(View view)
        {
            super(view);
            imgType = view.findViewById(R.id.img_type);
            txtDescription = view.findViewById(R.id.txt_description);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            view.setOnClickListener(this);
        }

        /**
         * UI update for action / goals.
         *
         * @param item
         */
        public void update(Action item)
        {
            // getType() holds a drawable id, so it is passed straight to
            // ResourcesUtils.getDrawable.
            imgType.setImageDrawable(ResourcesUtils.getDrawable(context, item.getType()));
            txtDescription.setText(item.getDescription());
        }

        /**
         * On click on object.
         *
         * @param view
         */
        @Override
        public void onClick(View view)
        {
            // The position is read at click time rather than saved at bind, so it reflects inserts
            // and removals made after binding.
            Action action = getItem(getAdapterPosition());
            if (isClickable && action != null)
            {
                // pushDetails runs synchronously, so the flag is false only while that call runs
                // and is true again once it returns.
                isClickable = false;
                pushDetails(action);
                isClickable = true;
            }
        }

        /**
         * Jump to the section by action type.
         *
         * @param item
         */
        private void pushDetails(Action item)
        {
            // The cast needs the row's context to be a MainActivity; any other host throws
            // ClassCastException here.
            MainActivity activity = (MainActivity) itemView.getContext();
            switch (item.getType())
            {
                // The first three types share the benefits screen; any type not listed falls to
                // default and the tap does nothing.
                case R.drawable.ic_cart_fill:
                case R.drawable.img_movistar_fill:
                case R.drawable.ic_burger_fill:
                    activity.startFragment(BenefitsFragment.newInstance(), true, AppConstants.Transition.SLIDE);
                    break;
                case R.drawable.ic_cards_fill:
                    activity.startFragment(BenefitsGamesFragment.newInstance(), true, AppConstants.Transition.SLIDE);
                    break;
                case R.drawable.ic_coupon_fill:
                    // Coupons open as a main menu section by navigation id instead of as a pushed
                    // fragment.
                    activity.startMainFragment(R.id.nav_coupons, AppConstants.Transition.SLIDE);
                    break;
                case R.drawable.ic_heard_fill:
                    activity.startFragment(NGOSFragment.newInstance(), true, AppConstants.Transition.SLIDE);
                    break;
                default:
                    break;
            }
        }
    }
}
