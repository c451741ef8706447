package de.fenrevia.pp_newsapp.presentation.mvp

/**
 * A click forwarded from a view to its presenter: the clicked view's id and tag.
 */
class Clickable(@JvmField val id: Int, @JvmField val tag: Any?)
