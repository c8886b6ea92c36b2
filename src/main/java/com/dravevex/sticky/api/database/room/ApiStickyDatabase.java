package com.dravevex.sticky.api.database.room;

import android.content.Context;

import app.category.dao.CategoryDao;
import app.category.dao.PackDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ApiStickyDatabase extends RoomDatabase {

    public abstract PackDao packDAO();

    public abstract CategoryDao categoryDAO();

    // singleton implementation
    public static volatile ApiStickyDatabase INSTANCE;

    /**
     * Implements the singleton design pattern making each method call return
     * the same unique instance of this database.
     */
    public static final class InstanceProvider {

        /**
         * Reads INSTANCE once so that the null check and the return use the same value.
         */
        public final ApiStickyDatabase getInstance(Context context) {
            ApiStickyDatabase database = INSTANCE;
            if (database != null) return database;
            // The one provider is the lock, and INSTANCE is checked again under it, so only one
            // database is built.
            synchronized (this) {
                database = INSTANCE;
                if (database != null) return database;
                // The application context keeps the database from holding on to a shorter-lived
                // Activity context.
                // No prepackaged catalog ships with the app: the database starts empty and the
                // catalog is filled from the backend.
                RoomDatabase.Builder<ApiStickyDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), ApiStickyDatabase.class, "sticky_api_database.db");
                builder.fallbackToDestructiveMigration();
                return (INSTANCE = builder.build());
            }
        }
    }

    public static final ApiStickyDatabase.InstanceProvider Companion = new ApiStickyDatabase.InstanceProvider();

    public static ApiStickyDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }
}
