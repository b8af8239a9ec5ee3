/*
 * Flags pseudo atoms whose alias is exactly "C0". VMNPseudoAtomChecker collects them, and C0Fixer
 * handles the resulting error code.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;

/**
 * Detects (raw) C0 atoms
 *
 */
@CheckerInfo(
        name = "C0 atom Checker",
        localMenuName = "C0",
        description = "Detects C0 atoms.",
        noErrorMessage = "No C0 atoms found.",
        oneErrorMessage = "C0 atom found.",
        moreErrorMessage = "C0 atoms found.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "c0error"
)
public class C0Checker extends VMNPseudoAtomChecker {

    public static final String VMN_C0_ALIAS_ERROR = "VMN_C0_ALIAS_ERROR";


    public C0Checker() {
        super(VMN_C0_ALIAS_ERROR);
    }


    /**
     * Returns false, marking an error, only for a case-sensitive match of "C0"; the index plays no
     * part.
     */
    @Override
    public boolean check(final String alias, int index) {
        return !alias.equals("C0");
    }

}
