/*
 * Stand-in for the host toolkit's StaticRgMoleculeUtil: index lookups on a snapshot of an
 * RgMolecule's graph union, taken at construction and ordered as getGraphUnion().
 */
package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

public class StaticRgMoleculeUtil {
    private final RgMolecule mol;
    private final MoleculeGraph union;

    public StaticRgMoleculeUtil(RgMolecule mol) {
        this.mol = mol;
        union = mol.getGraphUnion();
    }

    /**
     * @return the union indexes of the R-atoms whose R-group is the one whose member holds
     * the atom; none for a scaffold atom
     */
    public IntVector getParentIndexes(int unionIndex) {
        IntVector result = new IntVector();
        int rgroup = mol.rgroupIdOf(union.getAtom(unionIndex));
        for (int i = 0; rgroup >= 0 && i < union.getAtomCount(); i++) {
            if (union.getAtom(i).getAtno() == 134 && union.getAtom(i).getRgroup() == rgroup) {
                result.add(i);
            }
        }
        return result;
    }
}
