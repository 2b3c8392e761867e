-- The two data sources that the matching test wraps and merges: databases match_a and match_b,
-- read by the login demo. They share the table staff (with columns sid and name) and differ in
-- the rest. Run as a PostgreSQL superuser, e.g.
--   su postgres -c psql < data/match.sql
-- Running it again makes the tables and rows anew.
set client_min_messages = warning;
select 'create role demo login' where not exists (select from pg_roles where rolname = 'demo')
\gexec
alter role demo with login password '<password>';
select 'create database match_a owner demo' where not exists (select from pg_database where datname = 'match_a')
\gexec
select 'create database match_b owner demo' where not exists (select from pg_database where datname = 'match_b')
\gexec
\connect match_a
set role demo;
drop table if exists staff, project;
create table staff (
    sid integer primary key,
    name varchar(20) not null,
    salary integer
);
insert into staff values (1, 'Ann', 3100), (2, 'Bob', 2700), (3, 'Cid', 4100), (4, 'Dee', 3900);
create table project (
    code varchar(8) primary key,
    budget integer
);
insert into project values ('P1', 90000), ('P2', 15000);
\connect match_b
set role demo;
drop table if exists staff, vehicle;
create table staff (
    sid integer primary key,
    name varchar(20) not null,
    room varchar(8)
);
insert into staff values (1, 'Ann', 'R12'), (2, 'Bob', 'R07'), (3, 'Cid', 'R33'), (5, 'Eve', 'R02');
create table vehicle (
    reg varchar(10) primary key,
    colour varchar(10),
    seats integer
);
insert into vehicle values ('AB12CDE', 'red', 5), ('XY98ZZZ', 'blue', 2), ('LM55NOP', 'green', 7);
