package kd.ebg.aqap.proxy.swift.model;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The text block (block 4) of one SWIFT message, "{4:" ... "-}", split into its ":tag:" fields.
 */
public class SwiftTextBlock {

    private String unParserText;

    private final List<Map.Entry<String, String>> fields = new ArrayList<>();

    public void setUnParserText(String unParserText) {
        this.unParserText = unParserText;
    }

    /**
     * Splits the block into its fields in order; a line that does not start a new ":tag:" is a
     * continuation of the field before it and is joined to it with a line break.
     */
    public void parserText() {
        // Cleared first so a second call does not list every field twice.
        fields.clear();
        String tag = null;
        StringBuilder value = new StringBuilder();
        // Splits on LF or CRLF, so Windows line endings leave no trailing carriage return in
        // values.
        for (String line : unParserText.split("\r?\n")) {
            if (line.startsWith("{4:") || line.equals("-}")) {
                continue;
            }
            // Searching from index 1 skips the leading colon; end > 1 requires a non-empty tag, so
            // a line such as "::x" is a continuation.
            int end = line.indexOf(':', 1);
            if (line.startsWith(":") && end > 1) {
                addField(tag, value);
                tag = line.substring(1, end);
                value = new StringBuilder(line.substring(end + 1));
            } else if (tag != null) {
                value.append('\n').append(line);
            }
        }
        // Flushes the last field, since no following tag line closes it.
        addField(tag, value);
    }

    private void addField(String tag, StringBuilder value) {
        if (tag != null) {
            fields.add(new AbstractMap.SimpleEntry<>(tag, value.toString()));
        }
    }

    /**
     * The fields of the block in file order, tag (for example "61") to value.
     */
    public List<Map.Entry<String, String>> getFields() {
        return fields;
    }
}
