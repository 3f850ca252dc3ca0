/*
 * A process-wide singleton cache of offline KePu records, plus two lists derived from them by
 * title. getOffLineKepuData calls DBTools.initOffLineKepuData when the held list is empty. Both
 * category getters go through it before splitting records on whether getTitle1() contains a fixed
 * string. The derived lists are never cleared here, so their contents last for the life of the
 * process.
 */
package cneb.app.factory;

import cneb.app.BaseApplication;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.OffLineKePu;
import cneb.app.utils.DBTools;

import java.util.ArrayList;

public class CacheFactory {

    /**
     * Created eagerly when the class loads, so getInstance only takes its creation branch if this
     * field is null.
     */
    private static CacheFactory cf = new CacheFactory();
    private ArrayList<OffLineKePu> mOffLineKePuList = new ArrayList<>();
    private ArrayList<KePuEntity> mAccidentKePuList = new ArrayList<>();
    private ArrayList<KePuEntity> mNatureDisaserKePuList = new ArrayList<>();
    private CacheFactory() {
        //不允许外部管理数据的变化
    }

    public static CacheFactory getInstance() {
        if (cf == null) {
            return cf = new CacheFactory();
        } else {
            return cf;
        }
    }

    /**
     * 保存离线科普的详情
     */
    public void saveOffLineKepuData(ArrayList<OffLineKePu> list) {
        // Keeps the caller's list by reference rather than copying it. The two derived lists built
        // from earlier data are left as they are.
        this.mOffLineKePuList = list;
    }

    /**
     * 获取离线科普的详情
     *
     */
    public ArrayList<OffLineKePu> getOffLineKepuData() {
        // The field is returned as held after the call. Data loaded by DBTools appears in the
        // result only if that call fills or replaces this field. A null field from
        // saveOffLineKepuData(null) throws NullPointerException here.
        if (mOffLineKePuList.isEmpty()) {
            DBTools.initOffLineKepuData(BaseApplication.getInstance());
        }
        return mOffLineKePuList;
    }

    public ArrayList<KePuEntity> getAccidentKepuData() {
        mOffLineKePuList = getOffLineKepuData();
        // The split runs only while the accident list is empty, so one pass fills both lists and
        // later calls return the cached result.
        if (mAccidentKePuList.isEmpty()) {
            // Each record goes into exactly one list, chosen by its title text. A null getTitle1()
            // throws NullPointerException.
            for (OffLineKePu p : mOffLineKePuList) {
                KePuEntity ke;
                if (p.getTitle1().contains("飞机")) {
                    //事故
                    ke = new KePuEntity();
                    ke.setOffLineKePu(p);
                    mAccidentKePuList.add(ke);
                } else {
                    ke = new KePuEntity();
                    //自然灾害
                    ke.setOffLineKePu(p);
                    mNatureDisaserKePuList.add(ke);
                }
            }
        }
        return mAccidentKePuList;
    }

    public ArrayList<KePuEntity> getNatureDisasertKepuData() {
        mOffLineKePuList = getOffLineKepuData();
        // The same split as getAccidentKepuData, but gated on the natural-disaster list being
        // empty instead.
        if (mNatureDisaserKePuList.isEmpty()) {
            for (OffLineKePu p : mOffLineKePuList) {
                KePuEntity ke;
                if (p.getTitle1().contains("飞机")) {
                    //事故
                    ke = new KePuEntity();
                    ke.setOffLineKePu(p);
                    mAccidentKePuList.add(ke);
                } else {
                    ke = new KePuEntity();
                    //自然灾害
                    ke.setOffLineKePu(p);
                    mNatureDisaserKePuList.add(ke);
                }
            }
        }
        return mNatureDisaserKePuList;
    }

}
