/*
 * Implements the user API database on SQLite at schema version 1 with two tables: packs, keyed by
 * packId, and stickers, keyed by uid and indexed on packUid. createOpenHelper passes
 * RoomOpenHelper a delegate that creates, drops and validates both tables and forwards each open
 * stage to the base class's registered callbacks. onOpen also records the connection and starts
 * invalidation tracking for both tables. clearAllTables empties both tables in one transaction,
 * and each DAO getter lazily builds one implementation bound to this database. A schema change
 * must be mirrored in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker
 * and clearAllTables.
 */
package com.dravevex.sticky.profile.database.room;

import android.content.Context;

import app.data.pack.dao.UserPackApiDaoImpl;
import app.data.pack.dao.UserPackApiDao;
import app.data.pack.dao.UserStickerApiDao;
import app.data.pack.dao.UserStickerApiDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class UserApiDatabase_Impl extends UserApiDatabase {
    /**
     * Each DAO field starts null and is set once by its getter; volatile lets the getters'
     * unlocked reads see a fully built object.
     */
    public volatile UserPackApiDao _userPackApiDAO;
    public volatile UserStickerApiDao _userStickerApiDAO;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version. On open, the identity hash stored in room_master_table
        // is compared with the first hash below, and the second hash is accepted as well.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // In packs, coverFileURL, color, userStatus, categories and every integer column
                // are NOT NULL, while name, authId, description and the other text columns may be
                // null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `name` TEXT, `originalsFileURL` TEXT, `coverFileURL` TEXT NOT NULL, `color` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `authId` TEXT, `userName` TEXT, `region` TEXT, `lang` TEXT, `description` TEXT, `humanAnalysis` TEXT, `categories` TEXT NOT NULL, `stickers` INTEGER NOT NULL, `downloads` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `active` INTEGER NOT NULL, `revalidate` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `dailyPack` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
                // onValidateSchema expects this unique index by name, so it must stay in step with
                // the Index entry there.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packs_packId` ON `packs` (`packId`)");
                // Stickers refer to a pack only by the packUid text. No foreign key is declared,
                // so SQLite neither checks that the pack exists nor removes stickers along with
                // their pack.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`uid` TEXT NOT NULL, `packUid` TEXT NOT NULL, `fileURL` TEXT NOT NULL, `animatedFileURL` TEXT, `categories` TEXT, `aiScore` REAL NOT NULL, `packOrder` INTEGER NOT NULL, `active` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
                // Non-unique, since the same packUid may appear on many sticker rows.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stickers_packUid` ON `stickers` (`packUid`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed primary-key id means INSERT OR REPLACE always leaves one row holding
                // the current hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '043f79317d8e396663ba448dcccab3bb')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before the callbacks are told; RoomOpenHelper then
                // recreates them through createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `packs`");
                _db.execSQL("DROP TABLE IF EXISTS `stickers`");
                // mCallbacks may be null when none was registered.
                if (UserApiDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserApiDatabase_Impl.this.mCallbacks.size();
                    // Every registered callback hears of the destructive migration.
                    for (int _i = 0; _i < _size; _i++) {
                        UserApiDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Fires only when the database file is created for the first time, not on every
                // open.
                if (UserApiDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserApiDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserApiDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before internalInitInvalidationTracker receives the
                // connection, and the callbacks run last on a ready database.
                UserApiDatabase_Impl.this.mDatabase = _db;
                UserApiDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (UserApiDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserApiDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserApiDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text sync triggers before a migration; neither table here is a
                // full-text table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<>(22);
                // The arguments are name, type, not-null and primary-key position; packId has
                // position 1 as the only key column.
                _columnsPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 1, null, 1));
                _columnsPacks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsPacks.put("originalsFileURL", new TableInfo.Column("originalsFileURL", "TEXT", false, 0, null, 1));
                _columnsPacks.put("coverFileURL", new TableInfo.Column("coverFileURL", "TEXT", true, 0, null, 1));
                _columnsPacks.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
                _columnsPacks.put("userStatus", new TableInfo.Column("userStatus", "TEXT", true, 0, null, 1));
                _columnsPacks.put("authId", new TableInfo.Column("authId", "TEXT", false, 0, null, 1));
                _columnsPacks.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, 1));
                _columnsPacks.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, 1));
                _columnsPacks.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, 1));
                _columnsPacks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsPacks.put("humanAnalysis", new TableInfo.Column("humanAnalysis", "TEXT", false, 0, null, 1));
                // categories is NOT NULL in packs but nullable in stickers, matching each CREATE
                // statement.
                _columnsPacks.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, 1));
                _columnsPacks.put("stickers", new TableInfo.Column("stickers", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("downloads", new TableInfo.Column("downloads", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("releasedAt", new TableInfo.Column("releasedAt", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("revalidate", new TableInfo.Column("revalidate", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("trashed", new TableInfo.Column("trashed", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("dailyPack", new TableInfo.Column("dailyPack", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPacks = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPacks = new HashSet<>(1);
                // The unique index over packId, matching index_packs_packId from createAllTables.
                _indicesPacks.add(new TableInfo.Index("index_packs_packId", true, Arrays.asList("packId")));
                TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
                TableInfo _existingPacks = TableInfo.read(_db, "packs");
                // A mismatch returns at once, so stickers is not checked when packs already
                // differs. For example, a packs table missing dailyPack reads as 21 columns
                // against 22 expected.
                if (!_infoPacks.equals(_existingPacks)) {
                    return new RoomOpenHelper.ValidationResult(false, "packs(com.dravevex.sticky.api.database.entity.PackApi).\n Expected:\n" + _infoPacks + "\n Found:\n" + _existingPacks);
                }
                HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<>(9);
                _columnsStickers.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
                _columnsStickers.put("packUid", new TableInfo.Column("packUid", "TEXT", true, 0, null, 1));
                _columnsStickers.put("fileURL", new TableInfo.Column("fileURL", "TEXT", true, 0, null, 1));
                _columnsStickers.put("animatedFileURL", new TableInfo.Column("animatedFileURL", "TEXT", false, 0, null, 1));
                _columnsStickers.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, 1));
                // aiScore is the only REAL column; changing its type here without changing the
                // CREATE statement would fail validation.
                _columnsStickers.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, 1));
                _columnsStickers.put("packOrder", new TableInfo.Column("packOrder", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysStickers = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesStickers = new HashSet<>(1);
                // false marks index_stickers_packUid as non-unique.
                _indicesStickers.add(new TableInfo.Index("index_stickers_packUid", false, Arrays.asList("packUid")));
                TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
                TableInfo _existingStickers = TableInfo.read(_db, "stickers");
                if (!_infoStickers.equals(_existingStickers)) {
                    // The message names the entity and shows the expected and the found table
                    // info, so the mismatch can be reported.
                    return new RoomOpenHelper.ValidationResult(false, "stickers(com.dravevex.sticky.api.database.entity.StickerApi).\n Expected:\n" + _infoStickers + "\n Found:\n" + _existingStickers);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "043f79317d8e396663ba448dcccab3bb", "8cc85e8f70f9e76365f5368ae843d884");
        Context context = configuration.context;
        String name = configuration.name;
        // The helper configuration needs a context, so a missing one stops the build here.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
        // The configured factory builds the SQLite helper for the database name, with
        // _openCallback handling create, open and upgrade.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Changes to packs or stickers notify observers; there are no shadow tables or views, so
        // both maps are empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "packs", "stickers");
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread calls unless the builder permitted main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both deletes share one transaction. If deleting stickers throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the packs delete
            // too.
            _db.execSQL("DELETE FROM `packs`");
            _db.execSQL("DELETE FROM `stickers`");
            super.setTransactionSuccessful();
        } finally {
            // When called inside an outer transaction, this ends only the inner level, so
            // inTransaction stays true and VACUUM is skipped.
            super.endTransaction();
            // A full checkpoint copies the write-ahead log into the main file before VACUUM
            // compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserPackApiDao userPackDAO() {
        // Unlocked fast path; the block below re-checks under the lock, so concurrent first calls
        // create only one UserPackApiDaoImpl.
        if (this._userPackApiDAO != null) {
            return this._userPackApiDAO;
        }
        synchronized (this) {
            if (this._userPackApiDAO == null) {
                this._userPackApiDAO = new UserPackApiDaoImpl(this);
            }
            return this._userPackApiDAO;
        }
    }

    @Override
    public UserStickerApiDao userStickerDAO() {
        // Follows the same pattern as userPackDAO and locks on the same object, so the two getters
        // also wait on each other during first creation.
        if (this._userStickerApiDAO != null) {
            return this._userStickerApiDAO;
        }
        synchronized (this) {
            if (this._userStickerApiDAO == null) {
                this._userStickerApiDAO = new UserStickerApiDaoImpl(this);
            }
            return this._userStickerApiDAO;
        }
    }
}
