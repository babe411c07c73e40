package example;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Android host's part of an installed app that Robolectric leaves out: an APK path and a native
 * library folder, which the SDK's start-up (SoLoader) reads.
 */
public final class InstalledApp {
    private InstalledApp() {}

    public static void lay(Application app) throws IOException {
        ApplicationInfo info = app.getApplicationInfo();
        File apk = new File(info.dataDir, "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
        }
        File lib = new File(info.dataDir, "lib");
        lib.mkdirs();
        info.sourceDir = apk.getPath();
        info.nativeLibraryDir = lib.getPath();
    }
}
