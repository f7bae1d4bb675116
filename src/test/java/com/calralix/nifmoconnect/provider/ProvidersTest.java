/*
 * Checks the notice, plan, app-version and SAS providers against records saved straight into the
 * backend. Every request goes through a callback that stores its data, plan and error in mResult
 * through done. waitDone polls until done has run and then resets the flag for the next request.
 * The notice tests show which records pass the date window, the open flag and the title and
 * report-date checks. The plan test shows that a lookup fails until five valid plans exist, and
 * that a plan is kept in a cache until clearCache is called.
 */
package com.calralix.nifmoconnect.provider;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.data.AppVersionEntity;
import com.calralix.nifmoconnect.data.InformationEntity;
import com.calralix.nifmoconnect.data.PlanInformationEntity;
import com.calralix.nifmoconnect.data.SASManagerEntity;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J12: notices and master data read from the backend's classes, with their conditions, the
 * records' validity checks and the plan cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /** What the last callback delivered: [0] data, [1] plan, [2] error. */
    private final Object[] mResult = new Object[3];
    /**
     * Set by done and cleared by waitDone after each wait, so one callback cannot end the next
     * wait.
     */
    private boolean mDone;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty backend, so the counts below are only what the test
        // saves.
        AppTestSupport.freshApp();
    }

    @Test
    public void noticesInTheirWindowAndOpenWithThePlanOfTheirCode() throws Exception {
        // This is the only notice expected back: it is inside its window, open, has a title and
        // has a well-formed report date.
        notice("open", "20200101000000", "20991231000000", 1, "20200101000000");
        // The others are each dropped for a single reason: an effective date still ahead, an
        // expiry already past, openFlg 0, a null title, or a slash-separated report date.
        notice("future", "20990101000000", "20991231000000", 1, "");
        notice("expired", "20000101000000", "20100101000000", 1, "");
        notice("closed", "20200101000000", "20991231000000", 0, "");
        notice(null, "20200101000000", "20991231000000", 1, "");
        notice("bad report date", "20200101000000", "20991231000000", 1, "2020/01/01");
        for (int code = 1; code <= 5; code++) {
            plan(code, "プラン" + code).save();
        }

        InformationsProvider.getInstance().getInformationData(new InformationsProvider.Callback() {
            @Override
            public void getInformationsCallback(List<InformationEntity> informations, NCMBException exception) {
                done(informations, null, exception);
            }
        });
        waitDone();
        assertTitles((List<?>) mResult[0], "open");

        // Asks for the notices together with the plan whose code is 3, and both arrive in one
        // callback.
        InformationMixedProvider.getInstance().getInformationMixed(3, new InformationMixedProvider.Callback() {
            @Override
            public void getInformationMixedCallback(List<InformationEntity> informations,
                    PlanInformationEntity planInformation, NCMBException exception) {
                done(informations, planInformation, exception);
            }
        });
        waitDone();
        assertNull(mResult[2]);
        assertTitles((List<?>) mResult[0], "open");
        assertEquals("プラン3", ((PlanInformationEntity) mResult[1]).getPlanName());
    }

    @Test
    public void planInformationIsCachedByCodeAndNeedsFiveValidPlans() throws Exception {
        NCMBObject third = null;
        for (int code = 1; code <= 4; code++) {
            NCMBObject o = plan(code, "プラン" + code);
            o.save();
            // Keeps plan 3's object so it can be changed after it has been cached.
            third = code == 3 ? o : third;
        }
        NCMBObject noFlag = plan(5, "プラン5");
        // With a null okawariFlg, plan 5 is not valid, so only four valid plans remain.
        noFlag.put("okawariFlg", null);
        noFlag.save();
        fetchPlan(3);
        assertNull(mResult[1]);
        // With fewer than five valid plans, even an existing code such as 3 gives no plan and
        // error E404001.
        assertEquals("E404001", ((NCMBException) mResult[2]).getCode());

        // Plan 6 makes five valid plans, so lookups now succeed.
        plan(6, "プラン6").save();
        fetchPlan(7);
        // Code 7 was never saved, so E404001 is also the error when no plan has the code.
        assertEquals("E404001", ((NCMBException) mResult[2]).getCode());
        fetchPlan(3);
        assertEquals("プラン3", ((PlanInformationEntity) mResult[1]).getPlanName());

        // A changed record is not read again: the cached plan stays until clearCache.
        third.put("planName", "変更後");
        third.save();
        fetchPlan(3);
        assertEquals("プラン3", ((PlanInformationEntity) mResult[1]).getPlanName());
        // After clearCache, the next lookup reads the backend again and sees the changed name.
        PlanInformationProvider.getInstance().clearCache();
        fetchPlan(3);
        assertEquals("変更後", ((PlanInformationEntity) mResult[1]).getPlanName());
    }

    @Test
    public void appVersionAndSasRecordsNeedANumericValue() throws Exception {
        // Only "9.9.9" has a numeric value; the "beta" suffix and the empty string are rejected.
        record("AppVersion", "latestVersion", "9.9.9");
        record("AppVersion", "latestVersion", "9.9.9 beta");
        record("AppVersion", "latestVersion", "");
        // In the same way, "1" is kept and "on" is dropped.
        record("SASManager", "SASFlg", "1");
        record("SASManager", "SASFlg", "on");
        AppVersionsProvider.getsInstance().getAppVersionData(new AppVersionsProvider.Callback() {
            @Override
            public void getAppVersionsCallback(List<AppVersionEntity> appVersions, NCMBException exception) {
                done(appVersions, null, exception);
            }
        });
        waitDone();
        List<?> versions = (List<?>) mResult[0];
        assertEquals(1, versions.size());
        assertEquals("9.9.9", ((AppVersionEntity) versions.get(0)).getmAppVerion());

        SASManagerProvider.getsInstance().getSASFlgData(new SASManagerProvider.Callback() {
            @Override
            public void getSASManagerCallback(List<SASManagerEntity> flags, NCMBException exception) {
                done(flags, null, exception);
            }
        });
        waitDone();
        List<?> flags = (List<?>) mResult[0];
        assertEquals(1, flags.size());
        assertEquals("1", ((SASManagerEntity) flags.get(0)).getmSASFlg());
    }

    private void done(Object data, Object plan, NCMBException error) {
        // All three slots are overwritten on every call, so no value from an earlier request is
        // left behind.
        mResult[0] = data;
        mResult[1] = plan;
        mResult[2] = error;
        mDone = true;
    }

    private void waitDone() throws Exception {
        // Waits until a callback has run, up to the limit of 10000 passed to settleUntil.
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDone;
            }
        }, 10000);
        mDone = false;
    }

    private void fetchPlan(int code) throws Exception {
        PlanInformationProvider.getInstance().getPlanInformationData(code, new PlanInformationProvider.Callback() {
            @Override
            public void getInformationsCallback(PlanInformationEntity planInfo, NCMBException exception) {
                done(null, planInfo, exception);
            }
        });
        waitDone();
    }

    /**
     * Checks both the count and the order of the notices by title.
     */
    private static void assertTitles(List<?> informations, String... titles) {
        assertEquals(titles.length, informations.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((InformationEntity) informations.get(i)).getTitle());
        }
    }

    /**
     * Saves a notice with the given window, open flag and report date; a null title is saved as it
     * is.
     */
    private static void notice(String title, String from, String to, int openFlg, String reportDate)
            throws NCMBException {
        NCMBObject o = new NCMBObject("Informations");
        o.put("effectiveDate", from);
        o.put("expiryDate", to);
        o.put("openFlg", openFlg);
        o.put("title", title);
        o.put("description", "本文");
        o.put("reportDate", reportDate);
        o.save();
    }

    /**
     * Builds an unsaved plan with 3 GiB capacity (3 × 1024³ bytes), 1 GiB volume control and
     * okawariFlg 0, so callers can change it before saving.
     */
    private static NCMBObject plan(int code, String name) throws NCMBException {
        NCMBObject o = new NCMBObject("PlanInfomation");
        o.put("planName", name);
        o.put("planCode", code);
        o.put("planCapacity", 3L * 1024 * 1024 * 1024);
        o.put("volumeControlCapacity", 1024L * 1024 * 1024);
        o.put("okawariFlg", 0);
        return o;
    }

    /**
     * Saves a record with a single string field, enough for the app-version and SAS filters.
     */
    private static void record(String className, String key, String value) throws NCMBException {
        NCMBObject o = new NCMBObject(className);
        o.put(key, value);
        o.save();
    }
}
