/*
 * Declares the model calls of a help-centre screen: fetching its settings and searching its
 * articles, each handing its result to a ZendeskCallback rather than returning it.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp {
    interface Model {
        void getSettings(ZendeskCallback<HelpCenterSettings> callback);

        void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, ZendeskCallback<List<SearchArticle>> callback);
    }
}
