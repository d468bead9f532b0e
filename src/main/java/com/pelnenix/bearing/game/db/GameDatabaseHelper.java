/*
 * Creates game.db with seven tables that share the same columns, one statement for each name in
 * TABLES.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;

import com.pelnenix.bearing.client.util.db.database.DatabaseHelper;

/**
 * The game database, game.db, with the tables that GameContentProvider serves.
 */
public class GameDatabaseHelper extends DatabaseHelper {

	private static final String[] TABLES = {"achievements", "categories", "game_info", "rule_actions",
			"player_progress", "player", "player_actions"};

	public GameDatabaseHelper(Context context) {
		// Static, because it is evaluated before the superclass constructor runs.
		super(context, "game.db", createStatements());
	}

	private static String[] createStatements() {
		// Example: "achievements" gives "CREATE TABLE achievements (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, oid TEXT, name TEXT, points INTEGER)".
		String[] statements = new String[TABLES.length];
		for (int i = 0; i < TABLES.length; i++) {
			statements[i] = "CREATE TABLE " + TABLES[i]
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, name TEXT, points INTEGER)";
		}
		return statements;
	}
}
