package es.meltador.recipes.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded pictures in a folder of the app's private storage, under their file name.
 */
public class ResourceManager {

    /**
     * The bitmap stored under folder/filename, or null when there is none.
     */
    public static Bitmap getStoredImage(Context context, String folder, String filename) {
        File file = new File(context.getDir(folder, Context.MODE_PRIVATE), filename);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Stores bitmap under folder/filename; a null bitmap (a failed download) stores nothing.
     */
    public static void storeImage(Bitmap bitmap, Context context, String folder, String filename) {
        if (bitmap == null) {
            return;
        }
        File file = new File(context.getDir(folder, Context.MODE_PRIVATE), filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ResourceManager", e.toString());
        }
    }
}
