/*
 * Shows message templates grouped under one header row per category; when the adapter is editable,
 * headers can start adding a template. setTemplates sorts the given templates by text. It then
 * rebuilds the list as, for each category from CategoryEnum.getCategories, a header followed by
 * that category's templates. Headers are ConversationTemplateModel entries with ID -77, which
 * getItemViewType maps to -1; everything else maps to 0. onCreateViewHolder and onBindViewHolder
 * choose the layout and holder from that type. Template rows report taps through the plain click
 * listener, and header taps go through TemplateCategoryListener.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.ConversationTemplateModel;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.gbg.teachers.R;

import java.util.Collections;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ConversationsTemplatesModel templates;
    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView templateText;

        TemplateViewHolder(View itemView) {
            super(itemView);
            templateText = itemView.findViewById(R.id.tvTemplate);
        }
    }

    public static class HeaderAddViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        View addItem;

        HeaderAddViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tvHeaderText);
            addItem = itemView.findViewById(R.id.addItem);
        }
    }

    public interface TemplateCategoryListener {
        void onCategorySelected(ConversationTemplateModel.CategoryEnum categoryForTemplate);
    }

    private final View.OnClickListener itemClickListener;
    private final TemplateCategoryListener categoryListener;
    public ConversationTemplateModel getTemplate(int position) {
        return templates.get(position);
    }

    public TemplateAdapter(Context context, boolean editable, View.OnClickListener itemClickListener, TemplateCategoryListener categoryListener) {
        this.context = context;
        this.editable = editable;
        this.itemClickListener = itemClickListener;
        this.categoryListener = categoryListener;
    }
    private Context context;
    /**
     * Set only in the constructor, so a holder never carries header listeners from an editable
     * bind into a non-editable adapter.
     */
    private boolean editable;

    public void setTemplates(ConversationsTemplatesModel objects) {
        // Sorts the caller's list in place using String.compareTo, so uppercase letters sort
        // before lowercase.
        Collections.sort(objects, (a,b)->{
            return a.getTemplate().compareTo(b.getTemplate());
        });
        templates = new ConversationsTemplatesModel();
        // Every category gets a header even when it has no templates, and templates whose category
        // is not among getCategories are left out. Example: "b" and "c" in category A and "a" in
        // B, with categories [A, B], give header A, b, c, header B, a.
        for (ConversationTemplateModel.CategoryEnum category : ConversationTemplateModel.CategoryEnum.getCategories()){
            ConversationTemplateModel header = new ConversationTemplateModel(-77, category.getString(context), category);
            templates.add(header);
            for (ConversationTemplateModel model : objects) {
                if (model.getCategory() == category)
                    templates.add(model);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (templates.get(position).getId()!=-77) return 0;
        else return -1;
    }
    /**
     * Tapping the header text and tapping the add item lead to the same callback with the header's
     * category.
     */
    private void onHeaderClicked(int position, View view){
        categoryListener.onCategorySelected(templates.get(position).getCategory());
    }
    private void onAddClicked(int position, View view){
        categoryListener.onCategorySelected(templates.get(position).getCategory());
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position)==0) {
            ((TemplateViewHolder) holder).templateText.setText(templates.get(position).getTemplate());
            ((TemplateViewHolder) holder).itemView.setOnClickListener(itemClickListener);
        } else {
            ((HeaderAddViewHolder) holder).headerText.setText(templates.get(position).getTemplate());
            if (editable) {
                ((HeaderAddViewHolder)holder).headerText.setOnClickListener(view -> {
                    // The position is captured at bind time, which stays correct because
                    // setTemplates rebinds every row.
                    onHeaderClicked(position, view);
                });
                ((HeaderAddViewHolder)holder).addItem.setOnClickListener(view -> {
                    onAddClicked(position, view);
                });
            }
            ((HeaderAddViewHolder) holder).addItem.setVisibility(editable ? View.VISIBLE: View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType==0){
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_conversation_template, viewGroup, false);
            return new TemplateViewHolder(itemView);
        }
        else{
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_header_add, viewGroup, false);
            return new HeaderAddViewHolder(itemView);
        }
    }
}
