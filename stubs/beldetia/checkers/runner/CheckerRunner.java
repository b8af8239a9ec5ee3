/*
 * Stand-in for the host toolkit's CheckerRunner: runs checkers, and their fixers, on a molecule.
 */
package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.List;

public interface CheckerRunner {

    void setMolecule(Molecule mol);

    /** @return the faults that the checkers find */
    List<StructureCheckerResult> checkAndWait();

    /** Runs each checker in turn, then the fixers of its error code on what it found. */
    void fix();
}
