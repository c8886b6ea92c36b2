/*
 * Reads and deletes rows of the `packs` table through Room and attaches each pack's stickers from
 * the `stickers` table. delete removes the given OldPack rows by packId inside one transaction,
 * using the deletion adapter built in the constructor. getPacksWithStickers reads every pack,
 * newest updatedAt first, and collects the distinct categoryID values as keys. It then fills one
 * sticker list per key with a single IN query, split into chunks when there are too many keys, and
 * pairs each pack row with its list as a UserPackModel. The pack read and the sticker read run in
 * the same transaction, so both see one consistent state of the database.
 */
package app.data.pack.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.pack.convert.OldPack;
import app.pack.convert.StickerEntity;
import app.sticker.userpack.UserPackModel;
import app.resources.ids.database.converters.StringListConverter;

/**
 * Implements PackDao over one RoomDatabase; the database, the deletion adapter and the converter
 * are set once per instance and shared by every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PackDaoImpl implements PackDao {

    // Database used for every transaction and query here; the deletion adapter is built on this
    // same instance.
    public final RoomDatabase __db;

    // Binds each pack's packId into the DELETE statement from createQuery; handleMultiple runs
    // that statement once per pack.
    public final EntityDeletionOrUpdateAdapter<OldPack> __deletionAdapterOfPackEntity;

    // Turns the text of the `groups` column into a List<String> while pack rows are mapped; one
    // converter is reused for all rows and calls.
    public final StringListConverter __stringListConverter = new StringListConverter();

    public PackDaoImpl(final RoomDatabase db) {
        this.__db = db;
        this.__deletionAdapterOfPackEntity = new EntityDeletionOrUpdateAdapter<OldPack>(db) {

            @Override
            public String createQuery() {
                // Deletes by packId alone, so no other field of the OldPack matters for which row
                // goes.
                return "DELETE FROM `packs` WHERE `packId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final OldPack value) {
                // A null packId binds SQL NULL, and `packId = NULL` is never true in SQL, so such
                // a pack deletes no row.
                if (value.getPackId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackId());
                }
            }
        };
    }

    @Override
    public Object delete(final OldPack[] userPacks, final Continuation<? super Unit> continuation) {
        // The true argument tells CoroutinesRoom the work is transactional. As with any Kotlin
        // suspend call, the returned Object is either the result or the marker that the caller
        // suspended on the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {

            @Override
            public Unit call() {
                // All deletions commit together: if any of them throws, setTransactionSuccessful
                // is skipped and endTransaction rolls back every deletion in the batch.
                __db.beginTransaction();
                try {
                    // An empty array runs no statement and commits an empty transaction.
                    __deletionAdapterOfPackEntity.handleMultiple(userPacks);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Returns one UserPackModel per row of `packs`. Each pack's stickers are the `stickers` rows
    // whose categoryID equals the pack's categoryID; packId is not used to find them.
    @Override
    public Object getPacksWithStickers(final Continuation<? super List<UserPackModel>> continuation) {
        final String _sql = "SELECT * FROM packs ORDER BY updatedAt DESC";
        // The query has no placeholders, so it takes zero bind arguments; the statement is
        // released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, true, new Callable<List<UserPackModel>>() {

            @Override
            public List<UserPackModel> call() {
                // Keeps the pack query and the sticker query in the helper inside one transaction,
                // so a write between them cannot pair packs with stale or missing stickers.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        // Each column must exist: getColumnIndexOrThrow throws if the `packs`
                        // table lacks any of these names, unlike the optional lookups in the
                        // sticker helper.
                        final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
                        final int _cursorIndexOfCategoryDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryDescription");
                        final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryID");
                        final int _cursorIndexOfCategoryIconFile = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIconFile");
                        final int _cursorIndexOfWhatsAppIconFile = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsAppIconFile");
                        final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
                        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                        final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
                        final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
                        final int _cursorIndexOfUserProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileImage");
                        final int _cursorIndexOfOriginalsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "originalsFile");
                        final int _cursorIndexOfPublishedCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedCategoryID");
                        final int _cursorIndexOfOriginalCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCategoryID");
                        final int _cursorIndexOfAccessoryIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryIcon");
                        final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
                        final int _cursorIndexOfNumberOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfStickers");
                        final int _cursorIndexOfNrodownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "nrodownloads");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                        final int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "releasedAt");
                        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                        final int _cursorIndexOfAccessoryOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryOrder");
                        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
                        final int _cursorIndexOfIsOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "isOriginal");
                        final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
                        final int _cursorIndexOfIsPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoto");
                        final int _cursorIndexOfIsAnimated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
                        final int _cursorIndexOfIsDailyPack = CursorUtil.getColumnIndexOrThrow(_cursor, "isDailyPack");
                        final int _cursorIndexOfIsAccessory = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccessory");
                        // Maps each distinct categoryID to a sticker list; the lists start empty
                        // here and are filled by the helper before any model is built.
                        final ArrayMap<String, ArrayList<StickerEntity>> _collectionStickers = new ArrayMap<String, ArrayList<StickerEntity>>();
                        // First pass over the rows only collects keys.
                        while (_cursor.moveToNext()) {
                            final String _tmpKey;
                            _tmpKey = _cursor.getString(_cursorIndexOfCategoryID);
                            // A categoryID seen twice keeps its first list. Two packs that share
                            // categoryID "c1" therefore get the same list instance in their
                            // UserPackModels.
                            if (_collectionStickers.get(_tmpKey) == null) {
                                _collectionStickers.put(_tmpKey, new ArrayList<StickerEntity>());
                            }
                        }
                        // Rewinds to before the first row so that the second loop's moveToNext
                        // starts at row 0; without this the second loop would see no rows at all.
                        _cursor.moveToPosition(-1);
                        // Must run before the second pass, because each model takes its list from
                        // the map as it is built.
                        __fetchRelationshipstickersAsappStickyMainProfileDatabaseEntityStickerEntity(_collectionStickers);
                        // Capacity equals the row count, since each row yields exactly one model.
                        final ArrayList<UserPackModel> _result = new ArrayList<UserPackModel>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final OldPack _tmpPack;
                            // The pack is null only when every one of the columns is NULL; a row
                            // with at least one non-null column always builds an OldPack.
                            if (!(_cursor.isNull(_cursorIndexOfPackId) && _cursor.isNull(_cursorIndexOfCategoryDescription) && _cursor.isNull(_cursorIndexOfCategoryID) && _cursor.isNull(_cursorIndexOfCategoryIconFile) && _cursor.isNull(_cursorIndexOfWhatsAppIconFile) && _cursor.isNull(_cursorIndexOfCategoryName) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfUserName) && _cursor.isNull(_cursorIndexOfUserProfileImage) && _cursor.isNull(_cursorIndexOfOriginalsFile) && _cursor.isNull(_cursorIndexOfPublishedCategoryID) && _cursor.isNull(_cursorIndexOfOriginalCategoryID) && _cursor.isNull(_cursorIndexOfAccessoryIcon) && _cursor.isNull(_cursorIndexOfGroups) && _cursor.isNull(_cursorIndexOfNumberOfStickers) && _cursor.isNull(_cursorIndexOfNrodownloads) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfReleasedAt) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfAccessoryOrder) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsOriginal) && _cursor.isNull(_cursorIndexOfIsCustom) && _cursor.isNull(_cursorIndexOfIsPhoto) && _cursor.isNull(_cursorIndexOfIsAnimated) && _cursor.isNull(_cursorIndexOfIsDailyPack) && _cursor.isNull(_cursorIndexOfIsAccessory))) {
                                final String _tmpPackId;
                                _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
                                final String _tmpCategoryDescription;
                                _tmpCategoryDescription = _cursor.getString(_cursorIndexOfCategoryDescription);
                                final String _tmpCategoryID;
                                _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
                                final String _tmpCategoryIconFile;
                                _tmpCategoryIconFile = _cursor.getString(_cursorIndexOfCategoryIconFile);
                                final String _tmpWhatsAppIconFile;
                                _tmpWhatsAppIconFile = _cursor.getString(_cursorIndexOfWhatsAppIconFile);
                                final String _tmpCategoryName;
                                _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
                                final String _tmpColor;
                                _tmpColor = _cursor.getString(_cursorIndexOfColor);
                                final String _tmpUserID;
                                _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
                                final String _tmpUserName;
                                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                                final String _tmpUserProfileImage;
                                _tmpUserProfileImage = _cursor.getString(_cursorIndexOfUserProfileImage);
                                final String _tmpOriginalsFile;
                                _tmpOriginalsFile = _cursor.getString(_cursorIndexOfOriginalsFile);
                                final String _tmpPublishedCategoryID;
                                _tmpPublishedCategoryID = _cursor.getString(_cursorIndexOfPublishedCategoryID);
                                final String _tmpOriginalCategoryID;
                                _tmpOriginalCategoryID = _cursor.getString(_cursorIndexOfOriginalCategoryID);
                                final String _tmpAccessoryIcon;
                                _tmpAccessoryIcon = _cursor.getString(_cursorIndexOfAccessoryIcon);
                                final List<String> _tmpGroups;
                                final String _tmp;
                                _tmp = _cursor.getString(_cursorIndexOfGroups);
                                // The stored `groups` text is decoded by
                                // StringListConverter.fromJson into the pack's list of groups.
                                _tmpGroups = __stringListConverter.fromJson(_tmp);
                                final int _tmpNumberOfStickers;
                                _tmpNumberOfStickers = _cursor.getInt(_cursorIndexOfNumberOfStickers);
                                final int _tmpNrodownloads;
                                _tmpNrodownloads = _cursor.getInt(_cursorIndexOfNrodownloads);
                                final int _tmpStatus;
                                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                                final int _tmpCreatedAt;
                                _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
                                final int _tmpUpdatedAt;
                                _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
                                final int _tmpReleasedAt;
                                _tmpReleasedAt = _cursor.getInt(_cursorIndexOfReleasedAt);
                                final int _tmpPriority;
                                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                                final int _tmpAccessoryOrder;
                                _tmpAccessoryOrder = _cursor.getInt(_cursorIndexOfAccessoryOrder);
                                final boolean _tmpIsFree;
                                final int _tmp_1;
                                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFree);
                                // Flags are stored as integers, and any non-zero value counts as
                                // true: 0 gives false, while 1 or 2 give true.
                                _tmpIsFree = _tmp_1 != 0;
                                final boolean _tmpIsOriginal;
                                final int _tmp_2;
                                _tmp_2 = _cursor.getInt(_cursorIndexOfIsOriginal);
                                _tmpIsOriginal = _tmp_2 != 0;
                                final boolean _tmpIsCustom;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfIsCustom);
                                _tmpIsCustom = _tmp_3 != 0;
                                final boolean _tmpIsPhoto;
                                final int _tmp_4;
                                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPhoto);
                                _tmpIsPhoto = _tmp_4 != 0;
                                final boolean _tmpIsAnimated;
                                final int _tmp_5;
                                _tmp_5 = _cursor.getInt(_cursorIndexOfIsAnimated);
                                _tmpIsAnimated = _tmp_5 != 0;
                                final boolean _tmpIsDailyPack;
                                final int _tmp_6;
                                _tmp_6 = _cursor.getInt(_cursorIndexOfIsDailyPack);
                                _tmpIsDailyPack = _tmp_6 != 0;
                                final boolean _tmpIsAccessory;
                                final int _tmp_7;
                                _tmp_7 = _cursor.getInt(_cursorIndexOfIsAccessory);
                                _tmpIsAccessory = _tmp_7 != 0;
                                // Arguments are passed by position, so their order must match the
                                // OldPack constructor exactly. Most of them are Strings or ints,
                                // and reordering them would swap values without any compile error.
                                _tmpPack = new OldPack(_tmpPackId, _tmpCategoryDescription, _tmpCategoryID, _tmpCategoryIconFile, _tmpWhatsAppIconFile, _tmpCategoryName, _tmpColor, _tmpUserID, _tmpUserName, _tmpUserProfileImage, _tmpOriginalsFile, _tmpPublishedCategoryID, _tmpOriginalCategoryID, _tmpAccessoryIcon, _tmpGroups, _tmpNumberOfStickers, _tmpNrodownloads, _tmpStatus, _tmpCreatedAt, _tmpUpdatedAt, _tmpReleasedAt, _tmpPriority, _tmpAccessoryOrder, _tmpIsFree, _tmpIsOriginal, _tmpIsCustom, _tmpIsPhoto, _tmpIsAnimated, _tmpIsDailyPack, _tmpIsAccessory);
                            } else {
                                _tmpPack = null;
                            }
                            ArrayList<StickerEntity> _tmpStickersCollection;
                            final String _tmpKey_1;
                            // Reads categoryID from the cursor rather than from _tmpPack, so the
                            // lookup still works on rows where the pack is null.
                            _tmpKey_1 = _cursor.getString(_cursorIndexOfCategoryID);
                            _tmpStickersCollection = _collectionStickers.get(_tmpKey_1);
                            // Keeps the model's sticker list non-null even when no list was found
                            // for the key.
                            if (_tmpStickersCollection == null) {
                                _tmpStickersCollection = new ArrayList<StickerEntity>();
                            }
                            final UserPackModel _item = new UserPackModel(_tmpPack, _tmpStickersCollection);
                            _result.add(_item);
                        }
                        // Marked successful only after every row is mapped; an exception before
                        // this point leaves endTransaction to roll the transaction back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Closes the cursor and releases the statement whether or not the mapping
                        // threw.
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Appends to each list in _map the stickers whose categoryID equals that list's key, changing
    // the lists in place. It calls itself to handle key sets larger than the bind limit.
    private void __fetchRelationshipstickersAsappStickyMainProfileDatabaseEntityStickerEntity(
            final ArrayMap<String, ArrayList<StickerEntity>> _map) {
        // With no keys there is nothing to look up, so no query runs.
        if (_map.keySet().isEmpty()) {
            return;
        }
        // Query in chunks of 999 keys to stay within SQLite's bind argument limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Chunk maps hold the caller's own list objects as values, so filling a chunk fills
            // the caller's lists. With a limit of 999 and 2500 keys, the chunks hold 999, 999 and
            // 502 keys.
            final ArrayMap<String, ArrayList<StickerEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<StickerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // A full chunk is queried at once and then cleared. Its size equals the limit and
                // is not greater, so the recursive call goes straight to the query without
                // splitting again.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipstickersAsappStickyMainProfileDatabaseEntityStickerEntity(_tmpInnerMap);
                    _tmpInnerMap.clear();
                    _tmpIndex = 0;
                }
            }
            // Queries the last, partial chunk, such as the 502 keys in the example above.
            if (_tmpIndex > 0) {
                __fetchRelationshipstickersAsappStickyMainProfileDatabaseEntityStickerEntity(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append(
                "SELECT `stickerId`,`categoryID`,`createdAt`,`status`,`updatedAt`,`order`,`stickerDescription`,`stickerIconFile`,`animatedStickerIconFile`,`whatsAppIconFile`,`originalStickerID`,`originalCategoryID` FROM `stickers` WHERE `categoryID` IN (");
        final int _inputSize = _map.keySet().size();
        // Writes one comma-separated `?` per key; for 3 keys the clause becomes `IN (?,?,?)`.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One bind argument per key; SQLite bind indexes start at 1, hence _argIndex starts at 1.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : _map.keySet()) {
            // A null key binds SQL NULL, which matches nothing inside IN, so a pack with a null
            // categoryID gets no stickers.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // No transaction is opened here; the helper relies on the one its caller already holds.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // getColumnIndex returns -1 instead of throwing. If the key column is absent, every
            // list stays empty.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "categoryID");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfStickerId = CursorUtil.getColumnIndex(_cursor, "stickerId");
            final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndex(_cursor, "categoryID");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "order");
            final int _cursorIndexOfStickerDescription = CursorUtil.getColumnIndex(_cursor, "stickerDescription");
            final int _cursorIndexOfStickerIconFile = CursorUtil.getColumnIndex(_cursor, "stickerIconFile");
            final int _cursorIndexOfAnimatedStickerIconFile = CursorUtil.getColumnIndex(_cursor, "animatedStickerIconFile");
            final int _cursorIndexOfWhatsAppIconFile = CursorUtil.getColumnIndex(_cursor, "whatsAppIconFile");
            final int _cursorIndexOfOriginalStickerID = CursorUtil.getColumnIndex(_cursor, "originalStickerID");
            final int _cursorIndexOfOriginalCategoryID = CursorUtil.getColumnIndex(_cursor, "originalCategoryID");
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_itemKeyIndex);
                // Skips any row whose key has no list in this map.
                final ArrayList<StickerEntity> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final StickerEntity _item_1;
                    final String _tmpStickerId;
                    // Each column is optional here: a missing column gives null for Strings and 0
                    // for ints instead of an error.
                    if (_cursorIndexOfStickerId == -1) {
                        _tmpStickerId = null;
                    } else {
                        _tmpStickerId = _cursor.getString(_cursorIndexOfStickerId);
                    }
                    final String _tmpCategoryID;
                    if (_cursorIndexOfCategoryID == -1) {
                        _tmpCategoryID = null;
                    } else {
                        _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
                    }
                    final int _tmpCreatedAt;
                    if (_cursorIndexOfCreatedAt == -1) {
                        _tmpCreatedAt = 0;
                    } else {
                        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
                    }
                    final int _tmpStatus;
                    if (_cursorIndexOfStatus == -1) {
                        _tmpStatus = 0;
                    } else {
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                    }
                    final int _tmpUpdatedAt;
                    if (_cursorIndexOfUpdatedAt == -1) {
                        _tmpUpdatedAt = 0;
                    } else {
                        _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
                    }
                    final int _tmpOrder;
                    if (_cursorIndexOfOrder == -1) {
                        _tmpOrder = 0;
                    } else {
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                    }
                    final String _tmpStickerDescription;
                    if (_cursorIndexOfStickerDescription == -1) {
                        _tmpStickerDescription = null;
                    } else {
                        _tmpStickerDescription = _cursor.getString(_cursorIndexOfStickerDescription);
                    }
                    final String _tmpStickerIconFile;
                    if (_cursorIndexOfStickerIconFile == -1) {
                        _tmpStickerIconFile = null;
                    } else {
                        _tmpStickerIconFile = _cursor.getString(_cursorIndexOfStickerIconFile);
                    }
                    final String _tmpAnimatedStickerIconFile;
                    if (_cursorIndexOfAnimatedStickerIconFile == -1) {
                        _tmpAnimatedStickerIconFile = null;
                    } else {
                        _tmpAnimatedStickerIconFile = _cursor.getString(_cursorIndexOfAnimatedStickerIconFile);
                    }
                    final String _tmpWhatsAppIconFile;
                    if (_cursorIndexOfWhatsAppIconFile == -1) {
                        _tmpWhatsAppIconFile = null;
                    } else {
                        _tmpWhatsAppIconFile = _cursor.getString(_cursorIndexOfWhatsAppIconFile);
                    }
                    final String _tmpOriginalStickerID;
                    if (_cursorIndexOfOriginalStickerID == -1) {
                        _tmpOriginalStickerID = null;
                    } else {
                        _tmpOriginalStickerID = _cursor.getString(_cursorIndexOfOriginalStickerID);
                    }
                    final String _tmpOriginalCategoryID;
                    if (_cursorIndexOfOriginalCategoryID == -1) {
                        _tmpOriginalCategoryID = null;
                    } else {
                        _tmpOriginalCategoryID = _cursor.getString(_cursorIndexOfOriginalCategoryID);
                    }
                    // Positional arguments again: the order must match the StickerEntity
                    // constructor.
                    _item_1 = new StickerEntity(_tmpStickerId, _tmpCategoryID, _tmpCreatedAt, _tmpStatus, _tmpUpdatedAt, _tmpOrder, _tmpStickerDescription, _tmpStickerIconFile, _tmpAnimatedStickerIconFile, _tmpWhatsAppIconFile, _tmpOriginalStickerID, _tmpOriginalCategoryID);
                    // The query has no ORDER BY, so stickers are appended in whatever order SQLite
                    // returns them.
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
