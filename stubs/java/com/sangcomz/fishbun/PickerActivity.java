/*
 * Working replacement of the FishBun image picker (com.sangcomz.fishbun), written from the app's calls.
 * The picker screen that FishBun.startAlbum() starts. It has no view of its own: it asks the system's content
 * picker for images (ACTION_GET_CONTENT, image/*, several when the max count is above 1) and finishes with
 * RESULT_OK and an ArrayList<Uri> extra "intent_path" holding the chosen images (at most the max count).
 * Fewer images than the min count finish it with RESULT_CANCELED; when the system picker returned OK but with
 * too few images, the "nothing selected" text is shown as a Toast.
 */
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class PickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "fishbun.max_count";
    static final String EXTRA_MIN_COUNT = "fishbun.min_count";
    static final String EXTRA_NOTHING_SELECTED = "fishbun.nothing_selected";
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        ArrayList<Uri> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                    if (clip.getItemAt(i).getUri() != null) paths.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                paths.add(data.getData());
            }
        }

        if (paths.isEmpty() || paths.size() < getIntent().getIntExtra(EXTRA_MIN_COUNT, 1)) {
            String message = getIntent().getStringExtra(EXTRA_NOTHING_SELECTED);
            if (resultCode == RESULT_OK && message != null) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, paths));
        }
        finish();
    }
}
