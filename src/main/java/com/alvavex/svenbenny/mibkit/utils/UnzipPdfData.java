package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.alvavex.svenbenny.mibkit.services.download.PDFContentUnziper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prepares an unpacked PDF issue for its reader: when the folder's "data" is a PDF document, its
 * first pages and the thumbnails of all pages are drawn into the folder.
 */
public final class UnzipPdfData {
    private UnzipPdfData() {
    }

    /**
     * destination is the unpacked issue folder. A folder whose "data" file is missing, unreadable
     * or not a PDF is left untouched.
     */
    public static void UnzipPdfData(Context context, String destination) {
        File data = new File(destination, "data");
        if (!isPdf(data)) {
            return;
        }
        PDFContentUnziper unziper = new PDFContentUnziper(data.getPath(), context);
        unziper.unZipPDF(destination);
    }

    private static boolean isPdf(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // A PDF starts with the four ASCII bytes "%PDF". A read that yields fewer than four
            // bytes counts as not a PDF, and so does a failed open.
            return in.read(head) == 4 && "%PDF".equals(new String(head, StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return false;
        }
    }
}
