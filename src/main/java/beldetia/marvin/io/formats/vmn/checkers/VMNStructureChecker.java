/*
 * Base for the VMN checkers that keeps molecules as given. expandMolecule returns its input
 * unchanged and leaves both maps untouched. isValid always reports the checker as usable.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.ExternalStructureChecker;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * Convenience abstract.
 *    
 */
public abstract class VMNStructureChecker extends ExternalStructureChecker {

    public VMNStructureChecker(String code) {
        super(code);
    }
    
    @Override
    protected Molecule expandMolecule(final Molecule m,
                                      final Map atomMap,
                                      final Map bondMap) {
        return m;
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
