/*
 * Checks that the handler's file reader splits a file holding two SWIFT messages into one
 * SwiftTextBlock per message, each with its fields in file order.
 */
package kd.ebg.aqap.proxy.oversea;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwiftReadingTest {

    @TempDir
    Path dir;

    @Test
    void readsEachMessageOfAFileWithItsFieldsInOrder() throws Exception {
        File file = dir.resolve("MT940.txt").toFile();
        Files.write(file.toPath(), ("{1:F01BANKBEBBAXXX0000000000}{2:I940BANKBEBBXXXXN}{4:\n"
                + ":20:REF1\n:25:BE71096123456769\n:61:2612101210D12,50NTRFPAY1//B1\n"
                + ":86:first line\nsecond line\n:62F:C261210EUR87,50\n-}\n"
                + "{1:F01BANKBEBBAXXX0000000000}{2:I940BANKBEBBXXXXN}{4:\n:20:REF2\n-}\n")
                .getBytes(StandardCharsets.UTF_8));
        // An anonymous subclass with empty overrides, used only to reach the inherited
        // readFileContentAsString.
        AbstractOverseaHandler handler = new AbstractOverseaHandler() {
            @Override
            public boolean isNeedToProcessFile(String fileName) {
                return true;
            }

            @Override
            public void run() {
            }
        };

        List<SwiftTextBlock> blocks = handler.readFileContentAsString(file);

        assertEquals(2, blocks.size());
        List<Map.Entry<String, String>> fields = blocks.get(0).getFields();
        // Tags keep their letter suffix, so 62F stays as written. The second line of the :86:
        // field is joined to that field and is not read as a field of its own.
        assertEquals(List.of("20", "25", "61", "86", "62F"), fields.stream().map(Map.Entry::getKey).toList());
        assertEquals("first line\nsecond line", fields.get(3).getValue());
        // The second message holds only :20:, whose value is REF2.
        assertEquals("REF2", blocks.get(1).getFields().get(0).getValue());
    }
}
