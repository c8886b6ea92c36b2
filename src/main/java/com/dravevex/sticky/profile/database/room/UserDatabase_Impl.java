/*
 * Creates and checks the SQLite schema for the packs and stickers tables through Room.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop, open and validate
 * those two tables, and hands it to the configured open-helper factory. createInvalidationTracker
 * names the same two tables so Room can tell observers of changes. clearAllTables empties both
 * tables off the main thread, and userPackDAO lazily builds the PackDaoImpl that queries this
 * database. Table names, column lists and NOT NULL flags appear in the CREATE statements, the
 * validation maps and the delete and drop statements, and must stay in step.
 */
package com.dravevex.sticky.profile.database.room;

import android.content.Context;

import app.data.pack.dao.PackDao;
import app.data.pack.dao.PackDaoImpl;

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

/**
 * Concrete database for the old packs and stickers tables at schema version 1. A sticker belongs
 * to the pack with the same categoryID; every column is NOT NULL, as the OldPack and StickerEntity
 * properties are.
 */
public final class UserDatabase_Impl extends UserDatabase {
    /**
     * The cached DAO is volatile, so a thread that reads it outside the lock in userPackDAO sees a
     * fully built instance.
     */
    public volatile PackDao _userPackDAO;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version this delegate describes. The same hash string is passed
        // below as both the identity hash and the legacy hash, and createAllTables stores it in
        // room_master_table, so a later open can compare the file on disk with this schema.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column order and types must match the map in onValidateSchema, and packId is the
                // only primary-key column. IF NOT EXISTS lets the statement run on a file that
                // already holds the table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `categoryDescription` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `categoryIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `color` TEXT NOT NULL, `userID` TEXT NOT NULL, `userName` TEXT NOT NULL, `userProfileImage` TEXT NOT NULL, `originalsFile` TEXT NOT NULL, `publishedCategoryID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, `accessoryIcon` TEXT NOT NULL, `groups` TEXT NOT NULL, `numberOfStickers` INTEGER NOT NULL, `nrodownloads` INTEGER NOT NULL, `status` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `accessoryOrder` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `isOriginal` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `isPhoto` INTEGER NOT NULL, `isAnimated` INTEGER NOT NULL, `isDailyPack` INTEGER NOT NULL, `isAccessory` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`stickerId` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `order` INTEGER NOT NULL, `stickerDescription` TEXT NOT NULL, `stickerIconFile` TEXT NOT NULL, `animatedStickerIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `originalStickerID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, PRIMARY KEY(`stickerId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row in room_master_table, however often the
                // tables are created.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee4c0b368a5c129245b46552711e83f0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // On a destructive rebuild the tables are dropped first, then each registered
                // callback gets onDestructiveMigration with the emptied database.
                _db.execSQL("DROP TABLE IF EXISTS `packs`");
                _db.execSQL("DROP TABLE IF EXISTS `stickers`");
                // mCallbacks may be null, so every loop over it checks first; the size is read
                // once before iterating.
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // This runs after the tables exist in a new file, so callbacks see the empty
                // tables.
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the invalidation tracker is set up on it and
                // before the callbacks run, so code they trigger finds an open database.
                UserDatabase_Impl.this.mDatabase = _db;
                UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    int _size = UserDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any trigger Room made to keep FTS tables in sync; neither table here is an
                // FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 30 matches the 30 packs columns. Each Column gives name, SQL
                // type, NOT NULL, position in the primary key (1 for packId, 0 for the rest) and
                // no default value.
                HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<>(30);
                _columnsPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 1, null, 1));
                _columnsPacks.put("categoryDescription", new TableInfo.Column("categoryDescription", "TEXT", true, 0, null, 1));
                _columnsPacks.put("categoryID", new TableInfo.Column("categoryID", "TEXT", true, 0, null, 1));
                _columnsPacks.put("categoryIconFile", new TableInfo.Column("categoryIconFile", "TEXT", true, 0, null, 1));
                _columnsPacks.put("whatsAppIconFile", new TableInfo.Column("whatsAppIconFile", "TEXT", true, 0, null, 1));
                _columnsPacks.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
                _columnsPacks.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
                _columnsPacks.put("userID", new TableInfo.Column("userID", "TEXT", true, 0, null, 1));
                _columnsPacks.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
                _columnsPacks.put("userProfileImage", new TableInfo.Column("userProfileImage", "TEXT", true, 0, null, 1));
                _columnsPacks.put("originalsFile", new TableInfo.Column("originalsFile", "TEXT", true, 0, null, 1));
                _columnsPacks.put("publishedCategoryID", new TableInfo.Column("publishedCategoryID", "TEXT", true, 0, null, 1));
                _columnsPacks.put("originalCategoryID", new TableInfo.Column("originalCategoryID", "TEXT", true, 0, null, 1));
                _columnsPacks.put("accessoryIcon", new TableInfo.Column("accessoryIcon", "TEXT", true, 0, null, 1));
                _columnsPacks.put("groups", new TableInfo.Column("groups", "TEXT", true, 0, null, 1));
                _columnsPacks.put("numberOfStickers", new TableInfo.Column("numberOfStickers", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("nrodownloads", new TableInfo.Column("nrodownloads", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("releasedAt", new TableInfo.Column("releasedAt", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("accessoryOrder", new TableInfo.Column("accessoryOrder", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isFree", new TableInfo.Column("isFree", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isOriginal", new TableInfo.Column("isOriginal", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isPhoto", new TableInfo.Column("isPhoto", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isAnimated", new TableInfo.Column("isAnimated", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isDailyPack", new TableInfo.Column("isDailyPack", "INTEGER", true, 0, null, 1));
                _columnsPacks.put("isAccessory", new TableInfo.Column("isAccessory", "INTEGER", true, 0, null, 1));
                // This is the expected shape of packs, with no foreign keys or indices;
                // TableInfo.read builds the same kind of description from the file on disk, and
                // equals compares the two.
                TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingPacks = TableInfo.read(_db, "packs");
                // The first mismatch returns at once with both descriptions in the message, so
                // stickers is not checked when packs already differs, and Room refuses to open the
                // database.
                if (!_infoPacks.equals(_existingPacks)) {
                    return new RoomOpenHelper.ValidationResult(false, "packs(app.pack.convert.OldPack).\n Expected:\n" + _infoPacks + "\n Found:\n" + _existingPacks);
                }
                // Twelve columns, with stickerId as the only primary-key column; the backticks in
                // the CREATE statement let the keyword order serve as a column name.
                HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<>(12);
                _columnsStickers.put("stickerId", new TableInfo.Column("stickerId", "TEXT", true, 1, null, 1));
                _columnsStickers.put("categoryID", new TableInfo.Column("categoryID", "TEXT", true, 0, null, 1));
                _columnsStickers.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                _columnsStickers.put("stickerDescription", new TableInfo.Column("stickerDescription", "TEXT", true, 0, null, 1));
                _columnsStickers.put("stickerIconFile", new TableInfo.Column("stickerIconFile", "TEXT", true, 0, null, 1));
                _columnsStickers.put("animatedStickerIconFile", new TableInfo.Column("animatedStickerIconFile", "TEXT", true, 0, null, 1));
                _columnsStickers.put("whatsAppIconFile", new TableInfo.Column("whatsAppIconFile", "TEXT", true, 0, null, 1));
                _columnsStickers.put("originalStickerID", new TableInfo.Column("originalStickerID", "TEXT", true, 0, null, 1));
                _columnsStickers.put("originalCategoryID", new TableInfo.Column("originalCategoryID", "TEXT", true, 0, null, 1));
                TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingStickers = TableInfo.read(_db, "stickers");
                if (!_infoStickers.equals(_existingStickers)) {
                    return new RoomOpenHelper.ValidationResult(false, "stickers(app.pack.convert.StickerEntity).\n Expected:\n" + _infoStickers + "\n Found:\n" + _existingStickers);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ee4c0b368a5c129245b46552711e83f0", "ee4c0b368a5c129245b46552711e83f0");
        Context context = configuration.context;
        String name = configuration.name;
        // A null context is rejected before the helper is built; the name is passed on as it is.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The open callback built above becomes the helper's callback, so the factory's helper
        // calls back into createAllTables, onOpen and the other methods when the file is opened.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so only direct writes to packs and stickers
        // mark them as changed for observers.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "packs", "stickers");
    }

    @Override
    public void clearAllTables() {
        // The deletes run on the caller's thread, so a call from the main thread is refused up
        // front.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs run in one transaction: either both tables are emptied or, on failure,
            // neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `packs`");
            _db.execSQL("DELETE FROM `stickers`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, the checkpoint writes the write-ahead log back into the
            // main file; the cursor is closed at once because only its side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so when this was called within an outer
            // transaction that is still open, the space is not reclaimed.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PackDao userPackDAO() {
        // Fast path without the lock once the DAO exists.
        if (this._userPackDAO != null) {
            return this._userPackDAO;
        }
        // A second check under the lock means two threads that both saw null build only one
        // PackDaoImpl.
        synchronized (this) {
            if (this._userPackDAO == null) {
                this._userPackDAO = new PackDaoImpl(this);
            }
            return this._userPackDAO;
        }
    }
}
