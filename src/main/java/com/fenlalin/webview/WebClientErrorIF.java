package com.fenlalin.webview;

/**
 * Single-method callback that hands an implementer an error message.
 */
public interface WebClientErrorIF 
{
    public void onErrorApplyButton( final String errorMessage );
	
	
}
