/*
 * Declares an empty final class with no fields or methods.
 */
package de.fenrevia.pp_newsapp.util;

public final class PushUtils$$ExternalSyntheticApiModelOutline0 {
}
