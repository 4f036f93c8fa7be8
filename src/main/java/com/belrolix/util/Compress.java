/*
 * zip() streams each input file through one shared 8 KB buffer into a new archive at zipPath,
 * replacing any existing file there. Any exception is only printed, and the archive keeps whatever
 * entries were written before it.
 */
package com.belrolix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive holding the given files, each under its base name.
 */
public class Compress {

    private String[] files;
    private String zipPath;

    public Compress(String[] files, String zipPath) {
        this.files = files;
        this.zipPath = zipPath;
    }

    public void zip() {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    // Only the base name is kept, so /a/x.txt and /b/x.txt collide. putNextEntry
                    // throws on the duplicate, which ends the whole loop.
                    out.putNextEntry(new ZipEntry(new File(file).getName()));
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.closeEntry();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
