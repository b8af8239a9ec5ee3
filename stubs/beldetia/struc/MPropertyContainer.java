/*
 * Stand-in for the host toolkit's MPropertyContainer: the property holder of a record
 * (MRecord.properties). The import modules create it and set nothing in it.
 */
package beldetia.struc;

public class MPropertyContainer {
}
