/*
 * Maps rows of the packs table to and from PackApi objects through Room, and reads every pack
 * together with its stickers. Inserts, updates and both deletes each run inside one transaction
 * through CoroutinesRoom, so callers suspend until the write ends. The read returns LiveData that
 * reruns its query whenever the packs or stickers table changes. Statement holders are built once
 * in the constructor and reused, and one StringListConverter turns the categories list to text on
 * write and back on read. The read walks the pack cursor twice: first to gather pack ids, then,
 * after a batched sticker query, to pair each pack with its stickers.
 */
package app.data.pack.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.api.model.PackApi;
import app.api.model.StickerApi;
import app.resources.ids.database.converters.StringListConverter;
import app.sticker.userpack.UserPackApiModel;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;


@SuppressWarnings({"unchecked", "deprecation"})
public final class UserPackApiDaoImpl implements UserPackApiDao {
    // Database that every adapter, statement and query here runs against; it also supplies the
    // transaction calls and the invalidation tracker used by the LiveData read.
    public final RoomDatabase __db;

    // Holds the INSERT OR REPLACE statement and its binding; insert runs it once per pack in the
    // array.
    public final EntityInsertionAdapter<PackApi> __insertionAdapterOfPackApi;
    // Shared by both binding adapters and both read paths, so the text written by toJson has to be
    // what fromJson accepts when packs and stickers are read back.
    public final StringListConverter __stringListConverter = new StringListConverter();

    // Deletes one row matched by packId; used only by delete(PackApi).
    public final EntityDeletionOrUpdateAdapter<PackApi> __deletionAdapterOfPackApi;

    // Rewrites all 22 columns of the row whose packId matches the entity; used by update.
    public final EntityDeletionOrUpdateAdapter<PackApi> __updateAdapterOfPackApi;

    // Reusable delete-by-id statement; each acquire must be paired with a release so the shared
    // statement can be handed out again.
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    // Builds the four statement holders once, so each DAO call reuses them instead of creating SQL
    // per call.
    public UserPackApiDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPackApi = new EntityInsertionAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                // Placeholders are filled by position 1 to 22 in column order, and bind must use
                // the same order, so adding a column means changing the column list, the
                // placeholder count and bind together. With OR REPLACE, a pack that collides with
                // an existing row on a unique or primary key constraint replaces that row instead
                // of raising an error.
                return "INSERT OR REPLACE INTO `packs` (`packId`,`name`,`originalsFileURL`,`coverFileURL`,`color`,`userStatus`,`authId`,`userName`,`region`,`lang`,`description`,`humanAnalysis`,`categories`,`stickers`,`downloads`,`priority`,`updatedAt`,`releasedAt`,`active`,`revalidate`,`trashed`,`dailyPack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackApi value) {
                // Each nullable text field takes this path: a null getter result binds SQL NULL,
                // anything else binds the string at its fixed position.
                if (value.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPackId());
                }

                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.getOriginalsFileURL() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getOriginalsFileURL());
                }

                if (value.getCoverFileURL() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCoverFileURL());
                }

                if (value.getColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getColor());
                }

                if (value.getUserStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getUserStatus());
                }

                if (value.getAuthId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAuthId());
                }

                if (value.getUserName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getUserName());
                }

                if (value.getRegion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getRegion());
                }

                if (value.getLang() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLang());
                }

                if (value.getDescription() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getDescription());
                }

                if (value.getHumanAnalysis() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getHumanAnalysis());
                }

                // Categories are stored as one text column at position 13; a null converter result
                // stores NULL.
                final String _tmp = __stringListConverter.toJson(value.getCategories());

                if (_tmp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp);
                }

                // Counters and timestamps bind as 64-bit integers; on read, stickers, downloads
                // and priority come back through getInt and the two timestamps through getLong.
                statement.bindLong(14, value.getStickers());
                statement.bindLong(15, value.getDownloads());
                statement.bindLong(16, value.getPriority());
                statement.bindLong(17, value.getUpdatedAt());
                statement.bindLong(18, value.getReleasedAt());
                // Booleans are stored as 1 or 0; the read path treats any non-zero value as true.
                statement.bindLong(19, value.getActive() ? 1 : 0);
                statement.bindLong(20, value.getRevalidate() ? 1 : 0);
                statement.bindLong(21, value.getTrashed() ? 1 : 0);
                statement.bindLong(22, value.getDailyPack() ? 1 : 0);

            }
        };
        // Only packId is bound, so a delete matches on id alone whatever the other fields of the
        // passed pack hold.
        this.__deletionAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `packs` WHERE `packId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackApi value) {
                // A null packId binds NULL, and since packId = NULL is never true in SQL, such a
                // delete removes no row.
                if (value.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPackId());
                }
            }
        };
        this.__updateAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                // packId appears twice, in SET at position 1 and in WHERE at position 23, both
                // from the same getter, so an update targets the row with the entity's own id and
                // cannot move a row to a new id. OR ABORT makes a constraint violation throw,
                // which leaves the enclosing transaction unsuccessful and rolls back earlier
                // updates in the same call.
                return "UPDATE OR ABORT `packs` SET `packId` = ?,`name` = ?,`originalsFileURL` = ?,`coverFileURL` = ?,`color` = ?,`userStatus` = ?,`authId` = ?,`userName` = ?,`region` = ?,`lang` = ?,`description` = ?,`humanAnalysis` = ?,`categories` = ?,`stickers` = ?,`downloads` = ?,`priority` = ?,`updatedAt` = ?,`releasedAt` = ?,`active` = ?,`revalidate` = ?,`trashed` = ?,`dailyPack` = ? WHERE `packId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackApi value) {
                // Positions 1 to 22 bind exactly as in the insertion adapter, so both must change
                // together when a column is added.
                if (value.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPackId());
                }

                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.getOriginalsFileURL() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getOriginalsFileURL());
                }

                if (value.getCoverFileURL() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCoverFileURL());
                }

                if (value.getColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getColor());
                }

                if (value.getUserStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getUserStatus());
                }

                if (value.getAuthId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAuthId());
                }

                if (value.getUserName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getUserName());
                }

                if (value.getRegion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getRegion());
                }

                if (value.getLang() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLang());
                }

                if (value.getDescription() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getDescription());
                }

                if (value.getHumanAnalysis() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getHumanAnalysis());
                }

                final String _tmp = __stringListConverter.toJson(value.getCategories());

                if (_tmp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp);
                }

                statement.bindLong(14, value.getStickers());
                statement.bindLong(15, value.getDownloads());
                statement.bindLong(16, value.getPriority());
                statement.bindLong(17, value.getUpdatedAt());
                statement.bindLong(18, value.getReleasedAt());
                statement.bindLong(19, value.getActive() ? 1 : 0);
                statement.bindLong(20, value.getRevalidate() ? 1 : 0);
                statement.bindLong(21, value.getTrashed() ? 1 : 0);
                statement.bindLong(22, value.getDailyPack() ? 1 : 0);

                // Position 23 fills the WHERE clause; with a null id it matches no row and the
                // update changes nothing.
                if (value.getPackId() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.getPackId());
                }

            }
        };
        // Same SQL as the deletion adapter but bound from a bare id string, so callers can delete
        // without building a PackApi.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM packs WHERE packId = ?";
            }
        };
    }

    // The Object return and Continuation parameter are the Java face of a Kotlin suspend function;
    // passing true asks CoroutinesRoom to run the Callable as a transaction.
    @Override
    public Object insert(final PackApi[] packs, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The whole array is written in one transaction: if any insert throws,
                // setTransactionSuccessful is never reached and no pack from this call is kept.
                __db.beginTransaction();

                try {
                    // Runs the bound statement once per element; an empty array writes nothing and
                    // the transaction still commits.
                    __insertionAdapterOfPackApi.insert(packs);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction in finally always closes the transaction; it commits only
                    // when setTransactionSuccessful ran first.
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Removes the row matching pack's packId inside its own transaction; the other fields of pack
    // are ignored.
    @Override
    public Object delete(final PackApi pack, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                __db.beginTransaction();

                try {
                    __deletionAdapterOfPackApi.handle(pack);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Binding happens before beginTransaction, and the statement is released in the finally block
    // after the transaction ends, whether or not the delete threw.
    @Override
    public Object delete(final String packId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire hands out the shared compiled statement; the release below lets the next
                // caller reuse it.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

                // A null id binds NULL, which matches no row, so the call completes without
                // deleting anything.
                if (packId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, packId);
                }


                __db.beginTransaction();
                try {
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

    // Each pack becomes its own UPDATE, all in one transaction, so a failure partway rolls back
    // the packs already updated in this call. A pack whose packId is not in the table updates no
    // row and raises no error.
    @Override
    public Object update(final PackApi[] packs, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                __db.beginTransaction();

                try {
                    __updateAdapterOfPackApi.handleMultiple(packs);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Returns every pack, newest updatedAt first, each paired with the stickers whose packUid
    // equals its packId. The LiveData watches both tables, so a write to either reruns the
    // Callable and posts a fresh list; true marks the Callable as running in a transaction.
    @Override
    public LiveData<List<UserPackApiModel>> getPacksWithStickers() {
        // The query takes no arguments, hence the count 0; it is acquired once and released in
        // finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM packs ORDER BY updatedAt DESC", 0);

        return __db.getInvalidationTracker().createLiveData(new String[]{"stickers", "packs"}, true, new Callable<List<UserPackApiModel>>() {

            @Override
            public List<UserPackApiModel> call() {
                // The transaction makes the pack read and the sticker read inside the helper see
                // the same database state, so a pack is not paired with stickers from a later
                // write.
                __db.beginTransaction();

                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);

                    try {
                        // getColumnIndexOrThrow makes a missing column fail the whole read with an
                        // exception, unlike the sticker helper, which falls back to defaults for
                        // absent columns.
                        final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                        final int _cursorIndexOfOriginalsFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "originalsFileURL");
                        final int _cursorIndexOfCoverFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFileURL");
                        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                        final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
                        final int _cursorIndexOfAuthId = CursorUtil.getColumnIndexOrThrow(_cursor, "authId");
                        final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
                        final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                        final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        final int _cursorIndexOfHumanAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "humanAnalysis");
                        final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                        final int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "stickers");
                        final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
                        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                        final int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "releasedAt");
                        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                        final int _cursorIndexOfRevalidate = CursorUtil.getColumnIndexOrThrow(_cursor, "revalidate");
                        final int _cursorIndexOfTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed");
                        final int _cursorIndexOfDailyPack = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPack");
                        // Keys are pack ids and values start as empty lists; the helper fills
                        // these same list objects, which the second pass then reads.
                        final ArrayMap<String, ArrayList<StickerApi>> _collectionstickers = new ArrayMap<>();
                        while (_cursor.moveToNext()) {
                            // Packs sharing an id share one list, and a null packId is kept as a
                            // null key.
                            final String _tmpKey = _cursor.getString(_cursorIndexOfPackId);
                            if (_collectionstickers.get(_tmpKey) == null) {
                                _collectionstickers.put(_tmpKey, new ArrayList<StickerApi>());
                            }
                        }
                        // Rewinds to before the first row; without it the second loop would start
                        // past the end and return an empty list.
                        _cursor.moveToPosition(-1);
                        // Loads stickers for all gathered ids in as few queries as the
                        // bind-parameter limit allows, instead of one query per pack.
                        __fetchRelationshipstickersAscomDravevexStickyApiDatabaseEntityStickerApi(_collectionstickers);
                        // Sized to the row count, since each row adds exactly one model.
                        final List<UserPackApiModel> _result = new ArrayList<>(_cursor.getCount());
                        // Second pass over the same rows, so the result keeps the updatedAt
                        // descending order of the query.
                        while (_cursor.moveToNext()) {
                            final PackApi _item;
                            // A row whose columns are all null yields a null pack.
                            if (!(_cursor.isNull(_cursorIndexOfPackId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfOriginalsFileURL) && _cursor.isNull(_cursorIndexOfCoverFileURL) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfUserStatus) && _cursor.isNull(_cursorIndexOfAuthId) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfRegion) && _cursor.isNull(_cursorIndexOfLang) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfHumanAnalysis) && _cursor.isNull(_cursorIndexOfCategories) && _cursor.isNull(_cursorIndexOfStickers) && _cursor.isNull(_cursorIndexOfDownloads) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfReleasedAt) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfRevalidate) && _cursor.isNull(_cursorIndexOfTrashed) && _cursor.isNull(_cursorIndexOfDailyPack))) {
                                final String _tmpPackId;
                                // Columns are read in the order of PackApi's constructor
                                // parameters, matching positions 1 to 22 used when writing.
                                _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
                                final String _tmpName;
                                _tmpName = _cursor.getString(_cursorIndexOfName);
                                final String _tmpOriginalsFileURL;
                                _tmpOriginalsFileURL = _cursor.getString(_cursorIndexOfOriginalsFileURL);
                                final String _tmpCoverFileURL;
                                _tmpCoverFileURL = _cursor.getString(_cursorIndexOfCoverFileURL);
                                final String _tmpColor;
                                _tmpColor = _cursor.getString(_cursorIndexOfColor);
                                final String _tmpUserStatus;
                                _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                                final String _tmpAuthId;
                                _tmpAuthId = _cursor.getString(_cursorIndexOfAuthId);
                                final String _tmpUserName;
                                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                                final String _tmpRegion;
                                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                                final String _tmpLang;
                                _tmpLang = _cursor.getString(_cursorIndexOfLang);
                                final String _tmpDescription;
                                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                                final String _tmpHumanAnalysis;
                                _tmpHumanAnalysis = _cursor.getString(_cursorIndexOfHumanAnalysis);
                                final List<String> _tmpCategories;
                                final String _tmp = _cursor.getString(_cursorIndexOfCategories);
                                // Categories come back as text and are turned into a list by the
                                // same converter that wrote them.
                                _tmpCategories = __stringListConverter.fromJson(_tmp);
                                final int _tmpStickers;
                                _tmpStickers = _cursor.getInt(_cursorIndexOfStickers);
                                final int _tmpDownloads;
                                _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                                final int _tmpPriority;
                                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                                final long _tmpUpdatedAt;
                                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                                final long _tmpReleasedAt;
                                _tmpReleasedAt = _cursor.getLong(_cursorIndexOfReleasedAt);
                                final boolean _tmpActive;
                                final int _tmp_1;
                                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                                // Any non-zero integer counts as true: a stored 1 or 2 both read
                                // back as true, and 0 as false.
                                _tmpActive = _tmp_1 != 0;
                                final boolean _tmpRevalidate;
                                final int _tmp_2;
                                _tmp_2 = _cursor.getInt(_cursorIndexOfRevalidate);
                                _tmpRevalidate = _tmp_2 != 0;
                                final boolean _tmpTrashed;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfTrashed);
                                _tmpTrashed = _tmp_3 != 0;
                                final boolean _tmpDailyPack;
                                final int _tmp_4;
                                _tmp_4 = _cursor.getInt(_cursorIndexOfDailyPack);
                                _tmpDailyPack = _tmp_4 != 0;
                                _item = new PackApi(_tmpPackId, _tmpName, _tmpOriginalsFileURL, _tmpCoverFileURL, _tmpColor, _tmpUserStatus, _tmpAuthId, _tmpUserName, _tmpRegion, _tmpLang, _tmpDescription, _tmpHumanAnalysis, _tmpCategories, _tmpStickers, _tmpDownloads, _tmpPriority, _tmpUpdatedAt, _tmpReleasedAt, _tmpActive, _tmpRevalidate, _tmpTrashed, _tmpDailyPack);
                            } else {
                                _item = null;
                            }
                            ArrayList<StickerApi> _tmpStickersCollection = null;
                            // The key is read again from the row rather than from _item, so it is
                            // found even when _item is null.
                            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfPackId);
                            _tmpStickersCollection = _collectionstickers.get(_tmpKey_1);
                            // Falls back to a new empty list so every model carries a non-null
                            // sticker list, even if its key is absent from the map.
                            if (_tmpStickersCollection == null) {
                                _tmpStickersCollection = new ArrayList<>();
                            }
                            // With a null _item the model still carries the sticker list found for
                            // that row's key.
                            final UserPackApiModel _tmpObject = new UserPackApiModel(_item, _tmpStickersCollection);
                            _result.add(_tmpObject);
                        }
                        // Marking success lets the outer finally commit the transaction; the inner
                        // finally closes the cursor first.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // Returns the query to Room's pool when this Callable is garbage collected, since the
            // LiveData may rerun it many times before then.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    // Fills each list in _map with the stickers whose packUid equals that list's key, changing the
    // lists in place. An empty map returns at once, and keys that match no sticker keep an empty
    // list.
    private void __fetchRelationshipstickersAscomDravevexStickyApiDatabaseEntityStickerApi(
            final ArrayMap<String, ArrayList<StickerApi>> _map) {
        final Set<String> _stringItr = _map.keySet();
        if (_stringItr.isEmpty()) {
            return;
        }
        // Batches take the original list objects through valueAt, so stickers added during the
        // recursive calls land in the lists of _map itself. For example, 2500 keys give batches of
        // 999, 999 and 502, the last sent after the loop.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Split a large key set into batches of 999 and fetch each batch recursively.
            ArrayMap<String, ArrayList<StickerApi>> _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // A full batch is fetched at once and a fresh map started, since the old one was
                // just handed to the recursive call.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipstickersAscomDravevexStickyApiDatabaseEntityStickerApi(_tmpInnerMap);
                    _tmpIndex = 0;
                    _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                }
            }
            // Sends the remainder; skipped when the key count is an exact multiple of the limit,
            // because the last full batch already went out inside the loop.
            if (_tmpIndex > 0) {
                __fetchRelationshipstickersAscomDravevexStickyApiDatabaseEntityStickerApi(_tmpInnerMap);
            }
            return;
        }
        // Builds an IN list with one placeholder per key; at this point the key count is within
        // the limit, so every key fits in one statement.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `uid`,`packUid`,`fileURL`,`animatedFileURL`,`categories`,`aiScore`,`packOrder`,`active`,`updatedAt` FROM `stickers` WHERE `packUid` IN (");
        final int _inputSize = _stringItr.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Argument count equals the key count; keys are bound from position 1 in the key set's
        // iteration order, which only has to line up with the placeholders.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : _stringItr) {
            // A null key binds NULL, and packUid IN (NULL) matches no row in SQL, so a pack with a
            // null id gets an empty list.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Opens no transaction of its own; when called from getPacksWithStickers it runs inside
        // that read's transaction.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // Without a packUid column no row could be matched to a list, so the helper leaves
            // every list as it was.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "packUid");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Plain getColumnIndex returns -1 for a missing column; each field below then falls
            // back to null, 0, 0.0f or false instead of throwing.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
            final int _cursorIndexOfPackUid = CursorUtil.getColumnIndex(_cursor, "packUid");
            final int _cursorIndexOfFileURL = CursorUtil.getColumnIndex(_cursor, "fileURL");
            final int _cursorIndexOfAnimatedFileURL = CursorUtil.getColumnIndex(_cursor, "animatedFileURL");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfAiScore = CursorUtil.getColumnIndex(_cursor, "aiScore");
            final int _cursorIndexOfPackOrder = CursorUtil.getColumnIndex(_cursor, "packOrder");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndex(_cursor, "active");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                final ArrayList<StickerApi> _tmpRelation = _map.get(_tmpKey);
                // Rows whose packUid has no list in _map are skipped rather than added anywhere.
                if (_tmpRelation != null) {
                    final StickerApi _item_1;
                    final String _tmpUid;
                    if (_cursorIndexOfUid == -1) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpPackUid;
                    if (_cursorIndexOfPackUid == -1) {
                        _tmpPackUid = null;
                    } else {
                        _tmpPackUid = _cursor.getString(_cursorIndexOfPackUid);
                    }
                    final String _tmpFileURL;
                    if (_cursorIndexOfFileURL == -1) {
                        _tmpFileURL = null;
                    } else {
                        _tmpFileURL = _cursor.getString(_cursorIndexOfFileURL);
                    }
                    final String _tmpAnimatedFileURL;
                    if (_cursorIndexOfAnimatedFileURL == -1) {
                        _tmpAnimatedFileURL = null;
                    } else {
                        _tmpAnimatedFileURL = _cursor.getString(_cursorIndexOfAnimatedFileURL);
                    }
                    final List<String> _tmpCategories;
                    if (_cursorIndexOfCategories == -1) {
                        _tmpCategories = null;
                    } else {
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __stringListConverter.fromJson(_tmp);
                    }
                    final float _tmpAiScore;
                    if (_cursorIndexOfAiScore == -1) {
                        _tmpAiScore = 0.0f;
                    } else {
                        _tmpAiScore = _cursor.getFloat(_cursorIndexOfAiScore);
                    }
                    final int _tmpPackOrder;
                    if (_cursorIndexOfPackOrder == -1) {
                        _tmpPackOrder = 0;
                    } else {
                        _tmpPackOrder = _cursor.getInt(_cursorIndexOfPackOrder);
                    }
                    final boolean _tmpActive;
                    if (_cursorIndexOfActive == -1) {
                        _tmpActive = false;
                    } else {
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp_1 != 0;
                    }
                    final long _tmpUpdatedAt;
                    if (_cursorIndexOfUpdatedAt == -1) {
                        _tmpUpdatedAt = 0L;
                    } else {
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    // Each sticker is appended in cursor order; the query has no ORDER BY, so the
                    // order within a list is whatever SQLite returns.
                    _item_1 = new StickerApi(_tmpUid, _tmpPackUid, _tmpFileURL, _tmpAnimatedFileURL, _tmpCategories, _tmpAiScore, _tmpPackOrder, _tmpActive, _tmpUpdatedAt);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
