/*
 * Callback run after DynamicRedisPool flips its active pool.
 */
package almevia.redis;

/**
 * 主备切换监听器。
 */
public interface ISwitchListener {
	public String getName();//对于不同的监听器，这里的名字必须唯一。用于标识。
    public void onSwitched();
}
