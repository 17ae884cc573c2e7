/*
 * Declares the model calls of a help listing: the help items of given categories and sections, or
 * the articles of one section, each passed to a ZendeskCallback rather than returned.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp {
    interface Model {
        void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, ZendeskCallback<List<HelpItem>> callback);

        void getArticlesForSection(SectionItem sectionItem, String[] labelNames, ZendeskCallback<List<ArticleItem>> callback);
    }
}
