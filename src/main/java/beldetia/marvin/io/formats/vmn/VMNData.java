package beldetia.marvin.io.formats.vmn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up "key=value" entries in a text where "G<n>" starts a group. A group ends at the next
 * period, and a value ends at a semicolon.
 */
public class VMNData {

    private String text = null;

    /**
     * The text must not be null, or trim throws NullPointerException. Surrounding whitespace is
     * dropped.
     */
    public VMNData(String text) {
        this.text = text.trim();
    }

    /**
     * Tries the given group, then group 0, then the first occurrence anywhere. Keys match as plain
     * substrings. For "G1 A=5. G0 C=7." the key "C" is outside group 1, so group 0 yields "7".
     */
    public String getValue(int group, String key) {
        String value = valueInGroup(group, key);
        if (value == null) {
            value = valueInGroup(0, key);
            if (value == null) {
                value = valueByKey(key);
            }
        }
        return value;
    }

    /*
     * Finds key preceded by Gi value.
     * The key should match in the first occurrence following Gi.
     * Otherwise NULL will be returned.
     */
    private String valueInGroup(int groupId, String key) {
        int groupEnd = 0;
        // the group marker is not followed by another digit: G1 is not G10
        Matcher group = Pattern.compile("G" + groupId + "(?!\\d)").matcher(text);

        // If the key lies past this group's period, the search restarts at that period for a later
        // marker with the same number.
        while (group.find(groupEnd)) {
            int posGroup = group.start();
            int posMatch = text.indexOf(key, posGroup);
            // The key is absent from the rest of the text, so no later group can hold it.
            if (posMatch == -1)
                return null;

            // the key has to be before the end of the group
            groupEnd = text.indexOf(".", posGroup);
            if (posMatch < groupEnd || groupEnd == -1) {
                return extractValue(key, posMatch, groupEnd);
            }
        }
        return null;
    }

    /*
     * Finds Key. If found returns the value after it.
     * If Key is not found, returns NULL.
     */
    private String valueByKey(String key) {
        int valueStart = text.indexOf(key);
        if (valueStart == -1)
            return null;
        int groupEnd = text.indexOf(".", valueStart);
        return extractValue(key, valueStart, groupEnd);
    }

    private String extractValue(String key, int valueStart, int groupEnd) {
        int valueEnd;
        // A missing '=' gives -1 + 1 = 0. The first '=' after the key is used.
        valueStart = text.indexOf("=", valueStart) + 1;
        // a group without a period ends with the text
        if (groupEnd == -1)
            groupEnd = text.length();

        // no '=' before the end of the key's group
        if (valueStart == 0 || valueStart == text.length() || valueStart > groupEnd)
            return null;
        // In "A=5;B=6." the key "B" yields "6", cut at the period. The value is not trimmed.
        valueEnd = text.indexOf(";", valueStart);
        if (valueEnd == -1 || valueEnd > groupEnd)
            valueEnd = groupEnd;
        return text.substring(valueStart, valueEnd);
    }

}
