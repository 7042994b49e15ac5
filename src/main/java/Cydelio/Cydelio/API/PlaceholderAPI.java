/*
 * Declares an empty public class with no fields or methods.
 */
package Cydelio.Cydelio.API;

public class PlaceholderAPI {
}
