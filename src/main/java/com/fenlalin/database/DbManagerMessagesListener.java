/*
 * Callbacks DatabaseManager invokes when a message is stored as new or updated as read.
 */
package com.fenlalin.database;

import com.fenlalin.messages.Message;

public interface DbManagerMessagesListener {
        public void messageAdded(Message message);
    public void messageReaded(Message message);
    }
