/*
 * Lists the accounts the user follows, each with a level, name, avatar and a follow or unfollow
 * button, reusing the followers row layout. A row tap loads the friend's full profile through
 * UserService and opens the profile screen. A button tap sends a follow or unfollow request chosen
 * from the friend's current flag, then flips the flag and redraws the button on success. A static
 * isClickable flag, shared by all instances and both tap paths, is lowered at the start of each
 * request and raised in its callback, so requests never overlap. The adapter's context has to be a
 * MainActivity, since navigation and error dialogs are driven through it.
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
import com.ixbevio.models.children.Friend;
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

public class FollowingsAdapter extends BaseRecyclerAdapter<Friend, RecyclerView.ViewHolder> {

    // MARK: Variables

    private static boolean isClickable;

    // MARK: Constructor
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public FollowingsAdapter(@NonNull Context context, @NonNull Friend[] items) {

        super(context, items);
        isClickable = true;
    }


    // MARK: Inherited Methods
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows use the followers row layout; only the string resources chosen in updateAction
        // differ from the followers list.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fragment_followers_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Friend friend = this.getItem(position);

        // Holders of any other type are left unbound.
        if(holder instanceof ViewHolder)
            ((ViewHolder) holder).update(friend);
    }


    // MARK: Inner Classes
    // ███████████████████████████████████████████████████████████████████████████████████████████████████████████████████

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // MARK: Variables

        private LottieImageView imgProfile;

        private TextView txtLevel;
        private TextView txtDescription;

        private Button btnFollow;

        // MARK: Constructor

        ViewHolder(View view) {

            super(view);

            // Linking

            this.imgProfile = view.findViewById(R.id.img_profile);
            this.txtLevel = view.findViewById(R.id.txt_level);
            this.txtDescription = view.findViewById(R.id.txt_description);
            this.btnFollow = view.findViewById(R.id.btn_submit);

            // Appearance
            AppAppearence.apply(FollowingsAdapter.this.context, this.txtLevel, AppAppearence.FONT_BOLD);
            AppAppearence.apply(FollowingsAdapter.this.context, this.txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(FollowingsAdapter.this.context, this.btnFollow, AppAppearence.FONT_BOLD);

            // Setup

            view.setOnClickListener(this);

            // A separate listener on the button keeps follow taps apart from the row's profile
            // navigation.
            this.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder.this.onClickFollow();
                }
            });
        }

        // MARK: Methods

        protected void update(Friend friend) {

            // Text, then button, then avatar; only the avatar step is asynchronous.
            this.updateInformation(friend);
            this.updateAction(friend);
            this.updateImage(friend);
        }

        /**
         * Level and name come from the friend's user, so each friend must carry one.
         */
        protected void updateInformation(Friend friend) {

            User user   = friend.getUser();

            this.txtLevel.setText(user.getLevel().toString());
            this.txtDescription.setText(user.getName());
        }

        protected void updateAction(Friend friend) {

            // Data

            User user = friend.getUser();

            // Button

            boolean isFriend = user.isFollow();
            // The button is hidden on the row showing the signed-in user; onClickFollow checks the
            // same ids again.
            ViewUtils.visible(!AppSession.getUser().getId().equals(user.getId()), this.btnFollow);

            // Example: a followed account shows the unfollow label on gray with blue text. An
            // account that is not followed shows the follow label on turquoise with white text.
            int text        = isFriend ? R.string.friend_followings_unfollow : R.string.friend_followings_follow;
            int background  = isFriend ? R.drawable.btn_gray_condensed : R.drawable.btn_turqoise_condensed;
            int color       = isFriend ? R.color.blue : R.color.white;

            // Background, label and colour are all reassigned on every bind, so a recycled holder
            // shows the current friend's state.
            ViewUtils.setBackground(FollowingsAdapter.this.context, this.btnFollow, background);

            this.btnFollow.setText(ResourcesUtils.getString(FollowingsAdapter.this.context, text));
            this.btnFollow.setTextColor(ResourcesUtils.getColor(FollowingsAdapter.this.context, color));
        }

        private void updateImage(Friend friend) {

            // The placeholder goes in before the download starts, so stale avatars from a recycled
            // holder are replaced at once.
            this.imgProfile.getImage().setImageDrawable(ResourcesUtils.getDrawable(FollowingsAdapter.this.context, R.drawable.img_placeholder_profile));
            this.imgProfile.download(friend.getUser().getAvatar(), new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {

                    // A failed download leaves the placeholder; a successful one is shown as a
                    // circular crop.
                    if(bitmap != null)
                        ViewHolder.this.imgProfile.getImage().setImageBitmap(ImageUtils.toCircularBitmap(bitmap));
                }
            });
        }


        // MARK: Events

        @Override
        public void onClick(View view) {

            // The tapped row is resolved through the holder's current adapter position.
            Friend item = FollowingsAdapter.this.getItem(this.getAdapterPosition());

            // The tap is ignored while the flag is false or no item is found.
            if(FollowingsAdapter.isClickable && item != null) {

                FollowingsAdapter.isClickable = false;
                this.pushDetails(item);
            }
        }


        // MARK: Private Methods

        private void pushDetails(Friend friend) {

            // Data

            final MainActivity activity = (MainActivity) FollowingsAdapter.this.context;

            // Load

            AppLoader.start(FollowingsAdapter.this.context);

            // The loader appears before the request and is stopped at the top of the callback, in
            // both branches.
            UserService.shared.getFriendDetails(friend.getUser().getId(), new ServiceCallback<User>() {
                @Override
                public void onResponse(Exception error, User user) {

                    AppLoader.stop();

                    // Navigation happens only with no error and a non-null user; anything else is
                    // treated as failure, and error may be null there.
                    if(error == null && user != null) {

                        // User data

                        activity.startFragment(ProfileFriendFragment.newInstance(user), true, AppConstants.Transition.SLIDE);
                        // The lock is released after the profile fragment has been requested.
                        FollowingsAdapter.isClickable = true;
                    }

                    else {

                        AppLog.e(FollowingsAdapter.this.TAG, "User friend details error", error);
                        AppTracking.error("friend_500", error);

                        // The failure dialog appears on the activity, then the lock is released so
                        // another row can be tapped.
                        DialogUtils.fail((MainActivity) FollowingsAdapter.this.context, null);
                        FollowingsAdapter.isClickable = true;
                    }
                }
            });
        }

        private void onClickFollow() {

            Friend item = FollowingsAdapter.this.getItem(this.getAdapterPosition());

            // Shares the lock with row taps, so a profile load and a follow request cannot run
            // together.
            if(FollowingsAdapter.isClickable && item != null) {

                FollowingsAdapter.isClickable = false;

                // Data

                User user = item.getUser();

                // Skip if the friend is the current user

                if(AppSession.getUser().getId().equals(user.getId()))
                    return;

                // Follow

                if(user.isFollow())
                    this.unfollow(item);

                else
                    this.follow(item);
            }
        }

        // MARK: Events

        private void unfollow(Friend friend) {

            final User user = friend.getUser();

            // Only the user's id is sent; the callback reports a Boolean result.
            UserService.shared.unfollow(user.getId(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception error, Boolean sucess) {

                    // On failure the alert is shown and the lock is released, with the follow flag
                    // and the button left unchanged.
                    if(!sucess) {

                        ViewHolder.this.showErrorFollow(error);
                        FollowingsAdapter.isClickable = true;
                    }

                    else {

                        // Toggling works because unfollow is only chosen while the flag is true.
                        // Example: true becomes false after a successful unfollow, so the next
                        // bind shows the follow label. The change is made on the shared User
                        // object.
                        user.setFollow(!user.isFollow());

                        // A holder rebound to another friend meanwhile keeps that friend's state.
                        if(friend == FollowingsAdapter.this.getItem(ViewHolder.this.getAdapterPosition()))
                            ViewHolder.this.updateAction(friend);
                        // The lock is raised again only after the button has been redrawn.
                        FollowingsAdapter.isClickable = true;
                    }
                }
            });
        }

        // MARK: Events

        private void follow(Friend friend) {

            final User user = friend.getUser();

            // Mirrors unfollow, with the follow request instead.
            UserService.shared.follow(user.getId(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception error, Boolean sucess) {

                    if(!sucess) {

                        ViewHolder.this.showErrorFollow(error);
                        FollowingsAdapter.isClickable = true;
                    }

                    else {

                        // Example: a flag of false before the request becomes true, and the button
                        // switches to the unfollow label.
                        user.setFollow(!user.isFollow());

                        // A holder rebound to another friend meanwhile keeps that friend's state.
                        if(friend == FollowingsAdapter.this.getItem(ViewHolder.this.getAdapterPosition()))
                            ViewHolder.this.updateAction(friend);
                        FollowingsAdapter.isClickable = true;
                    }
                }
            });
        }

        // MARK: Private Methods

        private void showErrorFollow(Exception error) {

            // Loging

            AppLog.e(FollowingsAdapter.this.TAG, "User unfollow error", error);
            // Follow and unfollow failures share one log message and one tracking event, followed
            // by the followings error alert.
            AppTracking.error("unfollow_500", error);

            // Alert

            DialogUtils.fail((MainActivity) FollowingsAdapter.this.context,
                             ResourcesUtils.getString(FollowingsAdapter.this.context, R.string.friend_followings_error_description),
                             null,
                             ResourcesUtils.getString(FollowingsAdapter.this.context, R.string.friend_followings_error_btn_confirm),
                             null);
        }
    }
}
