/*
 * Holds file helpers: quiet closing, releasing mixed resources, whole-file copy and whole-file
 * read. Copy and read open buffered streams, swallow I/O exceptions after printing them, and
 * report failure through a false result or an empty array. Both close their streams in finally
 * through closeQuietly.
 */
package com.cymetro.mondeerscale.util;

import android.app.Dialog;
import android.os.AsyncTask;

import com.cymetro.common.task.AsyncTaskBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument is ignored; an IOException from close is printed, not rethrown.
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表中的对象不同的处理方式：
     * <ol><li>若是任务，则取消</li>
     * <li>若可关闭，则关闭</li>
     * <li>若是对话框，则关闭对话框</li></ol>
     *
     * @param list 要释放的对象，可含 null
     */
    public static void releaseResources(Object... list) {
        // Only the first matching branch runs for each element, so an object that is both an
        // AsyncTaskBase and Closeable is cancelled, not closed. Objects matching no branch are
        // ignored.
        for (Object o : list) {
            if (o != null) {
                if (o instanceof AsyncTaskBase) {
                    ((AsyncTaskBase) o).cancel(true);
                } else if (o instanceof Closeable) {
                    try {
                        ((Closeable) o).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (o instanceof Dialog) {
                    ((Dialog) o).dismiss();
                } else if (o instanceof AsyncTask) {
                    ((AsyncTask) o).cancel(true);
                }
            }
        }

    }

    public static boolean ensureParentDirExists(File file) {
        // The file must have a parent path. mkdirs runs only when the parent is missing.
        return file.getParentFile().exists() || file.getParentFile().mkdirs();
    }

    public static boolean copyFile(File inFile, File outFile) {
        // A missing source or an uncreatable target directory throws; I/O errors during the copy
        // return false.
        if (!inFile.exists()) throw new RuntimeException("inFile不存在：" + inFile.getAbsolutePath());
        if (!ensureParentDirExists(outFile))
            throw new RuntimeException("创建outFile的父目录失败：" + outFile.getAbsolutePath());
        boolean ok = false;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(inFile));
            output = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // Set only after the loop reads to end of stream, so any read or write exception
            // leaves the result false.
            ok = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
        return ok;
    }

    public static byte[] readFileBytes(File file) {
        byte[] buffer = new byte[0];
        if (file != null) {
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(file));
                // available() is taken as the file size. The single read must return exactly that
                // many bytes, or an empty array is returned.
                int len = input.available();
                byte[] bytes = new byte[len];
                if (len == input.read(bytes)) {
                    return bytes;
                } else {
                    return new byte[0];
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(input);
            }
        }
        // Reached for a null file or after an exception; callers get an empty array in both cases.
        return buffer;
    }
}
