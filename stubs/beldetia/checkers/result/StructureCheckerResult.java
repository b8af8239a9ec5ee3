/*
 * Stand-in for the host toolkit's StructureCheckerResult: a fault found by a checker, with
 * the atoms and bonds concerned.
 */
package beldetia.checkers.result;

import beldetia.struc.Molecule;

import java.util.List;

public interface StructureCheckerResult {

    /** @return the name of the checker that found the fault */
    String getName();

    List getAtoms();

    List getBonds();

    Molecule getMolecule();

    String getErrorCode();
}
