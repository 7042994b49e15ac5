/*
 * Declares an empty class in this package; it has no members.
 */
package Cydelio.Cydelio.Cydelio.Functions;

public class DataBaseProcessing {
}
