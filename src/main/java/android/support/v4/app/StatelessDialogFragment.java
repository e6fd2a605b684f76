package android.support.v4.app;

/**
 * A DialogFragment that can be shown after the host saved its state. It sits in this package to
 * set the package-private flags that show() sets.
 */
public class StatelessDialogFragment extends DialogFragment {

    /**
     * Same as show(FragmentTransaction, String), but commits allowing state loss. Returns the
     * back stack id of the commit.
     */
    public int showAllowingStateLoss(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        mShownByMe = true;
        transaction.add(this, tag);
        mViewDestroyed = false;
        mBackStackId = transaction.commitAllowingStateLoss();
        return mBackStackId;
    }
}
