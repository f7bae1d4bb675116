package com.nifcloud.mbaas.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

/**
 * Stand-in for the mobile backend's server, written for this project: each class's records are a
 * JSON array in {@code <filesDir>/ncmb/<className>.json}. Every access is synchronized on this
 * class, so a check followed by a save can hold the lock across both.
 */
final class NCMBStore {
    /** Code for a store that cannot be read or written, as the backend's internal error. */
    private static final String ERROR_INTERNAL = "E500001";

    private NCMBStore() {
    }

    private static File getFile(String className) throws NCMBException {
        if (NCMB.sContext == null) {
            throw new NCMBException(ERROR_INTERNAL, "NCMB.initialize has not been called.");
        }
        return new File(new File(NCMB.sContext.getFilesDir(), "ncmb"), className + ".json");
    }

    /**
     * Returns the class's records as read now; an absent file is an empty class.
     */
    static synchronized JSONArray load(String className) throws NCMBException {
        File file = getFile(className);
        if (!file.exists()) {
            return new JSONArray();
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new NCMBException(ERROR_INTERNAL, e.getMessage());
        }
    }

    private static void write(String className, JSONArray records) throws NCMBException {
        File file = getFile(className);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(records.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new NCMBException(ERROR_INTERNAL, e.getMessage());
        }
    }

    /**
     * Without an objectId, adds the fields as a new record and puts the new objectId into them.
     * With one, copies the fields over that record; E404001 when no record has it.
     */
    static synchronized void save(String className, JSONObject fields) throws NCMBException {
        JSONArray records = load(className);
        try {
            String objectId = fields.isNull(NCMBBase.KEY_OBJECT_ID) ? null : fields.getString(NCMBBase.KEY_OBJECT_ID);
            if (objectId == null) {
                String newId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                JSONObject record = new JSONObject(fields.toString());
                record.put(NCMBBase.KEY_OBJECT_ID, newId);
                records.put(record);
                write(className, records);
                fields.put(NCMBBase.KEY_OBJECT_ID, newId);
                return;
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (objectId.equals(record.optString(NCMBBase.KEY_OBJECT_ID))) {
                    Iterator<String> keys = fields.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        record.put(key, fields.get(key));
                    }
                    write(className, records);
                    return;
                }
            }
        } catch (JSONException e) {
            throw new NCMBException(ERROR_INTERNAL, e.getMessage());
        }
        throw new NCMBException("E404001", "No data available.");
    }
}
