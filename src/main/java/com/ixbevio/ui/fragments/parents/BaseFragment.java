package com.ixbevio.ui.fragments.parents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;

/**
 * Base Fragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Uses the runtime subclass name, so each fragment logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Handler handler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page name is the runtime class name, so renaming a subclass changes what is tracked.
        AppTracking.pageview(getClass().getSimpleName());
    }

    public void onStart() {
        super.onStart();

        // Setup runs on every start, so it is redone when the screen returns to the foreground;
        // subclasses must tolerate repeated calls. It is skipped while the fragment is being
        // removed.
        if (!isRemoving()) {
            setup();
        }
    }

    public void onStop() {
        super.onStop();

        // Cached images are dropped whenever this fragment stops, and the user service is
        // notified.
        ImageUtils.removeAllFromCache(getContext());

        UserService.shared.notifyGaming();
    }

    public void onPause() {
        super.onPause();

        try {
            // Dialogs tagged "dialog" in both the parent and child managers are dismissed allowing
            // state loss, since pause can come right before state is saved; any exception, such as
            // a null manager once detached, is ignored.
            Fragment dialogFragment = getFragmentManager().findFragmentByTag("dialog");
            if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
                ((DialogFragment)dialogFragment).dismissAllowingStateLoss();
            }

            dialogFragment = getChildFragmentManager().findFragmentByTag("dialog");
            if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
                ((DialogFragment)dialogFragment).dismissAllowingStateLoss();
            }
        } catch(Exception e) {
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses restore state by overriding onRestoreInstanceState; it is called only when a
        // saved bundle exists.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * False means the back press was not consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Fragment Result call
     *
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The result data
     *
     * @return True for the fragment to handle it
     */
    public boolean onFragmentResult(final int requestCode, final int resultCode, Bundle data) {
        return false;
    }

    protected void setup() {
        // getView() is null if onCreateView returned no view, so overrides of setupVariables must
        // handle that.
        setupVariables(getView());
    }

    protected void setupVariables(View view) {
    }

    /**
     * Change the action bar title using a resource id
     *
     * @param titleId The new title resource id
     */
    protected void setTitle(int titleId) {
        setTitle(ResourcesUtils.getString(getContext(), titleId));
    }

    /**
     * Change the action bar title
     *
     * @param title The new title
     */
    protected void setTitle(CharSequence title) {
        // The host activity must be a MainActivity; any other host throws a ClassCastException.
        MainActivity activity = (MainActivity)getActivity();
        activity.changeTitle(AppAppearence.stylizeWords(activity, title, ResourcesUtils.getColor(activity, R.color.white), 0, title));
    }

    /**
     * Start a new fragment
     *
     * @param newFragment The fragment to start
     */
    public void startFragment(Fragment newFragment) {
        // Defaults: added to the back stack, with a fade transition.
        startFragment(newFragment, true);
    }

    public void startFragment(Fragment newFragment, boolean addToBackStack) {
        startFragment(newFragment, addToBackStack, AppConstants.Transition.FADE);
    }

    public void startFragment(Fragment newFragment, AppConstants.Transition transition) {
        startFragment(newFragment, true, transition);
    }

    public void startFragment(Fragment newFragment, boolean addToBackStack, AppConstants.Transition transition) {
        ((MainActivity)getActivity()).startFragment(newFragment, addToBackStack, transition);
    }

    public void startMainFragment(int layoutId) {
        startMainFragment(layoutId, true);
    }

    public void startMainFragment(int layoutId, boolean addToBackStack) {
        startMainFragment(layoutId, AppConstants.Transition.FADE, addToBackStack);
    }

    public void startMainFragment(int layoutId, AppConstants.Transition transition, boolean addToBackStack) {
        ((MainActivity)getActivity()).startMainFragment(layoutId, transition, addToBackStack);
    }

    /**
     * Push a fragment in this fragment, no callbacks involved with this one
     *
     * @param fragment The fragment to start
     * @param containerViewId The container view id.
     * @param tag The fragment Tag
     */
    public void pushFragment(final Fragment fragment, @IdRes final int containerViewId, final String tag) {
       // Posted to the main thread, so the transaction runs later, never during this call.
       runInUIThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(containerViewId, fragment, tag);
                transaction.addToBackStack(tag);

                try {
                    // Any back stack entry named with the same tag is popped first, inclusively,
                    // so repeated pushes of one tag do not pile up; commit allows state loss and
                    // any exception is ignored.
                    fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction.commitAllowingStateLoss();
                } catch(Exception e) {
                }
            }
        });
    }

    public void popFragment() {
        ((MainActivity)getActivity()).popFragment();
    }

    public void showActionBar() {
        ((MainActivity)getActivity()).showActionBar();
    }

    public void hideActionBar() {
        ((MainActivity)getActivity()).hideActionBar();
    }

    /**
     * Run a runnable in the UI thread
     *
     * @param runnable The runnable to run
     */
    protected void runInUIThread(Runnable runnable) {
        // A null runnable is ignored.
        if (runnable != null) {
            getHandler().post(runnable);
        }
    }

    /**
     * Get the field handler of the fragment, if it's null, then we create a new one by using the main thread looper
     *
     * @return the handler
     */
    public Handler getHandler() {
        // Created lazily on the main looper, so posted work always lands on the UI thread whatever
        // thread calls this.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

}
