/*
 * Concrete Room database behind ApiStickyDatabase: it builds the SQLite open helper that creates,
 * validates, drops and clears the categories, packs and category_packs tables, and lazily hands
 * out one pack DAO and one category DAO per database object. createOpenHelper plugs a
 * RoomOpenHelper delegate, whose hooks Room calls as the file is created, opened or upgraded, into
 * the configured SQLite helper factory. With the destructive fallback set by the builder, an
 * upgrade to schema version 7 that has no migration runs dropAllTables and then createAllTables,
 * emptying the catalog. The invalidation tracker watches the same three tables so observers learn
 * of writes.
 */
package com.dravevex.sticky.api.database.room;

import android.content.Context;

import app.category.dao.CategoryDao;
import app.category.dao.CategoryDaoImpl;
import app.category.dao.PackDao;
import app.category.dao.PackDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ApiStickyDatabase_Impl extends ApiStickyDatabase {
  // Created on the first call to packDAO and then reused; volatile so a DAO published under the
  // lock is seen fully built by threads that read it without the lock.
  public volatile PackDao _packApiDAO;

  // Follows the same lazy, one-per-database rule as _packApiDAO, and is filled by categoryDAO.
  public volatile CategoryDao _categoryApiDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version; RoomOpenHelper compares it with the file's stored version to choose
    // between create, migrate or destructive rebuild. The hash strings passed after the delegate
    // are checked against room_master_table on open, so a schema changed without a version bump
    // fails instead of running on mismatched tables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and the key is the text categoryId; the unique index on that
        // same column repeats the uniqueness the primary key already gives.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `coverFileUrl` TEXT NOT NULL, `homeOrder` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_categoryId` ON `categories` (`categoryId`)");
        // Only coverFileURL, color, userStatus, categories and the INTEGER counters and flags are
        // NOT NULL here; name, the originals URL, author fields, region, lang and the text fields
        // may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `name` TEXT, `originalsFileURL` TEXT, `coverFileURL` TEXT NOT NULL, `color` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `authId` TEXT, `userName` TEXT, `region` TEXT, `lang` TEXT, `description` TEXT, `humanAnalysis` TEXT, `categories` TEXT NOT NULL, `stickers` INTEGER NOT NULL, `downloads` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `active` INTEGER NOT NULL, `revalidate` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `dailyPack` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packs_packId` ON `packs` (`packId`)");
        // Join table linking categories to packs: the composite key allows each (categoryId,
        // packId) pairing once, and each column has its own non-unique index for lookups from
        // either side. No foreign keys are declared, so rows here are not removed when a pack or
        // category row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_packs` (`categoryId` TEXT NOT NULL, `packId` TEXT NOT NULL, PRIMARY KEY(`categoryId`, `packId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_categoryId` ON `category_packs` (`categoryId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_packId` ON `category_packs` (`packId`)");
        // room_master_table holds the identity hash written on the next line under a fixed row id,
        // and INSERT OR REPLACE keeps it to a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78b39214058b925c49d0d21640c2733c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays and is rewritten by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `packs`");
        _db.execSQL("DROP TABLE IF EXISTS `category_packs`");
        // Each registered callback hears of the destructive migration; onCreate tells them of
        // the creation the same way.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection first so the tracker setup and the open callbacks that follow
        // work against this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before a migration runs; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of categories and compares it with what TableInfo.read finds
        // in the file; a mismatch returns a message naming the entity and both shapes, and Room
        // then refuses to open. The fourth Column argument is the primary key position, 0 for
        // none, so categoryId with 1 is the sole key column.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(9);
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, 1));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCategories.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsCategories.put("coverFileUrl", new TableInfo.Column("coverFileUrl", "TEXT", true, 0, null, 1));
        _columnsCategories.put("homeOrder", new TableInfo.Column("homeOrder", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_categoryId", true, Arrays.asList("categoryId")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // Tables are checked in the order categories, packs, category_packs, and the first
        // mismatch returns at once, so a message reports only one table.
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.dravevex.sticky.api.database.entity.CategoryApi).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // The notNull flags must agree with createAllTables: false exactly for name,
        // originalsFileURL, authId, userName, region, lang, description and humanAnalysis.
        final HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<String, TableInfo.Column>(22);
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
        final HashSet<TableInfo.ForeignKey> _foreignKeysPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPacks = new HashSet<TableInfo.Index>(1);
        _indicesPacks.add(new TableInfo.Index("index_packs_packId", true, Arrays.asList("packId")));
        final TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        final TableInfo _existingPacks = TableInfo.read(_db, "packs");
        if (! _infoPacks.equals(_existingPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "packs(com.dravevex.sticky.api.database.entity.PackApi).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryPacks = new HashMap<String, TableInfo.Column>(2);
        // Key positions 1 and 2 record the composite key order; swapping them would fail
        // validation against a table made by createAllTables.
        _columnsCategoryPacks.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, 1));
        _columnsCategoryPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryPacks = new HashSet<TableInfo.Index>(2);
        _indicesCategoryPacks.add(new TableInfo.Index("index_category_packs_categoryId", false, Arrays.asList("categoryId")));
        _indicesCategoryPacks.add(new TableInfo.Index("index_category_packs_packId", false, Arrays.asList("packId")));
        final TableInfo _infoCategoryPacks = new TableInfo("category_packs", _columnsCategoryPacks, _foreignKeysCategoryPacks, _indicesCategoryPacks);
        final TableInfo _existingCategoryPacks = TableInfo.read(_db, "category_packs");
        if (! _infoCategoryPacks.equals(_existingCategoryPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "category_packs(com.dravevex.sticky.api.database.relations.CategoryPacksApiCrossRef).\n"
                  + " Expected:\n" + _infoCategoryPacks + "\n"
                  + " Found:\n" + _existingCategoryPacks);
        }
        // All three tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "78b39214058b925c49d0d21640c2733c", "a95aa08ac0b86216c6880f8b640bf9ab");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // SupportSQLiteOpenHelper.Configuration.builder needs a context, so a null one fails here with
    // a plain message.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory chosen in the configuration builds the helper that later runs _openCallback's
    // hooks when a connection opens.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the three real
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","packs","category_packs");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming touch disk, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction: either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `packs`");
      _db.execSQL("DELETE FROM `category_packs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages back to the main
      // file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so if the caller holds one open around this call
      // the file is left unshrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PackDao packDAO() {
    // The unlocked read serves the common case; the second check under the database's own lock
    // makes two racing threads get the same PackDaoImpl.
    if (_packApiDAO != null) {
      return _packApiDAO;
    } else {
      synchronized(this) {
        if(_packApiDAO == null) {
          _packApiDAO = new PackDaoImpl(this);
        }
        return _packApiDAO;
      }
    }
  }

  @Override
  public CategoryDao categoryDAO() {
    // Same double-checked pattern as packDAO, also locking on the database object.
    if (_categoryApiDAO != null) {
      return _categoryApiDAO;
    } else {
      synchronized(this) {
        if(_categoryApiDAO == null) {
          _categoryApiDAO = new CategoryDaoImpl(this);
        }
        return _categoryApiDAO;
      }
    }
  }
}
