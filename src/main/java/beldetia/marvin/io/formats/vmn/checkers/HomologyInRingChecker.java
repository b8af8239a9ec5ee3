/*
 * Flags homology pseudo atoms whose alias is not an any-group and that the bond classifier places
 * in a ring. prepare runs first for each molecule: it skips molecules without homology and fills
 * the rc classifier. check then reads ring membership from rc by atom index, so it relies on
 * prepare having run on the same molecule.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.Molecule;
import beldetia.util.RgMoleculeBondClassifier;

/**
 * Detects non-"XX" homologies that are found to be in rings by
 * the RgMoleculeBondClassifier. 
 *
 */
@CheckerInfo(
        name = "Homology in Ring Checker",
        localMenuName = "Homology in Ring",
        description = "Detects non-XX type homology atoms in rings.",
        noErrorMessage = "Homology in ring is OK.",
        oneErrorMessage = "Non-XX type homology atom in ring.",
        moreErrorMessage = "Non-XX type homology atoms in rings.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "homologyinringerror"
)
public class HomologyInRingChecker extends VMNPseudoAtomChecker {

    public static final String VMN_HOMOLOGY_IN_RING_ERROR = "VMN_HOMOLOGY_IN_RING_ERROR";

    /**
     * Holds the ring classification from the latest prepare call; a single instance is reused for
     * every molecule this checker sees.
     */
    private RgMoleculeBondClassifier rc = new RgMoleculeBondClassifier();

    
    public HomologyInRingChecker() {
        super(VMN_HOMOLOGY_IN_RING_ERROR);
    }


    @Override
    public boolean prepare(Molecule m) {

        // Returning false here makes the base check1 return no result without visiting any atoms.
        if (!HomologyConstants.containsHomology(m)) {
            return false;
        }

        rc.classify(m);

        return true;
    }


    @Override
    public boolean check(String aliasstr, int index) {
        // Any-group aliases always pass. Other aliases fail when membership is TRUE and throw when
        // it is UNKNOWN. The message uses a 1-based atom number, so index 4 is reported as atom 5.
        if (!HomologyConstants.isAnyGroup(aliasstr)) {

            switch (rc.getRingmembershipOfAtom(index)) {
                case TRUE:
                    return false;
                
                case UNKNOWN:
                    throw new IllegalArgumentException(
                            "Ring membership of non-XX homology atom " + 
                            (index + 1) + " is ambiguous.");

                default:
                    break;
            }
        }

        return true;
    }
}
