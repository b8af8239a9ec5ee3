/*
 * Stand-in for the host toolkit's SgroupBracketGenerator: puts brackets left and right
 * of the bounding box of an S-group's atoms.
 */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;

public class SgroupBracketGenerator {
    private static final double MARGIN = 0.5;

    public static void generateBracketCoords(Sgroup sgroup, int type) {
        if (sgroup.getAtomCount() == 0) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int i = 0; i < sgroup.getAtomCount(); i++) {
            minX = Math.min(minX, sgroup.getAtom(i).getX());
            maxX = Math.max(maxX, sgroup.getAtom(i).getX());
            minY = Math.min(minY, sgroup.getAtom(i).getY());
            maxY = Math.max(maxY, sgroup.getAtom(i).getY());
        }
        sgroup.setBracketCoords(new double[][] {
            {minX - MARGIN, minY - MARGIN, minX - MARGIN, maxY + MARGIN},
            {maxX + MARGIN, minY - MARGIN, maxX + MARGIN, maxY + MARGIN}});
    }
}
