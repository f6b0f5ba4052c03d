/*
 * Starts the wallpaper engine with Preview.startEngine on a 480x800 frame, then changes
 * preferences in the file the service reads. Each test then checks pixels of the drawn frame, the
 * pages the engine's pager holds, and the copies kept in the app's files folder. Changes made by
 * set() while the engine runs are asserted right after the commit, so the engine must react
 * without a restart. Comics come from ComicTest.comic with flat-colour pages, which lets a single
 * pixel name the page drawn there.
 */
package com.raltafen.wallgallery;

import static com.raltafen.comic.ComicTest.BLUE;
import static com.raltafen.comic.ComicTest.GREEN;
import static com.raltafen.comic.ComicTest.RED;
import static com.raltafen.comic.ComicTest.YELLOW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;

import com.raltafen.comic.ComicTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Preview.SurfaceShadow.class)
public class WallpaperTest {
    /**
     * The colour expected on the frame when no comic path is set or the file at the path is
     * missing.
     */
    static final int PLACEHOLDER = Color.rgb(70, 90, 140);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Opened under WallGalleryService.SHARED_PREFS_NAME, so set() writes the same preferences the
     * engine reads.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(WallGalleryService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    File files = RuntimeEnvironment.getApplication().getFilesDir();

    String comic(String name, int width, int height, int... colours) throws IOException {
        return ComicTest.comic(new File(dir.getRoot(), name), width, height, colours).getPath();
    }

    void set(String... keysAndValues) {
        // Takes keys and values alternately; an odd count makes keysAndValues[i + 1] throw. commit
        // writes before it returns, so the frame is checked only after the change has been made.
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keysAndValues.length; i += 2)
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    static int at(WallGalleryService.WallGalleryEngine engine, int x, int y) {
        // Forcing full alpha turns an undrawn, all-zero pixel into opaque black: 0x00000000 |
        // 0xff000000 equals Color.BLACK, so empty areas compare with Color.BLACK.
        return Preview.frame(engine).getPixel(x, y) | 0xff000000;
    }

    @Test
    public void showsTheChosenComicFromItsPrivateCopy() throws Exception {
        String path = comic("a.cbz", 300, 500, RED, GREEN, BLUE);
        set("cbrPath", path);
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        // The engine keeps a byte-for-byte copy of the chosen comic under its file name.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(new File(files, "a.cbz").toPath()));
        // Fit height: 465x775 pages below the 25-pixel status bar, side by side.
        assertEquals(Color.BLACK, at(engine, 10, 24));
        // The 300x500 page scaled to the 775 pixels left below the bar is 775/500 = 1.55 times
        // larger, so it is 465 wide. RED covers x 0 to 464, and GREEN starts at x 465.
        assertEquals(RED, at(engine, 10, 25));
        assertEquals(RED, at(engine, 464, 799));
        assertEquals(GREEN, at(engine, 465, 400));
    }

    @Test
    public void showsThePlaceholderWithoutAPicture() {
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        // With no path set, the placeholder colour fills the frame.
        assertEquals(PLACEHOLDER, at(engine, 10, 400));
        // A file under DEFAULT_CBR_INTERNAL_KEY is kept in the files folder even with no picture
        // chosen.
        assertTrue(new File(files, WallGalleryService.DEFAULT_CBR_INTERNAL_KEY).exists());
    }

    @Test
    public void newPathWhileRunningReplacesTheCopy() throws Exception {
        set("cbrPath", comic("a.cbz", 300, 500, RED, GREEN));
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        set("cbrPath", comic("b.cbz", 300, 500, YELLOW, BLUE));
        // A new path removes the previous copy and shows the new comic at once.
        assertFalse(new File(files, "a.cbz").exists());
        assertTrue(new File(files, "b.cbz").exists());
        assertEquals(YELLOW, at(engine, 10, 400));

        set("cbrPath", new File(dir.getRoot(), "gone.cbz").getPath());
        // A path to a missing file removes the current copy and falls back to the placeholder.
        assertFalse(new File(files, "b.cbz").exists());
        assertEquals(PLACEHOLDER, at(engine, 10, 400));
    }

    @Test
    public void destroyedEngineLeavesTheCopyAlone() throws Exception {
        set("cbrPath", comic("a.cbz", 300, 500, RED, GREEN));
        // Once the engine is destroyed, later path changes neither delete a.cbz nor copy b.cbz.
        Preview.startEngine().onDestroy();
        set("cbrPath", comic("b.cbz", 300, 500, YELLOW, BLUE));
        assertTrue(new File(files, "a.cbz").exists());
        assertFalse(new File(files, "b.cbz").exists());
    }

    @Test
    public void layoutOneRebuildsToOnePage() throws Exception {
        set("cbrPath", comic("a.cbz", 300, 500, RED, GREEN));
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        // The default layout holds two pages.
        assertEquals(Arrays.asList(0, 1), Preview.shown(engine.getPager()));
        set("page_layout", "one");
        assertEquals(1, engine.getPager().getPages().size());
        assertEquals(RED, at(engine, 10, 400));
        // The single 465-pixel-wide page ends before x 470, which stays black.
        assertEquals(Color.BLACK, at(engine, 470, 400));
    }

    @Test
    public void fitAndAlignmentPlaceThePage() throws Exception {
        set("cbrPath", comic("a.cbz", 240, 200, RED), "page_layout", "one", "image_fit", "width",
                "vert_align", "bottom");
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        // Twice as large, against the bottom edge.
        assertEquals(Color.BLACK, at(engine, 240, 399));
        // Fit width doubles 240x200 to 480x400; bottom alignment puts it on rows 400 to 799, so
        // row 399 stays black.
        assertEquals(RED, at(engine, 0, 400));
        assertEquals(RED, at(engine, 479, 799));

        set("image_fit", "none");
        // Unscaled, the 240x200 page sits at the bottom left, covering x 0 to 239 and rows 600 to
        // 799.
        assertEquals(RED, at(engine, 239, 600));
        assertEquals(Color.BLACK, at(engine, 240, 600));
        assertEquals(Color.BLACK, at(engine, 10, 599));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void landscapeSurfaceTurnsThePageBesideTheStatusBar() throws Exception {
        set("cbrPath", comic("a.cbz", 100, 50, RED), "page_layout", "one", "image_fit", "none",
                "vert_align", "top");
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        Preview.SurfaceShadow surface = Shadow.extract(engine);
        // The new bitmap must be in place before onSurfaceChanged, because the surface holder
        // makes its Canvas from frame each time it is locked.
        surface.frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
        // Turned to 50x100, after the high-density status bar of 38 pixels.
        assertEquals(Color.BLACK, at(engine, 10, 37));
        // The 100x50 page, turned to 50x100, covers x 0 to 49 and rows 38 to 137, after the
        // 38-pixel status bar this test expects at hdpi.
        assertEquals(RED, at(engine, 0, 38));
        assertEquals(RED, at(engine, 49, 137));
        assertEquals(Color.BLACK, at(engine, 50, 60));
    }

    @Test
    public void scrollingMovesThePages() throws Exception {
        set("cbrPath", comic("a.cbz", 200, 300, RED, GREEN), "image_fit", "none", "vert_align", "top");
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        // Unscaled and top-aligned, RED covers x 0 to 199 and GREEN x 200 to 399.
        assertEquals(RED, at(engine, 100, 100));
        assertEquals(GREEN, at(engine, 300, 100));
        engine.onOffsetsChanged(0.5f, 0f, 0f, 0f, 0, 0);
        // An offset of 0.5 moves the pages left, so GREEN covers x 100 and nothing is drawn at x
        // 300.
        assertEquals(GREEN, at(engine, 100, 100));
        assertEquals(Color.BLACK, at(engine, 300, 100));
    }

    @Test
    public void doubleTapTurnsForwardOrBackByOffset() throws Exception {
        set("cbrPath", comic("a.cbz", 30, 50, RED, GREEN, BLUE));
        WallGalleryService.WallGalleryEngine engine = Preview.startEngine();
        engine.onOffsetsChanged(0.75f, 0f, 0f, 0f, 0, 0);
        Preview.doubleTap(engine);
        // At offset 0.75 a double tap turns forward from (0, 1) to (1, 2).
        assertEquals(Arrays.asList(1, 2), Preview.shown(engine.getPager()));
        engine.onOffsetsChanged(0.25f, 0f, 0f, 0f, 0, 0);
        Preview.doubleTap(engine);
        Preview.doubleTap(engine);
        // At offset 0.25 each double tap turns back: (1, 2) goes to (0, 1), then wraps to (2, 0).
        assertEquals(Arrays.asList(2, 0), Preview.shown(engine.getPager()));
    }
}
