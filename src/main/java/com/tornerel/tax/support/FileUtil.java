/*
 * Writes a string as UTF-8 to a named file in a directory, appending or overwriting per the flag;
 * finally closes the stream even when writing fails.
 */
package com.tornerel.tax.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    public static void writeFile(String content, File dir, String name, boolean append) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name), append);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
