package cneb.app.interfaces;

/**
 * 作为观察者模式 的Subject角色
 */
public interface IAppObserverFactory{
    /**
     *将观察者加进监听队列
     *  @param observer 增加的观察者
     */
    public void attach(IAppObserver observer);
    /**
     * 从监听队列中移除一个观察者
     * @param observer 需要移除的观察者
     */
    public void detach(IAppObserver observer);

    /**
     *通知所有的观察者
     *@param obj 传递需要更新的数据
     */
    public void notifyAppObservers(int id,Object obj);
}
