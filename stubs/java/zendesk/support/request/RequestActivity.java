/*
 * The builder's tags travel in the intent under TAGS, and onCreate lists them below the name and
 * e-mail of the identity set on Zendesk, leaving out any that is absent.
 */
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.Identity;
import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk Support SDK's request screen (not served by the registry): a plain screen
 * that shows who asks and the tags of the request; nothing is sent.
 */
public class RequestActivity extends Activity {
    static final String EXTRA_TAGS = "TAGS";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Identity identity = Zendesk.INSTANCE.getIdentity();
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setPadding(32, 32, 32, 32);
        text.setText("Support request\n"
                + (identity == null || identity.getName() == null ? "" : identity.getName() + "\n")
                + (identity == null || identity.getEmail() == null ? "" : identity.getEmail() + "\n")
                + "Tags: " + String.join(", ", getIntent().getStringArrayListExtra(EXTRA_TAGS)));
        setContentView(text);
    }

    public static class Builder {
        private final ArrayList<String> tags = new ArrayList<>();

        public Builder withTags(List<String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class).putStringArrayListExtra(EXTRA_TAGS, tags);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
