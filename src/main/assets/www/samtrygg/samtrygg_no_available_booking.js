/* Page saying no viewing times are left: nothing to apply for, Discard stays usable. */
ffApp('disableApplyButtonInt');
ffApp('enableDiscardButtonInt');
ffApp('seNotificationTitleInt', 'No viewing times are available');
ffLog('booking: no available times', 'info');
