/*
 * Loads achievements from GameService.shared and shows them through an AchievementAdapter, leaving
 * out every achievement whose condition type is INVITE. setup sets the title before calling
 * BaseListableFragment's setup. The overridden setupData, getColumnCount and getLayout supply the
 * data, the grid column count and the layout. A service error, a null result or an empty result
 * each end in the error dialog opened by setupEmptyStatus.
 */
package com.ixbevio.ui.fragments.children.games;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.AchievementAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

public class AchievementsFragment extends BaseListableFragment {

    public static AchievementsFragment newInstance() {
        AchievementsFragment fragment = new AchievementsFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void setup() {
        setTitle(R.string.achievements_title);
        super.setup();
    }

    @Override
    protected void setupData() {
        final FragmentActivity context = getActivity();

        AppLoader.start(context);

        GameService.shared.getAchievements(new ServiceCallback<Achievement[]>() {
            @Override
            public void onResponse(Exception ex, Achievement[] achievements) {
                // Stopped first so the loader ends on every path below, errors included.
                AppLoader.stop();

                // A failed request is logged and tracked as get_achievements_500, then handled the
                // same way as an empty result.
                if (ex != null) {
                    AppLog.e(TAG, "Error occurred when find the achievements", ex);
                    AppTracking.error("get_achievements_500", ex);
                    setupEmptyStatus();
                    return;
                }

                if (achievements == null || achievements.length == 0) {
                    setupEmptyStatus();
                    return;
                }

                // The filter runs after the empty check, so five achievements with two INVITE ones
                // leave three, and an all-INVITE result gives the adapter an empty array instead
                // of opening the error dialog. Each achievement's getCondition() must be non-null
                // for this test.
                achievements = CollectionUtils.filter(Achievement.class, achievements, new CollectionUtils.Predicate<Achievement>() {
                    @Override
                    public boolean test(Achievement achievement) {
                        return !Achievement.Condition.Type.INVITE.equals(achievement.getCondition().getType());
                    }
                });

                setAdapter(new AchievementAdapter(context, achievements));
            }
        });
    }

    private void setupEmptyStatus() {
        DialogUtils.error(getActivity(), new ListableDataDialogCallback());
    }

    @Override
    protected int getColumnCount() {
        // Taken from an integer resource, so the column count can differ per resource qualifier
        // such as screen size.
        return ResourcesUtils.getInteger(getContext(), R.integer.achievements_column_count);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_achievements;
    }
}
