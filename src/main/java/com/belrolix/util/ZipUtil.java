package com.belrolix.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the single file of a zip archive into a folder under a given name.
 */
public class ZipUtil {

    private String destDir;

    /**
     * @param destDir carpeta destino, terminada en "/"
     */
    public ZipUtil(String destDir) {
        this.destDir = destDir;
    }

    /**
     * Writes the first file entry of zipPath (folders are skipped) to destDir + outName.
     *
     * @return true on success, false if the archive has no file or anything fails
     */
    public boolean uncompress(String zipPath, String outName) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry = zin.getNextEntry();
            while (entry != null && entry.isDirectory()) {
                entry = zin.getNextEntry();
            }
            if (entry == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(destDir + outName)) {
                copy(zin, out);
            }
            zin.closeEntry();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
