/*
 * Lets the user pick one of three article font sizes and save the choice. Views and a new
 * presenter are created in onCreateView, the presenter is attached in onStart and detached in
 * onStop, and every click is handed to the presenter. The presenter answers through
 * onArticleFontTypeSelected, which moves the highlight, and through onClose. Texts and styles come
 * from the remote config and App.styleManager and are applied again on each start. The
 * bottom-navigation flag hides the close button, moves the save button up and turns closing into a
 * toast.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlefont

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable
import de.fenrevia.pp_newsapp.util.LayoutUtils
import de.fenrevia.pp_newsapp.util.TrackingUtils

/**
 * The flag is kept in the fragment arguments, so a fragment the system recreates with the no-arg
 * constructor keeps it.
 */
class ArticleFontManagerFragment(openedFromBottomNavigation: Boolean = false): BaseFragment(), ArticleFontManagerView {

    init {
        arguments = Bundle().apply { putBoolean(OPENED_FROM_BOTTOM_NAVIGATION, openedFromBottomNavigation) }
    }

    private val openedFromBottomNavigation get() = requireArguments().getBoolean(OPENED_FROM_BOTTOM_NAVIGATION)

    private lateinit var tvOptionSmall: TextView
    private lateinit var tvOptionMedium: TextView
    private lateinit var tvOptionLarge: TextView
    private lateinit var btnSave: Button
    private lateinit var closeButton: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDetails: TextView

    /**
     * Index into the small, medium and large option array used by refreshOptionsStyle; -1
     * highlights no option.
     */
    private var idxSelected = -1

    private var presenter: ArticleFontManagerPresenter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_article_change_font,container,false)
        initializeViews(view)
        setupListeners()

        // Runs after initializeViews, because it changes closeButton and btnSave.
        adjustUi(openedFromBottomNavigation)

        return view
    }

    private fun adjustUi(openedFromBottomNavigation: Boolean) {

        if (openedFromBottomNavigation) {
            closeButton.visibility = View.GONE

            val params: ViewGroup.MarginLayoutParams =
                btnSave.getLayoutParams() as ViewGroup.MarginLayoutParams

            // The margin is set in pixels, so the 150 dp are converted to match the screen
            // density.
            params.bottomMargin = LayoutUtils.dpToPx(150) // Set margin bottom to 150dp

            btnSave.setLayoutParams(params)
        }
    }

    private fun initializeViews(rootView: View) {

        // Each new view hierarchy gets a fresh presenter, which starts at Medium until attach
        // reads the stored size.
        val sharedPreferencesImpl: SharedPreferencesModule = (App.getComponent().dataModule.sharedPreferencesModule)

        presenter = ArticleFontManagerPresenter(
            sharedPreferencesModule = sharedPreferencesImpl
        )
        tvOptionSmall = rootView.findViewById(R.id.tvOptionSmall)
        tvOptionMedium = rootView.findViewById(R.id.tvOptionMedium)
        tvOptionLarge = rootView.findViewById(R.id.tvOptionLarge)
        btnSave = rootView.findViewById(R.id.btnSave)
        closeButton = rootView.findViewById(R.id.ivClose)
        tvTitle = rootView.findViewById(R.id.tvTitle)
        tvDetails = rootView.findViewById(R.id.tvDetails)
    }

    private fun setupListeners() {
        // One listener serves all five views, and the presenter tells them apart by view id.
        val listener = View.OnClickListener{ onClick(it) }
        tvOptionSmall.setOnClickListener(listener)
        tvOptionMedium.setOnClickListener(listener)
        tvOptionLarge.setOnClickListener(listener)
        btnSave.setOnClickListener(listener)
        closeButton.setOnClickListener(listener)
    }

    fun onClick(view: View) {
        // Clicks made while the presenter is detached do nothing, because the presenter only acts
        // when it has a view.
        presenter?.onClick(Clickable(id = view.id, tag = view.tag))
    }

    override fun onStart() {
        super.onStart()
        // attach reads the stored size and calls onArticleFontTypeSelected at once, so the views
        // from onCreateView must already exist.
        presenter?.attach(this)

        addObservers()
    }

    override fun onResume() {
        super.onResume()

        TrackingUtils.trackScreenView("ArticleFontManageFragment")
    }

    override fun onStop() {
        super.onStop()

        // Clears the presenter's view reference, so clicks after the fragment stops change
        // nothing.
        presenter?.detach()
    }

    override fun onArticleFontTypeSelected(type: ArticleFontType?) {
        // A null type gives -1 and clears all highlights; for example, Large gives 2, which
        // highlights tvOptionLarge.
        idxSelected = when(type) {
            ArticleFontType.Small -> 0
            ArticleFontType.Medium -> 1
            ArticleFontType.Large -> 2
            else -> -1
        }
        refreshOptionsStyle()
    }

    private fun refreshOptionsStyle() {

        // The array order must match the index mapping in onArticleFontTypeSelected.
        for((i, view) in arrayOf(tvOptionSmall, tvOptionMedium, tvOptionLarge).withIndex()) {
            val styleCss = if (i == idxSelected) "selected" else "unselected"
            App.styleManager.applyStyle(view, "aricleFontManage.$styleCss")
        }
    }

    override fun onClose() {
        // Used by both the close button and save. When embedded in bottom navigation the close
        // button is hidden, so this branch only runs after a save and keeps the screen open.
        if (!openedFromBottomNavigation) {
            activity?.onBackPressed()
        } else {
            Toast.makeText(context, "Die Einstellungen f\u00fcr die Schriftgr\u00f6\u00dfe wurden gespeichert!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun addObservers() {

        setStyle()

        val config = App.getFirebaseDataHolder().config

        setConfig(config.articleFontManage)
    }

    private fun setConfig(config: FirebaseConfigArticleFont?) {
        // With no config entry, the texts from the layout stay as they are.
        config?.let {
            tvTitle.text = config.title
            tvDetails.text = config.details
            btnSave.text = config.save
            tvOptionSmall.text = config.optionSmall
            tvOptionMedium.text = config.optionMedium
            tvOptionLarge.text = config.optionLarge
        }
    }

    private fun setStyle() {

        val styleManager = App.styleManager

        styleManager.applyStyle(tvTitle, "aricleFontManage.title")
        styleManager.applyStyle(btnSave, "aricleFontManage.saveBtn")
        styleManager.applyStyle(tvDetails, "aricleFontManage.details")

        // Reapplies the option styles so the highlight matches idxSelected.
        refreshOptionsStyle()
    }

    companion object {
        private const val OPENED_FROM_BOTTOM_NAVIGATION = "OpenedFromBottomNavigation"
    }
}
