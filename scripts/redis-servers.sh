#!/usr/bin/env bash
# Starts the Redis servers that the tests and the example use, on 127.0.0.1 only, and leaves
# running ones alone: 6379 (redis.config.xml), 6381 and 6382 (redis.dyn1/dyn2.config.xml), the
# shards 6383 and 6384 (6384 with requirepass), and a three-node Redis Cluster on 7001-7003, with
# the same password.
set -e
cd "$(dirname "$0")/.."
DIR="$PWD/.redis"
mkdir -p "$DIR"

start() { # port, extra options
	local port=$1
	shift
	if ! redis-cli -p "$port" ping >/dev/null 2>&1; then
		rm -f "$DIR/nodes-$port.conf"
		redis-server --port "$port" --bind 127.0.0.1 --daemonize yes --save "" --dir "$DIR" \
			--logfile "$DIR/$port.log" --pidfile "$DIR/$port.pid" "$@"
	fi
}

start 6379
start 6381
start 6382
start 6383
start 6384 --requirepass secret
for port in 7001 7002 7003; do
	start $port --cluster-enabled yes --cluster-config-file "nodes-$port.conf" --requirepass secret
done

for i in $(seq 50); do
	if redis-cli -p 6384 -a secret --no-auth-warning ping >/dev/null 2>&1 &&
		redis-cli -p 7003 -a secret --no-auth-warning ping >/dev/null 2>&1; then
		break
	fi
	sleep 0.1
done

if ! redis-cli -p 7001 -a secret --no-auth-warning cluster info | grep -q cluster_state:ok; then
	redis-cli -a secret --no-auth-warning --cluster create 127.0.0.1:7001 127.0.0.1:7002 127.0.0.1:7003 --cluster-yes
fi
for port in 7001 7002 7003; do
	until redis-cli -p $port -a secret --no-auth-warning cluster info | grep -q cluster_state:ok; do
		sleep 0.2
	done
done
