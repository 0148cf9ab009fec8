/*
 * Shows topic rows in a RecyclerView, each with a title, a description and a subscribe switch. The
 * list adapter compares submitted lists with ItemCallbackOnEquals. Each holder binds one
 * TopicViewModel and acts as the switch's change listener, passing the user's choice to the model
 * stored in the switch's tag.
 */
package com.calravel.pma.feature.messaging.view;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.ListAdapter;

import com.calravel.commons.androidx.recyclerview.widget.ItemCallbackOnEquals;
import com.calravel.commons.androidx.viewbinding.ViewBindingHolder;
import com.calravel.databinding.ItemListToggleBinding;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel;

public class TopicListAdapter
        extends ListAdapter<TopicListViewModel.TopicViewModel, TopicListAdapter.Holder>
{
    public TopicListAdapter()
    {
        super(new ItemCallbackOnEquals<>());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position)
    {
        holder.bind(getItem(position));
    }

    static class Holder
            extends ViewBindingHolder<ItemListToggleBinding>
            implements LifecycleOwner, CompoundButton.OnCheckedChangeListener
    {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        Holder(ViewGroup parent)
        {
            super(ItemListToggleBinding::inflate, parent);
        }

        void bind(TopicListViewModel.TopicViewModel viewData)
        {
            binding.text1.setText(viewData.getTitle());
            binding.text2.setText(viewData.getDescription());
            // The tag carries the current item rather than the holder, so a recycled holder
            // toggles the topic it was last bound to.
            binding.toggle.setTag(viewData);
            // Detaching the listener before setChecked stops the bound state from being reported
            // as a user toggle; the listener is reattached only after the state is set.
            binding.toggle.setOnCheckedChangeListener(null);
            // The GeneralUser topic is shown but disabled.
            binding.toggle.setEnabled(viewData.isToggleable());
            binding.toggle.setChecked(viewData.isSubscribed());
            binding.toggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean enabled)
        {
            Object viewData = buttonView.getTag();

            // A null tag or a tag of another type is ignored, so the change is not forwarded.
            if (viewData instanceof TopicListViewModel.TopicViewModel)
            {
                ((TopicListViewModel.TopicViewModel) viewData).toggle(enabled);
            }
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle()
        {
            return lifecycle;
        }
    }
}
