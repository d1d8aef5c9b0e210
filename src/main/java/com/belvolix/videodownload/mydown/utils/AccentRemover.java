/*
 * Makes file names from page titles; a null or blank title gives the current time in milliseconds
 * instead.
 */
package com.belvolix.videodownload.mydown.utils;

import java.text.Normalizer;

public class AccentRemover {
    /* A file name from a page title: accents removed, characters a file name can't hold replaced by '_'. */
    public static String getNameFromTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            return String.valueOf(System.currentTimeMillis());
        }
        // NFD splits accents off as combining marks, which \p{M} deletes; the stroked d has no
        // such split, so it is mapped by hand on the next line.
        String name = Normalizer.normalize(title.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return name.replace('\u0111', 'd').replace('\u0110', 'D').replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
