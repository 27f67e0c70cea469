/*
 * Stores versioned question libraries as JSON rows in the Question table and reads back the last
 * row to serve lookups. saveQuestionLibrary appends a row only when its version is higher than the
 * one getQuestionLibraryVersion reports. Every read helper goes through getQuestionLibrary, which
 * opens the database, parses the last row's JSON and closes it again.
 */
package com.norrivan.cecommon.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionStorage
{
    public static void saveQuestionLibrary( int version, String questionJson )
    {
        SQLiteDatabase db = new AppDataBaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Version", version);
        values.put("QuestionJson", questionJson);

        // The version check opens and closes its own connection while db is already open. A
        // version equal to or below the stored one is dropped: saving 3 and then 3 again keeps one
        // row, while saving 4 adds a second. Older rows are never deleted.
        int oldVersion = getQuestionLibraryVersion();
        if (version > oldVersion)
            db.insert("Question", null, values);
        db.close();
    }

    public static int getQuestionLibraryVersion()
    {
        SQLiteDatabase db = new AppDataBaseHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Version FROM Question", null );
        // Stays 0 on an empty table, so the first save with any positive version is stored.
        int version = 0;
        // Reads the last row the query returns, which is the highest version saved so far as long
        // as rows come back in insertion order.
        if ( cursor.moveToLast() )
            version = cursor.getInt( cursor.getColumnIndex("Version") );

        cursor.close();
        db.close();
        return version;
    }

    public static QuestionLibrary getQuestionLibrary()
    {
        SQLiteDatabase db = new AppDataBaseHelper().getReadableDatabase();
        Cursor cursor = db.query("Question", null, null, null, null, null, null);
        // Stays null when the table is empty, which the helpers below check for.
        QuestionLibrary questionLibrary = null;
        if ( cursor.moveToLast() )
        {
            String questionJson = cursor.getString(cursor.getColumnIndex("QuestionJson"));
            questionLibrary = JsonUtil.fromJson( questionJson, new TypeToken<QuestionLibrary>(){} );
        }

        cursor.close();
        db.close();
        return questionLibrary;
    }

    /**
     * If two questions share a QuestionId, the later one in the list wins. Empty while no library
     * has been saved.
     */
    public static HashMap<Long, Question> getQuestionMap()
    {
        QuestionLibrary questionLibrary = getQuestionLibrary();
        HashMap<Long, Question> questionHashMap = new HashMap<>();
        if ( questionLibrary == null )
            return questionHashMap;
        for ( Question q : questionLibrary.Questions )
            questionHashMap.put( q.QuestionId, q );

        return  questionHashMap;
    }

    public static List<Question> getSingleQuestionList()
    {
        QuestionLibrary questionLibrary = getQuestionLibrary();
        List<Question> questions = new ArrayList<>();
        if ( questionLibrary == null )
            return questions;
        // Keeps only questions whose CategoryId is 0, in library order.
        for ( Question q : questionLibrary.Questions )
            if ( q.CategoryId == 0 )
                questions.add( q );
        return questions;
    }

    /**
     * Rebuilds the whole map from the database on every call; returns null for an unknown id, and
     * for every id while no library has been saved.
     */
    public static Question getQuestion( long questionId )
    {
        return getQuestionMap().get( questionId );
    }
}
