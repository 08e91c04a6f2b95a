/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.privetro.cronosurf.android;

class UnusedPlaceholder {

}
