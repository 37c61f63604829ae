#!/usr/bin/env bash
# Starts (or stops) the stand-in backend: a private PostgreSQL cluster and parse-server on 127.0.0.1:1337/parse.
# Usage: stubs/server/start.sh [start|stop|reset]   (reset = stop and delete the database, files and mails)
# State lives outside git in $STATE_DIR (default /tmp/instantbuttons-server): pg/, files/, mail/, logs.
set -euo pipefail
cd "$(dirname "$0")"
export STATE_DIR="${STATE_DIR:-/tmp/instantbuttons-server}"
export PGPORT="${PGPORT:-5433}"
PGDATA="$STATE_DIR/pg"
PGBIN="$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)"

server_running() { [ -f "$STATE_DIR/server.pid" ] && grep -qs index.js "/proc/$(cat "$STATE_DIR/server.pid")/cmdline"; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

stop() {
  if server_running; then
    kill "$(cat "$STATE_DIR/server.pid")"
    for _ in $(seq 50); do server_running || break; sleep 0.2; done
  fi
  rm -f "$STATE_DIR/server.pid"
  if [ -f "$PGDATA/PG_VERSION" ] && as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null
  fi
}

start() {
  mkdir -p "$STATE_DIR"
  chmod 755 "$STATE_DIR"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    [ "$(id -u)" = 0 ] && chown postgres:postgres "$PGDATA"
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null
  fi
  if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w \
      -o "-p $PGPORT -k $PGDATA -c listen_addresses=127.0.0.1" start >/dev/null
  fi
  psql=(as_pg "$PGBIN/psql" -h "$PGDATA" -p "$PGPORT" -U postgres -qtA)
  if [ -z "$("${psql[@]}" -c "select 1 from pg_roles where rolname='instantbuttons'")" ]; then
    "${psql[@]}" -c "create role instantbuttons login password 'instantbuttons'"
    "${psql[@]}" -c "create database instantbuttons owner instantbuttons"
  fi
  if [ ! -d node_modules ]; then npm ci --no-audit --no-fund --loglevel=error >/dev/null; fi
  if ! server_running; then
    nohup node index.js >"$STATE_DIR/server.log" 2>&1 &
    echo $! >"$STATE_DIR/server.pid"
  fi
  node -e '
    const until = Date.now() + 60000;
    (function poll() {
      fetch("http://127.0.0.1:1337/parse/health").then(r => r.ok ? process.exit(0) : retry(), retry);
      function retry() { if (Date.now() > until) process.exit(1); setTimeout(poll, 500); }
    })();' || { echo "parse-server did not answer; see $STATE_DIR/server.log" >&2; tail -20 "$STATE_DIR/server.log" >&2; exit 1; }
  node seed.js
  echo "backend up: http://127.0.0.1:1337/parse (mails in ${MAIL_DIR:-$STATE_DIR/mail})"
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  reset) stop; rm -rf "$STATE_DIR" ;;
  *) echo "usage: $0 [start|stop|reset]" >&2; exit 2 ;;
esac
