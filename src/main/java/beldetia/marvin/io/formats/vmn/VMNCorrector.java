/*
 * Runs structure checks on a molecule and applies the matching fixes, configured from two XML
 * resources and a fixed action string. The constructor builds a checker factory and a fixer
 * factory, then a configuration reader that combines them with the action string, then one runner
 * that every correct call reuses. correct hands the molecule to the runner, runs and logs the
 * checks only when FINE logging is on, and then fixes.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.BasicCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks and fixes molecules read from VMN records.
 * The constructor has package scope.
 */
public class VMNCorrector {
    private static final Logger LOGGER = Logger.getLogger(VMNCorrector.class.getName());
    private static final String CHECKER_CONFIG = "checkers/resource/vmncheckerfactoryconfig.xml";
    private static final String FIXER_CONFIG = "fixers/resource/vmnfixerfactoryconfig.xml";
    private static final String ACTION_STRING = "attachmentbondtypeerror..dtonratomerror..homologyinringerror..c0error..c1error";
    private final CheckerRunner runner;

    VMNCorrector() {
        // Relative resource names are resolved against this class's package, as
        // Class.getResourceAsStream does.
        InputStream config = getClass().getResourceAsStream(CHECKER_CONFIG);
        InputStream fixerConfig = getClass().getResourceAsStream(FIXER_CONFIG);
        final StructureCheckerFactory factory = new StructureCheckerFactory(null, config);
        final StructureFixerFactory fixerFactory = new StructureFixerFactory(null, fixerConfig);
        final ActionStringBasedConfigurationReader cReader =
                new ActionStringBasedConfigurationReader(ACTION_STRING, factory, fixerFactory);
        runner = new BasicCheckerRunner(cReader, fixerFactory);
    }

    /**
     * fix is called on every path; the check pass only runs when its results will be logged.
     */
    public void correct(Molecule mol){
        runner.setMolecule(mol);
        if (LOGGER.isLoggable(Level.FINE)){
            logResults();
        }
        runner.fix();
    }

    private void logResults(){
        // checkAndWait blocks until the checks finish. Each result becomes one line with its name,
        // atoms and bonds, and nothing is logged when the list is empty.
        final List<StructureCheckerResult> results = runner.checkAndWait();
        if (!results.isEmpty()){
            final StringBuilder sb = new StringBuilder();
            for (StructureCheckerResult result : results) {
                sb.append(result.getName()).append(" :").append(" atoms: ").append(result.getAtoms())
                        .append(" bonds: ").append(result.getBonds());
                sb.append("\n");
            }
            LOGGER.fine(sb.toString());
        }
    }

}
