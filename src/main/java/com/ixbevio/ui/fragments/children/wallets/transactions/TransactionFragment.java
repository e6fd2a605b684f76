/*
 * Shows a single transaction as a ticket: description, date, id, amount, type letter and number,
 * with an image loaded by transaction type. onCreateView binds the views and reads the transaction
 * from the arguments, and setup then fills each part in turn. Only campaign transactions can be
 * zoomed. Tapping the image disables it and downloads a second image, which opens
 * CampaignZoomDialogFragment. The image is enabled again if that download fails or, through
 * ZoomDialogCallback, when the dialog is dismissed.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.fragments.children.dialogs.CampaignZoomDialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.ZoomDialogFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.TransactionUtils;
import com.ixbevio.utils.ViewUtils;

public class TransactionFragment extends BaseFragment {

    private static final transient String ARG_TRANSACTION = "ARG_TRANSACTION";

    private LottieImageView imgTransaction;
    private ImageView imgZoom;
    private TextView txtDescription;
    private TextView txtDate;
    private TextView txtId;
    private TextView txtAmount;
    private TextView txtType;
    private TextView txtNumber;
    private TextView txtEnd;

    /**
     * Read from the arguments in onCreateView; every setup step dereferences it, so newInstance
     * needs a non-null transaction.
     */
    private Transaction transaction;

    public static TransactionFragment newInstance(Transaction transaction) {
        final TransactionFragment fragment = new TransactionFragment();

        final Bundle args = new Bundle();
        args.putSerializable(ARG_TRANSACTION, transaction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transaction, container, false);

        imgTransaction = view.findViewById(R.id.img_transaction);

        imgZoom = view.findViewById(R.id.img_zoom);
        txtDescription = view.findViewById(R.id.txt_description);
        txtDate = view.findViewById(R.id.txt_date);
        txtId = view.findViewById(R.id.txt_id);
        txtAmount = view.findViewById(R.id.txt_amount);
        txtType = view.findViewById(R.id.txt_type);
        txtNumber = view.findViewById(R.id.txt_number);
        txtEnd = view.findViewById(R.id.txt_end);

        transaction = (Transaction) getArguments().getSerializable(ARG_TRANSACTION);

        return view;
    }

    @Override
    protected void setup() {
        // Each step only fills views bound in onCreateView, so setup must run after the view
        // exists.
        setTitle(R.string.transaction_ticket_title_transaction);

        setupDetails();
        setupImage();
        setupZoom();
        setupAmount();
        setupFooter();
    }

    private void setupDetails() {
        AppAppearence.apply(getContext(), txtDescription, TransactionUtils.getDescriptionByType(getContext(), transaction), AppAppearence.FONT_NORMAL);
        // Runs after the text is set, so it acts on the final description.
        AppAppearence.highlightWordsStartsWith(txtDescription);
        AppAppearence.apply(getContext(), txtDate, DateUtils.formatMedium(transaction.getDate()), AppAppearence.FONT_NORMAL);
        AppAppearence.apply(getContext(), txtId, transaction.getId().toString(), AppAppearence.FONT_NORMAL);
    }

    private void setupImage() {
        // Only non-campaign images are forced into a square of R.dimen.m12; campaign images keep
        // their layout size.
        if (!Transaction.Type.CAMPAIGNS.equals(transaction.getType())) {
            final ViewGroup.LayoutParams layoutParams = imgTransaction.getLayoutParams();
            layoutParams.width = ResourcesUtils.getDimensionSize(getContext(), R.dimen.m12);
            layoutParams.height = ResourcesUtils.getDimensionSize(getContext(), R.dimen.m12);
            imgTransaction.setLayoutParams(layoutParams);
        }

        // Downloads with the flag set to true, while zoomImage passes false, so the ticket and the
        // zoom dialog can load different images of the same transaction.
        imgTransaction.download(TransactionUtils.getImageByType(transaction, true), new ImageUtils.ImageCallback() {
            @Override
            public void onImage(Throwable error, Bitmap image) {
                // A failed download leaves the view unchanged; only a non-null bitmap is shown.
                if (image != null) {
                    // Only types other than BENEFITS, COUPONS and CAMPAIGNS are cropped to a
                    // circle; those three show the bitmap as downloaded.
                    if (!Transaction.Type.BENEFITS.equals(transaction.getType()) && !Transaction.Type.COUPONS.equals(transaction.getType()) && !Transaction.Type.CAMPAIGNS.equals(transaction.getType())) {
                        image = ImageUtils.toCircularBitmap(image);
                    }

                    imgTransaction.getImage().setImageBitmap(image);
                }
            }
        });
    }

    private void setupZoom() {
        // Zoom exists only for campaigns; for every other type the zoom icon is hidden and no
        // click listener is attached.
        if (!Transaction.Type.CAMPAIGNS.equals(transaction.getType())) {
            imgZoom.setVisibility(View.GONE);
        } else {
            imgZoom.setVisibility(View.VISIBLE);
            imgTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disabling the image first blocks repeated taps from opening several dialogs;
                    // it is enabled again when the download fails or the dialog closes.
                    ViewUtils.disabled(imgTransaction);
                    zoomImage();
                }
            });
        }
    }

    private void setupAmount() {
        AppAppearence.apply(getContext(), txtAmount, NumberUtils.formatBalance(transaction.getAmount()), 2);
    }

    private void setupFooter() {
        AppAppearence.apply(getContext(), txtType, TransactionUtils.getLetterTypeByType(getContext(), transaction.getType()), AppAppearence.FONT_NORMAL);
        AppAppearence.apply(getContext(), txtNumber, TransactionUtils.getNumber(transaction.getId()), AppAppearence.FONT_NORMAL);
        // No text is passed for txtEnd, unlike the other footer fields.
        AppAppearence.apply(getContext(), txtEnd, AppAppearence.FONT_NORMAL);
    }

    private void zoomImage() {
        final Context context = getContext();
        // The loader covers the full-size download and is stopped first in the callback, whatever
        // the outcome.
        AppLoader.start(context);

        ImageUtils.download(context, TransactionUtils.getImageByType(transaction, false), new ImageUtils.ImageCallback() {
            @Override
            public void onImage(final Throwable error, final Bitmap image) {
                AppLoader.stop();

                // On failure the image is enabled again so the user can retry; no error is shown.
                if (image == null) {
                    ViewUtils.enabled(imgTransaction);
                } else {
                    final FragmentManager manager = getFragmentManager();
                    // The dialog gets the downloaded bitmap, the transaction's campaign and the
                    // Ticket origin, animates out of imgTransaction, and is shown under the tag
                    // "dialog".
                    CampaignZoomDialogFragment.newInstance(image, transaction.getCampaign(), CampaignZoomDialogFragment.Origin.Ticket, new ZoomDialogCallback(manager)).transition(context, imgTransaction, image).show(manager.beginTransaction(), "dialog");
                }
            }
        });
    }

    /**
     * A non-static inner class, so it can reach imgTransaction of the enclosing fragment.
     */
    public final class ZoomDialogCallback extends ZoomDialogFragment.ZoomCallback {
        public ZoomDialogCallback(final FragmentManager manager) {
            super(manager);
        }

        @Override
        public void onSetupImage(final ZoomDialogFragment fragment) {
            super.onSetupImage(fragment);

            // The close and download actions are turned on after the base setup of the image.
            fragment.setupActionClose(true);
            fragment.setupActionDownload(true);
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();

            // Undoes the ViewUtils.disabled call made on tap, so every successful zoom is paired
            // with one re-enable.
            ViewUtils.enabled(imgTransaction);
        }
    }
}
