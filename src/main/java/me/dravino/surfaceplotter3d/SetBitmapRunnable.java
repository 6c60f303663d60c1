/*
 * Holds a bitmap and passes it to MainActivity.setBitmap when run, so that the call can be posted
 * as a Runnable.
 */
package me.dravino.surfaceplotter3d;

import android.graphics.Bitmap;

public class SetBitmapRunnable implements Runnable {
    private final MainActivity mainActivity;
    private final Bitmap bitmap;

    public SetBitmapRunnable(MainActivity mainActivity, Bitmap bitmap) {
        this.mainActivity = mainActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        mainActivity.setBitmap(bitmap);
    }
}
