/*
 * Stand-in for the host toolkit's ExternalStructureChecker: a checker with an error code
 * that checks the molecule that expandMolecule gives.
 */
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

public abstract class ExternalStructureChecker extends StructureChecker {
    private final String errorCode;

    protected ExternalStructureChecker(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** @return the molecule to check; the maps take its atoms and bonds to those of mol */
    protected abstract Molecule expandMolecule(Molecule mol, Map atomMap, Map bondMap);

    protected abstract StructureCheckerResult check1(Molecule mol);

    @Override
    public StructureCheckerResult check(Molecule mol) {
        return check1(expandMolecule(mol, new HashMap(), new HashMap()));
    }
}
