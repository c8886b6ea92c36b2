/*
 * Stores categories and reads each of them back with its packs, linked through the category_packs
 * join table. insert and delete run on the caller's thread, each in its own transaction.
 * getCategoryPacks gives the pager a factory of limit/offset sources. Each page's cursor is walked
 * twice: first to gather category ids, then, once one batched join query has filled a pack list
 * per id, to build one CategoryPacksApi per row. Pack rows become PackApi objects through a
 * column-by-name converter that uses the shared StringListConverter for their categories column.
 */
package app.category.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import api.categorypacks.CategoryPacksApi;
import app.api.model.Category;
import app.api.model.PackApi;
import app.resources.ids.database.converters.StringListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the categories table. Categories are read with their packs, which are linked to
 * them through category_packs. The write methods block the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  public final EntityDeletionOrUpdateAdapter<Category> __deletionAdapterOfCategory;

  // Used only when reading pack rows, to turn the stored categories text back into a list.
  public final StringListConverter __stringListConverter = new StringListConverter();

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // A category sent again by the backend replaces the stored row with the same id.
        return "INSERT OR REPLACE INTO `categories` (`categoryId`,`name`,`color`,`coverFileUrl`,`homeOrder`,`priority`,`active`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        // Parameter order follows the column list in createQuery. The four strings are bound
        // without null checks because Category declares them as non-null Strings.
        stmt.bindString(1, value.getCategoryId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getColor());
        stmt.bindString(4, value.getCoverFileUrl());
        stmt.bindLong(5, value.getHomeOrder());
        stmt.bindLong(6, value.getPriority());
        // Stored as 1 or 0; reads treat any nonzero value as true.
        stmt.bindLong(7, value.getActive() ? 1 : 0);
        stmt.bindLong(8, value.getCreatedAt());
        stmt.bindLong(9, value.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfCategory = new EntityDeletionOrUpdateAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // bind reads only categoryId, so a Category carrying just the right id is enough to delete
        // the row.
        return "DELETE FROM `categories` WHERE `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        stmt.bindString(1, value.getCategoryId());
      }
    };
  }

  @Override
  public void insert(final Category... categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every category in the vararg goes in one transaction: if one insert throws, endTransaction
      // without setTransactionSuccessful rolls back the whole call. An empty array runs an empty
      // transaction.
      __insertionAdapterOfCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Category category) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes only the categories row; an id not in the table deletes nothing.
      __deletionAdapterOfCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getLastUpdateAt() {
    // Sorting newest first with LIMIT 1 picks the largest value: rows at 100, 250 and 175 give
    // 250.
    final String _sql = "SELECT updatedAt FROM categories ORDER BY updatedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table gives 0.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      // Released together with the cursor, since nothing holds this one-shot statement afterwards.
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, CategoryPacksApi> getCategoryPacks() {
    // Rows with equal homeOrder come back in no order that SQL guarantees, so they may trade
    // places between page loads.
    final String _sql = "SELECT * FROM categories ORDER BY homeOrder ASC";
    // Acquired once per factory and shared by every data source it creates; each source builds its
    // own page queries from this SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, CategoryPacksApi>() {
      @Override
      public LimitOffsetDataSource<CategoryPacksApi> create() {
        // Each page and its packs are read in one transaction; a change to any of the three
        // tables invalidates the source, and the pager then loads a fresh one.
        return new LimitOffsetDataSource<CategoryPacksApi>(__db, _statement, true, "category_packs", "packs", "categories") {
          @Override
          protected List<CategoryPacksApi> convertRows(Cursor cursor) {
            // Indexes are looked up by name once per page, so the column order of SELECT * does
            // not matter; a missing column throws.
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(cursor, "coverFileUrl");
            final int _cursorIndexOfHomeOrder = CursorUtil.getColumnIndexOrThrow(cursor, "homeOrder");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "active");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            // First pass collects the page's category ids, so that one query fetches the packs of
            // all of them.
            final ArrayMap<String, ArrayList<PackApi>> _collectionPacks = new ArrayMap<String, ArrayList<PackApi>>();
            while (cursor.moveToNext()) {
              final String _tmpKey = cursor.getString(_cursorIndexOfCategoryId);
              // A repeated id shares one list, and every id starts with an empty list, so a
              // category without linked packs still gets one.
              if (_collectionPacks.get(_tmpKey) == null) {
                _collectionPacks.put(_tmpKey, new ArrayList<PackApi>());
              }
            }
            // Rewinds to before the first row so that the second pass sees every row again.
            cursor.moveToPosition(-1);
            // Must stay between the two passes: it fills the lists in _collectionPacks in place,
            // and the second pass reads them.
            __fetchRelationshippacksAsappApiModelPackApi(_collectionPacks);
            final List<CategoryPacksApi> _res = new ArrayList<CategoryPacksApi>(cursor.getCount());
            while (cursor.moveToNext()) {
              // Arguments follow Category's constructor order; active comes back as getInt != 0.
              final Category _tmpCategory = new Category(cursor.getString(_cursorIndexOfCategoryId),
                  cursor.getString(_cursorIndexOfName), cursor.getString(_cursorIndexOfColor),
                  cursor.getString(_cursorIndexOfCoverFileUrl), cursor.getInt(_cursorIndexOfHomeOrder),
                  cursor.getInt(_cursorIndexOfPriority), cursor.getInt(_cursorIndexOfActive) != 0,
                  cursor.getLong(_cursorIndexOfCreatedAt), cursor.getLong(_cursorIndexOfUpdatedAt));
              // The fallback empty list is used only for an id absent from the map, which the
              // first pass rules out for rows of this cursor.
              ArrayList<PackApi> _tmpPacksCollection = _collectionPacks.get(cursor.getString(_cursorIndexOfCategoryId));
              if (_tmpPacksCollection == null) {
                _tmpPacksCollection = new ArrayList<PackApi>();
              }
              _res.add(new CategoryPacksApi(_tmpCategory, _tmpPacksCollection));
            }
            return _res;
          }
        };
      }
    };
  }

  // Adds to each list in _map the packs linked to its category id in category_packs.
  private void __fetchRelationshippacksAsappApiModelPackApi(final ArrayMap<String, ArrayList<PackApi>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // A page with no rows has no ids, so no query is built and no lists change.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query in chunks to stay within SQLite's bind argument limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<PackApi>> _tmpInnerMap = new ArrayMap<String, ArrayList<PackApi>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      // Copies entries in map order into batches, each sent through the single-query path below.
      // With a limit of 999 and 2100 ids, the batches hold 999, 999 and 102. The inner maps hold
      // the same list objects as _map, so packs added in a batch land in _map's lists.
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshippacksAsappApiModelPackApi(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<PackApi>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; it is skipped when the size is an exact multiple, because
      // the loop already sent that batch.
      if (_tmpIndex > 0) {
        __fetchRelationshippacksAsappApiModelPackApi(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The junction's categoryId is selected under an alias so that each packs row can be routed to
    // its category. A pack linked to several categories of the page comes back once per link.
    _stringBuilder.append("SELECT `packs`.*,_junction.`categoryId` AS `_junction_categoryId` FROM `category_packs` AS _junction INNER JOIN `packs` ON (_junction.`packId` = `packs`.`packId`) WHERE _junction.`categoryId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Writes one ? per id, comma-separated, so three ids give ?,?,?. The argument count passed to
    // acquire must equal this.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binding starts at index 1 and walks the same key set whose size set the placeholders. A null
    // key binds NULL, which IN never matches.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing; without the alias column no row can be
      // matched, so every list stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "_junction_categoryId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        // Packs are appended in cursor order. The query has no ORDER BY, so a category's packs
        // come in no guaranteed order. Rows whose id is not a key of this batch are skipped.
        final ArrayList<PackApi> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_appApiModelPackApi(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Reads one packs row; the columns are found by name.
  private PackApi __entityCursorConverter_appApiModelPackApi(Cursor cursor) {
    final PackApi _entity = new PackApi();
    // Each column index is looked up again for every row. The joined alias column is never read
    // here.
    _entity.setPackId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "packId")));
    _entity.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
    _entity.setOriginalsFileURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "originalsFileURL")));
    _entity.setCoverFileURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "coverFileURL")));
    _entity.setColor(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "color")));
    _entity.setUserStatus(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userStatus")));
    _entity.setAuthId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "authId")));
    _entity.setUserName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userName")));
    _entity.setRegion(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "region")));
    _entity.setLang(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lang")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setHumanAnalysis(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "humanAnalysis")));
    // The categories column holds JSON text, which the shared converter turns back into a list.
    _entity.setCategories(__stringListConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "categories"))));
    _entity.setStickers(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "stickers")));
    _entity.setDownloads(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "downloads")));
    _entity.setPriority(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "priority")));
    _entity.setUpdatedAt(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt")));
    _entity.setReleasedAt(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "releasedAt")));
    // The four flags read back as true for any nonzero stored value.
    _entity.setActive(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "active")) != 0);
    _entity.setRevalidate(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "revalidate")) != 0);
    _entity.setTrashed(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "trashed")) != 0);
    _entity.setDailyPack(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dailyPack")) != 0);
    return _entity;
  }
}
