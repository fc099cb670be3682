/*
 * Keeps one GPS-workout summary row per user and date, using the same lazy pattern as the daily
 * summary. setSportFlag marks a date as stale. recalculateGpsDaySummaries later sums that date's
 * recorded sections from SportSectionDao into distance, calorie and duration, clears the flag and
 * saves the row. Queries are limited to the current user, and getGpsDaySummary returns an unsaved
 * blank row when none exists.
 */
package com.cymetro.mondeerscale.sql.dao;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummaryDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.Date;
import java.util.List;

public class GpsDaySummaryStore {
    /**
     * Takes the first row matching the current user and exact Date value. Otherwise it returns a
     * zeroed row that has not been saved.
     */
    public static GpsDaySummary getGpsDaySummary(Date date) {
        List<GpsDaySummary> summaryList = getDao().queryBuilder().where(GpsDaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                GpsDaySummaryDao.Properties.date.eq(date)).list();
        if (summaryList.size() > 0) {
            return summaryList.get(0);
        } else {
            return newGpsDaySummary(date);
        }
    }

    /**
     * Passing false never clears the flag. A save happens only when the flag flips from false to
     * true.
     */
    public static void setSportFlag(Date date, boolean hasSport) {
        GpsDaySummary summary = getGpsDaySummary(date);
        if (hasSport && !summary.getNeedUpdateSport()) {
            summary.setNeedUpdateSport(true);
            GpsDaySummaryStore.saveGpsDaySummary(summary);
        }
    }

    public static GpsDaySummary newGpsDaySummary(Date date) {
        return new GpsDaySummary(null, App.getCurrentUserId(), date, 0, 0, 0, false);
    }

    public static long saveGpsDaySummary(GpsDaySummary summary) {
        return getDao().insertOrReplace(summary);
    }

    public static List<GpsDaySummary> queryGpsDaySummaries(int limit) {
        // Always ascending by date and limited to dates before now. A negative limit means no
        // limit.
        de.greenrobot.dao.query.QueryBuilder<GpsDaySummary> queryBuilder= getDao().queryBuilder().where(GpsDaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                GpsDaySummaryDao.Properties.date.lt(new Date()))
                .orderAsc(GpsDaySummaryDao.Properties.date);
        if (limit >= 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }

    public static void recalculateGpsDaySummaries() {
        long startMs = System.currentTimeMillis();
        // Each flagged row is recalculated and saved on its own, so an exception partway through
        // leaves earlier days updated.
        List<GpsDaySummary> summaryList = getDao().queryBuilder().where(GpsDaySummaryDao.Properties.userId.eq(App.getCurrentUserId()),
                GpsDaySummaryDao.Properties.needUpdateSport.eq(true)).list();
        for (GpsDaySummary summary : summaryList) {
            calculateGpsSummary(summary);
            Logger.wGps("计算运动：", DateTimeUtils.formatDateTime(summary.getDate()));
        }
        Logger.wGps("生成一天概要数据耗时：", DateTimeUtils.formatElapsedSince(startMs));
    }

    public static GpsDaySummaryDao getDao() {
        return DatabaseHelper.getDaoSession().getGpsDaySummaryDao();
    }

    public static void calculateGpsSummary(GpsDaySummary summary) {
        int[] ymd = DateTimeUtils.ymdOf(summary.getDate());
        // Unlike DaySummaryStore, the year, month and day from ymdOf are passed through unchanged.
        List<GpsRecord> sections = SportSectionDao.getByDate(ymd[0], ymd[1], ymd[2]);
        int distance = 0, calorie = 0, duration = 0;
        for (GpsRecord section : sections) {
            distance += section.getDistance();
            calorie += section.getCalorie();
            // Sums an int across sections. For example, sections of 1200 and 600 give 1,800,000.
            duration += section.getDuration() * 1000; // the tables read the day's duration in ms
        }
        summary.setDistance(distance);
        summary.setCalorie(calorie);
        summary.setSportDuration(duration);
        // Clearing the flag keeps the next recalculation pass from revisiting this date.
        summary.setNeedUpdateSport(false);
        saveGpsDaySummary(summary);
    }
}
