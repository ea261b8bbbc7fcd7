/*
 * Manages one app folder for upgrade files, copies of files opened with the app, and log files.
 * The folder resolves against the app's external files directory, or internal files when that is
 * unavailable. loadingFile lists upgrade files by suffix. uriToFile copies shared content into the
 * folder under its display name. The two log generators turn lines into a timestamped text file on
 * a background thread, then tell the registered FileCallback. One instance is kept per application
 * context, so the callback set on it is the one the log writers use.
 */
package com.galnodor.ota.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.galnodor.otalib.model.PhyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The upgrade folder ("OTA" in the app's external files directory) holds the upgrade files, the
 * files opened with the app and the saved logs.
 */
public class FileUtil {
    private static final String FOLDER = "OTA";
    private static final String[] UPGRADE_SUFFIXES = {".hex", ".hex16", ".hexe16", ".bin"};
    /**
     * Shared instance; getInstance rebuilds it when the application context differs, which also
     * drops any callback set on the old one.
     */
    private static FileUtil instance;
    private final Context context;
    private FileCallback fileCallback;

    private FileUtil(Context context) {
        this.context = context;
    }

    public static FileUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FileUtil(app);
        }
        return instance;
    }

    private static File getFolder(Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable; the folder then
        // lives under internal storage instead.
        File root = context.getExternalFilesDir(null);
        return new File(root != null ? root : context.getFilesDir(), FOLDER);
    }

    public File createFolder() {
        File folder = getFolder(context);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The upgrade files in the folder (.hex, .hex16, .hexe16, .bin, .hexe16.bin), by name.
     */
    public static List<File> loadingFile(Context context) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet or is not a directory, which
        // yields an empty list.
        File[] files = getFolder(context).listFiles();
        if (files == null) {
            return list;
        }
        // File ordering compares path names, and every entry shares the folder path, so this sorts
        // by file name.
        Arrays.sort(files);
        for (File file : files) {
            // Lower-casing makes "FW.HEX" match. ".hexe16.bin" needs no entry of its own because
            // ".bin" already matches it.
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String suffix : UPGRADE_SUFFIXES) {
                // Directories are skipped even when their names end in an upgrade suffix.
                if (file.isFile() && name.endsWith(suffix)) {
                    list.add(file);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Copies a file opened with the app into the folder under its own name. Returns the copy's
     * path, or null for a null Uri or when the copy fails.
     */
    public String uriToFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file of the same name already in the folder is overwritten.
        File file = new File(createFolder(), getFileName(uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KiB chunks until read returns -1 at end of stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getFileName(Uri uri) {
        String name = null;
        // Only content: URIs are queried for a display name; file: and other schemes fall back to
        // the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (name == null) {
            // Used when there is neither a display name nor a path segment.
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "shared_file";
        }
        // A path segment may still hold separators ("primary:Download/a.hex").
        return new File(name).getName();
    }

    public void generateUpgradeLogFile(List<PhyLog> logs) {
        List<String> lines = new ArrayList<>();
        for (PhyLog log : logs) {
            // Each line is the log type's string form, then ": ", then the log text.
            lines.add(log.getLogType() + ": " + log.getLog());
        }
        writeLogFile("upgrade_log_", lines);
    }

    public void generateTestLogFile(List<String> logs) {
        // The copy is taken on the caller's thread, so later changes to the caller's list do not
        // reach the background write.
        writeLogFile("test_log_", new ArrayList<>(logs));
    }

    private void writeLogFile(String prefix, List<String> lines) {
        // A millisecond timestamp keeps names distinct even for several files written within one
        // second.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        File file = new File(createFolder(), prefix + time + ".txt");
        // The write runs on a new thread, so this method returns before the file exists. The
        // callback then fires on that background thread, not the main thread.
        new Thread(() -> {
            try (Writer writer = new FileWriter(file)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write skips the callback, so callers hear only about files written
                // completely.
                return;
            }
            // The callback is read when the write ends, so one set or cleared meanwhile is the one
            // that counts.
            if (fileCallback != null) {
                fileCallback.generateFileSuccess(file);
            }
        }).start();
    }

    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public interface FileCallback {
        void generateFileSuccess(File file);
    }
}
