package com.nifcloud.mbaas.core;

import java.util.List;

/**
 * Stand-in for the mobile backend SDK's FindCallback (com.nifcloud.mbaas.core), written for this
 * project: receives the records a query found, or null and the error.
 */
public interface FindCallback<T extends NCMBBase> {
    void done(List<T> results, NCMBException e);
}
