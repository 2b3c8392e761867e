-- The data behind schema rel_ld of the data lineage example (DemoDLT, dltInterface): one table
-- of marks per course, mac01-mac06 of the MA department and csc01-csc06 of CS, each giving the
-- mark of each student who took the course. setup.sh loads it into database rel_ld; loading it
-- again makes the same tables anew.
drop table if exists mac01;
create table mac01 (sid varchar(8) primary key, mark integer not null);
insert into mac01 values ('s01', 87), ('s02', 75), ('s03', 64);
drop table if exists mac02;
create table mac02 (sid varchar(8) primary key, mark integer not null);
insert into mac02 values ('s01', 58), ('s02', 91), ('s04', 70);
drop table if exists mac03;
create table mac03 (sid varchar(8) primary key, mark integer not null);
insert into mac03 values ('s02', 66), ('s03', 79), ('s05', 83);
drop table if exists mac04;
create table mac04 (sid varchar(8) primary key, mark integer not null);
insert into mac04 values ('s01', 72), ('s04', 88), ('s05', 61);
drop table if exists mac05;
create table mac05 (sid varchar(8) primary key, mark integer not null);
insert into mac05 values ('s03', 95), ('s04', 54), ('s06', 77);
drop table if exists mac06;
create table mac06 (sid varchar(8) primary key, mark integer not null);
insert into mac06 values ('s02', 69), ('s05', 80), ('s06', 73);
drop table if exists csc01;
create table csc01 (sid varchar(8) primary key, mark integer not null);
insert into csc01 values ('s01', 98), ('s03', 85), ('s06', 62);
drop table if exists csc02;
create table csc02 (sid varchar(8) primary key, mark integer not null);
insert into csc02 values ('s02', 71), ('s04', 97), ('s05', 66);
drop table if exists csc03;
create table csc03 (sid varchar(8) primary key, mark integer not null);
insert into csc03 values ('s01', 89), ('s02', 93), ('s06', 76);
drop table if exists csc04;
create table csc04 (sid varchar(8) primary key, mark integer not null);
insert into csc04 values ('s03', 91), ('s05', 68), ('s06', 84);
drop table if exists csc05;
create table csc05 (sid varchar(8) primary key, mark integer not null);
insert into csc05 values ('s01', 94), ('s04', 81), ('s05', 94);
drop table if exists csc06;
create table csc06 (sid varchar(8) primary key, mark integer not null);
insert into csc06 values ('s02', 60), ('s03', 78), ('s04', 87);
