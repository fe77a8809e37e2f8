/*
 * Declares no fields or methods; the class is currently an empty holder.
 */
package com.elverix.gluon.feature.me;

public final class MeConstants {
}
