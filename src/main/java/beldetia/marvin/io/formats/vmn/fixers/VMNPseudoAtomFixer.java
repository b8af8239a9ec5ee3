/*
 * Base for fixers that repair reported atoms one by one. fix(result) passes each atom of the
 * result's atom list, in order, to the subclass's fix(MolAtom).
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.struc.MolAtom;

import java.util.Iterator;

public abstract class VMNPseudoAtomFixer extends AbstractStructureFixer {

    public abstract boolean fix(final MolAtom atom);


    @Override
    public boolean fix(StructureCheckerResult result) {

        for (final Iterator ai = result.getAtoms().iterator(); ai.hasNext(); ) {
            // Stops at the first atom whose fix fails. Earlier atoms stay changed and later ones
            // are left untouched.
            if (!fix((MolAtom) ai.next())) {
                return false;
            }
        }

        return true;
    }

}
