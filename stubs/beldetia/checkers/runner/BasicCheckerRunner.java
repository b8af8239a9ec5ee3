/*
 * Stand-in for the host toolkit's BasicCheckerRunner: runs the configured checkers in order
 * on one molecule, and the fixers that fix their error codes.
 */
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class BasicCheckerRunner implements CheckerRunner {
    private final List<StructureChecker> checkers;
    private final StructureFixerFactory fixerFactory;
    private Molecule molecule;

    public BasicCheckerRunner(ActionStringBasedConfigurationReader reader, StructureFixerFactory fixerFactory) {
        checkers = reader.getCheckers();
        this.fixerFactory = fixerFactory;
    }

    @Override
    public void setMolecule(Molecule mol) {
        molecule = mol;
    }

    @Override
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> results = new ArrayList<>();
        for (StructureChecker checker : checkers) {
            StructureCheckerResult result = checker.isValid() ? checker.check(molecule) : null;
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    @Override
    public void fix() {
        for (StructureChecker checker : checkers) {
            StructureCheckerResult result = checker.isValid() ? checker.check(molecule) : null;
            if (result != null) {
                for (AbstractStructureFixer fixer : fixerFactory.getFixers(result.getErrorCode())) {
                    fixer.fix(result);
                }
            }
        }
    }
}
