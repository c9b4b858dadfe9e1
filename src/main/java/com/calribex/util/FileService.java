package com.calribex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in the SDK's folder ("xmwan") in the app's private storage, where other apps cannot
 * read them (the saved accounts and passwords live there).
 */
public class FileService {
    private final Context context;

    public FileService(Context context) {
        this.context = context;
    }

    private File file(String fileName) {
        return new File(new File(context.getFilesDir(), "xmwan"), fileName);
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
