/*
 * Declares an empty final class with no fields or methods.
 */
package com.elverix.gluon.common.util;

public final class Interpolators {
}
