package com.midatec.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies that log a failure instead of throwing.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    /**
     * Copies source to target (note the order: target first), making target's folder.
     */
    public static boolean copyTo(File target, File source) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            CLog.e("copy " + source + " to " + target + " failed: " + e);
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                CLog.e(e.toString());
            }
        }
    }
}
