/*
 * Loads one language's word table from SQLite into buckets indexed by word length, keeping only
 * words whose countdown is zero. getWord hands out the first word in the simple-word buckets that
 * fits a pattern and removes it, so a puzzle never gets the same word twice. A copy of those
 * buckets taken at load time lets restore refill them between attempts. writeUsedWords ages every
 * countdown and sets it for the words just used, keeping them out of later loads until it counts
 * back down to zero.
 */
package com.melteno.wordjigsaw.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melteno.wordjigsaw.data.DBContract;
import com.melteno.wordjigsaw.settings.GameSettings;

import java.util.Random;
import java.util.Vector;

public class Dictionary {

	static String err = "err";
	/**
	 * Backup of dictionarySLetSimple taken at load, used only by restore.
	 */
	private final Vector<Vector<String>> _dictionarySLetSimple;
	private Vector<Vector<String>> dictionarySLetSimple;
	private final Vector<Vector<String>> dictionaryRLetSimple;
	private final Vector<Vector<String>> dictionarySLetRare;
	private final Vector<Vector<String>> dictionaryRLetRare;
	SQLiteDatabase db;

	String lang; // word list language
	Context context;

	Random random;

	public Dictionary(Context context, SQLiteDatabase db, String language) {
		_dictionarySLetSimple = new Vector<>();
		this.context = context;
		this.lang = language;
		dictionarySLetSimple = new Vector<>();
		dictionaryRLetSimple = new Vector<>();
		dictionarySLetRare = new Vector<>();
		dictionaryRLetRare = new Vector<>();

		// Thirty buckets indexed by word length, so any size value from the table must be under
		// 30.
		for (int i = 0; i < 30; i++) {
			dictionarySLetSimple.add(new Vector<String>());
			dictionaryRLetSimple.add(new Vector<String>());
			dictionarySLetRare.add(new Vector<String>());
			dictionaryRLetRare.add(new Vector<String>());
		}

		this.db = db;
		// Rows arrive with letter_rareness descending, which fixes the order each bucket is
		// scanned in by getWord.
		String sql = "select * from dictionary_" + lang + "  order by letter_rareness desc";
		Cursor dictCursor = db.rawQuery(sql, null);
		dictCursor.moveToFirst();

		int wordRareness;
		int letRareness;
		int countdown;
		int size;
		String word;
		while (!dictCursor.isAfterLast()) {
			wordRareness = dictCursor.getInt(dictCursor.getColumnIndex("word_rareness"));
			letRareness = dictCursor.getInt(dictCursor.getColumnIndex("letter_rareness"));
			countdown = dictCursor.getInt(dictCursor.getColumnIndex("countdown"));
			size = dictCursor.getInt(dictCursor.getColumnIndex("size"));
			word = dictCursor.getString(dictCursor.getColumnIndex("word"));
			// Words with a nonzero countdown were used recently and are left out of this load.
			if (countdown == 0) {
				if (wordRareness == DBContract.WORD_SIMPLE) {
					dictionarySLetSimple.get(size).add(word);
				} else if ((wordRareness == DBContract.WORD_SIMPLE) && (letRareness == 1)) {
					dictionaryRLetSimple.get(size).add(word);
				} else if ((wordRareness == DBContract.WORD_RARE) && (letRareness == 0)) {
					dictionarySLetRare.get(size).add(word);
				} else if ((wordRareness == DBContract.WORD_RARE) && (letRareness == 1)) {
					dictionaryRLetRare.get(size).add(word);
				}
			}
			dictCursor.moveToNext();
		}
		dictCursor.close();

		// New inner vectors are built so that removals by getWord leave the backup intact.
		for (int i = 0; i < dictionarySLetSimple.size(); i++) {
			Vector<String> v = new Vector<>();
			for (int j = 0; j < dictionarySLetSimple.elementAt(i).size(); j++) {
				v.add(dictionarySLetSimple.elementAt(i).elementAt(j));
			}
			_dictionarySLetSimple.add(v);
		}

		random = new Random();
	}

	public void restore() {
		// Clears and rebuilds from the backup, returning every word that getWord removed.
		dictionarySLetSimple.removeAllElements();
		for (int i = 0; i < _dictionarySLetSimple.size(); i++) {
			Vector<String> v = new Vector<>();
			for (int j = 0; j < _dictionarySLetSimple.elementAt(i).size(); j++) {
				v.add(_dictionarySLetSimple.elementAt(i).elementAt(j));
			}
			dictionarySLetSimple.add(v);
		}
	}
	
	/**
	 * Sets every countdown to zero, making the whole table eligible on the next load.
	 */
	public void reset_patch() {
		String sql = "update dictionary_"+ lang + " set countdown = 0 ";
		db.execSQL(sql);
	}

	/**
	 * Scans only the simple-word bucket for the prototype's length and returns the first word
	 * matching it letter by letter, e.g. "C-T" gives "CAT" if that comes first; returns err when
	 * none fits.
	 */
	public String getWord(String prototype) {
		int k;
		int size;
		size = prototype.length();
		int len = prototype.length();
		Vector<String> vec = dictionarySLetSimple.get(size);
		for (int j = 0; j < vec.size(); j++) {
			String currWord = vec.elementAt(j);
			k = 0;
			// '-' in the prototype matches any letter
			while ((k < len) && (currWord.charAt(k) == prototype.charAt(k) || prototype.charAt(k) == '-')) {
				k++;
			}
			if (k == len) {
				// Removal keeps the same word from being returned twice before restore.
				dictionarySLetSimple.get(size).removeElementAt(j);
				return currWord;
			}
		}

		return err;
	}

	public void writeUsedWords(String[] words) {
		// Every save ages all countdowns by one, floored at 0, then marks the words just used with
		// COUNTDOWN.
		String sql = "update dictionary_"+ lang + " set countdown = case when countdown > 0 then ( countdown - 1) else 0 end";
		db.execSQL(sql);

		ContentValues values = new ContentValues();
		values.put("countdown", GameSettings.COUNTDOWN);
		for (String word : words) {
			db.update("dictionary_"+ lang, values, "word = ?", new String[]{String.valueOf(word)});
		}
	}

	public void backWord(String word) {

	}

}
