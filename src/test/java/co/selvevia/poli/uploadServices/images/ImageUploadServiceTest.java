/*
 * Tests the image upload path. The test class is itself the result callback: it records the map of
 * URLs or the error message, and counts the errors. Storage writes go to a temporary folder named
 * through a system property, and the test reads the stored files back to check their paths and
 * widths. One test checks the sample-size calculation against a table of cases. The other checks
 * where post and group pictures are stored, that an unreadable input fails, and that a failed
 * write fails.
 */
package co.selvevia.poli.uploadServices.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadServiceTest extends PoliTestCase implements ImageUploadService.ImageUploadServiceResultCallback {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    /**
     * Set only by a successful upload, and reset to null before each upload, so null after a run
     * means no success was reported.
     */
    private Map<String, String> urls;
    private String error;
    /**
     * Counts error callbacks, so a test can check that one failure produced exactly one error.
     */
    private int errors;

    @Before
    public void setStorage() throws Exception {
        storage = tmp.newFolder("storage");
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    @After
    public void clearStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    @Override
    public void onImageUploaded(Map<String, String> databaseRoutes) {
        urls = databaseRoutes;
    }

    @Override
    public void onErrorUploadImage(String errorMessage) {
        error = errorMessage;
        errors++;
    }

    private Uri image(int width, int height) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void upload(ImageType type, String entityId, Uri... uris) {
        urls = null;
        new ImageUploadInteractor().uploadImages(app, new ArrayList<>(Arrays.asList(uris)), 0, entityId, type, this);
        // Pending work runs before returning, so the callback fields hold the outcome when the
        // test reads them.
        idle();
    }

    /** Width of the stored picture at path; its file: URL is the one given back. */
    private int storedWidth(String path) {
        return BitmapFactory.decodeFile(new File(storage, path).getPath()).getWidth();
    }

    private String url(String path) {
        return Uri.fromFile(new File(storage, path)).toString();
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAboveTheTarget() {
        // Each case is width, height, target size and expected sample size. The sample is doubled
        // only while both sides divided by the new sample stay strictly above the target. 1402 by
        // 1402 gives 701, above 700, so the result is 2; 1400 by 1400 gives exactly 700, so the
        // result is 1. 3000 by 2000 at 700 stops at 2, since a sample of 4 leaves 500. When the
        // short side already misses the target, as in 4000 by 100, the result is 1.
        int[][] cases = {{3000, 2000, 700, 2}, {3000, 2000, 150, 8}, {600, 400, 700, 1}, {1400, 1400, 700, 1},
                {1402, 1402, 700, 2}, {4000, 100, 150, 1}, {100, 4000, 150, 1}, {150, 150, 150, 1}};
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(Arrays.toString(c), c[3], ImageUploadService.calculateInSampleSize(options, c[2], c[2]));
        }
    }

    @Test
    public void picturesAreStoredAtTheirTypesPaths() throws Exception {
        upload(ImageType.PHOTO_PIC, "p1", image(800, 600), image(100, 100), image(1600, 1600));
        // The 1600-wide input is expected to be stored 800 wide, while the 800- and 100-wide
        // inputs keep their widths.
        assertEquals("800 100 800", storedWidth("posts/p1/picture/picture_0.jpg") + " "
                + storedWidth("posts/p1/picture/picture_1.jpg") + " " + storedWidth("posts/p1/picture/picture_2.jpg"));
        // Exactly three files means post pictures get no thumbnails.
        assertEquals(3, new File(storage, "posts/p1/picture").list().length);
        // The full-picture entry joins the URLs with " ; " in input order, and for a single
        // picture it holds one URL with no separator.
        assertEquals(url("posts/p1/picture/picture_0.jpg") + " ; " + url("posts/p1/picture/picture_1.jpg") + " ; "
                + url("posts/p1/picture/picture_2.jpg"), urls.get(ImageUploadService.FULL_PIC_KEY));

        upload(ImageType.PHOTO_PIC, "p2", image(800, 600));
        assertEquals(url("posts/p2/picture/picture_0.jpg"), urls.get(ImageUploadService.FULL_PIC_KEY));
        assertNull(urls.get(ImageUploadService.THUMB_PIC_KEY));

        upload(ImageType.GROUP_PIC, "g1", image(1200, 1200));
        // Group pictures go to fixed names. The 1200-wide input is kept at full width, and the
        // thumbnail is 300 wide.
        assertEquals(url("polis/g1/poli_picture/full.jpg"), urls.get(ImageUploadService.FULL_PIC_KEY));
        assertEquals(url("polis/g1/poli_picture/thumb.jpg"), urls.get(ImageUploadService.THUMB_PIC_KEY));
        assertEquals("1200 300", storedWidth("polis/g1/poli_picture/full.jpg") + " "
                + storedWidth("polis/g1/poli_picture/thumb.jpg"));

        File text = tmp.newFile();
        // An empty file cannot be decoded, so the upload reports "BitMap null", returns no URLs
        // and creates nothing under the group's folder.
        upload(ImageType.GROUP_PIC, "g2", Uri.fromFile(text));
        assertEquals("BitMap null", error);
        assertNull(urls);
        assertFalse(new File(storage, "polis/g2").exists());

        // A folder where the full picture goes makes its upload fail: one error, no URLs.
        new File(storage, "polis/g3/poli_picture/full.jpg").mkdirs();
        errors = 0;
        upload(ImageType.GROUP_PIC, "g3", image(200, 200));
        assertEquals(1, errors);
        assertNull(urls);
    }
}
