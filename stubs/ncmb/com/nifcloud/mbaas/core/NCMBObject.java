package com.nifcloud.mbaas.core;

import org.json.JSONObject;

/**
 * Stand-in for the mobile backend SDK's NCMBObject (com.nifcloud.mbaas.core), written for this
 * project: a record of any class, saved to the on-device store (NCMBStore).
 */
public class NCMBObject extends NCMBBase {

    public NCMBObject(String className) {
        super(className, new JSONObject());
    }

    NCMBObject(String className, JSONObject fields) {
        super(className, fields);
    }

    /**
     * Creates the record with a new objectId, or updates the record whose objectId this object
     * holds (E404001 when there is none).
     */
    public void save() throws NCMBException {
        NCMBStore.save(mClassName, mFields);
    }
}
