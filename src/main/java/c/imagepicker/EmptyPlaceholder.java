/*
 * Declares an empty package-private class with no fields or methods.
 */
package c.imagepicker;

class EmptyPlaceholder {
}
