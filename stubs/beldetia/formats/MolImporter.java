/*
 * Stand-in for the host toolkit's MolImporter, for the abbreviated group form only:
 * NAME<TAB>SMILES<TAB>a1[<TAB>a2] gives an expanded molecule whose atoms form one
 * superatom named NAME, atom a1 with attachment 1 and a2 with attachment 2 (1-based).
 */
package beldetia.formats;

import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MolImporter {

    public static Molecule importMol(String text, String format) throws MolFormatException {
        if (!"abbrevgroup".equals(format)) {
            throw new MolFormatException("Unsupported format: " + format);
        }
        String[] fields = text.split("\t");
        if (fields.length < 3) {
            throw new MolFormatException("Incorrect abbreviated group: " + text);
        }
        Molecule m = new Molecule();
        try {
            SmilesImport smiles = new SmilesImport();
            smiles.initMolImport(new MolInputStream(
                    new ByteArrayInputStream(fields[1].getBytes(StandardCharsets.US_ASCII)), "smiles"));
            smiles.readMol(m);
            SuperatomSgroup sgroup = new SuperatomSgroup(m, fields[0]);
            for (int i = 0; i < m.getAtomCount(); i++) {
                m.setSgroupParent(m.getAtom(i), sgroup, true);
            }
            for (int k = 2; k < fields.length && k < 4; k++) {
                int a = Integer.parseInt(fields[k].trim()) - 1;
                m.getAtom(a).setAttach(m.getAtom(a).getAttach() | (k - 1));
            }
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new MolFormatException("Incorrect abbreviated group: " + text, e);
        }
        return m;
    }
}
