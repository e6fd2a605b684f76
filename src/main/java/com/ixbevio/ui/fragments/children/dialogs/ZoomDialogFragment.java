/*
 * Shows a bitmap from the arguments in a full-screen dialog, with an animated zoom from a source
 * view and optional close and download buttons. The newInstance factories pack the image, a file
 * name and a ZoomCallback into the arguments. transition() records the source view before the
 * dialog is shown, and onCreateView starts the enter animation. setup runs setupVariables,
 * setupImage and then setupActions, so the callback runs last and can change the scale type and
 * which buttons are enabled. The enter animation fades in the enabled buttons and the exit
 * animation fades them out, while download saves the image as a JPEG in the public Pictures
 * folder.
 */
package com.ixbevio.ui.fragments.children.dialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixbevio.R;
import com.ixbevio.ui.fragments.parents.BaseDialogFragment;
import com.ixbevio.ui.fragments.parents.callbacks.BaseDialogCallback;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;
import com.ixbevio.utils.lib.transitions.fragment.ExitFragmentTransition;
import com.ixbevio.utils.lib.transitions.fragment.FragmentTransition;
import com.ixbevio.utils.lib.transitions.fragment.FragmentTransitionLauncher;

import java.io.File;
import java.io.FileOutputStream;

public class ZoomDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys for the bitmap and the base file name used by download; ARG_CALLBACK comes
     * from the base class.
     */
    protected static final transient String ARG_IMAGE = "ARG_IMAGE";
    protected static final transient String ARG_IMAGE_NAME = "ARG_IMAGE_NAME";

    protected ImageView imgZoom;
    protected ImageView imgClose;
    protected ImageView imgDownload;

    /**
     * Set in onCreateView and used by close() to run the exit animation.
     */
    protected ExitFragmentTransition transitionManager;

    public static ZoomDialogFragment newInstance(Bitmap image, ZoomCallback callback) {
        // The default name is the decimal millisecond clock: a reading of 123456 saves as
        // "123456.jpeg", so two instances made in the same millisecond share a file name.
        return newInstance(image, String.valueOf(System.currentTimeMillis()), callback);
    }

    public static ZoomDialogFragment newInstance(Bitmap image, String imageName, ZoomCallback callback) {
        ZoomDialogFragment fragment = new ZoomDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE, image);
        args.putString(ARG_IMAGE_NAME, imageName);
        // The callback travels as a Serializable and is read back in setupActions.
        args.putSerializable(ARG_CALLBACK, callback);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, so the window is only
        // resized when a dialog exists.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The enter transition runs for 300 ms onto img_zoom, and savedInstanceState is passed
        // through to start; its end listener fades in the buttons.
        transitionManager = FragmentTransition.with(this)
                .duration(300)
                .to(view.findViewById(R.id.img_zoom))
                .enterListener(getZoomEnterAnimatorListener())
                .start(savedInstanceState);
        // The exit listener fades the buttons out, and the runnable handed to startExitListening
        // calls dismiss().
        transitionManager.exitListener(getZoomExitAnimatorListener())
                .startExitListening(new ZoomDialogExitListening());

        return view;
    }

    public ZoomDialogFragment transition(Context context, View in, Bitmap image) {
        // Call this before the dialog is shown, because the launcher needs the source view and
        // bitmap to animate from.
        FragmentTransitionLauncher.with(context).from(in).image(image).prepare(this);
        return this;
    }

    /**
     * Left empty so that no dialog animation is applied here; the visible motion comes from the
     * fragment transition.
     */
    @Override
    protected void animate(Dialog dialog) {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog_zoom;
    }

    @Override
    protected void setup() {
        setupVariables();
        setupImage();
        setupActions();
    }

    protected void setupVariables() {
        View view = getView();
        imgZoom = view.findViewById(R.id.img_zoom);
        imgClose = view.findViewById(R.id.img_close);
        imgDownload = view.findViewById(R.id.img_download);
    }

    protected void setupImage() {
        // The default is CENTER_CROP, which the callback can replace through
        // setupImage(ScaleType).
        imgZoom.setImageBitmap((Bitmap) getArguments().getParcelable(ARG_IMAGE));
        imgZoom.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both buttons start GONE; the enter animation's end shows only those still enabled.
        imgClose.setVisibility(View.GONE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.disabled(imgClose);
                close();
            }
        });
        imgDownload.setVisibility(View.GONE);
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.disabled(imgDownload);
                download();
            }
        });
    }

    protected void setupActions() {
        // The callback may be null, and then the defaults from setupImage stay in place.
        callback = (ZoomCallback) getArguments().get(ARG_CALLBACK);
        if (callback != null) {
            ((ZoomCallback) callback).onSetupImage(this);
        }
    }

    /**
     * Meant to be called from ZoomCallback.onSetupImage, which runs after imgZoom is bound.
     */
    public void setupImage(ImageView.ScaleType scaleType) {
        imgZoom.setScaleType(scaleType);
    }

    public void setupActionClose(boolean enabled) {
        // A disabled button is never faded in by ZoomEnterAnimatorListener, so it stays GONE.
        imgClose.setEnabled(enabled);
    }

    public void setupActionDownload(boolean enabled) {
        imgDownload.setEnabled(enabled);
    }

    protected void close() {
        transitionManager.exit();
    }

    protected void download() {
        final Context context = getContext();

        // The target is Pictures/<app_name>/<name>.jpeg; for example, the name "123456" gives
        // Pictures/<app_name>/123456.jpeg.
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + ResourcesUtils.getString(context, R.string.app_name));
        final File file = new File(folder + File.separator + getArguments().getString(ARG_IMAGE_NAME) + ".jpeg");

        // An existing file is never overwritten; the user gets a toast and no task is started.
        if (file.exists()) {
            DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.zoom_download_already_exists));
        } else {
            new AsyncTask<Void, Integer, Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Saves once, unless the task is cancelled first; a failed write ends the save
                    // as failed.
                    while (!isCancelled()) {
                        try {
                            // An exception here, such as an interrupt of the sleep, makes the loop
                            // try again instead of failing.
                            Thread.sleep(1);
                            if (!folder.exists() && !folder.mkdirs()) {
                                return false;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                        FileOutputStream out = null;
                        try {
                            // The saved image is captured from imgZoom through ImageUtils, not
                            // taken from the ARG_IMAGE bitmap, and it is written at JPEG quality
                            // 100.
                            Bitmap image = ImageUtils.getBitmapFromView(imgZoom);
                            out = new FileOutputStream(file);
                            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            DialogUtils.toast(context,
                                    ResourcesUtils.getString(context, R.string.zoom_download_success));
                            return true;
                        } catch (Exception e) {
                            return false;
                        } finally {
                            // A failure to close is ignored because the result has already been
                            // decided.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                    return false;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // AsyncTask calls onCancelled instead of onPostExecute, so the partly written
                    // file is removed here and the error toast is shown.
                    if (file != null) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                    DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.zoom_download_error));
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // The media scanner broadcast makes the new file visible to gallery apps.
                        context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.fromFile(file)));
                    } else {
                        DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.zoom_download_error), Toast.LENGTH_LONG);
                    }
                }
            }.execute();
        }
    }

    protected Animator.AnimatorListener getZoomEnterAnimatorListener() {
        return new ZoomEnterAnimatorListener();
    }

    protected Animator.AnimatorListener getZoomExitAnimatorListener() {
        return new ZoomExitAnimatorListener();
    }

    /**
     * Hook for callers: onSetupImage does nothing by default, and subclasses override it to call
     * setupImage(ScaleType), setupActionClose or setupActionDownload.
     */
    public static class ZoomCallback extends BaseDialogCallback {

        public ZoomCallback(FragmentManager fm) {
            super(fm);
        }

        public void onSetupImage(ZoomDialogFragment fragment) {
        }
    }

    public class ZoomDialogExitListening implements Runnable {

        @Override
        public void run() {
            dismiss();
        }
    }

    protected class ZoomEnterAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Each button appears over 500 ms only if it is enabled when the zoom-in finishes.
            if (imgClose.isEnabled()) {
                ViewUtils.appear(imgClose, 500);
            }
            if (imgDownload.isEnabled()) {
                ViewUtils.appear(imgDownload, 500);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    protected class ZoomExitAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            // isShown is false for the GONE buttons, so only visible buttons fade out, over 200
            // ms.
            if (imgClose.isShown()) {
                ViewUtils.disappear(imgClose, 200);
            }
            if (imgDownload.isShown()) {
                ViewUtils.disappear(imgDownload, 200);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}
