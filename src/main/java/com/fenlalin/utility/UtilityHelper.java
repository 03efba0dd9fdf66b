package com.fenlalin.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.preferences.PrefsManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityHelper
{

    public static final String ALERT_URL = "blocket.se";

    public static final String AKADEMISK_KVART_ALERT_URL = "akademiskkvart.se";

    public static final String QASA_ALERT_URL = "qasa.se";

    public static final String SAMTRYGG_ALERT_URL = "samtrygg.se";

    public static final List<String> integratedAlertTypeUrls = new ArrayList<String>( Arrays.asList( new String[] {
            ALERT_URL, AKADEMISK_KVART_ALERT_URL, QASA_ALERT_URL, SAMTRYGG_ALERT_URL,

    } ) );

    public static final String ALERT = "ALERT";

    public static final String CPANEL_ALERT = "CPANEL_ALERT";

    public static final String AKADEMISK_KVART_ALERT = "AKADEMISK_KVART_ALERT";

    public static final String QASA_ALERT = "QASA_ALERT";

    public static final String SAMTRYGG_ALERT = "SAMTRYGG_ALERT";

    public static final String BOSTAD_DIREKT_ALERT = "BOSTAD_DIREKT_ALERT";

    public static final String ANDRAHAND_ALERT = "ANDRAHAND_ALERT";

    public static final String MYPLEJS_ALERT = "MYPLEJS_ALERT";

    public static final List<String> integratedAlertTypes = new ArrayList<String>( Arrays.asList( new String[] {
            ALERT, AKADEMISK_KVART_ALERT, QASA_ALERT, SAMTRYGG_ALERT,

    } ) );

    public static final List<String> alertTypes = new ArrayList<String>( Arrays.asList( new String[] {
            CPANEL_ALERT, ALERT, AKADEMISK_KVART_ALERT, QASA_ALERT, SAMTRYGG_ALERT, BOSTAD_DIREKT_ALERT,
            ANDRAHAND_ALERT, MYPLEJS_ALERT

    } ) );

    public static void printIntentExtras( final Intent intent, final String tag )
    {
        Bundle bundle = intent.getExtras();

        if ( bundle != null )
        {
            for ( String key : intent.getExtras().keySet() )
            {
                Object value = bundle.get( key );
                Log.v( tag,
                        String.format( "%s %s (%s)", key, String.valueOf( value ),
                                value == null ? "null" : value.getClass().getName() ) );
            }
        }
    }

    public static boolean isMessage( final String notificationType )
    {
        return "MESSAGE".equals( notificationType );
    }


    /*
        Checks if the alert type is a "Integrated Alert"
    */
    public static boolean isStandardAlert( final String notificationType )
    {
        return integratedAlertTypes.contains( notificationType );
    }

    public static boolean isStandardAlertUrl( final String url )
    {
        boolean isStandardAlert = false;
        for ( String s : integratedAlertTypeUrls )
        {
            if ( url.contains( s ) )
            {
                isStandardAlert = true;
                break;
            }
        }
        return isStandardAlert;
    }

    public static boolean isAlert( final String notificationType )
    {
        return alertTypes.contains( notificationType );
    }

    public static boolean isMixpanelMessage( final Bundle extras )
    {
        return extras.containsKey( "mp_message" );
    }


    public static String getDomainName( String url )
    {
        String domain = "undefined";

        URI uri = null;
        try
        {
            uri = new URI( url );
            domain = uri.getHost() != null ? uri.getHost() : domain;
            if ( domain.startsWith( "www." ) )
            {
                domain = domain.substring( 4 );
            }

        } catch ( URISyntaxException e )
        {
            e.printStackTrace();
        }

        return domain;
    }

    public static String getUserIdStored(Context context) {
        String userIdStored = FileManagerHelper.readFromFile(context);
        if (userIdStored == null || userIdStored.isEmpty()) {
            PrefsManager prefsManager = new PrefsManager(context);
            userIdStored = prefsManager.getString("user_id");
        }
        return userIdStored;
    }

    public static String removeEmoticonFromText(String text){
        try {
            byte[] utf8Bytes = text.getBytes("UTF-8");
            Pattern unicodeOutliers = Pattern.compile("[^\\u0000-\\uFFFF]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            String decodedText = new String(utf8Bytes, "UTF-8");
            Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(decodedText);
            text = unicodeOutlierMatcher.replaceAll("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
}
