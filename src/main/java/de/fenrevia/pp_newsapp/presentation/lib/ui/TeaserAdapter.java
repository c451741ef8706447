/*
 * RecyclerView adapter over a list of BaseModel cells. getItemViewType reads each model's view
 * type, onCreateViewHolder maps that number to a holder, and onBindViewHolder dispatches on the
 * holder's class to the matching bind or setup call. Adapter-wide state is handed to the holders:
 * the cell config and the font size factor at bind time, the ressort-mark flag at creation. So
 * setConfig and recalculateArticleFontSizeFactor should run before binding, and setRessortMarks
 * before holders are created. Ad and web cells use the two nested holders.
 */
package de.fenrevia.pp_newsapp.presentation.lib.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallBinding;
import de.fenrevia.pp_newsapp.databinding.HolderTeaserSmallTbltBinding;
import de.fenrevia.pp_newsapp.databinding.ViewResortBlockHeaderBinding;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.BannerViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.BigTeaserNoImageViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.BigTeaserViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.NoBookmarksViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.ResortBlockFooterViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.ResortBlockHeaderViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.RessortPersonalizerHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.SearchResultHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.TabletHorizontalTeaserItemViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.TeaserItemViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockFooterCell;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockHeaderCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Teaser list of the ressort pages, the search results and the bookmarks. The view type of each
 * cell model picks its view holder. Clicked teasers carry their index among the article cards as
 * tag, which is how the fragments and presenters look the card up again.
 */
public class TeaserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cell model whose only duty here is to report the view type that onCreateViewHolder switches
     * on.
     */
    public static abstract class BaseModel<VH> {
        public abstract int getViewType();
    }

    public interface BaseViewHolder<T> {
        /**
         * position here is the article index from getArticlePosition, not the adapter position.
         */
        void bindViewHolder(T item, int position, ConfigurationManager.RessortCellConfig config);
    }

    public enum articleMeta {
        GALLERY, VIDEO, PODCAST, COMMENTS, NORMAL
    }

    public enum extraTypes {
        NO
    }

    public LayoutInflater mInflator;
    public Context context;
    public View.OnClickListener onClickListener;

    /**
     * The adapter's own list; setData and removeFailedAd change it, never the list the caller
     * passed in.
     */
    public final List<BaseModel> mList = new ArrayList<>();
    /**
     * Null until setConfig is called, and holders bound before then receive null.
     */
    public ConfigurationManager.RessortCellConfig cellConfig;
    public boolean showRessortMarks;
    /**
     * 1 means Medium; set by recalculateArticleFontSizeFactor and copied into each
     * ParallaxViewHolder at bind time.
     */
    public float articleFontSizeFactor = 1f;

    public TeaserAdapter(List<BaseModel> data, Context context, View.OnClickListener listener) {
        this.mInflator = LayoutInflater.from(context);
        this.context = context;
        this.onClickListener = listener;
        mList.addAll(data);
    }

    public void setData(List<BaseModel> data) {
        mList.clear();
        mList.addAll(data);
        // Whole-list refresh, because the new list can differ in any cell.
        notifyDataSetChanged();
    }

    public void setConfig() {
        cellConfig = ConfigurationManager.getRessortCellConfig();
    }

    /**
     * Ressort marks are the labels on the teasers; holders created from now on show or hide them.
     */
    public void setRessortMarks(boolean show) {
        showRessortMarks = show;
    }

    /**
     * Teaser texts grow and shrink with the article font size the user chose, relative to Medium.
     */
    public void recalculateArticleFontSizeFactor() {
        long fontSize = App.getComponent().getDataModule().getSharedPreferencesModule()
                .getLongSynchronously("key_article_font_size", ArticleFontType.Medium.getVal());
        // Example: a stored size twice Medium's value gives a factor of 2.0; with nothing stored
        // the default Medium gives exactly 1.
        articleFontSizeFactor = (float) fontSize / ArticleFontType.Medium.getVal();
    }

    /**
     * Drops an ad cell whose ad could not be loaded.
     */
    public void removeFailedAd(int position) {
        // An out-of-range position is ignored instead of throwing.
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
            // Only this cell is animated out, and each later cell moves up one adapter position.
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must match the view types the cell models return; 2 and any unknown type
        // fall back to the small teaser.
        switch (viewType) {
            case 0:
                return new BigTeaserViewHolder(this, parent, showRessortMarks);
            case 1:
                return new BigTeaserNoImageViewHolder(this, parent, showRessortMarks);
            case 3:
                return new RessortPersonalizerHolder(this, parent, onClickListener);
            case 4:
                return new SearchResultHolder(this, parent);
            case 5:
            case 6:
                // Types 5 and 6 share the ad holder.
                return new AdViewHolder(mInflator.inflate(R.layout.holder_ad, parent, false));
            case 7:
                return new NoBookmarksViewHolder(mInflator.inflate(R.layout.holder_no_bookmarks, parent, false));
            case 8:
                ViewResortBlockHeaderBinding headerBinding = ViewResortBlockHeaderBinding.inflate(mInflator, parent, false);
                return new ResortBlockHeaderViewHolder(headerBinding.getRoot(), headerBinding);
            case 9:
                return new ResortBlockFooterViewHolder(mInflator.inflate(R.layout.view_resort_block_footer, parent, false));
            case 10:
                return new TabletHorizontalTeaserItemViewHolder(this, parent, HolderTeaserSmallTbltBinding.inflate(mInflator, parent, false), showRessortMarks);
            case 11:
                return new BannerViewHolder(this, parent);
            case 12:
                return new WebCardViewHolder(mInflator.inflate(R.layout.holder_teaser_web, parent, false));
            case 2:
            default:
                return new TeaserItemViewHolder(this, parent, HolderTeaserSmallBinding.inflate(mInflator, parent, false), showRessortMarks);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseModel model = mList.get(position);

        // Set before the bind calls below, so the factor is in place when the holder binds.
        if (holder instanceof ParallaxViewHolder) {
            ((ParallaxViewHolder) holder).factor = articleFontSizeFactor;
        }

        // The holder's class, not the view type, picks the branch, and the first match wins.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(((CellModel) model).getAdView());
        } else if (holder instanceof WebCardViewHolder) {
            ((WebCardViewHolder) holder).bind(((CellModel) model).getCard().articleUrl);
        } else if (holder instanceof NoBookmarksViewHolder) {
            ((NoBookmarksViewHolder) holder).setup();
        } else if (holder instanceof ResortBlockHeaderViewHolder) {
            ((ResortBlockHeaderViewHolder) holder).setup((ResortBlockHeaderCell) model);
        } else if (holder instanceof ResortBlockFooterViewHolder) {
            ((ResortBlockFooterViewHolder) holder).setup((ResortBlockFooterCell) model, onClickListener);
        } else if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bindViewHolder(model, getArticlePosition(position), cellConfig);
        }
    }

    /**
     * Index of the cell among the cells that carry an article card, e.g. 0 for the first teaser
     * below a search header or an ad.
     */
    public final int getArticlePosition(int position) {
        // Counts the cells with a card before this position; for example, two card cells and one
        // cell without a card before it give 2. Each call walks the list from the start.
        int articlePosition = 0;
        for (int i = 0; i < position; i++) {
            BaseModel model = mList.get(i);
            if (model instanceof CellModel && ((CellModel) model).getCard() != null) {
                articlePosition++;
            }
        }
        return articlePosition;
    }

    /**
     * Ad cell: the AdManagerAdView of the cell model is put into the holder's container.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
        }

        public void bind(AdManagerAdView adView) {
            // Clearing first means a reused holder never holds two ads.
            adContainer.removeAllViews();
            // a recycled holder may still hold the ad view
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // The ad keeps its own size and is centred horizontally.
            adContainer.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        }
    }

    /**
     * WEB card: a web view showing the card's articleUrl.
     */
    public static class WebCardViewHolder extends RecyclerView.ViewHolder {
        public final WebView webView;

        public WebCardViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.web_card_webview);
            // JavaScript and DOM storage are enabled once per holder; each bind then only loads a
            // new URL.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        }

        public void bind(String url) {
            // A reused holder replaces the previous page with this cell's URL.
            webView.loadUrl(url);
        }
    }
}
