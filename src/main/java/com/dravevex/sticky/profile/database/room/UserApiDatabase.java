/*
 * Keeps one process-wide Room database, stored in the file sticky_user_api_database, that exposes
 * a pack DAO and a sticker DAO. The static getInstance forwards to Companion, which builds the
 * database on first use, caches it in INSTANCE and returns that cache afterwards. Destructive
 * migration is allowed, so a version change without a migration path drops both tables and
 * recreates them empty.
 */
package com.dravevex.sticky.profile.database.room;

import android.content.Context;

import app.data.pack.dao.UserPackApiDao;
import app.data.pack.dao.UserStickerApiDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class UserApiDatabase extends RoomDatabase {
	public static final Companion Companion = new Companion();

	public static UserApiDatabase getInstance(Context context) {
		return Companion.getInstance(context);
	}
	/**
	 * Volatile so that the unlocked first read sees a database fully built by another thread.
	 */
	public static volatile UserApiDatabase INSTANCE;

	public abstract UserPackApiDao userPackDAO();

	public abstract UserStickerApiDao userStickerDAO();

	public static final class Companion {
		private Companion() {
		}

		public final UserApiDatabase getInstance(Context context) {
			UserApiDatabase userApiDatabase = UserApiDatabase.INSTANCE;
			if (userApiDatabase != null) {
				return userApiDatabase;
			}
			// Checked again under the lock (the one Companion) so only one instance is built.
			synchronized (this) {
				userApiDatabase = UserApiDatabase.INSTANCE;
				if (userApiDatabase != null) {
					return userApiDatabase;
				}
				// The application context is used so that the cached database holds no
				// shorter-lived context.
				RoomDatabase.Builder<UserApiDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), UserApiDatabase.class, "sticky_user_api_database");
				builder.fallbackToDestructiveMigration();
				userApiDatabase = builder.build();
				UserApiDatabase.INSTANCE = userApiDatabase;
			}
			return userApiDatabase;
		}
	}
}
