/* Stand-in for the platform's codeless XML parser, driven by the current context's CodeLess. */
package kd.ebg.egf.common.codeless.ParserUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.codeless.CodeLess;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ParseUtil {

    /**
     * One map per record element: the path of each element and attribute inside the record to its
     * text, and the configuration's paths from the root to theirs.
     */
    public static List<Map<String, String>> getRepeaterDataWithAttr(String xml) throws Exception {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = builder.build(new StringReader(xml));
        String[] steps = codeLess.getRecordPath().split("/");
        List<Element> records = new ArrayList<>();
        if (document.getRootElement().getName().equals(steps[0])) {
            records.add(document.getRootElement());
        }
        for (int i = 1; i < steps.length; i++) {
            String step = steps[i];
            List<Element> next = new ArrayList<>();
            for (Element element : records) {
                element.getChildren().stream().filter(c -> c.getName().equals(step)).forEach(next::add);
            }
            records = next;
        }
        List<String> rootPaths = new ArrayList<>(codeLess.getFields().values());
        codeLess.getJudgeRules().forEach(rule -> {
            rootPaths.add(rule[1]);
            rootPaths.add(rule[2]);
        });
        if (codeLess.getKeepRule() != null) {
            rootPaths.add(codeLess.getKeepRule()[0]);
        }
        List<Map<String, String>> result = new ArrayList<>();
        for (Element record : records) {
            Map<String, String> values = new HashMap<>();
            flatten(record, "", values);
            for (String path : rootPaths) {
                if (path.startsWith("/")) {
                    values.put(path, textAt(document.getRootElement(), path.substring(1)));
                }
            }
            result.add(values);
        }
        return result;
    }

    /**
     * The judged fields: a rule's field gets its value path when its condition path has the
     * rule's value, else an empty value.
     */
    public static Map<String, String> getParseResultMap(Map<String, String> record, Object unused) {
        Map<String, String> result = new HashMap<>();
        for (String[] rule : EBContext.getContext().getCodeLess().getJudgeRules()) {
            if (rule[3].equals(record.get(rule[2]))) {
                result.put(rule[0], record.get(rule[1]));
            } else {
                result.putIfAbsent(rule[0], "");
            }
        }
        return result;
    }

    /**
     * Whether the record is skipped: it is when the configuration keeps only records whose path
     * has another value.
     */
    public static boolean isPassing(Map<String, String> record, Object unused) {
        String[] keep = EBContext.getContext().getCodeLess().getKeepRule();
        return keep != null && !keep[1].equals(record.get(keep[0]));
    }

    private static void flatten(Element element, String prefix, Map<String, String> values) {
        for (Attribute attribute : element.getAttributes()) {
            values.putIfAbsent(prefix + "@" + attribute.getName(), attribute.getValue());
        }
        for (Element child : element.getChildren()) {
            String path = prefix.isEmpty() ? child.getName() : prefix + "/" + child.getName();
            values.putIfAbsent(path, child.getTextTrim());
            flatten(child, path, values);
        }
    }

    private static String textAt(Element root, String path) {
        String[] parts = path.split("@", 2);
        String[] steps = parts[0].split("/");
        Element element = root.getName().equals(steps[0]) ? root : null;
        for (int i = 1; i < steps.length && element != null; i++) {
            String step = steps[i];
            element = element.getChildren().stream().filter(c -> c.getName().equals(step)).findFirst().orElse(null);
        }
        if (element == null) {
            return null;
        }
        return parts.length > 1 ? element.getAttributeValue(parts[1]) : element.getTextTrim();
    }
}
