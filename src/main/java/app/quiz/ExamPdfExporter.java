package app.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import cn.lanroria.sn.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws an exam as a printable A4 paper followed by its reference answers, and saves it as a PDF
 * in Download/<app label>.
 */
public abstract class ExamPdfExporter {
    // A4 in PostScript points, the unit PdfDocument pages are measured in.
    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842;
    private static final float LEFT = 48, RIGHT = 547, TOP = 72, BOTTOM = 790;
    private static final int INK = 0xFF333333, GRAY = 0xFF888888;

    /**
     * Saves the paper as Download/<app label>/<subject>_试卷_<yyyyMMdd_HHmmss>.pdf and returns the
     * file's absolute path. Any drawing or writing error is thrown to the caller.
     */
    public static String buildExamPdf(Context context, String subject, List<QuizQuestion> questions) throws IOException {
        String appLabel = getAppLabel(context);
        // The first pass draws nowhere and only counts pages, so every footer can give the total.
        Sheet counter = new Sheet(null, appLabel, subject, 0);
        drawPaper(counter, questions);
        PdfDocument document = new PdfDocument();
        try {
            Sheet sheet = new Sheet(document, appLabel, subject, counter.pageNumber);
            drawPaper(sheet, questions);
            sheet.finishPage();
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appLabel);
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("无法创建目录 " + directory);
            // The time stamp keeps earlier exports of the same subject from being overwritten.
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            File file = new File(directory, subject + "_试卷_" + stamp + ".pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file.getAbsolutePath();
        } finally {
            document.close();
        }
    }

    /** The application label from the manifest, which also names the export folder. */
    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Questions first, then the answers and explanations starting on a fresh page. */
    private static void drawPaper(Sheet sheet, List<QuizQuestion> questions) {
        int totalScore = 0;
        for (QuizQuestion question : questions) totalScore += question.score;
        sheet.newPage();
        sheet.line(sheet.subject + " 模拟试卷", PAGE_WIDTH / 2f, sheet.title);
        sheet.line("共 " + questions.size() + " 题，满分 " + totalScore + " 分", PAGE_WIDTH / 2f, sheet.subtitle);
        sheet.infoBar();
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = questions.get(i);
            sheet.y += 8;
            // For example: "3. 【多选题】（2分）下列属于……".
            sheet.paragraph((i + 1) + ". 【" + MainActivity.typeLabel(question.type) + "】（" + question.score + "分）"
                    + question.stem, 0, sheet.body);
            for (int c = 0; c < question.choices.size(); c++) {
                sheet.paragraph((char) ('A' + c) + ". " + question.choices.get(c), 16, sheet.body);
            }
            if (!QuizQuestion.isObjectiveType(question.type)) sheet.writingRoom("short".equals(question.type) ? 4 : 8);
        }
        sheet.newPage();
        sheet.line("参考答案与解析", PAGE_WIDTH / 2f, sheet.title);
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = questions.get(i);
            sheet.y += 6;
            sheet.paragraph((i + 1) + ". 答案：" + question.answer, 0, sheet.body);
            if (!question.analysis.isEmpty()) sheet.paragraph("解析：" + question.analysis, 16, sheet.note);
        }
    }

    /**
     * Lays content out top to bottom and starts a new page whenever the next item would cross the
     * bottom margin. Without a document it draws into a bitmap-less canvas, which keeps nothing.
     */
    private static final class Sheet {
        final PdfDocument document;
        final String appLabel, subject;
        final int totalPages;
        final Paint title = paint(17, INK), subtitle = paint(10, GRAY), body = paint(11, INK), note = paint(10, GRAY);
        final Paint caption = paint(9, GRAY);
        final Paint rule = paint(0, 0xFFBBBBBB);
        PdfDocument.Page page;
        Canvas canvas = new Canvas();
        int pageNumber;
        float y;

        Sheet(PdfDocument document, String appLabel, String subject, int totalPages) {
            this.document = document;
            this.appLabel = appLabel;
            this.subject = subject;
            this.totalPages = totalPages;
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextAlign(Paint.Align.CENTER);
            subtitle.setTextAlign(Paint.Align.CENTER);
            rule.setStyle(Paint.Style.STROKE);
            rule.setStrokeWidth(0.6f);
        }

        static Paint paint(float size, int color) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size);
            paint.setColor(color);
            return paint;
        }

        /** Header with app label and subject, footer with "第 n 页 / 共 N 页". */
        void newPage() {
            finishPage();
            pageNumber++;
            y = TOP;
            if (document == null) return;
            page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
            canvas = page.getCanvas();
            caption.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(appLabel, LEFT, 40, caption);
            caption.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(subject, RIGHT, 40, caption);
            canvas.drawLine(LEFT, 48, RIGHT, 48, rule);
            canvas.drawLine(LEFT, 804, RIGHT, 804, rule);
            caption.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("第 " + pageNumber + " 页 / 共 " + totalPages + " 页", PAGE_WIDTH / 2f, 820, caption);
        }

        void finishPage() {
            if (page != null) document.finishPage(page);
            page = null;
        }

        void ensureRoom(float height) {
            if (y + height > BOTTOM) newPage();
        }

        void line(String text, float x, Paint paint) {
            float height = paint.getTextSize() * 1.6f;
            ensureRoom(height);
            canvas.drawText(text, x, y + paint.getTextSize(), paint);
            y += height;
        }

        /** Wraps each source line to the width that remains after the indent, breaking anywhere. */
        void paragraph(String text, float indent, Paint paint) {
            float width = RIGHT - LEFT - indent;
            for (String piece : text.split("\r?\n")) {
                int start = 0;
                do {
                    // At least one character is taken, so a glyph wider than the line still moves on.
                    int count = Math.max(1, paint.breakText(piece, start, piece.length(), true, width, null));
                    int end = Math.min(piece.length(), start + count);
                    line(piece.substring(start, end), LEFT + indent, paint);
                    start = end;
                } while (start < piece.length());
            }
        }

        /** A framed row for the candidate to fill in. */
        void infoBar() {
            y += 6;
            ensureRoom(36);
            canvas.drawRect(LEFT, y, RIGHT, y + 28, rule);
            canvas.drawText("姓名：____________    准考证号：________________    得分：________", LEFT + 12, y + 18, body);
            y += 36;
        }

        /** Ruled lines 24 points apart for a written answer. */
        void writingRoom(int lines) {
            ensureRoom(lines * 24 + 6);
            for (int i = 1; i <= lines; i++) canvas.drawLine(LEFT + 16, y + i * 24, RIGHT, y + i * 24, rule);
            y += lines * 24 + 6;
        }
    }
}
