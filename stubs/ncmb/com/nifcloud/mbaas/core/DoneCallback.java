package com.nifcloud.mbaas.core;

/**
 * Stand-in for the mobile backend SDK's DoneCallback (com.nifcloud.mbaas.core), written for this
 * project: called when an operation ends, with null on success or the error.
 */
public interface DoneCallback {
    void done(NCMBException e);
}
