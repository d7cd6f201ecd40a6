/*
 * Filters the full blog list for BlogPostAdapter. A non-empty query keeps the posts whose message
 * or blogger name contains it, ignoring case, and the result becomes the adapter's list.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.widget.Filter;

import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.model.BlogPostModel;

import java.util.ArrayList;
import java.util.Locale;

public class CustomFilterBlogs extends Filter {
    ArrayList<BlogPostModel> filterBlogs;
    BlogPostAdapter blogPostAdapter;

    public CustomFilterBlogs(ArrayList<BlogPostModel> filterBlogs, BlogPostAdapter blogPostAdapter) {
        this.filterBlogs = filterBlogs;
        this.blogPostAdapter = blogPostAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // A null or empty query returns the original list object, which restores the unfiltered
        // view.
        if (constraint != null && constraint.length() > 0) {
            // Both sides are upper-cased with Locale.ROOT, so matching does not depend on the
            // device locale: "cat" matches "Concatenate" because "CONCATENATE" contains "CAT".
            constraint = constraint.toString().toUpperCase(Locale.ROOT);
            ArrayList<BlogPostModel> filteredBlogs = new ArrayList<>();

            for (int i = 0; i < filterBlogs.size(); i++) {

                if (filterBlogs.get(i).getBlog_message().toUpperCase(Locale.ROOT).contains(constraint) ||
                        (filterBlogs.get(i).getBlogger_name().toUpperCase(Locale.ROOT).contains(constraint))) {
                    filteredBlogs.add(filterBlogs.get(i));
                }
            }

            filterResults.count = filteredBlogs.size();
            filterResults.values = filteredBlogs;
        } else {
            filterResults.count = filterBlogs.size();
            filterResults.values = filterBlogs;
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Only the adapter's field is replaced; filterBlogs keeps the full list, so later queries
        // still search every post.
        blogPostAdapter.blogPostModels = (ArrayList<BlogPostModel>) results.values;
        blogPostAdapter.notifyDataSetChanged();
    }
}
