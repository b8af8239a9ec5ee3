/*
 * Stand-in for the host toolkit's AbstractStructureFixer: fixes the fault of a checker result.
 */
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

public abstract class AbstractStructureFixer {

    /** @return true when the fault is fixed */
    public abstract boolean fix(StructureCheckerResult result);
}
