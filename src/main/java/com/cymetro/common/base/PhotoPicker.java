/*
 * Runs a gallery pick, and optionally a square crop, inside a view-less fragment that show adds to
 * the host activity. onCreate launches the picker. onActivityResult copies the chosen image to
 * photo/photo.jpg in the cache, then either delivers that file or starts the crop screen, whose
 * returned bitmap overwrites the same file before delivery. Every path that finishes goes through
 * close, which removes the fragment.
 */
package com.cymetro.common.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.cymetro.common.task.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the gallery, optionally cropped to a square, and hands the
 * picture file (photo/photo.jpg in the cache) to the activity, which implements PhotoCallback.
 * It runs as a view-less fragment so it receives the pick result itself.
 */
public class PhotoPicker extends Fragment {

    public interface PhotoCallback {
        void onPhotoPicked(File file);
    }

    private static final String TAG = "PhotoPicker";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;
    private static final int CROP_SIZE = 300;

    /**
     * The crop flag travels in the fragment arguments, so it survives recreation; the fragment has
     * no view and is added under TAG.
     */
    public static void show(Activity activity, boolean crop) {
        PhotoPicker picker = new PhotoPicker();
        Bundle args = new Bundle();
        args.putBoolean("crop", crop);
        picker.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(picker, TAG).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the pick is still pending, and launching it
        // again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every pick writes to this same file, so each result overwrites the previous photo.
        File file = new File(FileUtils.getCacheFile("photo"), "photo.jpg");
        try {
            // A cancelled pick or crop, or one that returns no reply data, removes the fragment
            // without calling back.
            if (resultCode != Activity.RESULT_OK || data == null) {
                close();
            } else if (requestCode == REQUEST_PICK) {
                // The copy comes before cropping, so the file already holds the full picture if
                // crop falls back to delivering it.
                copy(data.getData(), file);
                if (getArguments().getBoolean("crop")) {
                    crop(data.getData(), file);
                } else {
                    deliver(file);
                }
            } else {
                // The crop reply carries the picture itself (return-data), requested at 300 by 300
                // pixels; it is written as JPEG quality 90 over the copied original.
                Bitmap bitmap = data.getParcelableExtra("data");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                deliver(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    /** Without a crop screen on the device the picture goes uncropped. */
    private void crop(Uri uri, File picked) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", CROP_SIZE).putExtra("outputY", CROP_SIZE).putExtra("return-data", true);
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            deliver(picked);
        }
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The host activity must implement PhotoCallback or this cast throws; the callback runs before
     * the fragment is removed.
     */
    private void deliver(File file) {
        ((PhotoCallback) getActivity()).onPhotoPicked(file);
        close();
    }

    private void close() {
        // Allows state loss because a result can arrive after the activity has saved its state,
        // when a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
