package com.nifcloud.mbaas.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the mobile backend SDK's NCMBQuery (com.nifcloud.mbaas.core), written for this
 * project: builds the conditions {"where": {...}, "limit": n} and evaluates them, together with an
 * "order" a subclass may add in getConditions, against the on-device store (NCMBStore).
 */
public class NCMBQuery<T extends NCMBBase> {
    private final String mClassName;
    private final JSONObject mWhere = new JSONObject();
    private int mLimit = 0;

    public NCMBQuery(String className) {
        mClassName = className;
    }

    public void whereEqualTo(String key, Object value) {
        try {
            mWhere.put(key, value);
        } catch (JSONException e) {
            // A non-null key cannot fail.
        }
    }

    public void whereLessThanOrEqualTo(String key, Object value) {
        addOperator(key, "$lte", value);
    }

    public void whereGreaterThan(String key, Object value) {
        addOperator(key, "$gt", value);
    }

    /**
     * Adds {"key": {"$op": value}}, next to any other operator already set on the key.
     */
    private void addOperator(String key, String operator, Object value) {
        try {
            JSONObject operators = mWhere.optJSONObject(key);
            if (operators == null) {
                operators = new JSONObject();
                mWhere.put(key, operators);
            }
            operators.put(operator, value);
        } catch (JSONException e) {
            // A non-null key cannot fail.
        }
    }

    /**
     * Zero or less means no limit.
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Returns a new object each call, holding "where" when a condition is set and "limit" when
     * one is set.
     */
    public JSONObject getConditions() {
        JSONObject conditions = new JSONObject();
        try {
            if (mWhere.length() > 0) {
                conditions.put("where", mWhere);
            }
            if (mLimit > 0) {
                conditions.put("limit", mLimit);
            }
        } catch (JSONException e) {
            // Non-null keys cannot fail.
        }
        return conditions;
    }

    /**
     * Returns the class's records that match getConditions(): each "where" key equal to its value
     * or within its $lt/$lte/$gt/$gte bounds (text compared as text, numbers as numbers), sorted by
     * "order" (one key, a leading "-" for descending) and cut to "limit". Records of class
     * "installation" come back as NCMBInstallation, others as NCMBObject.
     */
    @SuppressWarnings("unchecked")
    public List<T> find() throws NCMBException {
        JSONObject conditions = getConditions();
        if (conditions == null) {
            conditions = new JSONObject();
        }
        JSONObject where = conditions.optJSONObject("where");
        JSONArray records = NCMBStore.load(mClassName);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (where == null || matches(record, where)) {
                found.add(record);
            }
        }

        String order = conditions.optString("order", "");
        if (!order.isEmpty()) {
            final boolean descending = order.startsWith("-");
            final String key = descending ? order.substring(1) : order;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = compareForOrder(a.opt(key), b.opt(key));
                    return descending ? -c : c;
                }
            });
        }

        int limit = conditions.optInt("limit", 0);
        if (limit > 0 && found.size() > limit) {
            found = found.subList(0, limit);
        }

        List<T> results = new ArrayList<>(found.size());
        for (JSONObject record : found) {
            if (NCMBInstallation.CLASS_NAME.equals(mClassName)) {
                results.add((T) new NCMBInstallation(record));
            } else {
                results.add((T) new NCMBObject(mClassName, record));
            }
        }
        return results;
    }

    /**
     * Runs find on a new thread and calls back on the main looper, with the results or with null
     * and the error.
     */
    public void findInBackground(final FindCallback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> results = null;
                NCMBException error = null;
                try {
                    results = find();
                } catch (NCMBException e) {
                    error = e;
                }
                final List<T> finalResults = results;
                final NCMBException finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(finalResults, finalError);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean matches(JSONObject record, JSONObject where) {
        Iterator<String> keys = where.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object condition = where.opt(key);
            Object value = record.opt(key);
            if (condition instanceof JSONObject) {
                JSONObject operators = (JSONObject) condition;
                Iterator<String> names = operators.keys();
                while (names.hasNext()) {
                    String operator = names.next();
                    Integer c = compare(value, operators.opt(operator));
                    if (c == null) {
                        return false;
                    }
                    if (("$lt".equals(operator) && !(c < 0))
                            || ("$lte".equals(operator) && !(c <= 0))
                            || ("$gt".equals(operator) && !(c > 0))
                            || ("$gte".equals(operator) && !(c >= 0))) {
                        return false;
                    }
                }
            } else {
                Integer c = compare(value, condition);
                if (c != null ? c != 0 : !condition.equals(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares two numbers or two strings; null when the two cannot be compared.
     */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return null;
    }

    /**
     * Missing and other values sort first, then numbers, then strings.
     */
    private static int compareForOrder(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null ? c : rank(a) - rank(b);
    }

    private static int rank(Object value) {
        return value instanceof Number ? 1 : value instanceof String ? 2 : 0;
    }
}
