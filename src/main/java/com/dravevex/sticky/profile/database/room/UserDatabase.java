package com.dravevex.sticky.profile.database.room;

import android.content.Context;

import app.data.pack.dao.PackDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Room database for the user's packs, kept in its own file, sticky_user_database; callers share
 * one instance.
 */
public abstract class UserDatabase extends RoomDatabase {
	public static final Companion Companion = new Companion();

	public static UserDatabase getInstance(Context context) {
		return Companion.getInstance(context);
	}
	public static volatile UserDatabase INSTANCE;

	public abstract PackDao userPackDAO();

	public static final class Companion {
		private Companion() {
		}

		public final UserDatabase getInstance(Context context) {
			UserDatabase userDatabase = UserDatabase.INSTANCE;
			if (userDatabase != null) {
				return userDatabase;
			}
			// Checked again under the lock (the one Companion) so only one instance is built.
			synchronized (this) {
				userDatabase = UserDatabase.INSTANCE;
				if (userDatabase != null) {
					return userDatabase;
				}
				RoomDatabase.Builder<UserDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "sticky_user_database");
				// fallbackToDestructiveMigration() is not called for this database, and
				// fallbackToDestructiveMigrationFrom() names no version, so no old data is dropped.
				builder.fallbackToDestructiveMigrationFrom();
				userDatabase = builder.build();
				UserDatabase.INSTANCE = userDatabase;
			}
			return userDatabase;
		}
	}
}
