package com.calribex.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in the SDK's folder on external storage ("xmwan"), shared by the games that use the
 * SDK (the saved accounts live there).
 */
public class FileService {

    public FileService(Context context) {
    }

    private static File file(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), "xmwan"), fileName);
    }

    /** Writes content (UTF-8) over fileName; a failure is logged. */
    public void saveToSDCard(String fileName, String content) {
        File f = file(fileName);
        f.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(f);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The content of fileName, or null when it cannot be read. */
    public String readFromSDCard(String fileName) {
        try {
            return read(new FileInputStream(file(fileName)));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
