/*
 * Declares a package-private class in the view package with no members.
 */
package com.km.eyecolorchange.view;

class EmptyViewC {
}
