package cyraria.guard.game;

public interface Lifecycle//活动生命周期接口
{
    /**
     * Starts the activity.
     */
    void start();//启动操作

    void stop();//终止操作

    /**
     * Returns the script the activity runs.
     */
    Script getTarget();//获取执行对象脚本
}
