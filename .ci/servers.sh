#!/usr/bin/env bash
# Starts or stops the database servers that the tests and the example use, on loopback only:
# MariaDB on 127.0.0.1:3307 (user root, no password) and PostgreSQL on 127.0.0.1:5433 (user
# postgres, trusted), with their data under $SERVERS_DIR. Needs Debian's mariadb-server and
# postgresql packages.
#   bash .ci/servers.sh start | stop
set -euo pipefail
D=${SERVERS_DIR:-/tmp/migration-servers}
PATH=$PATH:/usr/sbin:/sbin
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
as_postgres() { setpriv --reuid=postgres --regid=postgres --init-groups "$@"; }

case "${1:-start}" in
start)
	mkdir -p "$D/pg"
	chmod 755 "$D"
	if [ ! -d "$D/mariadb/mysql" ]; then
		mariadb-install-db --no-defaults --user=root --datadir="$D/mariadb" \
			--auth-root-authentication-method=normal --skip-test-db > "$D/mariadb-install.log"
	fi
	mariadbd --no-defaults --user=root --datadir="$D/mariadb" --bind-address=127.0.0.1 --port=3307 \
		--socket="$D/mysqld.sock" --pid-file="$D/mysqld.pid" > "$D/mariadb.log" 2>&1 &
	chown postgres:postgres "$D/pg"
	if [ ! -d "$D/pg/data" ]; then
		as_postgres "$PG_BIN/initdb" -D "$D/pg/data" -U postgres --auth=trust -E UTF8 > "$D/pg-init.log"
	fi
	as_postgres "$PG_BIN/postgres" -D "$D/pg/data" -p 5433 -k "$D/pg" -c listen_addresses=127.0.0.1 \
		> "$D/postgres.log" 2>&1 &
	for _ in $(seq 60); do
		if mariadb-admin --no-defaults -uroot -S "$D/mysqld.sock" ping > /dev/null 2>&1 \
				&& "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p 5433; then
			echo "MariaDB on 127.0.0.1:3307 and PostgreSQL on 127.0.0.1:5433 are up"
			exit 0
		fi
		sleep 1
	done
	echo "the database servers did not start; see the logs in $D" >&2
	exit 1
	;;
stop)
	[ -f "$D/mysqld.pid" ] && kill -TERM "$(cat "$D/mysqld.pid")" || true
	[ -f "$D/pg/data/postmaster.pid" ] && kill -INT "$(head -n 1 "$D/pg/data/postmaster.pid")" || true
	;;
*)
	echo "usage: bash .ci/servers.sh start|stop" >&2
	exit 2
	;;
esac
