package app.category.dao;

import androidx.paging.DataSource;

import api.categorypacks.CategoryPacksApi;
import app.api.model.Category;

/**
 * The catalog's categories. Each category comes back with its packs, linked through the
 * category_packs table.
 */
public interface CategoryDao {

    /**
     * Inserts the given categories; a category already stored under the same id is replaced.
     */
    void insert(Category... categories);

    void delete(Category category);

    /**
     * The newest updatedAt among the stored categories, or 0 when there are none.
     */
    long getLastUpdateAt();

    /**
     * Every category with its packs, in homeOrder, as pages for the explore tabs.
     */
    DataSource.Factory<Integer, CategoryPacksApi> getCategoryPacks();
}
