/*
 * A DAO over the AugmentedSkuDetails table, built on one RoomDatabase. Inserts go through an
 * insertion adapter, purchase-flag changes through a shared prepared UPDATE, and reads through a
 * LiveData driven by the invalidation tracker. Each write runs on the caller's thread in its own
 * transaction. The LiveData reruns its query when the tracker reports a change to that table, so
 * writes made here reach observers without extra calls.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.donation.model.AugmentedSkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the AugmentedSkuDetails table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SkuDaoImpl implements SkuDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;

  // One statement object is shared across update calls: acquire hands it out and release returns
  // it, so every update must release it in finally.
  public final SharedSQLiteStatement __preparedStmtOfUpdate;

  public SkuDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in bind's order: canPurchase is parameter 1 and sku is 2, then the
        // six optional strings take 3 to 8. A row that conflicts on a unique constraint is
        // replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`currencyCode`,`originalJson`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
        stmt.bindLong(1, value.getCanPurchase() ? 1 : 0);
        stmt.bindString(2, value.getSku());
        // Each index _i maps to parameter 3 + _i, so type is 3 and originalJson is 8, and a null
        // binds SQL NULL. The array order must match the column list in createQuery.
        final String[] _optional = {value.getType(), value.getPrice(), value.getTitle(), value.getDescription(), value.getCurrencyCode(), value.getOriginalJson()};
        for (int _i = 0; _i < _optional.length; _i++) {
          if (_optional[_i] == null) {
            stmt.bindNull(3 + _i);
          } else {
            stmt.bindString(3 + _i, _optional[_i]);
          }
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A sku with no stored row updates nothing and raises no error.
        return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
      }
    };
  }

  @Override
  public void insert(final AugmentedSkuDetails augmentedSkuDetails) {
    // Fails at once when called inside a suspending transaction instead of blocking there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAugmentedSkuDetails.insert(augmentedSkuDetails);
      // Runs only if the insert returns normally; if it throws, endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getSkuDetails() {
    // Acquired once per LiveData, not once per run: the callable reruns on every invalidation, and
    // the statement is released only when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails", 0);
    // false runs the read outside a transaction; the array names the tables whose changes trigger
    // a rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new Callable<List<AugmentedSkuDetails>>() {
      @Override
      public List<AugmentedSkuDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
          final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
          // Presized to the row count; an empty table yields an empty list, never null.
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Arguments follow the insert's column order: flag, sku, then the six optional
            // strings. getInt != 0 turns the stored 1 or 0 back into a boolean.
            _result.add(new AugmentedSkuDetails(_cursor.getInt(_cursorIndexOfCanPurchase) != 0,
                _cursor.getString(_cursorIndexOfSku), _cursor.getString(_cursorIndexOfType),
                _cursor.getString(_cursorIndexOfPrice), _cursor.getString(_cursorIndexOfTitle),
                _cursor.getString(_cursorIndexOfDescription), _cursor.getString(_cursorIndexOfCurrencyCode),
                _cursor.getString(_cursorIndexOfOriginalJson)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void update(final String sku, final boolean canPurchase) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in finally after
    // endTransaction, so it goes back to the pool even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    _stmt.bindLong(1, canPurchase ? 1 : 0);
    // A null sku binds NULL, and sku = NULL is never true in SQL, so such a call changes nothing.
    if (sku == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, sku);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }
}
