/*
 * Implements the billing database on SQLite with one table, AugmentedSkuDetails, keyed by sku, at
 * schema version 1. createOpenHelper gives RoomOpenHelper a delegate that creates, drops,
 * validates and opens that table, and passes each stage on to the base class's registered
 * callbacks. onOpen also stores the live connection and starts invalidation tracking.
 * clearAllTables empties the table, and skuDetailsDAO lazily builds one SkuDaoImpl bound to this
 * database. A table change must be made in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables together.
 */
package com.dravevex.sticky.billing.database;

import android.content.Context;

import app.billing.dao.SkuDao;
import app.billing.dao.SkuDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BillingDatabase_Impl extends BillingDatabase {
    /**
     * Null until the first skuDetailsDAO call; volatile so the unlocked read in that method sees a
     * fully built instance.
     */
    public volatile SkuDao _skuDetailsDAO;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the delegate is the schema version. On open, the identity hash stored in
        // room_master_table is compared with the first hash below, and the second hash is accepted
        // as well.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `currencyCode` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id is the table's primary key, so INSERT OR REPLACE keeps exactly one
                // row holding the current identity hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5dd2d53836a57b74f2775bd172999dab')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
                // mCallbacks may be null when no callback was registered, hence the check before
                // each loop.
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    int _size = BillingDatabase_Impl.this.mCallbacks.size();
                    // Every registered callback hears of the destructive migration.
                    for (int _i = 0; _i < _size; _i++) {
                        BillingDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    int _size = BillingDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        BillingDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before the tracker is set up, and callbacks run last so
                // they see a ready database.
                BillingDatabase_Impl.this.mDatabase = _db;
                BillingDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    int _size = BillingDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        BillingDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text sync triggers before a migration; this schema declares no
                // full-text table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<>(8);
                // The Column arguments are name, type, not-null and primary-key position; sku has
                // position 1 as the only key column, and all others have 0.
                _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, 1));
                _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
                _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<>(0);
                TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
                TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
                // Any difference fails validation. For example, if the stored table lacks
                // originalJson, the read info has seven columns against the expected eight, and
                // the result carries both descriptions so RoomOpenHelper can report the mismatch
                // and stop the open.
                if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(com.dravevex.sticky.billing.database.entity.AugmentedSkuDetails).\n Expected:\n" + _infoAugmentedSkuDetails + "\n Found:\n" + _existingAugmentedSkuDetails);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5dd2d53836a57b74f2775bd172999dab", "eef7ba504c308ecafcd1dc3cd34964fa");
        Context context = configuration.context;
        String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
        // The factory from the configuration picks the concrete SQLite helper; this method only
        // supplies the name and the callback.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only AugmentedSkuDetails is observed; there are no shadow tables or views, so both maps
        // stay empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AugmentedSkuDetails");
    }

    @Override
    public void clearAllTables() {
        // Rejects a call from the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the delete back, yet the finally block still checkpoints.
            _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
            super.setTransactionSuccessful();
        } finally {
            // When clearAllTables is called inside an outer transaction, this closes only the
            // inner level, so inTransaction stays true and VACUUM is skipped.
            super.endTransaction();
            // A full WAL checkpoint first moves logged pages into the main file so the following
            // VACUUM can shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SkuDao skuDetailsDAO() {
        // Fast path without locking once the DAO exists; the synchronized block re-checks, so two
        // first callers still create only one SkuDaoImpl.
        if (this._skuDetailsDAO != null) {
            return this._skuDetailsDAO;
        }
        synchronized (this) {
            if (this._skuDetailsDAO == null) {
                this._skuDetailsDAO = new SkuDaoImpl(this);
            }
            return this._skuDetailsDAO;
        }
    }
}
