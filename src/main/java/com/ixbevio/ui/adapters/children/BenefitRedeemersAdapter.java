/*
 * Lists users who redeemed a benefit, showing level, name, avatar and a follow button, and lets
 * the viewer open a user's profile or toggle following. Both actions call UserService
 * asynchronously and share the static isClickable flag. A click clears the flag and the service
 * callback sets it back, so no second profile or follow request starts while one is pending. On
 * follow or unfollow success, the local User's follow flag is flipped and the button is redrawn.
 * The profile path fetches full details before pushing ProfileFriendFragment.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.friends.ProfileFriendFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class BenefitRedeemersAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder>
{
    /**
     * Static, so one pending request blocks clicks in every instance; constructing an adapter
     * resets it to true.
     */
    private static boolean isClickable;

    public BenefitRedeemersAdapter(@NonNull Context context, @NonNull User[] items)
    {
        super(context, items);
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_redeemers_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        User item = getItem(position);
        if (holder instanceof ViewHolder)
        {
            ((ViewHolder) holder).update(item);
        }
    }

    /**
     * Holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private LottieImageView imgProfile;
        private TextView txtLevel;
        private TextView txtDescription;
        private Button btnFollow;

        /**
         * Constructor, and apply appearence.
         *
         * @param view
         */
        ViewHolder(View view)
        {
            super(view);
            imgProfile = view.findViewById(R.id.img_profile);
            txtLevel = view.findViewById(R.id.txt_level);
            txtDescription = view.findViewById(R.id.txt_description);
            btnFollow = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtLevel, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnFollow, AppAppearence.FONT_BOLD);

            // The row and its follow button get separate listeners: the row opens the profile, and
            // the button toggles following.
            view.setOnClickListener(this);
            btnFollow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onClickFollow();
                }
            });
        }

        /**
         * UI update attributes
         *
         * @param item
         */
        protected void update(User item)
        {
            updateInformation(item);
            updateAction(item);
            updateImage(item);
        }

        /**
         * UI update for user information.
         *
         * @param item
         */
        protected void updateInformation(User item)
        {
            txtLevel.setText(item.getLevel().toString());
            txtDescription.setText(item.getName());
        }

        /**
         * UI update for user actions.
         *
         * @param item
         */
        protected void updateAction(User item)
        {
            // The follow button is hidden on the row showing the signed-in user, matched by id.
            ViewUtils.visible(!AppSession.getUser().getId().equals(item.getId()), btnFollow);
            int drawable = R.drawable.btn_turqoise_condensed;
            int text = R.string.ngo_cause_helpers_follow;
            int color = R.color.white;

            // Example: a user already followed gets the gray button, unfollow text and blue text
            // colour; anyone else gets the turquoise button with follow text in white.
            if (item.isFollow())
            {
                drawable = R.drawable.btn_gray_condensed;
                text = R.string.ngo_cause_helpers_unfollow;
                color = R.color.blue;
            }

            ViewUtils.setBackground(context, btnFollow, drawable);
            btnFollow.setText(ResourcesUtils.getString(context, text));
            btnFollow.setTextColor(ResourcesUtils.getColor(context, color));
        }

        /**
         * Download user image.
         *
         * @param item
         */
        private void updateImage(User item)
        {
            /*
            Set placeholder to prevent glitches
             */
            int placeholder = R.drawable.img_placeholder_profile;
            imgProfile.getImage().setImageDrawable(ResourcesUtils.getDrawable(context, placeholder));
            imgProfile.download(item.getAvatar(), new ImageUtils.ImageCallback()
            {
                @Override
                public void onImage(Throwable e, Bitmap bitmap)
                {
                    // On a failed download the bitmap is null and the placeholder set above stays;
                    // a loaded image is cropped to a circle first.
                    if (bitmap != null)
                    {
                        imgProfile.getImage().setImageBitmap(ImageUtils.toCircularBitmap(bitmap));
                    }
                }
            });
        }

        /**
         * Open user fragment.
         *
         * @param view
         */
        @Override
        public void onClick(View view)
        {
            // The flag is set back only inside the getFriendDetails callback, so rows ignore taps
            // until that request answers.
            User item = getItem(getAdapterPosition());
            if (isClickable && item != null)
            {
                isClickable = false;
                pushDetails(item);
            }
        }

        /**
         * Push user fragment, and get user details.
         *
         * @param item
         */
        private void pushDetails(User item)
        {
            // context comes from the adapter and must be a MainActivity for this cast and the
            // later fragment push.
            final MainActivity activity = (MainActivity) context;

            // The loader started here is stopped first thing in the callback, on both success and
            // failure.
            AppLoader.start(context);
            UserService.shared.getFriendDetails(item.getId(), new ServiceCallback<User>()
            {
                @Override
                public void onResponse(Exception exception, User friend)
                {
                    AppLoader.stop();
                    // A null friend without an exception also takes the failure path, so the log
                    // and tracking calls there may receive a null exception.
                    if (exception == null && friend != null)
                    {
                        activity.startFragment(ProfileFriendFragment.newInstance(friend), true, AppConstants.Transition.SLIDE);
                        isClickable = true;
                    }
                    else
                    {
                        AppLog.e(TAG, "User friend details error", exception);
                        AppTracking.error("friend_500", exception);
                        DialogUtils.fail((MainActivity) context, null);
                        isClickable = true;
                    }
                }
            });
        }

        /**
         * Get user selected, and change following state.
         */
        private void onClickFollow()
        {
            // Same position lookup as onClick; the item is null-checked before any request is
            // made.
            User item = getItem(getAdapterPosition());
            if (isClickable && item != null)
            {
                isClickable = false;
                // The id check repeats the one that hides the button for the signed-in user; the
                // current follow state decides which service call is made.
                if (!AppSession.getUser().getId().equals(item.getId()))
                {
                    if (item.isFollow())
                    {
                        unfollow(item);
                    }
                    else
                    {
                        follow(item);
                    }
                }
            }
        }

        /**
         * Follow friend and update UI.
         *
         * @param user
         */
        private void follow(final User user)
        {
            // follow and unfollow differ only in the service method they call; their callbacks run
            // the same success and failure steps.
            UserService.shared.follow(user.getId(), new ServiceCallback<Boolean>()
            {
                @Override
                public void onResponse(Exception exception, Boolean success)
                {
                    // On failure the model is left unchanged and only the flag is restored, so the
                    // button keeps its old look.
                    if (!success)
                    {
                        showErrorFollow(exception);
                        isClickable = true;
                        return;
                    }

                    /*
                    Update user following.
                     */
                    user.setFollow(!user.isFollow());
                    // A holder rebound to another user meanwhile keeps that user's state.
                    if (user == getItem(getAdapterPosition()))
                    {
                        updateAction(user);
                    }
                    // The flag is restored after the model flip and any redraw, so the next click
                    // reads the new follow state.
                    isClickable = true;
                }
            });
        }

        /**
         * Unfollow friend and update UI.
         *
         * @param user
         */
        private void unfollow(final User user)
        {
            UserService.shared.unfollow(user.getId(), new ServiceCallback<Boolean>()
            {
                @Override
                public void onResponse(Exception exception, Boolean success)
                {
                    // Same handling as in follow: failure leaves the user's follow flag as it was
                    // and reopens clicks.
                    if (!success)
                    {
                        showErrorFollow(exception);
                        isClickable = true;
                        return;
                    }

                    /*
                    Update user following.
                     */
                    user.setFollow(!user.isFollow());
                    // A holder rebound to another user meanwhile keeps that user's state.
                    if (user == getItem(getAdapterPosition()))
                    {
                        updateAction(user);
                    }
                    isClickable = true;
                }
            });
        }

        /**
         * Show generic error.
         *
         * @param exception
         */
        private void showErrorFollow(Exception exception)
        {
            // Both follow and unfollow failures come here, so the log and tracking labels are the
            // same for either.
            AppLog.e(TAG, "User unfollow error", exception);
            AppTracking.error("unfollow_500", exception);
            DialogUtils.fail((MainActivity) context, ResourcesUtils.getString(context, R.string.benefit_redeemers_error_description), null, ResourcesUtils.getString(context, R.string.benefit_redeemers_error_btn_confirm), null);
        }
    }
}
