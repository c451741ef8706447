/*
 * Callbacks the presenter makes: draw on attach, reloadMainScreen on retry.
 */
package de.fenrevia.pp_newsapp.presentation.page.noconnection;

public interface NoConnectionView {

    void draw();

    void reloadMainScreen();
}
