#!/bin/bash
# Installs and starts what the programs and tests need on this machine (run as root):
# a PostgreSQL server on localhost, with the login that data_source_repository.cfg names,
# the databases the programs use (their SQL under data/, loaded again harmlessly), and Xvfb for
# the tests of programs that open windows.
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

# The login named in the example repository settings, allowed to create databases and to end
# the sessions, autovacuum's among them, that dropping its databases ends.
PG_USER=$(sed -n 's/^user=//p' data_source_repository.cfg)
PG_PASSWORD=$(sed -n 's/^password=//p' data_source_repository.cfg)
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v u=$PG_USER -v p=$PG_PASSWORD" <<'SQL'
select format('create role %I login', :'u') where not exists (select from pg_roles where rolname = :'u')
\gexec
alter role :"u" with login createdb password :'p';
grant pg_signal_backend to :"u";
SQL

# The data source the programs wrap (database cate, login demo).
su postgres -c "psql -q -v ON_ERROR_STOP=1" < data/cate.sql
# The two data sources the matching test merges (databases match_a and match_b, login demo).
su postgres -c "psql -q -v ON_ERROR_STOP=1" < data/match.sql

# The data behind the examples' source schemas: database rel_ld (data/dw/rel_ld.sql), owned by the
# same login. Loading the file again makes its tables anew.
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v u=$PG_USER" <<'SQL'
select format('create database rel_ld owner %I', :'u') where not exists (select from pg_database where datname = 'rel_ld')
\gexec
SQL
PGPASSWORD=$PG_PASSWORD PGOPTIONS='-c client_min_messages=warning' \
    psql -q -v ON_ERROR_STOP=1 -h localhost -U "$PG_USER" -d rel_ld -f data/dw/rel_ld.sql

# xvfb-run, for the tests that open a window.
if ! command -v xvfb-run >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb xauth
fi

# The peer programs' data sources and the directory service's database, with their owners:
# university1 (admin/secret), vehicledata and automedoutput (the repository login), automed_p2p_directory.
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v u=$PG_USER" <<'SQL'
select 'create role admin login' where not exists (select from pg_roles where rolname = 'admin')
\gexec
alter role admin with login password 'secret';
select format('create database %I owner %I', d, o) from (values ('university1', 'admin'),
    ('vehicledata', :'u'), ('automedoutput', :'u'), ('automed_p2p_directory', :'u'), ('rodexdon', :'u')) as t(d, o)
    where not exists (select from pg_database where datname = d)
\gexec
SQL
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=secret psql -q -h localhost -U admin -d university1 -v ON_ERROR_STOP=1 -f data/university1.sql
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$PG_PASSWORD psql -q -h localhost -U "$PG_USER" -d vehicledata -v ON_ERROR_STOP=1 -f data/vehicledata.sql
# The overlay database programs' tables: person in rodexdon, databasedataSensor1 in automedoutput.
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$PG_PASSWORD psql -q -h localhost -U "$PG_USER" -d rodexdon -v ON_ERROR_STOP=1 -f data/rodexdon.sql
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$PG_PASSWORD psql -q -h localhost -U "$PG_USER" -d automedoutput -v ON_ERROR_STOP=1 -f data/automedoutput.sql

# The XML experiments read their documents as C:/experiments/... or file:///C:/experiments/...,
# which the XML parser takes for /C:/experiments/...: that folder is data/experiments here, and
# C:/www06/... is data/www06. The
# crime and bank branch documents come from http://files.example/...: that host is this machine,
# which serves data/files.example (the tests do; by hand, see the README).
mkdir -p /C:
ln -sfn "$PWD/data/experiments" /C:/experiments
ln -sfn "$PWD/data/www06" /C:/www06
grep -q '[[:space:]]files\.example$' /etc/hosts || echo '127.0.0.1 files.example' >> /etc/hosts
