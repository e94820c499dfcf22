/*
 * Tests whether dir holds a regular file with that name; a subdirectory with the same name gives
 * false.
 */
package com.belbetra.file;

import java.io.File;

/**
 * 目录操作
 */
public class CldDirectory {

    /**
     * 目录中是否有名为name的文件
     */
    public static boolean findFileInDirectory(File dir, String name) {
        return new File(dir, name).isFile();
    }
}
