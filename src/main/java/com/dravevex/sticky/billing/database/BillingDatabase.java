package com.dravevex.sticky.billing.database;

import android.content.Context;

import app.billing.dao.SkuDao;

import g.v.RoomDatabase;

import k.r.b.DefaultConstructorMarker;
import k.r.b.Intrinsics;

import shared.outline.helper.common.OutlineHelper;

/**
 * Room database holding the billing table; callers share one process-wide instance obtained
 * through Companion.getInstance.
 */
public abstract class BillingDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so a thread that returns it without taking the lock sees a fully built database.
     */
    public static volatile BillingDatabase INSTANCE;

    public abstract SkuDao skuDetailsDAO();

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final BillingDatabase getInstance(Context context) {
            BillingDatabase instance;
            Intrinsics.e(context, "context");
            BillingDatabase tmpInstance = INSTANCE;
            if (tmpInstance != null) {
                return tmpInstance;
            }
            // Checked again under the lock so only one instance is built.
            synchronized (this) {
                BillingDatabase billingDatabase = INSTANCE;
                if (billingDatabase == null) {
                    // The application context is used so the shared instance never keeps an
                    // Activity or other short-lived context alive.
                    RoomDatabase.Builder builder = OutlineHelper.databaseBuilder(context.getApplicationContext(), BillingDatabase.class, "sticky_purchase_db");
                    builder.c();
                    RoomDatabase db = builder.b();

                    // Published only after build() returns, so the unlocked read above never sees
                    // a half-built instance.
                    BillingDatabase.INSTANCE = (BillingDatabase) db;

                    Intrinsics.d(db, "Room.databaseBuilder(\n  …().also { INSTANCE = it }");
                    billingDatabase = (BillingDatabase) db;
                }
                instance = billingDatabase;
            }
            return instance;
        }
    }
}
