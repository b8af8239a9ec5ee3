/*
 * Stand-in for the host toolkit's StructureFixerFactory: the fixer classes listed by a
 * configuration, found by the error codes of their FixesExternal annotation.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StructureFixerFactory {
    private final List<Class<?>> classes;

    public StructureFixerFactory(ClassLoader loader, InputStream config) {
        classes = StructureCheckerFactory.readClasses(loader, config);
    }

    /** @return new fixers of the error code */
    public List<AbstractStructureFixer> getFixers(String errorCode) {
        List<AbstractStructureFixer> fixers = new ArrayList<>();
        for (Class<?> c : classes) {
            FixesExternal fixes = c.getAnnotation(FixesExternal.class);
            if (fixes != null && Arrays.asList(fixes.value()).contains(errorCode)) {
                try {
                    fixers.add((AbstractStructureFixer) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create fixer " + c.getName(), e);
                }
            }
        }
        return fixers;
    }
}
