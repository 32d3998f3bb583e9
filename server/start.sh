#!/bin/bash
# Starts the app's backend on 127.0.0.1: Debian's PostgreSQL (installed if missing), then parse-server
# with its LiveQuery server (server.js). Waits until it is ready; its pid goes to server/server.pid,
# its log to server/server.log. Stop it with: kill "$(cat server/server.pid)"
set -euo pipefail
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
command -v pg_ctlcluster >/dev/null || apt-get install -y -q --no-install-recommends postgresql >/dev/null
pg_lsclusters -h | grep -q '^15 *main .*online' || pg_ctlcluster 15 main start
until pg_isready -q -h 127.0.0.1 -p 5432; do sleep 0.2; done
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DO $$ BEGIN CREATE ROLE parse LOGIN PASSWORD 'parse';
EXCEPTION WHEN duplicate_object THEN NULL; END $$;
SELECT 'CREATE DATABASE parse OWNER parse' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'parse')\gexec
SQL
[ -d node_modules ] || npm ci --omit=optional --no-audit --no-fund
(exec node server.js) > server.log 2>&1 &
echo $! > server.pid
until grep -q 'parse-server ready' server.log; do
  kill -0 "$(cat server.pid)" 2>/dev/null || { cat server.log; exit 1; }
  sleep 0.2
done
tail -n 1 server.log
