/*
 * Stand-in for the host toolkit's PeriodicSystem: element symbols and atomic numbers,
 * handed on to CDK's element table. Symbols match case as written ("Cl", not "CL").
 */
package beldetia.struc;

import org.openscience.cdk.config.Elements;

public class PeriodicSystem {

    /** @return the atomic number of the element symbol, -1 when it is none */
    public static int findAtomicNumber(String symbol) {
        Elements e = Elements.ofString(symbol);
        return e != Elements.Unknown && e.symbol().equals(symbol) ? e.number() : -1;
    }

    /** @return the symbol of the element, null when the number is none */
    public static String getSymbol(int atno) {
        Elements e = Elements.ofNumber(atno);
        return e != Elements.Unknown ? e.symbol() : null;
    }
}
