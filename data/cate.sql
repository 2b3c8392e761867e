-- The data source that AutoMedInANutshell wraps (wrapTest): the database cate, read by the login
-- demo with the password the program gives. Run as a PostgreSQL superuser, e.g.
--   su postgres -c psql < data/cate.sql
-- Running it again makes the tables and rows anew.
set client_min_messages = warning;
select 'create role demo login' where not exists (select from pg_roles where rolname = 'demo')
\gexec
alter role demo with login password '<password>';
select 'create database cate owner demo' where not exists (select from pg_database where datname = 'cate')
\gexec
\connect cate
set role demo;
drop table if exists address, person;
create table person (
    pid integer primary key,
    name varchar(20) not null,
    age integer
);
insert into person values (1, 'Ann', 34), (2, 'Bob', 27), (3, 'Cid', 41);
create table address (
    aid integer primary key,
    pid integer not null constraint address_person_fk references person,
    city varchar(20)
);
insert into address values (10, 1, 'London'), (11, 3, 'Leeds');
