package de.fenrevia.pp_newsapp.presentation.page.article;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders article cards newest first by publishDate. The backend's date formats are tried in turn;
 * cards whose dates parse with none of them sort last and compare as equal to each other.
 */
public class ArticleComparator implements Comparator<ArticleCard> {

    public static final SimpleDateFormat sdformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.GERMANY);
    public static final SimpleDateFormat sdformat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.GERMANY);
    public static final SimpleDateFormat sdformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

    @Override
    public int compare(ArticleCard card1, ArticleCard card2) {
        Date date1 = parseDate(card1.publishDate);
        Date date2 = parseDate(card2.publishDate);
        if (date1 == null || date2 == null) {
            // Missing dates sort after any real date: a null first date returns 1, a null second
            // date returns -1.
            return date1 == null ? (date2 == null ? 0 : 1) : -1;
        }
        // newest first
        return date2.compareTo(date1);
    }

    private static Date parseDate(String s) {
        // Order matters. A time with milliseconds fails the first pattern at the '.' and then
        // matches the second.
        for (SimpleDateFormat format : new SimpleDateFormat[]{sdformat1, sdformat2, sdformat3}) {
            try {
                // parse(null) throws, so a null publishDate falls through all three formats and
                // yields null.
                return format.parse(s);
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }
}
