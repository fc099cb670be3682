/*
 * Keeps one summary row of exercise and sleep totals per user and date, and refills it only when
 * asked. Callers mark a date as stale with setSummaryFlags. Later, recalculateDaySummaries finds
 * every flagged row of the current user, fills it from SportInfoDao or SleepInfoTable, clears the
 * flag and saves it. Every query is limited to App.getCurrentUserId(). When no row exists,
 * getDaySummary returns a blank row that is not saved, so nothing reaches the database until
 * saveDaySummary runs.
 */
package com.cymetro.mondeerscale.sql.dao;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.sql.greendao.DaySummaryDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.Date;
import java.util.List;

/**
 * 概要数据保存(ex:一天的运动数据汇总)
 * 以及提供修改保存事件
 *
 */
public class DaySummaryStore {

    /**
     * Matches on the exact Date value and takes the first hit. When nothing matches it returns a
     * fresh, zeroed row that has not been saved, so a caller who changes it must save it.
     */
    public static DaySummary getDaySummary(Date date) {
        List<DaySummary> summaryList = getDao().queryBuilder().where(DaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                DaySummaryDao.Properties.date.eq(date)).list();
        if (summaryList.size() > 0) {
            return summaryList.get(0);
        } else {
            return newDaySummary(date);
        }
    }

    /**
     * Flags are only ever raised here, never cleared. The row is written only when a flag actually
     * flips from false to true. For example, updateSport=true with needUpdateSport already true,
     * and updateSleep=false, leaves both locals false, so the save is skipped.
     */
    public static void setSummaryFlags(Date date, boolean updateSport, boolean updateSleep) {
        DaySummary summary = getDaySummary(date);
        if (updateSport && !summary.getNeedUpdateSport()) {
            summary.setNeedUpdateSport(true);
        } else {
            updateSport = false;
        }
        if (updateSleep && !summary.getNeedUpdateSleep()) {
            summary.setNeedUpdateSleep(true);
        } else {
            updateSleep = false;
        }
        if (updateSport || updateSleep) {
            DaySummaryStore.saveDaySummary(summary);
        }
    }

    public static DaySummary newDaySummary(Date date) {
        // A null id lets insertOrReplace assign a new key. Every total starts at 0 and both
        // need-update flags start false.
        return new DaySummary(null, App.getCurrentUserId(), date, 0, 0, 0, 0,
                0, 0, 0, 0, false, false);
    }

    public static long saveDaySummary(DaySummary summary) {
        // Returns the row id. A row read back from getDaySummary carries its key, so saving it
        // replaces that row instead of adding a second one for the same day.
        return getDao().insertOrReplace(summary);
    }

    public static List<DaySummary> queryDaySummaries(int limit, boolean asc) {
        // Only dates strictly before the current moment are returned, so a row for a later time is
        // never listed.
        de.greenrobot.dao.query.QueryBuilder<DaySummary> queryBuilder= getDao().queryBuilder().where(DaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                DaySummaryDao.Properties.date.lt(new Date()));
        if (asc) {
            queryBuilder.orderAsc(DaySummaryDao.Properties.date);
        } else {
            queryBuilder.orderDesc(DaySummaryDao.Properties.date);
        }
        // A negative limit means no limit, while 0 is passed through as a limit of zero rows.
        if (limit >= 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    /**
     * 重新计算
     */
    public static void recalculateDaySummaries() {
        long startMs = System.currentTimeMillis();
        // The sport pass and the sleep pass each run their own query, so a day flagged for both is
        // recalculated and saved once in each pass.
        List<DaySummary> summaryList = getDao().queryBuilder().where(DaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                DaySummaryDao.Properties.needUpdateSport.eq(true)).list();
        for (DaySummary summary : summaryList) {
            calculateExercise(summary);
            Logger.wGps("计算运动：", DateTimeUtils.formatDateTime(summary.getDate()));
        }
        summaryList = getDao().queryBuilder().where(DaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                DaySummaryDao.Properties.needUpdateSleep.eq(true)).list();
        for (DaySummary summary : summaryList) {
            calculateSleep(summary);
            Logger.wGps("计算睡眠：", DateTimeUtils.formatDateTime(summary.getDate()));
        }
        Logger.wGps("生成一天概要数据耗时：", DateTimeUtils.formatElapsedSince(startMs));
    }

    public static DaySummaryDao getDao() {
        return DatabaseHelper.getDaoSession().getDaySummaryDao();
    }

    public static void calculateExercise(DaySummary summary) {
        int[] ymd = DateTimeUtils.ymdOf(summary.getDate());
        // The year goes in as an offset from 2000 and the ymdOf month value is shifted by one,
        // each cast to a byte. For example, {2024, 2, 15} becomes (24, 3, 15).
        DayData dayData = SportInfoDao.loadDay((byte)(ymd[0] - 2000), (byte)(ymd[1] + 1), (byte)ymd[2]);
        int distance = dayData.getDistance();
        int calorie = dayData.getCalorie();
        int time = dayData.getSportTime();
        summary.setDistance(distance);
        summary.setCalorie(calorie);
        summary.setSportTime(time);
        summary.setStepCount(dayData.getStepCount());
        // Clearing the flag before the save keeps the next recalculation from picking this day up
        // again.
        summary.setNeedUpdateSport(false);
        saveDaySummary(summary);
    }

    public static void calculateSleep(DaySummary summary) {
        int[] ymd = DateTimeUtils.ymdOf(summary.getDate());
        // Uses the same date encoding as calculateExercise. Total sleep and awake time are
        // computed by the record, while light and deep sleep are copied from its fields.
        SleepRecord record = SleepInfoTable.getSleepDaySummary((byte)(ymd[0] - 2000), (byte)(ymd[1] + 1), (byte)ymd[2]);
        summary.setTotalSleep(record.computeTotal());
        summary.setLightSleep(record.getLightSleep());
        summary.setDeepSleep(record.getDeepSleep());
        summary.setAwakeTime(record.computeAwakeTime());
        summary.setNeedUpdateSleep(false);
        saveDaySummary(summary);
    }
}
