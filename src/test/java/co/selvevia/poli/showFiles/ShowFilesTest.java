/*
 * Tests the gallery and the PDF viewer, both started through the app's helpers. The gallery test
 * writes two PNGs of known sizes to the cache, then checks that each page shows a bitmap of the
 * matching size before and after a swipe. The PDF test replaces PdfRenderer with a shadow that
 * records the descriptor it is built with. The test reads that descriptor back to confirm the
 * viewer opened the given file, then checks the error dialog shown for a file that does not exist.
 */
package co.selvevia.poli.showFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilStartActivity;

/**
 * Native graphics mode lets the PNGs encode and decode for real, and Config installs the renderer
 * shadow for every test in the class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShowFilesTest.ShadowPdfRenderer.class)
public class ShowFilesTest extends PoliTestCase {

    /** Robolectric's PdfRenderer fails: this one records the file it is given and has no pages. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * The field is static and overwritten by each construction, so it holds the descriptor of
         * the renderer built most recently.
         */
        static ParcelFileDescriptor opened;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
            opened = input;
        }

        @Implementation
        protected int getPageCount() {
            // Reporting zero pages means the viewer has nothing to draw, so the test needs no page
            // rendering.
            return 0;
        }

        @Implementation
        protected void close() {
        }
    }

    private File file(String name) {
        return new File(app.getCacheDir(), name);
    }

    /**
     * Returns the file's URI as a string, the form the gallery helper takes.
     */
    private String png(String name, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file(name)).toString();
    }

    private static void shows(ViewPager2 pager, int position, int width, int height) {
        // The first child of ViewPager2 is its internal RecyclerView. The supplier returns null
        // until the page at that position is bound, and awaitPicture is given the expected width
        // and height.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        awaitPicture(() -> {
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
            return holder == null ? null : (ImageView) holder.itemView;
        }, width, height);
    }

    @Test
    public void galleryShowsEachPictureAndSwipes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UtilStartActivity.startGalleryActivity(host, new ArrayList<>(Arrays.asList(png("a.png", 40, 20), png("b.png", 20, 40))));
        ViewPager2 pager = follow(host).findViewById(R.id.view_pager_gallery);
        assertEquals(2, pager.getAdapter().getItemCount());
        shows(pager, 0, 40, 20);

        pager.beginFakeDrag();
        // Dragging left by 80% of the pager's width moves it one page forward.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        shows(pager, 1, 20, 40);
    }

    @Test
    public void pdfViewerOpensTheGivenFileOrShowsTheError() throws Exception {
        Files.write(file("acta.pdf").toPath(), "%PDF-1.4 acta".getBytes());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper takes the location in either of two string arguments: this call fills the
        // second one, and the later call fills the first.
        UtilStartActivity.startPdfViewrActivity(host, null, Uri.fromFile(file("acta.pdf")).toString());
        follow(host);
        // 13 bytes is the length of the text written above, so the whole content read through the
        // recorded descriptor must match it.
        byte[] read = new byte[13];
        new FileInputStream(ShadowPdfRenderer.opened.getFileDescriptor()).read(read);
        assertEquals("%PDF-1.4 acta", new String(read));
        // No dialog after a successful open shows the error path did not run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UtilStartActivity.startPdfViewrActivity(host, Uri.fromFile(file("missing.pdf")).toString(), null);
        follow(host);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No se pudo abrir el documento.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
