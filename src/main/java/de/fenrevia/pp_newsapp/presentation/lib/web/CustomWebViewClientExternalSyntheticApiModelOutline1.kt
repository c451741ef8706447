/*
 * Declares an empty class, visible only inside this module, holding nothing.
 */
package de.fenrevia.pp_newsapp.presentation.lib.web

internal class CustomWebViewClientExternalSyntheticApiModelOutline1 {
}
