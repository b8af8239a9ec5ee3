/*
 * Stand-in for the host toolkit's CheckerSeverity.
 */
package beldetia.checkers;

public enum CheckerSeverity {
    ERROR
}
