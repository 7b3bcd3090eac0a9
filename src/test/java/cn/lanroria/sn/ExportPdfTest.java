/*
 * Exports a mock exam paper as a PDF and reads the file back to check what it holds. export()
 * confirms the export dialog, waits for a second dialog to take the confirmation's place, and
 * returns that dialog's title, which reports success or failure. pdfText pulls the text-drawing
 * hex strings out of the raw bytes, so stems, options, answers and page footers can be searched
 * for. The failure test blocks the output folder by creating a plain file with the folder's name.
 */
package cn.lanroria.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import app.quiz.QuizQuestion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ExportPdfTest extends UiTest {
    private String export() throws Exception {
        click("导出试卷");
        press(DialogInterface.BUTTON_POSITIVE);
        // The confirmation dialog is kept first, so until() waits for a different dialog object
        // instead of returning at once.
        AlertDialog confirm = dialog();
        until(() -> dialog() != confirm);
        return shadowOf(dialog()).getTitle().toString();
    }

    /** The text the stand-in wrote: each hex string decoded from UTF-16. */
    private static String pdfText(byte[] pdf) {
        StringBuilder text = new StringBuilder();
        // ISO-8859-1 maps each byte to exactly one char, so the regex sees the raw PDF bytes
        // unchanged. Each matched hex group is read four digits at a time as one UTF-16 unit, e.g.
        // 0041 gives 'A'; trailing digits short of four are dropped.
        Matcher m = Pattern.compile("<([0-9A-F]*)> Tj").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        while (m.find()) {
            String hex = m.group(1);
            for (int i = 0; i + 4 <= hex.length(); i += 4) text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        // Whitespace is removed on both sides of every comparison, so line breaks or spacing laid
        // out inside the PDF cannot split a match.
        return text.toString().replaceAll("\\s+", "");
    }

    @Test
    public void exportedPaperHoldsStemsOptionsAnswersAndPageNumbers() throws Exception {
        start();
        click("刷题模式");
        click("模拟考试");
        for (String subject : new String[]{"13667", "00288"}) {
            click(subject);
            assertEquals("PDF 已导出", export());
            String message = shadowOf(dialog()).getMessage().toString();
            // The saved path sits between the first newline and the first blank line of the
            // success message.
            String path = message.substring(message.indexOf('\n') + 1, message.indexOf("\n\n"));
            assertTrue(path, path.contains("Download/考神附体/"));
            byte[] pdf = Files.readAllBytes(new File(path).toPath());
            String text = pdfText(pdf);
            // The first /Count in the file is taken as the total page count N. Every page from 1
            // to N must carry its footer 第p页/共N页.
            Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
            assertTrue(count.find());
            int pages = Integer.parseInt(count.group(1));
            assertTrue(pages > 1);
            for (int p = 1; p <= pages; p++) assertTrue(text.contains("第" + p + "页/共" + pages + "页"));
            for (QuizQuestion q : activity.questions) {
                assertTrue(q.stem, text.contains(q.stem.replaceAll("\\s+", "")));
                for (String option : q.choices) assertTrue(option, text.contains(option.replaceAll("\\s+", "")));
                assertTrue(q.answer, text.contains(q.answer.replaceAll("\\s+", "")));
            }
            dialog().dismiss();
            activity.onBackPressed();
            idle(0);
        }
    }

    @Test
    public void failedWriteShowsExportFailed() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A plain file with the export folder's name stops the folder from being created, so the
        // write fails and the result dialog reads 导出失败.
        assertTrue(new File(downloads, "考神附体").createNewFile());
        start();
        click("刷题模式");
        click("模拟考试");
        click("13667");
        assertEquals("导出失败", export());
    }
}
