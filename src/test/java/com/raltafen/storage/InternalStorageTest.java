/*
 * Checks InternalStorage against the test application's context. Objects stored under a key must
 * be visible to a new instance. Files and streams are copied into the app's files folder under the
 * key as the file name. remove deletes both the copy and the key.
 */
package com.raltafen.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class InternalStorageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedObjectsOutliveTheInstance() {
        // Stored through one instance and read through another, so the data must outlive the
        // instance that wrote it.
        new InternalStorage(context).storeObject("comic_name", "a.cbz");
        InternalStorage storage = new InternalStorage(context);
        assertTrue(storage.contains("comic_name"));
        assertEquals("a.cbz", storage.retrieve("comic_name"));
        assertFalse(storage.contains("other"));
        // An absent key gives null, not an exception.
        assertNull(storage.retrieve("other"));
    }

    @Test
    public void storedFilesAndStreamsLandInTheFilesFolderUntilRemoved() throws Exception {
        byte[] bytes = new byte[10000];
        // The seed of 1 gives the same 10000 bytes on every run.
        new Random(1).nextBytes(bytes);
        File source = dir.newFile("a.cbz");
        Files.write(source.toPath(), bytes);
        InternalStorage storage = new InternalStorage(context);
        storage.storeFile("a.cbz", source);
        // The stream starts at offset 1 and holds 5000 bytes, so a copy of 5000 bytes shows that
        // only what the stream gives is written.
        storage.storeStream("b.png", new ByteArrayInputStream(bytes, 1, 5000));

        File copy = new File(context.getFilesDir(), "a.cbz");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(5000, new File(context.getFilesDir(), "b.png").length());

        storage.remove("a.cbz");
        assertFalse(copy.exists());
        assertFalse(new InternalStorage(context).contains("a.cbz"));
        // Removing one key leaves the other stored file and its key in place.
        assertTrue(new InternalStorage(context).contains("b.png"));
    }

    @Test
    public void keysInTwoFoldersWithOneFileNameKeepTheirOwnData() {
        InternalStorage storage = new InternalStorage(context);
        storage.storeObject("/sdcard/a/x.cbz", "first");
        storage.storeObject("/sdcard/b/x.cbz", "second");
        storage.remove("/sdcard/b/x.cbz");
        // The keys share the file name x.cbz, so this only passes if the full key, not its last
        // part, tells entries apart.
        assertEquals("first", storage.retrieve("/sdcard/a/x.cbz"));
    }
}
