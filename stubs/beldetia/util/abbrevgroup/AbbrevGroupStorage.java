/*
 * Stand-in for the host toolkit's AbbrevGroupStorage: abbreviated groups loaded on a
 * thread from a resource of lines NAME<TAB>SMILES<TAB>attach index, each given as a new
 * expanded molecule with 2D coordinates (MolImporter's abbrevgroup form).
 */
package beldetia.util.abbrevgroup;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class AbbrevGroupStorage {
    private static final Logger LOGGER = Logger.getLogger(AbbrevGroupStorage.class.getName());
    private final String resourcePath;
    private final Map<String, String> lines = new ConcurrentHashMap<>();
    private int dimension = 2;
    private boolean userAbbreviationsAllowed = true;
    private Thread preload;

    public AbbrevGroupStorage(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /** The stand-in has no user abbreviations; the flag is kept. */
    public void setUserAbbreviationsAllowed(boolean allowed) {
        userAbbreviationsAllowed = allowed;
    }

    /** Forgets the groups loaded before. */
    public void prepareLoading() {
        lines.clear();
    }

    public void startPreload() {
        preload = new Thread(this::load, "abbrevgroup-preload");
        preload.start();
    }

    public void joinPreload() throws InterruptedException {
        if (preload != null) {
            preload.join();
        }
    }

    private void load() {
        InputStream in = AbbrevGroupStorage.class.getResourceAsStream(resourcePath);
        if (in == null) {
            LOGGER.severe("Abbreviated group resource not found: " + resourcePath);
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.put(line.substring(0, line.indexOf('\t')), line);
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.severe("Could not read abbreviated groups: " + resourcePath + ": " + e);
        }
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public boolean containsKey(String name) {
        return lines.containsKey(name);
    }

    /** @return a new expanded molecule of the group, null when the name is unknown or its line is wrong */
    public Molecule getAbbrevGroup(String name) {
        String line = lines.get(name);
        if (line == null) {
            return null;
        }
        try {
            Molecule m = MolImporter.importMol(line, "abbrevgroup");
            m.clean(dimension, null);
            return m;
        } catch (MolFormatException e) {
            LOGGER.warning("Incorrect abbreviated group " + name + ": " + e.getMessage());
            return null;
        }
    }
}
