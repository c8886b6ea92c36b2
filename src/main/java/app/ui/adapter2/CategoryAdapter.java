/*
 * Shows categories as a paged row of tags and tracks which one is selected. The selection lives in
 * selectedCategoryPack. A tap, or submitList with selectFirst, replaces it and reports it through
 * CategoryListener. It then calls notifyDataSetChanged, so every visible tag is bound again and
 * only the tag whose category id matches is drawn highlighted.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import api.categorypacks.CategoryPacksApi;

import app.resources.ids.ResourceIds;

import com.dravevex.sticky.R;

import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

public final class CategoryAdapter extends PagedListAdapter<CategoryPacksApi, CategoryAdapter.CategoryViewHolder> {

    public static final CategoryAdapterCompanion Companion = new CategoryAdapterCompanion();

    public static final CategoryDiffCallback DIFF_CALLBACK = new CategoryDiffCallback();

    /**
     * Receives each new selection, both from a tap and from submitList when selectFirst applies.
     */
    public final CategoryListener listener;

    /**
     * Starts as a fresh CategoryPacksApi rather than null, so bind always has an object to compare
     * ids with, even before anything is chosen.
     */
    public CategoryPacksApi selectedCategoryPack;

    public interface CategoryListener {
        void onCategorySelected(CategoryPacksApi categoryPacks);
    }

    public static final class CategoryAdapterCompanion {
        private CategoryAdapterCompanion() {
        }
    }

    public static final class CategoryDiffCallback extends DiffUtil.ItemCallback<CategoryPacksApi> {
        @Override
        public boolean areContentsTheSame(CategoryPacksApi oldItem, CategoryPacksApi newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(CategoryPacksApi oldItem, CategoryPacksApi newItem) {
            // Two entries count as one item only with the same category id and an equal packs
            // list. A category whose packs change is treated as removed and re-added rather than
            // updated in place.
            return Objects.equals(oldItem.getCategory().getCategoryId(), newItem.getCategory().getCategoryId()) && Objects.equals(oldItem.getPacks(), newItem.getPacks());
        }
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView item;

        public CategoryViewHolder(View view) {
            super(view);
            this.item = view.findViewById(ResourceIds.tag_item);
        }

        public final void bind(CategoryPacksApi categoryPacks, CategoryPacksApi selectedCategoryPack) {
            int background;
            String name = categoryPacks.getCategory().getName();
            // The "free" category is labelled "For You".
            boolean isFree = "free".equalsIgnoreCase(name);
            String label = name;
            if (isFree) {
                label = "For You";
            }
            this.item.setText(label);
            // Selection is matched by category id, not object identity, so a reloaded copy of the
            // selected category is still highlighted.
            if (Objects.equals(selectedCategoryPack.getCategory().getCategoryId(), categoryPacks.getCategory().getCategoryId())) {
                this.item.setTextColor(ContextCompat.getColor(this.item.getContext(), R.color.colorPrimary));
                this.item.setTypeface(ResourcesCompat.getFont(this.item.getContext(), R.font.nunito_black));
                background = R.drawable.sp_category_selected_background;
            } else {
                this.item.setTextColor(ContextCompat.getColor(this.item.getContext(), R.color.unselected_gray));
                this.item.setTypeface(ResourcesCompat.getFont(this.item.getContext(), R.font.nunito_semi_bold));
                background = R.drawable.sp_category_unselected_background;
            }
            // Both branches set colour, font and background, so a recycled holder never keeps the
            // look of its previous tag.
            this.item.setBackground(this.item.getContext().getDrawable(background));
        }
    }

    public CategoryAdapter(CategoryListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
        this.selectedCategoryPack = new CategoryPacksApi();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryPacksApi item = getItem(position);
        // getItem returns null for a placeholder that is not yet loaded. That row is skipped, so
        // the holder keeps whatever it showed before.
        if (item != null) {
            holder.bind(item, this.selectedCategoryPack);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The listener hears of the tap before selectedCategoryPack changes, so during
                    // the callback the adapter still holds the previous selection.
                    CategoryAdapter.this.listener.onCategorySelected(item);
                    CategoryAdapter.this.selectedCategoryPack = item;
                    // Rebinds every row, not just the two that changed, because the adapter keeps
                    // no position for the old selection.
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_item, parent, false);
        return new CategoryViewHolder(view);
    }

    public final void submitList(PagedList<CategoryPacksApi> categories, boolean selectFirst) {
        // Selection changes only when selectFirst is true, the list is non-empty and its first
        // item is non-null; otherwise the previous selection stays, even if absent from the new
        // list.
        super.submitList(categories);
        // When requested, the first category of the new list becomes the selected one.
        if (selectFirst && (!categories.isEmpty())) {
            CategoryPacksApi first = categories.get(0);
            if (first != null) {
                this.selectedCategoryPack = first;
                // Fires even when this category was already selected; submitting the same list
                // twice with selectFirst reports the first category twice.
                this.listener.onCategorySelected(first);
                notifyDataSetChanged();
            }
        }
    }
}
