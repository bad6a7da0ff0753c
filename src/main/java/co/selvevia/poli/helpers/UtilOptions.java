/*
 * Declares an empty class with no members.
 */
package co.selvevia.poli.helpers;

public class UtilOptions {
}
