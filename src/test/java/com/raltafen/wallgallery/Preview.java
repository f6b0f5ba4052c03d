/*
 * The start example: it does the Android host's part and no more. The host's wallpaper surface
 * and its media store are stand-ins here (SurfaceShadow, MediaStoreProvider), shared with the
 * tests. It starts the wallpaper, opens the settings screen, picks -Dcomic=PATH there and sets
 * each option given (-Dpage_layout, -Dimage_fit, -Dhor_align, -Dvert_align), double-taps, and
 * saves what is shown under target/preview/.
 *   mvn -q test -Dtest=Preview -Dcomic=PATH
 */
package com.raltafen.wallgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.raltafen.comic.layout.CBRPager;
import com.raltafen.comic.layout.PageImage;
import com.raltafen.wallgallery.settings.ButtonPreference;
import com.raltafen.wallgallery.settings.WallGallerySettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Preview.SurfaceShadow.class)
public class Preview {

    /** Stand-in for the host's wallpaper surface: its holder locks a Canvas over frame. */
    @Implements(WallpaperService.Engine.class)
    public static class SurfaceShadow {
        public Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    return new Canvas(frame);
                }
            };
        }
    }

    /** Stand-in for the host's media store: answers the DATA column of the paths added to it. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        /** Registers the provider with the running app and gives the content URI of path. */
        public static Uri add(String path) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            paths.add(path);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {paths.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the wallpaper as its host does and gives it a visible surface. */
    public static WallGalleryService.WallGalleryEngine startEngine() {
        WallGalleryService service = Robolectric.setupService(WallGalleryService.class);
        WallGalleryService.WallGalleryEngine engine = (WallGalleryService.WallGalleryEngine) service.onCreateEngine();
        Bitmap frame = frame(engine);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    public static Bitmap frame(WallpaperService.Engine engine) {
        return ((SurfaceShadow) Shadow.extract(engine)).frame;
    }

    /** Idles the main looper and lays the settings window out on a 480x800 screen. */
    public static View layOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        return window;
    }

    /** Clicks the picture button, answers the picker it opened with result and data, and gives its request. */
    public static Intent pick(WallGallerySettingsActivity activity, int result, Intent data) {
        layOut(activity);
        ((ButtonPreference) activity.findPreference("customPref")).button.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, result, data);
        return request;
    }

    /** Two taps at one point, 100 ms apart. */
    public static void doubleTap(WallpaperService.Engine engine) {
        long t = 1000;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            engine.onTouchEvent(MotionEvent.obtain(t + 100 * (i / 2 * 2), t + 100 * i, actions[i], 200, 300, 0));
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target/preview", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.print("wrote " + file);
    }

    /** The numbers of the pages the pager shows. */
    public static List<Integer> shown(CBRPager pager) {
        List<Integer> numbers = new ArrayList<>();
        for (PageImage page : pager.getPages())
            numbers.add(page.getNr());
        return numbers;
    }

    static void save(WallGalleryService.WallGalleryEngine engine, String name) throws Exception {
        save(frame(engine), name);
        System.out.println(", pages shown " + shown(engine.getPager()));
    }

    @Test
    public void preview() throws Exception {
        WallGalleryService.WallGalleryEngine engine = startEngine();
        save(engine, "wallpaper-1.png");

        WallGallerySettingsActivity activity = Robolectric.setupActivity(WallGallerySettingsActivity.class);
        String comic = System.getProperty("comic", "");
        if (!comic.isEmpty())
            pick(activity, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(comic)));
        for (String key : new String[] {"page_layout", "image_fit", "hor_align", "vert_align"}) {
            String value = System.getProperty(key, "");
            if (!value.isEmpty())
                ((ListPreference) activity.findPreference(key)).setValue(value);
        }
        Bitmap settings = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        layOut(activity).draw(new Canvas(settings));
        save(settings, "settings.png");
        System.out.println();
        save(engine, "wallpaper-2.png");

        engine.onOffsetsChanged(1f, 0f, 0f, 0f, 0, 0);
        doubleTap(engine);
        save(engine, "wallpaper-3.png");
        engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
        doubleTap(engine);
        save(engine, "wallpaper-4.png");
    }
}
