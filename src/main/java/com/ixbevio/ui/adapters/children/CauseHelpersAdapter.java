package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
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

/**
 * Adapter used to display a {@link RecyclerView} with the helpers of a cause.
 *
 * @see User
 */
public class CauseHelpersAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> {

    /**
     * Static, so one lock is shared by every row and every instance of this adapter. While it is
     * false, row taps and follow taps are ignored until the pending request answers.
     */
    private static boolean isClickable;

    /**
     * Creates a new {@link CauseHelpersAdapter} instance.
     *
     * @param context The first visible context.
     * @param values  The helpers array.
     */
    public CauseHelpersAdapter(@NonNull Context context, @NonNull User[] values) {
        super(context, values);
        // Creating a new adapter re-opens the shared lock, even if a request started from an
        // earlier instance is still pending.
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @LayoutRes int layout = R.layout.fragment_helpers_item_list;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User item = getItem(position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).update(item);
        }
    }


    ////////////////////////////
    /**** ViewHolder Class ****/
    ////////////////////////////

    /**
     * Custom class that represents a helper item, contains all UI elements and methods to handle
     * user's interactions and values receive by its parent adapter.
     *
     * @see LottieImageView
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LottieImageView imgProfile;
        private TextView txtLevel;
        private TextView txtDescription;
        private Button btnFollow;

        /**
         * Custom constructor that represents a new {@link ViewHolder} instance.
         *
         * @param view The parent view.
         */
        ViewHolder(View view) {
            super(view);

            imgProfile = view.findViewById(R.id.img_profile);
            txtLevel = view.findViewById(R.id.txt_level);
            txtDescription = view.findViewById(R.id.txt_description);
            btnFollow = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtLevel, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnFollow, AppAppearence.FONT_BOLD);

            // A tap on the row opens the profile. The follow button has its own listener, so a tap
            // on it is handled apart from the row.
            view.setOnClickListener(this);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickFollow();
                }
            });
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        protected void update(User value) {
            updateInformation(value);
            updateAction(value);
            updateImage(value);
        }

        /**
         * Update the item's information.
         *
         * @param value The value used to get information.
         */
        protected void updateInformation(User value) {
            // Set text views labels with the given values.
            txtLevel.setText(value.getLevel().toString());
            txtDescription.setText(value.getName());
        }

        /**
         * Updates the {@link Button} with action to follow or unfollow the user.
         *
         * @param value The value used to update information.
         */
        protected void updateAction(User value) {
            // Displays the follow action only if the user does not match with the current value.
            boolean apply = !AppSession.getUser().getId().equals(value.getId());
            // The session user's own row never shows the button. AppSession.getUser() must not be
            // null here.
            ViewUtils.visible(apply, btnFollow);

            // Calculates the styles for UI buttons.
            int textLabel = R.string.ngo_cause_helpers_follow;
            int backgroundStyle = R.drawable.btn_turqoise_condensed;
            int textColor = R.color.white;

            // Calculates the current UI styles.
            if (value.isFollow()) {
                textLabel = R.string.ngo_cause_helpers_unfollow;
                backgroundStyle = R.drawable.btn_gray_condensed;
                textColor = R.color.blue;
            }

            // Sets the view values with the current extracted data.
            ViewUtils.setBackground(context, btnFollow, backgroundStyle);
            btnFollow.setText(ResourcesUtils.getString(context, textLabel));
            btnFollow.setTextColor(ResourcesUtils.getColor(context, textColor));
        }

        /**
         * Updates the item's a image.
         *
         * @param value The user instance to download its image profile.
         */
        private void updateImage(User value) {
            // Shows the placeholder until the profile image is downloaded.
            Drawable drawable = ResourcesUtils.getDrawable(context, R.drawable.img_placeholder_profile);
            // The placeholder is set before the download starts so a recycled holder doesn't keep
            // showing the previous user's avatar.
            imgProfile.getImage().setImageDrawable(drawable);
            imgProfile.download(value.getAvatar(), new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {
                    // If was a successful download, sets the profile image.
                    if (bitmap != null) {
                        // The circular crop is applied only when the download succeeds. On failure
                        // the placeholder stays.
                        Bitmap circularBitmap = ImageUtils.toCircularBitmap(bitmap);
                        imgProfile.getImage().setImageBitmap(circularBitmap);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Gets the current item from the adapter.
            final User item = getItem(getAdapterPosition());
            // A tap is dropped while another request holds the lock or when no item is found at
            // the position.
            if (isClickable && item != null) {
                // The lock is taken before the async request so repeated taps during loading can't
                // start more requests.
                isClickable = false;
                pushDetails(item);
            }
        }

        /**
         * Push the current model to friend's details view.
         *
         * @param value {@link User} instance with values to iterate the details.
         */
        private void pushDetails(User value) {
            // Gets the current activity.
            final MainActivity activity = (MainActivity) context;

            // Starts the progress dialog animation.
            AppLoader.start(context);

            // Requests the friend details for the selected user.
            UserService.shared.getFriendDetails(value.getId(), new ServiceCallback<User>() {
                // Every path stops the loader and re-opens the lock. If either were skipped, the
                // spinner would stay up or all rows would stay unclickable.
                @Override
                public void onResponse(Exception exc, User friend) {
                    // Stops the current progress loading animation.
                    AppLoader.stop();

                    // Verify the data recovers to procced with current activity.
                    if (exc != null || friend == null) {
                        // Prints an error message with the provided exception properties.
                        AppLog.e(TAG, "User friend details error", exc);
                        // Any missing result is tracked as "friend_500", whether an exception came
                        // back or only a null user.
                        AppTracking.error("friend_500", exc);

                        // Shows a failing message to user indicating that the service is not available.
                        DialogUtils.fail((MainActivity) context, null);

                        // Allow the current activity action.
                        isClickable = true;
                        return;
                    }

                    // Creates a new fragment using the specified model.
                    // Displays the given instance in the current UI.
                    activity.startFragment(ProfileFriendFragment.newInstance(friend), true,
                            AppConstants.Transition.SLIDE);

                    // Allow the current activity action.
                    isClickable = true;
                }
            });
        }

        /**
         * Follows or unfollows the {@link User} of the clicked item.
         */
        private void onClickFollow() {
            // Gets the current item from the adapter.
            final User item = getItem(getAdapterPosition());
            if (isClickable && item != null) {
                isClickable = false;

                // Verify the target user to allow or not the current user to follow it.
                boolean isCurrentUser = AppSession.getUser().getId().equals(item.getId());
                // Own rows hide the button in updateAction, so this return is only reached if that
                // button is somehow tapped.
                if (isCurrentUser) {
                    // Does nothing if the current user is selected.
                    return;
                }

                // Verify if the current user is following the target user to rever it.
                if (item.isFollow()) {
                    // The stored follow flag decides which request is sent. The flag is only
                    // changed after the server confirms success.
                    unfollow(item);
                    return;
                }

                // The curren user is not following the target user.
                follow(item);
            }
        }

        /**
         * Requests a follow action to the target user.
         *
         * @param value The target {@link User} instance.
         */
        private void follow(final User value) {
            UserService.shared.follow(value.getId(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception exc, Boolean success) {
                    // Verify the response to allow the end of the current activity.
                    if (!success) {
                        // On failure the follow flag is left as it was, so the button keeps its
                        // previous label and style.
                        showErrorFollow(exc);
                        isClickable = true;
                        return;
                    }

                    // Updates the current user model and update the UI properties, unless the
                    // holder now shows another user.
                    value.setFollow(!value.isFollow());
                    if (value == getItem(getAdapterPosition())) {
                        updateAction(value);
                    }

                    // Allow new interactions with the current view.
                    isClickable = true;
                }
            });
        }

        /**
         * Requests a unfollow action to the target user.
         *
         * @param value The target {@link User} instance.
         */
        private void unfollow(final User value) {
            UserService.shared.unfollow(value.getId(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception exc, Boolean success) {
                    // Verify the response to allow the end of the current activity.
                    if (!success) {
                        showErrorFollow(exc);
                        isClickable = true;
                        return;
                    }

                    // Updates the current user model and update the UI properties, unless the
                    // holder now shows another user.
                    value.setFollow(!value.isFollow());
                    if (value == getItem(getAdapterPosition())) {
                        updateAction(value);
                    }

                    // Allow new interactions with the current view.
                    isClickable = true;
                }
            });
        }

        /**
         * Shows the error action for follow action.
         *
         * @param exc The data exception to displays information for developers.
         */
        private void showErrorFollow(Exception exc) {
            // Follow and unfollow failures share this log message, tracking key and dialog.
            AppLog.e(TAG, "User unfollow error", exc);
            AppTracking.error("unfollow_500", exc);
            DialogUtils.fail((MainActivity) context,
                    ResourcesUtils.getString(context, R.string.ngo_cause_helpers_error_description),
                    null,
                    ResourcesUtils.getString(context, R.string.ngo_cause_helpers_error_btn_confirm),
                    null);
        }
    }
}
