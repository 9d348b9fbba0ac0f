// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview): load() reads the file, accepts it only if it
// starts with the PDF signature, and counts its pages where they are written plainly (page objects, else the
// page tree's /Count; pages inside compressed object streams are not seen). It renders no pages: it draws a
// plain sheet naming the file and its page count.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private boolean swipeVertical;
    private boolean showMinimap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The pages found by the last load(); 0 when nothing is loaded or the file could not be read as a PDF. */
    public int getPageCount() {
        return pageCount;
    }

    private void load(File pdf) {
        file = null;
        pageCount = 0;
        byte[] content;
        try (InputStream in = new FileInputStream(pdf)) {
            content = new byte[(int) pdf.length()];
            int read = 0;
            for (int n; read < content.length && (n = in.read(content, read, content.length - read)) > 0; ) {
                read += n;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + pdf, e);
            invalidate();
            return;
        }
        String text = new String(content, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            Log.e(TAG, pdf + " is not a PDF file");
            invalidate();
            return;
        }
        file = pdf;
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            pageCount++;
        }
        if (pageCount == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (file == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = 16 * density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * density);
        canvas.drawText(file.getName() + " (" + pageCount + (pageCount == 1 ? " page)" : " pages)"),
                2 * margin, 2 * margin + paint.getTextSize(), paint);
    }

    public class Configurator {
        private final File pdf;

        private Configurator(File pdf) {
            this.pdf = pdf;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            PDFView.this.swipeVertical = swipeVertical;
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            PDFView.this.showMinimap = showMinimap;
            return this;
        }

        public void load() {
            PDFView.this.load(pdf);
        }
    }
}
