package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.formats.recognizer.PeptideRecognizer;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 *<p>
 * This class reads amino acids sequence and according to the options
 * parameter returns the corresponding molecule.
 *</p>
 */
public class PeptideImport extends MolImportModule {
    /**
     * Set by initMolImport: 1 or 3 for a fixed notation, -1 until the first non-empty line decides
     * it.
     */
    private MolInputStream inputStream;
    private String options = null;
    private int notation;

    /**
     * If the option parameter is null then peptide input stream is examined if the file
     * cannot be recognized, then an exception is thrown.
     * If options is "3" then the input file is read as a three letter notation peptide format.
     * If options is "1" the input file is read as a one letter notation peptid format.
     * @param options "3" for three letter and "1" for one letter notation, null for autodetection
     */
    public void setOptions(String options) {
        this.options = options;
    }

    // impl
    @Override
    public void initMolImport(MolInputStream ims) throws IOException {
        inputStream = ims;

        // Only the first character of options counts. The stream format "peptide:1" or "peptide:3"
        // is consulted only when options is non-empty, and a "1" match wins over "3".
        if (options == null || options.length() == 0) {
            notation = -1;
        } else if (!ONE_LETTER_NAME.equals(options.substring(0, 1)) &&
                !inputStream.getFormat().equals("peptide:1")) {
            if (!THREE_LETTER_NAME.equals(options.substring(0, 1)) &&
                    !inputStream.getFormat().equals("peptide:3")) {
                notation = -1;
            } else {
                notation = 3;
            }
        } else {
            notation = 1;
        }
    }

    // impl
    @Override
    public boolean readMol(Molecule mol) throws IOException {
        String nextLine = inputStream.readLine();

        // the notation is decided on the first line that is not empty
        if (notation < 0 && nextLine != null && !nextLine.trim().equals("")) {
            notation = PeptideRecognizer.canBe3LetterPeptide(nextLine) ? 3 : 1;
        }

        String format = "peptide:" + notation;
        // Cleared before the empty-line return, so an empty line yields a cleared molecule and
        // true, not end of input.
        mol.clearForImport(format);

        boolean peptide = nextLine != null;

        // ignoring empty lines
        if (peptide && nextLine.trim().equals("")) {
            return true;
        }

        if (peptide) {
            if (notation == 1) {
                // Three-letter lines are not pre-checked here; PeptideReader.convert rejects them
                // with its own message.
                peptide = PeptideRecognizer.canBe1LetterPeptide(nextLine);
            } // if three letter peptide then we will wait for real exceptions
        }

        if (!peptide && (nextLine != null)) {
            int maxLength = 50;

            // Keeps the message short, e.g. a 120-character line is shown as its first 50
            // characters plus "...".
            if (nextLine.length() > maxLength) {
                nextLine = nextLine.substring(0, maxLength) + "...";
            }

            throw new MolFormatException("Incorrect peptide format: " +
                nextLine + "\n Use " +
                "all uppercase for one letter peptides and \"AlaTyrGly\"" +
                " format for three-letter notation.");
        } else if (peptide) {
            try {
                // Everything from the first '{' on is dropped before parsing, e.g. "ACD{x}" is
                // read as "ACD".
                int i = nextLine.indexOf('{');

                if (i > -1) {
                    nextLine = nextLine.substring(0, i);
                }

                new PeptideReader().convert(mol, nextLine, notation == 1);
                mol.setInputFormat(format);
            } catch (Exception e) {
                throw new MolFormatException(nextLine + " : error in molecule file",
                    e);
            }
        }

        // False only when readLine returned null, i.e. at end of input.
        return peptide;
    }

    // impl
    public Molecule createMol() {
        return new Molecule();
    }

    public static final String ONE_LETTER_NAME = "1";
    public static final String THREE_LETTER_NAME = "3";
}
