/*
 * Shows the push-notification inbox screen. It inflates and styles the layout through
 * App.styleManager and binds a vertical RecyclerView to a PushInboxAdapter. PushInboxViewModel
 * supplies a notification list and a loading status through LiveData, which drive the list, the
 * empty-state text and the progress bar. A tap on an item reports the click, then either hands a
 * matching deeplink to the host activity or starts MainActivity with an ArticleCard. An optional
 * app banner follows one second later, and a shown flag on the view model tracks resume and pause.
 */
package de.fenrevia.pp_newsapp.presentation.page.push

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cleverpush.CleverPush

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity
import de.fenrevia.pp_newsapp.presentation.page.push.model.PushInboxItem
import de.fenrevia.pp_newsapp.util.FlavorConfigurator
import de.fenrevia.pp_newsapp.util.LayoutUtils
import de.fenrevia.pp_newsapp.util.PushUtils
import de.fenrevia.pp_newsapp.util.TrackingUtils

/**
 * The fragment is its own click listener for the back arrow and delete button, and is passed to
 * PushInboxAdapter as the item listener.
 */
class PushInboxFragment : BaseFragment(), View.OnClickListener, PushInboxAdapter.ItemClickListener {

    private var headerTitle: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var backArrow: ImageView? = null
    private var closeButton: Button? = null
    private var deleteAllButton: Button? = null
    private var progressBar: ProgressBar? = null
    private var pushHeaderContainerHeaderSeparator: View? = null
    private var inboxEmptyTextView: TextView? = null

    private var pushAdapter: PushInboxAdapter? = null

    private lateinit var pushInboxViewModel: PushInboxViewModel

    private var pushHeaderContainer: RelativeLayout? = null

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is scoped to the host activity, so its state outlives this fragment's
        // view and is shared with anything else that gets it from the same activity.
        pushInboxViewModel = ViewModelProvider(requireActivity())[PushInboxViewModel::class.java]
        val view = inflater.inflate(R.layout.fragment_push_inbox, container, false)
        recyclerView = view.findViewById(R.id.push_inbox_recycler_view)
        inboxEmptyTextView = view.findViewById(R.id.push_inbox_no_pushes_text)
        closeButton = view.findViewById(R.id.closeButton)
        progressBar = view.findViewById(R.id.progressbar)
        backArrow = view.findViewById(R.id.push_back_arrow)
        LayoutUtils.setProgressColor(progressBar)
        deleteAllButton = view.findViewById(R.id.push_inbox_delete_all_btn)
        pushHeaderContainerHeaderSeparator = view.findViewById(R.id.push_header_container_header_separator);
        backArrow?.setOnClickListener(this)
        deleteAllButton?.setOnClickListener(this)


        headerTitle = view.findViewById(R.id.push_header_text)
        headerTitle?.setText(pushInboxViewModel.getHeaderTitleText())
        // The !! requires the layout to contain push_header_text; otherwise this throws a
        // NullPointerException.
        App.styleManager.applyStyle(
            headerTitle!!,
            "pushInbox.navBarTitle"
        )


        // Each style colour is an optional Int, so layout defaults stay in place when the style
        // key is undefined.
        App.styleManager.color("pushInbox.backgroundCol")?.let {
            view.setBackgroundColor(it.toInt())
        }

        App.styleManager.color("pushInbox.backButtonTint")?.let {
            backArrow?.setColorFilter(it.toInt(), PorterDuff.Mode.SRC_IN)
        }

        pushHeaderContainerHeaderSeparator?.let {
            App.styleManager.setBackground(it, "pushInbox.navBarTopSeparatorColor")
        }

        pushHeaderContainer = view.findViewById(R.id.push_header_container)

        getTitleBackgroundColor()?.let {
            pushHeaderContainer?.setBackgroundColor(it.toInt())
        }

        // The adapter must exist before the observers run, since they write into pushAdapter.
        // Observers are registered before initPushInbox starts loading.
        initAdapter()
        createObservers()
        // If the fragment has no activity at this point, loading is skipped.
        getActivity()?.let { pushInboxViewModel.initPushInbox(it) }

        return view
    }


    private fun getTitleBackgroundColor(): Int? {
        return App.styleManager.color("pushInbox.navBarBackground")
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView(PushInboxFragment::class.simpleName)
        pushInboxViewModel.setIsPushFragmentShown(true)
        try {
            // onAppReady is posted at most once, only when it has not been posted before. Any
            // exception from the lookup is printed and swallowed so that resume still completes.
            ViewModelProvider(naActivity())[MainViewModel::class.java].let {
                if (!it.onAppReady.hasBeenPosted()) {
                    it.onAppReady.postValue(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // The shown flag is cleared before super.onPause, mirroring the true set in onResume.
        pushInboxViewModel.setIsPushFragmentShown(false)
        super.onPause()
    }

    private fun initAdapter() {
        pushAdapter = PushInboxAdapter(this)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.adapter = pushAdapter
        }
    }

    private fun createObservers() {
        // Each emission replaces the adapter's items and refreshes the whole list. An empty list
        // hides the list and the delete button and shows the no-pushes text instead.
        pushInboxViewModel.cleverpushNotificationsList.observe(viewLifecycleOwner) { data ->
            pushAdapter?.let { it.setPushInboxItems(data); it.notifyDataSetChanged() }

            if (data.isNotEmpty()) {
                recyclerView?.visibility = View.VISIBLE
                deleteAllButton?.visibility = View.VISIBLE
                deleteAllButton?.text = pushInboxViewModel.getClearAllText()
                inboxEmptyTextView?.visibility = View.GONE
            } else {
                recyclerView?.visibility = View.GONE
                deleteAllButton?.visibility = View.GONE
                inboxEmptyTextView?.let { it.visibility = View.VISIBLE; it.text = pushInboxViewModel.getNoPushesText() }
            }

            // Both styles are reapplied on every emission, and the !! requires both views to exist
            // in the layout.
            App.styleManager.applyStyle(inboxEmptyTextView!!, "pushInbox.noPushes")
            App.styleManager.applyStyle(deleteAllButton!!, "pushInbox.deleteAllBtn")
        }

        // loadingStatus carries a View visibility constant, which is passed unchanged to the
        // progress bar.
        pushInboxViewModel.loadingStatus.observe(viewLifecycleOwner) { data ->
            setLoaderVisibility(data)
        }
    }

    private fun setLoaderVisibility(visibility: Int) {
        progressBar?.visibility = visibility
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onClick(view: View) {
        // Clicks from any other view id are ignored.
        when (view.id) {
            R.id.push_back_arrow -> {
                naActivity().goBack()
            }
            R.id.push_inbox_delete_all_btn -> {
                pushInboxViewModel.clearAllMessages(requireContext())
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onPushItemClicked(pushItem: PushInboxItem) {
        if (pushItem == null) return
        // The click is reported before the URL is checked, so it is recorded even when nothing
        // opens.
        pushInboxViewModel.doPushMessageClick(requireContext(), pushItem.id)

        val customData: Map<Any, Any> = pushItem.customData

        // Only the string "true" counts. A value such as "false", or a missing key, gives false.
        val isPremium = customData.containsKey("isPremium") && "true" == customData["isPremium"]

        // The share URL defaults to the item URL and is replaced by a non-null customData
        // shareUrl. The cast expects a String value.
        var shareUrl = pushItem.url
        if (customData.containsKey("shareUrl")) {
            val tmpShareUrl = customData["shareUrl"]
            if (tmpShareUrl != null) {
                shareUrl = tmpShareUrl as String
            }
        }

        var imageUrl = pushItem.imageUrl
        if (customData.containsKey("mediaUrl")) {
            val tmpMediaUrl = customData["mediaUrl"]
            // If mediaUrl is present but null, imageUrl becomes "" rather than keeping
            // pushItem.imageUrl.
            imageUrl = if (tmpMediaUrl != null) tmpMediaUrl as String? else ""
        }

        val articleUrl = pushItem.url
        // Returning here also skips the app banner below.
        if (articleUrl.isEmpty()) {
            //empty => nothing can be opened
            return
        }else {
            shareUrl = PushUtils.refineShareUrl(shareUrl)

            val expectedSchema = FlavorConfigurator.configuration().deeplinkSchema()
            println("articleUrl=$articleUrl")
            // A URL starting with the flavour's deeplink schema is parsed as a deeplink; if the
            // parse yields null, nothing opens. Any other URL is opened as an article card.
            if(articleUrl.startsWith(expectedSchema)){
                val deeplinkData = BaseActivity.deeplinkHelper.getDeeplinkData(articleUrl, expectedSchema)
                if(deeplinkData != null) {
                    // This MainViewModel is scoped to the fragment, unlike the activity-scoped one
                    // used in onResume.
                    val viewModel = ViewModelProvider(this)[MainViewModel::class.java]
                    val baseActivity = getActivity()
                    // The deeplink is handled only when the host activity is a BaseActivity.
                    val mainActivity = if(baseActivity is BaseActivity) baseActivity else null
                    mainActivity?.handleDeeplink(viewModel, deeplinkData, true)
                }
            }
            else{
                // pushItem.text falls back to "" when null.
                val articleCard = ArticleCard(imageUrl, pushItem.title, articleUrl, isPremium, shareUrl, "", pushItem.text ?: "")
                openArticleCardWithIntent(articleCard)
            }

        }
        if(pushItem.appBanner != null && pushItem.appBanner.isNotEmpty()){
            // The banner is shown 1000 ms later on the main thread. By then the fragment may be
            // detached, so the application context is used when context is null, and failures are
            // printed and ignored.
            Handler(Looper.getMainLooper()).postDelayed({
                val appBanner = pushItem.appBanner
                println("pushItem.appBanner=$appBanner")
                try {
                    CleverPush.getInstance(context ?: App.getApplication()).showAppBanner(appBanner)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun openArticleCardWithIntent(articleCard: ArticleCard) {
        // The intent uses the action "openPushInboxArticle", carries the card as a Parcelable
        // extra and sets FLAG_ACTIVITY_NEW_TASK. Its data is set to its own intent-scheme URI,
        // built from the action and flags set just before.
        val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
            action = "openPushInboxArticle"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("articleCard", articleCard as Parcelable)
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        // requireContext throws an IllegalStateException if the fragment is no longer attached.
        requireContext().startActivity(mainActivityIntent)
    }
}
