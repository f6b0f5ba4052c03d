/*
 * Builds comic archives from solid-colour PNGs in a temporary folder, then checks how CBRFactory
 * reads them and how the single, dual and book-spread pagers step through pages. A page is
 * identified by its top-left pixel through colour(), and by its number through Preview.shown.
 * Because comic writes image entries in reverse after a text entry, a correct colour order shows
 * that page order follows entry names rather than archive order and that non-image entries are
 * skipped.
 */
package com.raltafen.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.raltafen.wallgallery.Preview.shown;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.raltafen.comic.layout.CBRDualPager;
import com.raltafen.comic.layout.CBRRealDualPager;
import com.raltafen.comic.layout.CBRSinglePager;
import com.raltafen.comic.layout.PageImage;
import com.raltafen.comic.resource.CBR;
import com.raltafen.comic.resource.CBRFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ComicTest {
    /**
     * Color.rgb gives full alpha and PNG is lossless, so a decoded pixel can equal these constants
     * exactly.
     */
    public static final int RED = Color.rgb(220, 0, 0);
    public static final int GREEN = Color.rgb(0, 200, 0);
    public static final int BLUE = Color.rgb(0, 0, 220);
    public static final int YELLOW = Color.rgb(230, 220, 0);
    public static final int WHITE = Color.rgb(250, 250, 250);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Returns PNG bytes of a width x height bitmap filled with one colour; the quality of 100 has
     * no effect on lossless PNG.
     */
    public static byte[] png(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes a zip whose page i is a PNG of colours[i], entered last page first after a text file. */
    public static File comic(File file, int width, int height, int... colours) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("a_notes.txt"));
            zip.write("no page".getBytes());
            // For RED, GREEN, BLUE the archive holds a_notes.txt, page2.png, page1.png, page0.png
            // in that order, so a reader keeping archive order would put BLUE first.
            for (int i = colours.length - 1; i >= 0; i--) {
                zip.putNextEntry(new ZipEntry("page" + i + ".png"));
                zip.write(png(width, height, colours[i]));
            }
        }
        return file;
    }

    CBR cbz(int... colours) throws IOException {
        // The file name carries the colour count, so a test that builds comics with different
        // counts gets separate files; every page is 4x6.
        return CBRFactory.getCBR(comic(new File(dir.getRoot(), "c" + colours.length + ".cbz"), 4, 6, colours));
    }

    static int colour(PageImage page) {
        // A page is told apart by its top-left pixel, since every page is one flat colour.
        return page.getBmp().getPixel(0, 0);
    }

    @Test
    public void cbzPagesAreItsImageEntriesInNameOrder() throws Exception {
        CBR cbr = cbz(RED, GREEN, BLUE);
        assertEquals(3, cbr.getNumImages());
        // BLUE comes from page2.png, the first image written, yet sits at index 2.
        assertEquals(BLUE, cbr.getImage(2).getPixel(0, 0));
        assertEquals(RED, cbr.getImage(0).getPixel(0, 0));
        assertEquals(GREEN, cbr.getImage(1).getPixel(0, 0));
    }

    @Test
    public void pictureIsAOnePageComicAndPathsAreCheckedByExtension() throws Exception {
        File picture = dir.newFile("cover.PNG");
        Files.write(picture.toPath(), png(4, 6, YELLOW));
        CBR cbi = CBRFactory.getCBR(picture);
        assertEquals(1, cbi.getNumImages());
        assertEquals(YELLOW, cbi.getImage(0).getPixel(0, 0));

        // The upper-case .PNG and .CBZ suffixes pass, so the extension check ignores case.
        assertTrue(CBRFactory.isPathSupported("/sdcard/Comics/A.CBZ"));
        assertFalse(CBRFactory.isPathSupported("/sdcard/notes.txt"));
        // An unsupported extension gives null rather than an empty comic.
        assertNull(CBRFactory.getCBR(dir.newFile("notes.txt")));
    }

    @Test
    public void unreadableFilesGiveNoComicOrNoPages() throws Exception {
        File broken = dir.newFile("broken.cbz");
        Files.write(broken.toPath(), "not a zip".getBytes());
        // A .cbz that is not a zip gives no comic at all.
        assertNull(CBRFactory.getCBR(broken));
        File undecodable = dir.newFile("broken.png");
        Files.write(undecodable.toPath(), "not a picture".getBytes());
        // A picture that cannot be decoded still gives a comic, but one with zero pages.
        assertEquals(0, CBRFactory.getCBR(undecodable).getNumImages());
    }

    @Test
    public void singlePagerTurnsWrapsAndGoesToAPage() throws Exception {
        CBRSinglePager pager = new CBRSinglePager(cbz(RED, GREEN, BLUE));
        assertEquals(RED, colour(pager.getPages().get(0)));
        // From page 0, prevPage wraps to the last page, BLUE.
        pager.prevPage();
        assertEquals(BLUE, colour(pager.getPages().get(0)));
        pager.nextPage();
        pager.nextPage();
        // Two turns from page 2 go to 0 and then 1, so GREEN is shown.
        assertEquals(GREEN, colour(pager.getPages().get(0)));
        pager.setPage(2);
        assertEquals(BLUE, colour(pager.getPages().get(0)));
        pager.setPage(0);
        assertEquals(RED, colour(pager.getPages().get(0)));
    }

    @Test
    public void dualPagerShowsThePageBeforeOnTheLeft() throws Exception {
        CBRDualPager pager = new CBRDualPager(cbz(RED, GREEN, BLUE));
        // The pager holds two pages, the current one on the left and the next on the right.
        assertEquals(Arrays.asList(0, 1), shown(pager));
        pager.nextPage();
        assertEquals(Arrays.asList(1, 2), shown(pager));
        pager.nextPage();
        // From pages (1, 2) the right page wraps to 0, giving (2, 0) with BLUE left and RED right.
        assertEquals(Arrays.asList(2, 0), shown(pager));
        assertEquals(BLUE, colour(pager.getPages().get(0)));
        assertEquals(RED, colour(pager.getPages().get(1)));
        pager.prevPage();
        // prevPage moves back one page, not a whole pair.
        assertEquals(Arrays.asList(1, 2), shown(pager));
        assertEquals(GREEN, colour(pager.getPages().get(0)));
    }

    @Test
    public void realDualPagerShowsBookSpreads() throws Exception {
        CBRRealDualPager pager = new CBRRealDualPager(cbz(RED, GREEN, BLUE, YELLOW, WHITE));
        // The first page stands alone, and later pages come in pairs: (1, 2), (3, 4).
        assertEquals(Arrays.asList(0), shown(pager));
        pager.nextPage();
        assertEquals(Arrays.asList(1, 2), shown(pager));
        pager.nextPage();
        assertEquals(Arrays.asList(3, 4), shown(pager));
        assertEquals(WHITE, colour(pager.getPages().get(1)));
        pager.nextPage();
        // After the last spread the pager wraps to the lone first page, and prevPage from there
        // returns to the last spread.
        assertEquals(Arrays.asList(0), shown(pager));
        pager.prevPage();
        assertEquals(Arrays.asList(3, 4), shown(pager));

        pager = new CBRRealDualPager(cbz(RED, GREEN, BLUE, YELLOW));
        pager.nextPage();
        pager.nextPage();
        // With four pages the spreads are 0, (1, 2), (3), so a last odd page stands alone.
        assertEquals(Arrays.asList(3), shown(pager));
    }

    @Test
    public void pagersOverAComicWithoutPagesShowNothing() throws Exception {
        // cbz() with no colours writes only the text entry, so the comic has no pages.
        CBR empty = cbz();
        assertEquals(0, empty.getNumImages());
        CBRSinglePager single = new CBRSinglePager(empty);
        single.nextPage();
        // Turning a page on an empty comic must not throw, and the page list stays empty.
        assertTrue(single.getPages().isEmpty());
        CBRDualPager dual = new CBRDualPager(empty);
        dual.nextPage();
        assertTrue(dual.getPages().isEmpty());
    }
}
