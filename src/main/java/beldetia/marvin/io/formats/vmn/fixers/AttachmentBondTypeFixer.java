/*
 * Repairs results of AttachmentBondTypeChecker by walking the result's bond list in pairs and
 * copying the second bond's type onto the first.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.marvin.io.formats.vmn.checkers.AttachmentBondTypeChecker;
import beldetia.struc.MolBond;

import java.util.List;

@FixesExternal(
        AttachmentBondTypeChecker.VMN_ATTACHMENT_BOND_TYPE_ERROR
)
@FixerInfo(
        name = "Fixes attachment bond type errors.",
        description = "Sets attachment bond type to corresponding R-atom ligand bond type",
        actionStringToken = "fixattachmentbondtypeerror"
)
public class AttachmentBondTypeFixer extends AbstractStructureFixer {


    @Override
    public boolean fix(final StructureCheckerResult result) {

        final List l = result.getBonds();
        final int n = l.size();

        // The checker stores bonds as child/parent pairs, so the count is even.
        assert n % 2 == 0;

        for (int i = 0; i < n; i += 2) {
            final MolBond b1 = (MolBond) l.get(i);
            final MolBond b2 = (MolBond) l.get(i + 1);

            // The child bond takes its parent counterpart's type, so a double child bond paired
            // with a single parent bond becomes single.
            b1.setType(b2.getType());
        }

        return true;
    }

}
