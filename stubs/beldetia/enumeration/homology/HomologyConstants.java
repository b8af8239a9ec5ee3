/*
 * Stand-in for the host toolkit's HomologyConstants: the homology group aliases of
 * Markush structures.
 */
package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.Locale;
import java.util.Set;

public class HomologyConstants {
    private static final Set<String> HOMOLOGY_GROUPS = Set.of(
            "CHK", "CHE", "CHY", "CYC", "ARY", "HET", "HEA", "HEF", "UNK",
            "MXA", "TRM", "LAN", "ACT", "HAL", "ACY", "PRT", "XX");

    /** @return true when a pseudo atom of the molecule's union is a homology group (any case) */
    public static boolean containsHomology(Molecule mol) {
        MoleculeGraph g = mol.getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            if (a.isPseudo() && a.getAliasstr() != null
                    && HOMOLOGY_GROUPS.contains(a.getAliasstr().toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** @return true for the any-group alias XX (any case) */
    public static boolean isAnyGroup(String alias) {
        return "XX".equalsIgnoreCase(alias);
    }
}
