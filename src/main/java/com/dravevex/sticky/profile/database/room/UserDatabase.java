package com.dravevex.sticky.profile.database.room;

import android.content.Context;

import app.data.pack.dao.PackDao;

import g.v.RoomDatabase;

import java.util.HashSet;

import k.r.b.DefaultConstructorMarker;
import k.r.b.Intrinsics;
import k.r.b.Reflection;

import shared.outline.helper.common.OutlineHelper;

/**
 * Room database for the user's packs, kept in its own file, sticky_user_database; callers share
 * one instance.
 */
public abstract class UserDatabase extends RoomDatabase {
	public static final Companion Companion = new Companion(null);
	public static volatile UserDatabase INSTANCE;

	public abstract PackDao userPackDAO();

	public static final class Companion {
		public Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		public final UserDatabase getInstance(Context context) {
			Intrinsics.e(context, "context");
			UserDatabase userDatabase = UserDatabase.INSTANCE;
			if (userDatabase != null) {
				return userDatabase;
			}
			// Each thread that finds INSTANCE null builds a database here and assigns it, so the
			// last one to finish decides INSTANCE.
			synchronized (Reflection.a(UserDatabase.class)) {
				RoomDatabase.Builder builder = OutlineHelper.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "sticky_user_database");
				// builder.c() is not called for this database; builder.m is given an empty set
				// when it is still null.
				if (builder.m == null) {
					builder.m = new HashSet<>(0);
				}
				RoomDatabase db = builder.b();
				Intrinsics.d(db, "Room.databaseBuilder(con…                 .build()");
				userDatabase = (UserDatabase) db;
				UserDatabase.INSTANCE = userDatabase;
			}
			return userDatabase;
		}
	}
}
