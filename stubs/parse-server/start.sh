#!/usr/bin/env bash
# Starts the Parse Server stand-in of the Properly app: PostgreSQL (Debian's cluster), then
# index.js in the background (log in logs/server.log, pid in logs/server.pid), and waits until
# http://localhost:1337/parse/health answers. Exits 0 at once if the server already answers.
# Run as root on Debian 12 with node 20; installs PostgreSQL with apt-get if it is missing.
# Settings: PARSE_MASTER_KEY (default below), PARSE_DATABASE_URI, START_TIMEOUT (seconds).
set -euo pipefail
cd "$(dirname "$0")"

export PARSE_MASTER_KEY="${PARSE_MASTER_KEY:-properly-master-key}"
HEALTH_URL="http://localhost:1337/parse/health"
TIMEOUT="${START_TIMEOUT:-90}"

healthy() {
  curl -fsS -o /dev/null "$HEALTH_URL" 2>/dev/null
}

if healthy; then
  echo "Parse Server stand-in already running at http://localhost:1337/parse"
  exit 0
fi

# PostgreSQL: Debian's package and its default cluster.
if ! command -v pg_lsclusters >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r PG_VERSION PG_CLUSTER PG_PORT PG_STATUS _ < <(pg_lsclusters -h | head -1)
if [ "$PG_STATUS" != "online" ]; then
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi
export PARSE_DATABASE_URI="${PARSE_DATABASE_URI:-postgres://properly:properly@localhost:$PG_PORT/properly}"
for _ in $(seq 30); do
  pg_isready -q -h localhost -p "$PG_PORT" && break
  sleep 1
done
psql_admin() {
  su postgres -c "psql -p $PG_PORT -tAc \"$1\""
}
if [ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = 'properly'")" != "1" ]; then
  psql_admin "CREATE ROLE properly LOGIN PASSWORD 'properly'"
fi
if [ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = 'properly'")" != "1" ]; then
  psql_admin "CREATE DATABASE properly OWNER properly"
fi

if [ ! -d node_modules ]; then
  npm ci
fi

mkdir -p logs
setsid nohup node index.js >>logs/server.log 2>&1 </dev/null &
echo $! >logs/server.pid

for _ in $(seq "$TIMEOUT"); do
  kill -0 "$(cat logs/server.pid)" 2>/dev/null || break
  if healthy; then
    echo "Parse Server stand-in running at http://localhost:1337/parse (pid $(cat logs/server.pid))"
    exit 0
  fi
  sleep 1
done
echo "Parse Server stand-in did not answer $HEALTH_URL (waited up to ${TIMEOUT}s); see logs/server.log" >&2
tail -n 30 logs/server.log >&2
exit 1
