/*
 * Stand-in for the host toolkit's ActionStringBasedConfigurationReader: the checkers named
 * by an action string, tokens separated by "..", in that order.
 */
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixerFactory;

import java.util.ArrayList;
import java.util.List;

public class ActionStringBasedConfigurationReader {
    private final List<StructureChecker> checkers = new ArrayList<>();

    /** The fixers are found by error code, through the fixer factory that the runner holds. */
    public ActionStringBasedConfigurationReader(String actionString, StructureCheckerFactory checkerFactory,
                                                StructureFixerFactory fixerFactory) {
        for (String token : actionString.split("\\.\\.")) {
            checkers.add(checkerFactory.getChecker(token));
        }
    }

    public List<StructureChecker> getCheckers() {
        return checkers;
    }
}
