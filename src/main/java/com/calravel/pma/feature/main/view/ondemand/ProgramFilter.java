/*
 * Filters the list supplied by getOrigin against a search text, keeping Program items whose titles
 * contain the text in any letter case, and packs the matches and their count into FilterResults
 * for the Filter base class.
 */
package com.calravel.pma.feature.main.view.ondemand;

import android.widget.Filter;

import com.google.common.collect.FluentIterable;
import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgramFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        final String filterPattern = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        List<?> resultList;
        // A null or blank constraint returns a copy of the whole origin list, including any items
        // that are not Program.
        if (filterPattern.isEmpty()) {
            resultList = new ArrayList<>(getOrigin());
        } else {
            // Non-Program items are dropped; e.g. the pattern "news" keeps the title "Evening
            // News".
            resultList = FluentIterable.from(getOrigin())
                    .filter(Program.class)
                    .filter(program -> program.getTitle().toLowerCase().contains(filterPattern))
                    .toList();
        }

        FilterResults result = new FilterResults();
        result.count = resultList.size();
        result.values = resultList;

        return result;
    }

    protected abstract List<?> getOrigin();
}
