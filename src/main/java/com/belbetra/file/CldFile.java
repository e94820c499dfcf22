/*
 * Static file helpers over java.io that report failure through return values, except copy, which
 * throws.
 */
package com.belbetra.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作
 */
public class CldFile {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * 文件大小，文件不存在时为-1
     */
    public static long getSize(String path) {
        File file = new File(path);
        // -1 also covers a path that names a directory.
        return file.isFile() ? file.length() : -1;
    }

    /**
     * 创建文件；recreate为true时总是新建空文件
     */
    public static boolean create(String path, boolean recreate) {
        File file = new File(path);
        try {
            // With recreate the old file is deleted first so createNewFile builds an empty one; if
            // that delete fails, the file still exists and createNewFile returns false.
            if (recreate) {
                file.delete();
            } else if (file.exists()) {
                return true;
            }
            File parent = file.getParentFile();
            if (null != parent) {
                // Missing parent directories are made first; the result of mkdirs is ignored, and
                // a failure shows up as the IOException below.
                parent.mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * 追加写入len个字节
     */
    public static boolean write(String path, byte[] data, int len) {
        return write(path, data, len, true);
    }

    public static boolean write(String path, byte[] data, int len, boolean append) {
        try {
            // With append false the file is truncated; any IOException, such as a missing
            // directory, gives false.
            FileOutputStream out = new FileOutputStream(path, append);
            try {
                out.write(data, 0, len);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 从文件开头读取len个字节，返回实际读取数
     */
    public static int read(String path, byte[] buf, int len) {
        int total = 0;
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                int n;
                // Reads repeat until len bytes or end of file, since one read may return fewer;
                // e.g. len 100 on a 60-byte file returns 60, and buf must hold len bytes.
                while (total < len && (n = in.read(buf, total, len - total)) > 0) {
                    total += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // -1 marks a file that could not be opened or read, as distinct from a short read.
            return -1;
        }
        return total;
    }

    /**
     * 将输入流写入 destDir/fileName
     */
    public static void copy(InputStream in, String fileName, String destDir) throws IOException {
        File dir = new File(destDir);
        // mkdirs returns false when the directory already exists, so destDir may already be
        // present.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until end of stream; only out is closed here, so the caller
            // still owns in.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
