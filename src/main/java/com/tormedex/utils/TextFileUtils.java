/*
 * Reads a whole file in the given charset into a list, one element per line without line
 * terminators.
 */
package com.tormedex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 文本文件按行读
 */
public class TextFileUtils {

    public static ArrayList<String> readLines(File file, String charset) throws Exception {
        ArrayList<String> lines = new ArrayList<String>();
        // A missing file or unknown charset name throws here, before the try, and reaches the
        // caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // The reader is closed even when a read fails.
            reader.close();
        }
        return lines;
    }
}
