/*
 * Binds achievements into list rows, localising title and description, loading the icon and then
 * choosing between an in-progress layout and a completed layout. The choice comes from looking the
 * catalog item up in the session user's own achievements. For in-progress rows, the progress bar
 * and percentage text animate from zero the first time a position is bound. The reached value is
 * stored per position, so later binds of that position show it directly without animating again.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.animations.children.NumberTextAnimation;
import com.ixbevio.ui.animations.children.ProgressBarAnimation;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

public class AchievementAdapter extends BaseRecyclerAdapter<Achievement, RecyclerView.ViewHolder>
{
    /**
     * Maps adapter position to the progress percentage already shown there; it is keyed by
     * position, not by achievement, and a missing key reads as -1.
     */
    private SparseIntArray percentajes;

    public AchievementAdapter(@NonNull Context context, Achievement[] items)
    {
        super(context, items);
        percentajes = new SparseIntArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_achievements_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ViewHolder)
        {
            ((ViewHolder) holder).update(getItem(position), position);
        }
    }

    /**
     * Holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final LottieImageView imgType;
        private final TextView txtTitle;
        private final TextView txtDescription;
        private final RelativeLayout conProgress;
        private final ProgressBar barProgress;
        private final TextView txtProgress;
        private final TextView txtExperience;
        private final ImageView imgExperience;
        private final ImageView imgCheck;

        /**
         * Constructor, apply appearence.
         *
         * @param view
         */
        ViewHolder(View view)
        {
            super(view);
            imgType = view.findViewById(R.id.img_type);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDescription = view.findViewById(R.id.txt_description);

            conProgress = view.findViewById(R.id.con_progress);
            barProgress = view.findViewById(R.id.bar_progress);
            txtProgress = view.findViewById(R.id.txt_progress);
            txtExperience = view.findViewById(R.id.txt_experience);
            imgExperience = view.findViewById(R.id.img_experience);
            imgCheck = view.findViewById(R.id.img_check);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtProgress, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtExperience, AppAppearence.FONT_BOLD);
        }

        /**
         * Show values on screen.
         *
         * @param item
         * @param position
         */
        public void update(Achievement item, int position)
        {
            String title = item.getTitle();
            String description = item.getSubtitle();
            /*
             Get name and description from local resources by Json keys
              */
            title = ResourcesUtils.getString(context, title, title);
            description = ResourcesUtils.getString(context, description, description);

            /*
            Demo win units
             */
            if (AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false))
            {
                // With the demo setting on, the literal AR$ in either text is swapped for
                // NumberUtils.currencySymbol().
                title = title.replace("AR$", NumberUtils.currencySymbol());
                description = description.replace("AR$", NumberUtils.currencySymbol());
            }

            imgType.download(item.getImage());
            txtTitle.setText(title);
            txtDescription.setText(description);
            // Runs last because both of its branches set the text colours, and the completed
            // branch also replaces the icon downloaded above.
            updateExperience(item, position);
        }

        /**
         * Set experience or progress.
         */
        private void updateExperience(Achievement item, int position)
        {
            boolean find = false;
            Achievement userAchievement = item;
            // The user's copy carries the progress; matching uses Achievement.equals, and without
            // a match userAchievement keeps the catalog item.
            Achievement[] achievements = AppSession.getUser().getAchievements();
            for (Achievement achievement : achievements)
            {
                if (achievement.equals(item))
                {
                    userAchievement = achievement;
                    find = true;
                    break;
                }
            }

            /*
            User has no achievement, or the user achievement is still in progress
             */
            if (!find || (userAchievement.iAmNewOrInProgress() && !userAchievement.getNew()))
            {
                // SparseIntArray returns the default -1 for a position never stored, which selects
                // the animated branch below.
                Integer cachedProgress = percentajes.get(position, -1);
                txtTitle.setTextColor(ResourcesUtils.getColor(context, R.color.turqoise));
                txtDescription.setTextColor(ResourcesUtils.getColor(context, R.color.textPrimaryDark));
                txtExperience.setText(ResourcesUtils.getString(context, R.string.achievements_experience_required, item.getGoal()));
                conProgress.setVisibility(View.VISIBLE);
                imgExperience.setVisibility(View.VISIBLE);
                imgCheck.setVisibility(View.GONE);

                // Example: a row first bound with progress 40 stores 40 at its position; when
                // scrolled back, the bar is set to 40 and the text reads 40% with no animation.
                if (!cachedProgress.equals(-1))
                {
                    barProgress.setProgress(cachedProgress);
                    txtProgress.setText(ResourcesUtils.getStringHtml(context, R.string.achievements_progress, Integer.toString(cachedProgress) + "%"));
                }
                else
                {
                    Integer progress = userAchievement.getProgress();
                    // Stored before the animations start, so any rebind of this position, even
                    // mid-animation, uses the final value.
                    percentajes.put(position, progress);

                    // Bar and text animators receive the same start arguments and both count from
                    // 0 up to progress.
                    ProgressBarAnimation progressBarAnimation = new ProgressBarAnimation(barProgress, 0, progress);
                    progressBarAnimation.startAnimationWithDelay(100, 1000);

                    TxtProgressCurrentAnimation txtProgressBar = new TxtProgressCurrentAnimation(txtProgress, progress);
                    txtProgressBar.startAnimationWithDelay(100, 1000);
                }
            }
            else
            {
                // Reached when the user has the achievement and it is either not
                // new-or-in-progress or is flagged new; the catalog item is passed, so the
                // disabled image comes from it.
                updateComplete(item);
            }
        }

        /**
         * UI update for achievements completed.
         *
         * @param achievement
         */
        private void updateComplete(Achievement achievement)
        {
            // Completed rows hide the progress block and experience icon, show the check, and grey
            // out both texts with this one colour.
            int disble = ResourcesUtils.getColor(context, R.color.textPrimaryDisable);

            imgType.download(achievement.getImageDisable());
            conProgress.setVisibility(View.GONE);
            imgExperience.setVisibility(View.GONE);
            imgCheck.setVisibility(View.VISIBLE);
            txtExperience.setText(ResourcesUtils.getString(context, R.string.achievements_complete));
            txtTitle.setTextColor(disble);
            txtDescription.setTextColor(disble);
        }

        /**
         * Animate percentage.
         */
        private final class TxtProgressCurrentAnimation extends NumberTextAnimation
        {
            /**
             * Constructor.
             *
             * @param textView
             * @param maxProgress
             */
            public TxtProgressCurrentAnimation(TextView textView, float maxProgress)
            {
                // Counting always starts at 0, the same start value the progress bar animation
                // uses in updateExperience.
                super(textView, 0f, maxProgress);
            }

            /**
             * Parse float progress to percentage.
             *
             * @param number
             * @return
             */
            @Override
            protected CharSequence parseValue(float number)
            {
                String value;
                // The cast truncates toward zero, so 57.9 renders as 57% inside the
                // achievements_progress string.
                value = Integer.toString((int) number) + '%';
                return ResourcesUtils.getStringHtml(context, R.string.achievements_progress, value);
            }
        }
    }
}
