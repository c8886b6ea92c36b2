/*
 * Persists sticker rows in the `stickers` table for the user sticker DAO. The constructor builds
 * three entity adapters and one shared delete-by-pack statement, all bound to the same database.
 * Each suspend method hands a Callable to CoroutinesRoom.execute, which opens a write transaction,
 * runs the statement, marks success and ends the transaction; if a statement throws, the
 * transaction rolls back. Category lists are turned into one JSON string by a shared
 * StringListConverter before binding. Rows are matched by `uid` for update and single delete, and
 * by `packUid` for bulk delete.
 */
package app.data.pack.dao;

import app.api.model.StickerApi;
import app.resources.ids.database.converters.StringListConverter;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserStickerApiDaoImpl implements UserStickerApiDao {
  /**
   * Every adapter and the shared statement compile against this database, and every method begins
   * and ends its transaction on it.
   */
  public final RoomDatabase __db;
  
  public final EntityInsertionAdapter<StickerApi> __insertionAdapterOfStickerApi;
  
  /**
   * Turns the category list into the text stored in the `categories` column; both the insert and
   * update binders call it.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();
  
  public final EntityDeletionOrUpdateAdapter<StickerApi> __deletionAdapterOfStickerApi;
  
  public final EntityDeletionOrUpdateAdapter<StickerApi> __updateAdapterOfStickerApi;
  
  public final SharedSQLiteStatement __preparedStmtOfDelete;
  
  public UserStickerApiDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerApi = new EntityInsertionAdapter<StickerApi>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that hits a uniqueness conflict overwrite the stored row instead
        // of failing the whole insert.
        return "INSERT OR REPLACE INTO `stickers` (`uid`,`packUid`,`fileURL`,`animatedFileURL`,`categories`,`aiScore`,`packOrder`,`active`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StickerApi value) {
        // Placeholder indices are 1-based and follow the column order in the query. A null string
        // is bound as SQL NULL explicitly.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getPackUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackUid());
        }
        if (value.getFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileURL());
        }
        if (value.getAnimatedFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAnimatedFileURL());
        }
        final String _tmp = UserStickerApiDaoImpl.this.__stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Primitive fields are bound directly. The boolean is stored as an integer because SQLite
        // has no boolean type, so active=true binds 1 and false binds 0.
        stmt.bindDouble(6, value.getAiScore());
        stmt.bindLong(7, value.getPackOrder());
        final int _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.getUpdatedAt());
      }
    };
    this.__deletionAdapterOfStickerApi = new EntityDeletionOrUpdateAdapter<StickerApi>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `stickers` WHERE `uid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StickerApi value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    this.__updateAdapterOfStickerApi = new EntityDeletionOrUpdateAdapter<StickerApi>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine SET values and the `uid` in the WHERE clause. OR ABORT stops the
        // statement on a constraint violation.
        return "UPDATE OR ABORT `stickers` SET `uid` = ?,`packUid` = ?,`fileURL` = ?,`animatedFileURL` = ?,`categories` = ?,`aiScore` = ?,`packOrder` = ?,`active` = ?,`updatedAt` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StickerApi value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getPackUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackUid());
        }
        if (value.getFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileURL());
        }
        if (value.getAnimatedFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAnimatedFileURL());
        }
        final String _tmp = UserStickerApiDaoImpl.this.__stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindDouble(6, value.getAiScore());
        stmt.bindLong(7, value.getPackOrder());
        final int _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.getUpdatedAt());
        // The tenth placeholder repeats the entity's own uid, so the row is found by the uid it
        // already has. An update therefore never moves a row to a different uid.
        if (value.getUid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUid());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every sticker of one pack in a single statement. The entity delete above removes
        // only one row, matched by uid.
        final String _query = "DELETE FROM stickers WHERE packUid = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final StickerApi[] stickers, final Continuation<? super Unit> continuation) {
    // The `true` argument runs the work as a write transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfStickerApi.insert(stickers);
          // This must run after the write and before endTransaction. If insert throws, this line
          // is skipped and the finally block rolls back, so none of the array is kept.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final StickerApi stickerApi, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes the row whose uid matches. If no row has that uid, nothing changes and no
          // error is raised.
          __deletionAdapterOfStickerApi.handle(stickerApi);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final StickerApi[] stickers, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the update once for each element inside the same transaction, so an abort on one
          // element rolls back all of them.
          __updateAdapterOfStickerApi.handleMultiple(stickers);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final String packUid, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The compiled statement is shared between calls. It is acquired and bound before the
        // transaction starts, and it must be released in finally so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        if (packUid == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, packUid);
        }
        __db.beginTransaction();
        try {
          // The affected-row count is ignored, so deleting a pack that has no stickers still
          // succeeds.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }
}
