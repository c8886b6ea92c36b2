/*
 * Reads and writes the `packs` table and the `category_packs` link table that ties category ids to
 * pack ids, all through the one `RoomDatabase` given to the constructor. The constructor builds
 * every SQL statement holder once, and each later call reuses the holder for its query. The array
 * inserts, the single deletes and the array update suspend through `CoroutinesRoom.execute` and
 * wrap their work in a transaction. The three delete-by-id methods and `getLastUpdateAt` run
 * blocking on the caller's thread. Pack rows flatten the `categories` list to a JSON string and
 * store booleans as 0 or 1.
 */
package app.category.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.api.model.PackApi;
import api.categorypacks.CategoryPacksApiCrossRef;
import app.resources.ids.database.converters.StringListConverter;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PackDaoImpl implements PackDao {
  /**
   * Every adapter, prepared statement and method in this class runs against this one database, so
   * they all share its transactions.
   */
  public final RoomDatabase __db;

  /**
   * Writes each pack with INSERT OR REPLACE, so a pack whose `packId` already exists overwrites
   * that row instead of failing.
   */
  public final EntityInsertionAdapter<PackApi> __insertionAdapterOfPackApi;

  /**
   * Turns the pack's category list into the single text value kept in the `categories` column;
   * both pack write adapters use it.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  public final EntityInsertionAdapter<CategoryPacksApiCrossRef> __insertionAdapterOfCategoryPacksApiCrossRef;

  /**
   * Deletes a pack row by its `packId` alone; the other fields of the passed pack play no part.
   */
  public final EntityDeletionOrUpdateAdapter<PackApi> __deletionAdapterOfPackApi;

  public final EntityDeletionOrUpdateAdapter<CategoryPacksApiCrossRef> __deletionAdapterOfCategoryPacksApiCrossRef;

  public final EntityDeletionOrUpdateAdapter<PackApi> __updateAdapterOfPackApi;

  /**
   * Each of the three statements is compiled once and then reused: `acquire` hands one out and
   * `release` must give it back after every use.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteCategoryRef;

  public final SharedSQLiteStatement __preparedStmtOfDeletePackRef;

  public final SharedSQLiteStatement __preparedStmtOfDeletePackById;

  public PackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackApi = new EntityInsertionAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        // The 22 column names and the 22 placeholders go in the same order as the bind indices
        // below. Adding a column means changing the list, the placeholders and the `bind` method
        // together.
        return "INSERT OR REPLACE INTO `packs` (`packId`,`name`,`originalsFileURL`,`coverFileURL`,`color`,`userStatus`,`authId`,`userName`,`region`,`lang`,`description`,`humanAnalysis`,`categories`,`stickers`,`downloads`,`priority`,`updatedAt`,`releasedAt`,`active`,`revalidate`,`trashed`,`dailyPack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getOriginalsFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalsFileURL());
        }
        if (value.getCoverFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverFileURL());
        }
        if (value.getColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getColor());
        }
        if (value.getUserStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserStatus());
        }
        if (value.getAuthId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAuthId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserName());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRegion());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDescription());
        }
        if (value.getHumanAnalysis() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHumanAnalysis());
        }
        // Binding the converter's result gives the `categories` column one JSON text value. If the
        // converter returns null, the column gets SQL NULL.
        final String _tmp = __stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        // The five counters and timestamps are bound as longs with no null check, so each row from
        // this adapter has a number in these columns.
        stmt.bindLong(14, value.getStickers());
        stmt.bindLong(15, value.getDownloads());
        stmt.bindLong(16, value.getPriority());
        stmt.bindLong(17, value.getUpdatedAt());
        stmt.bindLong(18, value.getReleasedAt());
        final int _tmp_1;
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; an
        // active pack gets `active` = 1.
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRevalidate() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTrashed() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getDailyPack() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
      }
    };
    this.__insertionAdapterOfCategoryPacksApiCrossRef = new EntityInsertionAdapter<CategoryPacksApiCrossRef>(__db) {
      @Override
      public String createQuery() {
        // A link row with the same category and pack as an existing one replaces it, so inserting
        // the same pair twice still leaves one row.
        return "INSERT OR REPLACE INTO `category_packs` (`categoryId`,`packId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPacksApiCrossRef value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getPackId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackId());
        }
      }
    };
    this.__deletionAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `packs` WHERE `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
      }
    };
    this.__deletionAdapterOfCategoryPacksApiCrossRef = new EntityDeletionOrUpdateAdapter<CategoryPacksApiCrossRef>(__db) {
      @Override
      public String createQuery() {
        // Removes a link only when both ids match, so other packs in the same category and other
        // categories of the same pack stay linked.
        return "DELETE FROM `category_packs` WHERE `categoryId` = ? AND `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPacksApiCrossRef value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getPackId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackId());
        }
      }
    };
    this.__updateAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort the statement instead of replacing
        // rows. The trailing `WHERE packId = ?` is the 23rd placeholder, so a pack is matched by
        // its own id and `packId` is set back to the same value.
        return "UPDATE OR ABORT `packs` SET `packId` = ?,`name` = ?,`originalsFileURL` = ?,`coverFileURL` = ?,`color` = ?,`userStatus` = ?,`authId` = ?,`userName` = ?,`region` = ?,`lang` = ?,`description` = ?,`humanAnalysis` = ?,`categories` = ?,`stickers` = ?,`downloads` = ?,`priority` = ?,`updatedAt` = ?,`releasedAt` = ?,`active` = ?,`revalidate` = ?,`trashed` = ?,`dailyPack` = ? WHERE `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getOriginalsFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalsFileURL());
        }
        if (value.getCoverFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverFileURL());
        }
        if (value.getColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getColor());
        }
        if (value.getUserStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserStatus());
        }
        if (value.getAuthId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAuthId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserName());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRegion());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDescription());
        }
        if (value.getHumanAnalysis() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHumanAnalysis());
        }
        final String _tmp = __stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        stmt.bindLong(14, value.getStickers());
        stmt.bindLong(15, value.getDownloads());
        stmt.bindLong(16, value.getPriority());
        stmt.bindLong(17, value.getUpdatedAt());
        stmt.bindLong(18, value.getReleasedAt());
        final int _tmp_1;
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRevalidate() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTrashed() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getDailyPack() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // Placeholder 23 feeds the WHERE clause: a pack with id "p1" updates only the row whose
        // `packId` is "p1", and a pack with no matching row changes nothing.
        if (value.getPackId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPackId());
        }
      }
    };
    // Removes every link for one category and leaves the pack rows themselves in place.
    this.__preparedStmtOfDeleteCategoryRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category_packs WHERE categoryId = ?";
        return _query;
      }
    };
    // Removes every link for one pack, whatever the category. This does not delete the pack row,
    // which needs `deletePackById` as well.
    this.__preparedStmtOfDeletePackRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category_packs WHERE packId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePackById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM packs WHERE packId = ?";
        return _query;
      }
    };
  }

  /**
   * The `true` argument tells Room the block runs in a transaction. Because the whole array is
   * inserted inside one transaction, either every pack is written or, if one insert throws, none
   * are.
   */
  @Override
  public Object insert(final PackApi[] packs, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPackApi.insert(packs);
          // Marks the transaction as committed; if an exception skips this line, `endTransaction`
          // in the finally block rolls back all of the inserts.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final CategoryPacksApiCrossRef[] categoryPacks,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The same all-or-nothing rule applies to the link rows: a failure partway through the
          // array keeps none of them.
          __insertionAdapterOfCategoryPacksApiCrossRef.insert(categoryPacks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final PackApi pack, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` returns the number of rows deleted, which is dropped here, so deleting a pack
          // that is not stored finishes with no error.
          __deletionAdapterOfPackApi.handle(pack);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  public Object delete(final CategoryPacksApiCrossRef categoryPacks,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A link whose two ids match no row deletes nothing and raises no error.
          __deletionAdapterOfCategoryPacksApiCrossRef.handle(categoryPacks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  public Object update(final PackApi[] packs, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handleMultiple` runs the update once per pack inside this single transaction, so a
          // constraint abort on any pack rolls back the earlier packs' updates too.
          __updateAdapterOfPackApi.handleMultiple(packs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteCategoryRef(final String categoryId) {
    // This method blocks the caller, so it checks first that it is not being called from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding and handed back in the finally block. Skipping
    // `release` would stop later calls from reusing the compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategoryRef.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL, and `categoryId = NULL` is never true in SQL, so no rows are
    // deleted.
    if (categoryId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, categoryId);
    }
    __db.beginTransaction();
    try {
      // Runs the delete inside its own transaction; the number of rows removed is not returned to
      // the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCategoryRef.release(_stmt);
    }
  }

  @Override
  public void deletePackRef(final String packId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePackRef.acquire();
    int _argIndex = 1;
    // As with categories, a null `packId` matches no link row, and the call changes nothing.
    if (packId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePackRef.release(_stmt);
    }
  }

  @Override
  public void deletePackById(final String packId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePackById.acquire();
    int _argIndex = 1;
    // A null id deletes no pack. Links in `category_packs` for a deleted id are left alone unless
    // `deletePackRef` is also called.
    if (packId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePackById.release(_stmt);
    }
  }

  /**
   * Returns the newest `updatedAt` stored, found by sorting in descending order and keeping the
   * first row. Rows with 100 and 250 give 250, and an empty table gives 0.
   */
  @Override
  public long getLastUpdateAt() {
    final String _sql = "SELECT updatedAt FROM packs ORDER BY updatedAt DESC LIMIT 1";
    // The query has no placeholders, so the pooled query object is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // `moveToFirst` is false when the table is empty, which is the only case that takes the 0
      // fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object given back to its pool even if reading the value
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
