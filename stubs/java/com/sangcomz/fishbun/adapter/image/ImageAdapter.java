/*
 * Working replacement of the FishBun image picker (com.sangcomz.fishbun), written from the app's calls.
 * How the picker loads an image into a view: a thumbnail and a detail view.
 */
package com.sangcomz.fishbun.adapter.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {

    void loadImage(Context context, ImageView imageView, Uri imageUri);

    void loadDetailImage(Context context, ImageView imageView, Uri imageUri);
}
