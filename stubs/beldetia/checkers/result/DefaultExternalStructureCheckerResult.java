/*
 * Stand-in for the host toolkit's DefaultExternalStructureCheckerResult: the result of an
 * external checker, named by the checker's CheckerInfo.
 */
package beldetia.checkers.result;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class DefaultExternalStructureCheckerResult implements StructureCheckerResult {
    private final StructureChecker checker;
    private final List atoms;
    private final List bonds;
    private final Molecule molecule;
    private final String errorCode;

    public DefaultExternalStructureCheckerResult(StructureChecker checker, List atoms, List bonds,
                                                 Molecule source, String errorCode) {
        this.checker = checker;
        this.atoms = atoms != null ? atoms : new ArrayList();
        this.bonds = bonds != null ? bonds : new ArrayList();
        this.molecule = source;
        this.errorCode = errorCode;
    }

    @Override
    public String getName() {
        return checker.getClass().getAnnotation(CheckerInfo.class).name();
    }

    @Override
    public List getAtoms() {
        return atoms;
    }

    @Override
    public List getBonds() {
        return bonds;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
