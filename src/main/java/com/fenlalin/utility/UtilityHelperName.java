/*
 * Splits a full user name into a first name and the rest of the name, logging each step and
 * returning a two-item list, or null when there is no name to split.
 */
package com.fenlalin.utility;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UtilityHelperName {

    private static final String TAG = UtilityHelperName.class.getSimpleName();

    public static List<String> getSurname( final String userName)
    {
        List<String> list = null;
        if (userName != null && !userName.isEmpty())
        {
            String[] words = userName.split( " " );
            list = new ArrayList<>();

            String surname="";

            Log.d( TAG, "getSurname() - Words: "+words.length );

            if (words[0] != null)
            {
                Log.d( TAG, "getSurname() - First Name: "+words[0] );
                list.add( words[0] );
            }else{
                list.add( "" );
            }

            // Each word after the first is appended with a trailing space, so "Ana Maria Lopez"
            // yields ["Ana", "Maria Lopez "] and a single word "Ana" yields ["Ana", ""].
            for( int i=1; i<=(words.length - 1); i++){
                Log.d( TAG, "getSurname() - Surname: "+words[i] +" i: "+i );

                surname.concat( words[i]);
                surname  += words[i] +" ";
            }

            list.add(surname);


        }else{
            // The caller gets null here, not an empty list, so it must check for null before
            // reading the first or second item.
            Log.w( TAG, "getSurname() - NULL or EMPTY userName" );
        }
        return list;
    }

}
