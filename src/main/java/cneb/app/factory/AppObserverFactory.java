/*
 * Keeps one shared list of observers and sends each notification to all of them. attach and detach
 * change the list under the instance lock. notify copies the list under that lock, then calls
 * update outside it, so a callback can attach or detach without a concurrent modification error
 * and without blocking on the lock.
 */
package cneb.app.factory;

import cneb.app.interfaces.IAppObserver;
import cneb.app.interfaces.IAppObserverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者模式的 Subject（单例）：页面注册后接收全局通知
 */
public class AppObserverFactory implements IAppObserverFactory {

    private static AppObserverFactory instance;
    private final List<IAppObserver> mObservers = new ArrayList<>();

    private AppObserverFactory() {
    }

    public static synchronized AppObserverFactory getInstance() {
        if (instance == null) {
            instance = new AppObserverFactory();
        }
        return instance;
    }

    @Override
    public synchronized void attach(IAppObserver observer) {
        // Null and duplicate observers are ignored, so an observer attached twice still receives
        // only one update per notification.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public synchronized void detach(IAppObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifyAppObservers(int id, Object obj) {
        // 复制一份，通知过程中观察者可以注册或注销
        List<IAppObserver> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
        }
        for (IAppObserver observer : observers) {
            observer.update(id, obj);
        }
    }
}
