/* Listing page: show the page title in the dialog and allow Apply. */
ffApp('seNotificationTitleInt', document.title || 'Listing');
ffApp('enableDiscardButtonInt');
ffApp('enableApplyButtonInt');
ffLog('listing: ready', 'info');
