/*
 * Builds a zip holding one nested entry and one entry whose name starts with "..", then extracts
 * it into tmp/sd with ZipUtils.UnZipFolder. The nested entry arrives under the target with its
 * content intact. The ".." entry does not end up one level above, in tmp itself.
 */
package com.midatec.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsIntoTheFolderAndSkipsEntriesOutsideIt() throws Exception {
        File zip = tmp.newFile("obb.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[]{"game/main.obb", "../evil.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            // Each entry holds its own name as UTF-8, so reading a file back shows which entry it
            // came from.
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        // sd does not exist yet, and reading game/main.obb afterwards shows that UnZipFolder
        // creates the folders it needs.
        File target = new File(tmp.getRoot(), "sd");

        ZipUtils.UnZipFolder(zip.getPath(), target.getPath());

        assertEquals("game/main.obb", new String(Files.readAllBytes(new File(target, "game/main.obb").toPath()), "UTF-8"));
        // Resolved against sd, "../evil.txt" would land in tmp's root, which is exactly where this
        // looks.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
