/*
 * Checks that cutFile moves a file into a folder by adding a numeric suffix to names already
 * taken, and that scanFiles lists a folder's files oldest first by modification time, or returns
 * an empty list for a missing folder.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverseaFileStorageUtilTest {

    @TempDir
    Path dir;

    @Test
    void cutFileNumbersTakenNamesAndScanFilesListsOldestFirst() throws Exception {
        String dest = dir.resolve("bak").toString();
        // Each pass cuts a new a.txt into bak: the first keeps the name, then a.txt-1, then
        // a.txt-2.
        for (int i = 0; i < 3; i++) {
            File file = Files.writeString(dir.resolve("a.txt"), "copy " + i).toFile();
            assertTrue(OverseaFileStorageUtil.cutFile(file, dest));
        }
        File bak = new File(dest);
        assertEquals("copy 0", Files.readString(bak.toPath().resolve("a.txt")));
        assertEquals("copy 1", Files.readString(bak.toPath().resolve("a.txt-1")));
        assertEquals("copy 2", Files.readString(bak.toPath().resolve("a.txt-2")));
        // A source file that does not exist still gives true.
        assertTrue(OverseaFileStorageUtil.cutFile(new File(dir.toFile(), "gone.txt"), dest));

        // Times run opposite to name order, so the expected order a.txt-1, a.txt-2, a.txt shows
        // sorting by time and not by name.
        new File(bak, "a.txt").setLastModified(3_000_000L);
        new File(bak, "a.txt-1").setLastModified(1_000_000L);
        new File(bak, "a.txt-2").setLastModified(2_000_000L);
        List<File> files = OverseaFileStorageUtil.scanFiles(bak);
        assertEquals(List.of("a.txt-1", "a.txt-2", "a.txt"), files.stream().map(File::getName).toList());
        assertTrue(OverseaFileStorageUtil.scanFiles(new File(dir.toFile(), "missing")).isEmpty());
    }
}
