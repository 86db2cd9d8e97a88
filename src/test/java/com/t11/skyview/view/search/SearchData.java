package com.t11.skyview.view.search;

import android.content.Context;

import com.t11.skyview.MainActivity;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the app's SkyView.db where the install step puts it and opens it, as the start does. */
public final class SearchData {
    private SearchData() {
    }

    public static Context install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity.appContext = context;
        MainActivity.APPLICATION_CONTEXT = context;
        File dir = new File(context.getFilesDir(), "dataFiles");
        dir.mkdirs();
        try (InputStream in = context.getAssets().open("dataFiles/SkyView.db")) {
            Files.copy(in, new File(dir, "SkyView.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DBAccess.getInstance().init(context);
        SceneViewController.getInstance().clearSelection();
        return context;
    }
}
