/*
 * Stand-in for the platform's codeless (configured, not coded) parser configuration, a plain
 * stand-in for its configurable parser: the path of the repeated record element, the field map
 * (field name to a path inside the record, "@attr" for an attribute, a leading "/" for a path from
 * the root), judge rules (field from a path when another path has a given value) and an optional
 * rule that keeps only the records whose path has a given value.
 */
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CodeLess {

    private final String recordPath;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<String[]> judgeRules = new ArrayList<>();
    private String[] keepRule;

    public CodeLess(String recordPath) {
        this.recordPath = recordPath;
    }

    public CodeLess field(String field, String path) {
        fields.put(field, path);
        return this;
    }

    public CodeLess judge(String field, String valuePath, String conditionPath, String conditionValue) {
        judgeRules.add(new String[]{field, valuePath, conditionPath, conditionValue});
        return this;
    }

    public CodeLess keepOnly(String path, String value) {
        keepRule = new String[]{path, value};
        return this;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public List<String[]> getJudgeRules() {
        return judgeRules;
    }

    public String[] getKeepRule() {
        return keepRule;
    }
}
