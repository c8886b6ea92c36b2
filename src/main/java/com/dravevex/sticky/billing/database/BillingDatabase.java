/*
 * Keeps one process-wide Room database for billing data, stored in the file sticky_purchase_db and
 * read through a single SkuDao. Callers use the static getInstance, which forwards to Companion.
 * The first call builds the database and caches it in INSTANCE, and later calls return the cached
 * object without locking.
 */
package com.dravevex.sticky.billing.database;

import android.content.Context;

import app.billing.dao.SkuDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class BillingDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();

    public static BillingDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }
    /**
     * Volatile so that a thread skipping the lock still sees a fully built database once another
     * thread publishes it.
     */
    public static volatile BillingDatabase INSTANCE;

    public abstract SkuDao skuDetailsDAO();

    public static final class Companion {
        private Companion() {
        }

        public final BillingDatabase getInstance(Context context) {
            BillingDatabase instance;
            BillingDatabase tmpInstance = INSTANCE;
            if (tmpInstance != null) {
                return tmpInstance;
            }
            // Checked again under the lock so only one instance is built.
            synchronized (this) {
                BillingDatabase billingDatabase = INSTANCE;
                if (billingDatabase == null) {
                    RoomDatabase.Builder<BillingDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), BillingDatabase.class, "sticky_purchase_db");
                    builder.fallbackToDestructiveMigration();
                    BillingDatabase db = builder.build();

                    BillingDatabase.INSTANCE = db;

                    billingDatabase = db;
                }
                instance = billingDatabase;
            }
            return instance;
        }
    }
}
