/*
 * The public side of the session; getInstance returns the shared SessionImpl object.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;

/**
 * The signed-in player's session.
 */
public interface Session {

    static Session getInstance() {
        return SessionImpl.getInstance();
    }

    String getGameToken();
}
