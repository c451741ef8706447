/*
 * Base activity that tracks whether it is resumed and wraps fragment transactions on the container
 * view. Fragments are added on top of one another rather than replacing, and each fragment's class
 * name serves as both its tag and its back-stack entry name. That name is what popToFragment
 * matches when it unwinds the stack.
 */
package de.fenrevia.pp_newsapp.presentation.lib.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.cleverpush.R

open class NABaseActivity : AppCompatActivity() {

    /**
     * True only between onResume and onPause.
     */
    var isActivityResumed = false
        private set

    override fun onResume() {
        super.onResume()
        isActivityResumed = true
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    /**
     * Returns the fragment last in the manager's list, or null when the list is empty or reading
     * it throws.
     */
    fun getTopFragment(): Fragment? {
        return try {
            if (supportFragmentManager.fragments.size < 1)
                return null
            supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Using add instead of replace keeps the previous fragment beneath the new one.
     */
    fun openFragment(fragment: Fragment) {
        try {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The animation arguments are enter, exit, popEnter and popExit, so the fragment slides in
     * from the bottom both when added and when revealed by a pop.
     */
    fun openFragmentBottomInBottomOut(fragment: Fragment) {
        try {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    de.echo.newsapp.R.anim.trans_bottom_in,
                    de.echo.newsapp.R.anim.trans_bottom_out,
                    de.echo.newsapp.R.anim.trans_bottom_in,
                    de.echo.newsapp.R.anim.trans_bottom_out
                )
                .add(R.id.container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Differs from openFragmentBottomInBottomOut only in the first enter animation, which comes
     * from the top; pops still use the bottom animations.
     */
    fun openFragmentBottomTopInBottomOut(fragment: Fragment) {
        try {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    de.echo.newsapp.R.anim.trans_top_in,
                    de.echo.newsapp.R.anim.trans_bottom_out,
                    de.echo.newsapp.R.anim.trans_bottom_in,
                    de.echo.newsapp.R.anim.trans_bottom_out
                )
                .add(R.id.container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * If the asynchronous pop throws, an immediate pop is tried as a fallback.
     */
    fun goBack() {
        try {
            supportFragmentManager.popBackStack()
        } catch (ex: Exception) {
            goBackImmediate()
        }

    }

    fun goBackImmediate() {
        try {
            supportFragmentManager.popBackStackImmediate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
	 * Pops the back stack until it reaches the fragment with the given name
	 */
    fun popToFragment(name: String) {
        // Walks from the top entry down, popping each entry until one is named name. For example,
        // with the stack [A, B, C] and name "A", C and B are popped and A is kept. If no entry
        // matches, the whole stack is popped.
        try {
            val size = supportFragmentManager.backStackEntryCount
            for (i in 0..size - 1) {
                // The count is read once, and each immediate pop removes the current top, so the
                // index size - i - 1 always points at the new top.
                val fragment = supportFragmentManager.getBackStackEntryAt(size - i - 1)
                if (fragment.name == name) {
                    return
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
