// Stand-in for the device's PDF backend (a renderer Robolectric lacks), for the tests and the launcher only.
package stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dalvik.system.CloseGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test and launcher stand-in for PdfDocument's native renderer, which Robolectric does not have.
 * Each page gets a canvas that keeps the text, lines and rectangles drawn with
 * drawText(String, float, float, Paint), drawLine and drawRect(float...), and ignores any other
 * drawing. writeTo turns them into a plain PDF 1.4 file: text is set in the unembedded STSong-Light
 * CID font as hex UTF-16BE strings ("<4E2D6587> Tj" for "中文"), at the drawn baseline with y
 * flipped to PDF's bottom-left origin. Text widths are estimated (half an em below U+0080, a full
 * em otherwise), so centred and right-aligned text lands only roughly where a device puts it.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject private PdfDocument realDocument;
    private final List<PageInfo> pageInfos = new ArrayList<>();
    private final List<String> pageContents = new ArrayList<>();
    private Page currentPage;
    private boolean closed;

    @Implementation
    protected Page startPage(PageInfo pageInfo) {
        checkOpen();
        RecordingCanvas canvas = new RecordingCanvas(pageInfo.getPageHeight());
        currentPage = ReflectionHelpers.callConstructor(Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(Page page) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (page != currentPage) throw new IllegalStateException("invalid page");
        pageInfos.add(page.getInfo());
        pageContents.add(((RecordingCanvas) page.getCanvas()).content.toString());
        currentPage = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        checkOpen();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageInfos.size(); i++) kids.append(6 + 2 * i).append(" 0 R ");
        addObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        addObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pageInfos.size() + " >>");
        addObject(pdf, offsets, "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
                + " /DescendantFonts [4 0 R] >>");
        // CIDs 1-95 of Adobe-GB1 are the proportional ASCII glyphs, given half an em here.
        addObject(pdf, offsets, "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
                + " /FontDescriptor 5 0 R /DW 1000 /W [1 95 500] >>");
        addObject(pdf, offsets, "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6"
                + " /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        for (int i = 0; i < pageInfos.size(); i++) {
            PageInfo info = pageInfos.get(i);
            String content = pageContents.get(i);
            addObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " "
                    + info.getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>");
            addObject(pdf, offsets, "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
        closed = true;
        currentPage = null;
        // The real close only releases the guard when a native document exists, which never
        // happens here, so it is released directly to keep finalize from logging a leak.
        ReflectionHelpers.<CloseGuard>getField(realDocument, "mCloseGuard").close();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("document is closed!");
        if (currentPage != null) throw new IllegalStateException("current page not finished!");
    }

    private static void addObject(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + body + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Records drawing as PDF content-stream operators in page coordinates. */
    private static final class RecordingCanvas extends Canvas {
        final StringBuilder content = new StringBuilder();
        final float pageHeight;

        RecordingCanvas(float pageHeight) {
            this.pageHeight = pageHeight;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float size = paint.getTextSize(), width = 0;
            StringBuilder hex = new StringBuilder();
            for (char c : text.toCharArray()) {
                hex.append(String.format(Locale.ROOT, "%04X", (int) c));
                width += c < 0x80 ? size / 2 : size;
            }
            if (paint.getTextAlign() == Paint.Align.CENTER) x -= width / 2;
            if (paint.getTextAlign() == Paint.Align.RIGHT) x -= width;
            content.append("BT /F1 ").append(number(size)).append(" Tf ").append(color(paint)).append(" rg ")
                    .append(number(x)).append(' ').append(number(pageHeight - y)).append(" Td <").append(hex).append("> Tj ET\n");
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            content.append(number(paint.getStrokeWidth())).append(" w ").append(color(paint)).append(" RG ")
                    .append(number(startX)).append(' ').append(number(pageHeight - startY)).append(" m ")
                    .append(number(stopX)).append(' ').append(number(pageHeight - stopY)).append(" l S\n");
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            boolean stroke = paint.getStyle() == Paint.Style.STROKE;
            content.append(number(paint.getStrokeWidth())).append(" w ").append(color(paint)).append(stroke ? " RG " : " rg ")
                    .append(number(left)).append(' ').append(number(pageHeight - bottom)).append(' ')
                    .append(number(right - left)).append(' ').append(number(bottom - top)).append(stroke ? " re S\n" : " re f\n");
        }

        static String color(Paint paint) {
            int color = paint.getColor();
            return number(Color.red(color) / 255f) + " " + number(Color.green(color) / 255f) + " " + number(Color.blue(color) / 255f);
        }

        static String number(float value) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
    }
}
