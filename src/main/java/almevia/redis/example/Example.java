/*
 * Runs the client API against the servers of the shipped settings, in the order it needs. Values
 * are read back from a pipeline only after sync(). Each client is closed before its pool. The
 * standby is read only after the switch has made the former active deployment the other one.
 */
package almevia.redis.example;

import redis.clients.jedis.Response;

import almevia.redis.DynamicRedisPool;
import almevia.redis.IPipeline;
import almevia.redis.IRedis;
import almevia.redis.ISwitchListener;
import almevia.redis.RedisPool;

/**
 * Uses the shipped settings: writes and reads keys through a prefixed client and its pipeline,
 * then switches DynamicRedisPool once and prints what each step read back.
 */
public class Example {

	public static void main(String[] args) {
		RedisPool pool = new RedisPool();
		IRedis client = pool.getClient("example");
		client.set("greeting", "hello");
		client.hset("user:1", "name", "Ada");
		System.out.println("greeting = " + client.get("greeting"));
		System.out.println("user:1 name = " + client.hget("user:1", "name"));

		// The pipeline uses the same "example" prefix as the client that made it.
		IPipeline pipeline = client.piplined();
		pipeline.set("piped", "queued value");
		Response<Long> visits = pipeline.incr("visits");
		Response<String> piped = pipeline.get("piped");
		// visits and piped stay empty until this point; calling get() on them earlier would throw.
		pipeline.sync();
		System.out.println("piped = " + piped.get() + ", visits = " + visits.get());
		// Hands the connection back before the pool itself is closed.
		client.close();
		pool.close();

		DynamicRedisPool dynamic = new DynamicRedisPool();
		dynamic.listen(new ISwitchListener() {
			public String getName() {
				return "example";
			}

			public void onSwitched() {
				System.out.println("switched");
			}
		});
		IRedis active = dynamic.getClient("example");
		active.set("deployment", "before the switch");
		active.close();
		dynamic.switchPool();
		// The deployment that active wrote to is now the other one, so this client reads back
		// "before the switch".
		IRedis standby = dynamic.getAnotherClient("example");
		System.out.println("deployment on the standby = " + standby.get("deployment"));
		standby.close();
		dynamic.close();
	}
}
