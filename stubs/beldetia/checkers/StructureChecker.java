/*
 * Stand-in for the host toolkit's StructureChecker: finds one kind of fault in a molecule.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

public abstract class StructureChecker {

    /** @return the fault found, null when there is none */
    public abstract StructureCheckerResult check(Molecule mol);

    /** @return false when the checker cannot run */
    public abstract boolean isValid();
}
