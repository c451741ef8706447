package de.fenrevia.pp_newsapp.presentation.page.configurations

import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel

/**
 * Screen contract for choosing ressorts, implemented by the view and driven from outside; draw
 * receives the whole model plus which row is selected.
 */
interface ConfigurationRessortView {
    fun draw(viewModel: ConfigurationRessortViewModel, selectedPosition: Int)
    fun resumeOnboarding()
    fun clickedModel(viewModel: ConfigurationRecyclerModel)

    /**
     * This is triggered when an app wide local edition change was detected.
     */
    fun onLocalEditionChanged()

    /**
     * Called when the initial cleverpush subscribe has finished.
     */
    fun onInitialCleverpushSubscribeFinished(firebaseCleverPushSettings: FirebaseConfigCleverPush)

    fun close()
    fun closeAndResume()
    /**
     * Receives the user's ressort selection from MainViewModel, separate from the
     * ConfigurationRessortViewModel passed to draw.
     */
    fun drawMainViewModel(data: MainViewModel.UserRessortSelectionData)
}
