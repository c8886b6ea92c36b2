package com.dravevex.sticky.api.database.room;

import android.content.Context;

import app.category.dao.CategoryDao;
import app.category.dao.CategoryDaoImpl;
import app.category.dao.PackDao;
import app.category.dao.PackDaoImpl;

import g.v.i_2;
import g.v.k_2;
import g.v.l_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ApiStickyDatabase_Impl extends ApiStickyDatabase {
  public volatile PackDao _packApiDAO;

  public volatile CategoryDao _categoryApiDAO;

  @Override
  public g.x.a.c createOpenHelper(g.v.c configuration) {
    // The hash written to room_master_table must equal the first hash passed after this callback,
    // and any change to the CREATE statements must also be made in onValidateSchema.
    final l_2 _openCallback = new l_2(configuration, new l_2.a(7) {
      // Every statement uses IF NOT EXISTS and the master row uses INSERT OR REPLACE on fixed id
      // 42, so running this twice still leaves one row and no duplicate tables.
      @Override
      public void createAllTables(g.x.a.b _db) {
        ((g.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `coverFileUrl` TEXT NOT NULL, `homeOrder` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        ((g.x.a.g.a) _db).e.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_categoryId` ON `categories` (`categoryId`)");
        ((g.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `name` TEXT, `originalsFileURL` TEXT, `coverFileURL` TEXT NOT NULL, `color` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `authId` TEXT, `userName` TEXT, `region` TEXT, `lang` TEXT, `description` TEXT, `humanAnalysis` TEXT, `categories` TEXT NOT NULL, `stickers` INTEGER NOT NULL, `downloads` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `active` INTEGER NOT NULL, `revalidate` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `dailyPack` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
        ((g.x.a.g.a) _db).e.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packs_packId` ON `packs` (`packId`)");
        ((g.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `category_packs` (`categoryId` TEXT NOT NULL, `packId` TEXT NOT NULL, PRIMARY KEY(`categoryId`, `packId`))");
        ((g.x.a.g.a) _db).e.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_categoryId` ON `category_packs` (`categoryId`)");
        ((g.x.a.g.a) _db).e.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_packId` ON `category_packs` (`packId`)");
        ((g.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((g.x.a.g.a) _db).e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78b39214058b925c49d0d21640c2733c')");
      }

      @Override
      public void dropAllTables(g.x.a.b _db) {
        ((g.x.a.g.a) _db).e.execSQL("DROP TABLE IF EXISTS `categories`");
        ((g.x.a.g.a) _db).e.execSQL("DROP TABLE IF EXISTS `packs`");
        ((g.x.a.g.a) _db).e.execSQL("DROP TABLE IF EXISTS `category_packs`");
        // A null entry in mCallbacks throws NullPointerException here, and non-null entries are
        // only checked, not called; onCreate does the same.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if (mCallbacks.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void onCreate(g.x.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if (mCallbacks.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void onOpen(g.x.a.b _db) {
        // mDatabase is set before tracker setup and before the callbacks run, so both see the
        // opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((k_2.b) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(g.x.a.b _db) {
        g.v.v.b.a(_db);
      }

      @Override
      public void onPostMigrate(g.x.a.b _db) {
      }

      @Override
      public l_2.b onValidateSchema(g.x.a.b _db) {
        // Capacities match the column counts: 9 here, 22 for packs and 2 for category_packs.
        final HashMap<String, g.v.v.d.a> _columnsCategories = new HashMap<String, g.v.v.d.a>(9);
        // Each entry mirrors its column in createAllTables: the boolean is true exactly for NOT
        // NULL columns, and the number is nonzero only for primary-key columns.
        _columnsCategories.put("categoryId", new g.v.v.d.a("categoryId", "TEXT", true, 1, null, 1));
        _columnsCategories.put("name", new g.v.v.d.a("name", "TEXT", true, 0, null, 1));
        _columnsCategories.put("color", new g.v.v.d.a("color", "TEXT", true, 0, null, 1));
        _columnsCategories.put("coverFileUrl", new g.v.v.d.a("coverFileUrl", "TEXT", true, 0, null, 1));
        _columnsCategories.put("homeOrder", new g.v.v.d.a("homeOrder", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("priority", new g.v.v.d.a("priority", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("active", new g.v.v.d.a("active", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("createdAt", new g.v.v.d.a("createdAt", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("updatedAt", new g.v.v.d.a("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<g.v.v.d.b> _foreignKeysCategories = new HashSet<g.v.v.d.b>(0);
        final HashSet<g.v.v.d.d_2> _indicesCategories = new HashSet<g.v.v.d.d_2>(1);
        _indicesCategories.add(new g.v.v.d.d_2("index_categories_categoryId", true, Arrays.asList("categoryId")));
        final g.v.v.d _infoCategories = new g.v.v.d("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final g.v.v.d _existingCategories = g.v.v.d.a(_db, "categories");
        // Tables are checked in order and the first mismatch is returned, so later tables go
        // unchecked; the message names the entity class and shows expected against found.
        if (! _infoCategories.equals(_existingCategories)) {
          return new l_2.b(false, "categories(com.dravevex.sticky.api.database.entity.CategoryApi).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, g.v.v.d.a> _columnsPacks = new HashMap<String, g.v.v.d.a>(22);
        _columnsPacks.put("packId", new g.v.v.d.a("packId", "TEXT", true, 1, null, 1));
        _columnsPacks.put("name", new g.v.v.d.a("name", "TEXT", false, 0, null, 1));
        _columnsPacks.put("originalsFileURL", new g.v.v.d.a("originalsFileURL", "TEXT", false, 0, null, 1));
        _columnsPacks.put("coverFileURL", new g.v.v.d.a("coverFileURL", "TEXT", true, 0, null, 1));
        _columnsPacks.put("color", new g.v.v.d.a("color", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userStatus", new g.v.v.d.a("userStatus", "TEXT", true, 0, null, 1));
        _columnsPacks.put("authId", new g.v.v.d.a("authId", "TEXT", false, 0, null, 1));
        _columnsPacks.put("userName", new g.v.v.d.a("userName", "TEXT", false, 0, null, 1));
        _columnsPacks.put("region", new g.v.v.d.a("region", "TEXT", false, 0, null, 1));
        _columnsPacks.put("lang", new g.v.v.d.a("lang", "TEXT", false, 0, null, 1));
        _columnsPacks.put("description", new g.v.v.d.a("description", "TEXT", false, 0, null, 1));
        _columnsPacks.put("humanAnalysis", new g.v.v.d.a("humanAnalysis", "TEXT", false, 0, null, 1));
        _columnsPacks.put("categories", new g.v.v.d.a("categories", "TEXT", true, 0, null, 1));
        _columnsPacks.put("stickers", new g.v.v.d.a("stickers", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("downloads", new g.v.v.d.a("downloads", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("priority", new g.v.v.d.a("priority", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("updatedAt", new g.v.v.d.a("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("releasedAt", new g.v.v.d.a("releasedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("active", new g.v.v.d.a("active", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("revalidate", new g.v.v.d.a("revalidate", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("trashed", new g.v.v.d.a("trashed", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("dailyPack", new g.v.v.d.a("dailyPack", "INTEGER", true, 0, null, 1));
        final HashSet<g.v.v.d.b> _foreignKeysPacks = new HashSet<g.v.v.d.b>(0);
        final HashSet<g.v.v.d.d_2> _indicesPacks = new HashSet<g.v.v.d.d_2>(1);
        _indicesPacks.add(new g.v.v.d.d_2("index_packs_packId", true, Arrays.asList("packId")));
        final g.v.v.d _infoPacks = new g.v.v.d("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        final g.v.v.d _existingPacks = g.v.v.d.a(_db, "packs");
        if (! _infoPacks.equals(_existingPacks)) {
          return new l_2.b(false, "packs(com.dravevex.sticky.api.database.entity.PackApi).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        final HashMap<String, g.v.v.d.a> _columnsCategoryPacks = new HashMap<String, g.v.v.d.a>(2);
        _columnsCategoryPacks.put("categoryId", new g.v.v.d.a("categoryId", "TEXT", true, 1, null, 1));
        // Position 2 matches packId being second in PRIMARY KEY(`categoryId`, `packId`), so
        // swapping the key order fails validation.
        _columnsCategoryPacks.put("packId", new g.v.v.d.a("packId", "TEXT", true, 2, null, 1));
        final HashSet<g.v.v.d.b> _foreignKeysCategoryPacks = new HashSet<g.v.v.d.b>(0);
        final HashSet<g.v.v.d.d_2> _indicesCategoryPacks = new HashSet<g.v.v.d.d_2>(2);
        _indicesCategoryPacks.add(new g.v.v.d.d_2("index_category_packs_categoryId", false, Arrays.asList("categoryId")));
        _indicesCategoryPacks.add(new g.v.v.d.d_2("index_category_packs_packId", false, Arrays.asList("packId")));
        final g.v.v.d _infoCategoryPacks = new g.v.v.d("category_packs", _columnsCategoryPacks, _foreignKeysCategoryPacks, _indicesCategoryPacks);
        final g.v.v.d _existingCategoryPacks = g.v.v.d.a(_db, "category_packs");
        if (! _infoCategoryPacks.equals(_existingCategoryPacks)) {
          return new l_2.b(false, "category_packs(com.dravevex.sticky.api.database.relations.CategoryPacksApiCrossRef).\n"
                  + " Expected:\n" + _infoCategoryPacks + "\n"
                  + " Found:\n" + _existingCategoryPacks);
        }
        // Reached only when all three tables match.
        return new l_2.b(true, null);
      }
    }, "78b39214058b925c49d0d21640c2733c", "a95aa08ac0b86216c6880f8b640bf9ab");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // A null context is rejected before the SQLite helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final g.x.a.c.b _sqliteConfig = new g.x.a.c.b(_context, _name, _openCallback, false);
    final g.x.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public i_2 createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and only the three listed
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i_2(this, _shadowTablesMap, _viewTables, "categories","packs","category_packs");
  }

  @Override
  public void clearAllTables() {
    // Deleting every row can take long, so this must not be called on the main thread.
    super.assertNotMainThread();
    final g.x.a.b _db = super.getOpenHelper().n0();
    try {
      // All three deletes share one transaction; if any fails, endTransaction runs without
      // setTransactionSuccessful and the deletes roll back.
      super.beginTransaction();
      ((g.x.a.g.a) _db).e.execSQL("DELETE FROM `categories`");
      ((g.x.a.g.a) _db).e.execSQL("DELETE FROM `packs`");
      ((g.x.a.g.a) _db).e.execSQL("DELETE FROM `category_packs`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM sit in finally, so they run even after a failed delete. The
      // checkpoint copies write-ahead log pages into the main file, and its cursor is closed at
      // once.
      super.endTransaction();
      ((g.x.a.g.a) _db).f(new g.x.a.a("PRAGMA wal_checkpoint(FULL)")).close();
      // VACUUM cannot run inside an open transaction, so it comes after endTransaction.
      if (!((g.x.a.g.a) _db).b()) {
        ((g.x.a.g.a) _db).e.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PackDao packDAO() {
    // Double-checked lazy creation: the volatile field is read without locking, then rechecked
    // under the lock so only one PackDaoImpl is created per database.
    if (_packApiDAO != null) {
      return _packApiDAO;
    } else {
      // Both DAO getters lock on this, so creating one DAO blocks the other's first creation.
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
    // Same double-checked pattern as packDAO.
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
