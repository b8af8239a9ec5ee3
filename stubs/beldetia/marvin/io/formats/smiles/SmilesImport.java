/*
 * Stand-in for the host toolkit's SmilesImport: reads a SMILES line into a molecule through
 * CDK's SmilesParser: atoms, charges, implicit H, isotopes, bond orders (Kekule form) and
 * R/S labels of stereocentres (CDK's CIP rules).
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.IOException;

public class SmilesImport extends MolImportModule {
    private MolInputStream in;

    @Override
    public void initMolImport(MolInputStream ims) {
        in = ims;
    }

    @Override
    public boolean readMol(Molecule mol) throws IOException {
        String line = in.readLine();
        if (line == null) {
            return false;
        }
        IAtomContainer container;
        try {
            container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(line.trim());
        } catch (InvalidSmilesException e) {
            throw new MolFormatException("Incorrect SMILES: " + line, e);
        }
        int first = mol.getAtomCount();
        for (IAtom a : container.atoms()) {
            MolAtom atom = new MolAtom(a.getAtomicNumber());
            atom.setCharge(a.getFormalCharge() != null ? a.getFormalCharge() : 0);
            atom.setImplicitHcount(a.getImplicitHydrogenCount() != null ? a.getImplicitHydrogenCount() : 0);
            atom.setMassno(a.getMassNumber() != null ? a.getMassNumber() : 0);
            mol.add(atom);
        }
        for (IBond b : container.bonds()) {
            MolBond bond = new MolBond(mol.getAtom(first + b.getBegin().getIndex()),
                    mol.getAtom(first + b.getEnd().getIndex()));
            bond.setType(b.getOrder().numeric());
            mol.add(bond);
        }
        for (IStereoElement<?, ?> se : container.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                CIPTool.CIP_CHIRALITY label = CIPTool.getCIPChirality(container, tc);
                int index = first + container.indexOf(tc.getChiralAtom());
                mol.setChirality(index, label == CIPTool.CIP_CHIRALITY.R ? 16
                        : label == CIPTool.CIP_CHIRALITY.S ? 8 : 0);
            }
        }
        return true;
    }
}
