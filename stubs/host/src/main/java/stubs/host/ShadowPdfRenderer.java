// Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), native
// code that Robolectric, the host here, does not have: a Robolectric shadow that reads the page
// count and the page sizes from the document itself and draws each page plain white.
package stubs.host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The document is read through the descriptor's file, which the renderer owns until it is closed,
 * as the real one does. Its pages are the leaves of its page tree (from the trailer's /Root), each
 * as wide and high as its /MediaBox, its own or the nearest parent's, in points.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    /** Each page's width and height; null once the document is closed. */
    private List<int[]> pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        FileChannel file = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer document = ByteBuffer.allocate((int) file.size());
        while (document.hasRemaining() && file.read(document, document.position()) > 0) {
            // read on to the end
        }
        pages = readPages(new String(document.array(), StandardCharsets.ISO_8859_1));
        this.input = input;
    }

    private static List<int[]> readPages(String document) throws IOException {
        Map<String, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(document);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        Matcher root = Pattern.compile("/Root\\s+" + REF.pattern()).matcher(document);
        List<int[]> pages = new ArrayList<>();
        if (root.find()) {
            addPages(objects, ref(objects.get(root.group(1)), "/Pages"), null, pages);
        }
        if (pages.isEmpty()) {
            throw new IOException("Unable to load the document!");
        }
        return pages;
    }

    private static void addPages(Map<String, String> objects, String id, Matcher mediaBox, List<int[]> pages) {
        String node = id == null ? null : objects.get(id);
        if (node == null) {
            return;
        }
        Matcher box = MEDIA_BOX.matcher(node);
        if (box.find()) {
            mediaBox = box;
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node);
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*") && kids.find()) {
            Matcher kid = REF.matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects, kid.group(1), mediaBox, pages);
            }
        } else if (mediaBox != null) {
            pages.add(new int[] {
                    (int) Math.abs(Float.parseFloat(mediaBox.group(3)) - Float.parseFloat(mediaBox.group(1))),
                    (int) Math.abs(Float.parseFloat(mediaBox.group(4)) - Float.parseFloat(mediaBox.group(2)))});
        }
    }

    /** The object number that a dictionary's key refers to. */
    private static String ref(String dictionary, String key) {
        Matcher ref = dictionary == null ? null : Pattern.compile(key + "\\s+" + REF.pattern()).matcher(dictionary);
        return ref != null && ref.find() ? ref.group(1) : null;
    }

    private void throwIfClosed() {
        if (pages == null) {
            throw new IllegalStateException("Document already closed");
        }
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (index < 0 || index >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                from(PdfRenderer.class, realRenderer), from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        pages = null;
        try {
            input.close();
        } catch (IOException ignored) {
            // closed quietly, as the real renderer does
        }
    }

    /** A page of the document. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer document;
        private int[] size;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = Shadow.extract(renderer);
            size = document.pages.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /** Draws the page, plain white, over the clip (else the bitmap), or where the transform puts it. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The bitmap's config, the render mode and the clip's bounds go unchecked here, while
            // the real page throws IllegalArgumentException for a bitmap that is not ARGB_8888, an
            // unknown mode or a clip outside the bitmap.
            document.throwIfClosed();
            throwIfClosed();
            Canvas canvas = new Canvas(destination);
            if (destClip != null) {
                canvas.clipRect(destClip);
            }
            if (transform == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.concat(transform);
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                canvas.drawRect(0, 0, size[0], size[1], white);
            }
        }

        @Implementation
        protected void close() {
            throwIfClosed();
            closed = true;
        }

        private void throwIfClosed() {
            if (closed) {
                throw new IllegalStateException("Already closed");
            }
        }
    }
}
