/*
 * Base for checkers that test pseudo atoms one at a time. check1 calls prepare, then passes each
 * pseudo atom's alias and graph-union index to check and collects the atoms that fail. Subclasses
 * supply check and may override prepare to skip a molecule or build per-molecule state.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Convenience abstract for pseudo atom checkers.
 *
 */
public abstract class VMNPseudoAtomChecker extends VMNStructureChecker {

    public VMNPseudoAtomChecker(final String code) {
        super(code);
    }

    /**
     * The default accepts every molecule; returning false makes check1 return null.
     */
    public boolean prepare(final Molecule m) {
        return true;
    }


    /**
     * Returns true when the alias is acceptable; index is the atom's position in the graph union.
     */
    public abstract boolean check(String aliasstr, int index);


    @Override
    protected StructureCheckerResult check1(final Molecule m) {

        if (!prepare(m)) {
            return null;
        }

        final MoleculeGraph g = m.getGraphUnion();
        final ArrayList atoms = new ArrayList();

        for (int i = 0, na = g.getAtomCount(); i < na; ++i) {
            final MolAtom a = g.getAtom(i);
            // Atoms that are not pseudo atoms never reach check.
            if (a.isPseudo() && !check(a.getAliasstr(), i)) {
                atoms.add(a);
            }
        }

        return atoms.size() > 0
                ? new VMNCheckerResult(this, atoms, null, m, getErrorCode())
                : null;
    }

}
