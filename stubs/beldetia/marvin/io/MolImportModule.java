/*
 * Stand-in for the host toolkit's MolImportModule: the base of an import module, which
 * the host starts on an input stream and then asks for molecules one by one.
 */
package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

public abstract class MolImportModule {

    public abstract void initMolImport(MolInputStream ims) throws IOException;

    /** Reads the next molecule into mol. @return false at the end of the input */
    public abstract boolean readMol(Molecule mol) throws IOException;
}
