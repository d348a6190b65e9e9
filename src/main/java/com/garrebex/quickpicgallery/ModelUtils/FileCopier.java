package com.garrebex.quickpicgallery.ModelUtils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies one file's bytes to another path; close releases the streams of the last copy.
 */
public class FileCopier {
    private final Context context;
    private FileInputStream in;
    private FileOutputStream out;

    public FileCopier(Context context) {
        this.context = context;
    }

    public void copy(String from, String to) throws IOException {
        close();
        in = new FileInputStream(from);
        out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
