/*
 * Shows NGOs as rows that hold only an image. Tapping a row shows a loader, asks NGOService for
 * the details of that NGO's cause, and then opens a CauseFragment in the hosting MainActivity. If
 * the request fails or returns null, the NGO's own cause object is passed instead, so the screen
 * still opens. A static flag is set false on tap and true again in the service callback, so
 * further taps are ignored while a request is pending.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.ngos.CauseFragment;
import com.ixbevio.ui.widget.LottieImageView;

public class NGOSAdapter extends BaseRecyclerAdapter<NGO, RecyclerView.ViewHolder> {
    /**
     * Shared by all NGOSAdapter instances; the constructor resets it to true.
     */
    private static boolean isClickable;

    public NGOSAdapter(@NonNull Context context, @NonNull NGO[] ngos) {
        super(context, ngos);
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ngos_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NGO item = getItem(position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).update(item);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LottieImageView imgType;

        ViewHolder(View view) {
            super(view);

            imgType = view.findViewById(R.id.img_type);

            view.setOnClickListener(this);
        }

        protected void update(NGO ngo) {
            updateImage(ngo);
        }

        private void updateImage(NGO ngo) {
            String url = ngo.getImage();

            // With no URL, imgType is not updated, so a recycled holder can keep the image of the
            // NGO it showed before.
            if (url == null) {
                AppLog.w(TAG, "Error occurred when get the ngo image.");
                return;
            }

            imgType.download(url);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            NGO item = getItem(position);

            // The flag is cleared before the asynchronous request starts and is set again only in
            // its callback.
            if (isClickable && item != null) {
                isClickable = false;
                pushDetails(item);
            }
        }

        private void pushDetails(final NGO ngo) {
            final MainActivity activity = (MainActivity) context;
            // getCause must not return null, because its id is read for the request below.
            final Cause cause = ngo.getCause();

            AppLoader.start(context);
            NGOService.shared.getDetails(ngo.getId(), cause.getId(), new ServiceCallback<Cause>() {
                @Override
                public void onResponse(Exception exception, Cause result) {
                    AppLoader.stop();

                    // Falls back to the cause already attached to the NGO when there is an
                    // exception or no result.
                    Cause causeDetails = exception != null || result == null ? cause : result;
                    activity.startFragment(CauseFragment.newInstance(ngo, causeDetails), true, AppConstants.Transition.SLIDE);
                    // This is the only place after a tap where taps are re-enabled, so they stay
                    // blocked until the service responds.
                    isClickable = true;
                }
            });


        }
    }
}
