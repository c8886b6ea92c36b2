package com.dravevex.sticky.api.database.room;

import android.content.Context;

import app.category.dao.CategoryDao;
import app.category.dao.PackDao;

import g.v.k_2;

import k.r.b.l_2;

import shared.outline.util.helpers.Outlines;

public abstract class ApiStickyDatabase extends k_2 {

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
            synchronized (l_2.a(ApiStickyDatabase.class)) {
                // The application context keeps the database from holding on to a shorter-lived
                // Activity context.
                k_2.a builder = Outlines.databaseBuilder(context.getApplicationContext(), ApiStickyDatabase.class, "sticky_api_database.db");
                builder.o = "sticky_api_database.db";
                builder.c();
                return (INSTANCE = (ApiStickyDatabase) builder.b());
            }
        }
    }

    public static final ApiStickyDatabase.InstanceProvider Companion = new ApiStickyDatabase.InstanceProvider();
}
