package com.example.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/*
 * 功能：打开已保存的文件
 * */
public class FileLoadingDialog {

    /**
     * Opens the saved spreadsheet at path in a viewer app, on the main thread since a download
     * thread calls it. Without a viewer that takes the file, a toast tells where it is saved.
     */
    public static void OpenFile(Activity act, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.runOnUiThread(() -> {
            try {
                act.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(act, "文件已保存至" + path, Toast.LENGTH_LONG).show();
            }
        });
    }
}
