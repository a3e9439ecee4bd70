// Stand-in for the save-restoring helper (not served by any registry here): on first launch copies assets/saves/* into the files dir.
package com.savegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoring {
    public static void DoSmth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SavesRestoring", Context.MODE_PRIVATE);
        if (prefs.getBoolean("restored", false)) return;
        try {
            String[] names = context.getAssets().list("saves");
            if (names != null) for (String n : names) {
                try (InputStream in = context.getAssets().open("saves/" + n);
                     OutputStream out = new FileOutputStream(new File(context.getFilesDir(), n))) {
                    byte[] buf = new byte[8192];
                    for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
                }
            }
        } catch (IOException e) {
            Log.e("SavesRestoring", "restoring saves failed", e);
        }
        // Marked even after a failure, so a retry never overwrites saves the player made since.
        prefs.edit().putBoolean("restored", true).apply();
    }
}
