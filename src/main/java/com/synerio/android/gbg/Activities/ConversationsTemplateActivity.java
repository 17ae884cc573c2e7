/*
 * Lets a teacher pick a conversation template and return it to the caller, with a placeholder
 * filled in with the student's name. It can also switch into an edit mode to add, change and
 * delete templates and push those changes to the server. The templates field is a working copy
 * that holds edits, while ConversationStore holds the last saved list; setupRecycler always
 * rebuilds the list view from the store and runs again whenever the mode changes or a server reply
 * arrives. On Save, commitChanges compares the working copy with the store by id, sends one add,
 * update or delete request per difference and counts the open requests in pendingRequests to drive
 * the progress bar.
 */
package com.synerio.android.gbg.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.CustomClasses.BaseActivity;
import com.synerio.android.gbg.Models.ConversationTemplateModel;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.adapters.TemplateAdapter;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.TemplatesCallback;
import com.synerio.gbg.teachers.R;

import java.util.Random;

public class ConversationsTemplateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read mode returns a tapped template to the caller; Edit mode opens the editor on tap and
     * lets rows be removed through the touch callback. The current value also picks the options
     * menu and is passed to the adapter as its edit flag.
     */
    private enum ViewMode {
        Read, Edit
    }

    private static final String TAG = ConversationsTemplateActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;

    private View progressBar;

    private String studentName;
    /**
     * Working copy that edits, additions and deletions change; it is compared with the stored list
     * only when changes are committed.
     */
    private ConversationsTemplatesModel templates;
    /**
     * Number of server requests started by commitChanges that have not yet called back; the
     * progress bar is visible while it is above zero.
     */
    private int pendingRequests;

    private ViewMode mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversations_template);
        Bundle bundle = getIntent().getExtras();
        // No default is given: the caller must supply STUDENT_NAME, normally through
        // newConversationsTemplateIntent, and it is substituted into templates in onItemClick.
        studentName = bundle.getString("STUDENT_NAME");
        templates = ConversationStore.loadTemplates(this);
        mode = ViewMode.Read;

        // templates and mode must be set before setupRecycler runs, because it hands the adapter
        // the edit flag and its delete handler works on templates.
        recyclerView = findViewById(R.id.conversations_recycler_view);
        setupRecycler();

        findViewById(R.id.tvEmptyTemplate).setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Builds a fresh layout manager and adapter on every call, so the adapter's edit flag follows
     * the current mode; the touch callback reads the mode itself. The adapter is filled from
     * ConversationStore, not from the templates field, so it shows the last saved list.
     */
    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new TemplateAdapter(this,
                (mode == ViewMode.Edit),
                this::onItemClick,
                this::onNewTemplate);
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(ConversationStore.loadTemplates(this));

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Removes the template from the working list by id rather than by adapter position,
            // then refreshes the adapter from that list; the server deletion waits for
            // commitChanges.
            private void deleteTemplate(ConversationTemplateModel conversationTemplateModel, DialogInterface dialog, int which) {
                ConversationTemplateModel template = templates.getConversationTemplate(conversationTemplateModel.getId());
                templates.remove(template);
                adapter.setTemplates(templates);
            }

            // Cancelling shows the working list again, unsaved edits included, so every row is
            // drawn again.
            private void onCancelDelete(DialogInterface dialog, int which) {
                adapter.setTemplates(templates);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The template is captured before the prompt is shown, and the OK handler uses
                // that captured object, so later position changes do not alter which template is
                // removed.
                int position = viewHolder.getAdapterPosition();
                ConversationTemplateModel conversationTemplateModel = adapter.getTemplate(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationsTemplateActivity.this);
                builder.setTitle(R.string.conversationsTemplate_deleteTitle);
                builder.setMessage(R.string.conversationsTemplate_deleteMessage);
                builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> deleteTemplate(conversationTemplateModel, dialog, which));
                builder.setNegativeButton(R.string.dialog_Cancel, (dialog, which) -> onCancelDelete(dialog, which));
                builder.setCancelable(false);
                builder.create().show();
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returns 0 for header rows and for any row in Read mode; only template rows in
                // Edit mode get super.getSwipeDirs's result.
                if (viewHolder instanceof TemplateAdapter.HeaderAddViewHolder
                        || mode == ViewMode.Read) {
                    return 0;
                } else {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            }
        };

        // The list keeps the helper of the first call; one added on each rebuild would pile up
        // beside it.
        if (recyclerView.getItemDecorationCount() == 0)
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * In Read mode a tap returns the tapped template with every "(CHILD'S NAME)" replaced by
     * studentName, e.g. "(CHILD'S NAME) read today" with the name "Sam" returns "Sam read today".
     * In Edit mode it opens the editor on that template instead.
     */
    private void onItemClick(View view) {
        if (mode == ViewMode.Read) {
            int pos = recyclerView.getChildAdapterPosition(view);
            ConversationTemplateModel selectedTemplate = adapter.getTemplate(pos);
            String template = selectedTemplate.getTemplate();
            template = template.replace("(CHILD'S NAME)", studentName);
            closeActivity(template);
        } else {
            showEditDialog(adapter.getTemplate(recyclerView.getChildAdapterPosition(view)));
        }
    }

    /**
     * Hands the text back to the calling activity under the TEMPLATE extra with RESULT_OK and
     * closes this screen.
     */
    private void closeActivity(String template) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("TEMPLATE", template);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A new template gets the negated value of a random int as its id and empty text. The id only
     * has to be absent from the working list so saveTemplate appends it, and absent from the store
     * so commitChanges sends it as an add request, which carries no id.
     */
    private void onNewTemplate(ConversationTemplateModel.CategoryEnum category) {
        Log.d(TAG, "OnNewConversationTemplate: " + category.getString(this));
        ConversationTemplateModel newTemplate = new ConversationTemplateModel(-(new Random()).nextInt(), "", category);
        showEditDialog(newTemplate);
    }

    /**
     * Nothing changes until OK is pressed: cancelling just closes the editor, while OK passes the
     * same model and EditText to saveTemplate.
     */
    private void showEditDialog(ConversationTemplateModel conversationTemplateModel) {
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_edit_conversation_template, null);
        EditText text = dialogView.findViewById(R.id.conversationTemplate);
        text.setText(conversationTemplateModel.getTemplate());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.editConversationTemplate_Title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> saveTemplate(text, conversationTemplateModel, dialog, which));
        builder.setNegativeButton(R.string.dialog_Cancel, null);
        builder.create().show();
    }

    /**
     * Looks the model up by id in the working list: an existing template is edited in place, and
     * an unknown one (a new template) gets the text and is appended. Only the working list and the
     * adapter change; nothing is stored or sent until commitChanges.
     */
    private void saveTemplate(EditText text, ConversationTemplateModel conversationTemplateModel, DialogInterface dialog, int which) {
        String newText = text.getText().toString();
        ConversationTemplateModel savedTemplate = templates.getConversationTemplate(conversationTemplateModel.getId());
        if (savedTemplate != null) {
            savedTemplate.setTemplate(newText);
        } else {
            conversationTemplateModel.setTemplate(newText);
            templates.add(conversationTemplateModel);
        }
        adapter.setTemplates(templates);
    }

    /**
     * Called once per finished request, whether it succeeded, failed or had no connection, so the
     * bar hides once every started request has answered.
     */
    private void decrementPending() {
        pendingRequests -= 1;
        progressBar.setVisibility((pendingRequests <= 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Worked example: two new templates and one removed template start three requests. The final
     * +1 and decrement leave pendingRequests at 3 with the bar shown, and the third reply brings
     * it to 0 and hides the bar. With no differences the count goes 0, 1, 0 and the bar is hidden.
     */
    private void commitChanges() {
        pendingRequests = 0;

        ConversationsTemplatesModel oldTemplates = ConversationStore.loadTemplates(this);

        for(ConversationTemplateModel template : templates) {
            // Ids in the working list but not in the store are new templates and are added; ids
            // found in both are updated only when their text differs.
            ConversationTemplateModel oldTemplate = oldTemplates.getConversationTemplate(template.getId());
            if (oldTemplate == null) {
                Log.d(TAG, "commitChanges: Must add");
                pendingRequests += 1;
                ApiCalls.addConversationTemplate(this,
                        PaxisApplication.dataModel.getTeacher().geteMail(),
                        PaxisApplication.dataModel.getTeacher().getPassword(),
                        template.getCategory(),
                        template.getTemplate(),
                        new TemplatesCallback() {
                            @Override
                            public void onTemplatesLoaded(String entry, ConversationsTemplatesModel templates) {
                                ConversationStore.saveTemplates(ConversationsTemplateActivity.this, templates);
                                setupRecycler();
                                decrementPending();
                            }

                            @Override
                            public void onNoConnection() {
                                decrementPending();
                                Toast.makeText(ConversationsTemplateActivity.this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure() {
                                decrementPending();
                                Toast.makeText(ConversationsTemplateActivity.this, R.string.service_failure, Toast.LENGTH_LONG).show();
                            }
                        } );
            } else {
                // The comparison ignores case, so an edit that only changes letter case sends no
                // update.
                if (!oldTemplate.getTemplate().equalsIgnoreCase(template.getTemplate())) {
                    Log.d(TAG, "commitChanges: Must update");
                    pendingRequests += 1;
                    ApiCalls.updateConversationTemplate(this,
                            PaxisApplication.dataModel.getTeacher().geteMail(),
                            PaxisApplication.dataModel.getTeacher().getPassword(),
                            template.getId(),
                            template.getCategory(),
                            template.getTemplate(),
                            new TemplatesCallback() {
                                @Override
                                public void onTemplatesLoaded(String entry, ConversationsTemplatesModel templates) {
                                    ConversationStore.saveTemplates(ConversationsTemplateActivity.this, templates);
                                    setupRecycler();
                                    decrementPending();
                                }

                                @Override
                                public void onNoConnection() {
                                    decrementPending();
                                    Toast.makeText(ConversationsTemplateActivity.this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure() {
                                    decrementPending();
                                    Toast.makeText(ConversationsTemplateActivity.this, R.string.service_failure, Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        }

        // Second pass: stored ids missing from the working list are templates that were deleted
        // while editing.
        for(ConversationTemplateModel template : oldTemplates) {
            ConversationTemplateModel newTemplate = templates.getConversationTemplate(template.getId());
            if (newTemplate == null) {
                Log.d(TAG, "commitChanges: Must delete");
                pendingRequests += 1;
                ApiCalls.deleteConversationTemplate(this,
                        PaxisApplication.dataModel.getTeacher().geteMail(),
                        PaxisApplication.dataModel.getTeacher().getPassword(),
                        template.getId(),
                        new TemplatesCallback() {
                            @Override
                            public void onTemplatesLoaded(String entry, ConversationsTemplatesModel templates) {
                                ConversationStore.saveTemplates(ConversationsTemplateActivity.this, templates);
                                setupRecycler();
                                decrementPending();
                            }

                            @Override
                            public void onNoConnection() {
                                decrementPending();
                                Toast.makeText(ConversationsTemplateActivity.this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure() {
                                decrementPending();
                                Toast.makeText(ConversationsTemplateActivity.this, R.string.service_failure, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }

        // Refreshes the progress bar, hiding it when no request was started
        pendingRequests += 1;
        decrementPending();
    }

    /**
     * Builds the only intent shape onCreate accepts: STUDENT_NAME in the extras.
     */
    public static Intent newConversationsTemplateIntent(Context context, String studentName) {
        Bundle bundle = new Bundle();
        bundle.putString("STUDENT_NAME", studentName);
        Intent intent = new Intent(context, ConversationsTemplateActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        // Tapping the empty-template entry in Read mode returns an empty string as the template;
        // in Edit mode the tap does nothing.
        if (v.getId() == R.id.tvEmptyTemplate) {
            if (mode == ViewMode.Read) {
                closeActivity("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is chosen from mode, so code that changes mode must then call
        // invalidateOptionsMenu to have the menu inflated again.
        switch (mode) {
            case Read:
                inflater.inflate(R.menu.class_read_mode, menu);
                break;
            case Edit:
                inflater.inflate(R.menu.class_edit_mode, menu);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Cancel only leaves Edit mode; the rebuild below shows the stored list again.
            case R.id.action_cancel:
                mode = ViewMode.Read;
                break;
            case R.id.action_edit:
                mode = ViewMode.Edit;
                // Edits start from the stored list: what Cancel dropped, and the ids a save replaced, stay out.
                templates = ConversationStore.loadTemplates(this);
                break;
            // Mode goes back to Read before commitChanges, so the setupRecycler calls made when
            // replies arrive build the Read-mode view.
            case R.id.action_save:
                mode = ViewMode.Read;
                commitChanges();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Every handled action rebuilds the list so the adapter's edit flag and the touch callback
        // match the new mode, then refreshes the menu.
        setupRecycler();
        invalidateOptionsMenu();

        return true;
    }

}
