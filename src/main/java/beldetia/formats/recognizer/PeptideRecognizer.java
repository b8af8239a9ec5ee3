package beldetia.formats.recognizer;

import java.util.regex.Pattern;

/**
 * Recognizes peptide lines: one-letter notation (all uppercase codes, "AGY") and
 * three-letter notation ("AlaGlyTyr"), optionally separated by '-', with optional
 * terminal groups: "H-" or "HO-" before, "-OH" or "-H" after.
 */
public class PeptideRecognizer {

    private static final String N_END = "((H|h|HO|ho|OH|oh)-)?";

    private static final String C_END = "(-(OH|oh|HO|ho|H|h))?";

    private static final Pattern ONE_LETTER =
            Pattern.compile(N_END + "[A-Z](-?[A-Z])*" + C_END);

    private static final Pattern THREE_LETTER =
            Pattern.compile(N_END + "[A-Z][a-z]{2}(-?[A-Z][a-z]{2})*" + C_END);

    public static boolean canBe1LetterPeptide(String s) {
        return s != null && ONE_LETTER.matcher(s).matches();
    }

    public static boolean canBe3LetterPeptide(String s) {
        return s != null && THREE_LETTER.matcher(s).matches();
    }
}
