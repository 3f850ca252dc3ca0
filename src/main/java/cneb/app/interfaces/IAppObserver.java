package cneb.app.interfaces;

/**观察者接口
 */
public interface IAppObserver{
    /**更新
     * @param data  用于更新数据
     */
    public void update(int id,Object data);
}
