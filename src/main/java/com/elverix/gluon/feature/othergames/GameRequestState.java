/*
 * Empty type held by GameRequestCallback; it carries no fields.
 */
package com.elverix.gluon.feature.othergames;

public final class GameRequestState {
}
