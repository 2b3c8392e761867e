#!/bin/bash
# Installs and starts what the programs and tests need on this machine (run as root):
# a PostgreSQL server on localhost, with the login that data_source_repository.cfg names,
# and Xvfb for the tests of programs that open windows.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_lsclusters >/dev/null 2>&1 || [ -z "$(pg_lsclusters -h 2>/dev/null)" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r PG_VERSION PG_CLUSTER _ < <(pg_lsclusters -h | head -1)
pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start 2>/dev/null || true
for i in $(seq 1 30); do
    pg_isready -q -h localhost && break
    sleep 1
done
pg_isready -h localhost

# The login named in the example repository settings, allowed to create databases.
PG_USER=$(sed -n 's/^user=//p' data_source_repository.cfg)
PG_PASSWORD=$(sed -n 's/^password=//p' data_source_repository.cfg)
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v u=$PG_USER -v p=$PG_PASSWORD" <<'SQL'
select format('create role %I login', :'u') where not exists (select from pg_roles where rolname = :'u')
\gexec
alter role :"u" with login createdb password :'p';
SQL

# A virtual display for the tests of the programs that open windows.
if ! command -v xvfb-run >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb
fi
