/*
 * Flags pseudo atoms whose alias is exactly "C1". VMNPseudoAtomChecker collects them, and C1Fixer
 * handles the resulting error code.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;

/**
 * Detects (raw) C1 atoms
 *
 */
@CheckerInfo(
        name = "C1 atom Checker",
        localMenuName = "C1",
        description = "Detects C1 atoms.",
        noErrorMessage = "No C1 atoms found.",
        oneErrorMessage = "C1 atom found.",
        moreErrorMessage = "C1 atoms found.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "c1error"
)
public class C1Checker extends VMNPseudoAtomChecker {

    public static final String VMN_C1_ALIAS_ERROR = "VMN_C1_ALIAS_ERROR";


    public C1Checker() {
        super(VMN_C1_ALIAS_ERROR);
    }


    /**
     * Returns false, marking an error, only for a case-sensitive match of "C1"; the index plays no
     * part.
     */
    @Override
    public boolean check(final String alias, int index) {
        return !alias.equals("C1");
    }

}
