/*
 * Stores articles and person-search entries in the local database as browsing history, favourites
 * or downloads, each row tagged with the logged-in user id read from SharePersistent. Each record
 * is keyed by the item's id. History rows are deleted and re-saved so the latest view is the
 * newest row; favourite and download saves skip ids that already exist. Database errors are
 * printed and swallowed. setYuJinTabsBg separately picks a warning tag background from colour
 * words in a title.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.IndexEntity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 详情页相关的工具：保存足迹、收藏、下载，预警标签背景
 */
public class PageTools {
    private static final String TAG = PageTools.class.getSimpleName();

    /**
     * Returns "" when no user id has been stored, so rows saved while logged out carry an empty
     * user id.
     */
    private static String getLoginUserId(Context context) {
        return SharePersistent.getInstance().getString(context, "LOGIN_USER_ID", "");
    }

    /**
     * 保存文章
     *
     * @param type {@link Consts.saveDetailType}：1 足迹，2 收藏，3 下载
     */
    public static void saveDetailType(Context context, IndexEntity entity, int type) {
        // Without an id there is no key for findById or the saved row, so the method does nothing.
        if (entity == null || TextUtils.isEmpty(entity.getId())) {
            return;
        }
        // A fresh DbUtils is created from the context on each call.
        DbUtils dbUtils = DbUtils.create(context);
        String userId = getLoginUserId(context);
        try {
            switch (type) {
                // The case labels are constants, so a type value outside them falls to default and
                // nothing is saved.
                case Consts.saveDetailType.TRACKS_TYPE: {
                    // 先删除旧的记录再保存，最近浏览的排在最后
                    if (dbUtils.findById(HistoryEntity.class, entity.getId()) != null) {
                        dbUtils.deleteById(HistoryEntity.class, entity.getId());
                    }
                    HistoryEntity history = new HistoryEntity();
                    history.setId(entity.getId());
                    history.setPageId(entity.getPageId());
                    history.setTitle(entity.getTitle());
                    history.setBrief(entity.getBrief());
                    history.setPublishdate(entity.getPublishdate());
                    history.setUrl(entity.getUrl());
                    history.setImgurl(entity.getImgUrl());
                    history.setType(entity.getType());
                    history.setBigImg(entity.isBigImg());
                    history.setLoginUserId(userId);
                    // History, favourite and download rows each go to their own entity table, so
                    // one article can be in all three at once.
                    dbUtils.save(history);
                    break;
                }
                case Consts.saveDetailType.COLLECT_TYPE: {
                    // The lookup is by article id only, not by user, so an id already favourited
                    // by anyone is not saved again; this early return also skips the log line
                    // below.
                    if (dbUtils.findById(DetailEntity.class, entity.getId()) != null) {
                        return;
                    }
                    DetailEntity detail = new DetailEntity();
                    detail.setId(entity.getId());
                    detail.setPageId(entity.getPageId());
                    detail.setTitle(entity.getTitle());
                    detail.setBrief(entity.getBrief());
                    detail.setPublishdate(entity.getPublishdate());
                    detail.setUrl(entity.getUrl());
                    detail.setImgUrl(entity.getImgUrl());
                    detail.setType(entity.getType());
                    detail.setBigImg(entity.isBigImg());
                    detail.setLoginUserId(userId);
                    dbUtils.save(detail);
                    break;
                }
                case Consts.saveDetailType.DOWNLOAD_TYPE: {
                    if (dbUtils.findById(DownloadEntity.class, entity.getId()) != null) {
                        return;
                    }
                    DownloadEntity download = new DownloadEntity();
                    download.setId(entity.getId());
                    download.setPageId(entity.getPageId());
                    download.setTitle(entity.getTitle());
                    download.setBrief(entity.getBrief());
                    download.setPublishdate(entity.getPublishdate());
                    download.setUrl(entity.getUrl());
                    download.setImgUrl(entity.getImgUrl());
                    download.setType(entity.getType());
                    download.setBigImg(entity.isBigImg());
                    download.setLoginUserId(userId);
                    dbUtils.save(download);
                    break;
                }
                // An unknown type still reaches the log line, which records the type value that
                // was passed.
                default:
                    break;
            }
        } catch (DbException e) {
            // A failed lookup or save is only printed, so callers get no sign of failure.
            e.printStackTrace();
        }
        LogTools.d(TAG, "保存文章", type, entity.getId(), entity.getTitle());
    }

    /**
     * 保存寻人信息的浏览足迹
     */
    public static void saveEmergencyDetailTracks(Context context, EmergencyDetailEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getId())) {
            return;
        }
        DbUtils dbUtils = DbUtils.create(context);
        try {
            if (dbUtils.findById(HistoryEntity.class, entity.getId()) != null) {
                dbUtils.deleteById(HistoryEntity.class, entity.getId());
            }
            HistoryEntity history = new HistoryEntity();
            history.setId(entity.getId());
            // The person-search fields are mapped onto the general article columns: channel id as
            // pageId, person name as title, edit comment as brief, lost time as publishdate and
            // head photo as image url.
            history.setPageId(entity.getChannelId());
            history.setTitle(entity.getPName());
            history.setBrief(entity.getEditComment());
            history.setPublishdate(entity.getLostTime());
            history.setUrl(entity.getUrl());
            history.setImgurl(entity.getHeadPhoto());
            history.setLoginUserId(getLoginUserId(context));
            // The emergency fields keep the full person details, and remarks holds the case
            // status, so the row can rebuild the person view later.
            history.emergencyPid = entity.getPid();
            history.emergencyName = entity.getPName();
            history.emergencySex = entity.getPSex();
            history.emergencyBirthdate = entity.getBirthdate();
            history.emergencyLostTime = entity.getLostTime();
            history.emergencyLostAddress = entity.getLostAddress();
            history.emergencyHeadPhoto = entity.getHeadPhoto();
            history.emergencyEditComment = entity.getEditComment();
            history.remarks = entity.getCaseStatus();
            dbUtils.save(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogTools.d(TAG, "保存寻人足迹", entity.getId(), entity.getPName());
    }

    /**
     * 收藏寻人信息
     */
    public static void saveEmergencyDetailCollect(Activity activity, EmergencyDetailEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getId())) {
            return;
        }
        DbUtils dbUtils = DbUtils.create(activity);
        try {
            // Same rule as the article favourites: an existing row with this id ends the call
            // before the log line.
            if (dbUtils.findById(DetailEntity.class, entity.getId()) != null) {
                return;
            }
            DetailEntity detail = new DetailEntity();
            detail.setId(entity.getId());
            detail.setPageId(entity.getChannelId());
            detail.setTitle(entity.getPName());
            detail.setBrief(entity.getEditComment());
            detail.setPublishdate(entity.getLostTime());
            detail.setUrl(entity.getUrl());
            detail.setImgUrl(entity.getHeadPhoto());
            detail.setLoginUserId(getLoginUserId(activity));
            detail.emergencyPid = entity.getPid();
            detail.emergencyName = entity.getPName();
            detail.emergencySex = entity.getPSex();
            detail.emergencyBirthdate = entity.getBirthdate();
            detail.emergencyLostTime = entity.getLostTime();
            detail.emergencyLostAddress = entity.getLostAddress();
            detail.emergencyHeadPhoto = entity.getHeadPhoto();
            detail.emergencyEditComment = entity.getEditComment();
            detail.remarks = entity.getCaseStatus();
            dbUtils.save(detail);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The activity parameter above is used only as the Context for the database and the user
        // id.
        LogTools.d(TAG, "收藏寻人信息", entity.getId(), entity.getPName());
    }

    /**
     * 根据预警标题中的颜色（红色、橙色、黄色、蓝色）设置预警标签的背景
     */
    public static void setYuJinTabsBg(String title, TextView textView) {
        if (TextUtils.isEmpty(title) || textView == null) {
            return;
        }
        // 标题中没有这四种颜色时用布局本来的蓝色，复用的行不留上一条预警的颜色
        textView.setBackgroundResource(R.drawable.news_type_blue);
        // The checks run in the order red, orange, yellow, blue and the first match wins, so a
        // title containing both sRed and sYellow gets the red background.
        if (title.contains(Consts.YuJinTitleType.sRed)) {
            textView.setBackgroundResource(R.drawable.news_type_red);
        } else if (title.contains(Consts.YuJinTitleType.sOrange)) {
            textView.setBackgroundResource(R.drawable.news_type_orange);
        } else if (title.contains(Consts.YuJinTitleType.sYellow)) {
            textView.setBackgroundResource(R.drawable.news_type_yellow);
        } else if (title.contains(Consts.YuJinTitleType.sBlue)) {
            textView.setBackgroundResource(R.drawable.news_type_blue);
        }
    }
}
