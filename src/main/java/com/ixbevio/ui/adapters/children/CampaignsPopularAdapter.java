/*
 * Lists popular campaigns as image tiles and shows a zoom dialog for the tapped tile. Binding
 * prefers the thumbnail, but falls back to the full image when there is no thumbnail or when the
 * thumbnail load gives an error or no bitmap. Tapping starts a loading indicator and fetches the
 * full image. If a bitmap arrives, it sets the campaign liked and opens CampaignZoomDialogFragment
 * with close and download actions. The static isClickable flag lets only one zoom run at a time,
 * and is cleared on an accepted tap and set again on a null bitmap or a dismissal.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.dialogs.CampaignZoomDialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.ZoomDialogFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.ImageUtils;

public class CampaignsPopularAdapter extends BaseRecyclerAdapter<Campaign, CampaignsPopularAdapter.ViewHolder> {

    /**
     * One flag for the whole class, shared by every instance; true lets the next tap start a zoom.
     */
    public static boolean isClickable;

    public CampaignsPopularAdapter(@NonNull Context context, @NonNull Campaign[] array) {
        super(context, array);

        // Resetting in the constructor makes each new adapter start with taps allowed.
        isClickable = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_campaigns_likes_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        updateImage(holder, getItem(position));
    }

    private void updateImage(final ViewHolder holder, final Campaign item) {
        String imgThumbnail = item.getImageThumbnail();
        // Unlike the thumbnail path, this full-image request carries no callback, so its result is
        // not checked.
        if (imgThumbnail == null) {
            AppLog.w(TAG, "Error occurred when get the campaign image.");
            // The full image replaces the one a recycled holder still shows.
            holder.imgCampaign.download(item.getImage());
            return;
        }

        holder.imgCampaign.download(imgThumbnail, new ImageUtils.ImageCallback() {
            @Override
            public void onImage(Throwable error, Bitmap bitmap) {
                // A failure is either a reported error or a missing bitmap; both lead to one
                // full-image request, with no further fallback.
                if (error != null || bitmap == null) {
                    AppLog.e(TAG, "Error occurred when get the campaign image thumbnail", error);

                    holder.imgCampaign.download(item.getImage());
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LottieImageView imgCampaign;

        ViewHolder(View itemView) {
            super(itemView);

            imgCampaign = itemView.findViewById(R.id.img_campaign);
            imgCampaign.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Campaign item = getItem(getAdapterPosition());

            // Clearing the flag before the download makes the second of two quick taps a no-op.
            // Example: first tap sets it false, second is ignored, and a null bitmap or closing
            // the dialog restores it to true.
            if (isClickable && item != null) {
                isClickable = false;

                this.zoom(view, item);
            }
        }

        private void zoom(final View view, final Campaign item) {
            AppLoader.start(context);

            ImageUtils.download(context, item.getImage(), new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable error, Bitmap bitmap) {
                    // The loader is stopped before any branch, so it is never left running.
                    AppLoader.stop();

                    // An error with a non-null bitmap still proceeds to the dialog. Restoring the
                    // flag on a null bitmap is required, or taps would stay locked.
                    if (bitmap == null) {
                        isClickable = true;
                        return;
                    }

                    showZoomDialog(view, item, bitmap);
                }
            });
        }

        private void showZoomDialog(final View view, final Campaign item, final Bitmap bitmap) {
            // The context must be an AppCompatActivity, or this cast throws ClassCastException.
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

            item.setLiked(true); // Force to set the Like

            // The dialog gets a ZoomDialogCallback bound to this fragment manager, and it is shown
            // under the tag "dialog".
            CampaignZoomDialogFragment.newInstance(bitmap, item, CampaignZoomDialogFragment.Origin.Favorite, new ZoomDialogCallback(fragmentManager))
                    .transition(context, view, bitmap).show(fragmentManager.beginTransaction(), "dialog");
        }
    }


    /**
     * Releases the adapter's static tap lock when the zoom dialog goes away, and turns on its
     * close and download actions.
     */
    private final class ZoomDialogCallback extends ZoomDialogFragment.ZoomCallback {

        public ZoomDialogCallback(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void onSetupImage(ZoomDialogFragment fragment) {
            super.onSetupImage(fragment);

            // Set after the base setup call, so these settings are applied last.
            fragment.setupActionClose(true);
            fragment.setupActionDownload(true);
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();

            // This closes the lock cycle started in onClick; without it the tiles would stay inert
            // after one zoom.
            isClickable = true;
        }
    }
}
