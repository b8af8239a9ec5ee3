/*
 * Result type shared by the VMN checkers. It passes the checker, flagged atoms and bonds, source
 * molecule and error code unchanged to DefaultExternalStructureCheckerResult. Pseudo-atom checkers
 * pass null bonds, and the bond-type checker passes null atoms.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.DefaultExternalStructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Convenience extension.
 * 
 */
public class VMNCheckerResult extends DefaultExternalStructureCheckerResult {

    public VMNCheckerResult(final StructureChecker checker,
                            final List atoms,
                            final List bonds,
                            final Molecule source,
                            final String errorCode) {
        super(checker, atoms, bonds, source, errorCode);
    }

}
