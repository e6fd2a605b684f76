/*
 * Working replacement of the FishBun image picker (com.sangcomz.fishbun), written from the app's calls.
 * startAlbum() starts PickerActivity for a result with the request code given; the picker lets the user choose
 * images with the system's content picker and hands them back to the calling fragment's onActivityResult as
 * RESULT_OK with an ArrayList<Uri> extra "intent_path" (at most the max count), or RESULT_CANCELED.
 * The image adapter and the look options (colors, titles, span counts, album button, camera, gif filter) are
 * taken but not used: the system picker shows the images in its own way.
 */
package com.sangcomz.fishbun;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {

    public static final String INTENT_PATH = "intent_path";

    private final Fragment mFragment;
    private int mMaxCount = 10;
    private int mMinCount = 1;
    private int mRequestCode = 27;
    private String mTextOnNothingSelected;

    private FishBun(Fragment fragment) {
        mFragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBun setImageAdapter(ImageAdapter imageAdapter) {
        return this;
    }

    public FishBun setMaxCount(int count) {
        mMaxCount = count;
        return this;
    }

    public FishBun setMinCount(int count) {
        mMinCount = count;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public FishBun setActionBarTitleColor(int actionBarTitleColor) {
        return this;
    }

    public FishBun setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean isButton) {
        return this;
    }

    public FishBun setCamera(boolean isCamera) {
        return this;
    }

    public FishBun exceptGif(boolean isExcept) {
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean isAutomaticClose) {
        return this;
    }

    public FishBun setAllViewTitle(String allViewTitle) {
        return this;
    }

    public FishBun setActionBarTitle(String actionBarTitle) {
        return this;
    }

    public FishBun textOnNothingSelected(String message) {
        mTextOnNothingSelected = message;
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(mFragment.getContext(), PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MAX_COUNT, mMaxCount);
        intent.putExtra(PickerActivity.EXTRA_MIN_COUNT, mMinCount);
        intent.putExtra(PickerActivity.EXTRA_NOTHING_SELECTED, mTextOnNothingSelected);
        mFragment.startActivityForResult(intent, mRequestCode);
    }
}
