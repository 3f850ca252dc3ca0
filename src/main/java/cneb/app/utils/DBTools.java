/*
 * Seeds app data at startup and opens a bundled city database. initDBData runs three steps in
 * order: channel lists are loaded from per-user serialized files or, failing that, from
 * string-array resources into NewsChannelCache and the xUtils table; entries parsed from a bundled
 * JSON asset are flattened into CacheFactory; and a city-list text asset is copied into
 * SharePersistent on a background thread. openDatabase is separate: it copies the bundled SQLite
 * file into pathStr the first time it is called, then opens it.
 */
package cneb.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.SrcOffLineKePu;
import cneb.app.factory.CacheFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBTools {

    private static final String TAG = DBTools.class.getSimpleName();
    SQLiteDatabase database;
    /**
     * The database file lives inside pathStr. openDatabase opens it when it exists; otherwise it
     * creates the directory and copies the asset to this path.
     */
    static String filePath = "data/data/cneb.app/meituan_cities.db";
    static String pathStr = "data/data/cneb.app";

    private DBTools() {

    }

    /**
     * 初始化所有的DB 数据
     *
     * @param context
     */
    public static void initDBData(Context context) {
        initNewsChannelTable(context);
        initOffLineKepuData(context);
        initCityListStr(context);
    }

    /**
     * 初始化新闻频道到本地数据库以及缓存当中
     * 区分使用中的频道分类与其他频道分类
     *
     * @param context
     */
    public static void initNewsChannelTable(Context context) {
        // A default database handle; only the resource-seeding branch below uses it.
        DbUtils dbUtils = DbUtils.create(context);
        //读取本地文件中保存的用户频道分类数据
        List<NewsChannelTable> localNewsChannel = (ArrayList) FileUtils.readFromFile(context,
                SharePersistent.getInstance().getString(context, "LOGIN_USER_ID", "") + "USR_NEWS_CHANNEL.json");
        // Both file names are prefixed with the logged-in user id from SharePersistent, so each
        // user id reads its own pair of files. readFromFile yields null when a file is absent or
        // unreadable.
        List<NewsChannelTable> otherLocalNewsChannel = (ArrayList) FileUtils.readFromFile(context,
                SharePersistent.getInstance().getString(context, "LOGIN_USER_ID", "") + "OTHER_NEWS_CHANNEL.json");
        // Saved other-channel entries reach the cache only when the list is non-empty; otherwise
        // the cache keeps what it had.
        if (otherLocalNewsChannel != null && !otherLocalNewsChannel.isEmpty()){
            NewsChannelCache.getInstance().saveOtherNewsChannelTables(otherLocalNewsChannel);
        }
        //当前是否初始化过新闻频道数据
        LogTools.e(TAG, "初始化频道标签...", SharePersistent.getInstance().getBoolean(context, "init_news_tab", false));
        // A non-empty saved user list wins: it goes straight to the cache, and the table and
        // resource seeding below are skipped entirely.
        if (localNewsChannel != null && !localNewsChannel.isEmpty()) {
            //从本地文件当中读取数据，忽略本地相关功能部分的tab
            for (int i = 0; i < localNewsChannel.size(); i++) {
                //频道刷新页，至于需要忽略掉当中功能相关的频道页
                if (localNewsChannel.get(i).getId().equals("T1399700447918")) {
                    // The entry with this fixed id is removed before the list is cached.
                    localNewsChannel.remove(i);
                }
            }
            NewsChannelCache.getInstance().saveMyNewsChannelTables(localNewsChannel);
        } else {
            //本地没有频道数据，从资源文件初始化
            if (!SharePersistent.getInstance().getBoolean(context, "init_news_tab", false) || localNewsChannel == null) {
                //首次初始化数据,删除本地数据库中的旧数据，保存新数据
                try {
                    // Reached when the init flag is unset or no user file exists. An existing but
                    // empty saved list with the flag already set leaves the cache and the table
                    // untouched. Old rows are cleared first so reseeding does not duplicate them;
                    // a DbException is only printed, and seeding continues.
                    dbUtils.deleteAll(NewsChannelTable.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Names and ids pair by index, so the id array must be at least as long as the
                // name array or get(i) throws.
                List<String> newName = Arrays.asList(context.getResources().getStringArray(R.array.news_channel_name));
                List<String> newId = Arrays.asList(context.getResources().getStringArray(R.array.news_channel_id));
                //清空所有的新闻频道分类,包括在 使用 和未使用 当中的 频道信息
                NewsChannelCache.getInstance().clear();
                for (int i = 0; i < newName.size(); i++) {
                    NewsChannelTable newsChannelTable = new NewsChannelTable();
                    newsChannelTable.setName(newName.get(i));
                    newsChannelTable.setId(newId.get(i));
                    // Only the entry with this fixed id starts selected; every other seeded entry
                    // starts unselected.
                    if (!TextUtils.isEmpty(newId.get(i))&newId.get(i).equals("T1348647909107")) {
                        newsChannelTable.setSelect(true);
                    } else {
                        newsChannelTable.setSelect(false);
                    }
                    //存放，用来区分，没有使用的tab频道，只要是以TK打头的都是未使用的
                    if (!TextUtils.isEmpty(newId.get(i)) && newId.get(i).startsWith("TK")) {
                        LogTools.d(context.getClass().getSimpleName(), newId.get(i));
                        // Type 2 marks an id with the "TK" prefix and routes it to the other list;
                        // every other id gets type 1 and joins the user's list. For example,
                        // "TK01" goes to type 2 and the other list, and "T123" goes to type 1 and
                        // the user's list.
                        newsChannelTable.setType(2);
                        //放入数据到内存
                        NewsChannelCache.getInstance().saveOtherNewsChannelTables(newsChannelTable);
                    } else {
                        newsChannelTable.setType(1);
                        NewsChannelCache.getInstance().saveMyNewsChannelTables(newsChannelTable);
                    }
                    // The entry is already in the user's list or the other list at this point. If
                    // save throws, only the all-channels cache add is skipped.
                    try {
                        //保存到本地数据当中
                        dbUtils.save(newsChannelTable);
                        //放入数据到缓存当中
                        NewsChannelCache.getInstance().saveAllNewsChannelTables(newsChannelTable);
                        LogTools.d(context.getClass().getSimpleName(), newsChannelTable.getName(), newsChannelTable.getId(),
                                newsChannelTable.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The flag does not stop reseeding on later starts while no user file exists,
                // because the null check alone reopens the branch.
                SharePersistent.getInstance().putBoolean(context, "init_news_tab", true);
            }
        }
    }

    /**
     * 初始化离线科普数据
     */
    public static void initOffLineKepuData(Context context) {
        // getFromAssets joins the asset's lines without separators, which is harmless for JSON.
        String jsonString = FileUtils.getFromAssets(context, "offinekepu.json");
        LogTools.d(context.getClass().getSimpleName(), "离线科普数据...", jsonString);
        ArrayList<SrcOffLineKePu> offLineKePus = new Gson().fromJson(jsonString, new TypeToken<ArrayList<SrcOffLineKePu>>() {
        }.getType());
        // Each ch1 child becomes one row that carries its parent's id and title plus its own id,
        // title and ch2. For example, a parent with three children gives three rows sharing the
        // parent id, and a parent with no children adds nothing.
        ArrayList<OffLineKePu> offLineKePuList = new ArrayList<>();
        for (SrcOffLineKePu srcOffLinekePu : offLineKePus) {
            for (SrcOffLineKePu.Ch1Bean ch1Bean : srcOffLinekePu.getCh1()) {
                OffLineKePu offLineKePu = new OffLineKePu();
                offLineKePu.setId(srcOffLinekePu.getId());
                offLineKePu.setTitle(srcOffLinekePu.getTitle());
                offLineKePu.setId1(ch1Bean.getId());
                offLineKePu.setTitle1(ch1Bean.getTitle());
                offLineKePu.setCh2(ch1Bean.getCh2());
                offLineKePuList.add(offLineKePu);
            }
        }
        // The whole flattened list is handed to the cache in one call.
        CacheFactory.getInstance().saveOffLineKepuData(offLineKePuList);
    }

    //初始化城市列表数据
    private static void initCityListStr(Context ctx) {
        //本地保存城市列表的json字符串
        if (!TextUtils.isEmpty(SharePersistent.getInstance().get(ctx, "sCITY_LIST_KEY")))
            return;

        // The copy runs only once, because a non-empty stored string returns early above. The
        // asset is read off the calling thread with the application context. Until the thread
        // finishes, the key stays empty, so a reader right after initDBData may find no list.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String cityListStr = FileUtils.getFromAssets(BaseApplication.getInstance(), "ub_city.txt");
                SharePersistent.getInstance().putString(BaseApplication.getInstance(), "sCITY_LIST_KEY", cityListStr);
            }
        }.start();
    }


    public static SQLiteDatabase openDatabase(Context context) {
        System.out.println("filePath:" + filePath);
        File file = new File(filePath);
        // An existing file is opened directly, with no copy.
        if (file.exists()) {
            return SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        //判断文件夹是否存在,不存在就新建一个
        File PathFile = new File(pathStr);
        // The mkdir result is only printed; the copy is attempted either way.
        if (PathFile.mkdir()) {
            System.out.println("创建成功");
        } else {
            System.out.println("创建失败");
        }
        try {
            InputStream is = context.getAssets().open("meituan_cities.db");
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // The copy uses 1 KB chunks until read reports no more bytes.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a copy failure the method returns null, so callers must handle a null database.
            return null;
        }
        // After the copy the file exists, so this second call takes the open branch above.
        return openDatabase(context);
    }
}
